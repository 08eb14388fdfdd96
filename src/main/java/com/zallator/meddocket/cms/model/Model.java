/*
 * Contract for objects whose Long identifier can be read and replaced.
 */
package com.zallator.meddocket.cms.model;

public interface Model {
    Long getId();
    void setId(Long id);

}

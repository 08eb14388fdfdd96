/*
 * Marker making every implementing model java.io.Serializable; it declares no methods.
 */
package com.zallator.meddocket.cms.model;

import java.io.Serializable;

public interface WsModel extends Serializable{

	public static final long serialVersionUID = 1L;

}

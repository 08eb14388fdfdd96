/*
 * Wraps the list of permission records that Gson reads from the PageAccessRights key. The getter
 * returns the stored list itself, and it is null when the key is absent.
 */
package com.zallator.meddocket.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PageAccessRight extends Base implements WsModel {

    private static final String PAGE_ACCESS_RIGHTS = "PageAccessRights";

    @SerializedName(PAGE_ACCESS_RIGHTS)
    private List<PageAccessRightData> accessRights;

    public List<PageAccessRightData> getAccessRights() {
        return accessRights;
    }

    public void setAccessRights(List<PageAccessRightData> accessRights) {
        this.accessRights = accessRights;
    }
}

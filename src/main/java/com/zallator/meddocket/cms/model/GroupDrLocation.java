/*
 * Wraps a list of DrLocationData records that Gson binds to the key GrpDrLocationMaster. The list
 * is stored and returned as given, and it stays null when that key is absent.
 */
package com.zallator.meddocket.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GroupDrLocation extends Base implements WsModel {

    @SerializedName(GRP_DR_LOCATION_MASTER)
    private List<DrLocationData> grpDrLocationDataList;

    public GroupDrLocation() {
    }

    public List<DrLocationData> getGrpDrLocationDataList() {
        return grpDrLocationDataList;
    }

    public void setGrpDrLocationDataList(List<DrLocationData> grpDrLocationDataList) {
        this.grpDrLocationDataList = grpDrLocationDataList;
    }

    private static final String GRP_DR_LOCATION_MASTER = "GrpDrLocationMaster";
}

/*
 * Wraps a list of DrLocationData records that Gson binds to the key IndDrLocationMaster. These are
 * the same records GroupDrLocation uses, so equality among the entries depends on locationId only.
 */
package com.zallator.meddocket.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IndividualDrLocation extends Base implements WsModel {

    @SerializedName(IND_DR_LOCATION_MASTER)
    private List<DrLocationData> indDrLocationDataList;

    public IndividualDrLocation() {
}

    public List<DrLocationData> getIndDrLocationDataList() {
        return indDrLocationDataList;
    }

    public void setIndDrLocationDataList(List<DrLocationData> indDrLocationDataList) {
        this.indDrLocationDataList = indDrLocationDataList;
    }

    private static final String IND_DR_LOCATION_MASTER = "IndDrLocationMaster";

}

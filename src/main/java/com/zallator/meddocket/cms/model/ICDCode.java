/*
 * Wraps the list of ICDCodeData entries that Gson binds to the generic key Data. The field is
 * declared after its accessors but behaves like any other field.
 */
package com.zallator.meddocket.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ICDCode extends Base implements WsModel {

    public ICDCode() {
}

    public List<ICDCodeData> getIcdCodeData() {
        return icdCodeData;
    }

    public void setIcdCodeData(List<ICDCodeData> icdCodeData) {
        this.icdCodeData = icdCodeData;
    }

    @SerializedName(DATA)
    private List<ICDCodeData> icdCodeData;

    private static final String DATA = "Data";
}

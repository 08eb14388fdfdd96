/*
 * Holds the list of DDMMasterData that Gson fills from the "DDMMaster" JSON key of a web-service
 * response, alongside Base.
 */
package com.zallator.meddocket.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DDMMaster extends Base implements WsModel {

	private static final String DDM_MASTER = "DDMMaster";
	@SerializedName(DDM_MASTER)
	private List<DDMMasterData> ddmMasters;

	public List<DDMMasterData> getDdmMasters() {
		return ddmMasters;
	}

	public void setDdmMasters(List<DDMMasterData> ddmMasters) {
		this.ddmMasters = ddmMasters;
	}
}

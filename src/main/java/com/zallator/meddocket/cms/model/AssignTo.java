/*
 * Holds the list of AssignToData that Gson fills from the "AssignedToList" JSON key of a
 * web-service response, alongside whatever Base holds.
 */
package com.zallator.meddocket.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AssignTo extends Base implements WsModel {

	private static final String ASSIGNEDTO_LIST = "AssignedToList";

	@SerializedName(ASSIGNEDTO_LIST)
	private List<AssignToData> assignedToList;

	public List<AssignToData> getAssignedToList() {
		return assignedToList;
	}

	public void setAssignedToList(List<AssignToData> assignedToList) {
		this.assignedToList = assignedToList;
	}
}

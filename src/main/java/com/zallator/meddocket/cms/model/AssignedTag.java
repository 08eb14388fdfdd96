/*
 * Holds the list of AssignedTagData that Gson fills from the "AssignedTagList" JSON key of a
 * web-service response, alongside whatever Base holds.
 */
package com.zallator.meddocket.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AssignedTag extends Base implements WsModel {

	private static final String ASSIGNEDTAG_LIST = "AssignedTagList";

	@SerializedName(ASSIGNEDTAG_LIST)
	private List<AssignedTagData> assignedTagList;

	public List<AssignedTagData> getAssignedTagList() {
		return assignedTagList;
	}

	public void setAssignedTagList(List<AssignedTagData> assignedTagList) {
		this.assignedTagList = assignedTagList;
	}
}

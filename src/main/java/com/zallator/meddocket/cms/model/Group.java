/*
 * Gson target for the group answer: the "GroupMaster" array is parsed into GroupData items, and
 * the remaining answer fields come from Base.
 */
package com.zallator.meddocket.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response wrapper of GetGroupMaster: the doctor groups come under "GroupMaster"; null
 * when the key is absent.
 */
public class Group extends Base implements WsModel {

	private static final String GROUP_LIST = "GroupMaster";

	@SerializedName(GROUP_LIST)
	private List<GroupData> groupList;

	public List<GroupData> getGroupList() {
		return groupList;
	}
}

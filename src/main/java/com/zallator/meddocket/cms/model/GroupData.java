/*
 * Doctor group record shared by the Gson parse of the group answer and the local table: the keyed
 * fields come from JSON, while id and fresh are set by the app through their setters. Booleans
 * read false, and Long and String fields read null, whenever the JSON lacks their key.
 */
package com.zallator.meddocket.cms.model;

import com.google.gson.annotations.SerializedName;

/**
 * A doctor group (group_details row, GetGroupMaster item).
 */
public class GroupData implements WsModel, Model {

	/**
	 * This key is spelled "AllowedNoOfUsers" while UserData reads "AllowNoOfUsers"; each must
	 * match its own answer, so the two cannot share one constant.
	 */
	private static final String ALLOWED_NO_OF_USERS = "AllowedNoOfUsers";
	private static final String FIRST_CONSULTATION_FEE = "FirstConsultationFee";
	private static final String FOLLOW_CONSULTATION_FEE = "FollowConsultationFee";
	private static final String GROUP_ID = "GroupID";
	private static final String GROUP_NAME = "GroupName";
	private static final String VIEW_BY_FRONT_DESK = "ViewByFrontDesk";
	private static final String DELETED = "IsDeleted";
	private static final String ACTIVE = "IsActive";
	private static final String DATE_CREATED = "DateCreated";
	private static final String DATE_MODIFIED = "DateModified";

	private Long id;

	/**
	 * Not tied to a server key by SerializedName, so parsing leaves it false unless the JSON
	 * happens to carry a "fresh" key; setFresh changes it.
	 */
	private boolean fresh;

	@SerializedName(ALLOWED_NO_OF_USERS)
	private Long allowedNoOfUsers;

	/**
	 * Fees are Long, so only whole numbers parse; a JSON value such as 150.5 makes Gson fail the
	 * whole answer rather than round it.
	 */
	@SerializedName(FIRST_CONSULTATION_FEE)
	private Long firstConsultationFee;

	@SerializedName(FOLLOW_CONSULTATION_FEE)
	private Long followConsultationFee;

	@SerializedName(GROUP_ID)
	private Long groupId;

	@SerializedName(GROUP_NAME)
	private String groupName;

	/**
	 * A primitive boolean: an absent key or a JSON null leaves it false, so an answer without
	 * ViewByFrontDesk reads the same as one sending false.
	 */
	@SerializedName(VIEW_BY_FRONT_DESK)
	private boolean viewByFrontDesk;

	@SerializedName(DELETED)
	private boolean deleted;

	@SerializedName(ACTIVE)
	private boolean active;

	/**
	 * Dates stay as the server's text; nothing here parses them or checks their format.
	 */
	@SerializedName(DATE_CREATED)
	private String dateCreated;

	@SerializedName(DATE_MODIFIED)
	private String dateModified;

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public boolean isFresh() {
		return fresh;
	}

	public void setFresh(boolean fresh) {
		this.fresh = fresh;
	}

	public Long getAllowedNoOfUsers() {
		return allowedNoOfUsers;
	}

	public void setAllowedNoOfUsers(Long allowedNoOfUsers) {
		this.allowedNoOfUsers = allowedNoOfUsers;
	}

	public Long getFirstConsultationFee() {
		return firstConsultationFee;
	}

	public void setFirstConsultationFee(Long firstConsultationFee) {
		this.firstConsultationFee = firstConsultationFee;
	}

	public Long getFollowConsultationFee() {
		return followConsultationFee;
	}

	public void setFollowConsultationFee(Long followConsultationFee) {
		this.followConsultationFee = followConsultationFee;
	}

	public Long getGroupId() {
		return groupId;
	}

	public void setGroupId(Long groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public boolean isViewByFrontDesk() {
		return viewByFrontDesk;
	}

	public void setViewByFrontDesk(boolean viewByFrontDesk) {
		this.viewByFrontDesk = viewByFrontDesk;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(String dateCreated) {
		this.dateCreated = dateCreated;
	}

	public String getDateModified() {
		return dateModified;
	}

	public void setDateModified(String dateModified) {
		this.dateModified = dateModified;
	}
}

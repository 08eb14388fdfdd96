/*
 * A Gson-mapped holder shown in spinners by its tag name. It does not extend Base, so error keys
 * in a reply are dropped on parsing. With no equals of its own, two instances of the same tag are
 * equal only when they are the same object.
 */
package com.zallator.meddocket.cms.model;

import com.google.gson.annotations.SerializedName;

/**
 * A patient tag assigned to a doctor or group (assigned_tag rows, GetAssignedTagList items).
 */
public class AssignedTagData implements WsModel, Model {

	private static final String TAG_ID = "TagID";
	private static final String TAG_NAME = "TagName";
	private static final String VISIBLE_TO_GRP = "VisibleToGrp";
	private static final String ASSIGNED_TO = "AssignedTo";
	private static final String RIGHT_TO_CLINIC = "RightToClinic";
	private static final String ACTIVE = "IsActive";
	private static final String DELETED = "IsDeleted";
	private static final String DATE_CREATED = "DateCreated";
	private static final String DATE_MODIFIED = "DateModified";

	/**
	 * No SerializedName, so its JSON key is the Java name, id; the tag's own id travels separately
	 * as TagID.
	 */
	private Long id;

	/**
	 * Also unannotated, so Gson maps it under the name fresh.
	 */
	private boolean fresh;

	@SerializedName(TAG_ID)
	private Long tagId;

	@SerializedName(TAG_NAME)
	private String tagName;

	/**
	 * A boxed Long, unlike the flags below, so it stays null when its key is absent.
	 */
	@SerializedName(VISIBLE_TO_GRP)
	private Long visibleToGrp;

	@SerializedName(ASSIGNED_TO)
	private Long assignedTo;

	/**
	 * The primitive flags read false whenever their key is missing.
	 */
	@SerializedName(RIGHT_TO_CLINIC)
	private boolean rightToClinic;

	@SerializedName(ACTIVE)
	private boolean active;

	@SerializedName(DELETED)
	private boolean deleted;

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

	public Long getTagId() {
		return tagId;
	}

	public void setTagId(Long tagId) {
		this.tagId = tagId;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public Long getVisibleToGrp() {
		return visibleToGrp;
	}

	public void setVisibleToGrp(Long visibleToGrp) {
		this.visibleToGrp = visibleToGrp;
	}

	public Long getAssignedTo() {
		return assignedTo;
	}

	public void setAssignedTo(Long assignedTo) {
		this.assignedTo = assignedTo;
	}

	public boolean isRightToClinic() {
		return rightToClinic;
	}

	public void setRightToClinic(boolean rightToClinic) {
		this.rightToClinic = rightToClinic;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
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

	/**
	 * Spinners show an entry through toString().
	 */
	@Override
	public String toString() {
		// Returns null when no tag name was set.
		return tagName;
	}
}

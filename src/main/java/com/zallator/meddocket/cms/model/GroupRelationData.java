/*
 * Links one doctor to one group and carries the server's own GroupRelID apart from the local id,
 * along with agreement, individual and deleted flags and the server's date texts. It serves both
 * the Gson parse of the relation answer and the local table row.
 */
package com.zallator.meddocket.cms.model;

import com.google.gson.annotations.SerializedName;

/**
 * A doctor to group relation (group_relation row, GetDoctorGroupRelationShip item).
 */
public class GroupRelationData implements WsModel, Model {

	private static final String DOCTOR_ID = "DoctorID";
	private static final String GROUP_ID = "GroupID";
	private static final String GROUP_REL_ID = "GroupRelID";
	private static final String AGREE = "IsAgree";
	private static final String INDIVIDUAL = "IsIndividual";
	private static final String DELETED = "IsDeleted";
	private static final String DATE_CREATED = "DateCreated";
	private static final String DATE_MODIFIED = "DateModified";

	/**
	 * Local key only; no SerializedName ties it to a server key, so only groupRelId, doctorId and
	 * groupId carry the server's identity of a parsed relation.
	 */
	private Long id;

	@SerializedName(DOCTOR_ID)
	private Long doctorId;

	@SerializedName(GROUP_ID)
	private Long groupId;

	@SerializedName(GROUP_REL_ID)
	private Long groupRelId;

	/**
	 * Primitive flags: an absent key or a JSON null leaves them false, so an answer without
	 * IsAgree or IsIndividual reads the same as one sending false.
	 */
	@SerializedName(AGREE)
	private boolean agree;

	@SerializedName(INDIVIDUAL)
	private boolean individual;

	@SerializedName(DELETED)
	private boolean deleted;

	/**
	 * Kept as the server's text, unparsed.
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

	public Long getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(Long doctorId) {
		this.doctorId = doctorId;
	}

	public Long getGroupId() {
		return groupId;
	}

	public void setGroupId(Long groupId) {
		this.groupId = groupId;
	}

	public Long getGroupRelId() {
		return groupRelId;
	}

	public void setGroupRelId(Long groupRelId) {
		this.groupRelId = groupRelId;
	}

	public boolean isAgree() {
		return agree;
	}

	public void setAgree(boolean agree) {
		this.agree = agree;
	}

	public boolean isIndividual() {
		return individual;
	}

	public void setIndividual(boolean individual) {
		this.individual = individual;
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
}

/*
 * Referral doctor entry used both as a Gson target of the referral list and as a local row; the
 * keyed fields come from the server, while id and fresh are local. toString supplies the doctor
 * name as the entry's label.
 */
package com.zallator.meddocket.cms.model;

import com.google.gson.annotations.SerializedName;

/**
 * A referral doctor (assigned_referral row, GetReferralList item).
 */
public class ReferralData implements WsModel, Model {

	private static final String USER_ID = "UserID";
	private static final String ASSIGNED_TO = "AssignedTo";
	private static final String ASSIGNED_TO_GRP_ID = "AssignedToGrpID";
	private static final String CREATED_BY = "CreatedBy";
	private static final String DOCTOR_NAME = "DoctorName";

	private Long id;

	/**
	 * No SerializedName, so parsing leaves it false unless the JSON has a "fresh" key; setFresh
	 * changes it.
	 */
	private boolean fresh;

	@SerializedName(USER_ID)
	private Long userId;

	/**
	 * AssignedTo and AssignedToGrpID are separate ids, each null when its key is absent.
	 */
	@SerializedName(ASSIGNED_TO)
	private Long assignedTo;

	@SerializedName(ASSIGNED_TO_GRP_ID)
	private Long assignedToGrpId;

	@SerializedName(CREATED_BY)
	private Long createdBy;

	@SerializedName(DOCTOR_NAME)
	private String doctorName;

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

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getAssignedTo() {
		return assignedTo;
	}

	public void setAssignedTo(Long assignedTo) {
		this.assignedTo = assignedTo;
	}

	public Long getAssignedToGrpId() {
		return assignedToGrpId;
	}

	public void setAssignedToGrpId(Long assignedToGrpId) {
		this.assignedToGrpId = assignedToGrpId;
	}

	public Long getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(Long createdBy) {
		this.createdBy = createdBy;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	/**
	 * Spinners show an entry through toString().
	 */
	@Override
	public String toString() {
		// Returns doctorName as it stands, so an entry without a DoctorName key gives null.
		return doctorName;
	}
}

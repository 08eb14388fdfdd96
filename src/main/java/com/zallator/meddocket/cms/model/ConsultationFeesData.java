/*
 * One consultation fee record, filled by Gson from the JSON keys named in the annotations, and
 * also usable wherever a Model with a Long id is expected. Gson skips static fields, so the
 * key-name constants never appear in the JSON themselves. A key missing from the JSON leaves its
 * field null.
 */
package com.zallator.meddocket.cms.model;

import com.google.gson.annotations.SerializedName;

public class ConsultationFeesData implements WsModel, Model {

	/**
	 * Has no SerializedName, so Gson maps it from a JSON key spelled exactly "id"; getId and setId
	 * satisfy Model.
	 */
	private Long id;
	
	private static final String CONSULTATION_FEE = "ConsultationFee";
	private static final String FOLLOW_CONSULTATION_FEE = "FollowConsultationFee";
	private static final String DATE_CREATED = "DateCreated";
	private static final String DOCTOR_USER_ID = "DoctorUserId";
	private static final String REMARKS = "Remarks";
	
	
	/**
	 * Both fee amounts are Long, so only whole numbers are held; a JSON value with a fractional
	 * part cannot be read into them as a Long.
	 */
	@SerializedName(CONSULTATION_FEE)
	private Long consultationFee;

	@SerializedName(FOLLOW_CONSULTATION_FEE)
	private Long followConsultationFee;

	/**
	 * Kept as the raw string from the JSON; no date parsing happens here.
	 */
	@SerializedName(DATE_CREATED)
	private String dateCreated;

	@SerializedName(DOCTOR_USER_ID)
	private Long doctorUserId;

	@SerializedName(REMARKS)
	private String remarks;

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public Long getConsultationFee() {
		return consultationFee;
	}

	public void setConsultationFee(Long consultationFee) {
		this.consultationFee = consultationFee;
	}

	public Long getFollowConsultationFee() {
		return followConsultationFee;
	}

	public void setFollowConsultationFee(Long followConsultationFee) {
		this.followConsultationFee = followConsultationFee;
	}

	public String getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(String dateCreated) {
		this.dateCreated = dateCreated;
	}

	public Long getDoctorUserId() {
		return doctorUserId;
	}

	public void setDoctorUserId(Long doctorUserId) {
		this.doctorUserId = doctorUserId;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	
	
}

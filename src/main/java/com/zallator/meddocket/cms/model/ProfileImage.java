/*
 * Plain holder for a profile image record: ids linking it to a patient registration, a user and a
 * MedDocket id, plus the image file path and a fresh flag. Unlike the other models it does not
 * extend Base, and none of its fields carries @SerializedName.
 */
package com.zallator.meddocket.cms.model;

public class ProfileImage implements WsModel, Model {

	private Long id;
	
	private Long patientRegId;
	
	private Long userId;
	
	private String medDocketId;
	
	private String filePath;
	
	private boolean fresh;

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public Long getPatientRegId() {
		return patientRegId;
	}

	public void setPatientRegId(Long patientRegId) {
		this.patientRegId = patientRegId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getMedDocketId() {
		return medDocketId;
	}

	public void setMedDocketId(String medDocketId) {
		this.medDocketId = medDocketId;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public boolean isFresh() {
		return fresh;
	}

	public void setFresh(boolean fresh) {
		this.fresh = fresh;
	}
	
	
	
}

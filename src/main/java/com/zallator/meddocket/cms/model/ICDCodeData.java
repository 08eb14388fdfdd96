/*
 * ICD diagnosis code record used both as a Gson target of the codes answer and as a local row. The
 * code, diagnosis text, short description and order number come from the server by key, while id
 * is the local key.
 */
package com.zallator.meddocket.cms.model;

import com.google.gson.annotations.SerializedName;

/**
 * An ICD diagnosis code (icd_code row, GetICDCodes item).
 */
public class ICDCodeData implements WsModel, Model {

	private static final String DIAGNOSIS = "Diagnosis";
	private static final String ICD_CODE = "ICDCode";
	private static final String ORDER_NO = "OrderNo";
	private static final String SHORT_DESCRIPTION = "ShortDescription";
	private static final String DELETED = "IsDeleted";
	private static final String DATE_CREATED = "DateCreated";
	private static final String DATE_MODIFIED = "DateModified";

	/**
	 * Local key with no SerializedName; the only server identifier parsed into this class is the
	 * ICDCode text.
	 */
	private Long id;

	@SerializedName(DIAGNOSIS)
	private String diagnosis;

	@SerializedName(ICD_CODE)
	private String icdCode;

	/**
	 * Held as text, so any ordering on it compares characters: "10" sorts before "9" unless the
	 * value is first parsed to a number.
	 */
	@SerializedName(ORDER_NO)
	private String orderNo;

	@SerializedName(SHORT_DESCRIPTION)
	private String shortDescription;

	/**
	 * An absent IsDeleted key or a JSON null leaves it false.
	 */
	@SerializedName(DELETED)
	private boolean deleted;

	/**
	 * Dates are kept as sent, with no parsing.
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

	public String getDiagnosis() {
		return diagnosis;
	}

	public void setDiagnosis(String diagnosis) {
		this.diagnosis = diagnosis;
	}

	public String getIcdCode() {
		return icdCode;
	}

	public void setIcdCode(String icdCode) {
		this.icdCode = icdCode;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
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

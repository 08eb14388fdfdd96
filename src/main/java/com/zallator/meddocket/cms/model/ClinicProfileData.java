/*
 * A Gson-mapped holder of the clinic profile with one field per key. It does not extend Base, so
 * error keys in the reply are not kept. The flags mix types: smsService and emailService are boxed
 * Integers that stay null when absent, while smsClinicPatient, active and deleted are primitive
 * booleans that read false.
 */
package com.zallator.meddocket.cms.model;

import com.google.gson.annotations.SerializedName;

/**
 * The clinic profile (clinic_profile row, GetClinicProfile answer).
 */
public class ClinicProfileData implements WsModel, Model {

	private static final String CLINIC_ID = "ClinicID";
	private static final String CLINIC_NAME = "ClinicName";
	private static final String USER_ID = "UserID";
	private static final String F_NAME = "FName";
	private static final String L_NAME = "LName";
	private static final String M_NAME = "MName";
	private static final String MOBILE_NO = "MobileNo";
	private static final String ALLOWED_NO_OF_USERS = "AllowedNoOfUsers";
	private static final String ACTIVE = "IsActive";
	private static final String DELETED = "IsDeleted";
	private static final String SMS_SERVICE = "SmsService";
	private static final String SMS_CLINIC_PATIENT = "SmsClinicPatient";
	private static final String EMAIL_SERVICE = "EmailService";
	private static final String DATE_CREATED = "DateCreated";
	/**
	 * DateModified here, unlike the ModifiedDate key of AppointmentData.
	 */
	private static final String DATE_MODIFIED = "DateModified";

	/**
	 * No SerializedName, so Gson maps it under the Java name, id; the clinic's key is clinicId
	 * under ClinicID.
	 */
	private Long id;

	/**
	 * Unannotated too, so it travels under the name fresh and reads false when absent.
	 */
	private boolean fresh;

	@SerializedName(CLINIC_ID)
	private Long clinicId;

	@SerializedName(CLINIC_NAME)
	private String clinicName;

	@SerializedName(USER_ID)
	private Long userId;

	@SerializedName(F_NAME)
	private String fName;

	@SerializedName(L_NAME)
	private String lName;

	@SerializedName(M_NAME)
	private String mName;

	@SerializedName(MOBILE_NO)
	private String mobileNo;

	/**
	 * Boxed, so a missing AllowedNoOfUsers stays null rather than 0; a caller comparing it to a
	 * count must handle null.
	 */
	@SerializedName(ALLOWED_NO_OF_USERS)
	private Long allowedNoOfUsers;

	@SerializedName(ACTIVE)
	private boolean active;

	@SerializedName(DELETED)
	private boolean deleted;

	/**
	 * An Integer rather than a boolean, so the JSON value must be a number; Gson fails to parse a
	 * true or false here.
	 */
	@SerializedName(SMS_SERVICE)
	private Integer smsService;

	@SerializedName(SMS_CLINIC_PATIENT)
	private boolean smsClinicPatient;

	@SerializedName(EMAIL_SERVICE)
	private Integer emailService;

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

	public Long getClinicId() {
		return clinicId;
	}

	public void setClinicId(Long clinicId) {
		this.clinicId = clinicId;
	}

	public String getClinicName() {
		return clinicName;
	}

	public void setClinicName(String clinicName) {
		this.clinicName = clinicName;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getfName() {
		return fName;
	}

	public void setfName(String fName) {
		this.fName = fName;
	}

	public String getlName() {
		return lName;
	}

	public void setlName(String lName) {
		this.lName = lName;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public Long getAllowedNoOfUsers() {
		return allowedNoOfUsers;
	}

	public void setAllowedNoOfUsers(Long allowedNoOfUsers) {
		this.allowedNoOfUsers = allowedNoOfUsers;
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

	/**
	 * Unboxing a null result throws, so check it before using it as an int.
	 */
	public Integer getSmsService() {
		return smsService;
	}

	public void setSmsService(Integer smsService) {
		this.smsService = smsService;
	}

	public boolean isSmsClinicPatient() {
		return smsClinicPatient;
	}

	public void setSmsClinicPatient(boolean smsClinicPatient) {
		this.smsClinicPatient = smsClinicPatient;
	}

	/**
	 * Same rule as getSmsService: null when EmailService was absent.
	 */
	public Integer getEmailService() {
		return emailService;
	}

	public void setEmailService(Integer emailService) {
		this.emailService = emailService;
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
		// Stored as given; nothing here checks the format.
		this.dateModified = dateModified;
	}
}

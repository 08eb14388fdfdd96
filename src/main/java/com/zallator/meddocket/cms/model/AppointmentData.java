/*
 * Gson maps each field to its JSON key through the SerializedName constants, so one object can be
 * parsed from a web-service reply and sent as a request item. Ids and foreign keys are boxed Longs
 * that stay null when their key is absent, while the Is* flags are primitive booleans that read
 * false when absent, so an absent flag and false cannot be told apart. Extending Base gives every
 * item its own ErrorCode and ErrorMsg, which lets an upload answer report on each row.
 */
package com.zallator.meddocket.cms.model;

import com.google.gson.annotations.SerializedName;

/**
 * One appointment, wait-list appointment or appointment type: rows of appointments,
 * wait_appointments and appointment_type, and the items of the appointment web services.
 * Times are strings in "yyyy-MM-dd HH:mm:ss.SSS".
 */
public class AppointmentData extends Base implements WsModel, Model {

	/**
	 * The keys must match the server's names exactly; being static, the constants themselves are
	 * never serialized by Gson.
	 */
	private static final String ID = "ID";
	private static final String ACTIVE_LOGIN_ID = "ActiveLoginID";
	private static final String USER_ID = "UserID";
	private static final String MED_DOCKET_ID = "MedDocketID";
	private static final String PATIENT_ID = "PatientID";
	private static final String PARENT_ID = "ParentID";
	private static final String APP_TYPE_ID = "AppTypeID";
	private static final String APP_TYPE = "AppType";
	private static final String APPOINTMENT_ID = "AppointmentID";
	private static final String WAIT_APPOINTMENT_ID = "WaitAppointmentID";
	private static final String F_NAME = "FName";
	private static final String L_NAME = "LName";
	private static final String CONTACT_NO = "ContactNo";
	private static final String APPOINTMENT_STATUS = "AppointmentStatus";
	private static final String DESCRIPTION = "Description";
	private static final String DOCTOR_ID = "DoctorID";
	private static final String DOCTOR_NAME = "DoctorName";
	private static final String EMAIL_ID = "EmailID";
	private static final String START_TIME = "StartTime";
	private static final String END_TIME = "EndTime";
	private static final String FLAG = "Flag";
	private static final String PREV_FLAG = "PrevFlag";
	private static final String LOCATION_COLOR = "LocationColor";
	private static final String LOCATION_ID = "LocationID";
	private static final String WAIT = "IsWait";
	private static final String PREV_WAIT = "PrevIsWait";
	private static final String SMS = "IsSms";
	private static final String CONFIRM = "IsConfirm";
	private static final String DELETED = "IsDeleted";
	private static final String ACTIVE = "IsActive";
	private static final String DATE_CREATED = "DateCreated";
	/**
	 * The key is ModifiedDate here but DateModified in AssignToData and other models, so keys
	 * cannot be copied from one model to another without checking.
	 */
	private static final String DATE_MODIFIED = "ModifiedDate";

	/**
	 * Local row id, sent as "ID": the upload answers echo it and the tasks match
	 * their local rows on it.
	 */
	@SerializedName(ID)
	private Long id;

	/**
	 * Has no SerializedName, so Gson reads and writes it under its Java name, fresh; as a
	 * primitive it reads false when that key is missing.
	 */
	private boolean fresh;

	@SerializedName(ACTIVE_LOGIN_ID)
	private Long activeLoginId;

	@SerializedName(USER_ID)
	private Long userId;

	/**
	 * Kept as a String, while the other ids are Longs.
	 */
	@SerializedName(MED_DOCKET_ID)
	private String medDocketId;

	@SerializedName(PATIENT_ID)
	private Long patientId;

	@SerializedName(PARENT_ID)
	private Long parentId;

	@SerializedName(APP_TYPE_ID)
	private Long appTypeId;

	@SerializedName(APP_TYPE)
	private String appType;

	@SerializedName(APPOINTMENT_ID)
	private Long appointmentId;

	/**
	 * Stored apart from appointmentId; nothing in this class ties the two together or requires
	 * only one of them to be set.
	 */
	@SerializedName(WAIT_APPOINTMENT_ID)
	private Long waitAppointmentId;

	@SerializedName(F_NAME)
	private String fName;

	@SerializedName(L_NAME)
	private String lName;

	@SerializedName(CONTACT_NO)
	private String contactNo;

	@SerializedName(APPOINTMENT_STATUS)
	private String appointmentStatus;

	@SerializedName(DESCRIPTION)
	private String description;

	@SerializedName(DOCTOR_ID)
	private Long doctorId;

	@SerializedName(DOCTOR_NAME)
	private String doctorName;

	@SerializedName(EMAIL_ID)
	private String emailId;

	/**
	 * Kept as text; because the layout is fixed-width, comparing two such strings orders them in
	 * time, provided both follow the layout.
	 */
	@SerializedName(START_TIME)
	private String startTime;

	@SerializedName(END_TIME)
	private String endTime;

	@SerializedName(FLAG)
	private String flag;

	/**
	 * Held beside flag; nothing here copies one into the other, so callers set each one
	 * themselves.
	 */
	@SerializedName(PREV_FLAG)
	private String prevFlag;

	@SerializedName(LOCATION_COLOR)
	private String locationColor;

	@SerializedName(LOCATION_ID)
	private Long locationId;

	@SerializedName(WAIT)
	private boolean wait;

	/**
	 * Held beside wait and, like it, false when its key is absent; neither is derived from the
	 * other here.
	 */
	@SerializedName(PREV_WAIT)
	private boolean prevWait;

	@SerializedName(SMS)
	private boolean sms;

	@SerializedName(CONFIRM)
	private boolean confirm;

	@SerializedName(DELETED)
	private boolean deleted;

	@SerializedName(ACTIVE)
	private boolean active;

	@SerializedName(DATE_CREATED)
	private String dateCreated;

	@SerializedName(DATE_MODIFIED)
	private String dateModified;

	/**
	 * Model's id accessor; returns the boxed id, null until one is set.
	 */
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

	public Long getActiveLoginId() {
		return activeLoginId;
	}

	public void setActiveLoginId(Long activeLoginId) {
		this.activeLoginId = activeLoginId;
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

	public Long getPatientId() {
		return patientId;
	}

	public void setPatientId(Long patientId) {
		this.patientId = patientId;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public Long getAppTypeId() {
		return appTypeId;
	}

	public void setAppTypeId(Long appTypeId) {
		this.appTypeId = appTypeId;
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public Long getAppointmentId() {
		return appointmentId;
	}

	public void setAppointmentId(Long appointmentId) {
		this.appointmentId = appointmentId;
	}

	public Long getWaitAppointmentId() {
		return waitAppointmentId;
	}

	public void setWaitAppointmentId(Long waitAppointmentId) {
		this.waitAppointmentId = waitAppointmentId;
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

	public String getContactNo() {
		return contactNo;
	}

	public void setContactNo(String contactNo) {
		this.contactNo = contactNo;
	}

	public String getAppointmentStatus() {
		return appointmentStatus;
	}

	public void setAppointmentStatus(String appointmentStatus) {
		this.appointmentStatus = appointmentStatus;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Long getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(Long doctorId) {
		this.doctorId = doctorId;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getPrevFlag() {
		return prevFlag;
	}

	public void setPrevFlag(String prevFlag) {
		this.prevFlag = prevFlag;
	}

	public String getLocationColor() {
		return locationColor;
	}

	public void setLocationColor(String locationColor) {
		this.locationColor = locationColor;
	}

	public Long getLocationId() {
		return locationId;
	}

	public void setLocationId(Long locationId) {
		this.locationId = locationId;
	}

	public boolean isWait() {
		return wait;
	}

	public void setWait(boolean wait) {
		this.wait = wait;
	}

	public boolean isPrevWait() {
		return prevWait;
	}

	public void setPrevWait(boolean prevWait) {
		this.prevWait = prevWait;
	}

	public boolean isSms() {
		return sms;
	}

	public void setSms(boolean sms) {
		this.sms = sms;
	}

	public boolean isConfirm() {
		return confirm;
	}

	public void setConfirm(boolean confirm) {
		this.confirm = confirm;
	}

	public boolean isDeleted() {
		return deleted;
	}

	/**
	 * Only flips the flag; the other fields keep their values.
	 */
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

	/**
	 * Stored as given; no format check is done here.
	 */
	public void setDateModified(String dateModified) {
		this.dateModified = dateModified;
	}
}

/*
 * Patient profile carried three ways: parsed by Gson from the patient list, sent and echoed back
 * by registration, and stored as a local row. Unlike the other models, its local id is serialized
 * under "ID", so the server sees it; the server's own patient key arrives separately as PatientID.
 * Base supplies the shared answer fields, and toString gives the first name for suggestion lists.
 * Booleans read false, and boxed or String fields read null, when their key is missing.
 */
package com.zallator.meddocket.cms.model;

import com.google.gson.annotations.SerializedName;

/**
 * A patient profile (patient_profile row, GetPatientList and AddPatientRegistration items).
 * A stored error code marks a registration the server refused.
 */
public class PatientData extends Base implements WsModel, Model {

	/**
	 * "ID" and "PatientID" are distinct keys: the first carries the local id and the second the
	 * server's patient key, so swapping them breaks the match on the echoed id.
	 */
	private static final String ID = "ID";
	private static final String ACTIVE_LOGIN_ID = "ActiveLoginID";
	private static final String USER_ID = "UserID";
	private static final String MED_DOCKET_ID = "MedDocketID";
	private static final String F_NAME = "FName";
	private static final String M_NAME = "MName";
	private static final String L_NAME = "LName";
	private static final String ACTIVE = "IsActive";
	private static final String MOBILE_NO = "MobileNo";
	private static final String CONTACT_NO = "ContactNo";
	private static final String GENDER = "Gender";
	private static final String OTHER_GENDER = "OtherGender";
	private static final String DOB = "Dob";
	private static final String ADDRESS = "Address";
	private static final String EMAIL_ID = "EmailID";
	private static final String PRESC_PDF_URL = "PrescPdfUrl";
	private static final String DOCTOR_ID = "DoctorID";
	private static final String REFERRED_BY_ID = "ReferredByID";
	private static final String PATIENT_TYPE = "PatientType";
	private static final String PARENT_ID = "ParentID";
	private static final String PATIENT_ID = "PatientID";
	private static final String APPOINTMENT_ID = "AppointmentID";
	private static final String TAG_NAME = "TagName";
	private static final String TAG_STRING = "TagString";
	private static final String FLAG = "Flag";
	private static final String MED_DOCKET_THE_PATIENT = "MedDocketThePatient";
	private static final String LAST_VISIT_DATE = "LastVisitDate";
	private static final String DATE_CREATED = "DateCreated";
	private static final String DATE_MODIFIED = "DateModified";

	/**
	 * Local row id, sent as "ID": AddPatientRegistration echoes it and the task
	 * matches its local rows on it.
	 */
	@SerializedName(ID)
	private Long id;

	/**
	 * Not bound to a server key by SerializedName; a parse leaves it false unless the JSON has a
	 * "fresh" key, and setFresh changes it.
	 */
	private boolean fresh;

	@SerializedName(ACTIVE_LOGIN_ID)
	private Long activeLoginId;

	@SerializedName(USER_ID)
	private Long userId;

	/**
	 * A String, unlike the numeric ids around it, so the value is kept exactly as sent, leading
	 * zeros included.
	 */
	@SerializedName(MED_DOCKET_ID)
	private String medDocketId;

	/**
	 * The name parts are separate fields, and toString uses only fName.
	 */
	@SerializedName(F_NAME)
	private String fName;

	@SerializedName(M_NAME)
	private String mName;

	@SerializedName(L_NAME)
	private String lName;

	/**
	 * An absent IsActive key or a JSON null leaves this false, so such a patient reads as
	 * inactive.
	 */
	@SerializedName(ACTIVE)
	private boolean active;

	/**
	 * Phone numbers stay as text, so leading zeros and a "+" survive parsing.
	 */
	@SerializedName(MOBILE_NO)
	private String mobileNo;

	@SerializedName(CONTACT_NO)
	private String contactNo;

	@SerializedName(GENDER)
	private String gender;

	/**
	 * Stored next to gender under its own key; nothing here ties the two together or checks either
	 * value.
	 */
	@SerializedName(OTHER_GENDER)
	private String otherGender;

	/**
	 * Kept as the text sent under "Dob"; nothing here parses it.
	 */
	@SerializedName(DOB)
	private String dob;

	@SerializedName(ADDRESS)
	private String address;

	@SerializedName(EMAIL_ID)
	private String emailId;

	@SerializedName(PRESC_PDF_URL)
	private String prescPdfUrl;

	/**
	 * The doctor, referrer, parent and login ids are boxed Longs, so each is null when its key is
	 * missing and must be checked before unboxing.
	 */
	@SerializedName(DOCTOR_ID)
	private Long doctorId;

	@SerializedName(REFERRED_BY_ID)
	private Long referredById;

	@SerializedName(PATIENT_TYPE)
	private String patientType;

	@SerializedName(PARENT_ID)
	private Long parentId;

	@SerializedName(PATIENT_ID)
	private Long patientId;

	@SerializedName(APPOINTMENT_ID)
	private Long appointmentId;

	/**
	 * The tag fields and Flag are plain text passed through as sent; this class gives them no
	 * meaning.
	 */
	@SerializedName(TAG_NAME)
	private String tagName;

	@SerializedName(TAG_STRING)
	private String tagString;

	@SerializedName(FLAG)
	private String flag;

	@SerializedName(MED_DOCKET_THE_PATIENT)
	private String medDocketThePatient;

	/**
	 * Kept as sent, so a comparison of these texts follows character order, which matches date
	 * order only if the format sorts that way.
	 */
	@SerializedName(LAST_VISIT_DATE)
	private String lastVisitDate;

	/**
	 * Creation and modification dates are the server's text and are written back unchanged if the
	 * object is serialized again.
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

	/**
	 * The getter is named getfName, with a lowercase f after get; renaming it changes the property
	 * name that reflection-based tools derive from it.
	 */
	public String getfName() {
		return fName;
	}

	public void setfName(String fName) {
		this.fName = fName;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public String getlName() {
		return lName;
	}

	public void setlName(String lName) {
		this.lName = lName;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public String getContactNo() {
		return contactNo;
	}

	public void setContactNo(String contactNo) {
		this.contactNo = contactNo;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getOtherGender() {
		return otherGender;
	}

	public void setOtherGender(String otherGender) {
		this.otherGender = otherGender;
	}

	public String getDob() {
		return dob;
	}

	public void setDob(String dob) {
		this.dob = dob;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public String getPrescPdfUrl() {
		return prescPdfUrl;
	}

	public void setPrescPdfUrl(String prescPdfUrl) {
		this.prescPdfUrl = prescPdfUrl;
	}

	public Long getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(Long doctorId) {
		this.doctorId = doctorId;
	}

	public Long getReferredById() {
		return referredById;
	}

	public void setReferredById(Long referredById) {
		this.referredById = referredById;
	}

	public String getPatientType() {
		return patientType;
	}

	public void setPatientType(String patientType) {
		this.patientType = patientType;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public Long getPatientId() {
		return patientId;
	}

	public void setPatientId(Long patientId) {
		this.patientId = patientId;
	}

	public Long getAppointmentId() {
		return appointmentId;
	}

	public void setAppointmentId(Long appointmentId) {
		this.appointmentId = appointmentId;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getTagString() {
		return tagString;
	}

	public void setTagString(String tagString) {
		this.tagString = tagString;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getMedDocketThePatient() {
		return medDocketThePatient;
	}

	public void setMedDocketThePatient(String medDocketThePatient) {
		this.medDocketThePatient = medDocketThePatient;
	}

	public String getLastVisitDate() {
		return lastVisitDate;
	}

	public void setLastVisitDate(String lastVisitDate) {
		this.lastVisitDate = lastVisitDate;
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
	 * A picked name suggestion fills the first-name field through toString().
	 */
	@Override
	public String toString() {
		// Returns fName alone, so two patients with the same first name show the same text, and a
		// patient without a first name yields null.
		return fName;
	}
}

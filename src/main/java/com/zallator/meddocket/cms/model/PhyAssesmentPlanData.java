/*
 * One physical assessment record exchanged with a JSON web service through Gson. Each annotated
 * field is bound by @SerializedName to one of the string constants above, covering the ids,
 * diagnosis and prescription text, fees, dates, weight and a nested list of DDMMasterData entries.
 * Every accessor reads or writes its field directly, with no validation or conversion, so dates,
 * times and weights stay as the strings the service sent. The template, fresh and parentId fields
 * carry no annotation and hold state kept alongside the record.
 */
package com.zallator.meddocket.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PhyAssesmentPlanData extends Base implements WsModel, Model {

	private static final String ID = "ID";
	private static final String USER_ID = "UserID";
	private static final String PHY_ID = "PhyID";
	private static final String DOCTOR_USER_ID = "DoctorUserId";
	private static final String CLINIC_ID = "ClinicID";
	private static final String DIAGNOSIS = "Diagnosis";
	private static final String DOCTOR_NAME = "DoctorName";
	private static final String PRESCRIPTIONS = "Prescriptions";
	/**
	 * The key text differs from the constant and field names; the key is what Gson matches.
	 */
	private static final String PRESCRIPTION_TYPE = "PrescriptionsType";
	private static final String CONSULTATION_FEES = "ConsultationFees";
	private static final String PRESC_LETTER_HEAD_ID = "PrescriptionLetterHeadId";
	/**
	 * This key fills pdfPath, so the field holds whatever location the service sends under it.
	 */
	private static final String PDF_PATH = "PrescriptionPDFURL";
	private static final String NEXT_DATE = "NextDate";
	private static final String APPOINTMENT_ID = "AppointmentID";
	private static final String ASSESMENT_DATE = "AssesmentDate";
	
	private static final String DATE_CREATED = "DateCreated";
	private static final String PHYSICAL_ASSESMENT_LIST = "PhysicalAssesmentList";
	
	/**
	 * Primitive flags with no JSON key binding; they start false on a new instance.
	 */
	private boolean template;
	private boolean fresh;
	
	private static final String PRESC_SERIAL_NO = "Prescription_SerialNo";
	private static final String DIAG_ICD_CODE = "Diagnosis_ICDCode";
	private static final String TREATMENT_ADVICE = "TreatmentAdvice";
	private static final String NOTES = "Notes";
	private static final String LOCATION_ID = "LocationID";
	private static final String START_TIME = "StartTime";
	private static final String WEIGHT_OBSERVED = "WeightObserved";
	private static final String WEIGHT_UOM = "WeightUOM";
	
	/**
	 * Boxed Long ids stay null when the JSON omits their key, so callers must check before
	 * unboxing.
	 */
	@SerializedName(ID)
	private Long id;
	
	@SerializedName(USER_ID)
	private Long userId;
	
	@SerializedName(PHY_ID)
	private Long phyId;
	
	@SerializedName(DOCTOR_USER_ID)
	private Long doctorUserId;
	
	@SerializedName(CLINIC_ID)
	private Long clinicId;
	
	@SerializedName(APPOINTMENT_ID)
	private Long appointmentId;
	
	private Long parentId;
	
	@SerializedName(DIAGNOSIS)
	private String diagnosis;
	
	@SerializedName(DOCTOR_NAME)
	private String doctorName;
	
	@SerializedName(PRESCRIPTIONS)
	private String prescriptions;
	
	@SerializedName(PRESCRIPTION_TYPE)
	private String prescriptionType;
	
	/**
	 * A Double, so that a missing fee reads as null rather than zero.
	 */
	@SerializedName(CONSULTATION_FEES)
	private Double consultationFees;
	
	/**
	 * Kept as a String even though its key names an id.
	 */
	@SerializedName(PRESC_LETTER_HEAD_ID)
	private String prescLetterHeadId;
	
	@SerializedName(PDF_PATH)
	private String pdfPath;
	
	@SerializedName(NEXT_DATE)
	private String nextDate;
	
	@SerializedName(START_TIME)
	private String startTime;
	
	@SerializedName(LOCATION_ID)
	private Long locationId;
	
	/**
	 * The observed weight and its unit arrive as two separate strings; read them together.
	 */
	@SerializedName(WEIGHT_OBSERVED)
	private String weightObserved;
	
	@SerializedName(WEIGHT_UOM)
	private String weightUOM;
	
	/**
	 * Date and time values are held as raw strings in whatever format the service uses; nothing
	 * here parses them.
	 */
	@SerializedName(ASSESMENT_DATE)
	private String assesmentDate;
	
	@SerializedName(NOTES)
	private String notes;
	
	@SerializedName(TREATMENT_ADVICE)
	private String treatmentAdvice;
	
	@SerializedName(DIAG_ICD_CODE)
	private String diagICDCode;
	
	@SerializedName(PRESC_SERIAL_NO)
	private String prescSerialNo;
	
	/**
	 * The annotation applies to the field after the blank line.
	 */
	@SerializedName(DATE_CREATED)
	
	private String dateCreated;

	/**
	 * Despite the field name, Gson fills this list from the "PhysicalAssesmentList" key.
	 */
	@SerializedName(PHYSICAL_ASSESMENT_LIST)
	private List<DDMMasterData> drugDetails;
	
	/**
	 * @return the id
	 */
	@Override
	public Long getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getPhyId() {
		return phyId;
	}

	public void setPhyId(Long phyId) {
		this.phyId = phyId;
	}

	public Long getDoctorUserId() {
		return doctorUserId;
	}

	public void setDoctorUserId(Long doctorUserId) {
		this.doctorUserId = doctorUserId;
	}

	public Long getClinicId() {
		return clinicId;
	}

	public void setClinicId(Long clinicId) {
		this.clinicId = clinicId;
	}

	public Long getAppointmentId() {
		return appointmentId;
	}

	public void setAppointmentId(Long appointmentId) {
		this.appointmentId = appointmentId;
	}
	
	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public String getDiagnosis() {
		return diagnosis;
	}

	public void setDiagnosis(String diagnosis) {
		this.diagnosis = diagnosis;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	
	public String getPrescriptions() {
		return prescriptions;
	}

	public void setPrescriptions(String prescriptions) {
		this.prescriptions = prescriptions;
	}

	public String getPrescriptionType() {
		return prescriptionType;
	}

	public void setPrescriptionType(String prescriptionType) {
		this.prescriptionType = prescriptionType;
	}

	public Double getConsultationFees() {
		return consultationFees;
	}

	public void setConsultationFees(Double consultationFees) {
		this.consultationFees = consultationFees;
	}

	public String getPrescLetterHeadId() {
		return prescLetterHeadId;
	}

	public void setPrescLetterHeadId(String prescLetterHeadId) {
		this.prescLetterHeadId = prescLetterHeadId;
	}

	public String getPdfPath() {
		return pdfPath;
	}

	public void setPdfPath(String pdfPath) {
		this.pdfPath = pdfPath;
	}

	public String getNextDate() {
		return nextDate;
	}

	public void setNextDate(String nextDate) {
		this.nextDate = nextDate;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public Long getLocationId() {
		return locationId;
	}

	public void setLocationId(Long locationId) {
		this.locationId = locationId;
	}

	public String getWeightObserved() {
		return weightObserved;
	}

	public void setWeightObserved(String weightObserved) {
		this.weightObserved = weightObserved;
	}

	public String getWeightUOM() {
		return weightUOM;
	}

	public void setWeightUOM(String weightUOM) {
		this.weightUOM = weightUOM;
	}

	public String getPrescSerialNo() {
		return prescSerialNo;
	}

	public void setPrescSerialNo(String prescSerialNo) {
		this.prescSerialNo = prescSerialNo;
	}

	public String getDiagICDCode() {
		return diagICDCode;
	}

	public void setDiagICDCode(String diagICDCode) {
		this.diagICDCode = diagICDCode;
	}

	public String getTreatmentAdvice() {
		return treatmentAdvice;
	}

	public void setTreatmentAdvice(String treatmentAdvice) {
		this.treatmentAdvice = treatmentAdvice;
	}

	/**
	 * @return the notes
	 */
	public String getNotes() {
		return notes;
	}

	/**
	 * @param notes the notes to set
	 */
	public void setNotes(String notes) {
		this.notes = notes;
	}

	/**
	 * @return the assesmentDate
	 */
	public String getAssesmentDate() {
		return assesmentDate;
	}

	/**
	 * @param assesmentDate the assesmentDate to set
	 */
	public void setAssesmentDate(String assesmentDate) {
		this.assesmentDate = assesmentDate;
	}

	

	/**
	 * @return the dateCreated
	 */
	public String getDateCreated() {
		return dateCreated;
	}

	/**
	 * @param dateCreated the dateCreated to set
	 */
	public void setDateCreated(String dateCreated) {
		this.dateCreated = dateCreated;
	}

	/**
	 * @return the drugDetails
	 */
	public List<DDMMasterData> getDrugDetails() {
		// Returns the stored list itself, so changes made through it alter this record.
		return drugDetails;
	}

	/**
	 * @param drugDetails the drugDetails to set
	 */
	public void setDrugDetails(List<DDMMasterData> drugDetails) {
		// Stores the given reference as is; a null list is kept as null.
		this.drugDetails = drugDetails;
	}

	public boolean isTemplate() {
		return template;
	}

	public void setTemplate(boolean template) {
		this.template = template;
	}

	public boolean isFresh() {
		return fresh;
	}

	public void setFresh(boolean fresh) {
		// The flag changes only through this setter; nothing else in this class writes it.
		this.fresh = fresh;
	}

	

	
}

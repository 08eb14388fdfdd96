/*
 * Gson maps every field to its server key, so one object serves as a row of the drug tables and as
 * an item of the prescription web services, and extending Base gives each drug line its own
 * ErrorCode and ErrorMsg in an answer. Every clinical value, dose, duration, frequency and
 * quantity included, is kept as text, so nothing is checked or converted on parsing. The ids and
 * user references are boxed Longs that stay null when absent; the only primitive is deleted, which
 * reads false when IsDeleted is missing.
 */
package com.zallator.meddocket.cms.model;

import com.google.gson.annotations.SerializedName;

/**
 * A diagnosis-drug master entry (md_and_ddm_master) or a prescribed drug line (ddm_master,
 * temp_ddm_master). Drug name, strength and unit may hold comma separated lists.
 */
public class DDMMasterData extends Base implements WsModel, Model {

	/**
	 * Static, so Gson skips these constants; only the annotated instance fields appear in JSON.
	 */
	private static final String ID = "ID";
	private static final String DIAGNOSIS_ID = "DiagnosisID";
	private static final String DDM_DRUG_ID = "DDMDrugID";
	private static final String DDM_ID = "DDMID";
	private static final String PHY_ID = "PhyID";
	private static final String USER_ID = "UserID";
	private static final String DIAGNOSIS = "Diagnosis";
	private static final String ICD_CODE = "ICDCode";
	private static final String DRUG_NAME = "DrugName";
	private static final String COMPOSITION = "Composition";
	private static final String STRENGTH = "Strength";
	private static final String UNIT = "Unit";
	private static final String DOSE = "Dose";
	private static final String DOSAGE_UNIT = "DosageUnit";
	private static final String DOSAGE_VALUE = "DosageValue";
	private static final String OTHER_DOSE = "OtherDose";
	private static final String DURATION = "Duration";
	private static final String DURATION_UNIT = "DurationUnit";
	private static final String DURATION_VALUE = "DurationValue";
	private static final String OTHER_DURATION = "OtherDuration";
	private static final String FREQUENCY = "Frequency";
	private static final String FREQUENCY_UNIT = "FrequencyUnit";
	private static final String FREQUENCY_VALUE = "FrequencyValue";
	private static final String OTHER_FREQUENCY = "OtherFrequency";
	private static final String ROUTE = "Route";
	private static final String FORM = "Form";
	private static final String TRADE_NAME = "TradeName";
	private static final String REMARKS = "Remarks";
	private static final String TOTAL_QUANTITY = "TotalQuantity";
	private static final String CREATED_BY = "CreatedBy";
	private static final String CLINIC_ID = "ClinicID";
	private static final String MASTER_ID = "MasterID";
	private static final String UPDATED_BY = "UpdatedBy";
	private static final String DELETED = "IsDeleted";
	private static final String DATE_CREATED = "DateCreated";
	/**
	 * ModifiedDate, as in AppointmentData but not the DateModified key of other models.
	 */
	private static final String MODIFIED_DATE = "ModifiedDate";

	/**
	 * Local row id, sent as "ID": AddPrescriptionData echoes it per drug line.
	 */
	@SerializedName(ID)
	private Long id;

	/**
	 * Unannotated, so Gson maps it under its Java name, fresh.
	 */
	private boolean fresh;

	/**
	 * diagnosisId, ddmDrugId, ddmId and phyId are separate keys; nothing here derives one from
	 * another, so each must be filled on its own.
	 */
	@SerializedName(DIAGNOSIS_ID)
	private Long diagnosisId;

	@SerializedName(DDM_DRUG_ID)
	private Long ddmDrugId;

	@SerializedName(DDM_ID)
	private Long ddmId;

	@SerializedName(PHY_ID)
	private Long phyId;

	@SerializedName(USER_ID)
	private Long userId;

	@SerializedName(DIAGNOSIS)
	private String diagnosis;

	@SerializedName(ICD_CODE)
	private String icdCode;

	@SerializedName(DRUG_NAME)
	private String drugName;

	@SerializedName(COMPOSITION)
	private String composition;

	@SerializedName(STRENGTH)
	private String strength;

	@SerializedName(UNIT)
	private String unit;

	@SerializedName(DOSE)
	private String dose;

	/**
	 * Dose, duration and frequency each come as four text keys, the plain one plus Unit, Value and
	 * Other variants; they are separate fields and nothing checks that they agree.
	 */
	@SerializedName(DOSAGE_UNIT)
	private String dosageUnit;

	@SerializedName(DOSAGE_VALUE)
	private String dosageValue;

	@SerializedName(OTHER_DOSE)
	private String otherDose;

	@SerializedName(DURATION)
	private String duration;

	@SerializedName(DURATION_UNIT)
	private String durationUnit;

	@SerializedName(DURATION_VALUE)
	private String durationValue;

	@SerializedName(OTHER_DURATION)
	private String otherDuration;

	@SerializedName(FREQUENCY)
	private String frequency;

	@SerializedName(FREQUENCY_UNIT)
	private String frequencyUnit;

	@SerializedName(FREQUENCY_VALUE)
	private String frequencyValue;

	@SerializedName(OTHER_FREQUENCY)
	private String otherFrequency;

	@SerializedName(ROUTE)
	private String route;

	@SerializedName(FORM)
	private String form;

	@SerializedName(TRADE_NAME)
	private String tradeName;

	@SerializedName(REMARKS)
	private String remarks;

	/**
	 * Text, not a number, so any sum or comparison must parse it first.
	 */
	@SerializedName(TOTAL_QUANTITY)
	private String totalQuantity;

	@SerializedName(CREATED_BY)
	private Long createdBy;

	@SerializedName(CLINIC_ID)
	private Long clinicId;

	@SerializedName(MASTER_ID)
	private Long masterId;

	/**
	 * Independent of createdBy; setting one leaves the other as it was.
	 */
	@SerializedName(UPDATED_BY)
	private Long updatedBy;

	/**
	 * Primitive, unlike the ids, so a missing IsDeleted key reads as false.
	 */
	@SerializedName(DELETED)
	private boolean deleted;

	@SerializedName(DATE_CREATED)
	private String dateCreated;

	@SerializedName(MODIFIED_DATE)
	private String modifiedDate;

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

	public Long getDiagnosisId() {
		return diagnosisId;
	}

	public void setDiagnosisId(Long diagnosisId) {
		this.diagnosisId = diagnosisId;
	}

	public Long getDdmDrugId() {
		return ddmDrugId;
	}

	public void setDdmDrugId(Long ddmDrugId) {
		this.ddmDrugId = ddmDrugId;
	}

	public Long getDdmId() {
		return ddmId;
	}

	public void setDdmId(Long ddmId) {
		this.ddmId = ddmId;
	}

	public Long getPhyId() {
		return phyId;
	}

	public void setPhyId(Long phyId) {
		this.phyId = phyId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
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

	public String getDrugName() {
		return drugName;
	}

	/**
	 * Stored as given; nothing here splits or trims a list.
	 */
	public void setDrugName(String drugName) {
		this.drugName = drugName;
	}

	public String getComposition() {
		return composition;
	}

	public void setComposition(String composition) {
		this.composition = composition;
	}

	public String getStrength() {
		return strength;
	}

	public void setStrength(String strength) {
		this.strength = strength;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getDose() {
		return dose;
	}

	public void setDose(String dose) {
		this.dose = dose;
	}

	public String getDosageUnit() {
		return dosageUnit;
	}

	public void setDosageUnit(String dosageUnit) {
		this.dosageUnit = dosageUnit;
	}

	public String getDosageValue() {
		return dosageValue;
	}

	public void setDosageValue(String dosageValue) {
		this.dosageValue = dosageValue;
	}

	public String getOtherDose() {
		return otherDose;
	}

	public void setOtherDose(String otherDose) {
		this.otherDose = otherDose;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getDurationUnit() {
		return durationUnit;
	}

	public void setDurationUnit(String durationUnit) {
		this.durationUnit = durationUnit;
	}

	public String getDurationValue() {
		return durationValue;
	}

	public void setDurationValue(String durationValue) {
		this.durationValue = durationValue;
	}

	public String getOtherDuration() {
		return otherDuration;
	}

	public void setOtherDuration(String otherDuration) {
		this.otherDuration = otherDuration;
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public String getFrequencyUnit() {
		return frequencyUnit;
	}

	public void setFrequencyUnit(String frequencyUnit) {
		this.frequencyUnit = frequencyUnit;
	}

	public String getFrequencyValue() {
		return frequencyValue;
	}

	public void setFrequencyValue(String frequencyValue) {
		this.frequencyValue = frequencyValue;
	}

	public String getOtherFrequency() {
		return otherFrequency;
	}

	public void setOtherFrequency(String otherFrequency) {
		this.otherFrequency = otherFrequency;
	}

	public String getRoute() {
		return route;
	}

	public void setRoute(String route) {
		this.route = route;
	}

	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}

	public String getTradeName() {
		return tradeName;
	}

	public void setTradeName(String tradeName) {
		this.tradeName = tradeName;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getTotalQuantity() {
		return totalQuantity;
	}

	/**
	 * Any text is accepted; nothing here parses it.
	 */
	public void setTotalQuantity(String totalQuantity) {
		this.totalQuantity = totalQuantity;
	}

	public Long getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(Long createdBy) {
		this.createdBy = createdBy;
	}

	public Long getClinicId() {
		return clinicId;
	}

	public void setClinicId(Long clinicId) {
		this.clinicId = clinicId;
	}

	public Long getMasterId() {
		return masterId;
	}

	public void setMasterId(Long masterId) {
		this.masterId = masterId;
	}

	public Long getUpdatedBy() {
		return updatedBy;
	}

	public void setUpdatedBy(Long updatedBy) {
		this.updatedBy = updatedBy;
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

	public String getModifiedDate() {
		return modifiedDate;
	}

	/**
	 * Stored as given, with no format check.
	 */
	public void setModifiedDate(String modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
}

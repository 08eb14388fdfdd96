/*
 * Holds one visit summary as read through Gson. It carries user and physician ids, the assessment
 * and next dates as raw strings, and free-text fields for treatment and investigation advice,
 * procedure, diagnosis, prescription, referral, notes and a note to the front desk, plus the
 * doctor's name. Every annotated field maps to a constant key at the bottom. id and fresh are
 * extra state reached through getId/setId and isFresh/setFresh.
 */
package com.zallator.meddocket.cms.model;

import com.google.gson.annotations.SerializedName;

public class LastVisitSummaryData implements WsModel, Model {

    @SerializedName(USER_ID)
    private Long userId;

    @SerializedName(PHY_ID)
    private Long phyId;

    /**
     * The key keeps the spelling AssesmentDate, so the JSON must use exactly that spelling for
     * this field to be filled. The date stays an unparsed string.
     */
    @SerializedName(ASSESMENT_DATE)
    private String assesmentDate;

    @SerializedName(TREATMENT_ADVICE)
    private String treatmentAdvice;

    @SerializedName(PROCEDURE)
    private String procedure;

    @SerializedName(DIAGNOSIS)
    private String diagnosis;

    @SerializedName(INVESTIGATION_ADVICE)
    private String investigationAdvice;

    /**
     * The field name is singular but it is bound to the plural key Prescriptions, and it holds a
     * single string rather than a list.
     */
    @SerializedName(PRESCRIPTIONS)
    private String prescription;

    @SerializedName(REFERRAL)
    private String referral;

    @SerializedName(NOTES)
    private String notes;

    @SerializedName(NOTE_TO_FRONT_DESK)
    private String noteToFrontDesk;

    @SerializedName(NEXT_DATE)
    private String nextDate;

    @SerializedName(DOCTOR_NAME)
    private String doctorName;

    /**
     * Unannotated, so Gson maps it under "id". Unlike DrLocationData, this class has no equals or
     * hashCode override, so two instances are equal only when they are the same object.
     */
    private Long id;

    /**
     * Has no annotated key, and being a primitive it starts false until setFresh is called.
     */
    private boolean fresh;

    public LastVisitSummaryData() {
}

    @Override
    public Long getId() {
        return id;
    }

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

    public String getAssesmentDate() {
        return assesmentDate;
    }

    public void setAssesmentDate(String assesmentDate) {
        this.assesmentDate = assesmentDate;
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

    public String getInvestigationAdvice() {
        return investigationAdvice;
    }

    public void setInvestigationAdvice(String investigationAdvice) {
        this.investigationAdvice = investigationAdvice;
    }

    public String getNextDate() {
        return nextDate;
    }

    public void setNextDate(String nextDate) {
        this.nextDate = nextDate;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getNoteToFrontDesk() {
        return noteToFrontDesk;
    }

    public void setNoteToFrontDesk(String noteToFrontDesk) {
        this.noteToFrontDesk = noteToFrontDesk;
    }

    public Long getPhyId() {
        return phyId;
    }

    public void setPhyId(Long phyId) {
        this.phyId = phyId;
    }

    public String getProcedure() {
        return procedure;
    }

    public void setProcedure(String procedure) {
        this.procedure = procedure;
    }

    public String getPrescription() {
        return prescription;
    }

    public void setPrescription(String prescription) {
        this.prescription = prescription;
    }

    public String getReferral() {
        return referral;
    }

    public void setReferral(String referral) {
        this.referral = referral;
    }

    public String getTreatmentAdvice() {
        return treatmentAdvice;
    }

    public void setTreatmentAdvice(String treatmentAdvice) {
        this.treatmentAdvice = treatmentAdvice;
    }

    public boolean isFresh() {
        return fresh;
    }

    public void setFresh(boolean fresh) {
        this.fresh = fresh;
    }

    private static final String USER_ID = "UserID";
    private static final String PHY_ID = "PhyID";
    private static final String ASSESMENT_DATE = "AssesmentDate";
    private static final String TREATMENT_ADVICE = "TreatmentAdvice";
    private static final String PROCEDURE = "Procedure";
    private static final String DIAGNOSIS = "Diagnosis";
    private static final String INVESTIGATION_ADVICE = "InvestigationAdvice";
    private static final String PRESCRIPTIONS = "Prescriptions";
    private static final String REFERRAL = "Referral";
    private static final String NOTES = "Notes";
    /**
     * Only the first letter of this key is upper case (Notetofrontdesk). Gson matches keys by
     * exact case, so a key spelled NoteToFrontDesk in the JSON would leave noteToFrontDesk null.
     */
    private static final String NOTE_TO_FRONT_DESK = "Notetofrontdesk";
    private static final String NEXT_DATE = "NextDate";
    private static final String DOCTOR_NAME = "DoctorName";
 }

/*
 * Wraps the PatientList array of patient records bound by Gson; the getter hands out the stored
 * list itself, which is null when the key is missing.
 */
package com.zallator.meddocket.cms.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Patient extends Base implements WsModel {

    private static final String PATIENT_LIST = "PatientList";

    @SerializedName(PATIENT_LIST)
    private List<PatientData> patientList;

    public List<PatientData> getPatientList() {
        return patientList;
    }

    public void setPatientList(List<PatientData> patientList) {
        this.patientList = patientList;
    }
}

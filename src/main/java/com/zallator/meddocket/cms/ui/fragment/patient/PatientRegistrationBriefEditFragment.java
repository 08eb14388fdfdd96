/*
 * Overrides the two hooks of the registration form: loadPatient picks the row to edit from an
 * appointment, and onSaved links that appointment to the saved row. The appointment is kept in a
 * field between the two calls, so onSaved acts only when loadPatient found one.
 */
package com.zallator.meddocket.cms.ui.fragment.patient;

import android.os.Bundle;

import com.zallator.meddocket.cms.dao.AppointmentDAO;
import com.zallator.meddocket.cms.dao.DAOException;
import com.zallator.meddocket.cms.dao.PatientDataDAO;
import com.zallator.meddocket.cms.model.AppointmentData;
import com.zallator.meddocket.cms.model.PatientData;

/**
 * Registers the patient of an appointment ("id" = the appointment's local _id): the form starts
 * from the patient row that the device holds for the appointment's user id, or, when there is none,
 * from the appointment's name, contact, e-mail and doctor as a new pending patient. Either way the
 * row asks the server for a MedDocket id of its own.
 */
public class PatientRegistrationBriefEditFragment extends PatientRegistrationEditFragment {

    private AppointmentDAO appointmentDAO;
    private AppointmentData appointment;

    @Override
    protected PatientData loadPatient(Bundle args) {
        appointmentDAO = new AppointmentDAO(getActivity(), db);
        try {
            // A missing "id" reads as 0 from the Bundle; a null appointment returns null, a blank
            // form, and leaves onSaved with nothing to do.
            appointment = appointmentDAO.findByPrimaryKey(args.getLong(ID));
            if (appointment == null) {
                return null;
            }
            // A patient row already tied to this appointment is tried first, so registering the
            // same appointment twice edits that row instead of adding another.
            PatientData registered = patientDataDAO.findFirstByField(PatientDataDAO.APPOINTMENT_ID, String.valueOf(appointment.getAppointmentId()));
            if (registered == null && appointment.getUserId() != null) {
                // The patient the device already holds for the appointment's user id.
                registered = patientDataDAO.findFirstByUserId(appointment.getUserId());
            }
            if (registered != null) {
                // The same marker value goes on found rows and new ones alike.
                registered.setMedDocketThePatient("MedDocketThePatient");
                return registered;
            }
        } catch (DAOException e) {
            e.printStackTrace();
            // A lookup error opens a blank form.
            return null;
        }
        // The appointment's user id is sent as the patient id, so the server completes that patient.
        PatientData data = new PatientData();
        data.setUserId(appointment.getUserId());
        data.setPatientId(appointment.getUserId());
        data.setMedDocketId(appointment.getMedDocketId());
        data.setAppointmentId(appointment.getAppointmentId());
        data.setfName(appointment.getfName());
        data.setlName(appointment.getlName());
        data.setMobileNo(appointment.getContactNo());
        data.setEmailId(appointment.getEmailId());
        data.setParentId(appointment.getDoctorId());
        data.setMedDocketThePatient("MedDocketThePatient");
        return data;
    }

    /**
     * AddPatientRegistrationTask gives the server user id to the appointments whose user id is the
     * local patient _id, and the calendar finds the patient of an appointment by that _id.
     */
    @Override
    protected void onSaved(PatientData data) {
        if (appointment != null) {
            // data.getId() is the local _id set when the row was stored; the appointment points at
            // that row until the server id replaces it.
            appointment.setUserId(data.getId());
            try {
                appointmentDAO.update(appointment);
            } catch (DAOException e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Uploads, in one batch request, the appointments the server has not yet received together with
 * wait-list appointments that are fresh and not confirmed. run checks both counts and calls the
 * web service only when one of them is nonzero; otherwise it releases the base task's resources at
 * once. Each server reply is matched back to a local row by local id. Each row acknowledged with
 * error code 100 stops being fresh and stores the id the server assigned. The finally block
 * releases resources whether the upload succeeds or throws.
 */
package com.zallator.meddocket.cms.task.add;

import android.content.Context;

import com.zallator.meddocket.cms.AttributeSet;
import com.zallator.meddocket.cms.dao.AppointmentDAO;
import com.zallator.meddocket.cms.dao.DAOException;
import com.zallator.meddocket.cms.dao.WaitAppointmentDAO;
import com.zallator.meddocket.cms.model.Appointment;
import com.zallator.meddocket.cms.model.AppointmentData;
import com.zallator.meddocket.cms.task.BaseServiceTask;
import com.zallator.meddocket.cms.ws.WebService;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.List;

public class AddPatientAppointmentTask extends BaseServiceTask implements
		Runnable {

	private WaitAppointmentDAO waitAppointmentDAO;
	private AppointmentDAO appointmentDAO;

	public AddPatientAppointmentTask(final Context context) {
		super(context);
		appointmentDAO = new AppointmentDAO(context, db);
		waitAppointmentDAO = new WaitAppointmentDAO(context, db);
	}

	@Override
	public void run() {
		// These two counts mirror the two queries in initWebServices, so a queue that holds only
		// unconfirmed wait-list entries still triggers an upload.
		if (appointmentDAO.getUnuploadedCount() > 0
				|| waitAppointmentDAO.getUnuploadedNonConfirmedCount() > 0) {
			initWebServices();
		} else
			releaseResource();
	}

	private void initWebServices() {

		try {
			Appointment regData = new Appointment();;
			List<AppointmentData> appointmentList = appointmentDAO
					.findAllUnuploaded();
			// Wait-list rows are chosen by fresh = 1 and is_confirm = 0; confirmed entries go
			// through AddPatientConfirmWaitListApmtTask instead.
			List<AppointmentData> nonConfirmed = waitAppointmentDAO
					.findAllByField("fresh",
							String.valueOf(1),
							"is_confirm", String.valueOf(0),
							null);
			// Appending puts regular and wait-list appointments into the same request list.
			for (AppointmentData data : nonConfirmed) {
				appointmentList.add(data);
			}
			for (AppointmentData data : appointmentList) {
				// The user id field is overwritten with the active login id before the list is
				// serialised.
				data.setUserId(data.getActiveLoginId());
			}
			regData.setAppointmentList(appointmentList);
			String url = AttributeSet.Params.ADD_PATIENT_APPOINTMENTS;
			WebService<Appointment> wsFactory = new WebService<Appointment>(
					regData, url, Appointment.class, 1);
			wsFactory.setDebug(true);
			Appointment regResponse = wsFactory.getResponseObject();

			// A null response or an empty list leaves every local row fresh, so the same rows are
			// picked up again on the next run.
			if (regResponse != null && regResponse.getAppointmentList() != null
					&& regResponse.getAppointmentList().size() > 0) {
				for (AppointmentData data : regResponse.getAppointmentList()) {
					// A nonzero appointment id marks a regular appointment, and otherwise a
					// nonzero wait appointment id marks a wait-list entry; replies with another
					// code, or with both ids zero, change nothing.
					if (data.getErrorCode() == 100
							&& data.getAppointmentId() != 0l) {
						// The unuploaded rows are read again from the database for each reply and
						// matched by local id, and only the matching row is updated.
						for (AppointmentData data1 : appointmentDAO
								.findAllUnuploaded()) {
							if (data.getId().longValue() == data1.getId().longValue()) {
								data1.setFresh(false);
								data1.setAppointmentId(data.getAppointmentId());
								appointmentDAO.update(data1);
							}
						}
					}
					else if (data.getErrorCode() == 100
							&& data.getWaitAppointmentId() != 0l) {
						for (AppointmentData data1 : waitAppointmentDAO.findAllByField("fresh",
								String.valueOf(1), "is_confirm", String.valueOf(0), null)) {
							if (data.getId().longValue() == data1.getId().longValue()) {
								data1.setFresh(false);
								data1.setWaitAppointmentId(data.getWaitAppointmentId());
								waitAppointmentDAO.update(data1);
							}
						}
					}
				}
			}
		} catch (DAOException e) {
			// Each failure is only printed, and the finally block still releases resources.
			e.printStackTrace();
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			releaseResource();
		}

	}
}

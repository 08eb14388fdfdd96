/*
 * Uploads wait-list appointments that are fresh and already confirmed, then stores the server's
 * ids on each row the server accepts. run skips the request when no such rows exist and just
 * releases resources. Replies are matched to local rows by local id, and only error code 100 stops
 * a row being fresh.
 */
package com.zallator.meddocket.cms.task.add;

import android.content.Context;

import com.zallator.meddocket.cms.AttributeSet;
import com.zallator.meddocket.cms.dao.DAOException;
import com.zallator.meddocket.cms.dao.WaitAppointmentDAO;
import com.zallator.meddocket.cms.model.AppointmentData;
import com.zallator.meddocket.cms.model.WaitAppointment;
import com.zallator.meddocket.cms.task.BaseServiceTask;
import com.zallator.meddocket.cms.ws.WebService;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

public class AddPatientConfirmWaitListApmtTask extends BaseServiceTask
		implements Runnable {

	private WaitAppointmentDAO waitAppontDAO;

	public AddPatientConfirmWaitListApmtTask(final Context context) {
		super(context);
		waitAppontDAO = new WaitAppointmentDAO(context, db);
	}

	@Override
	public void run() {
		if (waitAppontDAO.getUnuploadedConfirmedCount() > 0) {
			initWebServices();
		} else
			releaseResource();
	}

	private void initWebServices() {

		try {
			WaitAppointment regData = new WaitAppointment();
			// fresh = 1 with is_confirm = 1 is the counterpart of the unconfirmed set that
			// AddPatientAppointmentTask sends with regular appointments.
			regData.setWaitAppointmentList(waitAppontDAO.findAllConfirmedByField(
					"fresh", String.valueOf(1),
					"is_confirm", String.valueOf(1), null));
			for (AppointmentData data : regData.getWaitAppointmentList()) {
				// The user id is replaced by the active login id before sending.
				data.setUserId(data.getActiveLoginId());
			}
			String url = AttributeSet.Params.ADD_CONFIRM_WAIT_APPOINTMENTS;
			WebService<WaitAppointment> wsFactory = new WebService<WaitAppointment>(
					regData, url, WaitAppointment.class, 1);
			wsFactory.setDebug(true);
			WaitAppointment regResponse = wsFactory.getResponseObject();
			if (regResponse != null
					&& regResponse.getWaitAppointmentList() != null && regResponse.getWaitAppointmentList().size() > 0) {
				for (AppointmentData data : regResponse
						.getWaitAppointmentList()) {
					// For each reply the unuploaded rows are read again and matched by local id; a
					// reply with a code other than 100 leaves its row fresh for a later run.
					for (AppointmentData data1 : waitAppontDAO.findAllUnuploaded()) {
						if (data.getId().longValue() == data1.getId().longValue()) {
							if (data.getErrorCode() == 100) {
								data1.setFresh(false);
								// Both the appointment id and the wait appointment id from the
								// reply are kept on the local row.
								data1.setAppointmentId(data.getAppointmentId());
								data1.setWaitAppointmentId(data.getWaitAppointmentId());
								waitAppontDAO.update(data1);
							}
						}
					}
				}
			}
		} catch (DAOException e) {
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

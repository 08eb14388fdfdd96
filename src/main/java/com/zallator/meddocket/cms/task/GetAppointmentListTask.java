/*
 * Pulls the appointment list for the stored parent id and sync date from the web service and
 * upserts each entry into the local appointment table, matching on appointment_id. run is the only
 * entry point, and it uses the db handle the constructor opened. The finally block closes that
 * handle whether the sync succeeds or fails.
 */
package com.zallator.meddocket.cms.task;

import android.content.Context;

import com.zallator.meddocket.cms.AttributeSet;
import com.zallator.meddocket.cms.dao.AppointmentDAO;
import com.zallator.meddocket.cms.dao.DAOException;
import com.zallator.meddocket.cms.model.Appointment;
import com.zallator.meddocket.cms.model.AppointmentData;
import com.zallator.meddocket.cms.ws.WebService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class GetAppointmentListTask extends BaseServiceTask implements Runnable{

	private AppointmentDAO appointmentDAO;

	public GetAppointmentListTask(Context context) {
		super(context);
		appointmentDAO = new AppointmentDAO(context, db);
	}

	@Override
	public void run() {
		initWebServices();
	}

	private void initWebServices() {
		try {
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("ParentID", getApp().getSettings().getParentId());
			paramMap.put("SyncDate", getApp().getSettings().getSyncDate());
			WebService webService = new WebService<Appointment>(paramMap,
					AttributeSet.Params.GET_APPOINTMENT_LIST,
					Appointment.class, 0);
			webService.setDebug(true);
			Appointment appointmentJson = (Appointment) webService.getResponseObject();
			// Rows are written only when there is a response, it reports error code 0 and it
			// carries a non-null list; otherwise the local table stays as it was.
			if (appointmentJson != null && appointmentJson.getErrorCode() == 0
					&& appointmentJson.getAppointmentList() != null) {
			
				for (AppointmentData appointmentData : appointmentJson.getAppointmentList()) {
					// When a row with the same appointment_id exists, its local id is copied onto
					// the incoming record so update overwrites that row; otherwise the record is
					// inserted as new.
					if (appointmentDAO.findFirstByField("appointment_id", String.valueOf(appointmentData.getAppointmentId())) != null) {
						appointmentData.setId(appointmentDAO.findFirstByField("appointment_id", String.valueOf(appointmentData.getAppointmentId())).getId());
						appointmentDAO.update(appointmentData);
					} else {
						appointmentDAO.create(appointmentData);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DAOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}
}

/*
 * Fetches the waiting appointment list for the current parent id and sync date and upserts it into
 * the local table. initWebServices keys each record on its wait appointment id, so a record seen
 * again updates its stored row instead of adding a copy. All exceptions are caught and printed,
 * and the db the DAO uses is closed in the finally block.
 */
package com.zallator.meddocket.cms.task;

import android.content.Context;

import com.zallator.meddocket.cms.AttributeSet;
import com.zallator.meddocket.cms.dao.DAOException;
import com.zallator.meddocket.cms.dao.WaitAppointmentDAO;
import com.zallator.meddocket.cms.model.AppointmentData;
import com.zallator.meddocket.cms.model.WaitAppointment;
import com.zallator.meddocket.cms.ws.WebService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class GetWaitAppointmentListTask extends BaseServiceTask implements Runnable {

	private WaitAppointmentDAO waitAppointmentDAO;

	public GetWaitAppointmentListTask(Context context) {
		super(context);
		// The DAO is tied to the inherited db, which initWebServices closes when it ends.
		waitAppointmentDAO = new WaitAppointmentDAO(context, db);
	}

	@Override
	public void run() {
		initWebServices();
	}

	private void initWebServices() {
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("ParentID", getApp().getSettings().getParentId());
			params.put("SyncDate", getApp().getSettings().getSyncDate());

			WebService<WaitAppointment> webService = new WebService<WaitAppointment>(params,
					AttributeSet.Params.GET_WAIT_APPOINTMENT_LIST, WaitAppointment.class, 0);
			webService.setDebug(true);
			WaitAppointment waitAppointmentList = webService.getResponseObject();
			// Only a non-null response with error code 0 and a non-null list reaches the loop; an
			// empty list writes nothing.
			if (waitAppointmentList != null && waitAppointmentList.getErrorCode() == 0 && waitAppointmentList.getWaitAppointmentList() != null) {
				for (AppointmentData current : waitAppointmentList.getWaitAppointmentList()) {
					AppointmentData existingWaitAppointment = waitAppointmentDAO.findFirstByField("wait_appointment_id", String.valueOf(current.getWaitAppointmentId()));
					if (existingWaitAppointment != null) {
						// For example, incoming wait appointment id 50 that matches stored row 4
						// takes id 4, so update replaces row 4.
						current.setId(waitAppointmentDAO.findFirstByField("wait_appointment_id", String.valueOf(current.getWaitAppointmentId())).getId());
						waitAppointmentDAO.update(current);
					} else {
						// A wait appointment id with no stored match becomes a new row.
						waitAppointmentDAO.create(current);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DAOException e) {
			e.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();          //Closes the DB after all the insert/ update/ delete operations
			}
		}
	}
}

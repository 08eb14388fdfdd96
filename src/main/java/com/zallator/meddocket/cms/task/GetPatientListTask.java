/*
 * Fetches the patient list for the current parent id and sync date and merges it into the local
 * patient table. initWebServices upserts each returned record by user id. Every exception is
 * caught and printed, and the db shared with the DAO is closed in the finally block.
 */
package com.zallator.meddocket.cms.task;

import android.content.Context;

import com.zallator.meddocket.cms.AttributeSet;
import com.zallator.meddocket.cms.dao.DAOException;
import com.zallator.meddocket.cms.dao.PatientDataDAO;
import com.zallator.meddocket.cms.model.Patient;
import com.zallator.meddocket.cms.model.PatientData;
import com.zallator.meddocket.cms.ws.WebService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class GetPatientListTask extends BaseServiceTask implements Runnable {

	private PatientDataDAO patientDAO;

	public GetPatientListTask(Context context) {
		super(context);
		patientDAO = new PatientDataDAO(context, db);
	}

	@Override
	public void run() {
		initWebServices();
	}

	private void initWebServices() {
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("ParentID",getApp().getSettings().getParentId());
			params.put("SyncDate",getApp().getSettings().getSyncDate());

			WebService<Patient> webService = new WebService<Patient>(params,
					AttributeSet.Params.GET_PATIENT_LIST, Patient.class, 0);
			webService.setDebug(true);
			Patient patientData = webService.getResponseObject();
			// Any result other than a non-null response with error code 0 and a non-null list
			// skips the merge entirely.
			if (patientData != null && patientData.getErrorCode() == 0 && patientData.getPatientList() != null) {
				for (PatientData current : patientData.getPatientList()) {
					// Patients are matched by user id rather than by a server record id. For
					// example, if user 120 already exists as local row 9, the incoming record gets
					// id 9 and update overwrites that row.
					if (patientDAO.userExists(current.getUserId())) {
						current.setId(patientDAO.findFirstByUserId(current.getUserId()).getId());
						patientDAO.update(current);
					} else {
						// A user id not yet stored produces a new row.
						patientDAO.create(current);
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

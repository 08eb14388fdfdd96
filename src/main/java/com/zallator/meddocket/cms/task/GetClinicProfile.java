/*
 * Fetches a single clinic profile for the parent id and sync date held in settings and stores it
 * locally. The profile updates the existing row with the same clinic_id or is inserted as a new
 * one. run is the entry point, and the finally block closes the db handle the constructor opened.
 */
package com.zallator.meddocket.cms.task;

import android.content.Context;

import com.zallator.meddocket.cms.AttributeSet;
import com.zallator.meddocket.cms.dao.ClinicProfileDAO;
import com.zallator.meddocket.cms.dao.DAOException;
import com.zallator.meddocket.cms.model.ClinicProfile;
import com.zallator.meddocket.cms.model.ClinicProfileData;
import com.zallator.meddocket.cms.ws.WebService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class GetClinicProfile extends BaseServiceTask implements Runnable {

	private ClinicProfileDAO clinicProfileDAO;

	public GetClinicProfile(Context context) {
		super(context);
		clinicProfileDAO = new ClinicProfileDAO(context, db);

	}

	@Override
	public void run() {
		initWebServices();
	}

	private void initWebServices() {		
		try {
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("ParentID", getApp().getSettings().getParentId());
			paramMap.put("SyncDate",getApp().getSettings().getSyncDate());
			WebService webService = new WebService<ClinicProfile>(paramMap,
					AttributeSet.Params.GET_CLINIC_PROFILE,
					ClinicProfile.class, 0);
			webService.setDebug(true);
			ClinicProfile clinicProfileDetailsJson = (ClinicProfile) webService.getResponseObject();
			
			// The response holds one profile object rather than a list, and it is saved only when
			// there is a response, its error code is 0 and the profile is non-null.
			if (clinicProfileDetailsJson != null && clinicProfileDetailsJson.getErrorCode() == 0
					&& clinicProfileDetailsJson.getClinicProfile() != null) {
				ClinicProfileData clinicProfile = clinicProfileDetailsJson.getClinicProfile();
						
			// findFirstByField locates the stored row for this clinic_id. Its local id is set on
			// the incoming profile so update replaces that row rather than adding a second one.
			if (clinicProfileDAO.findFirstByField("clinic_id", String.valueOf(clinicProfile.getClinicId())) != null) {
			clinicProfile.setId(clinicProfileDAO.findFirstByField("clinic_id", String.valueOf(clinicProfile.getClinicId())).getId());
            clinicProfileDAO.update(clinicProfile);
	} else {
			clinicProfileDAO.create(clinicProfile);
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

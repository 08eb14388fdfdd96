/*
 * Incrementally syncs DDM master entries. The parent id is sent together with the latest created
 * and modified dates already stored locally, and each returned entry is then deleted, updated or
 * inserted according to its diagnosis_id. run is the entry point, and the finally block closes the
 * shared db.
 */
package com.zallator.meddocket.cms.task;

import android.content.Context;

import com.zallator.meddocket.cms.AttributeSet;
import com.zallator.meddocket.cms.dao.DAOException;
import com.zallator.meddocket.cms.dao.DDMMasterDAO;
import com.zallator.meddocket.cms.model.DDMMaster;
import com.zallator.meddocket.cms.model.DDMMasterData;
import com.zallator.meddocket.cms.ws.WebService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class GetDiagnosisDrugMastersTask extends BaseServiceTask implements Runnable{

	private DDMMasterDAO ddmMasterDAO;

	public GetDiagnosisDrugMastersTask(Context context) {
		super(context);
		ddmMasterDAO = new DDMMasterDAO(context, db);
	}
	
	@Override
	public void run() {
		initWebServices();
	}

	private void initWebServices() {
		try {
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("ParentID", getApp().getSettings().getParentId());
			// Both date bounds come from the local table rather than settings, so the server's
			// reply depends on what this table already holds.
			paramMap.put("DateCreated", ddmMasterDAO.getMaxCreatedDate());
			paramMap.put("DateModified", ddmMasterDAO.getMaxModifiedDate());
			WebService webService = new WebService<DDMMaster>(paramMap,
					AttributeSet.Params.GET_DDM_MASTER,
					DDMMaster.class, 0);
			webService.setDebug(true);
			DDMMaster ddmMastersJson = (DDMMaster) webService.getResponseObject();
			if (ddmMastersJson != null && ddmMastersJson.getErrorCode() == 0
					&& ddmMastersJson.getDdmMasters() != null) {
				for (DDMMasterData ddmMaster : ddmMastersJson.getDdmMasters()) {
					// An entry flagged as deleted removes the local rows matching its diagnosis_id
					// and skips the upsert for that entry.
					if (ddmMaster.isDeleted()) {
						ddmMasterDAO.deleteByField("diagnosis_id", String.valueOf(ddmMaster.getDiagnosisId()));
						continue;
					}
					// If a row with this diagnosis_id exists, its local id is reused so update
					// replaces it; otherwise the entry is created.
					if (ddmMasterDAO.findFirstByField("diagnosis_id", String.valueOf(ddmMaster.getDiagnosisId())) != null) {
						ddmMaster.setId(ddmMasterDAO.findFirstByField("diagnosis_id", String.valueOf(ddmMaster.getDiagnosisId())).getId());
						ddmMasterDAO.update(ddmMaster);
					} else {
						ddmMasterDAO.create(ddmMaster);
					}
				}
			}
		} catch (IOException e) {
			// Exceptions are only printed, so entries already processed before a failure stay
			// applied.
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

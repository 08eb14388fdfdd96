/*
 * Downloads consultation fee entries for the parent id and sync date in settings and upserts each
 * one into the local table, matching on doctor_user_id. For example, if one response lists doctor
 * 7 twice, the first entry is inserted and the second finds that row and overwrites it, so the
 * later entry wins. run is the entry point and closes db when it finishes.
 */
package com.zallator.meddocket.cms.task;

import android.content.Context;

import com.zallator.meddocket.cms.AttributeSet;
import com.zallator.meddocket.cms.dao.ConsultationFeesDAO;
import com.zallator.meddocket.cms.dao.DAOException;
import com.zallator.meddocket.cms.model.ConsultationFees;
import com.zallator.meddocket.cms.model.ConsultationFeesData;
import com.zallator.meddocket.cms.ws.WebService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class GetConsultationFees extends BaseServiceTask implements Runnable {

	private ConsultationFeesDAO consultationFeesDAO;

	public GetConsultationFees(Context context) {
		super(context);
		consultationFeesDAO = new ConsultationFeesDAO(context, db);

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
			WebService webService = new WebService<ConsultationFees>(paramMap,
					AttributeSet.Params.GET_CONSULTATION_FEES,
					ConsultationFees.class, 0);
			webService.setDebug(true);
			ConsultationFees  consultationFeesDetailsJson = (ConsultationFees) webService.getResponseObject();
			
			// Nothing is written unless the response exists, reports error code 0 and has a
			// non-null fee list.
			if (consultationFeesDetailsJson != null && consultationFeesDetailsJson.getErrorCode() ==0
					&&consultationFeesDetailsJson.getConsultationFees() !=null){
				
					
				for (ConsultationFeesData consultationFeesData : consultationFeesDetailsJson.getConsultationFees()) {
						// The first stored row for this doctor_user_id supplies its local id, so
						// update overwrites it; when no such row exists, the fee entry is created.
						if (consultationFeesDAO.findFirstByField("doctor_user_id", String.valueOf(consultationFeesData.getDoctorUserId())) != null) {
							consultationFeesData.setId(consultationFeesDAO.findFirstByField("doctor_user_id",String.valueOf(consultationFeesData.getDoctorUserId())).getId());
							consultationFeesDAO.update(consultationFeesData);
						} else {
							consultationFeesDAO.create(consultationFeesData);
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

/*
 * Replaces every locally stored form with the server's form list. The parameter map is left empty,
 * so the request carries neither parent id nor sync date. The finally block closes the db handle
 * opened in the constructor.
 */
package com.zallator.meddocket.cms.task;

import android.content.Context;

import com.zallator.meddocket.cms.AttributeSet;
import com.zallator.meddocket.cms.dao.DAOException;
import com.zallator.meddocket.cms.dao.FormDAO;
import com.zallator.meddocket.cms.model.Form;
import com.zallator.meddocket.cms.model.FormData;
import com.zallator.meddocket.cms.ws.WebService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class GetDDMForms extends BaseServiceTask implements Runnable{

	private FormDAO formDAO;

	public GetDDMForms(Context context) {
		super(context);
		formDAO = new FormDAO(context, db);

	}

	@Override
	public void run() {
		initWebServices();
	}

	private void initWebServices() {
		try {
			Map<String, String> paramMap = new HashMap<String, String>();
			WebService webService = new WebService<Form>(paramMap,
					AttributeSet.Params.GET_DDM_FORMS,
					Form.class, 0);
			webService.setDebug(true);
			Form ddmFormsDetailsJson = (Form) webService.getResponseObject();
			// The checks guard the wipe below: with no response, a nonzero error code or a null
			// list, the existing forms are kept.
			if (ddmFormsDetailsJson != null
					&& ddmFormsDetailsJson.getErrorCode() == 0
					&& ddmFormsDetailsJson.getFormData() != null) {
				// Every form is deleted before the insert loop, so a valid empty list leaves no
				// forms stored.
				formDAO.deleteAll();
				for (FormData ddmForms : ddmFormsDetailsJson.getFormData()) {
					formDAO.create(ddmForms);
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

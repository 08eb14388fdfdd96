/*
 * Refreshes the local assigned-to table from the web service. The request carries the parent id
 * and the latest created date found locally. When the response is valid, every stored row is
 * deleted and each returned entry is inserted. Errors are printed, and db is closed in finally.
 */
package com.zallator.meddocket.cms.task;

import android.content.Context;

import com.zallator.meddocket.cms.AttributeSet;
import com.zallator.meddocket.cms.dao.AssignedToDAO;
import com.zallator.meddocket.cms.dao.DAOException;
import com.zallator.meddocket.cms.model.AssignTo;
import com.zallator.meddocket.cms.model.AssignToData;
import com.zallator.meddocket.cms.ws.WebService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class GetAssignedToListTask extends BaseServiceTask implements Runnable{

	private AssignedToDAO assignedToDAO;

	public GetAssignedToListTask(Context context) {
		super(context);
		assignedToDAO = new AssignedToDAO(context, db);
	}

	@Override
	public void run() {
		initWebServices();
	}

	private void initWebServices() {
		try {
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("ParentID", getApp().getSettings().getParentId());
			// The date bound comes from data already held in this table, so it is read before the
			// table is wiped below.
			paramMap.put("SyncDate", assignedToDAO.getMaxCreatedDate());
			WebService webService = new WebService<AssignTo>(paramMap,
					AttributeSet.Params.GET_ASSIGNED_TO_LIST,
					AssignTo.class, 0);
			webService.setDebug(true);
			AssignTo  assignedToListJson = (AssignTo) webService
					.getResponseObject();
			if (assignedToListJson != null
					&& assignedToListJson.getErrorCode() == 0
					&& assignedToListJson.getAssignedToList() != null) {
				// An error code other than 0 or a null list skips this wipe; a valid but empty
				// list leaves the table empty.
				assignedToDAO.deleteAll();
				for (AssignToData assignedToData : assignedToListJson
						.getAssignedToList()) {
						assignedToDAO.create(assignedToData);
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

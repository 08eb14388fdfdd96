/*
 * Replaces the local assigned-tag table with the server's list. The request sends the parent id
 * plus the newest created date already stored locally, and a valid response clears the table
 * before each returned entry is inserted. run is the entry point, and the finally block closes the
 * shared db.
 */
package com.zallator.meddocket.cms.task;

import android.content.Context;

import com.zallator.meddocket.cms.AttributeSet;
import com.zallator.meddocket.cms.dao.AssignedTagDAO;
import com.zallator.meddocket.cms.dao.DAOException;
import com.zallator.meddocket.cms.model.AssignedTag;
import com.zallator.meddocket.cms.model.AssignedTagData;
import com.zallator.meddocket.cms.ws.WebService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class GetAssignedTagListTask extends BaseServiceTask implements Runnable{

	private AssignedTagDAO assignedTagDAO;

	public GetAssignedTagListTask(Context context) {
		super(context);
		assignedTagDAO = new AssignedTagDAO(context, db);
	}

	@Override
	public void run() {
		initWebServices();
	}

	private void initWebServices() {
		try {
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("ParentID", getApp().getSettings().getParentId());
			// SyncDate is taken from the local table's latest created date, not from settings, and
			// it is read here before deleteAll empties the table.
			paramMap.put("SyncDate", assignedTagDAO.getMaxCreatedDate());
			WebService webService = new WebService<AssignedTag>(paramMap,
					AttributeSet.Params.GET_ASSIGNED_TAG_LIST,
					AssignedTag.class, 0);
			webService.setDebug(true);
		  AssignedTag  assignedTagListJson = (AssignedTag) webService
					.getResponseObject();
			if (assignedTagListJson != null
					&& assignedTagListJson.getErrorCode() == 0
					&& assignedTagListJson.getAssignedTagList() != null) {
				// The table is cleared only after the response passes its checks, so a missing or
				// failed response keeps the old rows. An empty list, however, clears the table and
				// inserts nothing.
				assignedTagDAO.deleteAll();
				for (AssignedTagData assignedTagData : assignedTagListJson
						.getAssignedTagList()) {
						assignedTagDAO.create(assignedTagData);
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

/*
 * Replaces the locally stored page access rights with the set the web service returns for the
 * current parent id and sync date. initWebServices sends the request. On a successful response it
 * deletes every stored right and inserts each one received. The shared db is closed afterwards in
 * the finally block.
 */
package com.zallator.meddocket.cms.task;

import android.content.Context;

import com.zallator.meddocket.cms.AttributeSet;
import com.zallator.meddocket.cms.dao.DAOException;
import com.zallator.meddocket.cms.dao.PageAccessRightsDAO;
import com.zallator.meddocket.cms.model.PageAccessRight;
import com.zallator.meddocket.cms.model.PageAccessRightData;
import com.zallator.meddocket.cms.ws.WebService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class GetPageAccessRightsTask extends BaseServiceTask implements Runnable {

	private PageAccessRightsDAO rightsDAO;

	public GetPageAccessRightsTask(Context context) {
		super(context);
		rightsDAO = new PageAccessRightsDAO(context, db);
	}

	@Override
	public void run() {
		initWebServices();
	}

	private void initWebServices() {
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("ParentID", getApp().getSettings().getParentId());
			// Unlike the letterhead tasks, the date sent here comes from the app settings, not
			// from the local table.
			params.put("SyncDate", getApp().getSettings().getSyncDate());

			WebService<PageAccessRight> webService = new WebService<PageAccessRight>(params,
					AttributeSet.Params.GET_PAGE_ACCESS_RIGHTS, PageAccessRight.class, 0);
			webService.setDebug(true);
			PageAccessRight rights = webService.getResponseObject();
			if (rights != null && rights.getErrorCode() == 0 && rights.getAccessRights() != null) {
				if (rights != null && rights.getErrorCode() == 0 && rights.getAccessRights() != null) {
					// Rights are fully replaced, not merged. A non-null but empty list therefore
					// leaves the table empty, while a failed or error-coded response leaves the
					// old rights in place.
					rightsDAO.deleteAll();
					for (PageAccessRightData currentData: rights.getAccessRights()) {
						rightsDAO.create(currentData);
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
				// The check on isOpen avoids closing a handle that is already closed.
				db.close();          //Closes the DB after all the insert/ update/ delete operations
			}
		}
	}
}

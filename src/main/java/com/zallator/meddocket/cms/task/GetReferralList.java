/*
 * Mirrors the server's referral list into the local referral table for the current parent id and
 * sync date. initWebServices fetches the list and, when the response succeeds, deletes every
 * stored referral and inserts the returned ones. Failures are printed, and the shared db is closed
 * afterwards.
 */
package com.zallator.meddocket.cms.task;

import android.content.Context;

import com.zallator.meddocket.cms.AttributeSet;
import com.zallator.meddocket.cms.dao.DAOException;
import com.zallator.meddocket.cms.dao.ReferralDAO;
import com.zallator.meddocket.cms.model.Referral;
import com.zallator.meddocket.cms.model.ReferralData;
import com.zallator.meddocket.cms.ws.WebService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class GetReferralList extends BaseServiceTask implements Runnable {

	private ReferralDAO referralDAO;

	public GetReferralList(Context context) {
		super(context);
		referralDAO = new ReferralDAO(context, db);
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

			WebService<Referral> webService = new WebService<Referral>(params,
					AttributeSet.Params.GET_REFERRAL_LIST, Referral.class, 0);
			webService.setDebug(true);
			Referral referrals = webService.getResponseObject();
			if (referrals != null && referrals.getErrorCode() == 0 && referrals.getReferralList() != null) {
				// The wipe happens only after a successful response, so network or error-code
				// failures keep the old referrals. An empty but non-null list clears the table.
				referralDAO.deleteAll();
				for (ReferralData currentData: referrals.getReferralList()) {
					referralDAO.create(currentData);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DAOException e) {
			// DAOException and IOException are caught separately, but both are handled only by
			// printing the stack trace.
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

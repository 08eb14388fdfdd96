/*
 * Pulls letterhead style records from the web service and merges them into the local table on a
 * background thread. run hands off to initWebServices, which sends the parent id and the newest
 * created and modified dates already stored, then inserts or updates each returned record by its
 * prescription letter head id. The db handle is closed when the work ends, whether it succeeded or
 * failed.
 */
package com.zallator.meddocket.cms.task;

import android.content.Context;

import com.zallator.meddocket.cms.AttributeSet;
import com.zallator.meddocket.cms.dao.LetterHeadStyleDAO;
import com.zallator.meddocket.cms.model.LetterHeadStyle;
import com.zallator.meddocket.cms.model.LetterHeadStyleData;
import com.zallator.meddocket.cms.ws.WebService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Background task to fetch letterhead style
 */
public class GetLetterHeadStyleTask extends BaseServiceTask implements Runnable {

	private LetterHeadStyleDAO letterHeadStyleDAO;

	public GetLetterHeadStyleTask(Context context) {
		super(context);
		// The DAO gets the db inherited from BaseServiceTask, which is the same handle
		// initWebServices closes in its finally block.
		letterHeadStyleDAO = new LetterHeadStyleDAO(context, db);
	}

	@Override
	public void run() {
		initWebServices();
	}


	private void initWebServices() {
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("ParentID", getApp().getSettings().getParentId());
			// Both dates are read from the local table before this run writes any record.
			params.put("DateCreated", letterHeadStyleDAO.getMaxCreatedDate());
			params.put("DateModified", letterHeadStyleDAO.getMaxDateModified());

			WebService<LetterHeadStyle> webService = new WebService<LetterHeadStyle>(params,
					AttributeSet.Params.GET_LETTER_HEAD_STYLING, LetterHeadStyle.class, 0);
			webService.setDebug(true);
			LetterHeadStyle letterHeadStyle = webService.getResponseObject();
			// Writes happen only when the response is non-null, has error code 0 and has a
			// non-null list; any other result leaves the table unchanged.
			if (letterHeadStyle != null && letterHeadStyle.getErrorCode() == 0 && letterHeadStyle.getLetterHeadStyleList() != null) {
				for (LetterHeadStyleData current : letterHeadStyle.getLetterHeadStyleList()) {
					LetterHeadStyleData existingLetterHead = letterHeadStyleDAO.findFirstByField("prescription_letter_head_id", String.valueOf(current.getPrescriptionLetterHeadId()));
					if (existingLetterHead != null) {
						// For example, an incoming record with prescription letter head id 42 that
						// matches a stored row with id 7 gets id 7, so update rewrites that row
						// instead of adding a second one.
						current.setId(letterHeadStyleDAO.findFirstByField("prescription_letter_head_id", String.valueOf(current.getPrescriptionLetterHeadId())).getId());
						letterHeadStyleDAO.update(current);
					} else {
						letterHeadStyleDAO.create(current);
					}
				}
			}
		} catch (IOException e) {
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

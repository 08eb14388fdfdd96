/*
 * Syncs the clinic's user records using the credentials of the signed-in user. The constructor
 * looks up that user's local record by the user id in settings. run then sends its user name and
 * password with the sync date, and each returned user is updated if its user id already exists
 * locally, otherwise inserted. The finally block closes db.
 */
package com.zallator.meddocket.cms.task;

import android.content.Context;

import com.zallator.meddocket.cms.AttributeSet;
import com.zallator.meddocket.cms.dao.DAOException;
import com.zallator.meddocket.cms.dao.UserDataDAO;
import com.zallator.meddocket.cms.model.User;
import com.zallator.meddocket.cms.model.UserData;
import com.zallator.meddocket.cms.ws.WebService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class GetClinicUsersTask extends BaseServiceTask implements Runnable{

	private UserDataDAO dataDAO;
	private UserData userData;

	public GetClinicUsersTask(Context context) {
		super(context);
		dataDAO = new UserDataDAO(context, db);
		try {
			// This lookup runs at construction time; if it throws, userData stays null and run
			// later sends no request but still closes db.
			userData=dataDAO.findFirstByUserId(getApp().getSettings().getUserId());
		} catch (DAOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		initWebServices();
	}

	private void initWebServices() {
		try {
			// Without a locally stored record for the current user there are no credentials to
			// send, so the whole sync is skipped.
			if(userData!=null){
				// The map is typed String to String, so the values from getUserName, getPassword
				// and getSyncDate must all be Strings for this to compile.
				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("UserName",userData.getUserName());
				paramMap.put("Password",userData.getPassword());			
				paramMap.put("SyncDate", getApp().getSettings().getSyncDate());
				WebService webService = new WebService<User>(paramMap,
						AttributeSet.Params.GET_CLINIC_USERS_DATA,
						User.class, 0);
				webService.setDebug(true);
				User clinicUsersJson = (User) webService.getResponseObject();
				if (clinicUsersJson != null && clinicUsersJson.getErrorCode() == 0
						&&clinicUsersJson.getClinicUserDetails() !=null){
					
					for (UserData clinicUserData : clinicUsersJson.getClinicUserDetails()) {
						// userExists chooses the branch. For an existing user, the local id from
						// findFirstByUserId is copied onto the incoming record so update targets
						// that row.
						if (dataDAO.userExists(clinicUserData.getUserId())) {
							clinicUserData.setId(dataDAO.findFirstByUserId(clinicUserData.getUserId()).getId());
							dataDAO.update(clinicUserData);
						} else {
						  dataDAO.create(clinicUserData);
					  }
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

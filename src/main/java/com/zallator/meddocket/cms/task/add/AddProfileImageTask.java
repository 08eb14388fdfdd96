/*
 * Uploads each pending profile image whose patient already has a MedDocket id as a multipart POST,
 * and marks it no longer fresh only when the server's JSON reply carries error code 0. run checks
 * the pending count first, and releaseResource is reached on every path, either straight away or
 * from the finally in initWebServices. Images that fail, are refused or still lack a MedDocket id
 * stay fresh and are tried again on a later run.
 */
package com.zallator.meddocket.cms.task.add;

import android.content.Context;
import android.util.Log;

import com.zallator.meddocket.cms.AttributeSet;
import com.zallator.meddocket.cms.dao.DAOException;
import com.zallator.meddocket.cms.dao.ProfileImageDAO;
import com.zallator.meddocket.cms.model.Base;
import com.zallator.meddocket.cms.model.ProfileImage;
import com.zallator.meddocket.cms.task.BaseServiceTask;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads the pending patient profile images (fresh rows) once their patient has been registered
 * on the server, and clears the fresh flag of each image the server accepts (error code 0).
 */
public class AddProfileImageTask extends BaseServiceTask implements
		Runnable {

	private static final String TAG = "AddProfileImageTask";
	private static final String PART_FILE = "uploaded";
	private static final String PART_USER_ID = "UserId";
	private static final String PART_MEDDOCKET_ID = "MedDocketId";
	private ProfileImageDAO profileImageDAO;

	public AddProfileImageTask(final Context context) {
		super(context);
		profileImageDAO = new ProfileImageDAO(context, db);
	}

	@Override
	public void run() {
		// With nothing pending there is no query and no network call, but the inherited resources
		// are still released.
		if (profileImageDAO.getUnuploadedCount() > 0)
			initWebServices();
		else
			releaseResource();
	}

	private void initWebServices() {
		try {
			for (ProfileImage image : profileImageDAO.findAllUnuploaded()) {
				// The MedDocket id comes from the server when the patient's registration is
				// accepted; until then the image has no patient to belong to and waits.
				if (image.getMedDocketId() == null)
					continue;
				// Network and JSON errors are caught per image, so one failed upload does not stop
				// the rest of the loop; a DAOException ends the whole pass.
				try {
					Base resp = multipost(image);
					// A null reply (non-success HTTP status), a missing code or any non-zero code
					// leaves the row fresh for the next run.
					if (resp != null && resp.getErrorCode() != null && resp.getErrorCode() == 0) {
						image.setFresh(false);
						profileImageDAO.update(image);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}
		} catch (DAOException e) {
			e.printStackTrace();
		} finally {
			// Runs after the loop or after a DAOException, so what BaseServiceTask holds is given
			// back either way.
			releaseResource();
		}
	}

	/**
	 * Posts the image with the patient's server ids as a multipart body; returns null on a
	 * non-success HTTP status.
	 */
	private Base multipost(ProfileImage image) throws IOException {
		File file = new File(image.getFilePath());
		RequestBody requestBody = new MultipartBody.Builder()
				.setType(MultipartBody.FORM)
				.addFormDataPart(PART_USER_ID, String.valueOf(image.getUserId()))
				.addFormDataPart(PART_MEDDOCKET_ID, image.getMedDocketId())
				.addFormDataPart(PART_FILE, file.getName(),
						RequestBody.create(MediaType.parse("application/octet-stream"), file))
				.build();
		Request request = new Request.Builder().url(AttributeSet.Params.UPLOAD_PROFILE_IMAGE)
				.post(requestBody).build();
		Response response = new OkHttpClient().newCall(request).execute();
		try {
			if (response.isSuccessful()) {
				Base resp = new Gson().fromJson(response.body().charStream(), Base.class);
				if (resp != null)
					Log.d(TAG, "IMG UPLOAD RESP : " + resp.getErrorCode() + " "
							+ resp.getErrorMsg());
				return resp;
			}
			return null;
		} finally {
			// Closing in finally frees the connection on both the parsed path and the null-return
			// path.
			response.close();
		}
	}
}

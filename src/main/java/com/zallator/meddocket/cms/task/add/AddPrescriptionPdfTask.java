/*
 * Uploads the PDF of each assessment plan whose data the server has accepted, then removes the
 * plan row and the file once the server confirms. Before sending, the file is renamed on disk so
 * its name starts with the plan's phy id and "~". The server's reply decides what happens next. On
 * success the renamed file and the row are deleted. On failure the file is renamed back, so the
 * path stored in the row is valid again.
 */
package com.zallator.meddocket.cms.task.add;

import android.content.Context;
import android.util.Log;

import com.zallator.meddocket.cms.AttributeSet;
import com.zallator.meddocket.cms.dao.PhyAssesmentPlanDAO;
import com.zallator.meddocket.cms.model.Base;
import com.zallator.meddocket.cms.model.PhyAssesmentPlanData;
import com.zallator.meddocket.cms.task.BaseServiceTask;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class AddPrescriptionPdfTask extends BaseServiceTask implements
		Runnable {

	private static final String TAG = "AddProfileImageTask";
	private PhyAssesmentPlanDAO phyAssesmentPlanDAO;

	public AddPrescriptionPdfTask (final Context context) {
		super(context);
		phyAssesmentPlanDAO = new PhyAssesmentPlanDAO(context, db);
	}

	@Override
	public void run() {
		// getCount counts every plan, with or without a PDF; only an empty table skips straight to
		// release.
		if (phyAssesmentPlanDAO.getCount() > 0)
			initWebServices();
		else
			releaseResource();
	}

	private void initWebServices() {
		// Every plan with a PDF is sent once its data is uploaded (no longer fresh, so it has the
		// server's phy id); an open form's template has no PDF. Each upload blocks until its
		// callback returns.
		List<PhyAssesmentPlanData> list =phyAssesmentPlanDAO.findAll();
		if(list != null)
		{
			for(PhyAssesmentPlanData data:list) {
				if (data.getPdfPath() != null && !data.isFresh())
					uploadDocuments(data);
			}
		}
		releaseResource();
	}

	/**
	 * Builds a mixed multipart body with the file under the part name "uploaded" and posts it with
	 * OkHttp, blocking on execute. A successful HTTP status has its JSON body parsed into Base;
	 * any other status returns null, and an IOException reaches the caller.
	 */
	private Base multipost( PhyAssesmentPlanData data) throws IOException {
		MediaType MEDIA_TYPE_PNG = MediaType.parse("file/pdf");
		File file = new File(
				data.getPdfPath());
		MultipartBody.Builder requestBuilder2 = new MultipartBody.Builder()
				.setType(MultipartBody.MIXED);
		requestBuilder2
				.addFormDataPart(
						"uploaded",
						file.getAbsolutePath(),
						RequestBody.create(MEDIA_TYPE_PNG,
								file));
		RequestBody requestBody2 = requestBuilder2.build();
		OkHttpClient client1 = new OkHttpClient();
		Request request2 = new Request.Builder().url(AttributeSet.Params.UPLOAD_PRESCRIPTION_PDF)
				.post(requestBody2).build();
		Response responses = client1.newCall(request2).execute();
		if (responses.isSuccessful()) {
			System.out.println(responses.body().toString());
			Gson gson = new Gson();
			Base resp = gson.fromJson(responses.body()
					.charStream(), Base.class);
			Log.d(TAG, "IMG UPLOAD RESP : " + resp.getErrorCode() + " "
					+ resp.getErrorMsg());
			return resp;
		}
		return null;
	}
	ByteArrayOutputStream buf;
				BufferedInputStream bis;

				/**
				 * Reads one byte at a time until read returns -1, then decodes the collected bytes
				 * with the platform default charset. The buffer and stream live in instance fields
				 * and are replaced on every call.
				 */
				private String readInputStreamAsString(InputStream in)
                                    throws IOException {

		buf = new ByteArrayOutputStream();
		bis = new BufferedInputStream(in);
		int result = bis.read();
		while (result != -1) {
			byte b = (byte) result;
			buf.write(b);
			result = bis.read();
		}
		return buf.toString();
	}

	private void uploadDocuments(final PhyAssesmentPlanData plan) {
		String path = plan.getPdfPath();
		plan.getPhyId();
		// The path must contain "/": without it index is -1, and substring(0, -1) throws.
		int index = path.lastIndexOf("/");
		final File fileFrom = new File(path);
			String fileName = fileFrom.getName();
        // prefix the part after "~" with the plan's phy id before uploading
        String ext = fileName.substring(fileName.indexOf("~")+1);
       // For a file named "12~scan.pdf" and phy id 40, ext is "scan.pdf" and the new name is
       // "40~scan.pdf". A name with no "~" gives indexOf -1, so the whole old name follows the new
       // prefix.
       fileName = plan.getPhyId() + "~" + ext;
 final File fileTo = new File(path.substring(0, index), fileName);
		// A failed rename is only printed and the upload still uses fileTo; if that file is
		// missing, the put below throws FileNotFoundException, which is only printed.
		boolean success = fileFrom.renameTo(fileTo);
System.out.println("Director Name "+path.substring(0, index));
System.out.println("IS rename Success "+success);
System.out.println("Renamed File Path "+fileTo.getAbsolutePath());
		if (fileTo.exists()) {
			System.out.println("File Exists");
		}
				RequestParams params = new RequestParams();
				try {
					params.put("FileUpload", fileTo);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				SyncHttpClient client = new SyncHttpClient();
				// The timeout is in milliseconds, so 20000 is twenty seconds.
				client.setTimeout(20000);
				client.post(context,AttributeSet.Params.UPLOAD_PRESCRIPTION_PDF, params,new JsonHttpResponseHandler(){
					long percentage, oldPercentage, increment;

					@Override
					public void onSuccess(int statusCode, Header[] headers,
                                             JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						{
							try {

String s = response.toString();
                                                Base resp = new Gson().fromJson(s,
                                                        Base.class);
												Log.d(TAG, "IMG UPLOAD RESP : "
														+ resp.getErrorCode()
														+ " " + resp.getErrorMsg());
												// Success here is error code 0, not the 100 used by
												// the data uploads. Any other code renames the file
												// back, so the next run finds it again under the
												// path stored in the row.
												if (resp.getErrorCode() == 0) {
													phyAssesmentPlanDAO.delete(plan.getId());
													fileTo.delete();
												} else {
													boolean success = fileTo.renameTo(fileFrom);
													Log.d("Rename_toorigin Success",String.valueOf(success));
												}
											}
							catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
							catch (Exception e) {
							e.printStackTrace();
						}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
                                          String errorResponse, Throwable t) {
						super.onFailure(statusCode, headers, errorResponse, t);
						// A failure with a text body also restores the original name, keeping the
						// stored PDF path valid for a retry.
						restoreName(statusCode);
					}

					// A JSON body, or none at all as on a refused connection, arrives here.
					@Override
					public void onFailure(int statusCode, Header[] headers,
                                          Throwable t, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, t, errorResponse);
						restoreName(statusCode);
					}

					// The status code is only printed, and whether the rename back succeeded is
					// only logged.
					private void restoreName(int statusCode) {
						System.out.println("AsyncResponse " + statusCode);
						boolean success = fileTo.renameTo(fileFrom);
						Log.d("Rename_toorigin Success",String.valueOf(success));
					}

					@Override
					public void onProgress(long bytesWritten, long totalSize) {
						super.onProgress(bytesWritten, totalSize);
						// The whole percentage of bytes written: 512 of 2048 gives 25. The
						// increment is the change since the previous callback, and these values
						// stay in the handler's own fields.
						percentage = (int) ((bytesWritten * 100) / totalSize);
						increment = percentage - oldPercentage; // current
						// progress
						oldPercentage = percentage;
					};

				});
			}

	}

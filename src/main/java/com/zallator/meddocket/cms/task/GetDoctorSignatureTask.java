/*
 * Fills in a local copy of each letterhead style's signature image. When run, it loads every style
 * row through the DAO. For each row with no saved image path but a signature URL, it downloads the
 * URL into external storage and writes the file path back to the row. Rows that already have a
 * path are skipped, so a later run only retries rows still empty. releaseResource is called once
 * after the loop.
 */
package com.zallator.meddocket.cms.task;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.zallator.meddocket.cms.dao.DAOException;
import com.zallator.meddocket.cms.dao.LetterHeadStyleDAO;
import com.zallator.meddocket.cms.model.LetterHeadStyleData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class GetDoctorSignatureTask extends BaseServiceTask implements Runnable {

        private LetterHeadStyleDAO letterHeadStyleDAO;
        
        public GetDoctorSignatureTask(Context context) {
                super(context);
        	letterHeadStyleDAO = new LetterHeadStyleDAO(context,db);
        }
        
    	@Override
    	public void run() {
    	    initWebServices();
    	}
    	
    	private void initWebServices(){
			 List<LetterHeadStyleData> letterHeadStyleDataList = letterHeadStyleDAO
					 .findAll();

			 for (LetterHeadStyleData model : letterHeadStyleDataList)
			 {
				 // TextUtils.isEmpty is true for both null and "", so a row that never had a path
				 // counts as not yet downloaded.
				 if (TextUtils.isEmpty(model.getSignatureImg()))
				 {
					 try
					 {
						 if (!TextUtils.isEmpty(model.getSignature()))
						 {
							 // downloadImage returns null when the download throws or storage is
							 // not mounted; that null is saved, so the row stays empty and is
							 // retried on the next run.
							 model.setSignatureImg(downloadImage(model
									 .getSignature()));
							 letterHeadStyleDAO.update(model);
						 }
					 }
					 catch (DAOException e)
					 {
						 // A DAO failure is printed and the loop continues with the next row.
						 e.printStackTrace();
					 }
				 }
			 }
			 releaseResource();
    	}

	/**
	 * Returns the absolute path of the saved file, or null when storage is not mounted or any step
	 * in the try throws.
	 */
	private String downloadImage(String strUrl)
	{
		InputStream input;
		OutputStream output;
		try
		{
			int separatorIndex = strUrl.lastIndexOf(File.separatorChar);
			String fileLocalName = strUrl.substring(separatorIndex + 1, strUrl
					.length());
			System.out.println("Image Path : " + strUrl);

			URL url = new URL(strUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(true);
			urlConnection.connect();
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED))
			{
				String path = Environment.getExternalStorageDirectory()
						+ "/CMS/Image/";

				File dir = new File(path);
				if (!dir.exists())
					dir.mkdirs();
				Log
						.i("saving path....*******...",
								""
										+ Environment
												.getExternalStorageDirectory());

				input = new BufferedInputStream(url.openStream());
				output = new FileOutputStream(new File(path, fileLocalName
						.trim()));
				try
				{
					// copy the downloaded image into the local file
					byte data[] = new byte[1024];
					int count = 0;
					// read returns -1 only at end of stream, which ends the loop; each pass writes
					// just the count bytes actually read.
					while ((count = input.read(data, 0, data.length)) >= 0)
					{
						output.write(data, 0, count);
					}

					output.flush();
					return path + fileLocalName.trim();
				}
				finally
				{
					// Closing in finally frees the file even when a read or write throws; that
					// exception then reaches the outer catch and null is returned.
					output.close();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

}

/*
 * Downloads letterhead header and footer images and records their local paths. When run, it loads
 * every letterhead row and handles its header and footer in turn. For each one whose saved path is
 * empty, it picks the first non-empty of three candidate URLs, downloads it into external storage
 * and updates the row. Slots that already have a path are left alone, and a row with both slots
 * empty can be updated twice. releaseResource is called once after all rows.
 */
package com.zallator.meddocket.cms.task;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.zallator.meddocket.cms.dao.DAOException;
import com.zallator.meddocket.cms.dao.LetterHeadDataDAO;
import com.zallator.meddocket.cms.model.LetterHeadData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class GetLetterHeadLogoImageTask extends BaseServiceTask implements Runnable {

        private LetterHeadDataDAO letterHeadDataDAO;
        
        public GetLetterHeadLogoImageTask(Context context) {
                super(context);
                // The DAO is built on the inherited db field, which the superclass constructor has
                // set by this point.
                letterHeadDataDAO = new LetterHeadDataDAO(context,db);
        }
        
    	@Override
    	public void run() {
    	    	initWebServices();
    	}
    	
    	private void initWebServices(){
        	    List<LetterHeadData> letterHeadDataList = letterHeadDataDAO.findAll();
        	    
        	    for(LetterHeadData model : letterHeadDataList){
        		// isEmpty treats null and "" alike, so a header never downloaded and one saved as
        		// empty are both retried.
        		if(TextUtils.isEmpty(model.getHeaderImg())){
        		    try{
        		    	// Candidates are tried in order 1, 2, 3, and only the first non-empty one
        		    	// is downloaded; if it fails, null is saved and the others are not tried
        		    	// on this run.
        		    	if(!TextUtils.isEmpty(model.getHeaderImg1())){
        		    	    	model.setHeaderImg(downloadImage(model.getHeaderImg1()));
        		    	    	letterHeadDataDAO.update(model);
        		    	}else if(!TextUtils.isEmpty(model.getHeaderImg2())){
        		    	    	model.setHeaderImg(downloadImage(model.getHeaderImg2()));
        		    	    	letterHeadDataDAO.update(model);
        		    	}else if(!TextUtils.isEmpty(model.getHeaderImg3())){
        		    	    	model.setHeaderImg(downloadImage(model.getHeaderImg3()));
        		    	    	letterHeadDataDAO.update(model);
        		    	}
        		    }catch(DAOException e){
        		    	e.printStackTrace();
        		    }
        		}
        		
        		// The footer uses the same rule as the header, on its own saved path and its own
        		// three candidate URLs.
        		if(TextUtils.isEmpty(model.getFooterImg())){
        		    try{
        		    	if(!TextUtils.isEmpty(model.getFooterImg1())){
        		    	    	model.setFooterImg(downloadImage(model.getFooterImg1()));
        		    	    	letterHeadDataDAO.update(model);
        		    	}else if(!TextUtils.isEmpty(model.getFooterImg2())){
        		    	    	model.setFooterImg(downloadImage(model.getFooterImg2()));
        		    	    	letterHeadDataDAO.update(model);
        		    	}else if(!TextUtils.isEmpty(model.getFooterImg3())){
        		    	    	model.setFooterImg(downloadImage(model.getFooterImg3()));
        		    	    	letterHeadDataDAO.update(model);
        		    	}
        		    }catch(DAOException e){
        		    	e.printStackTrace();
        		    }
        		}
        	    }
        	    // Called once after the loop, also when findAll returns an empty list.
        	    releaseResource();
    	}
    	
    	/**
    	 * Works the same way as the signature download: it returns the saved file's absolute path,
    	 * or null when storage is not mounted or a step throws.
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

    				// The bytes come from a second stream opened on the URL, not from
    				// urlConnection.
    				input = new BufferedInputStream(url.openStream());
    				output = new FileOutputStream(new File(path, fileLocalName
    						.trim()));
    				try
    				{
    					// copy the downloaded image into the local file
    					byte data[] = new byte[1024];
    					int count = 0;
    					// Loops until read returns -1 at end of stream; each pass writes only the
    					// count bytes actually read into the 1024-byte buffer.
    					while ((count = input.read(data, 0, data.length)) >= 0)
    					{
    						output.write(data, 0, count);
    					}

    					output.flush();
    					// The returned path joins the directory, which ends in a slash, with the
    					// same trimmed name used to create the file.
    					return path + fileLocalName.trim();
    				}
    				finally
    				{
    					// The output file is closed even if copying throws; that exception is then
    					// caught below and null is returned.
    					output.close();
    				}
    			}
    		}
    		catch (Exception e)
    		{
    			e.printStackTrace();
    		}
    		// Reached when storage is not mounted or an exception was caught and printed.
    		return null;
    	}
}

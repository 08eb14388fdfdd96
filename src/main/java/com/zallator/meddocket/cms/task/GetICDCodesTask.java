/*
 * Pulls ICD code changes from the server and applies them to the local table. Instead of the
 * settings sync date, it sends the newest created and modified dates already stored, so only
 * records changed since then are expected. Records flagged deleted are removed by order_no; the
 * others are upserted by order_no. Any exception is printed, and the database is closed in
 * finally.
 */
package com.zallator.meddocket.cms.task;

import android.content.Context;

import com.zallator.meddocket.cms.AttributeSet;
import com.zallator.meddocket.cms.dao.ICDCodeDAO;
import com.zallator.meddocket.cms.model.ICDCode;
import com.zallator.meddocket.cms.model.ICDCodeData;
import com.zallator.meddocket.cms.ws.WebService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class GetICDCodesTask extends BaseServiceTask implements Runnable {

	private ICDCodeDAO icdCodeDAO;
	
	public GetICDCodesTask(Context context) {
		super(context);
		icdCodeDAO = new ICDCodeDAO(context,db);
	}
	
	@Override
	public void run() {
	    initWebServices();
	}
	
	private void initWebServices(){
		try
		{
		    Map<String, Object> serviceParameterMap = new HashMap<String, Object>();
		    serviceParameterMap.put("ParentID", getApp().getSettings().getParentId());
		    // Both dates are read through the DAO before the request, while db is still open; on
		    // an empty table they are whatever the DAO returns for no rows.
		    serviceParameterMap.put("DateCreated", icdCodeDAO.getMaxCreatedDate());
		    serviceParameterMap.put("DateModified", icdCodeDAO.getMaxDateModified());
		    String url = AttributeSet.Params.GET_ICD_CODES;
		    WebService<ICDCode> service = new WebService<ICDCode>(serviceParameterMap,url, ICDCode.class, 0);
		    service.setDebug(true);
		    
		    ICDCode response = service.getResponseObject();
		    
		    if(response !=null && response.getErrorCode()== 0){
		    	if(response.getIcdCodeData()!=null){
		    	    		for(ICDCodeData model : response.getIcdCodeData()){
		    	    		    // A deleted record is only removed, never upserted, and deleting
		    	    		    // an order_no with no local row is passed straight to the DAO.
		    	    		    if(model.isDeleted()){
		    	    			  icdCodeDAO.deleteByField("order_no",model.getOrderNo());
		    	    		    }else{
			    	    		    	if(icdCodeDAO.findFirstByField("order_no",model.getOrderNo()) != null){
			    	    		    	    	// Copies the existing local id onto the model so
			    	    		    	    	// update rewrites the matching order_no row.
			    	    		    	    	model.setId(icdCodeDAO.findFirstByField("order_no",model.getOrderNo()).getId());
			    	    		    	    	icdCodeDAO.update(model);
			    	    		    	}else{
			    	    		    	    	icdCodeDAO.create(model);
			    	    		    	}
		    	    		    }
		    	    		}
		    	}
		    }
		}
		catch (IOException e)
		{
		    e.printStackTrace();
		}catch(Exception e){
		    e.printStackTrace();
		}finally {
		    	// Without a DAOException catch here, DAO failures reach the general Exception
		    	// catch and still end with the close.
		    	if(db!=null && db.isOpen()){
		    	    db.close();
		    	}
	       }
	}
}

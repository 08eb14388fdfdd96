/*
 * Syncs individual doctor locations from the server into the local table. The request sends the
 * parent id and last sync date from the app settings. When the response has error code 0 and a
 * non-null list, each location is updated if a row with the same location_id exists, and created
 * otherwise. Exceptions are printed, and the database is closed in finally.
 */
package com.zallator.meddocket.cms.task;

import android.content.Context;

import com.zallator.meddocket.cms.AttributeSet;
import com.zallator.meddocket.cms.dao.DAOException;
import com.zallator.meddocket.cms.dao.IndDrLocationDAO;
import com.zallator.meddocket.cms.model.DrLocationData;
import com.zallator.meddocket.cms.model.IndividualDrLocation;
import com.zallator.meddocket.cms.ws.WebService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class GetIndividualDrLocationTask extends BaseServiceTask implements Runnable {

    private IndDrLocationDAO indDrLocationDAO;
    
    public GetIndividualDrLocationTask(Context context) {
	super(context);
        indDrLocationDAO = new IndDrLocationDAO(context,db);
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
		    serviceParameterMap.put("SyncDate", getApp().getSettings().getSyncDate());
		    String url = AttributeSet.Params.GET_INDIVIDUAL_DR_LOCATION;
		    WebService<IndividualDrLocation> service = new WebService<IndividualDrLocation>(serviceParameterMap,url, IndividualDrLocation.class, 0);
		    service.setDebug(true);
		    IndividualDrLocation response = service.getResponseObject();
		    
		    if(response!=null && response.getErrorCode() == 0){
		    	    if(response.getIndDrLocationDataList() !=null){
			    	for(DrLocationData model : response.getIndDrLocationDataList()){
			    		// Keyed on location_id, unlike group locations, which match on group_id,
			    		// though both use the DrLocationData model.
			    		if(indDrLocationDAO.findFirstByField("location_id",String.valueOf(model.getLocationId())) != null){
			    			// The found row's local id goes onto the model so update targets it;
			    			// the second lookup repeats the first.
			    			model.setId(indDrLocationDAO.findFirstByField("location_id",String.valueOf(model.getLocationId())).getId());
			    			indDrLocationDAO.update(model);
			    		}else{
			    			indDrLocationDAO.create(model);
			    		}
			    	}
		    	    }
		    }
		}
		catch (IOException e)
		{
		    e.printStackTrace();
		}catch(DAOException e){
		    e.printStackTrace(); 
		}catch(Exception e){
		    e.printStackTrace(); 
		}finally {	
		    	// Runs on success and on any caught failure, leaving the task's db handle closed
		    	// afterwards.
		    	if(db!=null && db.isOpen()){
		    	    db.close();
		    	}
	       }
	}
}

/*
 * Syncs group doctor locations from the server into the local table. The request carries the
 * parent id and last sync date from the app settings. When the response has error code 0, each
 * returned row is upserted by group_id. Every exception is only printed, and the database is
 * closed in finally, so the inherited db handle is closed after one run.
 */
package com.zallator.meddocket.cms.task;

import android.content.Context;

import com.zallator.meddocket.cms.AttributeSet;
import com.zallator.meddocket.cms.dao.DAOException;
import com.zallator.meddocket.cms.dao.GrpDrLocationDAO;
import com.zallator.meddocket.cms.model.DrLocationData;
import com.zallator.meddocket.cms.model.GroupDrLocation;
import com.zallator.meddocket.cms.ws.WebService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class GetGroupDrLocationTask extends BaseServiceTask implements Runnable {

    private GrpDrLocationDAO grpDrLocationDAO;
    
    public GetGroupDrLocationTask(Context context) {
	super(context);
        grpDrLocationDAO = new GrpDrLocationDAO(context,db);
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
		    String url = AttributeSet.Params.GET_GROUP_DR_LOCATION;
		    WebService<GroupDrLocation> service = new WebService<GroupDrLocation>(serviceParameterMap,url, GroupDrLocation.class, 0);
		    service.setDebug(true);
		    GroupDrLocation response = service.getResponseObject();
		    
		    if(response!=null && response.getErrorCode()== 0){
		    	    if(response.getGrpDrLocationDataList()!=null){
			    	for(DrLocationData model : response.getGrpDrLocationDataList()){
			    		// Rows match on group_id compared as a string; when a local row exists,
			    		// its local id is copied onto the incoming model so that update rewrites
			    		// that row instead of adding one.
			    		if(grpDrLocationDAO.findFirstByField("group_id",String.valueOf(model.getGroupId())) != null){
			    		    model.setId(grpDrLocationDAO.findFirstByField("group_id",String.valueOf(model.getGroupId())).getId());
			    		    grpDrLocationDAO.update(model);
			    		}else{
			    		    grpDrLocationDAO.create(model);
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
		    	// Runs after success and after every caught failure alike.
		    	if(db!=null && db.isOpen()){
		    	    db.close();
		    	}
	        }
	}
}

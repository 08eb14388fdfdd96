/*
 * Syncs group relationship rows from the server into the local table. The request carries the
 * parent id and last sync date from the app settings. When the response has error code 0 and the
 * list is not null, each row is upserted by group_rel_id. Exceptions are printed rather than
 * rethrown, and the shared database handle is closed in finally.
 */
package com.zallator.meddocket.cms.task;

import android.content.Context;

import com.zallator.meddocket.cms.AttributeSet;
import com.zallator.meddocket.cms.dao.DAOException;
import com.zallator.meddocket.cms.dao.GroupRelationDAO;
import com.zallator.meddocket.cms.model.GroupRelation;
import com.zallator.meddocket.cms.model.GroupRelationData;
import com.zallator.meddocket.cms.ws.WebService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class GetGroupRelationshipTask extends BaseServiceTask implements Runnable {
	
	private GroupRelationDAO groupRelDAO;
			
	public GetGroupRelationshipTask(Context context) {
		super(context);
		groupRelDAO = new GroupRelationDAO(context,db);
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
		    String url = AttributeSet.Params.GET_GROUP_RELATIONSHIP;
		    WebService<GroupRelation> service = new WebService<GroupRelation>(serviceParameterMap,url, GroupRelation.class, 0);
		    service.setDebug(true);
		    GroupRelation response = service.getResponseObject();
		    
		    if(response != null && response.getErrorCode()== 0){
		    	if(response.getGroupRelationList()!=null){
			    	for(GroupRelationData model : response.getGroupRelationList()){
			    		// group_rel_id is the match key, compared as a string; a found row lends
			    		// its local id to the model so update overwrites that row rather than
			    		// creating a duplicate.
			    		if(groupRelDAO.findFirstByField("group_rel_id",String.valueOf(model.getGroupRelId())) != null){
			    		    model.setId(groupRelDAO.findFirstByField("group_rel_id",String.valueOf(model.getGroupRelId())).getId());
			    		    groupRelDAO.update(model);
			    		}else{
			    		    groupRelDAO.create(model);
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
		    // Closes the db handle the DAO was built on, after success or any caught exception.
		    if(db!=null && db.isOpen()){
		    	db.close();
		    }
	    }
	}
	
}

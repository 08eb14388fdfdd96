/*
 * Syncs the group master list from the server into the local group table. It sends the parent id
 * and last sync date from the app settings. When the response has error code 0 and a non-null
 * list, each group is updated if a local row with the same group_id exists, and created otherwise.
 * Errors are printed, and the database is closed in finally whatever the outcome.
 */
package com.zallator.meddocket.cms.task;

import android.content.Context;

import com.zallator.meddocket.cms.AttributeSet;
import com.zallator.meddocket.cms.dao.DAOException;
import com.zallator.meddocket.cms.dao.GroupDAO;
import com.zallator.meddocket.cms.model.Group;
import com.zallator.meddocket.cms.model.GroupData;
import com.zallator.meddocket.cms.ws.WebService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class GetGroupMaster extends BaseServiceTask implements Runnable {

    private GroupDAO groupDAO;
    
    public GetGroupMaster(Context context) {
        super(context);
        groupDAO = new GroupDAO(context,db);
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
		    String url = AttributeSet.Params.GET_GROUP_MASTER;
		    WebService<Group> service = new WebService<Group>(serviceParameterMap,url, Group.class, 0);
		    service.setDebug(true);
		    Group response = service.getResponseObject();
		    
		    if(response!=null && response.getErrorCode()== 0){
		    	    if(response.getGroupList() != null){
		    		for(GroupData model : response.getGroupList()){
		    			// The lookup runs twice, once to test and once to fetch the local id,
		    			// which is copied onto the model so update targets the existing row.
		    			if(groupDAO.findFirstByField("group_id",String.valueOf(model.getGroupId())) != null){
		    			    model.setId(groupDAO.findFirstByField("group_id",String.valueOf(model.getGroupId())).getId());
		    			    groupDAO.update(model);
		    			}else{
		    			    groupDAO.create(model);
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
		    // After this the DAO's shared db handle is closed, so a second run of this same task
		    // object works on a closed database.
		    if(db!=null && db.isOpen()){
		    	db.close();
		    }
	    }
	}
	
	
}

/*
 * Syncs last visit summaries from the server into the local table. It sends the parent id and last
 * sync date from the app settings. When the response has error code 0 and a non-null list, each
 * summary is upserted on the pair of phy_id and user_id. Exceptions are printed, and the database
 * is closed in finally.
 */
package com.zallator.meddocket.cms.task;

import android.content.Context;

import com.zallator.meddocket.cms.AttributeSet;
import com.zallator.meddocket.cms.dao.LastVisitSummaryDAO;
import com.zallator.meddocket.cms.model.LastVisitSummary;
import com.zallator.meddocket.cms.model.LastVisitSummaryData;
import com.zallator.meddocket.cms.ws.WebService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class GetLastVisitSummary extends BaseServiceTask implements Runnable {

    private LastVisitSummaryDAO lastVisitSummaryDAO;
    
    public GetLastVisitSummary(Context context) {
        super(context);
        lastVisitSummaryDAO = new LastVisitSummaryDAO(context,db);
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
		    String url = AttributeSet.Params.GET_LAST_VISIT_SUMMARY;
		    WebService<LastVisitSummary> service = new WebService<LastVisitSummary>(serviceParameterMap,url, LastVisitSummary.class, 0);
		    service.setDebug(true);
		    LastVisitSummary response = service.getResponseObject();
		    
		    if(response!=null && response.getErrorCode() ==0){
		    	    if(response.getLastVisitSummary() !=null){
			    	for(LastVisitSummaryData model : response.getLastVisitSummary()){
			    		// Matching needs both fields: a row with phy_id 5 and user_id 9 updates
			    		// only a local row holding both 5 and 9; any other pair is created as new.
			    		if(lastVisitSummaryDAO.findFirstByField("phy_id",String.valueOf(model.getPhyId()),"user_id",String.valueOf(model.getUserId())) != null){
			    		    // The matched row's local id is set on the model so that update
			    		    // overwrites that row.
			    		    model.setId(lastVisitSummaryDAO.findFirstByField("phy_id",String.valueOf(model.getPhyId()),"user_id",String.valueOf(model.getUserId())).getId());
			    		    lastVisitSummaryDAO.update(model);
			    		}else{
			    		    lastVisitSummaryDAO.create(model);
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
		    	// Closes the db after success or any caught exception, so the DAO cannot be used
		    	// again afterwards.
		    	if(db!=null && db.isOpen()){
		    	    db.close();
		    	}
	       }
	    }
}

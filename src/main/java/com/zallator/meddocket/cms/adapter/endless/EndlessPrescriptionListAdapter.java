/*
 * Loads records from the prescription-by-user endpoint into a caller-supplied list as the user
 * scrolls, following the CWAC endless adapter flow. A spinning loader row is shown while
 * cacheInBackground fetches the next ten items on a background thread through getDataFromServer,
 * and appendCachedData then adds them to the list. The field phyAssesmentPlan carries one response
 * from the fetch to the append, while page and row track progress against the server's total
 * count.
 */
package com.zallator.meddocket.cms.adapter.endless;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.zallator.meddocket.cms.AttributeSet;
import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.model.PhyAssesmentPlan;
import com.zallator.meddocket.cms.model.PhyAssesmentPlanData;
import com.zallator.meddocket.cms.util.NetworkConnection;
import com.zallator.meddocket.cms.ws.WebService;
import com.commonsware.cwac.endless.EndlessAdapter;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EndlessPrescriptionListAdapter<T> extends EndlessAdapter {
	
	/**
	 * A 600 ms rotation about the view's centre that repeats forever, shared by every loader row.
	 */
	private RotateAnimation rotate = null;
	private View pendingView = null;
	private List<PhyAssesmentPlanData> phyAssesmentList;
	private Context context;
	private PhyAssesmentPlan phyAssesmentPlan;
	private long userId;
	/**
	 * page is the zero-based page for the next request; row is the running count of items
	 * requested, ten per request.
	 */
	private int page, row;
	
	
	/**
	 * The context is cast to Activity in shortToast, so passing any other Context fails when the
	 * network is down.
	 */
	public EndlessPrescriptionListAdapter(Context context, ListAdapter wrapped, List<PhyAssesmentPlanData> phyAssesmentList, long userId) {
		super(wrapped);
		this.context = context;
		this.userId = userId;
		this.phyAssesmentList = phyAssesmentList;
		rotate = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(600);
		rotate.setRepeatMode(Animation.RESTART);
		rotate.setRepeatCount(Animation.INFINITE);
		page = 0;
		row = 0;
	}
	
	@Override
	protected View getPendingView(ViewGroup parent) {
		View loader = LayoutInflater
				.from(parent.getContext())
				.inflate(R.layout.endless_loader_layout, null);
		// Stored so startProgressAnimation has a target; a later loader row overwrites it.
		this.pendingView = loader.findViewById(R.id.throbber);
		this.pendingView.setVisibility(View.VISIBLE);
		startProgressAnimation();
		return loader;
	}
	
	void startProgressAnimation() {
		if(null != pendingView){
			pendingView.startAnimation(rotate);
		}
	}
	
	@Override
	protected void appendCachedData() {
			// phyAssesmentPlan is cleared before each fetch, so only the latest successful
			// response is appended.
			if((null != phyAssesmentPlan) && (null != phyAssesmentPlan.getAssesmentPlans())){
				phyAssesmentList.addAll(phyAssesmentPlan.getAssesmentPlans());
			}
	}
	
	@Override
	protected boolean cacheInBackground() throws Exception {
		// Called on a background thread. When offline, it only shows a toast and returns false,
		// leaving page and row unchanged.
		boolean isNetAvailable = NetworkConnection.isNetworkAvailable(context);
		boolean isMoreData = false;
		if(isNetAvailable){
			getDataFromServer();
			// The request just made used the old value, so requests go Page 0, 1, 2 in order.
			// Example with a total of 7: row becomes 10 after the first request, 10 < 7 is false,
			// and no second page is asked for.
			page = page + 1;
			// Null when the latest fetch failed, which ends paging. Unlike the last-visit adapter,
			// the list is never cleared on page zero.
			if((null != phyAssesmentPlan) && (row < phyAssesmentPlan.getTotalCount().longValue())){
				isMoreData = true;
			}
		}
		else{
			shortToast();
		}
		return isMoreData;
	}
	
	protected void shortToast() {
		((Activity)context).runOnUiThread(new Runnable() {
				
			@Override
			public void run() {
				Toast.makeText(context, R.string.network_unavailable_error_msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void getDataFromServer() {
		try {
			// Cleared before the call so that only this request's response can reach
			// appendCachedData.
			phyAssesmentPlan = null;
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("UserID", userId);
			params.put("Page", page);
			params.put("Size", 10);
			WebService<PhyAssesmentPlan> webService = new WebService<PhyAssesmentPlan>(
					params,
					AttributeSet.Params.GET_PRESCRIPTION_BY_USER_ID,
					PhyAssesmentPlan.class,0);
			webService.setDebug(true);
			PhyAssesmentPlan response = webService.getResponseObject();
			// A non-zero error code or a missing plan list leaves the field null, which ends
			// paging.
			if ((response != null) && (response.getErrorCode() == 0) && (null != response.getAssesmentPlans())) {
				phyAssesmentPlan = response;	
			}			
			// Counted even on failure; a failed request ends paging, so it is not retried.
			row = row + 10;

		} catch (JsonSyntaxException e) {
			// Any exception skips the row increment and leaves the field null, so paging ends here
			// too.
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}

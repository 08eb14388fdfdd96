/*
 * Loads a user's last-visit summaries from the web service, ten at a time, into a list the caller
 * supplies, using the CWAC endless adapter flow. When the list reaches its end, the adapter shows
 * a spinning loader row and calls cacheInBackground on a background thread. That call runs
 * getDataFromServer, which keeps a successful response in lastVisitSummary, and appendCachedData
 * then adds that response's rows to the list. The fields page and row carry paging progress from
 * one load to the next and are checked against the server's total count.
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
import com.zallator.meddocket.cms.model.LastVisitSummary;
import com.zallator.meddocket.cms.model.LastVisitSummaryData;
import com.zallator.meddocket.cms.util.NetworkConnection;
import com.zallator.meddocket.cms.ws.WebService;
import com.commonsware.cwac.endless.EndlessAdapter;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EndlessLastVisitSummaryAdapter<T> extends EndlessAdapter {
	
	/**
	 * One 600 ms spin around the view's centre that repeats forever; it is built once and shared
	 * by every loader row this adapter creates.
	 */
	private RotateAnimation rotate = null;
	private View pendingView = null;
	private List<LastVisitSummaryData> lastVisitSummaryData;
	private Context context;
	private LastVisitSummary lastVisitSummary;
	private long userId;
	/**
	 * page is the zero-based page index sent with the next request; row counts the items requested
	 * so far, ten per request, and is compared with the server's total.
	 */
	private int page, row;
	
	
	/**
	 * The context must be an Activity, because shortToast casts it to post the toast on the UI
	 * thread.
	 */
	public EndlessLastVisitSummaryAdapter(Context context, ListAdapter wrapped, List<LastVisitSummaryData> lastVisitSummaryData, long userId) {
		super(wrapped);
		this.context = context;
		this.userId = userId;
		this.lastVisitSummaryData = lastVisitSummaryData;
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
		// Keeps the throbber so startProgressAnimation has a view to spin; each new loader row
		// replaces the reference.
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
			// lastVisitSummary is cleared before each fetch, so only the latest successful
			// response is appended.
			if((null != lastVisitSummary) && (null != lastVisitSummary.getLastVisitSummary())){
				lastVisitSummaryData.addAll(lastVisitSummary.getLastVisitSummary());
			}
	}
	
	@Override
	protected boolean cacheInBackground() throws Exception {
		// Runs on a background thread. With no network nothing is fetched, page and row stay as
		// they are, and returning false stops further loading.
		boolean isNetAvailable = NetworkConnection.isNetworkAvailable(context);
		boolean isMoreData = false;
		if(isNetAvailable){
			getDataFromServer();
			// Advanced after the call, so the first request sends Page 0, the next sends Page 1,
			// and so on; it is also advanced when getDataFromServer caught an exception.
			page = page + 1;
			// Null when the latest fetch failed, which ends paging. Example with total 25: row
			// goes 10, 20, 30, so loading stops after the third page.
			if((null != lastVisitSummary) && (row < lastVisitSummary.getTotalCount().intValue())){
				isMoreData = true;
			}
		}
		else{
			shortToast();
		}
		return isMoreData;
	}
	
	/**
	 * The toast goes through runOnUiThread because this is reached from cacheInBackground, which
	 * is off the main thread.
	 */
	protected void shortToast() {
		((Activity)context).runOnUiThread(new Runnable() {
				
			@Override
			public void run() {
				Toast.makeText(context, R.string.network_unavailable_error_msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Row is advanced by ten even when the request fails; a failed request ends paging, so it is
	 * not retried.
	 */
	public void getDataFromServer() {
		try {
			// Reset first, so a request that fails or throws leaves nothing for appendCachedData
			// and the null stops paging.
			lastVisitSummary = null;
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("UserID", userId);
			params.put("Page", page);
			params.put("Size", 10);
			WebService<LastVisitSummary> webService = new WebService<LastVisitSummary>(
					params,
					AttributeSet.Params.GET_LAST_VISIT_SUMMARY_BY_USER_ID,
					LastVisitSummary.class,0);
			webService.setDebug(true);
			LastVisitSummary response = webService.getResponseObject();
			if ((response != null) && (response.getErrorCode() == 0) && (null != response.getLastVisitSummary())) {
				lastVisitSummary = response;	
				
				// first page replaces whatever the list held before
				if(page == 0){
					lastVisitSummaryData.clear();
				}
			}			
			// Skipped when an exception is thrown above; the field then stays null, so paging
			// still ends.
			row = row + 10;

		} catch (JsonSyntaxException e) {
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

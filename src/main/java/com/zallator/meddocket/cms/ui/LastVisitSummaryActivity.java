/*
 * Lists last-visit summaries for one patient. onCreate resolves the patient id from the intent
 * extras and opens a readable local database. It then shows the patient's name, with the group
 * name for group patients, and seeds the list with the first locally stored summary before binding
 * it to an endless adapter. A second path, setupPagination, binds a PersonAdapter through
 * Paginate, which calls onLoadMore; getDataFromServer then requests a page with its parameters as
 * JSON and, on the UI thread, appends the result and advances page, row and totalPages. Menu items
 * replace this screen with a sibling patient screen carrying the same ids.
 */
package com.zallator.meddocket.cms.ui;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallator.meddocket.cms.AttributeSet;
import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.abslistview.LoadingListItemCreator;
import com.zallator.meddocket.cms.abslistview.Paginate;
import com.zallator.meddocket.cms.adapter.LastVisitSummaryAdapter;
import com.zallator.meddocket.cms.adapter.PersonAdapter;
import com.zallator.meddocket.cms.adapter.endless.EndlessLastVisitSummaryAdapter;
import com.zallator.meddocket.cms.dao.DAOException;
import com.zallator.meddocket.cms.dao.GroupDAO;
import com.zallator.meddocket.cms.dao.LastVisitSummaryDAO;
import com.zallator.meddocket.cms.dao.PatientDataDAO;
import com.zallator.meddocket.cms.model.GroupData;
import com.zallator.meddocket.cms.model.LastVisitSummary;
import com.zallator.meddocket.cms.model.LastVisitSummaryData;
import com.zallator.meddocket.cms.model.PatientData;
import com.zallator.meddocket.cms.util.DatabaseHelper;
import com.zallator.meddocket.cms.util.NetworkConnection;
import com.zallator.meddocket.cms.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LastVisitSummaryActivity extends BaseActivity implements Paginate.Callbacks, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private static final String TAG = "LastVisitSumaryActivity";
	private static final int LAST_VISIT_SUMMARY = Menu.FIRST;
	private static final int ADD_BRIEF_VISIT_NOTE = Menu.FIRST;
	private static final int CURRENT_VISIT_SUMMARY = Menu.FIRST + 1;
	private static final int VIEW_PRESCRIPTION = Menu.FIRST + 2;
	private static final int ADD_APPOINTMENTS = Menu.FIRST + 3;
	private TextView lblPatientName;

	private ActionBar actionBar;
	private SQLiteDatabase db;
	private GroupDAO groupDAO;
	private LastVisitSummaryDAO lastVisitSummaryDAO;
	private PatientDataDAO patientDataDAO;
	private Bundle args;
	private PersonAdapter adapter;

	/**
	 * True while a server page is requested; Paginate reads it through isLoading to decide whether
	 * to trigger onLoadMore.
	 */
	private boolean loading = false;
	/**
	 * Next page number sent to the server: it starts at 0 and is raised once by the local seed and
	 * once per successful server page.
	 */
	private int page = 0;
	/**
	 * Count of summaries accounted for: 1 after the local seed, then 10 more per server page;
	 * hasLoadedAllItems compares it with totalPages.
	 */
	private int row;
	protected int totalPages;
	private Paginate paginate;
	/**
	 * Values handed to the Paginate builder in setupPagination: the trigger threshold, whether a
	 * loading row is added, and whether that row comes from CustomLoadingListItemCreator.
	 */
	protected int threshold = 4;
	protected long networkDelay = 2000;
	protected boolean addLoadingRow = true;
	protected boolean customLoadingListItem = false;
	private ListView listView;
	private static final String REQUEST_HEADER = "request_header";
	private static final String REQUEST_BODY = "request_body";
	private Long userId;
	/**
	 * The same list instance is handed to summaryAdapter, endlessSummaryAdapter and the
	 * PersonAdapter built in setupPagination, and the server callback clears it in place.
	 */
	private List<LastVisitSummaryData> lastVisitSummaryList;
	private EndlessLastVisitSummaryAdapter<LastVisitSummaryData> endlessSummaryAdapter;
	private LastVisitSummaryAdapter summaryAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.lbl_last_visit_summary);
		lastVisitSummaryList = new ArrayList<LastVisitSummaryData>();
		setContentView(R.layout.listview_layout);
		lblPatientName = (TextView)findViewById(R.id.lblPatientName);
		lblPatientName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		listView = (ListView)findViewById(R.id.abs_list_view);
		args = getIntent().getExtras();
		// Prefers the "patient_user_id" extra and falls back to "_id" when that key is absent, so
		// callers may supply either one.
		userId = (Long) args.getSerializable("patient_user_id");
		if(userId == null)
		{
			userId = (Long) args.getSerializable("_id");
		}

		// A single readable database handle is shared by all three DAOs below.
		db = new DatabaseHelper(this).getReadableDatabase();
		patientDataDAO = new PatientDataDAO(this, db);
		groupDAO = new GroupDAO(this, db);
		lastVisitSummaryDAO = new LastVisitSummaryDAO(this, db);


		try
		{
			// Tries the id as a user id first, then as the patient row's primary key, matching the
			// two extra keys the id may have come from.
			PatientData patientData = patientDataDAO.findFirstByUserId(userId);
			if(patientData == null) {
				patientData = patientDataDAO.findByPrimaryKey(userId);
			}
			GroupData groupData = null;
			// Looked up for every patient, but only used for the "Group" label below.
			groupData = groupDAO.findFirstByField("group_id", String.valueOf(patientData.getParentId()));

			// Group patients get blue text and a "first last - group" label; the others show first
			// and last name only. Each part goes through StringUtils.capitalize.
			if(patientData.getPatientType().equals("Group"))
			{
				lblPatientName.setTextColor(getResources().getColor(R.color.blue));
				lblPatientName.setText(StringUtils.capitalize(patientData.getfName()) + " "  + StringUtils.capitalize(patientData.getlName()) + " - " + StringUtils.capitalize(groupData.getGroupName()) );
			}
			else
			{
				lblPatientName.setText(StringUtils.capitalize(patientData.getfName()) + " "  + StringUtils.capitalize(patientData.getlName()));
			}
		}
		catch(DAOException e)
		{
			e.printStackTrace();
		}

		try {
			// When a local summary exists, row and page both become 1. The first server request
			// then asks for page 1, and the callback's row == 1 check sees the seed. With no seed
			// both stay 0 and nothing is cleared.
			LastVisitSummaryData lastVisitSummaryData = lastVisitSummaryDAO.findFirstByUserId(userId);
			if(lastVisitSummaryData != null)
			{
				row++;
				page++;
				lastVisitSummaryList.add(lastVisitSummaryData);

			}
		} catch (DAOException e) {
			e.printStackTrace();
		}

		summaryAdapter = new LastVisitSummaryAdapter(this,R.layout.person_list_item, lastVisitSummaryList);
		// The endless adapter wraps summaryAdapter and is given the same list and the resolved
		// patient id.
		endlessSummaryAdapter = new EndlessLastVisitSummaryAdapter<>(this,summaryAdapter,lastVisitSummaryList,userId);
		listView.setAdapter(endlessSummaryAdapter);
		listView.setOnItemClickListener(this);
	}
	/**
	 * Same rule as goBack: pop one back-stack entry if any, otherwise finish. Returns true to mark
	 * up navigation as handled.
	 */
	public boolean onNavigateUp()
	{
		boolean hasBackStack = getFragmentManager().getBackStackEntryCount() > 0;

		if(hasBackStack)
		{

			getFragmentManager().popBackStack();

		}
		else
		{

			finish();

		}

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (args != null) {
			menu.add(Menu.NONE, ADD_BRIEF_VISIT_NOTE, Menu.NONE, R.string.lbl_brief_visit_note);
			menu.add(Menu.NONE, CURRENT_VISIT_SUMMARY, Menu.NONE, R.string.lbl_current_visit_summary);
			menu.add(Menu.NONE, VIEW_PRESCRIPTION, Menu.NONE, R.string.lbl_view_prescription);
			menu.add(Menu.NONE, ADD_APPOINTMENTS, Menu.NONE, R.string.lbl_add_appointments);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case ADD_APPOINTMENTS:
				gotoScreen(AppointmentActivity.class, (Long) args.getSerializable("patient_user_id"), (Long) args.getSerializable("_id"));
				break;
			case VIEW_PRESCRIPTION:
				gotoScreen(PrescriptionListActivity.class, (Long) args.getSerializable("patient_user_id"), (Long) args.getSerializable("_id"));
				break;
			case CURRENT_VISIT_SUMMARY:
				gotoScreen(CurrentVisitSummaryActivity.class, (Long) args.getSerializable("patient_user_id"), (Long) args.getSerializable("_id"));
				break;
			case ADD_BRIEF_VISIT_NOTE:
				gotoScreen(BriefVisitNoteActivity.class, (Long) args.getSerializable("patient_user_id"), (Long) args.getSerializable("_id"));
				break;
			case android.R.id.home:
				goBack();
				break;
			default:
				break;
		}
		// Every selection is reported as handled, so no item reaches the superclass.
		return true;

	}

	public void goBack()
	{
		boolean hasBackStack = getFragmentManager().getBackStackEntryCount() > 0;
		if(!hasBackStack)
		{
			finish();
		}
		else
		{
			getFragmentManager().popBackStack();
		}

	}
	/**
	 * Finishes first so the target replaces this screen; the two extras use the same keys onCreate
	 * reads.
	 */
	public void gotoScreen(Class<?> activityClass, Long user_id, Long _id) {
		finish(); // Finish current activity
		Intent intent = new Intent(this, activityClass);
		intent.putExtra("patient_user_id", user_id);
		intent.putExtra("_id", _id);
		startActivity(intent);
	}
	/**
	 * Rebinds the list view to a fresh PersonAdapter under Paginate and immediately requests a
	 * server page. A previous Paginate binding is unbound first so the old binding stops
	 * triggering loads.
	 */
	private void setupPagination() {

		// If Paginate was already set up
		// we have to unbind it
		if (paginate != null) {
			paginate.unbind();
		}
		adapter = new PersonAdapter(this,lastVisitSummaryList);
		loading = false;
		AbsListView absListView = (AbsListView) findViewById(R.id.abs_list_view);
		if (absListView instanceof ListView) {
			ListView listView = (ListView) absListView;
		}
		absListView.setAdapter(adapter);
		absListView.setOnItemClickListener(this);
		// This is the way you enable Pagination
		paginate = Paginate.with(absListView, this)
				.setOnScrollListener(this)
				.setLoadingTriggerThreshold(threshold)
				.addLoadingListItem(addLoadingRow)
				.setLoadingListItemCreator(customLoadingListItem ? new CustomLoadingListItemCreator() : null)
				.build();

		// Fetches a server page right after binding, without waiting for a scroll.
		getDataFromServer();
	}

	@Override
	public void onLoadMore() {
		Log.d("Paginate", "onLoadMore");
		// With no connection no request is made and loading stays false.
		if(NetworkConnection.isNetworkAvailable(this)){
			loading = true;
			getDataFromServer();
		}
		else{
			loading = false;
		}
	}

	@Override
	public boolean isLoading() {
		// Indicate whenever there is loading in progress
		// or not to Paginate, so it can decide
		// whenever it should trigger `onLoadMore`
		return loading;
	}

	@Override
	public boolean hasLoadedAllItems() {
		// Indicate whenever all data (pages) have been loaded
		// so Paginate can stop triggering `onLoadMore`
		if(this.row >= totalPages)
		{
			if (paginate != null)
				paginate.setHasMoreDataToLoad(false);
		}

		return this.row >= totalPages;
	}
	/**
	 * Gson wrapper that turns the request maps into strings for the query parameters.
	 */
	public static class ConvertJsonToObject {
		private static Gson gson = new GsonBuilder().create();

		// Convert from an object to a JSON string
		private static final <T> String toJSON(T object) {
			return gson.toJson(object);
		}
	}
	private void getDataFromServer() {
		// The header stays null, which Gson serialises as the JSON literal null.
		Map<String, Object> request_header = null;
		Map<String, Object> request_body = new HashMap<>();
		request_body.put("UserID", userId);
		request_body.put("Page", page);
		// Asks for pages of 10, the same step the callback adds to row.
		request_body.put("Size", 10);

		OkHttpClient client = new OkHttpClient();

		// Get a URL with query parameter
		HttpUrl.Builder urlBuilder = HttpUrl.parse(AttributeSet.Params.GET_LAST_VISIT_SUMMARY_BY_USER_ID).newBuilder();
		urlBuilder.addQueryParameter(REQUEST_HEADER, ConvertJsonToObject.toJSON(request_header));
		urlBuilder.addQueryParameter(REQUEST_BODY, ConvertJsonToObject.toJSON(request_body));

		String url = urlBuilder.build().toString();
		System.out.println("URL" + url);

		Request request = new Request.Builder()
				.url(url)
				.build();

		// enqueue runs the request on OkHttp's background threads, so both callbacks arrive off
		// the UI thread.
		client.newCall(request).enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// A status outside 200–299 ends the callback by throwing, and nothing is added to
				// the list.
				if (!response.isSuccessful()) {
					throw new IOException("Unexpected code " + response);
				}

				System.out.println(response.body().toString());
				Gson gson = new Gson();
				// Parsed straight from the body stream; an empty body gives null, which the checks
				// below handle.
				final LastVisitSummary lastVisitSummary = gson.fromJson(response.body().charStream(), LastVisitSummary.class);
				if (lastVisitSummary != null) {
					Log.d(TAG,"IMG UPLOAD RESP : " + lastVisitSummary.getErrorCode() + " " + lastVisitSummary.getErrorMsg());
				}

				// List and adapter changes are posted to the UI thread because this callback runs
				// on a network thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only an error code of 0 with a non-null summary payload updates the
						// list.
						if(lastVisitSummary != null && lastVisitSummary.getErrorCode() == 0) {
							if(lastVisitSummary.getLastVisitSummary() == null)
							{
								return;
							}
							// First server page replaces the locally cached entry
							if(row == 1)
							{
								lastVisitSummaryList.clear();
								adapter.notifyDataSetChanged();
							}
								// totalPages takes the server's total count, and row grows by the
								// page size; for example, row 1 from the seed becomes 11 after the
								// first page.
								totalPages = lastVisitSummary.getTotalCount();
								page++;

								row += 10;
								// Appends the page's summaries through the PersonAdapter built in
								// setupPagination.
								adapter.add(lastVisitSummary.getLastVisitSummary());
						}
					}
				});
			}
		});
		loading = false;

	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
	/**
	 * Holds the loading row's text view, so bindView can reach it through the tag set in newView.
	 */
	static class VH {
		final TextView tvLoading;

		public VH(View view) {
			tvLoading = (TextView) view.findViewById(R.id.tv_loading_text);
		}
	}

	/**
	 * Builds the loading row when customLoadingListItem is true. newView inflates it and stores a
	 * VH in its tag, and bindView reads that tag to show the current adapter count, such as "Total
	 * items loaded: 11."
	 */
	private class CustomLoadingListItemCreator implements LoadingListItemCreator {

		@Override
		public void bindView(int position, View view) {
			VH vh = (VH) view.getTag();
			vh.tvLoading.setText(String.format("Total items loaded: %d.\nLoading more...", adapter.getCount()));
		}

		@Override
		public View newView(int position, ViewGroup viewGroup) {
			LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
			View view = inflater.inflate(R.layout.custom_loading_list_item, viewGroup, false);
			view.setTag(new VH(view));
			return view;
		}
	}
}

/*
 * Hosts the prescription list for one patient. On first creation it hands the launching intent's
 * extras to a PrescriptionListFragment in the fragment container. The options menu swaps this
 * screen for another patient screen with the same ids. Up and home pop the fragment back stack
 * first and finish the activity only when it is empty.
 */
package com.zallator.meddocket.cms.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.ui.fragment.prescription.PrescriptionListFragment;

public class PrescriptionListActivity extends BaseActivity {

	/**
	 * Menu ids numbered from Menu.FIRST and matched in onOptionsItemSelected; this screen has no
	 * entry for itself.
	 */
	private static final int LAST_VISIT_SUMMARY = Menu.FIRST;
	private static final int ADD_BRIEF_VISIT_NOTE = Menu.FIRST + 1;
	private static final int CURRENT_VISIT_SUMMARY = Menu.FIRST + 2;
	private static final int ADD_APPOINTMENTS = Menu.FIRST + 3;

	private ActionBar actionBar;
	/**
	 * Intent extras kept for the menu handlers; when null, no menu items are added.
	 */
	private Bundle args;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.lbl_view_prescription);

		setContentView(R.layout.activity_main);
		// Read before the saved-state check, so the ids are still available to the menu after a
		// recreation.
		args = getIntent().getExtras();
		if (savedInstanceState == null) {
			PrescriptionListFragment fragment = new PrescriptionListFragment();
			// The fragment receives the same extras, including both patient ids.
			fragment.setArguments(args);
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.add(R.id.fragment_container,fragment);
			// The fragment is added only on first creation; after recreation it is restored.
			transaction.commit();
		}

	}
	/**
	 * Handles up navigation the same way as goBack and reports it as handled.
	 */
	public boolean onNavigateUp()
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
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (args != null) {
			menu.add(Menu.NONE, LAST_VISIT_SUMMARY, Menu.NONE, R.string.lbl_last_visit_summary);
			menu.add(Menu.NONE, ADD_BRIEF_VISIT_NOTE, Menu.NONE, R.string.lbl_brief_visit_note);
			menu.add(Menu.NONE, CURRENT_VISIT_SUMMARY, Menu.NONE, R.string.lbl_current_visit_summary);
			menu.add(Menu.NONE, ADD_APPOINTMENTS, Menu.NONE, R.string.lbl_add_appointments);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case ADD_APPOINTMENTS:
				// Both ids come from the extras as boxed Long values and are forwarded unchanged;
				// a missing key yields null.
				gotoScreen(AppointmentActivity.class, (Long) args.getSerializable("patient_user_id"), (Long) args.getSerializable("_id"));
				break;
			case CURRENT_VISIT_SUMMARY:
				gotoScreen(CurrentVisitSummaryActivity.class, (Long) args.getSerializable("patient_user_id"), (Long) args.getSerializable("_id"));
				break;
			case LAST_VISIT_SUMMARY:
				gotoScreen(LastVisitSummaryActivity.class, (Long) args.getSerializable("patient_user_id"), (Long) args.getSerializable("_id"));
				break;
			case ADD_BRIEF_VISIT_NOTE:
				gotoScreen(BriefVisitNoteActivity.class, (Long) args.getSerializable("patient_user_id"), (Long) args.getSerializable("_id"));
				break;
			case android.R.id.home :
				goBack();
				break;
			default:
				break;
		}
		// Returns true for every item, so none reach the superclass.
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
	 * Finishing before starting the target lets the target replace this screen instead of stacking
	 * on it; the extras keep the keys this activity reads.
	 */
	public void gotoScreen(Class<?> activityClass,Long user_id,Long _id) {
		finish(); // Finish current activity
		Intent intent = new Intent(this,	activityClass);
		intent.putExtra("patient_user_id", user_id);
		intent.putExtra("_id", _id);
		startActivity(intent);
	}
}

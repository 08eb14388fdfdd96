/*
 * Hosts the current-visit summary screen for one patient. On first creation it passes the
 * launching intent's extras to a CurrentVisitSummaryFragment, placed in the fragment container
 * under a fixed tag. The options menu jumps to sibling patient screens through gotoScreen, which
 * finishes this activity and forwards the same "patient_user_id" and "_id" extras. Up and home pop
 * the fragment back stack first and finish only when it is empty. Diagnosis text submitted from a
 * prescription details fragment is routed to the edit fragment found by its tag.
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
import com.zallator.meddocket.cms.ui.fragment.prescription.CurrentVisitSummaryFragment;
import com.zallator.meddocket.cms.ui.fragment.prescription.PrescriptionDetailsEditFragment;
import com.zallator.meddocket.cms.ui.fragment.prescription.PrescriptionDetailsFragment;

public class CurrentVisitSummaryActivity extends BaseActivity implements PrescriptionDetailsFragment.OnSubmitButtonPressListener
{
	/**
	 * Item ids for the options menu built in onCreateOptionsMenu, numbered upward from Menu.FIRST
	 * and matched in onOptionsItemSelected.
	 */
	private static final int LAST_VISIT_SUMMARY = Menu.FIRST;
	private static final int ADD_BRIEF_VISIT_NOTE = Menu.FIRST + 1;
	private static final int VIEW_PRESCRIPTION = Menu.FIRST + 2;
	private static final int ADD_APPOINTMENTS = Menu.FIRST + 3;

	private ActionBar actionBar;
	/**
	 * Extras of the launching intent, which the fragment also receives as its arguments; null when
	 * the intent carried none, and then no menu items are added.
	 */
	private Bundle args;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		setTitle(R.string.lbl_current_visit_summary);


		setContentView(R.layout.activity_current_visit_summary);
		// Read before the saved-state check, so the menu handlers still have the ids after a
		// recreation.
		args = getIntent().getExtras();
		if (savedInstanceState != null) {
			return;
		}
		CurrentVisitSummaryFragment currentVisitSummaryFragment =	new CurrentVisitSummaryFragment();
		currentVisitSummaryFragment.setArguments(args);
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// The tag lets later code find this fragment through findFragmentByTag.
		transaction.add(R.id.fragment_container,currentVisitSummaryFragment,"CurrentVisitSummaryFragment");
		// This runs only on the first onCreate; after recreation the fragment manager restores
		// the fragment.
		transaction.commit();
	}
	@Override
	public void onSubmitButtonPressed(String input) {
		// The result is used without a null check, so a fragment tagged
		// "PrescriptionDetailsEditFragment" must already be added when the submit callback
		// arrives.
		PrescriptionDetailsEditFragment prescriptionDetailsEditFragment = (PrescriptionDetailsEditFragment) getFragmentManager().findFragmentByTag("PrescriptionDetailsEditFragment");
		prescriptionDetailsEditFragment.addDiagnosisToList(input);
	}
	/**
	 * Pops one back-stack entry if any exists, otherwise closes the activity; returning true marks
	 * the up navigation as handled.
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
		// Without extras there are no patient ids to forward, so no items are added, but returning
		// true still lets the menu be shown.
		if (args != null) {
			menu.add(Menu.NONE, LAST_VISIT_SUMMARY, Menu.NONE, R.string.lbl_last_visit_summary);
			menu.add(Menu.NONE, ADD_BRIEF_VISIT_NOTE, Menu.NONE, R.string.lbl_brief_visit_note);
			menu.add(Menu.NONE, VIEW_PRESCRIPTION, Menu.NONE, R.string.lbl_view_prescription);
			menu.add(Menu.NONE, ADD_APPOINTMENTS, Menu.NONE, R.string.lbl_add_appointments);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case ADD_APPOINTMENTS:
				// Both ids are read from the extras as boxed Long values and forwarded as they
				// are; a missing key yields null.
				gotoScreen(AppointmentActivity.class, (Long) args.getSerializable("patient_user_id"), (Long) args.getSerializable("_id"));
				break;
			case VIEW_PRESCRIPTION:
				gotoScreen(PrescriptionListActivity.class, (Long) args.getSerializable("patient_user_id"), (Long) args.getSerializable("_id"));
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
		// Returns true for every item, including unknown ones, so the superclass handler is never
		// consulted.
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
	 * Finishes this activity before starting the target, so the target replaces this screen
	 * instead of stacking on it; the extra keys match the ones this class reads from its own
	 * intent.
	 */
	public void gotoScreen(Class<?> activityClass,Long user_id,Long _id) {
		finish(); // Finish current activity
		Intent intent = new Intent(this,	activityClass);
		intent.putExtra("patient_user_id", user_id);
		intent.putExtra("_id", _id);
		startActivity(intent);
	}
}

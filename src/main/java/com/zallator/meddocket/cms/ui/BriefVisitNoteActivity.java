/*
 * Shows BriefVisitNoteFragment under a fixed tag and keeps the intent extras, which identify the
 * patient and the visit. The options menu moves between the patient's visit screens, each started
 * with the same two ids after this screen finishes, and drug-line submits are routed to the note
 * fragment found by its tag.
 */
package com.zallator.meddocket.cms.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.ui.fragment.prescription.BriefVisitNoteFragment;
import com.zallator.meddocket.cms.ui.fragment.prescription.PrescriptionDetailsFragment;

/**
 * Hosts the brief visit note of one patient, offers the patient navigation menu of the other visit
 * screens and forwards the drug-line screens' submit to the note fragment.
 */
public class BriefVisitNoteActivity extends FragmentHostActivity implements PrescriptionDetailsFragment.OnSubmitButtonPressListener {

	/**
	 * Returned from fragmentTag(), so onSubmitButtonPressed finds the fragment under this same
	 * tag.
	 */
	private static final String BRIEF_VISIT_NOTE_TAG = "BriefVisitNoteFragment";

	/**
	 * Consecutive ids from Menu.FIRST keep these items apart from the home/up id handled by the
	 * superclass.
	 */
	private static final int LAST_VISIT_SUMMARY = Menu.FIRST;
	private static final int CURRENT_VISIT_SUMMARY = Menu.FIRST + 1;
	private static final int VIEW_PRESCRIPTION = Menu.FIRST + 2;
	private static final int ADD_APPOINTMENTS = Menu.FIRST + 3;

	private Bundle args;

	@Override
	protected Fragment newFragment() {
		return new BriefVisitNoteFragment();
	}

	@Override
	protected String fragmentTag() {
		return BRIEF_VISIT_NOTE_TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.brief_notes_title);
		// The extras carry "patient_user_id" and "_id"; the menu passes them on to the next screen.
		args = getIntent().getExtras();
	}

	@Override
	public void onSubmitButtonPressed(String input) {
		BriefVisitNoteFragment fragment = (BriefVisitNoteFragment) getFragmentManager().findFragmentByTag(BRIEF_VISIT_NOTE_TAG);
		// Null when the note fragment is not attached; the input is then dropped.
		if (fragment != null) {
			fragment.addDiagnosisToList(input);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Without extras there is nothing to pass on, so no navigation item is offered, and the
		// cases below only run when args is set.
		if (args != null) {
			menu.add(Menu.NONE, LAST_VISIT_SUMMARY, Menu.NONE, R.string.lbl_last_visit_summary);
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
				// The ids are read as Long; a missing extra gives null, which is passed on
				// unchanged.
				gotoScreen(AppointmentActivity.class, (Long) args.getSerializable("patient_user_id"), (Long) args.getSerializable("_id"));
				return true;
			case VIEW_PRESCRIPTION:
				gotoScreen(PrescriptionListActivity.class, (Long) args.getSerializable("patient_user_id"), (Long) args.getSerializable("_id"));
				return true;
			case LAST_VISIT_SUMMARY:
				gotoScreen(LastVisitSummaryActivity.class, (Long) args.getSerializable("patient_user_id"), (Long) args.getSerializable("_id"));
				return true;
			case CURRENT_VISIT_SUMMARY:
				gotoScreen(CurrentVisitSummaryActivity.class, (Long) args.getSerializable("patient_user_id"), (Long) args.getSerializable("_id"));
				return true;
			default:
				// Home/up and any other item go to FragmentHostActivity.
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Finishes this screen before starting the next, as the other patient screens do.
	 */
	public void gotoScreen(Class<?> activityClass, Long user_id, Long _id) {
		// Finishing first keeps one patient screen on the task; back from the next screen does not
		// return here.
		finish();
		Intent intent = new Intent(this, activityClass);
		intent.putExtra("patient_user_id", user_id);
		intent.putExtra("_id", _id);
		startActivity(intent);
	}
}

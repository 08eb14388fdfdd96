package com.zallator.meddocket.cms.ui;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.ui.fragment.prescription.BriefVisitNoteFragment;
import com.zallator.meddocket.cms.ui.fragment.prescription.PrescriptionDetailsFragment;

/**
 * Hosts the brief visit note of one patient, offers the patient navigation menu of the other visit
 * screens and forwards the drug-line screens' submit to the note fragment.
 */
public class BriefVisitNoteActivity extends BaseActivity implements PrescriptionDetailsFragment.OnSubmitButtonPressListener {

	private static final String BRIEF_VISIT_NOTE_TAG = "BriefVisitNoteFragment";

	private static final int LAST_VISIT_SUMMARY = Menu.FIRST;
	private static final int CURRENT_VISIT_SUMMARY = Menu.FIRST + 1;
	private static final int VIEW_PRESCRIPTION = Menu.FIRST + 2;
	private static final int ADD_APPOINTMENTS = Menu.FIRST + 3;

	private Bundle args;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.brief_notes_title);
		setContentView(R.layout.activity_main);

		// The extras carry "patient_user_id" and "_id"; the menu passes them on to the next screen.
		args = getIntent().getExtras();
		if (savedInstanceState == null) {
			BriefVisitNoteFragment fragment = new BriefVisitNoteFragment();
			fragment.setArguments(args != null ? args : new Bundle());
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.add(R.id.fragment_container, fragment, BRIEF_VISIT_NOTE_TAG);
			transaction.commit();
		}
	}

	@Override
	public void onSubmitButtonPressed(String input) {
		BriefVisitNoteFragment fragment = (BriefVisitNoteFragment) getFragmentManager().findFragmentByTag(BRIEF_VISIT_NOTE_TAG);
		if (fragment != null) {
			fragment.addDiagnosisToList(input);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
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
			case android.R.id.home:
				goBack();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	public void goBack() {
		if (getFragmentManager().getBackStackEntryCount() > 0) {
			getFragmentManager().popBackStack();
		} else {
			finish();
		}
	}

	/**
	 * Finishes this screen before starting the next, as the other patient screens do.
	 */
	public void gotoScreen(Class<?> activityClass, Long user_id, Long _id) {
		finish();
		Intent intent = new Intent(this, activityClass);
		intent.putExtra("patient_user_id", user_id);
		intent.putExtra("_id", _id);
		startActivity(intent);
	}
}

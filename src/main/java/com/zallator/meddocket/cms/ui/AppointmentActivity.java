/*
 * Builds the doctor list from the signed-in user's assigned_to rows with a "select one" label at
 * index 0, and the location list for the picked doctor from group or individual location rows.
 * Both spinner listeners end in showAppointments, which stores doctorId and locationId and swaps
 * in a new PatientAppointmentsFragment only when the pair differs from the one shown. This lets
 * the repeated selection events that spinners deliver on layout and after recreation pass without
 * rebuilding the calendar. The pair is saved in onSaveInstanceState and read back in onCreate
 * before the listeners run.
 */
package com.zallator.meddocket.cms.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.zallator.meddocket.cms.MedDocketCMSApplication;
import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.adapter.AppointmentLocationAdapter;
import com.zallator.meddocket.cms.adapter.AssignToUsersAdapter;
import com.zallator.meddocket.cms.dao.AssignedToDAO;
import com.zallator.meddocket.cms.dao.GrpDrLocationDAO;
import com.zallator.meddocket.cms.dao.IndDrLocationDAO;
import com.zallator.meddocket.cms.model.AssignToData;
import com.zallator.meddocket.cms.model.DrLocationData;
import com.zallator.meddocket.cms.ui.fragment.patient.PatientAppointmentsFragment;
import com.zallator.meddocket.cms.util.DatabaseHelper;

import java.util.List;

/**
 * Hosts the appointment calendar. The doctor (or group) and then the location are picked from the
 * ones assigned to the signed-in user, with two spinners above the calendar; each pick replaces the
 * calendar with one for that doctor and location. The spinners are hidden while a pushed screen is
 * shown.
 */
public class AppointmentActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener {

	/**
	 * Keys used both in the saved state and in the calendar fragment's arguments.
	 */
	private static final String DOCTOR_ID = "doctor_id";
	private static final String LOCATION_ID = "location_id";
	/**
	 * Key of the patient's user id, read from the intent extras and handed on to the calendar
	 * unchanged.
	 */
	private static final String PATIENT_USER_ID = "patient_user_id";

	/**
	 * Opened readable in onCreate, shared by the DAOs and closed in onDestroy.
	 */
	private SQLiteDatabase db;
	private GrpDrLocationDAO grpDrLocationDAO;
	private IndDrLocationDAO indDrLocationDAO;
	/**
	 * Index 0 is always the label row; real doctors and groups start at 1.
	 */
	private List<AssignToData> assignToData;
	/**
	 * Locations of the current doctor, with the label (id -1) at index 0.
	 */
	private List<DrLocationData> locationData;
	private AppointmentLocationAdapter locationAdapter;
	private View layoutPicker;
	private Spinner spnName;
	private Spinner spnLocation;
	/**
	 * The intent extras; may be null when the screen is started without any.
	 */
	private Bundle extras;
	/**
	 * Doctor and location of the calendar being shown; null when none is picked.
	 */
	private String doctorId;
	private String locationId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.drpdown_lbl_appointment);
		setContentView(R.layout.activity_appointment);

		extras = getIntent().getExtras();
		db = new DatabaseHelper(this).getReadableDatabase();
		AssignedToDAO assignedToDAO = new AssignedToDAO(this, db);
		grpDrLocationDAO = new GrpDrLocationDAO(this, db);
		indDrLocationDAO = new IndDrLocationDAO(this, db);

		Long userId = ((MedDocketCMSApplication) getApplication()).getSettings().getUserId();
		assignToData = assignedToDAO.findAllByField("assigned_to", String.valueOf(userId), null);
		AssignToData label = new AssignToData();
		label.setDoctorName(getString(R.string.spn_item_select_one));
		label.setType("Label");
		// The label goes first so that position 0 means no doctor picked, which the name listener
		// detects by the missing user id.
		assignToData.add(0, label);

		layoutPicker = findViewById(R.id.layoutPicker);
		spnName = (Spinner) findViewById(R.id.spnName);
		spnLocation = (Spinner) findViewById(R.id.spnLocation);
		// The picks are restored from the saved doctor and location below, not by the spinners.
		spnName.setSaveEnabled(false);
		spnLocation.setSaveEnabled(false);
		spnName.setAdapter(new AssignToUsersAdapter(this, R.layout.patient_list_users_list_item, R.id.txtName, assignToData));

		if (savedInstanceState == null) {
			// On a fresh start an empty calendar goes in at once, before any doctor is picked; a
			// later pick replaces it.
			showAppointments(null, null);
			// Label plus exactly one doctor: that doctor is picked at once.
			if (assignToData.size() == 2) {
				// The listener attached below still receives this pick, because a Spinner reports
				// its selection once it is laid out.
				spnName.setSelection(1);
			}
		} else {
			// After recreation the FragmentManager has restored the calendar; presetting the pair
			// lets showAppointments see it as already shown. Example: saved doctor "12" and
			// location "5"; the name listener rebuilds the locations, keeps "5" since the doctor
			// is unchanged, and showAppointments("12", "5") returns early.
			doctorId = savedInstanceState.getString(DOCTOR_ID);
			locationId = savedInstanceState.getString(LOCATION_ID);
			// Starts at 1 to skip the label; with no match the spinner stays on the label, and if
			// ids repeat the last match wins.
			for (int i = 1; i < assignToData.size(); i++) {
				if (String.valueOf(assignToData.get(i).getUserId()).equals(doctorId)) {
					spnName.setSelection(i);
				}
			}
		}
		// Attached after the initial picks; the spinners still report those picks after layout,
		// and the no-change check in showAppointments absorbs the repeats.
		spnName.setOnItemSelectedListener(spnNameListener);
		spnLocation.setOnItemSelectedListener(spnLocationListener);

		getFragmentManager().addOnBackStackChangedListener(this);
		// Sets the picker's visibility for the fragment shown now, since no back stack change has
		// happened yet.
		onBackStackChanged();
	}

	private AdapterView.OnItemSelectedListener spnNameListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			AssignToData doctor = (AssignToData) parent.getItemAtPosition(position);
			// The label row has no user id: the location list is cleared and the calendar is shown
			// without doctor or location.
			if (doctor.getUserId() == null) {
				spnLocation.setAdapter(null);
				showAppointments(null, null);
				return;
			}
			String newDoctorId = String.valueOf(doctor.getUserId());
			// Group locations are kept by group id, the others by the doctor's user id.
			if (doctor.getType().equals("Group")) {
				locationData = grpDrLocationDAO.findAllByField("group_id", newDoctorId, null);
			} else {
				locationData = indDrLocationDAO.findAllByField("user_id", newDoctorId, null);
			}
			DrLocationData label = new DrLocationData();
			label.setLocation(getString(R.string.spn_item_select_one));
			label.setId(-1L);
			// Id -1 is what the location listener checks to tell this label from a real location.
			locationData.add(0, label);
			locationAdapter = new AppointmentLocationAdapter(AppointmentActivity.this, R.layout.patient_list_users_list_item, R.id.txtName, locationData);
			spnLocation.setAdapter(locationAdapter);

			// Keep the location when the same doctor is delivered again (first layout, recreation).
			String newLocationId = newDoctorId.equals(doctorId) ? locationId : null;
			int selection = 0;
			for (int i = 1; i < locationData.size(); i++) {
				if (String.valueOf(locationData.get(i).getLocationId()).equals(newLocationId)) {
					selection = i;
				}
			}
			// Label plus exactly one location: that location is picked at once, so a doctor with a
			// single location goes straight to its calendar.
			if (selection == 0 && locationData.size() == 2) {
				selection = 1;
			}
			// The location listener fires for this later and calls showAppointments with the same
			// pair, which then does nothing.
			spnLocation.setSelection(selection);
			// Position 0 means no location; calling here sets doctorId before the location
			// listener reads it.
			showAppointments(newDoctorId, selection == 0 ? null : String.valueOf(locationData.get(selection).getLocationId()));
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	};

	private AdapterView.OnItemSelectedListener spnLocationListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			DrLocationData location = (DrLocationData) parent.getItemAtPosition(position);
			// Relies on doctorId having been set by the name listener's showAppointments call; the
			// -1 label maps to a null location.
			showAppointments(doctorId, location.getId() != null && location.getId() == -1 ? null : String.valueOf(location.getLocationId()));
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	};

	/**
	 * Puts a calendar for this doctor and location into the container, unless it already shows
	 * them.
	 */
	private void showAppointments(String newDoctorId, String newLocationId) {
		boolean shown = getFragmentManager().findFragmentById(R.id.fragment_container) != null;
		// Both checks are needed: on a fresh start nothing is shown yet, so even the null pair
		// must add a calendar.
		if (shown && equal(newDoctorId, doctorId) && equal(newLocationId, locationId)) {
			return;
		}
		// Stored before committing so the next selection event compares against this pair.
		doctorId = newDoctorId;
		locationId = newLocationId;
		Bundle args = new Bundle();
		args.putString(DOCTOR_ID, doctorId);
		args.putString(LOCATION_ID, locationId);
		args.putSerializable(PATIENT_USER_ID, extras != null ? extras.getSerializable(PATIENT_USER_ID) : null);
		PatientAppointmentsFragment fragment = new PatientAppointmentsFragment();
		fragment.setArguments(args);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// Replaced without adding to the back stack, so earlier picks cannot be stepped back
		// through.
		transaction.replace(R.id.fragment_container, fragment);
		transaction.commit();
	}

	/**
	 * Null-safe: two nulls count as equal, e.g. no doctor before and after.
	 */
	private static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// onAttachFragment can run inside super.onCreate while fragments are restored, before
		// layoutPicker is found; the onBackStackChanged call at the end of onCreate covers that
		// case.
		if (layoutPicker != null) {
			showPicker(fragment);
		}
	}

	@Override
	public void onBackStackChanged() {
		showPicker(getFragmentManager().findFragmentById(R.id.fragment_container));
	}

	/**
	 * The doctor and location picker belongs to the calendar; the forms that take its place (the
	 * edit form replaces it without the back stack) hide it.
	 */
	private void showPicker(Fragment shown) {
		// Null counts as the calendar, so the picker shows while the container is still empty.
		layoutPicker.setVisibility(shown == null || shown instanceof PatientAppointmentsFragment ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These, not the spinners' own saved state, rebuild the picks after recreation.
		outState.putString(DOCTOR_ID, doctorId);
		outState.putString(LOCATION_ID, locationId);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Pops a pushed screen first and leaves the activity only when nothing is stacked.
			goBack();
			return true;
		}
		// The calendar's Today/Day/3-day/Week items are handled by the fragment.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener is removed and the shared database closed, so nothing reaches a closed
		// database after this.
		getFragmentManager().removeOnBackStackChangedListener(this);
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
}

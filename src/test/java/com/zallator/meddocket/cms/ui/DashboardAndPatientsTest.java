/*
 * Exercises the dashboard and the patient screens under Robolectric: each test signs in and syncs
 * through TestServer, builds DashboardActivity from the intent TestServer supplies, then drives it
 * by clicks. The helpers open the patient dialog, read the latest AlertDialog, and pick an entry
 * by its text. They also turn each Intent the dashboard starts into a live activity, and read
 * local rows through the DAOs on a database handle they open and close at once. AutoSyncService is
 * run directly to move data up and down. Every dialog helper reads the latest shown dialog, so a
 * click that shows it must come first.
 */
package com.zallator.meddocket.cms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.zallator.meddocket.cms.MedDocketCMSApplication;
import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.TestServer;
import com.zallator.meddocket.cms.dao.AppointmentDAO;
import com.zallator.meddocket.cms.dao.PageAccessRightsDAO;
import com.zallator.meddocket.cms.dao.PatientDataDAO;
import com.zallator.meddocket.cms.model.AppointmentData;
import com.zallator.meddocket.cms.model.AssignToData;
import com.zallator.meddocket.cms.model.PatientData;
import com.zallator.meddocket.cms.service.AutoSyncService;
import com.zallator.meddocket.cms.settings.SettingsActivity;
import com.zallator.meddocket.cms.util.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The dashboard and the patient jobs, each reached from the dashboard after a real sign-in and
 * sync against the stand-in server (seed: drmehta sees his own and his group's patients).
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardAndPatientsTest {

	/**
	 * Set before each test and used for strings, for the intents the app records as started, for
	 * DatabaseHelper and for the signed-in user's settings.
	 */
	private MedDocketCMSApplication app;

	@Before
	public void setUp() {
		// Called only for its effect; the returned instance is discarded.
		TestServer.get();
		// The cast requires the Robolectric application to be MedDocketCMSApplication; any other
		// class fails every test with ClassCastException.
		app = (MedDocketCMSApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void dashboardFollowsTheUsersRightsAndShowsTheRefusedOverlayDialog() {
		// The title, the disabled first menu item and the visible prescription button all come
		// from this account's rights and profile after sync.
		Activity dashboard = signIn("drmehta", "doctor123");

		assertEquals("MedDocket CMS - Sunrise Clinic", dashboard.getTitle().toString());
		Menu menu = shadowOf(dashboard).getOptionsMenu();
		assertEquals("Anil", menu.getItem(0).getTitle().toString());
		assertFalse(menu.getItem(0).isEnabled());
		assertEquals(View.VISIBLE, dashboard.findViewById(R.id.btnPrescription).getVisibility());

		// the overlay permission is asked for at once; refusing it shows why it is needed
		Intent[] overlay = new Intent[1];
		// A one-element array lets the lambda store the intent it finds, since a lambda may
		// capture only effectively final locals; the loop ends once any started activity has been
		// recorded.
		assertTrue(TestServer.idleUntil(() -> (overlay[0] = shadowOf(app).getNextStartedActivity()) != null));
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay[0].getAction());
		// Feeding RESULT_CANCELED back as the result of that exact intent is what leads the
		// dashboard to show the refusal message checked next.
		shadowOf(dashboard).receiveResult(overlay[0], Activity.RESULT_CANCELED, null);
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.draw_over_other_app_perm_req_alert_msg), shadowOf(refused).getMessage().toString());

		List<String> patientChoices = List.of("Registration form", "Registration cancellation list", "Patients list");
		Class<?>[] patientScreens = {PatientRegistrationActivity.class, PatientRegCancellationActivity.class, PatientActivity.class};
		// Index i pairs a dialog entry with the screen it must start, so the list and the array
		// must keep the same order; each pass clicks the button again so a fresh dialog is the
		// latest one.
		for (int i = 0; i < patientScreens.length; i++) {
			dashboard.findViewById(R.id.btnPatient).performClick();
			assertEquals(patientChoices, dialogItems());
			chooseInDialog(patientChoices.get(i));
			TestServer.awaitStarted(patientScreens[i]);
		}
		dashboard.findViewById(R.id.btnAppointments).performClick();
		assertEquals(List.of("Appointment", "Wait appointment"), dialogItems());
		chooseInDialog("Wait appointment");
		TestServer.awaitStarted(WaitAppointmentActivity.class);
		dashboard.findViewById(R.id.btnPrescription).performClick();
		TestServer.awaitStarted(PrescriptionActivity.class);
		dashboard.findViewById(R.id.btnSettings).performClick();
		TestServer.awaitStarted(SettingsActivity.class);
	}

	@Test
	public void withOnlyThePatientsListRightItsSingleEntryOpensThePatientsList() {
		TestServer.signInAndSync("reception", "front123");
		SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
		// The right is removed after the sign-in sync and before the dashboard is built, so the
		// dashboard reads the reduced rights; closing the handle first leaves the helper's later
		// handles on their own.
		new PageAccessRightsDAO(app, db).deleteByField("subsection", "REGISTRATION FORM");
		db.close();
		Activity dashboard = Robolectric.buildActivity(DashboardActivity.class, TestServer.dashboardIntent()).setup().get();

		// the receptionist has no PRESCRIPTION right
		assertEquals(View.GONE, dashboard.findViewById(R.id.btnPrescription).getVisibility());
		// With the registration right gone and no cancellation entry shown, the dialog offers one
		// entry only.
		dashboard.findViewById(R.id.btnPatient).performClick();
		assertEquals(List.of("Patients list"), dialogItems());
		chooseInDialog("Patients list");
		TestServer.awaitStarted(PatientActivity.class);
	}

	@Test
	public void patientsListFiltersSearchesSortsAndOpensThePatientsScreens() {
		Activity list = open(signIn("drmehta", "doctor123"), "Patients list", PatientActivity.class);
		ListView rows = list.findViewById(R.id.listPatient);
		// his own patients and his group's, not Dr. Rao's
		assertTrue(names(rows).containsAll(List.of("Ravi Kulkarni", "Arjun Nair")));
		assertFalse(names(rows).contains("Meera Iyer"));

		// After filtering by the group, every remaining row must carry the group's parent id,
		// checked in the loop below.
		select(list.findViewById(R.id.spnUser), "Heart Care Group");
		assertTrue(names(rows).contains("Arjun Nair"));
		for (PatientData p : patients(rows)) {
			assertEquals(Long.valueOf(201), p.getParentId());
		}
		select(list.findViewById(R.id.spnUser), "All");

		ToggleButton byName = list.findViewById(R.id.tglName);
		// The expected order is the list before the tap, sorted by upper-cased full name;
		// List.sort is stable, so rows with equal names keep their earlier order.
		List<PatientData> before = patients(rows);
		byName.performClick();
		before.sort(Comparator.comparing(p -> (p.getfName() + " " + p.getlName()).toUpperCase()));
		assertEquals(before, patients(rows));
		// by last visit: the second tap puts the latest visits first and the unvisited last
		ToggleButton byLastVisit = list.findViewById(R.id.tglNo);
		before = patients(rows);
		byLastVisit.performClick();
		byLastVisit.performClick();
		// A missing last visit maps to the empty string, which sorts first ascending and so last
		// once reversed; keys "B", "A" and null come out as B, A, null.
		before.sort(Comparator.comparing((PatientData p) -> p.getLastVisitDate() == null ? "" : p.getLastVisitDate()).reversed());
		assertEquals(before, patients(rows));

		// a search that matches nobody shows the empty label; then one by mobile number
		search(list, "zzqx");
		// No rows and the not-found label both show that the search text filters on more than the
		// first name.
		assertEquals(0, rows.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.findViewById(R.id.lblFNF).getVisibility());
		search(list, "9822012345");
		assertEquals(List.of("Ravi Kulkarni"), names(rows));

		PatientData ravi = patients(rows).get(0);
		String[] choices = {"Last Visit Summary", "Brief Visit Note", "Current Visit Summary", "View Prescription", "Add Appointment"};
		Class<?>[] screens = {LastVisitSummaryActivity.class, BriefVisitNoteActivity.class, CurrentVisitSummaryActivity.class,
				PrescriptionListActivity.class, AppointmentActivity.class};
		for (int i = 0; i < choices.length; i++) {
			// A freshly built row view at position 0 with id 0 is passed to performItemClick,
			// which calls the list's item listener as a tap on the first row would.
			rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
			assertEquals(List.of(choices), dialogItems());
			chooseInDialog(choices[i]);
			Intent screen = TestServer.awaitStarted(screens[i]);
			// Each screen gets the server user id under "patient_user_id" and the local row id
			// under "_id"; both are checked on every pass.
			assertEquals(Long.valueOf(501), screen.getExtras().get("patient_user_id"));
			assertEquals(ravi.getId(), screen.getExtras().get("_id"));
		}
	}

	@Test
	public void registrationIsSavedPendingThenUploadedAndThenListed() throws Exception {
		Activity dashboard = signIn("drrao", "doctor456");
		Activity form = open(dashboard, "Registration form", PatientRegistrationActivity.class);
		String firstName = freshName();
		select(form.findViewById(R.id.spnName), "Dr. Sunita Rao");
		// the referral assigned to Dr. Rao and to no group
		Spinner referrals = form.findViewById(R.id.spnReferral);
		// Two entries mean one referral beyond position 0, and setSelection(1) picks it; after the
		// upload it shows up as the server's ReferredByID.
		assertEquals(2, referrals.getCount());
		referrals.setSelection(1);
		type(form, R.id.txtLName, "Patil");
		type(form, R.id.txtMobileNo, freshMobile());
		// the first name forgotten
		form.findViewById(R.id.btnSubmit).performClick();
		assertEquals(app.getString(R.string.first_name_req_err_msg), String.valueOf(((EditText) form.findViewById(R.id.txtFName)).getError()));
		assertTrue(patientsNamed(firstName).isEmpty());

		type(form, R.id.txtFName, firstName);
		form.findViewById(R.id.btnSubmit).performClick();
		// A valid submit finishes the form and stores the row locally as fresh, with no server
		// user id yet.
		assertTrue(form.isFinishing());
		PatientData saved = patientsNamed(firstName).get(0);
		assertTrue(saved.isFresh());
		assertNull(saved.getUserId());
		assertEquals(Long.valueOf(103), saved.getParentId());
		// an appointment booked for it before the upload refers to it by its local id
		AppointmentData appointment = new AppointmentData();
		// The appointment points at the patient's local id; after the sync the same row must hold
		// the server-assigned user id, checked further down.
		appointment.setUserId(saved.getId());
		appointment.setActiveLoginId(103L);
		SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
		long appointmentId = new AppointmentDAO(app, db).create(appointment);
		db.close();

		sync();

		PatientData uploaded = patientsNamed(firstName).get(0);
		assertFalse(uploaded.isFresh());
		// The server's copy, found by the unique first name, supplies the user id the local row
		// must now match.
		JsonObject onServer = TestServer.serverRow("Patients", "FName", firstName);
		assertEquals(onServer.get("UserID").getAsLong(), uploaded.getUserId().longValue());
		assertEquals(152, onServer.get("ReferredByID").getAsLong());
		db = new DatabaseHelper(app).getReadableDatabase();
		assertEquals(uploaded.getUserId(), new AppointmentDAO(app, db).findByPrimaryKey(appointmentId).getUserId());
		db.close();
		Activity list = open(dashboard, "Patients list", PatientActivity.class);
		search(list, firstName);
		assertEquals(List.of(firstName + " Patil"), names(list.findViewById(R.id.listPatient)));
	}

	@Test
	public void refusedRegistrationIsListedCorrectedAndSentAgain() {
		Activity dashboard = signIn("drmehta", "doctor123");
		// the seed's Ravi Kulkarni registered again: same first name and mobile, refused with 102
		Activity form = open(dashboard, "Registration form", PatientRegistrationActivity.class);
		select(form.findViewById(R.id.spnName), "Dr. Anil Mehta");
		type(form, R.id.txtFName, "Ravi");
		type(form, R.id.txtLName, "Kulkarni");
		type(form, R.id.txtMobileNo, "9822012345");
		form.findViewById(R.id.btnSubmit).performClick();
		sync();
		// The duplicate first name and mobile make the upload come back refused, and refused()
		// returns rows for the signed-in user.
		assertEquals(Long.valueOf(102), refused().get(0).getErrorCode());

		Activity cancelled = open(dashboard, "Registration cancellation list", PatientRegCancellationActivity.class);
		ListView rows = cancelled.findViewById(R.id.listTags);
		assertEquals(List.of("Ravi Kulkarni"), names(rows));
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		// The cancellation screen swaps its list for a form inside the same activity, so the wait
		// is for the form fields to appear.
		TestServer.idleUntil(() -> cancelled.findViewById(R.id.txtFName) != null);
		assertEquals("Ravi", text(cancelled, R.id.txtFName));
		assertEquals("9822012345", text(cancelled, R.id.txtMobileNo));
		// the mobile number emptied by mistake, then a new one
		type(cancelled, R.id.txtMobileNo, "");
		cancelled.findViewById(R.id.btnSubmit).performClick();
		assertEquals(app.getString(R.string.cont_num_req), String.valueOf(((EditText) cancelled.findViewById(R.id.txtMobileNo)).getError()));
		String mobile = freshMobile();
		type(cancelled, R.id.txtMobileNo, mobile);
		cancelled.findViewById(R.id.btnSubmit).performClick();
		// After a valid resubmit the list comes back, and it is empty because the row is no longer
		// refused.
		TestServer.idleUntil(() -> cancelled.findViewById(R.id.listTags) != null);
		assertEquals(0, ((ListView) cancelled.findViewById(R.id.listTags)).getAdapter().getCount());
		// Filtering on the fresh mobile separates the resubmitted row from the seeded patient with
		// the same first name.
		PatientData pending = patientsNamed("Ravi").stream().filter(p -> mobile.equals(p.getMobileNo())).findFirst().get();
		assertTrue(pending.isFresh());

		sync();

		assertTrue(refused().isEmpty());
		PatientData accepted = patientsNamed("Ravi").stream().filter(p -> mobile.equals(p.getMobileNo())).findFirst().get();
		assertFalse(accepted.isFresh());
		assertNotNull(accepted.getUserId());
	}

	private Activity signIn(String userName, String password) {
		// Each call signs in and syncs again, so a test that calls it twice gets a second
		// dashboard on a newly synced state.
		TestServer.signInAndSync(userName, password);
		return Robolectric.buildActivity(DashboardActivity.class, TestServer.dashboardIntent()).setup().get();
	}

	/** Runs the sync the app runs after the first launch: uploads, then downloads. */
	private void sync() {
		// handleIntent runs the service's work on the test thread, so the call returns only once
		// the upload and download have finished.
		Robolectric.buildIntentService(AutoSyncService.class, new Intent(app, AutoSyncService.class))
				.create().handleIntent();
	}

	private Activity open(Activity dashboard, String patientChoice, Class<? extends Activity> screen) {
		dashboard.findViewById(R.id.btnPatient).performClick();
		chooseInDialog(patientChoice);
		// Robolectric records started activities without launching them, so the recorded intent is
		// used to build and set up the target screen.
		return Robolectric.buildActivity(screen, TestServer.awaitStarted(screen)).setup().get();
	}

	private static void search(Activity list, String text) {
		type(list, R.id.txtSearchString, text);
		list.findViewById(R.id.btnSearch).performClick();
		TestServer.idleUntil(() -> true);
	}

	private static void select(Spinner spinner, String item) {
		for (int i = 0; i < spinner.getCount(); i++) {
			// The spinner's adapter must hold AssignToData, or the cast throws; doctors and groups
			// are both matched through getDoctorName.
			if (item.equals(((AssignToData) spinner.getItemAtPosition(i)).getDoctorName())) {
				spinner.setSelection(i);
				TestServer.idleUntil(() -> true);
				return;
			}
		}
		// A name the spinner does not offer fails the test here rather than silently keeping the
		// old selection.
		throw new AssertionError(item + " is not offered");
	}

	private static void type(Activity activity, int field, String text) {
		((EditText) activity.findViewById(field)).setText(text);
	}

	private static String text(Activity activity, int field) {
		return ((EditText) activity.findViewById(field)).getText().toString();
	}

	private static List<PatientData> patients(ListView rows) {
		// Items are copied in adapter order into a new list, so callers may sort it without
		// touching the adapter.
		List<PatientData> patients = new ArrayList<>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			patients.add((PatientData) rows.getAdapter().getItem(i));
		}
		return patients;
	}

	private static List<String> names(ListView rows) {
		List<String> names = new ArrayList<>();
		for (PatientData p : patients(rows)) {
			// Names are joined as "first last", the same form the tests compare against.
			names.add(p.getfName() + " " + p.getlName());
		}
		return names;
	}

	private List<PatientData> patientsNamed(String firstName) {
		// Each lookup opens its own handle and closes it before returning, so the test never holds
		// a handle across a sync.
		SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
		List<PatientData> found = new PatientDataDAO(app, db).findAllByField(PatientDataDAO.FNAME, firstName, "");
		db.close();
		return found;
	}

	private List<PatientData> refused() {
		SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
		// Only rows for the signed-in user id stored in settings are returned.
		List<PatientData> found = new PatientDataDAO(app, db).findAllCancelled(app.getSettings().getUserId());
		db.close();
		return found;
	}

	/** A first name no other test used (letters only, as the form wants). */
	private static String freshName() {
		StringBuilder name = new StringBuilder("Pt");
		// Each decimal digit of nanoTime becomes a letter from 'a', so digits "1205" give
		// "Ptbcaf"; the result holds letters only.
		for (char c : Long.toString(System.nanoTime()).toCharArray()) {
			name.append((char) ('a' + c - '0'));
		}
		return name.toString();
	}

	private static String freshMobile() {
		String digits = Long.toString(System.nanoTime());
		// The last eight digits of nanoTime follow "97", giving ten digits; substring throws if
		// the digit string is shorter than eight.
		return "97" + digits.substring(digits.length() - 8);
	}

	private static List<String> dialogItems() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Fails unless the latest dialog is still showing, which catches a click that opened
		// nothing new.
		assertTrue(dialog.isShowing());
		List<String> items = new ArrayList<>();
		for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
			items.add(String.valueOf(dialog.getListView().getAdapter().getItem(i)));
		}
		return items;
	}

	private static void chooseInDialog(String item) {
		int position = dialogItems().indexOf(item);
		// An entry that is not offered fails with its own text as the message; otherwise the entry
		// at its position is clicked.
		assertTrue(item, position >= 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
	}
}

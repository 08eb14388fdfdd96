/*
 * Drives the appointment and wait-list screens through Robolectric the way a user would. A test
 * signs in, picks an entry in a dashboard dialog, makes spinner selections, and calls the calendar
 * fragment's listener methods directly. It then reads results back from the local tables through
 * the DAOs and from the server through TestServer. Before reading, the helpers wait with
 * TestServer.idleUntil for asynchronous loads such as spinner adapters and fragment swaps. A sync
 * runs by clicking Sync now in settings and handling the AutoSyncService intent that starts in
 * place. Each helper that touches the database opens and closes its own handle.
 */
package com.zallator.meddocket.cms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.google.gson.JsonObject;
import com.zallator.meddocket.cms.MedDocketCMSApplication;
import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.TestServer;
import com.zallator.meddocket.cms.dao.AppointmentDAO;
import com.zallator.meddocket.cms.dao.PatientDataDAO;
import com.zallator.meddocket.cms.dao.WaitAppointmentDAO;
import com.zallator.meddocket.cms.model.AppointmentData;
import com.zallator.meddocket.cms.model.PatientData;
import com.zallator.meddocket.cms.service.AutoSyncService;
import com.zallator.meddocket.cms.settings.SettingsActivity;
import com.zallator.meddocket.cms.ui.fragment.patient.PatientAppointmentWaitListFragment;
import com.zallator.meddocket.cms.ui.fragment.patient.PatientAppointmentsAddFragment;
import com.zallator.meddocket.cms.ui.fragment.patient.PatientAppointmentsEditFragment;
import com.zallator.meddocket.cms.ui.fragment.patient.PatientAppointmentsFragment;
import com.zallator.meddocket.cms.ui.fragment.patient.PatientRegistrationBriefEditFragment;
import com.zallator.meddocket.cms.util.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The appointment and wait-list jobs, reached from the dashboard (or a patient's menu) after a
 * real sign-in and sync against the stand-in server. Seed: drmehta (101) sees himself and the
 * Heart Care Group (201); appointment 601 (Ravi Kulkarni, Dr. Mehta, Room 1, tomorrow 10:00,
 * synced), 602 (Arjun Nair, the group, unsynced patient); reception also sees Dr. Rao (103), whose
 * wait-list entry 701 (Meera Iyer, Room 2) is synced. WeekView draws nothing here, so taps reach
 * the calendar's own listener methods, as WeekView calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class AppointmentsTest {

	/**
	 * The stored format of start and end times. The tests compare only the first 16 characters
	 * (yyyy-MM-dd HH:mm).
	 */
	private static final SimpleDateFormat STAMP = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

	private MedDocketCMSApplication app;

	@Before
	public void setUp() {
		TestServer.get();
		app = (MedDocketCMSApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void calendarShowsThePickedDoctorsMonthColouredByLocationInEachView() {
		AppointmentActivity screen = openFromDashboard(signIn("drmehta", "doctor123"), "Appointment", AppointmentActivity.class);
		Spinner doctors = screen.findViewById(R.id.spnName);
		Spinner locations = screen.findViewById(R.id.spnLocation);

		// Picking the doctor fills the location spinner with Room 1. Ravi's event takes that
		// location's colour.
		select(doctors, "Dr. Anil Mehta");
		assertEquals("Sunrise Clinic, Room 1", String.valueOf(locations.getSelectedItem()));
		assertEquals(Color.parseColor("#1E88E5"), event(calendar(screen), "Ravi Kulkarni").getColor());

		select(doctors, "Heart Care Group");
		assertEquals(Color.parseColor("#E53935"), event(calendar(screen), "Arjun Nair").getColor());

		// the label picked again: no doctor, no locations, an empty calendar
		select(doctors, app.getString(R.string.spn_item_select_one));
		assertTrue(monthEvents(calendar(screen)).isEmpty());
		assertNull(locations.getAdapter());

		select(doctors, "Dr. Anil Mehta");
		SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
		// The expected count comes straight from the DAO for doctor 101 at location 401. The Today
		// item shows it in parentheses, for example Today(0) on a day with nothing booked.
		int today = new AppointmentDAO(app, db).findAllTodaysAppointmentByField("doctor_id", "101", "location_id", "401", null).size();
		db.close();
		Menu menu = shadowOf(screen).getOptionsMenu();
		assertEquals(app.getString(R.string.action_today) + "(" + today + ")", menu.findItem(R.id.action_today).getTitle().toString());
		WeekView weekView = screen.findViewById(R.id.weekView);
		// This array and the next run in parallel: week view shows 7 days, three-day view shows 3
		// and day view shows 1.
		int[] days = {7, 3, 1};
		int[] items = {R.id.action_week_view, R.id.action_three_day_view, R.id.action_day_view};
		for (int i = 0; i < items.length; i++) {
			assertTrue(shadowOf(screen).clickMenuItem(items[i]));
			assertEquals(days[i], weekView.getNumberOfVisibleDays());
		}
		int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		assertTrue(shadowOf(screen).clickMenuItem(R.id.action_today));
		// The view is drawn once onto an off-screen bitmap so it settles its first visible day
		// after Today is chosen, before that day is read.
		weekView.draw(new Canvas(Bitmap.createBitmap(weekView.getWidth(), weekView.getHeight(), Bitmap.Config.ARGB_8888)));
		assertEquals(dayOfYear, weekView.getFirstVisibleDay().get(Calendar.DAY_OF_YEAR));
	}

	@Test
	public void bookingFromAPatientsMenuSavesItPendingUploadAndShowsItOnTheCalendar() {
		Activity dashboard = signIn("drmehta", "doctor123");
		dashboard.findViewById(R.id.btnPatient).performClick();
		chooseInDialog("Patients list");
		Activity patients = Robolectric.buildActivity(PatientActivity.class, nextStarted(PatientActivity.class)).setup().get();
		ListView list = patients.findViewById(R.id.listPatient);
		// The patient list loads asynchronously, so the test waits for its adapter before scanning
		// it.
		TestServer.idleUntil(() -> list.getAdapter() != null);
		// Row stays at -1 if user 501 is missing, and getView then fails the test.
		int row = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (Long.valueOf(501).equals(((PatientData) list.getAdapter().getItem(i)).getUserId())) {
				row = i;
			}
		}
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		chooseInDialog(app.getString(R.string.lbl_add_appointments));
		AppointmentActivity screen = Robolectric.buildActivity(AppointmentActivity.class, nextStarted(AppointmentActivity.class)).setup().get();
		select(screen.findViewById(R.id.spnName), "Dr. Anil Mehta");

		// a past slot only tells so
		Calendar past = Calendar.getInstance();
		// One hour before now is always in the past, so the screen only shows a toast and does not
		// open the form.
		past.add(Calendar.HOUR_OF_DAY, -1);
		calendar(screen).onEmptyViewClicked(past);
		assertEquals(app.getString(R.string.time_slot_past_msg), ShadowToast.getTextOfLatestToast());

		// tomorrow 15:00 is between Dr. Mehta's hours at Room 1 (09-13, 17-20)
		Calendar slot = tomorrowAt(15);
		calendar(screen).onEmptyViewClicked(slot);
		// The form is prefilled from the chosen patient 501, and the doctor stays the one picked
		// on the calendar.
		TestServer.idleUntil(() -> shown(screen) instanceof PatientAppointmentsAddFragment);
		assertEquals("Ravi", text(screen, R.id.autoTxtFName));
		assertEquals("Kulkarni", text(screen, R.id.autoTxtLName));
		assertEquals("9822012345", text(screen, R.id.txtContNo));
		assertEquals("Dr. Anil Mehta", String.valueOf(((Spinner) screen.findViewById(R.id.spnName)).getSelectedItem()));

		// Submitting outside the doctor's hours raises a warning dialog, and its positive button
		// books the appointment anyway.
		screen.findViewById(R.id.btnSubmit).performClick();
		AlertDialog unavailable = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.doc_unavailable_msg_for_appointment), shadowOf(unavailable).getMessage().toString());
		unavailable.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// An always-true condition serves here as a plain idle step, so the save runs before the
		// toast is read.
		TestServer.idleUntil(() -> true);
		assertEquals(app.getString(R.string.appointment_add_success_sync_to_update_appointment), ShadowToast.getTextOfLatestToast());

		// The new row is the only one for doctor 101 without a server appointment id, because 601
		// is already synced.
		AppointmentData saved = appointments("doctor_id", "101").stream()
				.filter(a -> a.getAppointmentId() == null).findFirst().get();
		assertTrue(saved.isFresh());
		assertEquals(Long.valueOf(501), saved.getUserId());
		assertEquals(Long.valueOf(401), saved.getLocationId());
		// Only the first 16 characters are compared because tomorrowAt keeps the current seconds
		// and milliseconds. For example, 15:00:27.350 and a saved 15:00:00.000 both start with the
		// same yyyy-MM-dd 15:00.
		assertEquals(STAMP.format(slot.getTime()).substring(0, 16), saved.getStartTime().substring(0, 16));

		shadowOf(screen).clickMenuItem(android.R.id.home);
		TestServer.idleUntil(() -> shown(screen) instanceof PatientAppointmentsFragment);
		List<String> names = new ArrayList<>();
		for (WeekViewEvent event : monthEvents(calendar(screen))) {
			// Each entry reads like "Ravi Kulkarni 15", name plus start hour, so the check matches
			// both at once.
			names.add(event.getName() + " " + event.getStartTime().get(Calendar.HOUR_OF_DAY));
		}
		assertTrue(names.toString(), names.contains("Ravi Kulkarni 15"));
	}

	@Test
	public void editingAnAppointmentCanMoveItToTheWaitList() {
		AppointmentActivity screen = openFromDashboard(signIn("drmehta", "doctor123"), "Appointment", AppointmentActivity.class);
		select(screen.findViewById(R.id.spnName), "Dr. Anil Mehta");
		calendar(screen).onEventClick(event(calendar(screen), "Ravi Kulkarni"), new RectF());
		// 601 is synced: no Registration button
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.app_edit_desc), shadowOf(choice).getMessage().toString());
		// The negative button is the Registration choice, and it is hidden here.
		assertEquals(View.GONE, choice.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.idleUntil(() -> shown(screen) instanceof PatientAppointmentsEditFragment);
		// The date and time picker area is hidden in the edit form.
		assertEquals(View.GONE, screen.findViewById(R.id.layoutPicker).getVisibility());
		assertEquals("Ravi", text(screen, R.id.autoTxtFName));

		EditText lastName = screen.findViewById(R.id.autoTxtLName);
		lastName.setText("Kulkarni2");
		screen.findViewById(R.id.btnSubmit).performClick();
		// A digit in a name is refused with this error, which is also why freshName replaces
		// digits.
		assertEquals(app.getString(R.string.name_invalid_err_msg), String.valueOf(lastName.getError()));

		// a Tuesday is judged by Tuesday's hours at Room 1, not by Monday's
		mondayFromTwoPm(401);
		((TextView) screen.findViewById(R.id.txtAppontDate)).setText(new SimpleDateFormat("dd-MM-yyyy").format(nextTuesdayAt(10).getTime()));
		// The availability check is called directly, so the day-of-week rule is tested without a
		// submit.
		assertTrue(((PatientAppointmentsEditFragment) shown(screen)).isDoctorAvailable());

		lastName.setText("Kulkarni");
		((CheckBox) screen.findViewById(R.id.chkWaitList)).setChecked(true);
		screen.findViewById(R.id.btnSubmit).performClick();
		TestServer.idleUntil(() -> true);
		assertEquals(app.getString(R.string.appointment_add_success_sync_to_update_appointment), ShadowToast.getTextOfLatestToast());
		// The appointment row leaves appointments and reappears as a pending wait entry that keeps
		// appointment_id 601.
		assertNull(appointments("appointment_id", "601").stream().findFirst().orElse(null));
		AppointmentData waiting = waitEntries("appointment_id", "601").get(0);
		assertTrue(waiting.isWait());
		assertTrue(waiting.isFresh());
		// Dr. Rao's entry, which had the same local row number in its own table, is still there
		assertEquals("Meera", waitEntries("wait_appointment_id", "701").get(0).getfName());
	}

	@Test
	public void aNewPatientsAppointmentAsksForASyncBeforeRegistrationAndAVisitedOneOnlySaysSo() throws Exception {
		Activity dashboard = signIn("drmehta", "doctor123");
		String neha = freshName("Neha");
		// A pending group appointment (doctor 201, location 403) for a patient the server does not
		// know yet.
		pending(neha, 201, 403, false);
		AppointmentActivity screen = openFromDashboard(dashboard, "Appointment", AppointmentActivity.class);
		select(screen.findViewById(R.id.spnName), "Heart Care Group");
		// Taken before the other event is clicked because its local id is needed later to edit the
		// row.
		WeekViewEvent arjun = event(calendar(screen), "Arjun Nair");

		// a new patient's appointment that has not been uploaded yet
		calendar(screen).onEventClick(event(calendar(screen), neha + " Joshi"), new RectF());
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.app_edit_and_reg_desc), shadowOf(choice).getMessage().toString());
		// Registration is refused until a sync has uploaded the new patient.
		choice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestServer.idleUntil(() -> true);
		assertEquals(app.getString(R.string.sync_to_register_patient), ShadowToast.getTextOfLatestToast());

		// the same appointment once the doctor has seen the patient
		SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
		AppointmentDAO dao = new AppointmentDAO(app, db);
		// The event id is the appointment's local row key, so findByPrimaryKey loads the same row.
		AppointmentData visited = dao.findByPrimaryKey(arjun.getId());
		visited.setAppointmentStatus("Visited");
		dao.update(visited);
		db.close();
		// The reset lets the later null check prove that no dialog opened for a visited
		// appointment.
		ShadowAlertDialog.reset();
		calendar(screen).onEventClick(arjun, new RectF());
		assertEquals(app.getString(R.string.appointment_completed_msg), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void registeringAnAppointmentsPatientCompletesThePatientTheDeviceHolds() throws Exception {
		Activity dashboard = signIn("drmehta", "doctor123");
		AppointmentActivity screen = openFromDashboard(dashboard, "Appointment", AppointmentActivity.class);
		select(screen.findViewById(R.id.spnName), "Heart Care Group");
		// 602 is on the server, its patient (user 503) not registered
		calendar(screen).onEventClick(event(calendar(screen), "Arjun Nair"), new RectF());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestServer.idleUntil(() -> shown(screen) instanceof PatientRegistrationBriefEditFragment);
		// The registration form is prefilled from the patient the device holds. The dob is shown
		// as dd-MM-yyyy, while the stored form starts with yyyy-MM-dd.
		assertEquals("Arjun", text(screen, R.id.txtFName));
		assertEquals("27-02-1962", text(screen, R.id.txtDob));
		assertEquals("22 Camp, Pune 411001", text(screen, R.id.txtAddress));
		screen.findViewById(R.id.btnSubmit).performClick();
		TestServer.idleUntil(() -> shown(screen) instanceof PatientAppointmentsFragment);

		dashboard.findViewById(R.id.btnSettings).performClick();
		syncNow(Robolectric.buildActivity(SettingsActivity.class, nextStarted(SettingsActivity.class)).setup().get());
		// The upload makes the server assign Arjun a MedDocketID other than his user id.
		String medDocketId = TestServer.serverRow("Patients", "FName", "Arjun").get("MedDocketID").getAsString();
		assertFalse(medDocketId.equals("503"));
		SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
		List<PatientData> held = new PatientDataDAO(app, db).findByUserId(503L);
		db.close();
		// One local patient row for user 503 means the downloaded patient completed the held row
		// rather than adding a second one.
		assertEquals(1, held.size());
		assertEquals(medDocketId, held.get(0).getMedDocketId());
		assertTrue(held.get(0).getDob().startsWith("1962-02-27"));
		// After registration, the same event no longer offers the Registration button.
		calendar(screen).onEventClick(event(calendar(screen), "Arjun Nair"), new RectF());
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.app_edit_desc), shadowOf(choice).getMessage().toString());
		assertEquals(View.GONE, choice.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void pickingASuggestedPatientBooksTheAppointmentUnderThatPatient() {
		AppointmentActivity screen = openFromDashboard(signIn("reception", "front123"), "Appointment", AppointmentActivity.class);
		select(screen.findViewById(R.id.spnName), "Dr. Sunita Rao");
		// The slot is chosen for a Tuesday, because a later step moves only Monday's hours at Room
		// 2.
		calendar(screen).onEmptyViewClicked(nextTuesdayAt(10));
		TestServer.idleUntil(() -> shown(screen) instanceof PatientAppointmentsAddFragment);
		select(screen.findViewById(R.id.spnPatientType), "Existing patient");
		select(screen.findViewById(R.id.spnAppontType), "Consultation");

		AutoCompleteTextView firstName = screen.findViewById(R.id.autoTxtFName);
		firstName.setText("Mee");
		// Suggestions for the typed prefix load asynchronously. The drop-down must be shown before
		// a completion can be committed.
		TestServer.idleUntil(() -> firstName.getAdapter().getCount() > 0);
		firstName.showDropDown();
		TestServer.idleUntil(() -> true);
		// Committing completion position 0 takes the first suggestion and fills the first and last
		// name from that patient.
		firstName.onCommitCompletion(new CompletionInfo(0, 0, null));
		assertEquals("Meera", text(screen, R.id.autoTxtFName));
		assertEquals("Iyer", text(screen, R.id.autoTxtLName));

		// Tuesday 10:00 is in Dr. Rao's Tuesday hours at Room 2, though not in Monday's
		mondayFromTwoPm(402);
		screen.findViewById(R.id.btnSubmit).performClick();
		TestServer.idleUntil(() -> true);
		assertEquals(app.getString(R.string.appointment_add_success_sync_to_update_appointment), ShadowToast.getTextOfLatestToast());
		AppointmentData saved = appointments("doctor_id", "103").stream()
				.filter(a -> a.getAppointmentId() == null).findFirst().get();
		// The appointment is filed under the suggested patient's user id, name and contact number,
		// not as a new patient.
		assertEquals(Long.valueOf(502), saved.getUserId());
		assertEquals("Meera", saved.getfName());
		assertEquals("Iyer", saved.getlName());
		assertEquals("9822054321", saved.getContactNo());
	}

	@Test
	public void confirmingWaitListEntriesBooksANeverSyncedOneAndMarksASyncedOneConfirmed() {
		Activity dashboard = signIn("reception", "front123");
		String veda = freshName("Veda");
		// The local key of Veda's wait row is kept to check later that the row is gone.
		long vedaRow = pending(veda, 103, 402, true).getId();
		WaitAppointmentActivity screen = openFromDashboard(dashboard, "Wait appointment", WaitAppointmentActivity.class);
		select(screen.findViewById(R.id.spnName), "Dr. Sunita Rao");
		assertEquals("Sunrise Clinic, Room 2", String.valueOf(((Spinner) screen.findViewById(R.id.spnLocation)).getSelectedItem()));
		// The two entries for Dr. Rao at Room 2 are Meera's synced 701 and Veda's pending row.
		assertEquals(2, ((ListView) screen.findViewById(R.id.listTags)).getAdapter().getCount());

		openEntry(screen, veda);
		assertEquals(veda + " Joshi", text(screen, R.id.txtPatientName));
		// no start time yet
		screen.findViewById(R.id.btnSubmit).performClick();
		assertEquals(app.getString(R.string.appointment_start_time_req), ShadowToast.getTextOfLatestToast());
		// an end before the start is refused; the end shown, 12:30, is the one saved
		pickTime(screen, R.id.txtStartTime, 12, 0);
		pickTime(screen, R.id.txtEndTime, 12, 30);
		pickTime(screen, R.id.txtEndTime, 11, 0);
		assertEquals(app.getString(R.string.end_time_invalid_err_msg), ShadowToast.getTextOfLatestToast());
		submitConfirmation(screen);
		AppointmentData booked = appointments("doctor_id", "103").stream().filter(a -> veda.equals(a.getfName())).findFirst().get();
		assertTrue(booked.isFresh());
		assertFalse(booked.isWait());
		// In "yyyy-MM-dd HH:mm:ss.SSS", characters 10 to 15 are the space and the hours and
		// minutes, hence " 12:00".
		assertEquals(" 12:00", booked.getStartTime().substring(10, 16));
		assertEquals(" 12:30", booked.getEndTime().substring(10, 16));
		// A never-synced entry becomes an appointment, and its wait row is deleted.
		assertNull(waitEntry(vedaRow));
		// 602, which had the same local row number in its own table, is still there
		assertEquals("Arjun", appointments("appointment_id", "602").get(0).getfName());

		// The entry is read before confirming so its original date can be compared with the
		// confirmed start.
		AppointmentData meera = openEntry(screen, "Meera");
		confirm(screen, 10);
		AppointmentData confirmed = waitEntry(meera.getId());
		assertTrue(confirmed.isConfirm());
		assertTrue(confirmed.isFresh());
		// Confirming keeps the entry's own date and replaces only the time, with 10:00 coming from
		// confirm(screen, 10).
		assertEquals(meera.getStartTime().substring(0, 10) + " 10:00", confirmed.getStartTime().substring(0, 16));
		// the list, shown again, reloads without them
		assertEquals(0, ((ListView) screen.findViewById(R.id.listTags)).getAdapter().getCount());
	}

	@Test
	public void syncUploadsAppointmentsAndConfirmationsAndDownloadsTheServersAppointments() throws Exception {
		Activity dashboard = signIn("drmehta", "doctor123");
		// what the booking screen leaves: an appointment and a wait-list entry, both pending upload
		String tara = freshName("Tara");
		String uma = freshName("Uma");
		// Both rows are kept by local key, because the sync fills in their server ids.
		long appointmentRow = pending(tara, 101, 401, false).getId();
		long waitRow = pending(uma, 101, 401, true).getId();

		dashboard.findViewById(R.id.btnSettings).performClick();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, nextStarted(SettingsActivity.class)).setup().get();
		syncNow(settings);
		JsonObject uploaded = TestServer.serverRow("Appointments", "FName", tara);
		JsonObject waiting = TestServer.serverRow("WaitAppointments", "FName", uma);
		AppointmentData appointment = appointments("_id", String.valueOf(appointmentRow)).get(0);
		assertFalse(appointment.isFresh());
		// The server's new AppointmentID is written back to the local row, which is no longer
		// pending.
		assertEquals(uploaded.get("AppointmentID").getAsLong(), appointment.getAppointmentId().longValue());
		AppointmentData wait = waitEntry(waitRow);
		assertFalse(wait.isFresh());
		assertEquals(waiting.get("WaitAppointmentID").getAsLong(), wait.getWaitAppointmentId().longValue());

		// what confirming the entry leaves; the next sync turns it into an appointment
		SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
		// These flags set by hand match what confirming a synced entry leaves: confirmed, no
		// longer waiting, pending upload.
		wait.setConfirm(true);
		wait.setWait(false);
		wait.setFresh(true);
		new WaitAppointmentDAO(app, db).update(wait);
		db.close();
		syncNow(settings);
		JsonObject booked = TestServer.serverRow("Appointments", "FName", uma);
		assertFalse(waitEntry(waitRow).isFresh());
		// After the second sync, the wait row carries the server appointment it became. That
		// appointment is also downloaded into appointments.
		assertEquals(booked.get("AppointmentID").getAsLong(), waitEntry(waitRow).getAppointmentId().longValue());
		AppointmentData downloaded = appointments("appointment_id", booked.get("AppointmentID").getAsString()).get(0);
		assertEquals(uma, downloaded.getfName());
	}

	/** A row as the booking screen saves it for a new patient: tomorrow 11:00-11:30, pending upload. */
	private AppointmentData pending(String firstName, long doctorId, long locationId, boolean wait) {
		Calendar start = tomorrowAt(11);
		AppointmentData data = new AppointmentData();
		data.setActiveLoginId(app.getSettings().getUserId());
		data.setParentId(app.getSettings().getParentId());
		data.setAppTypeId(1L);
		data.setfName(firstName);
		data.setlName("Joshi");
		data.setContactNo("9890000000");
		data.setDoctorId(doctorId);
		data.setStartTime(STAMP.format(start.getTime()));
		start.add(Calendar.MINUTE, 30);
		data.setEndTime(STAMP.format(start.getTime()));
		// Doctor id 201 is the group in the seed, so it gets the Group flag.
		data.setFlag(doctorId == 201 ? "Group" : "Individual");
		data.setLocationId(locationId);
		// Location colours: 401 is blue, 402 is green, and any other location is red.
		data.setLocationColor(locationId == 401 ? "#1E88E5" : locationId == 402 ? "#43A047" : "#E53935");
		data.setActive(true);
		data.setWait(wait);
		data.setDateCreated(STAMP.format(Calendar.getInstance().getTime()));
		data.setFresh(true);
		SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
		// A DAO failure becomes an AssertionError. The finally block closes the handle either way.
		try {
			if (wait) {
				new WaitAppointmentDAO(app, db).createOrUpdate(data);
			} else {
				new AppointmentDAO(app, db).createOrUpdate(data);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		} finally {
			db.close();
		}
		// Callers read getId() on the returned object as the local row key.
		return data;
	}

	/** The location's Monday hours start at 14:00, so a morning is outside them. */
	private void mondayFromTwoPm(long locationId) {
		SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
		// Only the first Monday range changes, and the other days' hours stay as seeded, so a
		// Tuesday slot still shows whether Tuesday's own hours are used.
		db.execSQL("update ind_dr_location set mon_frm_time1 = '14:00', mon_to_time1 = '15:00' where location_id = ?",
				new Object[] {locationId});
		db.close();
	}

	/**
	 * Seconds and milliseconds stay as they are now. For example, at 09:41:27.350, tomorrowAt(15)
	 * gives tomorrow at 15:00:27.350.
	 */
	private static Calendar tomorrowAt(int hour) {
		Calendar time = Calendar.getInstance();
		time.add(Calendar.DAY_OF_MONTH, 1);
		time.set(Calendar.HOUR_OF_DAY, hour);
		time.set(Calendar.MINUTE, 0);
		return time;
	}

	/**
	 * The search starts from tomorrow, so it never returns today. When today is a Tuesday, it
	 * returns the Tuesday a week later.
	 */
	private static Calendar nextTuesdayAt(int hour) {
		Calendar time = tomorrowAt(hour);
		while (time.get(Calendar.DAY_OF_WEEK) != Calendar.TUESDAY) {
			time.add(Calendar.DAY_OF_MONTH, 1);
		}
		return time;
	}

	private static String freshName(String start) {
		// nanoTime in base 36 gives a unique suffix, and its digits become x because names with
		// digits are refused. For example, "ab3k9" becomes "abxkx", giving "Nehaabxkx".
		return start + Long.toString(System.nanoTime(), 36).replaceAll("[0-9]", "x");
	}

	/**
	 * The entry is clicked by first name, and the method returns once the wait-list form is shown.
	 * The returned entry is the row as listed, before any change.
	 */
	private AppointmentData openEntry(Activity screen, String firstName) {
		ListView list = screen.findViewById(R.id.listTags);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			AppointmentData entry = (AppointmentData) list.getAdapter().getItem(i);
			if (firstName.equals(entry.getfName())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				TestServer.idleUntil(() -> shown(screen) instanceof PatientAppointmentWaitListFragment);
				return entry;
			}
		}
		throw new AssertionError(firstName + " is not waiting");
	}

	/** Picks hour:00 to hour:30 on the entry's own date and confirms; the list comes back. */
	private void confirm(Activity screen, int hour) {
		pickTime(screen, R.id.txtStartTime, hour, 0);
		pickTime(screen, R.id.txtEndTime, hour, 30);
		submitConfirmation(screen);
	}

	private void submitConfirmation(Activity screen) {
		screen.findViewById(R.id.btnSubmit).performClick();
		// The wait until the confirmation form is replaced means the list is back before the toast
		// is checked.
		TestServer.idleUntil(() -> !(shown(screen) instanceof PatientAppointmentWaitListFragment));
		assertEquals(app.getString(R.string.appointment_add_success_sync_to_update_appointment), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Returns the first event in this month with that exact name, and fails the test if there is
	 * none.
	 */
	private static WeekViewEvent event(PatientAppointmentsFragment calendar, String name) {
		for (WeekViewEvent event : monthEvents(calendar)) {
			if (name.equals(event.getName())) {
				return event;
			}
		}
		throw new AssertionError(name + " is not on the calendar");
	}

	/**
	 * Clicking Sync now starts the service. Its intent is then handled synchronously, so the sync
	 * has finished when this returns.
	 */
	private void syncNow(SettingsActivity settings) {
		settings.findViewById(R.id.btnSyncNow).performClick();
		Intent sync = TestServer.awaitStarted(AutoSyncService.class);
		Robolectric.buildIntentService(AutoSyncService.class, sync).create().handleIntent();
	}

	private void pickTime(Activity screen, int field, int hour, int minute) {
		screen.findViewById(field).performClick();
		// The latest dialog is the picker just opened by clicking the field.
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * The list is fully built before the finally block closes the handle.
	 */
	private List<AppointmentData> appointments(String field, String value) {
		SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
		try {
			return new AppointmentDAO(app, db).findAllByField(field, value, null);
		} finally {
			db.close();
		}
	}

	private List<AppointmentData> waitEntries(String field, String value) {
		SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
		try {
			return new WaitAppointmentDAO(app, db).findAllByField(field, value, null);
		} finally {
			db.close();
		}
	}

	/**
	 * Returns null when the row no longer exists, which the check on Veda's deleted row relies on.
	 */
	private AppointmentData waitEntry(long id) {
		SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
		try {
			return new WaitAppointmentDAO(app, db).findByPrimaryKey(id);
		} catch (Exception e) {
			throw new AssertionError(e);
		} finally {
			db.close();
		}
	}

	private Activity signIn(String userName, String password) {
		TestServer.signInAndSync(userName, password);
		return Robolectric.buildActivity(DashboardActivity.class, TestServer.dashboardIntent()).setup().get();
	}

	/**
	 * The Appointments button opens a dialog whose items, such as "Appointment" and "Wait
	 * appointment", each start their own activity.
	 */
	private <T extends Activity> T openFromDashboard(Activity dashboard, String item, Class<T> screen) {
		dashboard.findViewById(R.id.btnAppointments).performClick();
		chooseInDialog(item);
		return Robolectric.buildActivity(screen, nextStarted(screen)).setup().get();
	}

	private static Fragment shown(Activity screen) {
		return screen.getFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/**
	 * Waits until the calendar fragment is in the container, so callers never get a form fragment
	 * cast as the calendar.
	 */
	private static PatientAppointmentsFragment calendar(Activity screen) {
		TestServer.idleUntil(() -> shown(screen) instanceof PatientAppointmentsFragment);
		return (PatientAppointmentsFragment) shown(screen);
	}

	/** The events WeekView loads for the current month. */
	private static List<WeekViewEvent> monthEvents(PatientAppointmentsFragment calendar) {
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so adding 1 passes a month counted from 1. For example,
		// March is passed as 3.
		return calendar.onMonthChange(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
	}

	/**
	 * The spinner's adapter may load asynchronously. Items are matched by their string form, and
	 * the method idles once after selecting so listeners run.
	 */
	private static void select(Spinner spinner, String item) {
		TestServer.idleUntil(() -> spinner.getAdapter() != null);
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			if (item.equals(String.valueOf(spinner.getAdapter().getItem(i)))) {
				spinner.setSelection(i);
				TestServer.idleUntil(() -> true);
				return;
			}
		}
		throw new AssertionError(item + " is not offered");
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the item whose string form matches in the latest alert dialog, and fails the test if
	 * the item is not offered.
	 */
	private static void chooseInDialog(String item) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
			if (item.equals(String.valueOf(dialog.getListView().getAdapter().getItem(i)))) {
				shadowOf(dialog).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError(item + " is not offered");
	}

	/** The next started activity of that class, skipping others (such as the overlay settings). */
	private Intent nextStarted(Class<?> screen) {
		return TestServer.awaitStarted(screen);
	}
}

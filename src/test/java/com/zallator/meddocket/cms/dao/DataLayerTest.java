/*
 * Checks the DAO queries against a real SQLite database that DatabaseHelper builds under
 * Robolectric. Each test writes a few rows through a DAO's create method, then asserts which rows
 * one finder returns and in what order. setUp opens one writable handle that every DAO in the test
 * shares, and tearDown closes it. Small static builders fill only the fields a query reads, and
 * names turns the expected values into a list that assertEquals can compare with the query
 * results.
 */
package com.zallator.meddocket.cms.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallator.meddocket.cms.model.AppointmentData;
import com.zallator.meddocket.cms.model.DDMMasterData;
import com.zallator.meddocket.cms.model.PatientData;
import com.zallator.meddocket.cms.model.ReferralData;
import com.zallator.meddocket.cms.model.UserData;
import com.zallator.meddocket.cms.util.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

/**
 * The DAO rules the sign-in, sync and prescription jobs rest on, on the schema DatabaseHelper
 * builds.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	private Context context;
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// All DAOs in a test share this handle, so rows written by one DAO are visible to another;
		// the referral test relies on this, since it needs user rows before referral rows.
		db = new DatabaseHelper(context).getWritableDatabase();
	}

	@After
	public void tearDown() {
		// Closed after each test so the next setUp opens its own helper and handle.
		db.close();
	}

	@Test
	public void signInNeedsNameAndPasswordAndAnAllowedUserType() throws DAOException {
		UserDataDAO dao = new UserDataDAO(context, db);
		dao.create(user(7L, "anna", "secret", 3L));
		// The two accounts have the same password and differ only in user type.
		dao.create(user(8L, "lab", "secret", 18L));

		assertEquals(Long.valueOf(7L), dao.findByUserNamePassword("anna", "secret").getUserId());
		// A wrong password gives null rather than an exception.
		assertNull(dao.findByUserNamePassword("anna", "wrong"));
		// The right name and password still give null on the type 18 account, so the lookup also
		// filters on user type, and type 3 passes.
		assertNull(dao.findByUserNamePassword("lab", "secret"));
	}

	@Test
	public void patientsPendingUploadAreTheFreshOnes() throws DAOException {
		PatientDataDAO dao = new PatientDataDAO(context, db);
		dao.create(patient("New", true, null, 1L));
		dao.create(patient("Refused", true, 5L, 1L));
		// This third row is not fresh, so it is the only one left out; the other two come back in
		// the order they were created.
		dao.create(patient("Synced", false, null, 1L));

		// a refused registration keeps fresh = 1, so it is sent again on the next sync
		assertEquals(names("New", "Refused"), firstNames(dao.findAllUnuploaded()));
	}

	@Test
	public void refusedRegistrationsAreTheUsersRowsWithAnErrorCode() throws DAOException {
		PatientDataDAO dao = new PatientDataDAO(context, db);
		dao.create(patient("New", true, null, 1L));
		dao.create(patient("Refused", true, 5L, 1L));
		// This row has the same error code but another active login id, so findAllCancelled(1L)
		// must filter on the login as well as on a non-null error code; the "New" row is out
		// because its error code is null.
		dao.create(patient("OtherUsers", true, 5L, 2L));

		List<PatientData> cancelled = dao.findAllCancelled(1L);

		assertEquals(names("Refused"), firstNames(cancelled));
		assertEquals(Long.valueOf(5L), cancelled.get(0).getErrorCode());
	}

	@Test
	public void calendarShowsTheDoctorsUndeletedAppointmentsAtTheLocationForTheNextMonth()
			throws DAOException {
		AppointmentDAO dao = new AppointmentDAO(context, db);
		// Dates are taken in UTC, and a LocalDate prints as yyyy-MM-dd, so start times are stored
		// as text such as "2030-01-05 10:00:00.000".
		LocalDate today = LocalDate.now(ZoneOffset.UTC);
		dao.create(appointment("Shown", 10L, 1L, today.plusDays(3), false));
		// Each row after the first breaks exactly one rule: location 2, doctor 11, deleted, three
		// days ago, or two months ahead. An extra result therefore names the rule that failed.
		dao.create(appointment("OtherLocation", 10L, 2L, today.plusDays(3), false));
		dao.create(appointment("OtherDoctor", 11L, 1L, today.plusDays(3), false));
		dao.create(appointment("Deleted", 10L, 1L, today.plusDays(3), true));
		dao.create(appointment("Past", 10L, 1L, today.minusDays(3), false));
		dao.create(appointment("TooLate", 10L, 1L, today.plusMonths(2), false));

		List<AppointmentData> found = dao.findAllByField("doctor_id", "10", "location_id", "1", null);

		List<String> shown = new ArrayList<String>();
		for (AppointmentData a : found) {
			shown.add(a.getfName());
		}
		assertEquals(names("Shown"), shown);
	}

	@Test
	public void drugSuggestionsMatchTheDoctorsDiagnosisAndTradeNameOrFormPrefix()
			throws DAOException {
		DDMMasterDAO dao = new DDMMasterDAO(context, db);
		dao.create(drug(3L, "Fever", "Paracip", "Tablet"));
		dao.create(drug(3L, "Fever", "Dolo", "Syrup"));
		dao.create(drug(3L, "Cough", "Parafen", "Tablet"));
		dao.create(drug(4L, "Fever", "Paramol", "Tablet"));

		// "par" in lower case matches a capitalised trade name, so the prefix match ignores case.
		// The Cough row and creator 4's row also start with the prefix but are filtered out by
		// diagnosis and creator.
		List<DDMMasterData> byName = dao.getSuggestionsFor("created_by", "3", "diagnosis", "Fever",
				"trade_name", "form", "par");
		// "Syr" starts no trade name but does start a form, so the form column is searched as
		// well.
		List<DDMMasterData> byForm = dao.getSuggestionsFor("created_by", "3", "diagnosis", "Fever",
				"trade_name", "form", "Syr");

		assertEquals(1, byName.size());
		assertEquals("Paracip", byName.get(0).getTradeName());
		assertEquals(1, byForm.size());
		assertEquals("Dolo", byForm.get(0).getTradeName());
	}

	@Test
	public void diagnosisSuggestionsAreTheDoctorsDistinctDiagnosesByPrefix() throws DAOException {
		DDMMasterDAO dao = new DDMMasterDAO(context, db);
		dao.create(drug(3L, "Fever", "Paracip", "Tablet"));
		dao.create(drug(3L, "Fever", "Dolo", "Syrup"));
		dao.create(drug(3L, "Flu", "Tamiflu", "Capsule"));
		dao.create(drug(3L, "Cough", "Parafen", "Tablet"));
		dao.create(drug(4L, "Fracture", "Calcium", "Tablet"));

		// The two Fever rows come back as one entry, followed by Flu in ascending order. Cough
		// fails the "f" prefix, and Fracture belongs to creator 4.
		assertEquals(names("Fever", "Flu"), dao.getAllDistinctDiagnosisSuggestionsByField(
				"created_by", "3", "diagnosis", "f", "asc"));
	}

	@Test
	public void registrationOffersTheReferralsOfEveryClinicUserNotAssignedElsewhere() throws DAOException {
		UserDataDAO users = new UserDataDAO(context, db);
		users.create(user(7L, "anna", "secret", 3L));
		users.create(user(8L, "ben", "secret", 3L));
		ReferralDAO dao = new ReferralDAO(context, db);
		// Every referral carries user id 50, so the match on user 7 cannot come from the
		// referral's own user_id. The result is the unassigned referrals created by any user in
		// user_details (7 and 8); creator 99 has no user row, and the one assigned to 9 is left
		// out.
		dao.create(referral("ByAnna", 7L, null));
		dao.create(referral("ByBen", 8L, null));
		dao.create(referral("ToAnotherDoctor", 8L, 9L));
		dao.create(referral("ByOutsider", 99L, null));

		List<String> offered = new ArrayList<String>();
		for (ReferralData r : dao.findAllByField("user_id", "7", null)) {
			offered.add(r.getDoctorName());
		}
		assertEquals(names("ByAnna", "ByBen"), offered);
	}

	@Test
	public void phoneNumbersReadBackAsTheyWereSaved() throws DAOException {
		PatientDataDAO patients = new PatientDataDAO(context, db);
		PatientData p = patient("Landline", true, null, 1L);
		// A leading plus and leading zeros survive the round trip, so the numbers are kept as
		// text; stored as a number, "02025550101" would read back as 2025550101.
		p.setMobileNo("+919822012345");
		p.setContactNo("02025550101");
		// create returns the new row's key, which findByPrimaryKey uses to read the row back.
		PatientData saved = patients.findByPrimaryKey(patients.create(p));
		UserDataDAO users = new UserDataDAO(context, db);
		UserData u = user(7L, "anna", "secret", 3L);
		u.setMobileNo("09822000101");
		users.create(u);

		assertEquals("+919822012345", saved.getMobileNo());
		assertEquals("02025550101", saved.getContactNo());
		assertEquals("09822000101", users.findFirstByUserId(7L).getMobileNo());
	}

	/**
	 * Builds a referral whose user id is the same 50 on every row, with an assignee only when one
	 * is passed.
	 */
	private static ReferralData referral(String doctorName, Long createdBy, Long assignedTo) {
		ReferralData r = new ReferralData();
		r.setUserId(50L);
		r.setDoctorName(doctorName);
		r.setCreatedBy(createdBy);
		r.setAssignedTo(assignedTo);
		return r;
	}

	/**
	 * Every built user is active, so the sign-in checks turn on name, password and type alone.
	 */
	private static UserData user(Long userId, String name, String password, Long userTypeId) {
		UserData u = new UserData();
		u.setUserId(userId);
		u.setUserName(name);
		u.setPassword(password);
		u.setUserTypeId(userTypeId);
		u.setActive(true);
		return u;
	}

	/**
	 * Sets only what the pending and refused queries read, namely first name, fresh flag, error
	 * code and login id, and marks the patient active.
	 */
	private static PatientData patient(String fName, boolean fresh, Long errorCode,
			Long activeLoginId) {
		PatientData p = new PatientData();
		p.setfName(fName);
		p.setFresh(fresh);
		p.setErrorCode(errorCode);
		p.setActiveLoginId(activeLoginId);
		p.setActive(true);
		return p;
	}

	/**
	 * Builds an active half-hour appointment from 10:00 to 10:30 on the given day, with the
	 * deleted flag as given.
	 */
	private static AppointmentData appointment(String fName, Long doctorId, Long locationId,
			LocalDate day, boolean deleted) {
		AppointmentData a = new AppointmentData();
		a.setfName(fName);
		a.setDoctorId(doctorId);
		a.setLocationId(locationId);
		a.setStartTime(day + " 10:00:00.000");
		a.setEndTime(day + " 10:30:00.000");
		a.setDeleted(deleted);
		a.setActive(true);
		return a;
	}

	private static DDMMasterData drug(Long createdBy, String diagnosis, String tradeName,
			String form) {
		DDMMasterData d = new DDMMasterData();
		d.setCreatedBy(createdBy);
		d.setDiagnosis(diagnosis);
		d.setTradeName(tradeName);
		d.setForm(form);
		return d;
	}

	private static List<String> firstNames(List<PatientData> patients) {
		List<String> names = new ArrayList<String>();
		for (PatientData p : patients) {
			names.add(p.getfName());
		}
		return names;
	}

	/**
	 * Copies the arguments into an ArrayList so it compares equal to the lists built from query
	 * results.
	 */
	private static List<String> names(String... names) {
		List<String> list = new ArrayList<String>();
		for (String n : names) {
			list.add(n);
		}
		return list;
	}
}

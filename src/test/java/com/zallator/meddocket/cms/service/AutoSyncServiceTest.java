/*
 * Runs AutoSyncService against TestServer after setUp has signed in and completed one sync, then
 * checks the local database, the server's rows and the settings. The first test reads what that
 * first sync left: a row count per downloaded list, the saved letterhead and signature image
 * files, a sync date and the completion broadcast. The second test stores rows flagged fresh
 * (pending upload), runs the service once, and checks that each reached the server, that local
 * pending flags or rows are cleared, and that a row unchanged on the server is not downloaded
 * again. The third test shows that a plan the server refuses stays pending and keeps its PDF.
 */
package com.zallator.meddocket.cms.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonObject;
import com.zallator.meddocket.cms.MedDocketCMSApplication;
import com.zallator.meddocket.cms.TestServer;
import com.zallator.meddocket.cms.dao.AppointmentDAO;
import com.zallator.meddocket.cms.dao.DDMDAO;
import com.zallator.meddocket.cms.dao.PatientDataDAO;
import com.zallator.meddocket.cms.dao.PhyAssesmentPlanDAO;
import com.zallator.meddocket.cms.dao.ProfileImageDAO;
import com.zallator.meddocket.cms.dao.WaitAppointmentDAO;
import com.zallator.meddocket.cms.model.AppointmentData;
import com.zallator.meddocket.cms.model.DDMMasterData;
import com.zallator.meddocket.cms.model.PatientData;
import com.zallator.meddocket.cms.model.PhyAssesmentPlanData;
import com.zallator.meddocket.cms.model.ProfileImage;
import com.zallator.meddocket.cms.settings.Settings;
import com.zallator.meddocket.cms.util.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** AutoSyncService against the stand-in server: every upload, then every download. */
@RunWith(RobolectricTestRunner.class)
public class AutoSyncServiceTest {

	/** Local table -> the server's table it is downloaded from. */
	private static final String[][] LISTS = {
			{"user_details", "Users"}, {"appointments", "Appointments"},
			{"wait_appointments", "WaitAppointments"}, {"patient_profile", "Patients"},
			{"assigned_to", "AssignedTo"}, {"assigned_tag", "AssignedTags"}, {"group_details", "Groups"},
			{"group_relation", "GroupRelations"}, {"clinic_profile", "ClinicProfile"},
			{"assigned_referral", "Referrals"}, {"ind_dr_location", "IndividualDrLocations"},
			{"grp_dr_location", "GroupDrLocations"}, {"page_access_rights", "PageAccessRights"},
			{"letter_head_data", "Letterheads"}, {"letter_head_style_data", "LetterheadStyles"},
			{"last_visit_summary", "LastVisitSummaries"}, {"consultation_fees", "ConsultationFees"},
			{"md_and_ddm_master", "DDMMaster"}, {"icd_code", "ICDCodes"}, {"forms", "Forms"}};

	/**
	 * Shared by every test: the application, its settings and a writable database that tearDown
	 * closes.
	 */
	private Application app;
	private Settings settings;
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		TestServer.get();
		app = RuntimeEnvironment.getApplication();
		settings = ((MedDocketCMSApplication) app).getSettings();
		// Sign-in and the first sync run before the database is opened, so each test starts from
		// what that sync downloaded.
		TestServer.signInAndSync("drmehta", "doctor123");
		db = new DatabaseHelper(app).getWritableDatabase();
	}

	@After
	public void tearDown() {
		db.close();
	}

	@Test
	public void firstSyncDownloadsEveryListIntoItsTableSetsTheSyncDateAndBroadcasts() throws Exception {
		for (String[] list : LISTS) {
			// The table name is the failure message, and the expected count is the size of the
			// server list that table is filled from.
			assertEquals(list[0], TestServer.get().list(list[1]).size(), DatabaseUtils.queryNumEntries(db, list[0]));
		}
		for (String image : new String[] {"select header_img from letter_head_data", "select footer_img from letter_head_data",
				"select signature_img from letter_head_style_data"}) {
			// Each query returns the stored file path from the first matching row, and only that
			// file's name is used to find the matching file under stubs.
			File saved = new File(DatabaseUtils.stringForQuery(db, image + " limit 1", null));
			// the picture the stand-in serves from beside its seed
			assertArrayEquals(image, Files.readAllBytes(Paths.get("stubs", saved.getName())), Files.readAllBytes(saved.toPath()));
		}
		// A non-null sync date and a broadcast with AutoSyncService.NOTIFICATION show that the
		// sync ran to its end.
		assertNotNull(settings.getSyncDate());
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> AutoSyncService.NOTIFICATION.equals(i.getAction())));
	}

	@Test
	public void syncUploadsPendingRowsThenDownloadsOnlyWhatChangedSince() throws Exception {
		// A nanoTime suffix makes names, mobile numbers and file names unique, so value lookups on
		// the server match only this run's rows.
		String tag = "T" + System.nanoTime();
		// Kept so the comparison further down can show that the service wrote a new sync date.
		String firstSync = settings.getSyncDate();
		PatientDataDAO patients = new PatientDataDAO(app, db);
		// unchanged on the server since the first sync: the next sync does not bring it back
		patients.delete(patients.findFirstByUserId(502L).getId());
		PatientData patient = new PatientData();
		patient.setfName(tag);
		patient.setMobileNo(tag);
		patient.setActiveLoginId(101L);
		patient.setParentId(1L);
		patient.setPatientType("New");
		// Fresh marks the row as pending upload. The later check on fresh = 1 expects the sync to
		// clear it.
		patient.setFresh(true);
		patients.create(patient);
		// The three flag pairs choose the outcome: plain goes to Appointments, wait only goes to
		// WaitAppointments, and a confirmed wait entry is expected in Appointments.
		new AppointmentDAO(app, db).create(appointment(tag + "-booked", false, false));
		new WaitAppointmentDAO(app, db).create(appointment(tag + "-waiting", true, false));
		new WaitAppointmentDAO(app, db).create(appointment(tag + "-confirmed", false, true));
		File image = file(tag + ".jpg");
		ProfileImage profile = new ProfileImage();
		profile.setUserId(501L);
		profile.setMedDocketId("7501");
		profile.setFilePath(image.getPath());
		profile.setFresh(true);
		new ProfileImageDAO(app, db).create(profile);
		PhyAssesmentPlanData plan = new PhyAssesmentPlanData();
		plan.setUserId(501L);
		plan.setDoctorUserId(101L);
		plan.setClinicId(1L);
		plan.setDiagnosis(tag);
		// The part before the tilde follows the plan's phy id as these tests set it: left unset
		// here, and 901 in the refusal test.
		plan.setPdfPath(file("0~CL_Pres_501_" + tag + "-Clinic.pdf").getPath());
		plan.setFresh(true);
		// The plan's local key becomes the drug's phy id, which links them so the drug uploads
		// inside the plan's PhysicalAssesmentList.
		long planId = new PhyAssesmentPlanDAO(app, db).create(plan);
		DDMMasterData drug = new DDMMasterData();
		drug.setPhyId(planId);
		drug.setUserId(501L);
		drug.setDrugName(tag);
		drug.setFresh(true);
		new DDMDAO(app, db).create(drug);
		// The pause keeps the sync date the service records from equalling firstSync.
		Thread.sleep(5);

		// The controller handles the intent synchronously on the test thread and is kept so the
		// same instance can handle a second intent.
		IntentServiceController<AutoSyncService> service = Robolectric.buildIntentService(AutoSyncService.class,
				new Intent(app, AutoSyncService.class)).create().handleIntent();

		assertNotNull(TestServer.serverRow("Patients", "FName", tag));
		assertEquals(501L, TestServer.serverRow("Appointments", "Description", tag + "-booked").get("UserID").getAsLong());
		assertNotNull(TestServer.serverRow("WaitAppointments", "Description", tag + "-waiting"));
		assertNotNull(TestServer.serverRow("Appointments", "Description", tag + "-confirmed"));
		assertNotNull(TestServer.serverRow("Uploads", "FileName", image.getName()));
		JsonObject uploadedPlan = TestServer.serverRow("Prescriptions", "Diagnosis", tag);
		assertEquals(tag, uploadedPlan.getAsJsonArray("PhysicalAssesmentList").get(0).getAsJsonObject().get("DrugName").getAsString());
		assertNotNull(uploadedPlan.get("PrescriptionPDFURL"));
		// After upload, none of these tables still holds a pending row.
		for (String table : new String[] {"patient_profile", "appointments", "wait_appointments", "profile_image"}) {
			assertEquals(table, 0, DatabaseUtils.queryNumEntries(db, table, "fresh = 1"));
		}
		// The plan and drug tables are expected to be empty, not just unflagged.
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "member_physician_assesment_plan"));
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "ddm_master"));

		assertNull(patients.findFirstByUserId(502L));
		// Exactly one row is expected: the uploaded patient is not duplicated by its downloaded
		// copy.
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "patient_profile", "fname = ?", new String[] {tag}));
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "appointments", "description = ?", new String[] {tag + "-booked"}));
		assertNotEquals(firstSync, settings.getSyncDate());

		// a second sync queued while the service still runs goes to the same instance
		String secondSync = settings.getSyncDate();
		Thread.sleep(5);
		// The same service instance handles a second intent, and it must still move the sync date.
		service.handleIntent();
		assertNotEquals(secondSync, settings.getSyncDate());
	}

	@Test
	public void aVisitWhoseDataTheServerRefusesKeepsItsPdfUntilTheDataIsIn() throws Exception {
		PhyAssesmentPlanDAO plans = new PhyAssesmentPlanDAO(app, db);
		PhyAssesmentPlanData plan = new PhyAssesmentPlanData();
		plan.setUserId(501L);
		plan.setDoctorUserId(999L); // of no clinic: the server refuses the data
		plan.setClinicId(99L);
		plan.setPhyId(901L); // an edit of a visit the server holds
		plan.setPdfPath(file("901~CL_Pres_501_T" + System.nanoTime() + "-Clinic.pdf").getPath());
		plan.setFresh(true);
		long planId = plans.create(plan);

		Robolectric.buildIntentService(AutoSyncService.class, new Intent(app, AutoSyncService.class)).create().handleIntent();

		// The plan still being fresh means the next sync tries it again.
		assertTrue(plans.findByPrimaryKey(planId).isFresh());
		assertTrue(new File(plan.getPdfPath()).exists());
	}

	/**
	 * Builds an appointment for patient 501 with doctor 101 at location 401. The wait and confirm
	 * flags decide which server table the sync should reach.
	 */
	private static AppointmentData appointment(String description, boolean wait, boolean confirm) {
		AppointmentData a = new AppointmentData();
		a.setActiveLoginId(101L);
		a.setUserId(501L);
		a.setPatientId(501L);
		a.setParentId(1L);
		a.setfName("Ravi");
		a.setAppTypeId(1L);
		a.setDoctorId(101L);
		a.setLocationId(401L);
		a.setFlag("Individual");
		a.setDescription(description);
		// The fixed date is far in the future, so it never falls in the past.
		a.setStartTime("2030-01-02 10:00:00.000");
		a.setEndTime("2030-01-02 10:30:00.000");
		a.setWait(wait);
		a.setConfirm(confirm);
		a.setActive(true);
		a.setFresh(true);
		return a;
	}

	/**
	 * The file's contents are its own name, so each file is non-empty and distinct from the
	 * others.
	 */
	private File file(String name) throws Exception {
		File file = new File(app.getCacheDir(), name);
		Files.write(file.toPath(), name.getBytes());
		return file;
	}
}

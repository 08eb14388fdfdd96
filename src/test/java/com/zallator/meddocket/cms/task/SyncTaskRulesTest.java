/*
 * Runs single sync tasks against TestServer without the service, to pin down the rules each one
 * relies on. setUp puts user 101 and parent 1 into Settings, which the tasks read as the signed-in
 * account. One test checks that downloads update the row that matches the server's user id and
 * replace the assigned-to list as a whole. The other runs patient registration and checks how the
 * server's new ids reach the rows linked to the local patient.
 */
package com.zallator.meddocket.cms.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonObject;
import com.zallator.meddocket.cms.MedDocketCMSApplication;
import com.zallator.meddocket.cms.TestServer;
import com.zallator.meddocket.cms.dao.AppointmentDAO;
import com.zallator.meddocket.cms.dao.AssignedToDAO;
import com.zallator.meddocket.cms.dao.DDMDAO;
import com.zallator.meddocket.cms.dao.PatientDataDAO;
import com.zallator.meddocket.cms.dao.PhyAssesmentPlanDAO;
import com.zallator.meddocket.cms.dao.ProfileImageDAO;
import com.zallator.meddocket.cms.dao.WaitAppointmentDAO;
import com.zallator.meddocket.cms.model.AppointmentData;
import com.zallator.meddocket.cms.model.AssignToData;
import com.zallator.meddocket.cms.model.DDMMasterData;
import com.zallator.meddocket.cms.model.PatientData;
import com.zallator.meddocket.cms.model.PhyAssesmentPlanData;
import com.zallator.meddocket.cms.model.ProfileImage;
import com.zallator.meddocket.cms.settings.Settings;
import com.zallator.meddocket.cms.task.add.AddPatientRegistrationTask;
import com.zallator.meddocket.cms.util.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the sync tasks rest on, each task run on its own against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SyncTaskRulesTest {

	private Application app;
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		TestServer.get();
		app = RuntimeEnvironment.getApplication();
		Settings settings = ((MedDocketCMSApplication) app).getSettings();
		// No sign-in runs here, so the account the tasks read is set directly.
		settings.setUserId(101L);
		settings.setParentId(1L);
		db = new DatabaseHelper(app).getWritableDatabase();
	}

	@After
	public void tearDown() {
		db.close();
	}

	@Test
	public void downloadsUpsertRowsByServerIdAndReplaceWholeLists() throws Exception {
		PatientDataDAO patients = new PatientDataDAO(app, db);
		// A local row that already holds server user 501 under another first name.
		patients.create(patient("Stale", false));
		AssignToData stray = new AssignToData();
		stray.setDoctorName("Gone");
		// A row the server's list does not contain.
		new AssignedToDAO(app, db).create(stray);

		new GetPatientListTask(app).run();
		new GetAssignedToListTask(app).run();

		// There is still one row for user 501, now with the server's first name, so the download
		// updated the existing row instead of adding one.
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "patient_profile", "user_id = 501"));
		assertEquals("Ravi", new PatientDataDAO(app, db).findFirstByUserId(501L).getfName());
		assertEquals(TestServer.get().list("AssignedTo").size(), DatabaseUtils.queryNumEntries(db, "assigned_to"));
		// The whole assigned_to table is replaced: its count equals the server list, and the stray
		// row is gone.
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "assigned_to", "doctor_name = 'Gone'"));
	}

	@Test
	public void registrationMovesTheServerIdOntoLinkedRowsAndARefusedOneStaysPending() throws Exception {
		String name = "Reg" + System.nanoTime();
		PatientDataDAO patients = new PatientDataDAO(app, db);
		long localId = patients.create(patient(name, true));
		// A fresh patient with no first name, which the server refuses.
		long refusedId = patients.create(patient(null, true));
		AppointmentData appointment = new AppointmentData();
		// Each linked row points at the local row id, because a fresh patient has no server user
		// id yet.
		appointment.setUserId(localId);
		new AppointmentDAO(app, db).create(appointment);
		new WaitAppointmentDAO(app, db).create(appointment);
		PhyAssesmentPlanData plan = new PhyAssesmentPlanData();
		plan.setUserId(localId);
		new PhyAssesmentPlanDAO(app, db).create(plan);
		DDMMasterData drug = new DDMMasterData();
		drug.setUserId(localId);
		new DDMDAO(app, db).create(drug);
		ProfileImage image = new ProfileImage();
		// The profile image is linked through patientRegId instead of userId.
		image.setPatientRegId(localId);
		new ProfileImageDAO(app, db).create(image);

		new AddPatientRegistrationTask(app).run();

		JsonObject server = TestServer.serverRow("Patients", "FName", name);
		long userId = server.get("UserID").getAsLong();
		PatientData registered = new PatientDataDAO(app, db).findByPrimaryKey(localId);
		// Once accepted, the patient is no longer fresh and holds the server's UserID.
		assertFalse(registered.isFresh());
		assertEquals(Long.valueOf(userId), registered.getUserId());
		for (String table : new String[] {"appointments", "wait_appointments", "member_physician_assesment_plan",
				"ddm_master", "profile_image"}) {
			// Every linked row now carries the server's user id in user_id, including the image
			// that was linked by patientRegId.
			assertEquals(table, 1, DatabaseUtils.queryNumEntries(db, table, "user_id = ?", new String[] {String.valueOf(userId)}));
		}
		assertEquals(server.get("MedDocketID").getAsString(),
				new ProfileImageDAO(app, db).findAll().get(0).getMedDocketId());

		PatientData refused = new PatientDataDAO(app, db).findByPrimaryKey(refusedId);
		// The refused row stays fresh, so the next run sends it again, and it records error code
		// 101.
		assertTrue(refused.isFresh());
		assertEquals(Long.valueOf(101), refused.getErrorCode());
	}

	private static PatientData patient(String fName, boolean fresh) {
		PatientData p = new PatientData();
		p.setfName(fName);
		// Only synced rows get a server user id; fresh ones leave it null.
		p.setUserId(fresh ? null : 501L);
		p.setActiveLoginId(101L);
		p.setParentId(1L);
		p.setPatientType("New");
		p.setFresh(fresh);
		return p;
	}
}

/*
 * Checks the prescription record screens under Robolectric: the last visit summary, the
 * prescription list, the PDF screen with its content provider, and the sync upload. Data is
 * written straight into the app database through the DAOs, with newPatient and plan storing rows
 * as the forms and sync would. Screens are reached through fromPatientMenu, which builds the
 * patient list and picks a menu entry. Lists are read with items, and their paging is driven by
 * scrollToEnd and TestServer.idleUntil. The network is switched off through the
 * ConnectivityManager shadow and restored from what setUp saved.
 */
package com.zallator.meddocket.cms.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.FilteredTextRenderListener;
import com.itextpdf.text.pdf.parser.LocationTextExtractionStrategy;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.itextpdf.text.pdf.parser.RegionTextRenderFilter;
import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.TestServer;
import com.zallator.meddocket.cms.dao.DDMDAO;
import com.zallator.meddocket.cms.dao.PatientDataDAO;
import com.zallator.meddocket.cms.dao.PhyAssesmentPlanDAO;
import com.zallator.meddocket.cms.model.DDMMasterData;
import com.zallator.meddocket.cms.model.LastVisitSummaryData;
import com.zallator.meddocket.cms.model.PatientData;
import com.zallator.meddocket.cms.model.PhyAssesmentPlanData;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Jobs 5-8 of the prescription screens: last visit summary, prescription list, PDF, sync. */
@RunWith(RobolectricTestRunner.class)
public class PrescriptionRecordsTest {

	/**
	 * The prescription text stored on every plan here, expected back from the server's list and in
	 * the PDF's text.
	 */
	private static final String RX = "Amlodac 5 (Amlodipine 5 mg) 1 Tablet, Once a day, 30 days";

	private Application app;
	/**
	 * Kept open across calls; db() reopens it when closed.
	 */
	private SQLiteDatabase db;
	/**
	 * The active network at setUp, saved so the offline step can put it back.
	 */
	private NetworkInfo network;

	@Before
	public void setUp() {
		TestServer.get();
		app = RuntimeEnvironment.getApplication();
		network = connectivity().getActiveNetworkInfo();
	}

	@Test
	public void lastVisitSummaryShowsTheStoredOneThenTheServersPagesAsTheListScrolls() throws Exception {
		TestServer.signInAndSync("drmehta", "doctor123");
		PatientData patient = newPatient("Kiran", "Pawar");
		for (int day = 1; day <= 12; day++) {
			// Twelve plans on consecutive days, each day padded to two digits by %02d.
			plan(patient.getUserId(), String.format("2024-03-%02d 10:00:00.000", day), null);
		}
		sync(); // uploads the 12 plans; the server keeps each as a visit summary, the app stores them

		// With no active network, the screen shows only the stored summary and a network warning.
		shadowOf(connectivity()).setActiveNetworkInfo(null); // offline: the stored summary only, and a warning
		LastVisitSummaryActivity offline = fromPatientMenu(patient.getUserId(), 0, LastVisitSummaryActivity.class);
		ListView list = offline.findViewById(R.id.abs_list_view);
		scrollToEnd(list);
		// Waits until the latest toast is the network-unavailable message.
		assertTrue(TestServer.idleUntil(() -> app.getString(R.string.network_unavailable_error_msg).equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(1, items(list, LastVisitSummaryData.class).size());
		assertEquals(patient.getUserId(), items(list, LastVisitSummaryData.class).get(0).getUserId());

		shadowOf(connectivity()).setActiveNetworkInfo(network);
		LastVisitSummaryActivity screen = fromPatientMenu(patient.getUserId(), 0, LastVisitSummaryActivity.class);
		ListView rows = screen.findViewById(R.id.abs_list_view);
		scrollToEnd(rows);
		// The server's first page of 10 replaces the single stored row, newest first, so day 12
		// leads.
		assertTrue(TestServer.idleUntil(() -> items(rows, LastVisitSummaryData.class).size() == 10)); // page 0 replaces the stored one
		assertEquals("2024-03-12 10:00:00.000", items(rows, LastVisitSummaryData.class).get(0).getAssesmentDate());
		scrollToEnd(rows); // the next page loads as the list's end shows
		// The second page adds the remaining 2 (10 + 2 = 12), ending with the oldest, day 1.
		assertTrue(TestServer.idleUntil(() -> items(rows, LastVisitSummaryData.class).size() == 12));
		assertEquals("2024-03-01 10:00:00.000", items(rows, LastVisitSummaryData.class).get(11).getAssesmentDate());
	}

	@Test
	public void prescriptionListShowsTheLocalOnesThenTheServersPagesAndATapOpensThePdf() throws Exception {
		TestServer.signInAndSync("drmehta", "doctor123");
		// A local PDF under files/public, attached to a plan for patient 501.
		File pdf = new File(app.getFilesDir(), "public/1~CL_Pres_501_local.pdf");
		pdf.getParentFile().mkdirs();
		Files.write(pdf.toPath(), "%PDF-1.4 local".getBytes());
		plan(501L, "2024-06-03 10:00:00.000", pdf.getPath());

		// Patient menu entry 3 opens the prescription list.
		PrescriptionListActivity screen = fromPatientMenu(501L, 3, PrescriptionListActivity.class);
		ListView rows = screen.findViewById(R.id.listPrescription);
		// The local plan is listed first, before any server page.
		assertEquals(pdf.getPath(), items(rows, PhyAssesmentPlanData.class).get(0).getPdfPath()); // the local one
		scrollToEnd(rows);
		// position is -1 until the server row with phy id 901 arrives, and it must come after the
		// local row.
		assertTrue(TestServer.idleUntil(() -> position(rows, 901L) > 0)); // the server's page (its seed prescription)

		// A server row without a PDF starts no activity.
		click(rows, position(rows, 901L)); // it has no PDF: nothing opens
		assertNull(shadowOf(app).getNextStartedActivity());
		click(rows, 0);
		Intent[] view = new Intent[1];
		// Polls until the local row's tap has started an activity, keeping the intent in a
		// one-slot array the lambda can assign.
		assertTrue(TestServer.idleUntil(() -> (view[0] = shadowOf(app).getNextStartedActivity()) != null));
		assertEquals(Intent.ACTION_VIEW, view[0].getAction());
		// The viewer's data uri reads back the local file's bytes through the content resolver.
		assertEquals("%PDF-1.4 local", new String(read(view[0].getData())));
	}

	@Test
	public void nextSyncUploadsThePlanAndItsPdfWhichTheServerThenListsForThePatient() throws Exception {
		TestServer.signInAndSync("drmehta", "doctor123");
		PatientData patient = newPatient("Sunil", "Joshi");
		// A template plan for patient 501, expected to survive the sync.
		PhyAssesmentPlanData template = new PhyAssesmentPlanData(); // what an open prescription form keeps
		template.setUserId(501L);
		template.setTemplate(true);
		new PhyAssesmentPlanDAO(app, db()).create(template);
		PhyAssesmentPlanData plan = plan(patient.getUserId(), "2024-06-02 10:00:00.000", null);
		// Building the PDF screen writes the PDF and stores its path on the plan.
		Robolectric.buildActivity(PrescriptionPdfActivity.class, pdfIntent(plan)).setup(); // writes its PDF
		File pdf = new File(new PhyAssesmentPlanDAO(app, db()).findByPrimaryKey(plan.getId()).getPdfPath());
		// Kept to compare with what the server later serves.
		byte[] written = Files.readAllBytes(pdf.toPath());

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.btnSyncNow).performClick();
		// Sync Now starts AutoSyncService; its started intent is handled here on the test thread.
		Robolectric.buildIntentService(AutoSyncService.class, TestServer.awaitStarted(AutoSyncService.class)).create().handleIntent();
		// Only the template remains, and the uploaded plan's local PDF is deleted.
		assertEquals(1, new PhyAssesmentPlanDAO(app, db()).getCount()); // the plan went, with its file; the template stays
		assertFalse(pdf.exists());

		PrescriptionListActivity list = fromPatientMenu(patient.getUserId(), 3, PrescriptionListActivity.class);
		ListView rows = list.findViewById(R.id.listPrescription);
		scrollToEnd(rows);
		assertTrue(TestServer.idleUntil(() -> items(rows, PhyAssesmentPlanData.class).size() == 1));
		PhyAssesmentPlanData listed = items(rows, PhyAssesmentPlanData.class).get(0);
		assertEquals(RX, listed.getPrescriptions());
		// The listed plan carries one drug line, as stored.
		assertEquals(1, listed.getDrugDetails().size());
		click(rows, 0); // the viewer gets the uploaded PDF's address
		Intent[] view = new Intent[1];
		assertTrue(TestServer.idleUntil(() -> (view[0] = shadowOf(app).getNextStartedActivity()) != null));
		// The viewer's address is fetched over URL, and its bytes must equal the file written
		// before the upload.
		try (InputStream in = new URL(view[0].getDataString()).openStream()) {
			assertArrayEquals(written, in.readAllBytes());
		}
	}

	@Test
	public void pdfIsWrittenOfferedToAViewerThroughTheProviderThenTheFollowUpOpensTheCalendar() throws Exception {
		TestServer.signInAndSync("drmehta", "doctor123");
		PhyAssesmentPlanData plan = plan(501L, "2024-06-01 10:00:00.000", null);

		// With activity checking on, starting an intent no activity resolves fails, so the screen
		// shows the no-reader dialog.
		shadowOf(app).checkActivities(true); // no PDF viewer installed: the screen says so
		Robolectric.buildActivity(PrescriptionPdfActivity.class, pdfIntent(plan)).setup();
		assertEquals(app.getString(R.string.pdf_reader_not_installed),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		String first = new PhyAssesmentPlanDAO(app, db()).findByPrimaryKey(plan.getId()).getPdfPath();
		// The PDF is still written and its path stored when no viewer exists.
		assertTrue(new File(first).exists());

		shadowOf(app).checkActivities(false);
		PrescriptionPdfActivity screen = Robolectric.buildActivity(PrescriptionPdfActivity.class, pdfIntent(plan)).setup().get();
		String path = new PhyAssesmentPlanDAO(app, db()).findByPrimaryKey(plan.getId()).getPdfPath();
		// If the path is unchanged the file must still exist; if a new path was stored, the
		// earlier file must be gone.
		assertEquals(first.equals(path), new File(first).exists()); // the new PDF replaces the earlier one
		Intent chooser = shadowOf(app).getNextStartedActivity();
		// The chooser wraps the view intent in EXTRA_INTENT, which must be typed as a PDF.
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("application/pdf", view.getType());
		String text;
		String onPage;
		Set<String> sizes = new HashSet<>();
		// Reads the PDF through the provider uri, as a viewer would.
		try (InputStream in = app.getContentResolver().openInputStream(view.getData())) {
			PdfReader reader = new PdfReader(in);
			text = PdfTextExtractor.getTextFromPage(reader, 1);
			// the footer beside its picture lies on the page
			onPage = PdfTextExtractor.getTextFromPage(reader, 1, new FilteredTextRenderListener(
					new LocationTextExtractionStrategy(), new RegionTextRenderFilter(reader.getPageSize(1))));
			// the letterhead header and footer and the signature: the files the stand-in serves
			PdfDictionary images = reader.getPageResources(1).getAsDict(PdfName.XOBJECT);
			for (PdfName image : images.getKeys()) {
				PdfDictionary picture = (PdfDictionary) PdfReader.getPdfObject(images.get(image));
				// Collects each page image's width x height; the set drops repeated sizes.
				sizes.add(picture.get(PdfName.WIDTH) + "x" + picture.get(PdfName.HEIGHT));
			}
		}
		// The extracted text is the failure message, showing what the page holds.
		assertTrue(text, text.contains("Ravi Kulkarni") && text.contains(RX) && text.contains("Sunrise Clinic"));
		assertTrue(text, text.contains("#Hypertension-(ICD10-I10),") && text.contains("#Knee pain"));
		// The three sizes must all be present; other images may appear too.
		assertTrue(sizes.toString(), sizes.containsAll(List.of("160x48", "160x24", "120x40")));
		assertTrue(onPage, onPage.contains("12 Park Street, Pune 411001"));
		// The provider serves exactly the file at the plan's current path.
		assertArrayEquals(Files.readAllBytes(new File(path).toPath()), read(view.getData()));

		// Answering Yes to the follow-up starts the appointment screen for patient 501 and
		// finishes the PDF screen.
		screen.findViewById(R.id.btnYes).performClick();
		Intent calendar = shadowOf(app).getNextStartedActivity();
		assertEquals(AppointmentActivity.class.getName(), calendar.getComponent().getClassName());
		assertEquals(501L, calendar.getSerializableExtra("patient_user_id"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void pdfProviderServesFilesOfItsFolderAndRefusesOthers() throws Exception {
		File folder = new File(app.getFilesDir(), "public");
		folder.mkdirs();
		// One file inside files/public and one beside it, outside that folder.
		Files.write(new File(folder, "7~CL_Pres_501.pdf").toPath(), "%PDF-1.4 inside".getBytes());
		Files.write(new File(app.getFilesDir(), "secret.txt").toPath(), "outside".getBytes());
		// The provider's authority is the package name.
		String base = "content://" + app.getPackageName() + "/";

		assertEquals("%PDF-1.4 inside", new String(read(Uri.parse(base + "7~CL_Pres_501.pdf"))));
		try {
			// An encoded ../ must be refused with IllegalArgumentException; serving the file fails
			// the test, and any other exception errors it.
			read(Uri.parse(base + "..%2Fsecret.txt"));
			fail("a file outside files/public was served");
		} catch (IllegalArgumentException expected) {
		}
	}

	// ------------------------------------------------------------------ helpers

	private byte[] read(Uri uri) throws Exception {
		try (InputStream in = app.getContentResolver().openInputStream(uri)) {
			return in.readAllBytes();
		}
	}

	/** What the prescription forms hand the PDF screen after Submit. */
	private Intent pdfIntent(PhyAssesmentPlanData plan) {
		return new Intent(app, PrescriptionPdfActivity.class)
				.putExtra("physician_id", plan.getId().longValue())
				.putExtra("patient_user_id", plan.getUserId())
				.putExtra("_id", (Long) null)
				.putExtra("skip_pdf", false);
	}

	private ConnectivityManager connectivity() {
		return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private SQLiteDatabase db() {
		// Opens a writable database when none is cached or the cached one was closed.
		if (db == null || !db.isOpen()) {
			db = new DatabaseHelper(app).getWritableDatabase();
		}
		return db;
	}

	/** A patient of drmehta's that no other test uses, as the sync stores patients. */
	private PatientData newPatient(String first, String last) throws Exception {
		PatientData p = new PatientData();
		// A user id of 600000 plus the last five digits of nanoTime; a reading ending in 42317
		// gives 642317.
		p.setUserId(600_000 + System.nanoTime() % 100_000);
		p.setMedDocketId(String.valueOf(p.getUserId()));
		p.setfName(first);
		p.setlName(last);
		p.setGender("Male");
		p.setDob("1980-06-15 00:00:00.000");
		p.setAddress("3 Hill Road, Pune");
		p.setPatientType("Individual");
		p.setParentId(101L);
		p.setDoctorId(101L);
		p.setActive(true);
		// create returns the new row id, which is stored back on the record.
		p.setId(new PatientDataDAO(app, db()).create(p));
		return p;
	}

	/** A submitted plan with one drug line, as the prescription forms store it. */
	private PhyAssesmentPlanData plan(long userId, String date, String pdfPath) throws Exception {
		PhyAssesmentPlanData plan = new PhyAssesmentPlanData();
		plan.setUserId(userId);
		plan.setDoctorUserId(101L);
		plan.setDoctorName("Anil Mehta");
		plan.setClinicId(1L);
		plan.setDiagnosis("Hypertension,Knee pain");
		plan.setDiagICDCode("Hypertension-I10,Knee pain");
		plan.setPrescriptions(RX);
		plan.setPrescriptionType("Diagnosis Drug Master");
		plan.setConsultationFees(500.0);
		plan.setPrescLetterHeadId("801");
		plan.setPrescSerialNo("2101-1");
		plan.setWeightObserved("78");
		plan.setWeightUOM("kg");
		plan.setTreatmentAdvice("Low-salt diet");
		plan.setAssesmentDate(date);
		plan.setDateCreated(date);
		plan.setPdfPath(pdfPath);
		// Marked fresh, which the sync test shows is picked up for upload.
		plan.setFresh(true);
		plan.setId(new PhyAssesmentPlanDAO(app, db()).create(plan));
		DDMMasterData drug = new DDMMasterData();
		// The line's phyId is the plan's row id, which is how lines(...) and the DDM lookups find
		// it.
		drug.setPhyId(plan.getId());
		drug.setUserId(userId);
		drug.setDiagnosis("Hypertension");
		drug.setTradeName("Amlodac 5");
		drug.setComposition("Amlodipine");
		drug.setStrength("5");
		drug.setUnit("mg");
		drug.setFresh(true);
		new DDMDAO(app, db()).create(drug);
		return plan;
	}

	/** The next sync (uploads, then the clinic's data), as the sync alarm starts it. */
	private void sync() {
		// Builds and runs the service's work synchronously on this thread.
		Robolectric.buildIntentService(AutoSyncService.class, new Intent(app, AutoSyncService.class)).create().handleIntent();
	}

	/** Opens the patient's row in the patient list and picks an entry of its menu. */
	private <A extends Activity> A fromPatientMenu(long userId, int item, Class<A> screen) {
		PatientActivity patients = Robolectric.buildActivity(PatientActivity.class).setup().get();
		ListView rows = patients.findViewById(R.id.listPatient);
		List<PatientData> shown = items(rows, PatientData.class);
		for (int i = 0; i < shown.size(); i++) {
			// Taps the row for the user id, which opens that patient's menu dialog.
			if (shown.get(i).getUserId() == userId) {
				click(rows, i);
			}
		}
		// Picks the menu entry on the newest dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// visible() attaches the window, so lists get a height and scrolling can bring in pages.
		return Robolectric.buildActivity(screen, TestServer.awaitStarted(screen)).setup().visible().get();
	}

	private static void scrollToEnd(ListView rows) {
		TestServer.idleUntil(() -> {
			// Scrolls one list height per check, until the last row, including any pending row, is
			// visible.
			rows.scrollListBy(rows.getHeight());
			return rows.getLastVisiblePosition() == rows.getCount() - 1;
		});
	}

	private static void click(ListView rows, int position) {
		ListAdapter adapter = rows.getAdapter();
		// Passes the adapter's own id for the row, as a real tap would.
		rows.performItemClick(adapter.getView(position, null, rows), position, adapter.getItemId(position));
	}

	/** The rows a list shows (an endless list's pending row left out). */
	private static <T> List<T> items(ListView rows, Class<T> type) {
		List<T> out = new ArrayList<>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Skips null items, which an endless list uses for its pending row.
			if (rows.getAdapter().getItem(i) != null) {
				out.add(type.cast(rows.getAdapter().getItem(i)));
			}
		}
		return out;
	}

	private static int position(ListView rows, long phyId) {
		List<PhyAssesmentPlanData> plans = items(rows, PhyAssesmentPlanData.class);
		for (int i = 0; i < plans.size(); i++) {
			// Matches the server's phyId rather than the local row id; Long.equals avoids a
			// failure on a null phyId.
			if (Long.valueOf(phyId).equals(plans.get(i).getPhyId())) {
				return i;
			}
		}
		// Means not listed yet; callers wait for a value above zero.
		return -1;
	}
}

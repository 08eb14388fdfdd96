/*
 * Drives the prescription screens end to end under Robolectric, starting each test signed in as a
 * doctor with data synced through TestServer. Helpers set text, pick spinner items, tap views and
 * dialog items, and each one calls idle() afterwards. Screens are built by show() from the intents
 * the app started, and they are kept in screens so idle() can take down any the app finished.
 * Results are checked in toasts, field errors and label text, in the extras of the intent that
 * starts PrescriptionPdfActivity, and by reading the saved plan and its drug lines back through
 * the DAOs.
 */
package com.zallator.meddocket.cms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.TestServer;
import com.zallator.meddocket.cms.dao.DDMDAO;
import com.zallator.meddocket.cms.dao.PhyAssesmentPlanDAO;
import com.zallator.meddocket.cms.dao.PrescriptionSeriesDAO;
import com.zallator.meddocket.cms.dao.TempDDMDAO;
import com.zallator.meddocket.cms.model.DDMMasterData;
import com.zallator.meddocket.cms.model.PatientData;
import com.zallator.meddocket.cms.model.PhyAssesmentPlanData;
import com.zallator.meddocket.cms.ui.fragment.prescription.DiagnosisDrugMasterEditFragment;
import com.zallator.meddocket.cms.ui.fragment.prescription.DiagnosisDrugMasterFragment;
import com.zallator.meddocket.cms.ui.fragment.prescription.PrescriptionDetailsFragment;
import com.zallator.meddocket.cms.ui.fragment.prescription.PrescriptionPadEditFragment;
import com.zallator.meddocket.cms.ui.fragment.prescription.PrescriptionPadFragment;
import com.zallator.meddocket.cms.util.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrescriptionFormsTest {

	private Application app;
	/**
	 * Every controller built by show(), in build order; idle() walks this list to run pause, stop
	 * and destroy on screens the app has finished.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<>();

	@Before
	public void setUp() {
		TestServer.get();
		app = RuntimeEnvironment.getApplication();
		// Granted before any screen is built, so code that checks this permission finds it held.
		shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The patient, user id 501, letterhead "801", drug 1001 and series "2101" asserted below
		// are set nowhere in this file, so they come from the state this sign-in and sync leave.
		TestServer.signInAndSync("drmehta", "doctor123");
	}

	/** dashboard → Prescription → form (patient, form) → details → submit → PDF screen. */
	@Test
	public void newPrescriptionIsSavedPendingUploadWithTheNextSerialAndOpensThePdfScreen() throws Exception {
		Activity a = openDetails(R.string.lbl_diag_drug_master);
		// The details screen has its own patient field, so the same first suggestion is picked
		// again there.
		choosePatient(a);
		addDiagnosis(a, "Hypertension");
		// typed on past its single ICD match (M17.9, preselected at "Knee"): recorded as typed
		setText(a, R.id.autoTxtDiagnosis, "Knee");
		addDiagnosis(a, "Knee pain");
		addMasterLine(a);
		// "500/-" is not taken as a fee, so the submit below stops at the field's error instead of
		// saving.
		setText(a, R.id.autoTxtFees, "500/-");
		click(a, R.id.btnSubmit);
		assertEquals(a.getString(R.string.dr_fees_req_alert_msg),
				String.valueOf(((TextView) a.findViewById(R.id.autoTxtFees)).getError()));
		setText(a, R.id.autoTxtFees, "500");
		setText(a, R.id.txtWeight, "70");
		setText(a, R.id.txtAddInfo, "Low-salt diet");
		click(a, R.id.btnSubmit);
		// Weight given with no unit chosen is refused with a toast, even when the other fields
		// pass.
		assertEquals(a.getString(R.string.weight_unit_req_err_msg), ShadowToast.getTextOfLatestToast());

		// Position 1 of the unit spinner is the unit that is saved as "kgs".
		select(a, R.id.spnWeightUnit, 1);
		// Taken right before the submit that assigns the serial, in the same ddMMyy form as the
		// serial's middle part.
		CharSequence today = DateFormat.format("ddMMyy", new Date());
		click(a, R.id.btnSubmit);
		Intent pdf = TestServer.awaitStarted(PrescriptionPdfActivity.class);
		assertFalse(pdf.getBooleanExtra("skip_pdf", true));
		// A boxed Long is compared with the Serializable extra, so the extra must also be a Long,
		// not an Integer, to be equal.
		assertEquals(501L, pdf.getSerializableExtra("patient_user_id"));
		PhyAssesmentPlanData plan = plan(pdf);
		assertTrue(plan.isFresh());
		assertFalse(plan.isTemplate());
		assertEquals("Hypertension,Knee pain", plan.getDiagnosis());
		// The ICD code is joined to a diagnosis that has one, as in "Hypertension-I10", and "Knee
		// pain", typed past its match, keeps no code.
		assertEquals("Hypertension-I10,Knee pain", plan.getDiagICDCode());
		assertEquals("70", plan.getWeightObserved());
		assertEquals("kgs", plan.getWeightUOM());
		assertEquals("801", plan.getPrescLetterHeadId());
		assertEquals(Double.valueOf(500), plan.getConsultationFees());
		assertEquals("Low-salt diet", plan.getTreatmentAdvice());
		assertTrue(plan.getPrescriptions().startsWith("Tablets Amlodac 5 (Amlodipine-5mg)"));
		List<DDMMasterData> lines = lines(plan);
		assertEquals(1, lines.size());
		assertEquals(Long.valueOf(1001), lines.get(0).getDdmDrugId());
		// The serial is the series code, the date and a three-digit counter, so the first
		// prescription gives "001".
		assertEquals("2101-" + today + "-001", plan.getPrescSerialNo());
		// Series row 1's count moves to 1, which matches the "-001" in the serial.
		assertEquals(Long.valueOf(1), new PrescriptionSeriesDAO(app, db()).findByPrimaryKey(1L).getCount());
	}

	/** drug lines on the DDM form (master suggestion, edit, delete) and on the Prescription Pad. */
	@Test
	public void drugLinesAreAddedEditedAndDeletedOnBothForms() {
		Activity a = openDetails(R.string.lbl_diag_drug_master);
		addDiagnosis(a, "Hypertension");
		// With the DDM form chosen, Add Rx swaps the details fragment for the drug master
		// fragment.
		click(a, R.id.btnAddRx);
		assertTrue(a.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof DiagnosisDrugMasterFragment);
		select(a, R.id.spnForm, 1);
		setText(a, R.id.autoTxtTradeName, "Amlodac 5");
		// Two names in the composition against a single strength and unit are refused with the
		// toast checked below.
		setText(a, R.id.txtComposition, "Amlodipine,Atenolol");
		setText(a, R.id.txtStrength, "5");
		setText(a, R.id.txtUnit, "mg");
		click(a, R.id.btnSubmit);
		assertEquals(a.getString(R.string.comp_stren_unit_not_correct_err_msg), ShadowToast.getTextOfLatestToast());
		// Picking the first master suggestion replaces the typed fields, and the composition
		// becomes "Amlodipine".
		choose(a.findViewById(R.id.autoTxtTradeName), 0);
		assertEquals("Amlodipine", text(a, R.id.txtComposition));
		// a dose in quarters counts as such
		setText(a, R.id.autoTxtDose, "3/4 Tablet");
		((TextView) a.findViewById(R.id.autoTxtDose)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		// The default of once a day for 30 days gives 0.75 × 30 = 22.5 tablets, and 1 tablet gives
		// the "30.0  Tablet" seen below.
		assertEquals("22.5  Tablet", text(a, R.id.txtTotalQty));
		setText(a, R.id.autoTxtDose, "1 Tablet");
		click(a, R.id.btnSubmit);
		// err_100 is the toast shown after a line is saved; the same toast follows every later
		// save.
		assertEquals(a.getString(R.string.err_100), ShadowToast.getTextOfLatestToast());
		// a line typed by hand after the picked one has no composition of its own
		select(a, R.id.spnForm, 1);
		setText(a, R.id.autoTxtTradeName, "Telma 40");
		setText(a, R.id.txtComposition, "Telmisartan");
		setText(a, R.id.txtStrength, "40");
		setText(a, R.id.txtUnit, "mg");
		click(a, R.id.btnSubmit);
		assertEquals(a.getString(R.string.err_100), ShadowToast.getTextOfLatestToast());
		// Lines added before the plan is submitted are read from TempDDMDAO's table, looked up by
		// trade name.
		List<DDMMasterData> typed = new TempDDMDAO(app, db()).findAllByField("trade_name", "Telma 40", null);
		assertEquals("", typed.get(0).getComposition());
		// the drug screen's host hands a diagnosis to the details fragment behind it
		((PrescriptionDetailsFragment.OnSubmitButtonPressListener) a).onSubmitButtonPressed("Type 2 diabetes");
		// Back returns to the details fragment, which now shows every line joined by ";\n".
		click(a, R.id.btnBack);
		assertEquals("Hypertension,Type 2 diabetes", text(a, R.id.lblDiagnosis));
		assertEquals("Tablets Amlodac 5 (Amlodipine-5mg) 1 Tablet Once a day Oral -30 days -After breakfast -30.0  Tablet;"
				+ "\nTablets Telma 40 (Telmisartan-40mg);", text(a, R.id.lblPrescription));

		// The edit dialog lists the lines, and item 0 is the first one added, the Amlodac line.
		click(a, R.id.btnEdit);
		clickDialogItem(0);
		assertTrue(a.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof DiagnosisDrugMasterEditFragment);
		setText(a, R.id.txtDuration, "10");
		click(a, R.id.btnSubmit);
		click(a, R.id.btnBack);
		// Only the duration changed, and the rebuilt text shows "-10 days" in place of "-30 days".
		assertTrue(text(a, R.id.lblPrescription).contains("-10 days"));
		// Deleting item 0 leaves only the Telma line.
		click(a, R.id.btnMedDel);
		clickDialogItem(0);
		assertEquals("Tablets Telma 40 (Telmisartan-40mg);", text(a, R.id.lblPrescription));

		// The same details screen switches to the Prescription Pad form, whose Add Rx opens the
		// pad fragment.
		select(a, R.id.spnPrescForm, a.getString(R.string.lbl_presc_pad));
		click(a, R.id.btnAddRx);
		assertTrue(a.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof PrescriptionPadFragment);
		// Position 1 ties this line to the first diagnosis, Hypertension, which is why deleting
		// that diagnosis at the end empties the prescription text.
		select(a, R.id.spnDiagnosis, 1);
		select(a, R.id.spnForm, 1);
		setText(a, R.id.autoTxtTradeName, "Crocin");
		setText(a, R.id.txtComposition, "Paracetamol");
		setText(a, R.id.txtStrength, "500");
		setText(a, R.id.txtUnit, "mg");
		setText(a, R.id.autoTxtDose, "1 Tablet");
		// a duration that is no number leaves the total empty
		setText(a, R.id.txtDuration, ".");
		select(a, R.id.spnDuration, 1);
		// Frequency position 3 shows as "Twice a day" in the saved line.
		select(a, R.id.spnFreq, 3);
		assertEquals("", text(a, R.id.txtTotalQty));
		// With a whole number of days the line saves.
		setText(a, R.id.txtDuration, "5");
		click(a, R.id.btnSubmit);
		assertEquals(a.getString(R.string.err_100), ShadowToast.getTextOfLatestToast());
		click(a, R.id.btnBack);
		assertTrue(text(a, R.id.lblPrescription), text(a, R.id.lblPrescription)
				.startsWith("Tablets Crocin (Paracetamol-500mg) 1 Tablet Twice a day -5 days"));
		click(a, R.id.btnEdit);
		clickDialogItem(0);
		assertTrue(a.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof PrescriptionPadEditFragment);
		// Remarks are added after the duration, giving "-5 days -After food".
		setText(a, R.id.txtRemarks, "After food");
		click(a, R.id.btnSubmit);
		click(a, R.id.btnBack);
		assertTrue(text(a, R.id.lblPrescription).contains("-5 days -After food"));
		click(a, R.id.btnDelDiag);
		clickDialogItem(0);
		// Removing Hypertension also removes every line tied to it, both Telma and Crocin, so only
		// the diagnosis that was handed in remains.
		assertEquals("Type 2 diabetes", text(a, R.id.lblDiagnosis));
		assertEquals("", text(a, R.id.lblPrescription));
	}

	/** patient menu → brief visit note; no Rx and no advice skips the PDF. */
	@Test
	public void briefVisitNoteWithoutRxOrAdviceIsSavedAndSkipsThePdf() throws Exception {
		// Patient menu entry 1 opens the brief visit note with the chosen patient's name filled
		// in.
		Activity a = patientMenu(1, BriefVisitNoteActivity.class);
		assertEquals("Ravi Kulkarni", text(a, R.id.txtName));
		addDiagnosis(a, "Hypertension");
		click(a, R.id.btnSubmit);
		assertEquals(a.getString(R.string.dr_fees_req_alert_msg),
				String.valueOf(((TextView) a.findViewById(R.id.autoTxtFees)).getError()));
		// a drug screen opened and left without a line; its host hands a diagnosis to the note
		select(a, R.id.spnPrescForm, a.getString(R.string.lbl_presc_pad));
		click(a, R.id.btnAddRx);
		assertTrue(a.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof PrescriptionPadFragment);
		((PrescriptionDetailsFragment.OnSubmitButtonPressListener) a).onSubmitButtonPressed("Type 2 diabetes");
		click(a, R.id.btnBack);
		assertEquals("Hypertension,Type 2 diabetes", text(a, R.id.lblDiagnosis));
		setText(a, R.id.autoTxtFees, "300");
		CharSequence today = DateFormat.format("ddMMyy", new Date());
		click(a, R.id.btnSubmit);
		// No drug line was saved and no advice was given, so the PDF screen is told through
		// skip_pdf to skip the PDF.
		Intent pdf = TestServer.awaitStarted(PrescriptionPdfActivity.class);
		assertTrue(pdf.getBooleanExtra("skip_pdf", false));
		PhyAssesmentPlanData plan = plan(pdf);
		assertTrue(plan.isFresh());
		// The plan is saved under the patient's user id, 501, and not under the doctor's.
		assertEquals(Long.valueOf(501), plan.getUserId());
		assertEquals("Hypertension,Type 2 diabetes", plan.getDiagnosis());
		// The series count starts from the state setUp leaves, so this note also gets counter 001.
		assertEquals("2101-" + today + "-001", plan.getPrescSerialNo());
	}

	/** patient menu → current visit summary lists the unsynced note; editing it re-saves and makes a new PDF. */
	@Test
	public void currentVisitSummaryOpensAnUnsyncedNoteForEditingAndReSavingMakesANewPdf() throws Exception {
		Activity note = patientMenu(1, BriefVisitNoteActivity.class);
		addDiagnosis(note, "Hypertension");
		addMasterLine(note);
		setText(note, R.id.autoTxtFees, "300");
		click(note, R.id.btnSubmit);
		// physician_id carries the saved plan's primary key, which plan() reads back below.
		long id = TestServer.awaitStarted(PrescriptionPdfActivity.class).getLongExtra("physician_id", -1);

		// Patient menu entry 2 opens the current visit summary, which lists the note just saved
		// and not yet synced.
		Activity a = patientMenu(2, CurrentVisitSummaryActivity.class);
		ListView list = a.findViewById(R.id.abs_list_view);
		assertEquals(1, list.getCount());
		// A row view from the adapter is passed as the tapped view, and the tap opens the note in
		// the details edit fragment.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		idle();
		assertNotNull(a.getFragmentManager().findFragmentByTag("PrescriptionDetailsEditFragment"));
		assertTrue(text(a, R.id.lblPrescription).startsWith("Tablets Amlodac 5"));
		click(a, R.id.btnAddRx);
		((PrescriptionDetailsFragment.OnSubmitButtonPressListener) a).onSubmitButtonPressed("Type 2 diabetes");
		click(a, R.id.btnBack);
		assertEquals("Hypertension,Type 2 diabetes", text(a, R.id.lblDiagnosis));
		setText(a, R.id.txtAddInfo, "Rest for two days");
		setText(a, R.id.txtWeight, "70");
		click(a, R.id.btnSubmit);
		assertEquals(a.getString(R.string.weight_unit_req_err_msg), ShadowToast.getTextOfLatestToast());
		select(a, R.id.spnWeightUnit, 1);
		click(a, R.id.btnSubmit);
		Intent pdf = TestServer.awaitStarted(PrescriptionPdfActivity.class);
		// The same key comes back, so re-saving updates the existing plan row instead of adding a
		// new one.
		assertEquals(id, pdf.getLongExtra("physician_id", -1));
		assertFalse(pdf.getBooleanExtra("skip_pdf", true));
		PhyAssesmentPlanData plan = plan(pdf);
		assertTrue(plan.isFresh());
		assertEquals("Rest for two days", plan.getTreatmentAdvice());
		assertEquals("Hypertension,Type 2 diabetes", plan.getDiagnosis());
		assertEquals("70", plan.getWeightObserved());
		// The drug line kept from the first save is still the only one.
		assertEquals(1, lines(plan).size());
	}

	// ---- shared steps ----

	/** Dashboard → Patient → Patients list → Ravi Kulkarni → the patient menu's entry. */
	private <T extends Activity> T patientMenu(int entry, Class<T> screen) {
		// The dashboard's Patient button opens a dialog, and item 2 opens the patients list.
		Activity dashboard = show(DashboardActivity.class, TestServer.dashboardIntent());
		click(dashboard, R.id.btnPatient);
		clickDialogItem(2);
		Activity patients = open(PatientActivity.class);
		ListView list = patients.findViewById(R.id.listPatient);
		// Rows are scanned for user id 501, so the list order does not matter; tapping the row
		// opens the patient menu, and entry picks from it.
		for (int i = 0; i < list.getCount(); i++) {
			if (Long.valueOf(501).equals(((PatientData) list.getItemAtPosition(i)).getUserId())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				idle();
				clickDialogItem(entry);
				return open(screen);
			}
		}
		throw new AssertionError("Ravi Kulkarni not listed");
	}

	private void setText(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
		idle();
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A tap on a row of the field's suggestion list. */
	private void choose(AutoCompleteTextView field, int position) {
		// The field's click listener is called directly with a row from its adapter, as a tap
		// would do; the ListView only serves as the row's parent and as the listener's
		// AdapterView.
		ListView list = new ListView(field.getContext());
		list.setAdapter(field.getAdapter());
		View row = field.getAdapter().getView(position, null, list);
		field.getOnItemClickListener().onItemClick(list, row, position, position);
		idle();
	}

	/** Dashboard → Prescription → pick the patient and the form → Next; the form's check first. */
	private Activity openDetails(int form) {
		Activity dashboard = show(DashboardActivity.class, TestServer.dashboardIntent());
		click(dashboard, R.id.btnPrescription);
		Activity a = open(PrescriptionActivity.class);
		choosePatient(a);
		// Next with no form chosen must show the required-form toast before the form is picked.
		click(a, R.id.btnNext);
		assertEquals(a.getString(R.string.presc_form_req_err_msg), ShadowToast.getTextOfLatestToast());
		select(a, R.id.spnPrescForm, a.getString(form));
		click(a, R.id.btnNext);
		assertNotNull(a.getFragmentManager().findFragmentByTag("PrescriptionDetailsFragment"));
		// The details fragment has its own form spinner, so the form is chosen again there.
		select(a, R.id.spnPrescForm, a.getString(form));
		return a;
	}

	private void choosePatient(Activity a) {
		AutoCompleteTextView name = a.findViewById(R.id.autoTxtPatientName);
		// "Ravi" filters the suggestions, and the first one must fill in the full name.
		name.setText("Ravi");
		idle();
		choose(name, 0);
		assertEquals("Ravi Kulkarni", name.getText().toString());
	}

	private void addDiagnosis(Activity a, String diagnosis) {
		((TextView) a.findViewById(R.id.autoTxtDiagnosis)).setText(diagnosis);
		idle();
		// btnAdd adds the typed diagnosis to the list, which the label shows joined by commas.
		click(a, R.id.btnAdd);
	}

	/** Add Rx on the DDM form: the DDM master's suggestion for the diagnosis, saved, then Back. */
	private void addMasterLine(Activity a) {
		select(a, R.id.spnPrescForm, a.getString(R.string.lbl_diag_drug_master));
		click(a, R.id.btnAddRx);
		select(a, R.id.spnForm, 1);
		// The first master suggestion for the diagnosis fills the line, which is saved and then
		// shown once Back returns to details.
		choose(a.findViewById(R.id.autoTxtTradeName), 0);
		click(a, R.id.btnSubmit);
		click(a, R.id.btnBack);
		assertTrue(text(a, R.id.lblPrescription).startsWith("Tablets Amlodac 5"));
	}

	private List<DDMMasterData> lines(PhyAssesmentPlanData plan) {
		// Saved drug lines point to their plan through phy_id, which holds the plan's id as text.
		return new DDMDAO(app, db()).findAllByField("phy_id", String.valueOf(plan.getId()), null);
	}

	private PhyAssesmentPlanData plan(Intent pdf) throws Exception {
		// A missing extra gives -1, which is looked up as a key like any other.
		return new PhyAssesmentPlanDAO(app, db()).findByPrimaryKey(pdf.getLongExtra("physician_id", -1));
	}

	private android.database.sqlite.SQLiteDatabase db() {
		// Each call opens a readable database through a new DatabaseHelper.
		return new DatabaseHelper(app).getReadableDatabase();
	}

	private void select(Activity a, int spinner, String item) {
		Spinner s = a.findViewById(spinner);
		for (int i = 0; i < s.getCount(); i++) {
			// Items are compared as text, so any adapter item type works; a missing item fails
			// with the message below.
			if (item.equals(String.valueOf(s.getItemAtPosition(i)))) {
				select(a, spinner, i);
				return;
			}
		}
		throw new AssertionError(item + " not offered");
	}

	private void select(Activity a, int spinner, int position) {
		((Spinner) a.findViewById(spinner)).setSelection(position);
		idle();
	}

	private void click(Activity a, int id) {
		View v = a.findViewById(id);
		// A missing view fails here with an assertion instead of a NullPointerException on the
		// click.
		assertNotNull(v);
		v.performClick();
		idle();
	}

	private void clickDialogItem(int index) {
		// Only the most recently shown alert dialog is used, so the click that opens it must come
		// just before.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(index);
		idle();
	}

	/** Runs the main looper; screens the app finished are taken down as the system would. */
	private void idle() {
		// The condition is true at once, so this only runs the pending work and waits for nothing.
		TestServer.idleUntil(() -> true);
		for (ActivityController<?> screen : screens) {
			if (screen.get().isFinishing() && !screen.get().isDestroyed()) {
				// Lifecycle order is pause, then stop, then destroy, and the isDestroyed check
				// keeps a screen from being taken down twice.
				screen.pause().stop().destroy();
			}
		}
	}

	private <T extends Activity> T open(Class<T> cls) {
		// The screen is built from the intent the app started, so its extras reach the new
		// activity.
		return show(cls, TestServer.awaitStarted(cls));
	}

	private <T extends Activity> T show(Class<T> cls, Intent intent) {
		// setup() creates, starts and resumes the activity before it is returned.
		ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
		screens.add(screen);
		return screen.get();
	}
}

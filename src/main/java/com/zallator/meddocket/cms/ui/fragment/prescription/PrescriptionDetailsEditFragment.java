/*
 * Edits an existing prescription. It loads a patient and an assessment plan row from the local
 * SQLite database, fills a form with the row's date, weight, fees, diagnoses, ICD codes and letter
 * head, and saves the edited row before opening the PDF screen. In onCreate the plan's medication
 * rows are copied into a temporary table. Every listing, edit and delete works on those temp rows,
 * and savePrescription writes them back to the main drug table. Diagnoses and their ICD entries
 * live in two lists that the add and delete handlers keep in step. onDestroy empties the temporary
 * table, deletes template plan rows and closes the shared database.
 */
package com.zallator.meddocket.cms.ui.fragment.prescription;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.adapter.AppointmentLocationAdapter;
import com.zallator.meddocket.cms.adapter.DDMTradeNameAdapter;
import com.zallator.meddocket.cms.adapter.ICDCodeAdapter;
import com.zallator.meddocket.cms.adapter.LetterHeadAdapter;
import com.zallator.meddocket.cms.dao.AssignedToDAO;
import com.zallator.meddocket.cms.dao.ConsultationFeesDAO;
import com.zallator.meddocket.cms.dao.DAOException;
import com.zallator.meddocket.cms.dao.DDMDAO;
import com.zallator.meddocket.cms.dao.DDMMasterDAO;
import com.zallator.meddocket.cms.dao.GrpDrLocationDAO;
import com.zallator.meddocket.cms.dao.ICDCodeDAO;
import com.zallator.meddocket.cms.dao.IndDrLocationDAO;
import com.zallator.meddocket.cms.dao.LetterHeadAssignedToDAO;
import com.zallator.meddocket.cms.dao.LetterHeadDataDAO;
import com.zallator.meddocket.cms.dao.PatientDataDAO;
import com.zallator.meddocket.cms.dao.PhyAssesmentPlanDAO;
import com.zallator.meddocket.cms.dao.TempDDMDAO;
import com.zallator.meddocket.cms.dao.UserDataDAO;
import com.zallator.meddocket.cms.model.AssignToData;
import com.zallator.meddocket.cms.model.ConsultationFeesData;
import com.zallator.meddocket.cms.model.DDMMasterData;
import com.zallator.meddocket.cms.model.DrLocationData;
import com.zallator.meddocket.cms.model.ICDCodeData;
import com.zallator.meddocket.cms.model.LetterHeadData;
import com.zallator.meddocket.cms.model.PatientData;
import com.zallator.meddocket.cms.model.PhyAssesmentPlanData;
import com.zallator.meddocket.cms.model.UserData;
import com.zallator.meddocket.cms.ui.PrescriptionPdfActivity;
import com.zallator.meddocket.cms.ui.fragment.BaseFragment;
import com.zallator.meddocket.cms.util.DatabaseHelper;
import com.zallator.meddocket.cms.views.FontedAutoCompleteTextView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.joda.time.LocalDate;
import org.joda.time.Period;

/**
 * The fragment is its own listener for clicks, date picks, list item clicks, spinner selections,
 * focus changes and diagnosis text edits. Each callback switches on the view id to route the
 * event, so a new widget needs its own case in the matching callback.
 */
public class PrescriptionDetailsEditFragment extends BaseFragment implements View.OnClickListener,DatePickerDialog.OnDateSetListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener,
		AdapterView.OnFocusChangeListener, TextWatcher{

	/**
	 * Bundle key for the id that onCreate uses to find the plan row by "_id" and the drug rows by
	 * "phy_id". btnAddRx and gotoScreen write the current value back under it before navigating.
	 */
	public static final String PHYSICIAN_ID = "physician_id";
	private Button btnAdd, btnAddRx, btnSubmit;
	private EditText txtName, txtAge, txtWeight, txtAddInfo, txtAssesmentDate, txtNote;
	private AutoCompleteTextView autoTxtFees;
	private FontedAutoCompleteTextView autoTxtDiagnosis;
	
	private Spinner spnWeightUnit, spnPrescForm, spnLetterHead, spnICDCode;
	private TextView lblPrescription, lblDiagnosis, diagString;
	/**
	 * Filled only when the current user has two or more assignment rows, with one user id per row.
	 * With zero or one rows it stays null and is passed as null to the letter head lookup.
	 */
	private String[] grpIds = null;
	private ImageButton btnDelDiag, btnEdit, btnMedDel;

	private ArrayAdapter<String> feesAdapter, diagnosisAdapter, prescFormAdapter, weightUnitAdapter;
	private ICDCodeAdapter icdCodeAdapter;
	private AppointmentLocationAdapter locationAdapter;
	private LetterHeadAdapter letterHeadAdapter;
	private Bundle args;
	private PatientData patientData;
	/**
	 * physicianId doubles as the primary key of the plan row being edited. While it is null,
	 * getPhysicianId creates a row. patientUserId, when present, takes precedence over pId for
	 * finding the patient.
	 */
	private Long physicianId = null, locationId, patientUserId, pId;
	private List<AssignToData> assignToData;
	private List<String> diagnosisList, feesList, weightUnit, ddmList, prescForms, icdCodeList;
	private List<LetterHeadData> letterHeads;

	private GrpDrLocationDAO grpDrLocationDAO;
	private IndDrLocationDAO indDrLocationDAO;
	private PhyAssesmentPlanDAO assesmentDAO;
	private PhyAssesmentPlanData planData;
	private DDMDAO ddmDAO;
	private DDMMasterDAO ddmMasterDAO;
	private TempDDMDAO tempDDMDAO;
	private PatientDataDAO patientDataDAO;
	private UserDataDAO userDAO;
	private ConsultationFeesDAO consultationFeesDAO;
	private AssignedToDAO assignedToDAO;
	private LetterHeadDataDAO letterHeadDataDAO;
	private LetterHeadAssignedToDAO letterHeadAssignedToDAO;
	private ICDCodeDAO icdCodeDAO;
	private SQLiteDatabase db;
	/**
	 * datePickFlag records which date the picker was opened for: 0 for the assessment date, 1 for
	 * a next visit date. The three date fields hold the last accepted next visit date.
	 */
	private int year, monthOfYear, dayOfMonth, hours, mins, datePickFlag;
	/**
	 * assesmentDate holds "yyyy-MM-dd" while editing; savePrescription rewrites it in the database
	 * timestamp format. letterHeadId is the chosen letter head id as text, or null.
	 */
	private String nextVisitDate, assesmentDate, prescriptionType, letterHeadId;
	/**
	 * Holds the "diagnosis-code" pair picked in the ICD spinner for the diagnosis being typed. It
	 * is reset to null after each add.
	 */
	private String icdCode;

	// Progress dialog delays
	private static final long PROGRESS_DIALOG_DELAY_IN_MILIS= 1000;
	/**
	 * 500 ms, the delay after which progressRunnable closes the progress dialog shown on
	 * navigation.
	 */
	private static final long PROGRESS_DIALOG_DELAY_HALF    = PROGRESS_DIALOG_DELAY_IN_MILIS/2;
	/**
	 * Created on the main thread in onCreate, so posted runnables run on the UI thread.
	 */
	private Handler progDiagHandler;

	/**
	 * Runs once per fragment instance, before any view exists. It reads the arguments, opens the
	 * database, builds every DAO and adapter that initViews later attaches, and copies the plan's
	 * drug rows into the temporary table. Returning from a back stack entry does not run it again,
	 * so the temp rows persist across sub-screens.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// RETRIEVE ARGUMENTS
		args = getArguments();
		// physicianId is read as a primitive long. The other two ids are read with
		// getSerializable, so an absent key leaves them null, which the patient lookup below
		// relies on.
		physicianId = args.getLong(PHYSICIAN_ID);
		prescriptionType = args.getString("prescription_type");
		patientUserId = (Long) args.getSerializable("patient_user_id");
		pId = (Long) args.getSerializable("_id");

		progDiagHandler = new Handler();

		// OPEN DATABASE
		db = new DatabaseHelper(getActivity()).getReadableDatabase();

		// INITIALIZE DAOS
		userDAO = new UserDataDAO(getActivity(), db);
		// All DAOs share the single readable database handle opened above, which onDestroy closes
		// after clearTempDB has used it.
		icdCodeDAO = new ICDCodeDAO(getActivity(), db);
		tempDDMDAO = new TempDDMDAO(getActivity(), db);
		ddmDAO = new DDMDAO(getActivity(), db);
		assesmentDAO = new PhyAssesmentPlanDAO(getActivity(), db);
		ddmMasterDAO = new DDMMasterDAO(getActivity(), db);
		assignedToDAO = new AssignedToDAO(getActivity(), db);
		letterHeadAssignedToDAO = new LetterHeadAssignedToDAO(getActivity(), db);
		letterHeadDataDAO = new LetterHeadDataDAO(getActivity(), db);
		grpDrLocationDAO = new GrpDrLocationDAO(getActivity(), db);
		indDrLocationDAO = new IndDrLocationDAO(getActivity(), db);
		consultationFeesDAO = new ConsultationFeesDAO(getActivity(), db);
		patientDataDAO = new PatientDataDAO(getActivity(), db);

		// RETRIEVE PATIENT DATA
		try {
			// A DAOException leaves patientData null. Later code checks for null before reading
			// the patient.
			if (patientUserId != null) {
				patientData = patientDataDAO.findFirstByUserId(patientUserId);
			}else {
				patientData = patientDataDAO.findByPrimaryKey(pId);
			}

		} catch (DAOException e) {
			e.printStackTrace();
		}

		// RETRIEVE PHY ASSSESMENT PLAN DATA
		try {
			// Finds the plan row whose "_id" equals physicianId. populateItems and the edit and
			// delete dialogs depend on this row being found.
			planData = assesmentDAO.findFirstByField("_id", String.valueOf(physicianId));
		}catch (DAOException e) {
			e.printStackTrace();
		}

		// RETRIEVE MULTIPLE ASSIGNED TO DATA
		assignToData = assignedToDAO.findAllByField("assigned_to", String.valueOf(getApp().getSettings().getUserId()), null);
		// Only a user with several assignments gets an explicit id list. For a single assignment
		// grpIds stays null.
		if(assignToData.size() > 1) {
			grpIds = new String[assignToData.size()];
			for(int i = 0; i < assignToData.size(); i++) {
				grpIds[i] = String.valueOf(assignToData.get(i).getUserId());
			}
		}

		diagnosisList = new ArrayList<String>();
		icdCodeList = new ArrayList<String>();
		
		// RETRIEVE LETTER HEAD DATA
		List<AssignToData> letterHeadAssignedToData = letterHeadAssignedToDAO.findAllByMultipleValues("assigned_to", grpIds);
		// Collects the ids of the letter head assignment rows. The letter heads are then matched
		// on prescription_letter_head_id against these ids and on created_by against the current
		// user, ordered by _id ascending.
		String[] ids = new String[letterHeadAssignedToData.size()];
		for(int i = 0; i < letterHeadAssignedToData.size(); i++) {
			ids[i] = String.valueOf(letterHeadAssignedToData.get(i).getId());
		}
		letterHeads = letterHeadDataDAO.findAllByMultipleValues("prescription_letter_head_id", ids, "created_by", String.valueOf(getApp().getSettings().getUserId()), "order by _id asc");
		// A placeholder with id -1 is put at index 0 so spinner position 0 means no letter head.
		// isValidationSuccess relies on that position.
		LetterHeadData lhData = new LetterHeadData();
		lhData.setLetterHeadName(getString(R.string.spn_item_select_one));
		lhData.setId(-1l);
		letterHeads.add(0, lhData);
		letterHeadAdapter = new LetterHeadAdapter(getActivity(), R.layout.patient_list_users_list_item, R.id.txtName, letterHeads);

		// PUT ALL WEIGHT UNITS INSIDE A LIST
		weightUnit = Arrays.asList(getResources().getStringArray(R.array.weight_units));
		// Spinner position 0 is treated as no unit by the validation. populateItems assumes "kgs"
		// sits at position 1 and "lbs" at position 2 of this array.
		weightUnitAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, android.R.id.text1, weightUnit);
		weightUnitAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);


		// LIST ALL DISTINCT DIAGNOSIS BY CREATED BY.
		ddmList = ddmMasterDAO.findAllDistinctDiagnosisByField("created_by", String.valueOf(getApp().getSettings().getUserId()), null);
		// The adapter starts on the distinct diagnoses the current user created. onTextChanged
		// later replaces its contents with suggestions that match the typed text.
		diagnosisAdapter = new ArrayAdapter<String>(getActivity(), R.layout.patient_list_users_list_item, R.id.txtName, ddmList);

		// PRESCRIPTION FORMS LIST USED FOR SPN_PRESC_FORM
		prescForms = new ArrayList<String>();
		// Position 0 is the "select one" entry that isPrescriptionTypeSelected rejects.
		prescForms.add(getString(R.string.spn_item_select_one));

		// Doctor can select and create prescription via any of the form (Prescription Pad & DDM)
		if(isEmpty(prescriptionType)) {
			prescForms.add(getString(R.string.lbl_presc_pad));
			prescForms.add(getString(R.string.lbl_diag_drug_master));
		}
		// Otherwise only the form given by the prescription type is offered
		else if(prescriptionType.equals(getString(R.string.lbl_presc_pad))) {
			prescForms.add(getString(R.string.lbl_presc_pad));
		}
		else {
			prescForms.add(getString(R.string.lbl_diag_drug_master));
		}
		// With only one real form offered, the adapter has two entries, and initViews preselects
		// position 1.
		prescFormAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, android.R.id.text1, prescForms);
		prescFormAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

		// Offers at most two fee suggestions, the consultation fee and the follow-up fee, both
		// taken from the first fee row of the current doctor. A DAOException leaves the list
		// empty.
		feesList = new ArrayList<String>();
		ConsultationFeesData cfData = null;
		try {
			cfData = consultationFeesDAO.findFirstByField("doctor_user_id", String.valueOf(getApp().getSettings().getUserId()));
		} catch (DAOException e) {
			e.printStackTrace();
		}
		if(cfData != null) {
			if(!isEmpty(String.valueOf(cfData.getConsultationFee()))) {
				feesList.add(String.valueOf(cfData.getConsultationFee()));
			}
			if(!isEmpty(String.valueOf(cfData.getFollowConsultationFee()))) {
				feesList.add(String.valueOf(cfData.getFollowConsultationFee()));
			}
		}		
		feesAdapter = new ArrayAdapter<String>(getActivity(), R.layout.patient_list_users_list_item, R.id.txtName, feesList);


		// LOAD THE LOCATIONS OF THE PATIENT'S PARENT GROUP OR USER
		if(patientData != null && patientData.getParentId() != null) {
			Long orgId = patientData.getParentId();
			List<DrLocationData> locations = new ArrayList<DrLocationData>();
			if(patientData.getPatientType().equals("Group")) {
				locations = grpDrLocationDAO.findAllByField("group_id", String.valueOf(orgId), null);
			}else {
				locations = indDrLocationDAO.findAllByField("user_id", String.valueOf(orgId), null);
			}
			DrLocationData locationData = new DrLocationData();
			locationData.setLocation(getString(R.string.spn_item_select_one));
			locationData.setId(-1l);
			locations.add(0, locationData);
			locationAdapter = new AppointmentLocationAdapter(getActivity(), R.layout.patient_list_users_list_item, R.id.txtName, locations);
		}

		// Each drug row of this plan is copied into the temporary table with setDdmId set to its
		// own id. savePrescription uses that link to update the original row instead of creating a
		// new one. A failed copy is logged and skipped.
		List<DDMMasterData> ddmItems = ddmDAO.findAllByField("phy_id", String.valueOf(physicianId), null);

		// LOAD THE DATA INTO TEMP DDM LIST.
		for (DDMMasterData item : ddmItems) {
			try {
				item.setDdmId(item.getId());
				tempDDMDAO.create(item);
			} catch (DAOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on first display and again whenever the fragment comes back from the back stack. It
	 * requests storage permission, warns when no PDF viewer exists, then inflates, binds and fills
	 * the form. initViews must come before populateItems because populateItems writes into the
	 * bound views.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().setTitle(R.string.presc_page_title);
		askAccessStoragePermissionAndSavePdfFile();
		if(!isPdfViewerInstalled()){
			showPdfViewerNotAvailableDialog();
		}
		View view  =  inflater.inflate(R.layout.fragment_prescription_details_edit_layout, container, false);
		initViews(view);
		populateItems();
		return view;
	}

	/**
	 * setPrescription needs the temp rows that onCreate copied and the label that initViews bound,
	 * so it runs after both.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setPrescription();
	}

	/**
	 * Request code 2 here must match the case in onRequestPermissionsResult. When the user has
	 * denied before, the rationale dialog is shown first and asks again on OK.
	 */
	@TargetApi(23)
	public void askAccessStoragePermissionAndSavePdfFile(){
		if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if(shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)){
				showAccessStoragePermsDialog();
			}else {
				requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
						2);
			}
		}
	}

	/**
	 * Explains why storage access is needed. OK issues the same request code 2, and there is no
	 * cancel button.
	 */
	public void showAccessStoragePermsDialog(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setTitle(R.string.permission_diag_title);
		alertDialogBuilder.setMessage(R.string.req_storage_access_perms_msg);
		alertDialogBuilder.setPositiveButton(R.string.lbl_ok, new DialogInterface.OnClickListener() {
			@TargetApi(23)
			public void onClick(DialogInterface dialog, int id) {
				requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
						2);
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * True when at least one activity can handle ACTION_VIEW for the "application/pdf" type.
	 * MATCH_DEFAULT_ONLY limits the query to activities that accept the default category used by
	 * implicit intents.
	 */
	public boolean isPdfViewerInstalled(){
		PackageManager packageManager = getActivity().getPackageManager();
		Intent testIntent = new Intent(Intent.ACTION_VIEW);
		testIntent.setType("application/pdf");
		List<ResolveInfo> list = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	public void showPdfViewerNotAvailableDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.pdf_reader_not_installed);
		builder.setPositiveButton(R.string.btn_lbl_install_now, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				final String appPackageName = "com.adobe.reader";
				try {
					Uri uri = Uri.parse("market://details?id=" + appPackageName);
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					// NO_HISTORY keeps the store screen out of the task history, while
					// NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate task.
					goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
							Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
							Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * If the storage request is denied, or the result is empty, which happens when the request is
	 * interrupted, the host activity is finished. Other request codes are ignored.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 2:
				if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					getActivity().finish();
				}
		}
	}

	/**
	 * Runs after onActivityCreated each time the view is rebuilt and rebuilds the diagnosis label
	 * from the list. It joins with a bare comma, so ["Fever","Cough"] shows "Fever,Cough".
	 * Clearing the field also fires the TextWatcher callbacks with empty text.
	 */
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		StringBuilder strBuilder = new StringBuilder();

		for (String item : diagnosisList) {
			if(strBuilder.length() != 0) {
				strBuilder.append(",");
			}
			strBuilder.append(item);
		}
		lblDiagnosis.setText(strBuilder.toString());
		autoTxtDiagnosis.setText(null);
	}

	/**
	 * Skips an item already in the list, using exact, case-sensitive equality.
	 */
	public void addDiagnosisToList(String item) {
		if(!diagnosisList.contains(item)) {
			diagnosisList.add(item);
		}
	}

	/**
	 * Produces two forms of today's date: assesmentDate as yyyy-MM-dd for storage and the field
	 * text as dd-MM-yyyy for display. Calendar.MONTH is zero-based, hence the +1, so month index 2
	 * is shown as "03".
	 */
	public void setTodaysDate() {
		Calendar c 				= Calendar.getInstance();
		DecimalFormat formatter = new DecimalFormat("00");
		StringBuilder builder1 	= new StringBuilder();
		StringBuilder builder2 	= new StringBuilder();
		assesmentDate = builder1.append(c.get(Calendar.YEAR)).append("-").append(formatter.format(c.get(Calendar.MONTH)+1)).append("-").append(formatter.format(c.get(Calendar.DAY_OF_MONTH))).toString();
		String day = formatter.format(c.get(Calendar.DAY_OF_MONTH));
		String month = formatter.format(c.get(Calendar.MONTH)+1);
		int year = c.get(Calendar.YEAR);
		builder2.append(day).append("-").append(month).append("-").append(year);
		txtAssesmentDate.setText(builder2.toString());
	}

	/**
	 * Renders every temp row of this plan as one line: form and trade name, the drug details in
	 * parentheses, then dose, frequency and route. These are followed by "-duration", "-remarks"
	 * and "-quantity" when present. Each line ends with ";", and lines are separated by newlines
	 * with none after the last. showDelMedDialog and showDelDiagDialog also call it to refresh
	 * after deletes.
	 */
	private void setPrescription() {
		// for each item add format
		List<DDMMasterData> tempList = tempDDMDAO.findAllByField("phy_id", 
				String.valueOf(physicianId), null);
		StringBuilder strBuilder = new StringBuilder();

		for (Iterator<DDMMasterData> iterator = tempList.iterator(); iterator.hasNext();) {
			DDMMasterData ddmMasterData = iterator.next();

			strBuilder.append(ddmMasterData.getForm()).append(" ").append(ddmMasterData.getTradeName());
			// Opens the parenthesis when there is a drug name or a strength. The same test closes
			// it below, so the brackets always balance.
			if ((!isEmpty(ddmMasterData.getDrugName())) || !isEmpty(ddmMasterData.getStrength())) {
				strBuilder.append(" (");
			}

			// append drug name, strength and unit for a single prescription item
			if (!isEmpty(ddmMasterData.getDrugName()) && !isEmpty(ddmMasterData.getStrength()) && !isEmpty(ddmMasterData.getUnit())
					&& ddmMasterData.getDrugName().contains(",")) {
				// Multi-drug rows keep parallel comma lists, and split(",", -1) keeps empty parts
				// so positions stay aligned. Strength and unit must have at least as many parts as
				// the drug names. For example, "A,B", "5,10" and "mg,0" give "A-5mg/B-10", since a
				// unit of "0" is dropped.
				String[] drugName = ddmMasterData.getDrugName().split(",", -1);
				String[] strength = ddmMasterData.getStrength().split(",", -1);
				String[] unit     = ddmMasterData.getUnit().split(",", -1);
				for(int i=0; i < drugName.length; i++) {
					strBuilder.append(drugName[i]);
					if(!isEmpty(drugName[i]) && !isEmpty(strength[i])){
						strBuilder.append("-").append(strength[i]);
						if(!isEmpty(unit[i]) && !unit[i].equals("0")) {
							strBuilder.append(unit[i]);
						}
					}
					if(i < drugName.length - 1) {
						strBuilder.append("/");
					}
				}

			} else if (!isEmpty(ddmMasterData.getStrength()) && !isEmpty(ddmMasterData.getUnit())
					&& ddmMasterData.getStrength().contains(",")) {
				// With a single drug name but several strengths, only the strengths and units are
				// joined. For example, "5,10" with "mg,mg" gives "5mg/10mg".
				String[] strength = ddmMasterData.getStrength().split(",", -1);
				String[] unit = ddmMasterData.getUnit().split(",", -1);
				for(int i=0; i < strength.length; i++) {
					if(!isEmpty(strength[i])) {
						strBuilder.append(strength[i]);
					}
					if(!isEmpty(unit[i]) && !unit[i].equals("0")) {
						strBuilder.append(unit[i]);
					}
					if(i < strength.length - 1) {
						strBuilder.append("/");
					}
				}

			}else if(!isEmpty(ddmMasterData.getDrugName()) && ddmMasterData.getDrugName().contains(",")) {
				// Only names are listed when no per-part strengths exist. Empty parts still get
				// their "/" separator, so "A,,B" gives "A//B".
				String[] drugName = ddmMasterData.getDrugName().split(",", -1);
				for(int i=0; i < drugName.length; i++) {
					if(!isEmpty(drugName[i])) {
						strBuilder.append(drugName[i]);
					}
					if(i < drugName.length - 1) {
						strBuilder.append("/");
					}
				}
			}else {
				// Single-value case: drug "A", strength "5" and unit "mg" give "A-5mg". The dash
				// appears only when both name and strength exist.
				if(!isEmpty(ddmMasterData.getDrugName())) {
					strBuilder.append(ddmMasterData.getDrugName());
				}
				if(!isEmpty(ddmMasterData.getDrugName()) && !isEmpty(ddmMasterData.getStrength())) {
					strBuilder.append("-");
				}
				if(!isEmpty(ddmMasterData.getStrength())) {
					strBuilder.append(ddmMasterData.getStrength());
				}
				if(!isEmpty(ddmMasterData.getUnit()) && !ddmMasterData.getUnit().equals("0")) {
					strBuilder.append(ddmMasterData.getUnit());
				}			
			}

			if ((!isEmpty(ddmMasterData.getDrugName())) || !isEmpty(ddmMasterData.getStrength())) {
				strBuilder.append(")");
			}

			if(!isEmpty(ddmMasterData.getDose())) {
				strBuilder.append(" ").append(ddmMasterData.getDose());
			}
			if(!isEmpty(ddmMasterData.getFrequency())) {
				strBuilder.append(" ").append(ddmMasterData.getFrequency());
			}
			if(!isEmpty(ddmMasterData.getRoute())) {
				strBuilder.append(" ").append(ddmMasterData.getRoute());
			}
			// The duration text is shown only when the duration value parses as a non-zero
			// integer. A value of "0" or non-numeric text omits it, the latter after logging. What
			// is appended is getDuration, not the value.
			if(!isEmpty(ddmMasterData.getDurationValue())) {
				try{
					Integer value = Integer.valueOf(Integer.parseInt(ddmMasterData.getDurationValue()));
					if(value != 0) {
						strBuilder.append(" ").append("-"+ddmMasterData.getDuration());
					}
				}catch(NumberFormatException e) {
					e.printStackTrace();
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
			if(!isEmpty(ddmMasterData.getRemarks())) {
				strBuilder.append(" ").append("-"+ddmMasterData.getRemarks());
			}
			if(!isEmpty(ddmMasterData.getTotalQuantity())) {
				strBuilder.append(" ").append("-"+ddmMasterData.getTotalQuantity());
			}
			// The separators matter here: the result is stored as the plan's prescriptions text
			// and shown as is.
			strBuilder.append(";");
			if(iterator.hasNext()) {
				strBuilder.append("\n");
			}
		}
		lblPrescription.setText(strBuilder.toString());
	}
	
	/**
	 * Builds "M" + ddMMyy + "-" + a three-digit running number. The number is one more than the
	 * current prescription count of the user for the patient type, so six existing rows give
	 * "007". Group patients also get "G" plus the parent id. A DAOException returns null.
	 */
	private String generatePrescSrNumber() {
		SimpleDateFormat yearFormatter = new SimpleDateFormat("dd-MM-yy");
		DecimalFormat formatter = new DecimalFormat("000");
		String serialNo = null;
		int count = 0;
		if(patientData != null && patientData.getPatientType().equals("Group")) {
			try {
				count = assesmentDAO.getPrescriptionCount("Group", String.valueOf(getApp().getSettings().getUserId())).size() + 1;
				serialNo = formatter.format(count);
				String currentDate = yearFormatter.format(new Date()).replaceAll("-", "");
				serialNo = "M" + currentDate + "-"+serialNo + "G"+patientData.getParentId();
			} catch (DAOException e) {
				e.printStackTrace();
			}
		}else {
			try {
				count = assesmentDAO.getPrescriptionCount("Individual", String.valueOf(getApp().getSettings().getUserId())).size() + 1;
				serialNo = formatter.format(count);
				String currentDate = yearFormatter.format(new Date()).replaceAll("-", "");
				serialNo = "M" + currentDate + "-"+serialNo;
			} catch (DAOException e) {
				e.printStackTrace();
			}
		}
		return serialNo;
	}

	/**
	 * Binds the views and attaches the adapters built in onCreate, so it depends on onCreate
	 * having run.
	 */
	private void initViews(View view) {
		txtAssesmentDate 	= (EditText) view.findViewById(R.id.txtAssesmentDate);
		txtAssesmentDate.setOnClickListener(this);
		txtName 			= (EditText) view.findViewById(R.id.txtName);
		txtAge 				= (EditText) view.findViewById(R.id.txtAge);
		txtWeight 			= (EditText) view.findViewById(R.id.txtWeight);
		txtAddInfo			= (EditText) view.findViewById(R.id.txtAddInfo);
		txtNote				= (EditText) view.findViewById(R.id.txtNote);
		autoTxtFees         = (AutoCompleteTextView) view.findViewById(R.id.autoTxtFees);
		autoTxtFees.setAdapter(feesAdapter);
		autoTxtFees.setOnFocusChangeListener(this);
		autoTxtFees.setOnItemClickListener(feesItemClickListener);
		// A threshold of 1 shows fee suggestions after the first typed character.
		autoTxtFees.setThreshold(1);
		autoTxtDiagnosis    = (FontedAutoCompleteTextView) view.findViewById(R.id.autoTxtDiagnosis);
		autoTxtDiagnosis.setAdapter(diagnosisAdapter);
		autoTxtDiagnosis.setOnItemClickListener(this);
		autoTxtDiagnosis.addTextChangedListener(this);
		autoTxtDiagnosis.setOnFocusChangeListener(this);
		spnICDCode          = (Spinner) view.findViewById(R.id.spnICDCode);
		diagString 			= (TextView) view.findViewById(R.id.diagString);
		lblDiagnosis 		= (TextView) view.findViewById(R.id.lblDiagnosis);
		spnWeightUnit		= (Spinner) view.findViewById(R.id.spnWeightUnit);
		spnWeightUnit.setAdapter(weightUnitAdapter);
		lblPrescription		= (TextView) view.findViewById(R.id.lblPrescription);
		spnPrescForm		= (Spinner) view.findViewById(R.id.spnPrescForm);
		spnPrescForm.setAdapter(prescFormAdapter);
		spnPrescForm.setOnItemSelectedListener(this);
		// Two entries mean the placeholder plus one allowed form. Preselecting it fires
		// onItemSelected, which sets prescriptionType.
		if(prescFormAdapter.getCount() == 2) {
			spnPrescForm.setSelection(1);
		}
		spnLetterHead		= (Spinner) view.findViewById(R.id.spnLetterHead);
		spnLetterHead.setAdapter(letterHeadAdapter);
		spnLetterHead.setOnItemSelectedListener(this);
		btnAdd              = (Button) view.findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(this);
		btnAddRx 			= (Button) view.findViewById(R.id.btnAddRx);
		btnAddRx.setOnClickListener(this);
		btnSubmit 			= (Button) view.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		btnDelDiag          = (ImageButton) view.findViewById(R.id.btnDelDiag);
		btnDelDiag.setOnClickListener(this);
		btnEdit             = (ImageButton) view.findViewById(R.id.btnEdit);
		btnEdit.setOnClickListener(this);
		btnMedDel          = (ImageButton) view.findViewById(R.id.btnMedDel);
		btnMedDel.setOnClickListener(this);
		// The list is still empty on the first bind, since populateItems fills it later and
		// repeats this visibility check.
		if(diagnosisList.isEmpty()) {
			btnDelDiag.setVisibility(View.GONE);
			diagString.setVisibility(View.GONE);
		}else {
			btnDelDiag.setVisibility(View.VISIBLE);
			diagString.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Copies the stored plan row into the form and the working lists. It expects planData to have
	 * been loaded in onCreate.
	 */
	private void populateItems() {

		// PARSE THE DATE AND SHOW IT INTO TXTASSESSMENTDATE
		SimpleDateFormat dBSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");

		// The stored date has the yyyy-MM-dd HH:mm:ss.SSS format. It is kept as yyyy-MM-dd in the
		// field and shown as dd-MM-yyyy. If parsing fails, assesmentDate keeps the raw stored text
		// and the field is left unchanged.
		assesmentDate = planData.getAssesmentDate();
		try {
			Date result2 = dBSdf.parse(assesmentDate);
			assesmentDate = sdf.format(result2);
			txtAssesmentDate.setText(sdf1.format(result2));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// SHOW PATIENT NAME IF AVAILABLE
		if(patientData != null) {
			txtName.setText(patientData.getfName() + " " + patientData.getlName());
			setAge();
		}

		// ADD ICD CODES TO ICD CODE LIST
		if(!isEmpty(planData.getDiagICDCode())) {
			// Stored ICD entries are split on commas without trimming, and duplicates are dropped.
			String[] icdCode = planData.getDiagICDCode().split(",");
			for(String code : icdCode) {
				if(!icdCodeList.contains(code)) {
					icdCodeList.add(code);
				}
			}
		}
		
		// ADD ADVICE TO TXT_ADDINFO
		txtAddInfo.setText(planData.getTreatmentAdvice());

		// ADD NOTE TO TXT_NOTE
		txtNote.setText(planData.getNotes());
		
		// ADD PATIENT WEIGHT TO TXTWEIGHT
		txtWeight.setText(planData.getWeightObserved());
		
		// SHOW CONSULTATION FEES TO AUTOTXT_CONSULTATION FEES
		if(planData.getConsultationFees() != null) {
			autoTxtFees.setText(String.valueOf(planData.getConsultationFees()));
		}
		
		// SHOW PATIENT WEIGHT UNITS
		if(!isEmpty(planData.getWeightUOM())) {

			// Only the exact texts "kgs" and "lbs" select a unit. Any other value leaves the
			// spinner on position 0.
			if (planData.getWeightUOM().equals("kgs")) {
				spnWeightUnit.setSelection(1);
			} else if (planData.getWeightUOM().equals("lbs")) {
				spnWeightUnit.setSelection(2);
			}

		}
		
		// ADD RESPECTIVE DIAGNOSIS TO DIAGNOSIS LIST
		if(!isEmpty(planData.getDiagnosis())) {
			// Parts are trimmed because the label saved by btnAdd joins with ", ", so "Fever,
			// Cough" becomes "Fever" and "Cough".
			String[] diagnosisItems = planData.getDiagnosis().split(",");
			for(String item : diagnosisItems) {
				item = item.trim();
				if(!diagnosisList.contains(item)) {
					diagnosisList.add(item);
				}
			}
		}

		if(diagnosisList.isEmpty()) {
			btnDelDiag.setVisibility(View.GONE);
			diagString.setVisibility(View.GONE);
		}else {
			btnDelDiag.setVisibility(View.VISIBLE);
			diagString.setVisibility(View.VISIBLE);
		}
		
		// The field keeps the stored id even when no letter head matches it. The stored id must be
		// numeric for parseLong. Each item with the same id selects the spinner without animation,
		// so the last match wins. The Long is unboxed, so values are compared, not references.
		letterHeadId = planData.getPrescLetterHeadId();
		if(!isEmpty(planData.getPrescLetterHeadId())) {
			long letterHeadId = Long.parseLong(planData.getPrescLetterHeadId());
			for(LetterHeadData item : letterHeads) {
				if(item.getPrescLetterHeadId() != null && item.getPrescLetterHeadId() == letterHeadId) {
					spnLetterHead.setSelection(letterHeads.indexOf(item), false);
				}
			}						
		}
	}

	/**
	 * Shows the age in its largest non-zero unit: years, else months, else days. For 1 year and 3
	 * months it shows years with 1, and for 0 years and 5 months it shows months with 5. An
	 * unparsable birth date falls back to today, giving 0 days.
	 */
	private void setAge() {
		SimpleDateFormat dbs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		Date dob = null;
		try {
			dob = dbs.parse(patientData.getDob());
		}catch(ParseException pe) {
			pe.printStackTrace();
		}
		LocalDate birthdate = (dob!=null) ? new LocalDate(dob) : new LocalDate ();

		LocalDate now = new LocalDate();
		Period period = new Period(birthdate, now);
		String displayStr = null;

		if(period.getYears() != 0) {
			displayStr = String.format(getString(R.string.lbl_birth_in_years), period.getYears());
		}else if(period.getMonths() != 0) {
			displayStr = String.format(getString(R.string.lbl_birth_in_months), period.getMonths());
		}else {
			displayStr = String.format(getString(R.string.lbl_birth_in_days), period.getDays());
		}
		txtAge.setText(displayStr);
	}

	/**
	 * Picking a fee suggestion hides the keyboard and clears any error that isValidationSuccess
	 * put on the field.
	 */
	AdapterView.OnItemClickListener feesItemClickListener = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			hideKeyboard(autoTxtFees);
			autoTxtFees.setError(null);
		}
	};

	/**
	 * Creates a template plan row for the patient and current doctor only while physicianId is
	 * null, and stores its generated id. Template rows are deleted by clearTempDB unless
	 * savePrescription clears the flag. The label, date and weight fields must already be bound.
	 */
	public Long getPhysicianId() {
		if(this.physicianId == null) {			
			UserData user = null;
			try {
				user = userDAO.findFirstByUserId(getApp().getSettings().getUserId());
			} catch (DAOException e) {
				e.printStackTrace();
			}

			PhyAssesmentPlanData data = new PhyAssesmentPlanData();
			if(patientUserId == null) {
				data.setUserId(pId);
			}else {
				data.setUserId(patientUserId);
			}
			data.setDoctorUserId(getApp().getSettings().getUserId());
			data.setDoctorName(user.getfName()+" "+user.getlName());
			data.setDiagnosis(lblDiagnosis.getText().toString());
			data.setClinicId(getApp().getSettings().getParentId());
			data.setAssesmentDate(assesmentDate);
			data.setWeightObserved(txtWeight.getText().toString());
			data.setWeightUOM(spnWeightUnit.getSelectedItem().toString());
			data.setTemplate(true);
			try {
				physicianId = assesmentDAO.create(data);
			} catch (DAOException e) {
				e.printStackTrace();
			}
		}
		return physicianId;
	}

	/**
	 * The temp data is cleared before the shared database is closed, because clearTempDB still
	 * needs the open handle.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		clearTempDB();
		if(db != null && db.isOpen()) {
			db.close();
		}
	}
	
	/**
	 * Dispatches clicks for the date field and the five buttons, all registered in initViews.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.txtAssesmentDate:
				showDatePickerDialog(0);
				break;
			case R.id.btnAdd:
				// Blank diagnosis text adds nothing.
				if(isEmpty(autoTxtDiagnosis.getText().toString())) break;
				addDiagnosisToList(autoTxtDiagnosis.getText().toString());

				// ADD DIAGNOSIS WITH ICDCODE SELECTED TO ICDCODELIST
				if(!isEmpty(icdCode)) {
					if(!icdCodeList.contains(icdCode)) {
						icdCodeList.add(icdCode);
					}
				} else {
					// With no ICD code chosen, the bare diagnosis text is added, and it is added
					// even if already present. showDelDiagDialog later removes the entries of the
					// deleted diagnosis.
					icdCodeList.add(autoTxtDiagnosis.getText().toString());
				}

				// The label is joined with ", ", so the list ["Fever","Cough"] shows "Fever,
				// Cough".
				StringBuilder strBuilder = new StringBuilder();
				for (String item : diagnosisList) {
					if(strBuilder.length() != 0) { 						
						strBuilder.append(",");
						strBuilder.append(" ");
					}
					strBuilder.append(item); 
				}
				lblDiagnosis.setText(strBuilder.toString());
				autoTxtDiagnosis.setText(null);
				autoTxtDiagnosis.dismissDropDown();

				// CLEAR ICD CODE ADAPTER
				if(icdCodeAdapter != null) {
					icdCodeAdapter.clear();
				}

				// CLEAR ICD CODE FROM ICDCODE STRING
				icdCode = null;
				// After an add the list has at least one entry, so the delete button and caption
				// are shown.
				btnDelDiag.setVisibility(View.VISIBLE);
				diagString.setVisibility(View.VISIBLE);
				break;
			case R.id.btnAddRx:
				// Navigation needs a chosen form. getPhysicianId may create the plan row here, so
				// the sub-screen always receives a valid id along with the current diagnoses.
				if(!isPrescriptionTypeSelected()) break;
				args.putLong(PHYSICIAN_ID, getPhysicianId());
				args.putStringArray("diagnosis_array", (String[])diagnosisList.toArray(new String[diagnosisList.size()]));
				// Any type other than this literal goes to the drug master screen.
				if(prescriptionType.equals("Prescription Pad")) {
					gotoPrescriptionPadScreen();
				}else {
					gotoDDMScreen();
				}
				// The dialog is shown first and closed by the handler 500 ms later, as the delayed
				// post cannot run before this click returns.
				progDiagHandler.postDelayed(progressRunnable, PROGRESS_DIALOG_DELAY_HALF);
				showProgressDialog();
				break;
			case R.id.btnSubmit:
				// A failed check has already shown its own message, so nothing else happens.
				if(isValidationSuccess()) savePrescription();
				break;
			case R.id.btnDelDiag:
				showDelDiagDialog();
				break;
			case R.id.btnEdit:
				showEditDialog();
				break;
			case R.id.btnMedDel:
				showDelMedDialog();
				break;
		}
	}

	/**
	 * Lists the temp drug rows of this plan. Picking one deletes its original row, when it has
	 * one, and its temp row. It then re-renders the text and writes it to the plan row at once
	 * rather than waiting for submit.
	 */
	public void showDelMedDialog() {
		List<DDMMasterData> idList = tempDDMDAO.findAllByField("phy_id", String.valueOf(physicianId), null);
		final DDMTradeNameAdapter itemsAdapter = new DDMTradeNameAdapter(getActivity(), R.layout.patient_list_users_list_item, R.id.txtName, idList); 
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.diag_select_medication_title_to_delete);	        

		builder.setAdapter(itemsAdapter, new DialogInterface.OnClickListener() {	           
			public void onClick(DialogInterface dialog, int which) {
				DDMMasterData item = itemsAdapter.getItem(which);

				if(item.getDdmId() != null) {
					ddmDAO.deleteByFields("phy_id", String.valueOf(item.getPhyId()), "_id", String.valueOf(item.getDdmId()));
				}
				tempDDMDAO.deleteByFields("phy_id", String.valueOf(item.getPhyId()), "_id", String.valueOf(item.getId()));
				setPrescription();
				planData.setPrescriptions(lblPrescription.getText().toString());
				try {
					assesmentDAO.update(planData);
				} catch (DAOException e) {
					e.printStackTrace();
				}
			}
		});
		AlertDialog diagnosisDialog = builder.create();
		diagnosisDialog.show();
	}

	/**
	 * Deleting a diagnosis also drops its ICD entries and every drug row with that diagnosis in
	 * both tables. It then persists the new label and prescription text to the plan immediately.
	 */
	public void showDelDiagDialog() {
		final ArrayAdapter<String> itemsAdapter =  new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, diagnosisList);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.diag_select_diagnosis_title);	        

		builder.setAdapter(itemsAdapter, new DialogInterface.OnClickListener() {	           
			public void onClick(DialogInterface dialog, int which) {
				String item = itemsAdapter.getItem(which);
				// flag is false when the item is no longer in the list, and then nothing else is
				// changed.
				boolean flag = diagnosisList.remove(item);

				Iterator<String> iter = icdCodeList.iterator();
				while(iter.hasNext()) {
					String diagItem = iter.next();
					// An entry matches when it is the diagnosis itself or the diagnosis followed
					// by "-" and its ICD code.
					if(diagItem.equals(item) || diagItem.startsWith(item + "-")) {
						iter.remove();
					}
				}

				// The label is rejoined with a bare comma here, unlike the ", " used by btnAdd.
				if(flag) {
					tempDDMDAO.deleteByFields("phy_id", String.valueOf(physicianId), "diagnosis", item);
					ddmDAO.deleteByFields("phy_id", String.valueOf(physicianId), "diagnosis", item);
					lblDiagnosis.setText(TextUtils.join(",", diagnosisList));
					setPrescription();
					if(diagnosisList.isEmpty()) {
						btnDelDiag.setVisibility(View.GONE);
						diagString.setVisibility(View.GONE);
					}

					planData.setDiagnosis(lblDiagnosis.getText().toString());
					planData.setPrescriptions(lblPrescription.getText().toString());
					try {
						assesmentDAO.update(planData);
					} catch (DAOException e) {
						e.printStackTrace();
					}
				}
			}
		});
		AlertDialog diagnosisDialog = builder.create();
		diagnosisDialog.show();
	}

	/**
	 * Picking a temp row passes its temp-table id and diagnosis through the shared args. The
	 * plan's stored type "Diagnosis Drug Master" opens the drug master editor, and any other type
	 * opens the pad editor.
	 */
	public void showEditDialog() {
		List<DDMMasterData> idList = tempDDMDAO.findAllByField("phy_id", String.valueOf(physicianId), null);
		final DDMTradeNameAdapter itemsAdapter = new DDMTradeNameAdapter(getActivity(), R.layout.patient_list_users_list_item, R.id.txtName, idList); 
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.diag_select_medication_title);	        

		builder.setAdapter(itemsAdapter, new DialogInterface.OnClickListener() {	           
			public void onClick(DialogInterface dialog, int which) {
				DDMMasterData item = itemsAdapter.getItem(which);
				if(planData.getPrescriptionType().equals("Diagnosis Drug Master")) {
					args.putLong("id", item.getId());
					args.putString("diagnosis", item.getDiagnosis());
					gotoDDMEditScreen();
				}else {
					args.putLong("id", item.getId());
					args.putString("diagnosis", item.getDiagnosis());
					gotoPrescriptionPadEditScreen();
				}
				shortToast(item.getTradeName());
			}
		});
		AlertDialog diagnosisDialog = builder.create();
		diagnosisDialog.show();	
	}

	/**
	 * Position 0 is the "select one" placeholder added in onCreate.
	 */
	private boolean isPrescriptionTypeSelected() {
		if(spnPrescForm.getSelectedItemPosition() == 0) {
			shortToast(getString(R.string.presc_form_req_err_msg));
			return false;
		}
		return true;
	}

	/**
	 * The checks run in order, and the first failure shows its message and returns false. They
	 * are: assessment date present, fees present and valid, then the letter head rule. The letter
	 * head rule passes when there is nothing to print, meaning both prescription and advice are
	 * empty, or when a letter head is chosen. Last, weight and unit must be both given or both
	 * absent.
	 */
	private boolean isValidationSuccess() {
		if(isEmpty(txtAssesmentDate.getText().toString())) {
			shortToast(getString(R.string.assessment_date_req));
		} else if(isEmpty(autoTxtFees.getText().toString()) || !isValidFees(autoTxtFees.getText().toString())) {
			autoTxtFees.setFocusableInTouchMode(true);
			autoTxtFees.requestFocus();
			autoTxtFees.setError(getSpanStringBuilder(getString(R.string.dr_fees_req_alert_msg)));
		}else if((isEmpty(lblPrescription.getText().toString()) && isEmpty(txtAddInfo.getText().toString()))
				|| spnLetterHead.getSelectedItemPosition() != 0) {
			if(!isEmpty(txtWeight.getText().toString()) && spnWeightUnit.getSelectedItemPosition() == 0) {
				shortToast(getString(R.string.weight_unit_req_err_msg));
			}else if(spnWeightUnit.getSelectedItemPosition() != 0 && isEmpty(txtWeight.getText().toString())) {
				shortToast(getString(R.string.weight_req_err_msg));
			}else return true;
		}else {
			shortToast(getString(R.string.letter_head_req_alert_msg));
		}
		return false;
	}

	/**
	 * True when there is neither prescription text nor advice. gotoScreen passes it on as
	 * "skip_pdf".
	 */
	private boolean skipPdf() {
		return isEmpty(lblPrescription.getText().toString()) && isEmpty(txtAddInfo.getText().toString());
	}

	/**
	 * Writes every temp drug row back, updating the original row when its linked id still exists
	 * and creating one otherwise. It then reloads the plan row, copies the form into it, marks it
	 * saved and opens the PDF screen.
	 */
	private void savePrescription() {
		SimpleDateFormat dbDf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

		// findAll is not filtered by plan, so every row in the temporary table is written back.
		List<DDMMasterData> idList = tempDDMDAO.findAll();

		for (DDMMasterData item : idList) {
			try {
				if(ddmDAO.findByPrimaryKey(item.getDdmId())!=null) {
					item.setId(ddmDAO.findByPrimaryKey(item.getDdmId()).getId());
					ddmDAO.update(item);
				}else {
					ddmDAO.create(item);
				}
			} catch (DAOException e) {
				e.printStackTrace();
			}
		}

		// This local copy shadows the field. The field is still read below for the serial number.
		PhyAssesmentPlanData planData = null;

		try {
			planData = assesmentDAO.findByPrimaryKey(getPhysicianId());
		} catch (DAOException e) {
			e.printStackTrace();
		}

		Date assesmentD = null;
		try {
			// A yyyy-MM-dd value parses to midnight, so it is stored as the same day followed by
			// 00:00:00.000. If parsing fails, the previous text is kept.
			assesmentD = df.parse(assesmentDate);
			assesmentDate = dbDf.format(assesmentD);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		planData.setAssesmentDate(assesmentDate);
		// An empty weight leaves the stored weight and unit unchanged instead of clearing them.
		if(!isEmpty(txtWeight.getText().toString())) {
			planData.setWeightObserved(txtWeight.getText().toString());
			planData.setWeightUOM(spnWeightUnit.getSelectedItem().toString());
		}
		planData.setDiagnosis(lblDiagnosis.getText().toString());
		planData.setTreatmentAdvice(txtAddInfo.getText().toString());
		planData.setNotes(txtNote.getText().toString());
		planData.setPrescriptions(lblPrescription.getText().toString());
		planData.setPrescLetterHeadId(letterHeadId);
		// Validation has already ensured the fees text is a number, so this parse does not throw.
		planData.setConsultationFees(Double.parseDouble(autoTxtFees.getText().toString()));
		planData.setPrescriptionType(prescriptionType);
		planData.setPrescSerialNo(this.planData.getPrescSerialNo());
		planData.setDiagICDCode(TextUtils.join(",", icdCodeList));
		planData.setDateCreated(getCurrentDate());
		// Clearing the template flag keeps clearTempDB from deleting this row when the fragment is
		// destroyed.
		planData.setTemplate(false);
		planData.setFresh(true);
		try {
			assesmentDAO.update(planData);
		} catch (DAOException e) {
			e.printStackTrace();
		}
		// finish only schedules the activity's end, so getActivity is still usable for the intent
		// built in gotoScreen.
		getActivity().finish();
		gotoScreen(PrescriptionPdfActivity.class);
	}

	/**
	 * Both deletes share one try block, so if the temp table delete throws, the template rows are
	 * not deleted.
	 */
	private void clearTempDB() {
		try {
			tempDDMDAO.deleteAll();
			assesmentDAO.deleteAllTemplates();
		} catch (DAOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the plan id and the skip flag to the shared args and starts the target activity with
	 * all of them as extras.
	 */
	public void gotoScreen(Class<?> cls) {
		args.putLong(PHYSICIAN_ID, getPhysicianId());
		args.putSerializable("skip_pdf", skipPdf());
		Intent intent = new Intent(getActivity(), cls);
		intent.putExtras(args);
		startActivity(intent);
	}

	/**
	 * The picker always opens on today's date. The flag tells onDateSet which date is being set.
	 */
	private void showDatePickerDialog(int flag) {
		Calendar c = Calendar.getInstance();
		datePickFlag = flag;
		DatePickerDialog datePickDiag = new DatePickerDialog(getActivity(), PrescriptionDetailsEditFragment.this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		datePickDiag.show();		
	}

	/**
	 * Flag 0 accepts any date up to today and sets both the stored and displayed assessment date,
	 * clearing the field error. Flag 1 stores a date that passes isFutureEventDateSelectedValid as
	 * the next visit date in yyyy-MM-dd form.
	 */
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		StringBuilder builder1 = new StringBuilder();
		DecimalFormat formatter = new DecimalFormat("00");
		if(datePickFlag == 0) {
			if(isEventDateSelectedValid(year, monthOfYear, dayOfMonth)) {
				String formattedDay = formatter.format(dayOfMonth);
				String formattedMonth = formatter.format(monthOfYear + 1);

				assesmentDate = builder1.append(year).append("-").append(formatter.format(monthOfYear + 1)).append("-").append(formatter.format(dayOfMonth)).toString();
				StringBuilder builder2 = new StringBuilder();
				builder2.append(formattedDay).append("-").append(formattedMonth).append("-").append(year);

				txtAssesmentDate.setText(builder2.toString());
				txtAssesmentDate.setError(null);
			}
		} 
		else if(datePickFlag == 1) {
			if(isFutureEventDateSelectedValid(year, monthOfYear, dayOfMonth)) {

				this.year = year;
				this.monthOfYear = monthOfYear;
				this.dayOfMonth = dayOfMonth;

				StringBuilder builder2 = new StringBuilder();
				builder2.append(formatter.format(dayOfMonth)).append("-").append(formatter.format(monthOfYear + 1)).append("-").append(year);
				
				nextVisitDate = year + "-" + formatter.format(monthOfYear + 1) + "-" + formatter.format(dayOfMonth);
			}
		}
	}

	/**
	 * Rejects only dates after today. It compares the year, then the month within the current
	 * year, then the day within the current month. For example, a later month of the current year
	 * shows the error and returns false.
	 */
	public boolean isEventDateSelectedValid(int year, int monthOfYear, int dayOfMonth) {
		Calendar c = Calendar.getInstance();
		int currYear = c.get(Calendar.YEAR);
		int currMonth = c.get(Calendar.MONTH);
		int currDay = c.get(Calendar.DAY_OF_MONTH);
		if(year > currYear) {
			shortToast(getString(R.string.date_invalid_err_msg));
		}else if(monthOfYear > currMonth && year == currYear) {
			shortToast(getString(R.string.date_invalid_err_msg));
		}else if(dayOfMonth > currDay && year == currYear && monthOfYear == currMonth) {
			shortToast(getString(R.string.date_invalid_err_msg));
		}else return true;
		return false;
	}

	/**
	 * Fires when a diagnosis suggestion is picked. A new diagnosis gets a fresh ICD spinner with
	 * ICD rows whose short description matches, under a -1 placeholder. A repeated one is refused
	 * and the field cleared. Setting the text also fires afterTextChanged.
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		hideKeyboard(autoTxtDiagnosis);
		String item = (String) parent.getItemAtPosition(position);
		if(!diagnosisList.contains(item)) {
			List<ICDCodeData> list = icdCodeDAO.getSuggestionsFor("short_description", item);

			ICDCodeData iData = new ICDCodeData();
			iData.setIcdCode("");
			iData.setShortDescription(getString(R.string.spn_item_select_one));
			iData.setId(-1l);
			list.add(0, iData);
			icdCodeAdapter = new ICDCodeAdapter(getActivity(), R.layout.patient_list_users_list_item, R.id.txtName, list);
			icdCodeAdapter.setDropDownViewResource(R.layout.patient_list_users_list_item);
			spnICDCode.setAdapter(icdCodeAdapter);
			spnICDCode.setOnItemSelectedListener(this);

			autoTxtDiagnosis.setText(item);
		}else {
			shortToast(getString(R.string.diag_already_done)); 
			autoTxtDiagnosis.setText(null);
		}
	}

	/**
	 * This and the three methods below replace the container with a sub-screen that shares the
	 * args bundle. addToBackStack lets Back return here, and this fragment's view is then rebuilt
	 * without onCreate running again.
	 */
	private void gotoDDMEditScreen() {
		Fragment fragment = new DiagnosisDrugMasterEditFragment();
		fragment.setArguments(args);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_container, fragment, "DiagnosisDrugMasterFragment");

		ft.addToBackStack(null);
		ft.commit();
	}

	private void gotoDDMScreen() {
		Fragment fragment = new DiagnosisDrugMasterFragment();
		fragment.setArguments(args);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_container, fragment, "DiagnosisDrugMasterFragment");

		ft.addToBackStack(null);
		ft.commit();
	}

	private void gotoPrescriptionPadEditScreen() {
		Fragment fragment = new PrescriptionPadEditFragment();
		fragment.setArguments(args);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_container, fragment, "PrescriptionPadFragment");

		ft.addToBackStack(null);
		ft.commit();
	}

	private void gotoPrescriptionPadScreen() {
		Fragment fragment = new PrescriptionPadFragment();
		fragment.setArguments(args);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_container, fragment, "PrescriptionPadFragment");

		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Converts 24-hour time to 12-hour text. Hour 0 becomes "12 AM", 12 stays "12 PM", and 13 with
	 * minute 5 gives "01:05 PM".
	 */
	private String updateTime(int hours, int minutes) {
		DecimalFormat formatter = new DecimalFormat("00");
		String timeSet = "";
		if (hours > 12) {
			hours -= 12;
			timeSet = "PM";
		} else if (hours == 0) {
			hours += 12;
			timeSet = "AM";
		} else if (hours == 12)
			timeSet = "PM";
		else
			timeSet = "AM";
		String minutes_str = minutes<10?"0"+minutes:String.valueOf(minutes);
		return formatter.format(hours)+":"+minutes_str+" "+timeSet;
	}

	/**
	 * True only when the given date equals today, with the month zero-based as in Calendar.
	 */
	public boolean isDateSetIsCurrentDate(int year, int monthOfYear, int dayOfMonth) {
		Calendar c = Calendar.getInstance();
		int currYear = c.get(Calendar.YEAR);
		int currMonth = c.get(Calendar.MONTH);
		int currDay = c.get(Calendar.DAY_OF_MONTH);
		if(dayOfMonth == currDay && year == currYear && monthOfYear == currMonth) {
			return true;
		}else {
			return false;
		}
	}

	/**
	 * Routes spinner selections by the spinner's id. The location and letter head cases store the
	 * chosen id, the ICD case builds the diagnosis-code pair, and the form case tracks
	 * prescriptionType.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
			case R.id.spnLocation:
				DrLocationData locData = (DrLocationData) parent.getItemAtPosition(position);
				// The -1 placeholder keeps the previous locationId.
				if(locData.getId() != -1) { 
					locationId = locData.getLocationId();
				}
				break;
			case R.id.spnLetterHead:
				LetterHeadData lhData = (LetterHeadData) parent.getItemAtPosition(position);
				// java.util.Objects exists only from API 19, so older devices use the explicit
				// null check. Both branches give null for a letter head without an id, such as the
				// placeholder.
				if (Build.VERSION.SDK_INT < 19){
					letterHeadId = lhData.getPrescLetterHeadId() != null ? String.valueOf(lhData.getPrescLetterHeadId()) : null;
				}else {
					letterHeadId = Objects.toString(lhData.getPrescLetterHeadId(), null);
				}
				break;
			case R.id.spnICDCode:
				ICDCodeData icdData = (ICDCodeData) parent.getItemAtPosition(position);
				// The code is stored as "diagnosis-code". The diagnosis part is taken from the
				// text field at the moment of selection, so it must be filled first. The "Select
				// one" entry clears the code, so the plain diagnosis is recorded.
				icdCode = icdData.getId() != -1 ? autoTxtDiagnosis.getText().toString() + "-" + icdData.getIcdCode() : null;
				break;
			case R.id.spnPrescForm:
				// The placeholder position leaves prescriptionType unchanged.
				if(spnPrescForm.getSelectedItemPosition() == 0) break;
				// Switching to a different form while items exist clears the temp rows and the
				// displayed prescription. On the first selection, prescriptionType may be null, in
				// which case the items are kept.
				if(!isEmpty(lblPrescription.getText().toString())) {
					// A different form discards the prescription items entered so far
					if(prescriptionType != null && !prescriptionType.equals(spnPrescForm.getSelectedItem().toString())) {
						try {
							tempDDMDAO.deleteAll();
						} catch (DAOException e) {
							e.printStackTrace();
						}
						lblPrescription.setText(null);						
					}
					prescriptionType = spnPrescForm.getSelectedItem().toString();
				} else {
					prescriptionType = spnPrescForm.getSelectedItem().toString();
				}
				break;
		}		
	}

	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	public void onFocusChange(View view, boolean hasFocus) {
		Activity activity = getActivity();
		// Focus events can arrive while the fragment is detached or its activity is finishing, so
		// the dropdowns are shown only when both are alive.
		if (activity != null && !activity.isFinishing() && isAdded()) {
			// Showing the dropdown on focus lists suggestions before anything is typed.
			if (hasFocus) {
				switch (view.getId()) {
					case R.id.autoTxtDiagnosis:
						autoTxtDiagnosis.showDropDown();
						break;
					case R.id.autoTxtFees:
						autoTxtFees.showDropDown();
						break;
				}
			}
		}
	}

	/**
	 * Posted by the btnAddRx handler to close the progress dialog after navigation starts.
	 */
	Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			closeProgressDialog();
		}
	};

	/**
	 * Runs a database query on every keystroke for the current user's distinct diagnoses matching
	 * the text, sorted ascending. It refills the adapter's own list in place so the dropdown
	 * updates.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		ddmList = ddmMasterDAO.getAllDistinctDiagnosisSuggestionsByField("created_by", String.valueOf(getApp().getSettings().getUserId()), "diagnosis", s.toString(), "asc");
		diagnosisAdapter.clear();
		diagnosisAdapter.addAll(ddmList);
		diagnosisAdapter.notifyDataSetChanged();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		if(!diagnosisList.contains(text)) {
			List<ICDCodeData> list = icdCodeDAO.getSuggestionsFor("short_description", text);

			ICDCodeData iData = new ICDCodeData();
			iData.setIcdCode("");
			iData.setShortDescription(getString(R.string.spn_item_select_one));
			iData.setId(-1l);
			list.add(0, iData);
			icdCodeAdapter = new ICDCodeAdapter(getActivity(), R.layout.patient_list_users_list_item, R.id.txtName, list);
			icdCodeAdapter.setDropDownViewResource(R.layout.patient_list_users_list_item);
			spnICDCode.setAdapter(icdCodeAdapter);
			spnICDCode.setOnItemSelectedListener(this);
		}else {
			shortToast(getString(R.string.diag_already_done));
		}
	}

	private void clearData() {

	}

}

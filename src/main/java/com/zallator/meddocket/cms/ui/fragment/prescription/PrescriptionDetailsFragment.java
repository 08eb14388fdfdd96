/*
 * Runs the prescription form. The user picks a patient, an assessment date, one or more diagnoses
 * (each with an optional ICD code), a fee and a letterhead, then adds medications on child
 * screens. onCreate opens one readable database, builds every DAO on it and loads the suggestion
 * lists. onCreateView and initViews bind those lists to widgets, and onActivityCreated rebuilds
 * the medication text from a temporary table each time the view returns. Medications live in that
 * temp table under the id of a template assessment plan row that getPhysicianId creates on first
 * use. The shared args Bundle carries ids to child fragments and the PDF activity.
 * savePrescription copies the temp rows to the permanent table and turns the template row into the
 * final plan; clearTempDB empties the temp data on reset and destroy.
 */
package com.zallator.meddocket.cms.ui.fragment.prescription;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import android.widget.TableRow;
import android.widget.TextView;

import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.adapter.AppointmentLocationAdapter;
import com.zallator.meddocket.cms.adapter.DDMTradeNameAdapter;
import com.zallator.meddocket.cms.adapter.ICDCodeAdapter;
import com.zallator.meddocket.cms.adapter.LetterHeadAdapter;
import com.zallator.meddocket.cms.adapter.PatientNameAdapter;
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
import com.zallator.meddocket.cms.dao.PrescriptionSeriesDAO;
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
import com.zallator.meddocket.cms.model.PrescriptionSeries;
import com.zallator.meddocket.cms.model.UserData;
import com.zallator.meddocket.cms.ui.PrescriptionPdfActivity;
import com.zallator.meddocket.cms.ui.fragment.BaseFragment;
import com.zallator.meddocket.cms.util.DatabaseHelper;
import com.zallator.meddocket.cms.util.StringUtils;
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
 * One fragment serves as the listener for clicks, date picks, item clicks, spinner selections,
 * focus changes and patient-name text changes, so each callback switches on the view or parent id.
 * Diagnosis typing uses the separate diagnosisTextChangeListener.
 */
public class PrescriptionDetailsFragment extends BaseFragment
        implements View.OnClickListener, DatePickerDialog.OnDateSetListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener, View.OnFocusChangeListener, TextWatcher {

  /**
   * Log tag used when patient-name input is logged in onTextChanged.
   */
  public static final String TAG = "PrescriptionDetailsFrag";
  /**
   * Bundle key for the primary key of the template assessment plan row, not a user id; child
   * fragments and the PDF activity read it from args.
   */
  public static final String PHYSICIAN_ID = "physician_id";

  private EditText txtAssesmentDate;
  /**
   * Kept as yyyy-MM-dd, while txtAssesmentDate shows dd-MM-yyyy; savePrescription rewrites it into
   * the full timestamp format before storing.
   */
  private String assesmentDate;
  private FontedAutoCompleteTextView autoTxtPatientName;
  private EditText txtAge;
  private EditText txtWeight;
  private Spinner spnWeightUnit;

  private AutoCompleteTextView autoTxtFees;

  private Button btnAdd;
  private Button btnAddRx;
  private Button btnSubmit;
  private ImageButton btnEdit;
  private ImageButton btnMedDel;
  private EditText txtAddInfo;
  private EditText txtNote;
  private Spinner spnPrescForm;
  private Spinner spnLetterHead;
  private TableRow trLblRx;
  private TextView lblPrescription;

  private FontedAutoCompleteTextView autoTxtDiagnosis;
  private Spinner spnICDCode;

  private ImageButton btnDelDiag;

  private ImageButton btnDelPatnName;

  private TextView lblDiagnosis;
  private TextView diagString;

  /**
   * Rows whose assigned_to is the current user; their user ids become grpIds, which scopes the
   * patient and letterhead queries.
   */
  private List<AssignToData> assignToData;
  private AssignedToDAO assignedToDAO;
  private AppointmentLocationAdapter locationAdapter;
  private List<String> diagnosisList;
  private List<String> icdCodeList;
  private List<String> weightUnit;
  private ArrayAdapter<String> weightUnitAdapter;
  private ArrayAdapter<String> feesAdapter;
  private List<String> feesList;
  private List<PatientData> patientList;
  private PatientNameAdapter patientNameAdapter;

  private List<LetterHeadData> letterHeads;
  private LetterHeadAdapter letterHeadAdapter;
  private ArrayAdapter<String> prescFormAdapter;
  private List<String> prescForms;
  /**
   * Label of the selected prescription form, compared with the literal "Prescription Pad" and
   * "Diagnosis Drug Master". onClick sends any value other than "Prescription Pad" to the
   * drug-master screen; showEditDialog sends any value other than "Diagnosis Drug Master" to the
   * pad edit screen.
   */
  private String prescriptionType;

  private List<String> ddmList;
  private ArrayAdapter<String> diagnosisAdapter;

  /**
   * One Bundle shared across this screen. Patient ids, the physician id, the diagnosis array and
   * the edit row id are put into it, and the same object is handed to every child fragment and to
   * the PDF intent, so values set earlier are still present later.
   */
  private Bundle args;

  /**
   * Selects the onDateSet branch: 0 is the assessment date (no future dates), 1 is the next visit
   * (future dates).
   */
  private int datePickFlag;
  private int year;
  private int monthOfYear;
  private int dayOfMonth;
  private int hours;
  private int mins;
  private Long locationId;

  private String nextVisitDate;
  private String letterHeadId;

  /**
   * Local row id of the patient chosen from the dropdown; null means no list selection, which
   * isValidationSuccess rejects even when a name is typed.
   */
  private Long pId;
  private Long patientUserId;
  /**
   * Pending "diagnosis-code" text for the next Add press, or null when no ICD entry is chosen;
   * btnAdd consumes it and clears it.
   */
  private String icdCode;

  private UserDataDAO userDAO;
  private IndDrLocationDAO indDrLocationDAO;
  private GrpDrLocationDAO grpDrLocationDAO;
  private PhyAssesmentPlanDAO assesmentDAO;
  private DDMMasterDAO ddmMasterDAO;
  private TempDDMDAO tempDDMDAO;
  private DDMDAO ddmDAO;
  private LetterHeadDataDAO letterHeadDataDAO;
  private LetterHeadAssignedToDAO letterHeadAssignedToDAO;
  private ConsultationFeesDAO consultationFeesDAO;
  private ICDCodeDAO icdCodeDAO;
  private PatientDataDAO patientDataDAO;
  private Handler progDiagHandler;
  /**
   * 1000 ms, halved to 500 ms for the delay before the progress dialog is closed after opening a
   * medication screen.
   */
  private static final long PROGRESS_DIALOG_DELAY_IN_MILIS =  1000L;
  private static final long PROGRESS_DIALOG_DELAY_HALF = PROGRESS_DIALOG_DELAY_IN_MILIS/2;

  /**
   * Single readable handle shared by every DAO in this fragment; onDestroy closes it only after
   * clearTempDB has used it.
   */
  private SQLiteDatabase db;

  private ICDCodeAdapter icdCodeAdapter;
  /**
   * Key of the template plan row, or null until getPhysicianId first creates one; resetData sets
   * it back to null so the next patient gets a new row.
   */
  private Long physicianId = null;
  private ConsultationFeesData feesData;

  /**
   * Stays null when the user has no assignment rows, and is passed unchanged to the patient and
   * letterhead queries.
   */
  private String[] grpIds = null;
  /**
   * Patient picked from the name dropdown; setAge and savePrescription read it, and resetData
   * clears it.
   */
  private PatientData patientData;

  public PrescriptionDetailsFragment() {
    // Required empty public constructor
  }

  /**
   * Loads all lists and adapters before any view exists, so initViews only has to attach them.
   * Every DAO shares the db handle opened here.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Falls back to an empty Bundle, so later put calls and setArguments on child fragments never
    // work on null.
    args = getArguments();
    if (args == null) {
      args = new Bundle();
    }

    progDiagHandler = new Handler();

    DatabaseHelper helper = new DatabaseHelper(getActivity());
    db = helper.getReadableDatabase();

    userDAO = new UserDataDAO(getActivity(), db);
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

    // Collects the user id of each assignment row into grpIds; for example, rows with user ids 7
    // and 9 give {"7", "9"}. With no rows grpIds stays null.
    assignToData = assignedToDAO.findAllByField("assigned_to",
            String.valueOf(getApp().getSettings().getUserId()), null);
    if (assignToData.size() > 0) {
      grpIds = new String[assignToData.size()];
      for (int i = 0; i < assignToData.size(); i++) {
        grpIds[i] = String.valueOf(assignToData.get(i).getUserId());
      }
    }
    patientList = patientDataDAO.findAllByMultipleValues(
            "parent_id", grpIds);
    patientNameAdapter = new PatientNameAdapter(getActivity(),
            R.layout.patient_list_users_list_item, R.id.txtName, patientList);

    diagnosisList = new ArrayList<>();
    icdCodeList = new ArrayList<>();
    // The id of each letterhead assignment row (getId, not getUserId) goes into userArr, which
    // then filters letterheads on prescription_letter_head_id, together with created_by set to the
    // current user, ordered by _id.
    List<AssignToData> userIds = letterHeadAssignedToDAO.findAllByMultipleValues(
            "assigned_to", grpIds);
    String[] userArr = new String[userIds.size()];
    for (int i = 0; i < userIds.size(); i++) {
      userArr[i] = String.valueOf(userIds.get(i).getId());

    }
    letterHeads = letterHeadDataDAO.findAllByMultipleValues(
            "prescription_letter_head_id", userArr, "created_by",
            String.valueOf(getApp().getSettings().getUserId()), "order by _id asc");
    // Placeholder at position 0 with id -1. Validation rejects position 0, and initViews selects
    // position 1 when it is the only real letterhead (count 2).
    LetterHeadData letterHeadData = new LetterHeadData();
    letterHeadData.setLetterHeadName(getString(R.string.spn_item_select_one));
    letterHeadData.setId(-1L);
    letterHeads.add(0, letterHeadData);
    letterHeadAdapter = new LetterHeadAdapter(getActivity(),
            R.layout.patient_list_users_list_item, R.id.txtName, letterHeads);

    // Fixed-size list from the string array; position 0 counts as "no unit" in the weight checks
    // of isValidationSuccess.
    weightUnit = Arrays.asList(getResources().getStringArray(R.array.weight_units));
    weightUnitAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,
            android.R.id.text1, weightUnit);
    weightUnitAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
    
    // Initial diagnosis suggestions: the distinct diagnoses recorded by the current user. The
    // diagnosis watcher replaces them on each keystroke.
    ddmList = ddmMasterDAO.findAllDistinctDiagnosisByField("created_by",
            String.valueOf(getApp().getSettings().getUserId()), null);
    diagnosisAdapter = new ArrayAdapter<>(getActivity(), R.layout.patient_list_users_list_item,
            R.id.txtName, ddmList);

    // Position 0 is the "select one" placeholder, 1 the prescription pad, 2 the drug master;
    // isPrescriptionTypeSelected and onItemSelected treat 0 as no choice.
    prescForms = new ArrayList<>();
    prescForms.add(getString(R.string.spn_item_select_one));
    prescForms.add(getString(R.string.lbl_presc_pad));
    prescForms.add(getString(R.string.lbl_diag_drug_master));
    prescFormAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item,
            android.R.id.text1, prescForms);
    prescFormAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

    // Fee suggestions hold at most two entries, the consultation fee and then the follow-up fee,
    // read from the first fees row of the current doctor. A DAOException leaves the list empty.
    feesList = new ArrayList<>();
    ConsultationFeesData feesData = null;
    try {
      feesData = consultationFeesDAO.findFirstByField("doctor_user_id",
              String.valueOf(getApp().getSettings().getUserId()));
    } catch (DAOException e) {
      e.printStackTrace();
    }
    if (feesData != null) {
      if (!isEmpty(String.valueOf(feesData.getConsultationFee()))) {
        feesList.add(String.valueOf(feesData.getConsultationFee()));
      }
      if (!isEmpty(String.valueOf(feesData.getFollowConsultationFee()))) {
        feesList.add(String.valueOf(feesData.getFollowConsultationFee()));
      }
    }
    feesAdapter = new ArrayAdapter<String>(getActivity(), R.layout.patient_list_users_list_item,
            R.id.txtName, feesList);
  }

  /**
   * Asks for storage permission and checks for a PDF viewer each time the view is built, before
   * inflating. The date is set to today only when assesmentDate is empty, so a date picked earlier
   * survives when the view is rebuilt on return from the back stack.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    getActivity().setTitle(R.string.presc_page_title);
    askAccessStoragePermissionAndSavePdfFile();
    if(!isPdfViewerInstalled())
      showPdfViewerNotAvailableDialog();
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_prescription_details_layout, container, false);
    initViews(view);
    if (isEmpty(assesmentDate)){
      setTodaysDate();
    }
    return view;
  }

  /**
   * Runs after the views exist and again after each return from a medication screen, so
   * lblPrescription reflects the temp rows those screens wrote.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setPrescription();
  }

  /**
   * Does nothing when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it either shows the
   * explanation dialog or requests directly, always with request code 2, the code
   * onRequestPermissionsResult checks.
   */
  @TargetApi(23)
  public void askAccessStoragePermissionAndSavePdfFile() {
    final int PERMISSION_REQUEST_CODE = 2;
    if (ContextCompat.checkSelfPermission(getActivity(),
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
      if (shouldShowRequestPermissionRationale
              (android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        showAccessStoragePermsDialog();
      } else {
        requestPermissions(new String[]
                {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
      }
    }
  }
  /**
   * The OK button sends the same request with code 2; the dialog has no negative button.
   */
  public void showAccessStoragePermsDialog() {
    final int PERMISSION_REQUEST_CODE = 2;
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
    alertDialogBuilder.setTitle(R.string.permission_diag_title);
    alertDialogBuilder.setMessage(R.string.req_storage_access_perms_msg);
    alertDialogBuilder.setPositiveButton(R.string.lbl_ok,
            new DialogInterface.OnClickListener() {
              @TargetApi(23)
              public void onClick(DialogInterface dialog, int which) {
                requestPermissions(new String[]
                        {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
              }
            });
    AlertDialog alertDialog = alertDialogBuilder.create();
    alertDialog.show();
  }
  /**
   * True when at least one activity can view application/pdf with MATCH_DEFAULT_ONLY.
   */
  public boolean isPdfViewerInstalled(){
    PackageManager packageManager = getActivity().getPackageManager();
    Intent testIntent = new Intent(Intent.ACTION_VIEW);
    testIntent.setType("application/pdf");
    List<ResolveInfo> list = packageManager.queryIntentActivities(testIntent,
            PackageManager.MATCH_DEFAULT_ONLY);
    return list.size() > 0 ? true : false;
  }
  /**
   * The install button first opens the store app through a market: URI; if no app handles it,
   * ActivityNotFoundException falls back to the same listing in a browser.
   */
  public void showPdfViewerNotAvailableDialog(){
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
    alertDialogBuilder.setMessage(R.string.pdf_reader_not_installed);
    alertDialogBuilder.setPositiveButton(R.string.btn_lbl_install_now,
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("market://details?id=com.adobe.reader");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY finishes the store activity as soon as the user leaves it, so it is
                // not left in the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                  startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                  startActivity(new Intent(Intent.ACTION_VIEW,
                      Uri.parse("https://play.google.com/store/apps/details?id=com.adobe.reader")));
                }
              }
            });

    AlertDialog alertDialog = alertDialogBuilder.create();
    alertDialog.show();
  }
  /**
   * A denial, or an empty result array when the request is cancelled, finishes the host activity,
   * so the form cannot be used without storage access.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[],
                                         int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    final int PERMISSION_REQUEST_CODE = 2;
    if(requestCode == PERMISSION_REQUEST_CODE){
      if (grantResults.length <= 0
              || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
        getActivity().finish();
      }
    }
  }

  /**
   * Runs after the framework restores widget text. It rebuilds the diagnosis label from
   * diagnosisList joined with "," (btnAdd uses ", ") and blanks the diagnosis input. Clearing the
   * input fires diagnosisTextChangeListener, which refreshes suggestions for empty text.
   */
  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);

    StringBuilder sb = new StringBuilder();
    for (String dg : diagnosisList){
      if (sb.length() != 0) {
        sb.append(",");
      }
      sb.append(dg);
    }
    lblDiagnosis.setText(sb.toString());
    autoTxtDiagnosis.setText(null);
    btnDelDiag.setVisibility(isEmpty(sb.toString()) ? View.GONE : View.VISIBLE);
    btnDelPatnName.setVisibility(
            isEmpty(autoTxtPatientName.getText().toString()) ? View.GONE : View.VISIBLE);
  }

  /**
   * Exact string match; a diagnosis already in the list is not added twice.
   */
  public void addDiagnosisToList(String item){
    if (!diagnosisList.contains(item)) {
      diagnosisList.add(item);
    }
  }

  /**
   * Writes today in two shapes: assesmentDate as year-MM-dd and the field as dd-MM-year.
   * Calendar.MONTH is zero-based, hence the +1; for example, day 5 of month index 2 is stored as
   * year-03-05 and shown as 05-03-year.
   */
  public void setTodaysDate() {
    Calendar today = Calendar.getInstance();
    DecimalFormat decimalFormat = new DecimalFormat("00");

    String dayString = decimalFormat.format(today.get(Calendar.DATE));
    String monthString = decimalFormat.format(today.get(Calendar.MONTH) + 1);
    int year = today.get(Calendar.YEAR);

    assesmentDate = new StringBuilder().append(today.get(Calendar.YEAR))
            .append("-").append(decimalFormat.format(today.get(Calendar.MONTH) + 1))
            .append("-").append(decimalFormat.format(today.get(Calendar.DATE))).toString();

    txtAssesmentDate.setText(dayString + "-" + monthString + "-" + year);
  }

  /**
   * Rebuilds the medication text from the temp rows of the current physicianId. Each row becomes
   * "Form TradeName (details) dose frequency route -duration -remarks -quantity;" and every row
   * except the last is followed by a newline. Example: form "Tab", trade "X", drug "Para",
   * strength "500", unit "mg", dose "1", frequency "BD" matches none of the comma branches and
   * yields "Tab X (Para-500mg) 1 BD;".
   */
  private void setPrescription() {
    List<DDMMasterData> tempDDMs = tempDDMDAO.findAllByField(
            "phy_id", String.valueOf(physicianId), null);
    StringBuilder sb = new StringBuilder();

    Iterator<DDMMasterData> iterator = tempDDMs.iterator();
    while (iterator.hasNext()){
      DDMMasterData ddmMasterData = iterator.next();
      sb.append(ddmMasterData.getForm());
      sb.append(" ");
      sb.append(ddmMasterData.getTradeName());

      // The bracket opens when either a drug name or a strength exists; the same test at the
      // closing bracket keeps them paired.
      if (!isEmpty(ddmMasterData.getDrugName())
              || !isEmpty(ddmMasterData.getStrength())) {
        sb.append(" (");
      }

      // Combination drugs: entries are paired by index and joined with "/". Example: drug "A,B",
      // strength "250,125", unit "mg,0" gives "A-250mg/B-125", because a unit of "0" is skipped.
      // Splitting with -1 keeps trailing empty entries, and strength and unit need at least as
      // many entries as drug names.
      if (!isEmpty(ddmMasterData.getDrugName()) && !isEmpty(ddmMasterData.getStrength()) &&
              !isEmpty(ddmMasterData.getUnit())  && ddmMasterData.getDrugName().contains(",")) {
        String[] drugNames = ddmMasterData.getDrugName().split(",",-1);
        String[] strengths = ddmMasterData.getStrength().split(",",-1);
        String[] units = ddmMasterData.getUnit().split(",",-1);
        for (int i = 0; i < drugNames.length; i++) {
          sb.append(drugNames[i]);
          if (!isEmpty(drugNames[i]) && !isEmpty(strengths[i])) {
            sb.append("-");
            sb.append(strengths[i]);
            if (!isEmpty(units[i]) && !units[i].equals("0")) {
              sb.append(units[i]);
            }
          }
          if (i < drugNames.length-1) {
            sb.append("/");
          }
        }
      } else if (!isEmpty(ddmMasterData.getStrength()) && !isEmpty(ddmMasterData.getUnit())
              && ddmMasterData.getStrength().contains(",")) {
        String[] strengths = ddmMasterData.getStrength().split(",",-1);
        String[] units = ddmMasterData.getUnit().split(",",-1);
        for (int i = 0; i < strengths.length; i++) {
          if (!isEmpty(strengths[i])) {
            sb.append(strengths[i]);
          }
          if (!isEmpty(units[i]) && !units[i].equals("0")) {
            sb.append(units[i]);
          }
          if (i < strengths.length-1) {
            sb.append("/");
          }
        }
      } else if (!isEmpty(ddmMasterData.getDrugName())
              && ddmMasterData.getDrugName().contains(",")) {
        String[] drugNames = ddmMasterData.getDrugName().split(",",-1);
        for (int i = 0; i < drugNames.length; i++) {
          if (!isEmpty(drugNames[i])) {
            sb.append(drugNames[i]);
          }
         if (i < drugNames.length-1) {
           sb.append("/");
         }
        }
      } else {
        if (!isEmpty(ddmMasterData.getDrugName())) {
          sb.append(ddmMasterData.getDrugName());
        }
        if (!isEmpty(ddmMasterData.getDrugName())
                && !isEmpty(ddmMasterData.getStrength())) {
          sb.append("-");
        }
        if (!isEmpty(ddmMasterData.getStrength())) {
          sb.append(ddmMasterData.getStrength());
        }
        if (!(isEmpty(ddmMasterData.getUnit())) && !(ddmMasterData.getUnit().equals("0"))) {
          sb.append(ddmMasterData.getUnit());
        }
      }

      if (!isEmpty(ddmMasterData.getDrugName()) || !isEmpty(ddmMasterData.getStrength())) {
        sb.append(")");
      }
      if (!isEmpty(ddmMasterData.getDose())) {
        sb.append(" ");
        sb.append(ddmMasterData.getDose());
      }
      if (!isEmpty(ddmMasterData.getFrequency())) {
        sb.append(" ");
        sb.append(ddmMasterData.getFrequency());
      }
      if (!isEmpty(ddmMasterData.getRoute())) {
        sb.append(" ");
        sb.append(ddmMasterData.getRoute());
      }
      // The duration text is added only when durationValue parses to a non-zero integer. A
      // non-numeric value is logged and nothing is added; note that the text appended comes from
      // getDuration, not from the number.
      if (!isEmpty(ddmMasterData.getDurationValue())) {
        Integer number;
        try {
          number = Integer.valueOf(Integer.parseInt(ddmMasterData.getDurationValue()));
          if (number != 0) {
            sb.append(" ");
            sb.append("-" + ddmMasterData.getDuration());
          }
        } catch (NumberFormatException e) {
          e.printStackTrace();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

        if (!isEmpty(ddmMasterData.getRemarks())) {
          sb.append(" ");
          sb.append("-" + ddmMasterData.getRemarks());
        }

      if (!isEmpty(ddmMasterData.getTotalQuantity())) {
        sb.append(" ");
        sb.append("-" + ddmMasterData.getTotalQuantity());
      }

      sb.append(";");
      if (iterator.hasNext()) {
        sb.append("\n");
      }

      // The prescription row is made visible only when at least one temp row exists; with none,
      // the label is set to empty text but visibility is left unchanged.
      trLblRx.setVisibility(View.VISIBLE);
      lblPrescription.setVisibility(View.VISIBLE);
    }

    lblPrescription.setText(sb.toString());
  }

  /**
   * Row 1 of the series table holds a date and a daily counter. When the stored date is today the
   * counter goes up by one; otherwise the date is reset and the counter restarts at 1. The number
   * is "code-ddMMyy-NNN", with "G" and the patient's parent id appended for group patients; for
   * example, code "RX" with count 7 gives "RX-<ddMMyy>-007". If the lookup or the date parse
   * throws, count stays 0.
   */
  private String generatePrescSrNumber() {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    PrescriptionSeriesDAO seriesDAO = new PrescriptionSeriesDAO(getActivity(), db);
    long count = 0L;
    PrescriptionSeries presSeries = null;
    try {
      presSeries = seriesDAO.findByPrimaryKey(1L);
      if (DateUtils.isToday(format.parse(presSeries.getDate()).getTime())) {
        count = presSeries.getCount();
        count += 1;
      } else {
        presSeries.setDate(getCurrentDate());
        count += 1;
      }
      presSeries.setCount(count);
      seriesDAO.update(presSeries);
    } catch (DAOException e) {
      e.printStackTrace();
    } catch (ParseException e) {
      e.printStackTrace();
    }
    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy");
    String strDate = null;
    String StrCount;
    String SrNumber = null;
    // Pads to at least three digits; larger counts keep all their digits, so 1234 stays "1234".
    DecimalFormat countFormat = new DecimalFormat("000");
    if (patientData != null && patientData.getPatientType().equals("Group")){
      try {
        assesmentDAO.getPrescriptionCount("Group",
                String.valueOf(getApp().getSettings().getUserId()));
        StrCount = countFormat.format(count);
        strDate = sdf.format(new Date()).replaceAll("-", "");
        SrNumber = presSeries.getPresSeriesCode() + '-' + strDate + '-' + StrCount + "G" + patientData.getParentId();
      } catch (DAOException e) {
        e.printStackTrace();
      }
    } else {
      try {
        assesmentDAO.getPrescriptionCount("Individual",
                String.valueOf(getApp().getSettings().getUserId()));
        StrCount = countFormat.format(count);
        strDate = sdf.format(new Date()).replaceAll("-", "");
        SrNumber = presSeries.getPresSeriesCode() + '-' + strDate + '-' + StrCount;
      } catch (DAOException e) {
        e.printStackTrace();
      }
    }
    return SrNumber;
  }

  /**
   * Needs the adapters built in onCreate. The date field opens a picker on click; the patient and
   * diagnosis fields each get a text watcher and an item-click listener.
   */
  private void initViews(View view) {
    setHasOptionsMenu(true);
    setMenuVisibility(true);
    txtAssesmentDate = (EditText) view.findViewById(R.id.txtAssesmentDate);
    txtAssesmentDate.setOnClickListener(this);
    autoTxtPatientName = (FontedAutoCompleteTextView) view.findViewById(R.id.autoTxtPatientName);
    autoTxtPatientName.setAdapter(patientNameAdapter);
    autoTxtPatientName.addTextChangedListener(this);
    autoTxtPatientName.setOnItemClickListener(patientNameClickListener);

    txtAge = (EditText) view.findViewById(R.id.txtAge);
    txtWeight = (EditText) view.findViewById(R.id.txtWeight);
    txtAddInfo = (EditText) view.findViewById(R.id.txtAddInfo);
    txtNote = (EditText) view.findViewById(R.id.txtNote);
    autoTxtFees = (AutoCompleteTextView) view.findViewById(R.id.autoTxtFees);
    autoTxtFees.setAdapter(feesAdapter);
    autoTxtFees.setOnFocusChangeListener(this);
    autoTxtFees.setOnItemClickListener(feesItemClickListener);
    // A threshold of 1 shows fee suggestions after one character; onFocusChange also shows them on
    // focus with no typing.
    autoTxtFees.setThreshold(1);

    autoTxtDiagnosis = (FontedAutoCompleteTextView) view.findViewById(R.id.autoTxtDiagnosis);
    autoTxtDiagnosis.setAdapter(diagnosisAdapter);
    autoTxtDiagnosis.setOnItemClickListener(this);
    autoTxtDiagnosis.addTextChangedListener(diagnosisTextChangeListener);
    autoTxtDiagnosis.setOnFocusChangeListener(this);

    spnICDCode = (Spinner) view.findViewById(R.id.spnICDCode);
    diagString = (TextView) view.findViewById(R.id.diagString);
    lblDiagnosis = (TextView) view.findViewById(R.id.lblDiagnosis);
    spnWeightUnit = (Spinner) view.findViewById(R.id.spnWeightUnit);
    spnWeightUnit.setAdapter(weightUnitAdapter);
    spnPrescForm = (Spinner) view.findViewById(R.id.spnPrescForm);
    spnPrescForm.setAdapter(prescFormAdapter);
    spnPrescForm.setOnItemSelectedListener(this);
    spnLetterHead = (Spinner) view.findViewById(R.id.spnLetterHead);
    spnLetterHead.setAdapter(letterHeadAdapter);
    spnLetterHead.setOnItemSelectedListener(this);
    if (letterHeadAdapter.getCount() == 2) {
      spnLetterHead.setSelection(1);
    }
    trLblRx = (TableRow) view.findViewById(R.id.trLblRx);
    lblPrescription = (TextView) view.findViewById(R.id.lblPrescription);
    btnAdd = (Button) view.findViewById(R.id.btnAdd);
    btnAdd.setOnClickListener(this);
    btnAddRx = (Button) view.findViewById(R.id.btnAddRx);
    btnAddRx.setOnClickListener(this);
    btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
    btnSubmit.setOnClickListener(this);
    btnDelPatnName = (ImageButton) view.findViewById(R.id.btnDelPatnName);
    btnDelPatnName.setOnClickListener(this);
    btnDelDiag = (ImageButton) view.findViewById(R.id.btnDelDiag);
    btnDelDiag.setOnClickListener(this);
    btnEdit = (ImageButton) view.findViewById(R.id.btnEdit);
    btnEdit.setOnClickListener(this);
    btnMedDel = (ImageButton) view.findViewById(R.id.btnMedDel);
    btnMedDel.setOnClickListener(this);
    // A rebuilt view sets the delete button and label from the surviving diagnosisList rather than
    // the layout defaults.
    if (diagnosisList.isEmpty()) {
      btnDelDiag.setVisibility(View.GONE);
      diagString.setVisibility(View.GONE);
    }else {
      btnDelDiag.setVisibility(View.VISIBLE);
      diagString.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Copies the patient's ids into fields and, where non-null, into args for later screens. It then
   * locks the name field against focus so the chosen patient can't be edited by typing;
   * btnDelPatnName (resetData) is the way to unlock it.
   */
  private void populateItems(PatientData patientData) {
    if (patientData  != null) {
      this.pId = patientData.getId();
      this.patientUserId = patientData.getUserId();
      Long pid = patientData.getPatientId();
      if (pId != null) {
        args.putSerializable("_id", pId);
      }
      if (patientUserId != null) {
        args.putSerializable("patient_user_id", patientUserId);
      }
      if (pid != null) {
        args.putSerializable("patient_id", pid);
      }
      autoTxtPatientName.setText(patientData.getfName() + " " + patientData.getlName());
      autoTxtPatientName.setFocusable(false);
      autoTxtPatientName.setFocusableInTouchMode(false);
      autoTxtPatientName.clearFocus();
      hideKeyboard(autoTxtPatientName);
      btnDelPatnName.setVisibility(View.VISIBLE);

      // setAge reads the patientData field; the only caller passes that same field, so both refer
      // to one object.
      setAge();
    }
  }

  /**
   * Shows the age in its largest non-zero unit of the Joda Period between the date of birth and
   * today. For example, 1 year 3 months uses the years label with 1, and 0 years 5 months uses the
   * months label with 5. An unparsable date of birth falls back to today, giving a period of 0 and
   * the days label with 0.
   */
  private void setAge() {
    SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    Date date = null;
    try {
      date = dateFormat.parse(patientData.getDob());
    } catch (ParseException e) {
      e.printStackTrace();
    }
    LocalDate birthday = date == null ? new LocalDate() : new LocalDate(date);
    LocalDate now = new LocalDate();
    Period period = new Period(birthday, now);
    String lbl;
    if (period.getYears() != 0) {
      lbl = String.format(getString(R.string.lbl_birth_in_years), period.getYears());
    } else if (period.getMonths() != 0) {
      lbl = String.format(getString(R.string.lbl_birth_in_months), period.getMonths());
    } else {
      lbl = String.format(getString(R.string.lbl_birth_in_days), period.getDays());
    }
    txtAge.setText(lbl);
  }

  /**
   * Choosing a fee clears any validation error left on the field and hides the keyboard.
   */
  AdapterView.OnItemClickListener feesItemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      hideKeyboard(autoTxtFees);
      autoTxtFees.setError(null);
    }
  };

  /**
   * The dropdown item is the PatientData itself; keeping it in the field lets savePrescription
   * update that patient later.
   */
  AdapterView.OnItemClickListener patientNameClickListener
          = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      patientData = (PatientData) parent.getItemAtPosition(position);
      populateItems(patientData);
    }
  };

  /**
   * The first call inserts a plan row marked as a template, holding the patient (user id preferred
   * over row id), doctor, current diagnosis label, clinic and date, and caches its key. Later
   * calls return the cached key even if the patient or diagnosis has since changed, until
   * resetData clears it. Template rows are deleted by clearTempDB.
   */
  public Long getPhysicianId() {
    if (physicianId == null) {
      UserData userData = null;
      try {
        userData = userDAO.findFirstByUserId(getApp().getSettings().getUserId());
      } catch (DAOException e) {
        e.printStackTrace();
      }
      PhyAssesmentPlanData planData = new PhyAssesmentPlanData();
      planData.setUserId(patientUserId != null ? patientUserId : pId);
      planData.setDoctorUserId(getApp().getSettings().getUserId());
      planData.setDoctorName(userData.getfName() + " " + userData.getlName());
      planData.setDiagnosis(lblDiagnosis.getText().toString());
      planData.setClinicId(getApp().getSettings().getParentId());
      planData.setAssesmentDate(assesmentDate);
      planData.setTemplate(true);
      try {
        physicianId = assesmentDAO.create(planData);
      } catch (DAOException e) {
        e.printStackTrace();
      }
    }
    return physicianId;
  }

  /**
   * clearTempDB needs the database, so it runs before the handle is closed.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    clearTempDB();
    if (db != null && db.isOpen()) {
      db.close();
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.txtAssesmentDate:
        showDatePickerDialog(0);
        break;
      case R.id.btnAdd:
        // When an ICD entry is chosen, icdCodeList gets "diagnosis-code"; otherwise it gets the
        // plain diagnosis text.
        if (!isEmpty(autoTxtDiagnosis.getText().toString())) {
          addDiagnosisToList(autoTxtDiagnosis.getText().toString());
            if (!isEmpty(icdCode)) {
              if (!icdCodeList.contains(icdCode)) {
                icdCodeList.add(icdCode);
              }
            }else {
              icdCodeList.add(autoTxtDiagnosis.getText().toString());
            }

          // The label joins diagnoses with ", ", so ["Fever", "Cough"] shows "Fever, Cough".
          StringBuilder sb = new StringBuilder();
          for (String item : diagnosisList) {
            if (sb.length() != 0) {
              sb.append(",");
              sb.append(" ");
            }
            sb.append(item);
          }
          lblDiagnosis.setText(sb.toString());
          autoTxtDiagnosis.setText(null);
          autoTxtDiagnosis.dismissDropDown();
          if (icdCodeAdapter != null) {
            icdCodeAdapter.clear();
          }
          // Cleared so the next diagnosis doesn't take over this one's code.
          icdCode = null;
          btnDelDiag.setVisibility(View.VISIBLE);
          diagString.setVisibility(View.VISIBLE);
        } else {
          shortToast(getString(R.string.diag_req_err_msg));
        }
        break;
      case R.id.btnAddRx:
        // Ensures the template plan row exists so the child screen can save medications under its
        // key, and passes the current diagnoses as an array.
        if (isPrescriptionTypeSelected()) {
          args.putLong(PHYSICIAN_ID, getPhysicianId());
          args.putStringArray("diagnosis_array", diagnosisList.toArray(new String[diagnosisList.size()]));
          if (prescriptionType.equals("Prescription Pad")) {
            gotoPrescriptionPadScreen();
          } else {
            gotoDDMScreen();
          }
          // The close is posted before the dialog is shown, but the runnable runs 500 ms later on
          // the main thread, after showProgressDialog has returned.
          progDiagHandler.postDelayed(progressRunnable, PROGRESS_DIALOG_DELAY_HALF);
          showProgressDialog();
        }
        break;
      case R.id.btnSubmit:
        if (isValidationSuccess()){
          savePrescription();
        }
        break;
      case R.id.btnDelPatnName:
        resetData();
        break;
      case R.id.btnDelDiag:
        showDelDiagDialog();
        break;
      case R.id.btnMedDel:
        showDelMedDialog();
        break;
      case R.id.btnEdit:
        showEditDialog();
        break;
    }
  }

  /**
   * Closes the progress dialog from the delayed handler post in onClick.
   */
  Runnable progressRunnable = new Runnable() {
    @Override
    public void run() {
      closeProgressDialog();
    }
  };

  /**
   * Returns the form to its empty state and deletes the temp medication rows and template plans.
   * physicianId is cleared after clearTempDB, so the next Add Rx creates a new template row.
   */
  private void resetData() {
    pId = null;
    patientUserId = null;
    patientData =null;
    autoTxtPatientName.setText(null);
    autoTxtPatientName.setFocusable(true);
    autoTxtPatientName.setFocusableInTouchMode(true);
    btnDelPatnName.setVisibility(View.GONE);
    txtAge.setText(null);
    txtWeight.setText(null);
    spnWeightUnit.setSelection(0);
    txtNote.setText(null);
    autoTxtDiagnosis.setText(null);
    autoTxtDiagnosis.dismissDropDown();
    diagnosisList.clear();
    icdCode = null;
    icdCodeList.clear();
    lblDiagnosis.setText(null);
    btnDelDiag.setVisibility(View.GONE);
    diagString.setVisibility(View.GONE);
    spnPrescForm.setSelection(0);
    prescriptionType = null;
    btnDelPatnName.setVisibility(View.GONE);
    lblPrescription.setText(null);
    trLblRx.setVisibility(View.GONE);
    lblPrescription.setVisibility(View.GONE);
    txtAddInfo.setText(null);
    autoTxtFees.setText(null);
    spnICDCode.setSelection(0);
    spnLetterHead.setSelection(0);
    clearTempDB();
    physicianId = null;
  }

  /**
   * Watches the diagnosis input. Each change re-queries the current user's distinct diagnoses with
   * the typed text and swaps them into the suggestion adapter.
   */
  TextWatcher diagnosisTextChangeListener = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence s, int i, int i1, int i2) {
      ddmList = ddmMasterDAO.getAllDistinctDiagnosisSuggestionsByField("created_by",
              String.valueOf(getApp().getSettings().getUserId()), "diagnosis", s.toString(),
              "asc");
      diagnosisAdapter.clear();
      diagnosisAdapter.addAll(ddmList);
      diagnosisAdapter.notifyDataSetChanged();
    }

    // For a diagnosis not yet added, rebuilds the ICD spinner from ICD rows whose short
    // description matches the text, with a "select one" entry at position 0, and selects the
    // single match automatically (count 2). An already-added diagnosis only shows a toast.
    @Override
    public void afterTextChanged(Editable s) {
      String diagnosis = s.toString();
      if (!diagnosisList.contains(diagnosis)){
        List<ICDCodeData> dataList = icdCodeDAO.getSuggestionsFor("short_description", diagnosis);
        ICDCodeData itemSelectICDCode = new ICDCodeData();
        itemSelectICDCode.setIcdCode("");
        itemSelectICDCode.setShortDescription(getString(R.string.spn_item_select_one));
        itemSelectICDCode.setId(-1L);
        dataList.add(0, itemSelectICDCode);
        icdCodeAdapter = new ICDCodeAdapter(getActivity(), R.layout.patient_list_users_list_item,
                R.id.txtName, dataList);
        icdCodeAdapter.setDropDownViewResource(R.layout.patient_list_users_list_item);
        spnICDCode.setAdapter(icdCodeAdapter);
        spnICDCode.setOnItemSelectedListener(PrescriptionDetailsFragment.this);
        if (icdCodeAdapter.getCount() == 2) {
          spnICDCode.setSelection(1);
        }
      } else {
        shortToast(getString(R.string.diag_already_done));
      }
    }
  };

  /**
   * The adapter wraps diagnosisList. Picking an entry removes that diagnosis, its ICD entries and
   * its temp medication rows under the current physicianId, then rebuilds the label and the
   * prescription text.
   */
  public void showDelDiagDialog(){
    final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
            android.R.layout.simple_list_item_1, android.R.id.text1, diagnosisList);
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.diag_select_diagnosis_title);
    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        String item = adapter.getItem(which);
        boolean isRemoved = diagnosisList.remove(item);

        Iterator<String> iterator = icdCodeList.iterator();
        while (iterator.hasNext()) {
          String itemName = iterator.next();
          // An entry matches when it is the plain diagnosis or the diagnosis followed by "-" and a
          // code, so other diagnoses containing the same text are kept.
          if (itemName.equals(item) || itemName.startsWith(item + "-")) {
            iterator.remove();
          }
        }

        // A diagnosis that wasn't in the list skips the database delete and the label and
        // prescription refresh.
        if (isRemoved) {
          tempDDMDAO.deleteByFields(
                  "phy_id", String.valueOf(physicianId),
                  "diagnosis", item
          );
          lblDiagnosis.setText(TextUtils.join(",", diagnosisList));
          setPrescription();
          if (diagnosisList.isEmpty()) {
            btnDelDiag.setVisibility(View.GONE);
            diagString.setVisibility(View.GONE);
          }
        }
      }
    });

    builder.create().show();
  }

  /**
   * Deletes one temp medication row, matched by its own phy_id and _id, then rebuilds the
   * prescription text from the rows that remain.
   */
  public void showDelMedDialog(){
    List<DDMMasterData> tempDDMs = tempDDMDAO.findAllByField(
            "phy_id", String.valueOf(physicianId), null);
    final DDMTradeNameAdapter adapter = new DDMTradeNameAdapter(getActivity(),
            R.layout.patient_list_users_list_item,
            R.id.txtName, tempDDMs);
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.diag_select_medication_title_to_delete);
    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        DDMMasterData item = adapter.getItem(which);
      tempDDMDAO.deleteByFields(
              "phy_id", String.valueOf(item.getPhyId()),
              "_id", String.valueOf(item.getId())
        );
        setPrescription();
      }
    });

    builder.create().show();
  }

  /**
   * Puts the chosen row's id and diagnosis into args and opens the edit screen for the current
   * prescription type.
   */
  public void showEditDialog(){
    List<DDMMasterData> tempDDMs = tempDDMDAO.findAllByField(
            "phy_id", String.valueOf(physicianId), null);
    final DDMTradeNameAdapter adapter = new DDMTradeNameAdapter(getActivity(),
            R.layout.patient_list_users_list_item,
            R.id.txtName, tempDDMs);
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.diag_select_medication_title);
    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        final DDMMasterData item = adapter.getItem(which);
        if (prescriptionType.equals("Diagnosis Drug Master")){
          args.putLong("id", item.getId());
          args.putString("diagnosis", item.getDiagnosis());
          gotoDDMEditScreen();
        } else {
          args.putLong("id", item.getId());
          args.putString("diagnosis", item.getDiagnosis());
          gotoPrescriptionPadEditScreen();
        }
        shortToast(item.getTradeName());
      }
    });
    builder.create().show();
  }

  /**
   * Position 0 is the placeholder; a toast explains why nothing happens.
   */
  private boolean isPrescriptionTypeSelected() {
    if (spnPrescForm.getSelectedItemPosition() == 0){
      shortToast(getString(R.string.presc_form_req_err_msg));
      return false;
    }
    return true;
  }

  /**
   * Checks run in a fixed order and the first failure shows its message and returns false: date,
   * typed name, name picked from list, numeric fee, letterhead, then the weight and unit pair.
   * Weight and unit must be given together; for example, weight "70" with unit position 0 fails on
   * the unit, and a chosen unit with an empty weight fails on the weight.
   */
  private boolean isValidationSuccess() {
    if (isEmpty(txtAssesmentDate.getText().toString())){
      shortToast(getString(R.string.assessment_date_req));
    }else if (isEmpty(autoTxtPatientName.getText().toString())){
      autoTxtPatientName.setFocusableInTouchMode(true);
      autoTxtPatientName.requestFocus();
      autoTxtPatientName.setError(
              getSpanStringBuilder(getString(R.string.patient_name_req_err_msg)));
    } else if (pId == null) {
      autoTxtPatientName.setFocusableInTouchMode(true);
      autoTxtPatientName.requestFocus();
      autoTxtPatientName.setError(
              getSpanStringBuilder(getString(R.string.patient_name_must_select_from_list)));
    } else if (isEmpty(autoTxtFees.getText().toString())
            || !isValidFees(autoTxtFees.getText().toString())) {
      autoTxtFees.setFocusableInTouchMode(true);
      autoTxtFees.requestFocus();
      autoTxtFees.setError(
              getSpanStringBuilder(getString(R.string.dr_fees_req_alert_msg)));
    } else if (spnLetterHead.getSelectedItemPosition() == 0) {
      shortToast(getString(R.string.letter_head_req_alert_msg));
    } else if (!isEmpty(txtWeight.getText().toString())
            && spnWeightUnit.getSelectedItemPosition() == 0) {
      shortToast(getString(R.string.weight_unit_req_err_msg));
    } else if (spnWeightUnit.getSelectedItemPosition() != 0
            && isEmpty(txtWeight.getText().toString())){
      shortToast(getString(R.string.weight_req_err_msg));
    } else {
      return true;
    }
    return false;
  }

  /**
   * Runs only after validation, so patientData and pId are set. It flags the patient, copies the
   * medication rows to the permanent table, fills and updates the plan row with template set to
   * false, then finishes the activity and opens the PDF screen. onDestroy later deletes only
   * template rows, so the saved plan is kept.
   */
  private void savePrescription() {
    // A patient with no MedDocket id, or one whose MedDocket id equals its user id, is flagged and
    // marked fresh; the second case also records the active login id. Other patients are left
    // unchanged.
    if (isEmpty(patientData.getMedDocketId())){
      patientData.setMedDocketThePatient("MedDocketThePatient");
      patientData.setFresh(true);
      try {
        patientDataDAO.update(patientData);
      } catch (DAOException e) {
        e.printStackTrace();
      }
    } else if (patientData.getMedDocketId() != null && patientData.getUserId() != null
            && patientData.getMedDocketId().equals(String.valueOf(patientData.getUserId()))) {
      patientData.setMedDocketThePatient("MedDocketThePatient");
      patientData.setActiveLoginId(getApp().getSettings().getUserId());
      patientData.setFresh(true);
      try {
        patientDataDAO.update(patientData);
      } catch (DAOException e) {
        e.printStackTrace();
      }
    }

    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat dtf = new SimpleDateFormat("dd-MM-yyyy");

    // Copies every row of the temp table, not only those under the current phy_id.
    List<DDMMasterData> ddmMasterDataList = tempDDMDAO.findAll();
    for (DDMMasterData ddmMasterData: ddmMasterDataList) {
      try {
        ddmDAO.create(ddmMasterData);
      } catch (DAOException e) {
        e.printStackTrace();
      }
    }
    PhyAssesmentPlanData planData = null;
    try {
      planData = assesmentDAO.findByPrimaryKey(getPhysicianId());
    } catch (DAOException e) {
      e.printStackTrace();
    }
    // Adds the time part, so year-MM-dd becomes "year-MM-dd 00:00:00.000", matching the format
    // used elsewhere for stored dates.
    try {
      assesmentDate = format.format(sdf.parse(assesmentDate));
    } catch (ParseException e) {
      e.printStackTrace();
    }
    planData.setAssesmentDate(assesmentDate);
    if (!isEmpty(txtWeight.getText().toString())) {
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
    planData.setPrescSerialNo(generatePrescSrNumber());
    planData.setDiagICDCode(TextUtils.join(",", icdCodeList));
    planData.setDateCreated(getCurrentDate());
    planData.setTemplate(false);
    planData.setFresh(true);
    try {
      assesmentDAO.update(planData);
    } catch (DAOException e) {
      e.printStackTrace();
    }
    getActivity().finish();

    gotoScreen(PrescriptionPdfActivity.class);
  }

  /**
   * Both deletes share one try block, so if the temp-row delete throws, the template plans are not
   * deleted.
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
   * Adds the plan key (creating a template row if none exists yet) and skip_pdf=false to args,
   * then starts the given activity with all of args as extras.
   */
  public void gotoScreen(Class<?> clas) {
    args.putLong(PHYSICIAN_ID, getPhysicianId());
    args.putSerializable("skip_pdf", false);
    Intent intent = new Intent(getActivity(), clas);
    intent.putExtras(args);
    startActivity(intent);
  }

  /**
   * The picker always opens at today; the flag chooses how onDateSet treats the result.
   */
  private void showDatePickerDialog(int i) {
    Calendar cal = Calendar.getInstance();
    datePickFlag = i;
    DatePickerDialog dateDialog =
            new DatePickerDialog(getActivity(), this, cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
    dateDialog.show();
  }

  /**
   * month is zero-based, hence +1 in each output. Flag 0 keeps a past or current date in both
   * formats and clears any error; flag 1 keeps a future date in the year, month and day fields and
   * in nextVisitDate.
   */
  @Override
  public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
    if (datePickFlag == 0) {
      if (isEventDateSelectedValid(year, month, dayOfMonth)) {
        DecimalFormat formatter = new DecimalFormat("00");
        StringBuilder sb = new StringBuilder();
        String dayString = formatter.format(dayOfMonth);
        String monthString = formatter.format(month + 1);
        assesmentDate = sb.append(year).append("-")
                .append(formatter.format(month + 1)).append("-")
                .append(formatter.format(dayOfMonth)).toString();

        txtAssesmentDate.setText(dayString + "-" + monthString + "-" + year);
        txtAssesmentDate.setError(null);
      }
    } else if (datePickFlag == 1) {
      if (isFutureEventDateSelectedValid(year, month, dayOfMonth)) {
        this.year = year;
        this.monthOfYear = month;
        this.dayOfMonth = dayOfMonth;
        DecimalFormat timeFormat = new DecimalFormat("00");
        StringBuilder sb = new StringBuilder();
        sb.append(timeFormat.format(dayOfMonth)).append("-")
                .append(timeFormat.format(month + 1)).append("-")
                .append(year);
        nextVisitDate = year + "-" + timeFormat.format(month+1) + "-" + timeFormat.format(dayOfMonth);
      }
    }
  }

  /**
   * Rejects dates after today by comparing year, then month within the same year, then day within
   * the same month. For example, with today in month index 4, month 5 of the same year is
   * rejected, while any earlier year is accepted whatever its month.
   */
  @Override
  public boolean isEventDateSelectedValid(int year, int month, int dayOfMonth) {
    Calendar cal = Calendar.getInstance();
    int yr = cal.get(Calendar.YEAR);
    int mnth = cal.get(Calendar.MONTH);
    int day = cal.get(Calendar.DATE);
    if (year > yr) {
      shortToast(getString(R.string.date_invalid_err_msg));
    } else if (month > mnth && year == yr) {
      shortToast(getString(R.string.date_invalid_err_msg));
    } else if (dayOfMonth > day && year == yr && month == mnth) {
      shortToast(getString(R.string.date_invalid_err_msg));
    } else {
      return true;
    }
    return false;
  }

  /**
   * Handles a diagnosis suggestion pick: for a new diagnosis it builds the ICD spinner as the
   * watcher does. The setText call then fires the watcher, which runs the same ICD lookup again.
   */
  @Override
  public void onItemClick(AdapterView<?> adapterView, final View view, int i, long l) {
    hideKeyboard(autoTxtDiagnosis);
    String item = (String) adapterView.getItemAtPosition(i);
    if (!diagnosisList.contains(item)) {
      List<ICDCodeData> dataList = icdCodeDAO.getSuggestionsFor("short_description", item);
      ICDCodeData itemSelectICDCode = new ICDCodeData();
      itemSelectICDCode.setIcdCode("");
      itemSelectICDCode.setShortDescription(getString(R.string.spn_item_select_one));
      itemSelectICDCode.setId(-1L);
      dataList.add(0, itemSelectICDCode);
      icdCodeAdapter = new ICDCodeAdapter(getActivity(), R.layout.patient_list_users_list_item,
              R.id.txtName, dataList);
      icdCodeAdapter.setDropDownViewResource(R.layout.patient_list_users_list_item);
      spnICDCode.setAdapter(icdCodeAdapter);
      spnICDCode.setOnItemSelectedListener(this);
      if (icdCodeAdapter.getCount() == 2) {
          spnICDCode.setSelection(1);
      }
      autoTxtDiagnosis.setText(item);
    } else {
      shortToast(getString(R.string.diag_already_done));
      autoTxtDiagnosis.setText(null);
    }
  }

  /**
   * Each goto method replaces the container with a child screen that receives the same args
   * Bundle, and adds the change to the back stack so Back returns here and onActivityCreated
   * refreshes the prescription text.
   */
  private void gotoDDMEditScreen() {
    DiagnosisDrugMasterEditFragment ddmEditFragment = new DiagnosisDrugMasterEditFragment();
    ddmEditFragment.setArguments(args);
    FragmentTransaction transaction = getFragmentManager().beginTransaction();
    // The edit screens reuse the tags of their add screens.
    transaction.replace(R.id.fragment_container, ddmEditFragment, "DiagnosisDrugMasterFragment");
    transaction.addToBackStack(null);
    transaction.commit();
  }

  private void gotoDDMScreen() {
    DiagnosisDrugMasterFragment ddmFragment = new DiagnosisDrugMasterFragment();
    ddmFragment.setArguments(args);
    FragmentTransaction transaction = getFragmentManager().beginTransaction();
    transaction.replace(R.id.fragment_container, ddmFragment, "DiagnosisDrugMasterFragment");
    transaction.addToBackStack(null);
    transaction.commit();
  }

  private void gotoPrescriptionPadEditScreen() {
    PrescriptionPadEditFragment prescriptionPadEditFragment = new PrescriptionPadEditFragment();
    prescriptionPadEditFragment.setArguments(args);
    FragmentTransaction transaction = getFragmentManager().beginTransaction();
    transaction.replace(R.id.fragment_container, prescriptionPadEditFragment,
            "PrescriptionPadFragment");
    transaction.addToBackStack(null);
    transaction.commit();
  }

  private void gotoPrescriptionPadScreen() {
    PrescriptionPadFragment prescPadFragment = new PrescriptionPadFragment();
    prescPadFragment.setArguments(args);
    FragmentTransaction transaction = getFragmentManager().beginTransaction();
    transaction.replace(R.id.fragment_container, prescPadFragment, "PrescriptionPadFragment");
    transaction.addToBackStack(null);
    transaction.commit();
  }

  /**
   * Converts 24-hour time to two-digit 12-hour text: 0:05 gives "12:05 AM", 12:30 gives "12:30
   * PM", 15:07 gives "03:07 PM".
   */
  private String updateTime(int hours, int mins) {

    String timeSet = "";
    DecimalFormat timeFormat = new DecimalFormat("00");
    if (hours > 12) {
      hours -= 12;
      timeSet = "PM";
    } else if (hours == 0) {
      hours += 12;
      timeSet = "AM";
    } else if (hours == 12) {
      timeSet = "PM";
    } else {
      timeSet = "AM";
    }

    String minutes = "";
    if (mins < 10) {
      minutes = "0" + mins;
    } else {
      minutes = String.valueOf(mins);
    }

    return timeFormat.format(hours) + ":" + minutes + " " + timeSet;
  }

  /**
   * True only when year, zero-based month and day all equal today's.
   */
  public boolean isDateSetIsCurrentDate(int year, int month, int dayOfMonth) {
    Calendar cal = Calendar.getInstance();
    int yr1 = cal.get(Calendar.YEAR);
    int month1 = cal.get(Calendar.MONTH);
    int day = cal.get(Calendar.DATE);
    if (dayOfMonth == day && year == yr1 && month == month1) {
      return true;
    }
    return false;
  }

  /**
   * Dispatches on the spinner id. Spinners report position 0 once their adapter is set, so each
   * branch has to cope with the placeholder.
   */
  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    switch (parent.getId()) {
      case R.id.spnLocation:
        DrLocationData locationData = (DrLocationData) parent.getItemAtPosition(position);
        // Location entries with id -1 leave locationId unchanged.
        if (locationData.getId() != -1) {
          locationId = locationData.getLocationId();
        }
        break;
      case R.id.spnLetterHead:
        LetterHeadData letterHeadData = (LetterHeadData) parent.getItemAtPosition(position);
        // java.util.Objects exists only from API 19, so older devices use the equivalent null
        // check. The placeholder letterhead gives null.
        if (Build.VERSION.SDK_INT < 19) {
          letterHeadId = letterHeadData.getPrescLetterHeadId() != null ?
                  String.valueOf(letterHeadData.getPrescLetterHeadId()) : null;
        }else {
          letterHeadId = Objects.toString(letterHeadData.getPrescLetterHeadId(), null);
        }
        break;
      // Switching to a different form type while medications are listed deletes all temp rows and
      // clears the text, since rows from one form type are not carried into the other. Choosing
      // the same type again keeps them.
      case R.id.spnPrescForm:
        if (spnPrescForm.getSelectedItemPosition() != 0) {
          if (isEmpty(lblPrescription.getText().toString())) {
            prescriptionType = spnPrescForm.getSelectedItem().toString();
          } else if (!prescriptionType.equals(spnPrescForm.getSelectedItem().toString())) {
            try {
              tempDDMDAO.deleteAll();
            } catch (DAOException e) {
              e.printStackTrace();
            }
            lblPrescription.setText(null);
            prescriptionType = spnPrescForm.getSelectedItem().toString();
          } else {
            prescriptionType = spnPrescForm.getSelectedItem().toString();
          }
        }
        break;
      // The chosen ICD code is stored as "diagnosis-code", for example "Fever-R50.9". The delete
      // dialog later matches entries by the diagnosis text and the "-" after it. The "Select one"
      // entry clears the code, so the plain diagnosis is recorded.
      case R.id.spnICDCode:
        ICDCodeData icdCodeData = (ICDCodeData) parent.getItemAtPosition(position);
        icdCode = icdCodeData.getId() != -1 ? autoTxtDiagnosis.getText().toString() + "-" + (icdCodeData.getIcdCode()) : null;
        break;
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {

  }

  /**
   * Skips work once the fragment is detached or its activity is finishing. Otherwise, on focus,
   * the diagnosis and fee fields show their suggestions at once.
   */
  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    Activity activity = getActivity();
    if (activity == null || activity.isFinishing()) {
      return;
    }
    if (!isAdded()) {
      return;
    }
    if (hasFocus) {
      switch (v.getId()) {
        case R.id.autoTxtDiagnosis:
          autoTxtDiagnosis.showDropDown();
          break;
        case R.id.autoTxtFees:
          autoTxtFees.showDropDown();
          break;
      }
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  /**
   * Watches the patient-name field. Text set by picking a dropdown item is ignored; otherwise the
   * patients under grpIds matching the typed text (passed through StringUtils.safe) replace the
   * adapter data.
   */
  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    Log.e(TAG, "User input: " + s);

    if (autoTxtPatientName.isPerformingCompletion()) {
      // An item has been selected from the list. Ignore.
      return;
    }
    try {
      List<PatientData> patientData = patientDataDAO.getSuggestionsForPrescription(
              "parent_id", grpIds, StringUtils.safe(s.toString()));
      patientNameAdapter.setPatientData(patientData);
      patientNameAdapter.notifyDataSetChanged();
    } catch (DAOException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void afterTextChanged(Editable s) {

  }

  /**
   * Adds a disabled item showing the active user name only when the menu has no visible items, so
   * it isn't added when the menu already shows items.
   */
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    if (!menu.hasVisibleItems()) {
      MenuItem item = menu.add(getApp().getSettings().getActiveUserName()).setEnabled(false);
      MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }
  }

  private void clearData() {

  }

  public interface OnSubmitButtonPressListener {
    void onSubmitButtonPressed(String param1);
  }

}

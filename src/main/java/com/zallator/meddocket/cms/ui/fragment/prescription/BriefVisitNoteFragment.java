/*
 * Runs a brief visit-note screen where a doctor records a patient's diagnoses with optional ICD
 * codes, weight, advice, notes, fee, letter head and a prescription, then saves the visit and
 * opens the PDF screen. onCreate loads the patient, letter heads, fee suggestions and clinic
 * locations through DAOs that all share one SQLite handle, and the view is then built and filled.
 * Medication lines are read from a temporary DDM table keyed by physicianId, which is the id of a
 * template assessment row that getPhysicianId creates the first time it is needed. Sub-screens
 * pushed on the back stack get that id through the shared args bundle, and setPrescription
 * re-renders the lines whenever the view comes back. On submit the temporary lines are copied to
 * the permanent table, the template row is completed and marked non-template, and onDestroy
 * deletes the leftover temporary rows and templates before closing the database.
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
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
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
import android.widget.TableRow;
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
 * One listener object handles clicks, the date picker, diagnosis suggestions, every spinner and
 * the diagnosis text watcher. Each callback branches on the view id, so any new widget wired to
 * this object needs its own case.
 */
public class BriefVisitNoteFragment extends BaseFragment implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, View.OnFocusChangeListener, TextWatcher {

    /**
     * Bundle key under which the template assessment id goes to the sub-screens and to the PDF
     * activity.
     */
    public static final String PHYSICIAN_ID = "physician_id";
    /**
     * Bundle key for the flag from skipPdf(), which tells the PDF activity that there is neither
     * prescription nor advice text.
     */
    public static final String SKIP_PDF = "skip_pdf";
    private static final long PROGRESS_DIALOG_DELAY_IN_MILIS = 1000;
    /**
     * Delay before progressRunnable closes the progress dialog that is shown when a prescription
     * sub-screen opens.
     */
    private static final long PROGRESS_DIALOG_DELAY_HALF = 500;
    /**
     * The fragment's own arguments bundle. Later puts change it in place, and the same object is
     * handed to sub-fragments and to the PDF intent, so any key written here travels onward.
     */
    private Bundle args;
    private EditText txtName;
    private EditText txtAge;
    private EditText txtWeight;
    private EditText txtAddInfo;
    private EditText txtNote;
    private TextView lblDiagnosis;
    private TextView lblPrescription;
    private TextView diagString;
    private TableRow trLblRx;
    private ImageButton btnDelDiag;
    private ImageButton btnEdit;
    private ImageButton btnMedDel;
    private Button btnAdd;
    private Button btnAddRx;
    private Button btnSubmit;
    private String prescriptionType;
    /**
     * Set only by the next-visit branch of onDateSet (datePickFlag 1).
     */
    private int year;
    private int monthOfYear;
    private int dayOfMonth;
    private int hours;
    private int mins;
    /**
     * Clinic location chosen in the location spinner. The placeholder row with id -1 leaves it
     * unchanged.
     */
    private Long locationId;
    private Long pId;
    /**
     * Chooses which branch of onDateSet handles a picked date: 0 for the assessment date, which
     * must not be in the future, and 1 for the next-visit date.
     */
    private int datePickFlag;
    /**
     * Letter heads for the spinner, with a "select one" placeholder (id -1) at index 0, so
     * position 0 always means that none is chosen.
     */
    private List<LetterHeadData> letterHeads;
    private List<String> weightUnit;
    private TempDDMDAO tempDDMDAO;
    private DDMDAO ddmDAO;
    private PhyAssesmentPlanDAO assesmentDAO;
    /**
     * Prescription letter-head id of the chosen spinner row as a string, or null. It is saved with
     * the assessment.
     */
    private String letterHeadId;
    /**
     * Diagnoses the user added, kept free of duplicates. They are joined into lblDiagnosis and
     * handed to sub-screens as diagnosis_array.
     */
    private List<String> diagnosisList;
    /**
     * Companion ICD record. Each entry is either "diagnosis-code" when a code was chosen, or the
     * bare diagnosis text. The entries are joined with commas into the saved ICD field.
     */
    private List<String> icdCodeList;
    private List<String> ddmList;
    private List<String> prescForms;
    private List<String> feesList;
    private Spinner spnWeightUnit;
    private Spinner spnPrescForm;
    private Spinner spnLetterHead;
    private Spinner spnICDCode;
    private AutoCompleteTextView autoTxtFees;
    private FontedAutoCompleteTextView autoTxtDiagnosis;
    /**
     * Pending "diagnosis-code" string from the ICD spinner. The add button consumes it and resets
     * it to null.
     */
    private String icdCode;
    private UserDataDAO userDAO;
    private LetterHeadAssignedToDAO letterHeadAssignedToDAO;
    private LetterHeadDataDAO letterHeadDataDAO;
    private GrpDrLocationDAO grpDrLocationDAO;
    private IndDrLocationDAO indDrLocationDAO;
    private ConsultationFeesDAO consultationFeesDAO;
    private ICDCodeDAO icdCodeDAO;
    private DDMMasterDAO ddmMasterDAO;
    private AssignedToDAO assignedToDAO;
    private List<AssignToData> assignToData;
    /**
     * User ids of the assignment rows whose assigned_to is the current user. It stays null when
     * there are none.
     */
    private String[] grpIds = null;
    private LetterHeadAdapter letterHeadAdapter;
    private ArrayAdapter<String> weightUnitAdapter;
    private ArrayAdapter<String> diagnosisAdapter;
    private ArrayAdapter<String> prescFormAdapter;
    private ArrayAdapter<String> feesAdapter;
    private ICDCodeAdapter icdCodeAdapter;
    private AppointmentLocationAdapter locationAdapter;
    private PatientData patientData;
    /**
     * Id of the template assessment row created by getPhysicianId. It is null until first needed
     * and serves as the phy_id of the temporary medication rows.
     */
    private Long physicianId = null;
    /**
     * Assessment date in yyyy-MM-dd form while editing. savePrescription rewrites it to the full
     * timestamp format before storing it.
     */
    private String assesmentDate;
    /**
     * Next-visit date in yyyy-MM-dd form, written by the flag 1 branch of onDateSet.
     */
    private String nextVisitDate;
    private PatientDataDAO patientDataDAO;
    private EditText txtAssesmentDate;
    /**
     * One readable database handle shared by every DAO here. It is closed in onDestroy, after the
     * temporary rows are cleared.
     */
    private SQLiteDatabase db;
    private Long patientUserId;
    /**
     * Posts progressRunnable so that the progress dialog closes after a delay.
     */
    private Handler progDiagHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs once per fragment instance, so the lists and adapters built here survive while the
        // view is torn down and rebuilt on the back stack.
        super.onCreate(savedInstanceState);
        args = getArguments();
        // The patient is looked up by user id when patient_user_id is given, otherwise by the _id
        // primary key. A DAO failure is only logged and leaves patientData null.
        patientUserId = (Long) args.getSerializable("patient_user_id");
        pId = (Long) args.getSerializable("_id");
        progDiagHandler = new Handler();
        // Every DAO below is built on this single handle, so closing it in onDestroy ends them all
        // at once.
        db = new DatabaseHelper(getActivity()).getReadableDatabase();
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
        try {
            if (patientUserId != null) {
                patientData = patientDataDAO.findFirstByUserId(patientUserId);
            } else if (pId != null) {
                patientData = patientDataDAO.findByPrimaryKey(pId);
            }
        } catch (DAOException e) {
            e.printStackTrace();
        }
        // Collects the user ids of the assignments made to the current user. These become the
        // assigned_to values used to find shared letter heads.
        assignToData = assignedToDAO.findAllByField("assigned_to", String.valueOf(getApp().getSettings().getUserId()), null);
        if (assignToData.size() > 0) {
            grpIds = new String[assignToData.size()];
            for (int i = 0; i < assignToData.size(); i++) {
                grpIds[i] = String.valueOf(assignToData.get(i).getUserId());
            }
        }
        diagnosisList = new ArrayList<>();
        icdCodeList = new ArrayList<>();
        // Letter heads are found in two steps. Assignment rows matching grpIds give ids, and those
        // ids are then queried as prescription_letter_head_id, with created_by set to the current
        // user and ordered by _id.
        List<AssignToData> list = letterHeadAssignedToDAO.findAllByMultipleValues("assigned_to", grpIds);
        String[] assignToId = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            assignToId[i] = String.valueOf(list.get(i).getId());
        }
        letterHeads = letterHeadDataDAO.findAllByMultipleValues("prescription_letter_head_id", assignToId, "created_by", String.valueOf(getApp().getSettings().getUserId()), "order by _id asc");
        LetterHeadData letterHeadData = new LetterHeadData();
        letterHeadData.setLetterHeadName(getString(R.string.spn_item_select_one));
        letterHeadData.setId(-1L);
        // The placeholder at index 0 shifts the real entries to positions 1..n. initViews picks
        // position 1 automatically when the adapter holds exactly 2 items, meaning one real letter
        // head.
        letterHeads.add(0, letterHeadData);
        letterHeadAdapter = new LetterHeadAdapter(getActivity(), R.layout.patient_list_users_list_item, R.id.txtName, letterHeads);
        // Arrays.asList gives a fixed-size list, so weightUnitAdapter cannot add or remove units.
        weightUnit = Arrays.asList(getResources().getStringArray(R.array.weight_units));
        weightUnitAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, android.R.id.text1, weightUnit);
        weightUnitAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        // Initial diagnosis suggestions are the distinct diagnoses in this user's drug master
        // rows. onTextChanged replaces them as the user types.
        ddmList = ddmMasterDAO.findAllDistinctDiagnosisByField("created_by", String.valueOf(getApp().getSettings().getUserId()), null);
        diagnosisAdapter = new ArrayAdapter<>(getActivity(), R.layout.patient_list_users_list_item, R.id.txtName, ddmList);
        // Position 0 is "select one" and isPrescriptionTypeSelected rejects it. The text of
        // position 1 or 2 becomes prescriptionType.
        prescForms = new ArrayList<>();
        prescForms.add(getString(R.string.spn_item_select_one));
        prescForms.add(getString(R.string.lbl_presc_pad));
        prescForms.add(getString(R.string.lbl_diag_drug_master));
        prescFormAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, android.R.id.text1, prescForms);
        prescFormAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        // Fee suggestions hold at most two values, the regular fee and the follow-up fee, as their
        // String.valueOf forms. A failed lookup leaves the list empty.
        feesList = new ArrayList<>();
        ConsultationFeesData consultationFeesData = null;
        try {
            consultationFeesData = consultationFeesDAO.findFirstByField("doctor_user_id", String.valueOf(getApp().getSettings().getUserId()));
        } catch (DAOException e) {
            e.printStackTrace();
        }
        if (consultationFeesData != null) {
            if (!isEmpty(String.valueOf(consultationFeesData.getConsultationFee()))) {
                feesList.add(String.valueOf(consultationFeesData.getConsultationFee()));
            }
            if (!isEmpty(String.valueOf(consultationFeesData.getFollowConsultationFee()))) {
                feesList.add(String.valueOf(consultationFeesData.getFollowConsultationFee()));
            }
        }
        feesAdapter = new ArrayAdapter<>(getActivity(), R.layout.patient_list_users_list_item, R.id.txtName, feesList);
        // Locations are built only for a patient with a parent id. A "Group" patient reads group
        // locations by group_id, any other type reads individual locations by user_id, and a -1
        // placeholder goes first.
        if (patientData != null && patientData.getParentId() != null) {
            Long clinicId = patientData.getParentId();
            List<DrLocationData> drLocationData;
            if (patientData.getPatientType().equals("Group")) {
                drLocationData = grpDrLocationDAO.findAllByField("group_id", String.valueOf(clinicId), null);
            } else {
                drLocationData = indDrLocationDAO.findAllByField("user_id", String.valueOf(clinicId), null);
            }
            DrLocationData drLocationData1 = new DrLocationData();
            drLocationData1.setLocation(getString(R.string.spn_item_select_one));
            drLocationData1.setId(-1L);
            drLocationData.add(0, drLocationData1);
            locationAdapter = new AppointmentLocationAdapter(getActivity(), R.layout.patient_list_users_list_item, R.id.txtName, drLocationData);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.brief_notes_title);
        // The permission and PDF-viewer checks run on every view creation, including returns from
        // the back stack. A refused permission finishes the activity.
        askAccessStoragePermissionAndSavePdfFile();
        if (!isPdfViewerInstalled()) {
            showPdfViewerNotAvailableDialog();
        }
        View view = inflater.inflate(R.layout.frag_brief_visit_note_layout, container, false);
        // initViews must run before setTodaysDate, because setTodaysDate writes into
        // txtAssesmentDate.
        initViews(view);
        // The fragment keeps its fields while its view is gone, so a date already picked survives
        // a return from a sub-screen. Only a view with no date yet gets today's date.
        if (isEmpty(assesmentDate)) {
            setTodaysDate();
        }
        populateItems();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Re-renders the prescription lines each time the view is rebuilt, so changes made while a
        // sub-screen was on top show up on return.
        setPrescription();
    }

    /**
     * Asks with request code 2 when write-storage access is missing. If the platform says a
     * rationale should be shown, a dialog explains first and its OK button makes the same request;
     * otherwise the request is made at once.
     */
    @TargetApi(23)
    public void askAccessStoragePermissionAndSavePdfFile() {
        if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
                showAccessStoragePermsDialog();
            } else {
                requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
            }
        }
    }

    public void showAccessStoragePermsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.permission_diag_title);
        builder.setMessage(R.string.req_storage_access_perms_msg);
        builder.setPositiveButton(R.string.lbl_ok, new DialogInterface.OnClickListener() {
            @TargetApi(23)
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns true when at least one installed activity handles ACTION_VIEW for application/pdf
     * with the default category.
     */
    public boolean isPdfViewerInstalled() {
        PackageManager pm = getActivity().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType("application/pdf");
        List list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Offers to open a PDF reader's store listing. It first tries the market: URI for the store
     * app, and if no activity handles that, it opens the same listing over https.
     */
    public void showPdfViewerNotAvailableDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.pdf_reader_not_installed);
        builder.setPositiveButton(R.string.btn_lbl_install_now, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("market://details?id=com.adobe.reader");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store screen off this app's back stack, and NEW_DOCUMENT
                // with MULTIPLE_TASK opens it in a task of its own.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException exee) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.adobe.reader")));
                }
            }
        });
        builder.create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 2 matches the requests made above. Refusing or cancelling storage access closes the
        // whole activity instead of continuing without it.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    getActivity().finish();
                }
                break;
            }
        }
    }

    /**
     * After restore, the diagnosis label is rebuilt from diagnosisList joined with a bare comma
     * (btnAdd joins with a comma and a space). The input is then cleared, and the delete button is
     * shown only when at least one diagnosis exists.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        StringBuilder sb = new StringBuilder();
        for (String str : diagnosisList) {
            if (sb.length() != 0) {
                sb.append(",");
            }
            sb.append(str);
        }
        lblDiagnosis.setText(sb.toString());
        // setText(null) fires the TextWatcher with empty text. onTextChanged reloads suggestions
        // for the empty prefix, and afterTextChanged does nothing.
        autoTxtDiagnosis.setText(null);
        btnDelDiag.setVisibility(isEmpty(sb.toString()) ? View.GONE : View.VISIBLE);
    }

    /**
     * Keeps diagnosisList free of duplicates; adding the same text again is silently ignored.
     */
    public void addDiagnosisToList(String diagnosis) {
        if (!diagnosisList.contains(diagnosis)) {
            diagnosisList.add(diagnosis);
        }
    }

    /**
     * Writes today's date twice: assesmentDate as yyyy-MM-dd for storage, and the field text as
     * dd-MM-yyyy for display. Calendar months are zero-based, so month index 2 with day 7 gives
     * "03" and "07" in both forms.
     */
    public void setTodaysDate() {
        Calendar calendar = Calendar.getInstance();
        DecimalFormat format = new DecimalFormat("00");
        StringBuilder sb = new StringBuilder();
        String today = format.format(calendar.get(Calendar.DAY_OF_MONTH));
        String thisMonth = format.format(calendar.get(Calendar.MONTH) + 1);
        int thisYear = calendar.get(Calendar.YEAR);
        assesmentDate = sb.append(calendar.get(Calendar.YEAR)).append("-").append(format.format(calendar.get(Calendar.MONTH) + 1)).append("-").append(format.format(calendar.get(Calendar.DAY_OF_MONTH))).toString();
        txtAssesmentDate.setText(today + "-" + thisMonth + "-" + thisYear);
    }

    /**
     * Builds one line per temporary medication row under physicianId, in the order the DAO returns
     * them. Each line has the form, the trade name, a bracketed ingredient part, then dose,
     * frequency, route, duration, remarks and quantity, and ends with ";". Newlines go only
     * between lines, and no rows gives an empty label.
     */
    private void setPrescription() {
        List<DDMMasterData> list = tempDDMDAO.findAllByField("phy_id", String.valueOf(physicianId), null);
        StringBuilder sb = new StringBuilder();
        for (Iterator<DDMMasterData> i = list.iterator(); i.hasNext(); ) {
            DDMMasterData skd = i.next();
            sb.append(skd.getForm());
            sb.append(" ");
            sb.append(skd.getTradeName());
            // Brackets open only when there is a drug name or a strength. The same test closes
            // them further down, so they always balance.
            if (!isEmpty(skd.getDrugName()) || !isEmpty(skd.getStrength())) {
                sb.append(" (");
            }
            // Combination drugs store parallel comma lists, and index j pairs a name with its
            // strength and unit. For example, names "A,B", strengths "500,125" and units "mg,mg"
            // give "(A-500mg/B-125mg)". split with -1 keeps empty trailing fields, so positions
            // stay aligned.
            if (!isEmpty(skd.getDrugName()) && !isEmpty(skd.getStrength()) && !isEmpty(skd.getUnit()) && skd.getDrugName().contains(",")) {
                String[] drugName = skd.getDrugName().split(",", -1);
                String[] strength = skd.getStrength().split(",", -1);
                String[] unit = skd.getUnit().split(",", -1);
                for (int j = 0; j < drugName.length; j++) {
                    sb.append(drugName[j]);
                    if (!isEmpty(drugName[j]) && !isEmpty(strength[j])) {
                        sb.append("-");
                        sb.append(strength[j]);
                        // A unit of "0" is treated as no unit at all.
                        if (!isEmpty(unit[j]) && !unit[j].equals("0"))
                            sb.append(unit[j]);
                    }
                    if (j < drugName.length - 1) {
                        sb.append("/");
                    }
                }
            } else if (!isEmpty(skd.getStrength()) && !isEmpty(skd.getUnit()) && skd.getStrength().contains(",")) {
                // Here only the strengths form a list. For example, "250,5" with units "mg,ml"
                // gives "250mg/5ml" with no drug names.
                String[] strength = skd.getStrength().split(",", -1);
                String[] unit = skd.getUnit().split(",", -1);
                for (int j = 0; j < strength.length; j++) {
                    if (!isEmpty(strength[j]))
                        sb.append(strength[j]);
                    if (!isEmpty(unit[j]) && !unit[j].equals("0"))
                        sb.append(unit[j]);
                    if (j < strength.length - 1) {
                        sb.append("/");
                    }
                }
            } else if (!isEmpty(skd.getDrugName()) && skd.getDrugName().contains(",")) {
                // Here only the names form a list. For example, "A,B" gives "A/B" with no
                // strength.
                String[] drugName = skd.getDrugName().split(",", -1);
                for (int j = 0; j < drugName.length; j++) {
                    if (!isEmpty(drugName[j]))
                        sb.append(drugName[j]);
                    if (j < drugName.length - 1) {
                        sb.append("/");
                    }
                }
            } else {
                // Single ingredient: name, a dash, strength and unit. For example, "A", "500" and
                // "mg" give "A-500mg". The dash appears only when both name and strength are
                // present.
                if (!isEmpty(skd.getDrugName()))
                    sb.append(skd.getDrugName());
                if (!isEmpty(skd.getDrugName()) && !isEmpty(skd.getStrength())) {
                    sb.append("-");
                }
                if (!isEmpty(skd.getStrength()))
                    sb.append(skd.getStrength());
                if (!isEmpty(skd.getUnit()) && !skd.getUnit().equals("0"))
                    sb.append(skd.getUnit());
            }
            if (!isEmpty(skd.getDrugName()) || !isEmpty(skd.getStrength())) {
                sb.append(")");
            }
            if (!isEmpty(skd.getDose())) {
                sb.append(" ");
                sb.append(skd.getDose());
            }
            if (!isEmpty(skd.getFrequency())) {
                sb.append(" ");
                sb.append(skd.getFrequency());
            }
            if (!isEmpty(skd.getRoute())) {
                sb.append(" ");
                sb.append(skd.getRoute());
            }
            // Duration is added as " -duration" only when durationValue parses to a non-zero
            // integer. "0" or non-numeric text leaves it out.
            if (!isEmpty(skd.getDurationValue())) {
                try {
                    Integer particular = Integer.valueOf(Integer.parseInt(skd.getDurationValue()));
                    if (particular != 0) {
                        sb.append(" ");
                        sb.append("-" + skd.getDuration());
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
            if (!isEmpty(skd.getRemarks())) {
                sb.append(" ");
                sb.append("-" + skd.getRemarks());
            }
            if (!isEmpty(skd.getTotalQuantity())) {
                sb.append(" ");
                sb.append("-" + skd.getTotalQuantity());
            }
            sb.append(";");
            if (i.hasNext()) {
                sb.append("\n");
            }
            // The prescription row is only ever made visible here, once at least one line exists.
            // An empty list leaves its visibility as it was.
            trLblRx.setVisibility(View.VISIBLE);
            lblPrescription.setVisibility(View.VISIBLE);
        }
        lblPrescription.setText(sb.toString());
    }

    /**
     * Takes the next daily serial from the single series row with key 1. If its stored date is
     * today the count goes up by one; otherwise the date is reset to now and counting restarts at
     * 1. The new count is written back before the number is formed.
     */
    private String generatePrescSrNumber() {
        SimpleDateFormat timeSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        PrescriptionSeriesDAO seriesDAO = new PrescriptionSeriesDAO(getActivity(), db);
        PrescriptionSeries prescriptionSeries = null;
        long sno = 0;
        try {
            prescriptionSeries = seriesDAO.findByPrimaryKey(1L);
            // DateUtils.isToday compares the stored timestamp with the current day in the device
            // time zone.
            if (DateUtils.isToday(timeSdf.parse(prescriptionSeries.getDate()).getTime())) {
                sno = prescriptionSeries.getCount() + 1;
            } else {
                prescriptionSeries.setDate(getCurrentDate());
                sno = sno + 1;
            }
            prescriptionSeries.setCount(sno);
            long flag = seriesDAO.update(prescriptionSeries);
            System.out.println("dddddddddd" + flag);
        } catch (DAOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The number is the series code, then the date as ddMMyy (the dashes of dd-MM-yy removed),
        // then the serial padded to at least three digits. A stored count of 7 for today gives
        // serial 008, so the result reads "CODE-ddMMyy-008".
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy");
        DecimalFormat format = new DecimalFormat("000");
        String prescriptionSrNumber = null;

        // Group patients get "G" and the patient's parent id appended. For example, parent id 12
        // gives "...-008G12".
        if (patientData != null && patientData.getPatientType().equals("Group")) {
            try {
                assesmentDAO.getPrescriptionCount("Group", String.valueOf(getApp().getSettings().getUserId()));
                String serial = format.format(sno);
                String date = sdf.format(new Date()).replaceAll("-", "");
                prescriptionSrNumber = prescriptionSeries.getPresSeriesCode() + "-" + date + "-" + serial + "G" + patientData.getParentId();
            } catch (DAOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                assesmentDAO.getPrescriptionCount("Individual", String.valueOf(getApp().getSettings().getUserId()));
                String serial = format.format(sno);
                String date = sdf.format(new Date()).replaceAll("-", "");
                prescriptionSrNumber = prescriptionSeries.getPresSeriesCode() + "-" + date + "-" + serial;
            } catch (DAOException e) {
                e.printStackTrace();
            }
        }
        return prescriptionSrNumber;

    }

    /**
     * Binds the widgets and attaches the adapters built in onCreate. It runs on every view
     * creation, so visibility that depends on diagnosisList is set from its current contents.
     */
    private void initViews(View view) {
        txtAssesmentDate = view.findViewById(R.id.txtAssesmentDate);
        txtAssesmentDate.setOnClickListener(this);
        txtName = view.findViewById(R.id.txtName);
        txtAge = view.findViewById(R.id.txtAge);
        txtWeight = view.findViewById(R.id.txtWeight);
        txtAddInfo = view.findViewById(R.id.txtAddInfo);
        txtNote = view.findViewById(R.id.txtNote);

        autoTxtFees = view.findViewById(R.id.autoTxtFees);
        autoTxtFees.setAdapter(feesAdapter);
        autoTxtFees.setOnFocusChangeListener(this);
        autoTxtFees.setOnItemClickListener(feesItemClickListener);
        // A threshold of 1 shows suggestions after one character. onFocusChange also shows the
        // whole list when the field gains focus.
        autoTxtFees.setThreshold(1);

        autoTxtDiagnosis = view.findViewById(R.id.autoTxtDiagnosis);
        autoTxtDiagnosis.setAdapter(diagnosisAdapter);
        autoTxtDiagnosis.setOnItemClickListener(this);
        autoTxtDiagnosis.addTextChangedListener(this);
        autoTxtDiagnosis.setOnFocusChangeListener(this);

        spnICDCode = view.findViewById(R.id.spnICDCode);

        diagString = view.findViewById(R.id.diagString);
        lblDiagnosis = view.findViewById(R.id.lblDiagnosis);
        spnWeightUnit = view.findViewById(R.id.spnWeightUnit);
        spnWeightUnit.setAdapter(weightUnitAdapter);

        spnPrescForm = view.findViewById(R.id.spnPrescForm);
        spnPrescForm.setAdapter(prescFormAdapter);
        spnPrescForm.setOnItemSelectedListener(this);
        spnLetterHead = view.findViewById(R.id.spnLetterHead);
        spnLetterHead.setAdapter(letterHeadAdapter);
        spnLetterHead.setOnItemSelectedListener(this);
        // A count of 2 means the placeholder plus exactly one real letter head, which is then
        // picked automatically.
        if (letterHeadAdapter.getCount() == 2) {
            spnLetterHead.setSelection(1);
        }

        trLblRx = view.findViewById(R.id.trLblRx);
        lblPrescription = view.findViewById(R.id.lblPrescription);
        btnAdd = view.findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(this);
        btnAddRx = view.findViewById(R.id.btnAddRx);
        btnAddRx.setOnClickListener(this);
        btnSubmit = view.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);

        btnDelDiag = view.findViewById(R.id.btnDelDiag);
        btnDelDiag.setOnClickListener(this);

        btnEdit = view.findViewById(R.id.btnEdit);
        btnEdit.setOnClickListener(this);

        btnMedDel = view.findViewById(R.id.btnMedDel);
        btnMedDel.setOnClickListener(this);
        // The delete button and the heading follow diagnosisList, which outlives the view when the
        // user returns from a sub-screen.
        if (diagnosisList.isEmpty()) {
            btnDelDiag.setVisibility(View.GONE);
            diagString.setVisibility(View.GONE);
        } else {
            btnDelDiag.setVisibility(View.VISIBLE);
            diagString.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Choosing a fee suggestion hides the keyboard and clears any error that validation set on the
     * field.
     */
    AdapterView.OnItemClickListener feesItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            hideKeyboard(autoTxtFees);
            autoTxtFees.setError(null);
        }
    };

    /**
     * Fills name and age only when a patient was found in onCreate; otherwise the fields stay as
     * laid out.
     */
    private void populateItems() {
        if (patientData != null) {
            txtName.setText(patientData.getfName() + " " + patientData.getlName());
            setAge();
        }
    }

    /**
     * Age is the Joda Period from the stored date of birth (full timestamp format) to today, shown
     * in its largest non-zero unit: years, else months, else days. A period of 0 years, 5 months
     * and 3 days uses the months string with 5. An unparsable birth date makes the start equal to
     * today, which shows 0 days.
     */
    private void setAge() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        Date date = null;
        try {
            date = sdf.parse(patientData.getDob());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        LocalDate startDate;
        if (date == null) {
            startDate = new LocalDate();
        } else {
            startDate = new LocalDate(date);
        }
        LocalDate endDate = new LocalDate();
        Period period = new Period(startDate, endDate);
        txtAge.setText(period.getYears() != 0 ? String.format(getString(R.string.lbl_birth_in_years), period.getYears()) : period.getMonths() != 0 ? String.format(getString(R.string.lbl_birth_in_months), period.getMonths()) : String.format(getString(R.string.lbl_birth_in_days), period.getDays()));
    }

    /**
     * Creates a template assessment row for this visit on first call and caches its id. Later
     * calls reuse that id, so the temporary medication rows, the sub-screens and the final save
     * all refer to the same row. The row records the patient (patientUserId, else pId), the
     * doctor, the current diagnosis label, the clinic and the date, with template set to true.
     */
    public Long getPhysicianId() {
        if (physicianId == null) {
            UserData userData = null;
            try {
                userData = userDAO.findFirstByUserId(getApp().getSettings().getUserId());
            } catch (DAOException e) {
                e.printStackTrace();
            }
            PhyAssesmentPlanData assesmentPlanData = new PhyAssesmentPlanData();
            assesmentPlanData.setUserId(patientUserId == null ? pId : patientUserId);
            assesmentPlanData.setDoctorUserId(getApp().getSettings().getUserId());
            assesmentPlanData.setDoctorName(userData.getfName() + " " + userData.getlName());
            assesmentPlanData.setDiagnosis(lblDiagnosis.getText().toString());
            assesmentPlanData.setClinicId(getApp().getSettings().getParentId());
            assesmentPlanData.setAssesmentDate(assesmentDate);
            assesmentPlanData.setTemplate(true);
            try {
                // If create fails, physicianId stays null and the next call tries again.
                physicianId = assesmentDAO.create(assesmentPlanData);
            } catch (DAOException e) {
                e.printStackTrace();
            }
        }
        return physicianId;
    }

    /**
     * Temporary rows are cleared before the shared handle is closed, because the DAOs use that
     * same handle.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        clearTempDB();
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /**
     * Posted by the add-prescription button, so the progress dialog closes after the delay.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            closeProgressDialog();
        }
    };

    /**
     * Dispatches each button and the date field by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtAssesmentDate:
                showDatePickerDialog(0);
                break;
            // Adds the typed diagnosis and its ICD entry. The entry is the spinner-built
            // "diagnosis-code" if a code was chosen, otherwise the bare diagnosis. For example,
            // "Fever" with code X1 chosen adds "Fever-X1", and with the placeholder it adds
            // "Fever".
            case R.id.btnAdd:
                if (!isEmpty(autoTxtDiagnosis.getText().toString())) {
                    addDiagnosisToList(autoTxtDiagnosis.getText().toString());
                    if (!isEmpty(icdCode)) {
                        if (!icdCodeList.contains(icdCode)) {
                            icdCodeList.add(icdCode);
                        }
                    } else {
                        icdCodeList.add(autoTxtDiagnosis.getText().toString());
                    }
                    // This path joins the label with ", ", while the other rebuilds of the same
                    // label use ",".
                    StringBuilder sb = new StringBuilder();
                    for (String str : diagnosisList) {
                        if (sb.length() != 0) {
                            sb.append(",");
                            sb.append(" ");
                        }
                        sb.append(str);
                    }
                    lblDiagnosis.setText(sb.toString());
                    autoTxtDiagnosis.setText(null);
                    autoTxtDiagnosis.dismissDropDown();
                    // Clearing the ICD adapter and icdCode stops a code chosen for this diagnosis
                    // from attaching to the next one.
                    if (icdCodeAdapter != null) {
                        icdCodeAdapter.clear();
                    }
                    icdCode = null;
                    btnDelDiag.setVisibility(View.VISIBLE);
                    diagString.setVisibility(View.VISIBLE);
                } else {
                    shortToast(getString(R.string.diag_req_err_msg));
                }
                break;
            // On first use, getPhysicianId creates the template row here so that the sub-screen
            // gets its id. The selected form decides between the prescription pad screen and the
            // diagnosis drug master screen.
            case R.id.btnAddRx:
                if (isPrescriptionTypeSelected()) {
                    args.putLong(PHYSICIAN_ID, getPhysicianId());
                    args.putStringArray("diagnosis_array", diagnosisList.toArray(new String[diagnosisList.size()]));
                    if (prescriptionType.equals("Prescription Pad")) {
                        gotoPrescriptionPadScreen();
                    } else {
                        gotoDDMScreen();
                    }
                    // The progress dialog is shown now, and its close is scheduled 500 ms later.
                    progDiagHandler.postDelayed(progressRunnable, PROGRESS_DIALOG_DELAY_HALF);
                    showProgressDialog();
                }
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
            // Saving happens only after validation passes, and savePrescription finishes the
            // activity.
            case R.id.btnSubmit:
                if (isValidationSuccess()) {
                    savePrescription();
                }
                break;
        }
    }

    /**
     * Removing a diagnosis also drops its ICD entries and deletes the temporary medication rows
     * stored under that diagnosis for this physicianId. It then rebuilds the label and the
     * prescription text.
     */
    public void showDelDiagDialog() {
        final ArrayAdapter diagnosisAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, diagnosisList);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.diag_select_diagnosis_title);
        builder.setAdapter(diagnosisAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String selectedItem = (String) diagnosisAdapter.getItem(which);
                boolean deleted = diagnosisList.remove(selectedItem);
                Iterator<String> iterator = icdCodeList.iterator();
                while (iterator.hasNext()) {
                    String code = iterator.next();
                    // Matches both ICD forms that btnAdd can store. For "Fever", both "Fever" and
                    // "Fever-X1" are removed, but "Fevers-X1" is not.
                    if (code.equals(selectedItem) || code.startsWith(selectedItem + "-")) {
                        iterator.remove();
                    }
                }
                // Nothing else changes when the chosen text was already gone from the list.
                if (deleted) {
                    tempDDMDAO.deleteByFields("phy_id", String.valueOf(physicianId), "diagnosis", selectedItem);
                    lblDiagnosis.setText(TextUtils.join(",", diagnosisList));
                    setPrescription();
                    if (diagnosisList.isEmpty()) {
                        btnDelDiag.setVisibility(View.GONE);
                        diagString.setVisibility(View.GONE);
                    }
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Lists this visit's temporary medication rows. Picking one deletes just that row and
     * re-renders the prescription.
     */
    public void showDelMedDialog() {
        List<DDMMasterData> list = tempDDMDAO.findAllByField("phy_id", String.valueOf(physicianId), null);
        final DDMTradeNameAdapter tradeNameAdapter = new DDMTradeNameAdapter(getActivity(), R.layout.patient_list_users_list_item, R.id.txtName, list);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.diag_select_medication_title_to_delete);
        builder.setAdapter(tradeNameAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DDMMasterData data = tradeNameAdapter.getItem(which);
                // The row's own phy_id matches physicianId, since the list was queried by it. _id
                // narrows the delete to one row.
                tempDDMDAO.deleteByFields("phy_id", String.valueOf(data.getPhyId()), "_id", String.valueOf(data.getId()));
                setPrescription();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Picking a medication puts its id and diagnosis into args and opens the editor matching
     * prescriptionType: the diagnosis drug master editor or the prescription pad editor. A toast
     * then shows the trade name.
     */
    public void showEditDialog() {
        List<DDMMasterData> list = tempDDMDAO.findAllByField("phy_id", String.valueOf(physicianId), null);
        final DDMTradeNameAdapter tradeNameAdapter = new DDMTradeNameAdapter(getActivity(), R.layout.patient_list_users_list_item, R.id.txtName, list);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.diag_select_medication_title);
        builder.setAdapter(tradeNameAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DDMMasterData data = tradeNameAdapter.getItem(which);
                if (prescriptionType.equals("Diagnosis Drug Master")) {
                    args.putLong("id", data.getId());
                    args.putString("diagnosis", data.getDiagnosis());
                    gotoDDMEditScreen();
                } else {
                    args.putLong("id", data.getId());
                    args.putString("diagnosis", data.getDiagnosis());
                    gotoPrescriptionPadEditScreen();
                }
                shortToast(data.getTradeName());
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Position 0 is the "select one" entry, which means no prescription form has been chosen.
     */
    private boolean isPrescriptionTypeSelected() {
        if (spnPrescForm.getSelectedItemPosition() == 0) {
            shortToast(getString(R.string.presc_form_req_err_msg));
            return false;
        }
        return true;
    }

    /**
     * Checks in order: an assessment date, then a fee that passes isValidFees (focus and an error
     * go to the fee field), then a letter-head rule, then weight and unit together. The weight
     * checks are reached only when prescription and advice are both empty, or when the letter-head
     * spinner is off position 0. Any other case shows the letter-head message and fails.
     */
    private boolean isValidationSuccess() {
        if (isEmpty(txtAssesmentDate.getText().toString())) {
            shortToast(getString(R.string.assessment_date_req));
            return false;
        } else {
            if (isEmpty(autoTxtFees.getText().toString()) || !isValidFees(autoTxtFees.getText().toString())) {
                autoTxtFees.setFocusableInTouchMode(true);
                autoTxtFees.requestFocus();
                autoTxtFees.setError(getSpanStringBuilder(getString(R.string.dr_fees_req_alert_msg)));
                return false;
            }
            if ((isEmpty(lblPrescription.getText().toString()) && isEmpty(txtAddInfo.getText().toString())) || spnLetterHead.getSelectedItemPosition() != 0) {
                // Weight and unit must come together: a unit off position 0 needs a weight, and a
                // typed weight needs a unit off position 0.
                if (isEmpty(txtWeight.getText().toString()) && spnWeightUnit.getSelectedItemPosition() != 0) {
                    shortToast(getString(R.string.weight_req_err_msg));
                    return false;
                }
                if (spnWeightUnit.getSelectedItemPosition() == 0 && !isEmpty(txtWeight.getText().toString())) {
                    shortToast(getString(R.string.weight_unit_req_err_msg));
                    return false;
                }
                return true;
            } else
                shortToast(getString(R.string.letter_head_req_alert_msg));
        }
        return false;
    }

    /**
     * True when there is neither prescription text nor advice. The value is sent to the PDF
     * activity as SKIP_PDF.
     */
    private boolean skipPdf() {
        return isEmpty(lblPrescription.getText().toString()) && isEmpty(txtAddInfo.getText().toString());
    }

    /**
     * Saves the visit. It flags the patient record if needed, copies every temporary medication
     * row into the permanent table, completes the template assessment row and updates it with
     * template false. Finally it finishes this activity and opens the PDF activity with the same
     * args.
     */
    private void savePrescription() {
        // A patient with no MedDocket id, or whose id equals its own user id, is given the
        // MedDocketThePatient value and set fresh. The second case also records the current user
        // as the active login.
        if (isEmpty(patientData.getMedDocketId())) {
            patientData.setMedDocketThePatient("MedDocketThePatient");
            patientData.setFresh(true);
            try {
                patientDataDAO.update(patientData);
            } catch (DAOException e) {
                e.printStackTrace();
            }
        }  else if (patientData.getMedDocketId() != null && patientData.getUserId() != null && patientData.getMedDocketId().equals(String.valueOf(patientData.getUserId()))) {
            patientData.setMedDocketThePatient("MedDocketThePatient");
            patientData.setActiveLoginId(getApp().getSettings().getUserId());
            patientData.setFresh(true);
            try {
                patientDataDAO.update(patientData);
            } catch (DAOException e) {
                e.printStackTrace();
            }
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdFormat = new SimpleDateFormat("dd-MM-yyyy");
        // findAll copies every temporary row, not only those for this physicianId. A failed insert
        // is logged and the loop goes on.
        List<DDMMasterData> list = tempDDMDAO.findAll();
        for (DDMMasterData data : list) {
            try {
                ddmDAO.create(data);
            } catch (DAOException e) {
                e.printStackTrace();
            }
        }
        PhyAssesmentPlanData assesmentPlanData = null;
        try {
            // getPhysicianId returns the existing id here, whether it was created by the
            // add-prescription path or by this call.
            assesmentPlanData = assesmentDAO.findByPrimaryKey(getPhysicianId());
        } catch (DAOException e) {
            e.printStackTrace();
        }
        // Turns the yyyy-MM-dd form into the full timestamp format at midnight, so "Y-03-07"
        // becomes "Y-03-07 00:00:00.000".
        try {
            assesmentDate = simpleDateFormat.format(dbDateFormat.parse(assesmentDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        assesmentPlanData.setAssesmentDate(assesmentDate);
        // Weight and unit are stored only when a weight was typed. Validation has already ensured
        // that the unit is off the placeholder in that case.
        if (!isEmpty(txtWeight.getText().toString())) {
            assesmentPlanData.setWeightObserved(txtWeight.getText().toString());
            assesmentPlanData.setWeightUOM(spnWeightUnit.getSelectedItem().toString());
        }
        assesmentPlanData.setDiagnosis(lblDiagnosis.getText().toString());
        assesmentPlanData.setTreatmentAdvice(txtAddInfo.getText().toString());
        assesmentPlanData.setNotes(txtNote.getText().toString());
        assesmentPlanData.setPrescriptions(lblPrescription.getText().toString());
        assesmentPlanData.setPrescLetterHeadId(letterHeadId);
        // Validation has run isValidFees on this text before the save is reached.
        assesmentPlanData.setConsultationFees(Double.parseDouble(autoTxtFees.getText().toString()));
        assesmentPlanData.setPrescriptionType(prescriptionType);
        // Generating the serial also raises the stored daily count, so every save uses up a
        // number.
        assesmentPlanData.setPrescSerialNo(generatePrescSrNumber());
        assesmentPlanData.setDiagICDCode(TextUtils.join(",", icdCodeList));
        assesmentPlanData.setDateCreated(getCurrentDate());
        // Marking the row non-template sets it apart from the rows that deleteAllTemplates removes
        // in clearTempDB.
        assesmentPlanData.setTemplate(false);
        assesmentPlanData.setFresh(true);
        try {
            assesmentDAO.update(assesmentPlanData);
        } catch (DAOException e) {
            e.printStackTrace();
        }
        // gotoScreen still starts the PDF activity after finish(). It reads the cached
        // physicianId, so no new template row is created, plus the skip flag from the texts still
        // on screen.
        getActivity().finish();
        gotoScreen(PrescriptionPdfActivity.class);
    }

    /**
     * Runs on destroy whether or not the visit was saved, wiping all temporary medication rows and
     * template assessments. If the first delete fails, the second is skipped.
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
     * Adds the physician id and the skip flag to args, then launches the given activity with all
     * args as extras.
     */
    public void gotoScreen(Class<?> clazz) {
        args.putLong(PHYSICIAN_ID, getPhysicianId());
        args.putSerializable(SKIP_PDF, skipPdf());
        Intent intent = new Intent(getActivity(), clazz);
        intent.putExtras(args);
        startActivity(intent);
    }

    /**
     * Records in datePickFlag which date is being picked and opens the picker on today's date.
     */
    private void showDatePickerDialog(int flag) {
        Calendar calendar = Calendar.getInstance();
        datePickFlag = flag;
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), BriefVisitNoteFragment.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * For flag 0, an accepted date updates assesmentDate (yyyy-MM-dd) and the field (dd-MM-yyyy),
     * and clears the field's error. A future date is refused with a toast inside
     * isEventDateSelectedValid, and nothing changes.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        if (datePickFlag == 0) {
            if (isEventDateSelectedValid(year, monthOfYear, dayOfMonth)) {
                DecimalFormat outputFormat = new DecimalFormat("00");
                StringBuilder sb = new StringBuilder();
                String day = outputFormat.format(dayOfMonth);
                String mnth = outputFormat.format(monthOfYear + 1);
                assesmentDate = sb.append(year).append("-").append(outputFormat.format(monthOfYear + 1)).append("-").append(outputFormat.format(dayOfMonth)).toString();
                txtAssesmentDate.setText(day + "-" + mnth + "-" + year);
                txtAssesmentDate.setError(null);
            }
        } else if (datePickFlag == 1) {
            // Flag 1 keeps the picked parts in fields and builds nextVisitDate as yyyy-MM-dd.
            if (isFutureEventDateSelectedValid(year, monthOfYear, dayOfMonth)) {
                this.year = year;
                this.monthOfYear = monthOfYear;
                this.dayOfMonth = dayOfMonth;
                DecimalFormat outputFormat = new DecimalFormat("00");
                StringBuilder sb = new StringBuilder();
                sb.append(outputFormat.format(dayOfMonth)).append("-");
                sb.append(outputFormat.format(monthOfYear + 1)).append("-").append(year);
                nextVisitDate = year + "-" + outputFormat.format(monthOfYear + 1) + "-" + outputFormat.format(dayOfMonth);
            }
        }
    }

    /**
     * Rejects any date after today by comparing the year, then the month within the same year,
     * then the day within the same month. If today is month index 5 day 10, a pick of month 5 day
     * 11 fails and month 4 day 30 passes.
     */
    @Override
    public boolean isEventDateSelectedValid(int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        int nowYear = calendar.get(Calendar.YEAR);
        int nowMonthOfYear = calendar.get(Calendar.MONTH);
        int nowDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        if (year > nowYear) {
            shortToast(getString(R.string.date_invalid_err_msg));
            return false;
        } else if (monthOfYear > nowMonthOfYear && year == nowYear) {
            shortToast(getString(R.string.date_invalid_err_msg));
            return false;
        } else if (dayOfMonth > nowDayOfMonth && year == nowYear && monthOfYear == nowMonthOfYear) {
            shortToast(getString(R.string.date_invalid_err_msg));
            return false;
        }
        return true;
    }

    /**
     * Picking a suggested diagnosis loads ICD codes whose short description matches it into the
     * spinner, with a "select one" entry of id -1 first. Exactly one real match is selected
     * automatically. A diagnosis already in the list is refused and the field cleared.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        hideKeyboard(autoTxtDiagnosis);
        String diagnosis = (String) parent.getItemAtPosition(position);
        if (!diagnosisList.contains(diagnosis)) {
            List<ICDCodeData> list = icdCodeDAO.getSuggestionsFor("short_description", diagnosis);
            ICDCodeData icdData = new ICDCodeData();
            icdData.setIcdCode("");
            icdData.setShortDescription(getString(R.string.spn_item_select_one));
            icdData.setId(-1L);
            list.add(0, icdData);
            icdCodeAdapter = new ICDCodeAdapter(getActivity(), R.layout.patient_list_users_list_item, R.id.txtName, list);
            icdCodeAdapter.setDropDownViewResource(R.layout.patient_list_users_list_item);
            spnICDCode.setAdapter(icdCodeAdapter);
            spnICDCode.setOnItemSelectedListener(this);
            if (icdCodeAdapter.getCount() == 2) {
                spnICDCode.setSelection(1);
            }
            // setText fires the TextWatcher, so afterTextChanged repeats the ICD lookup for the
            // same text.
            autoTxtDiagnosis.setText(diagnosis);
        } else {
            shortToast(getString(R.string.diag_already_done));
            autoTxtDiagnosis.setText(null);
        }
    }

    /**
     * Each of the four navigation helpers replaces the content container with a sub-fragment that
     * receives args, and adds the change to the back stack. Back therefore returns to this
     * fragment with its fields intact. Each edit screen reuses the tag of its create screen.
     */
    private void gotoDDMEditScreen() {
        DiagnosisDrugMasterEditFragment fragment = new DiagnosisDrugMasterEditFragment();
        fragment.setArguments(args);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment, "DiagnosisDrugMasterFragment");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private void gotoDDMScreen() {
        DiagnosisDrugMasterFragment fragment = new DiagnosisDrugMasterFragment();
        fragment.setArguments(args);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment, "DiagnosisDrugMasterFragment");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private void gotoPrescriptionPadEditScreen() {
        PrescriptionPadEditFragment fragment = new PrescriptionPadEditFragment();
        fragment.setArguments(args);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment, "PrescriptionPadFragment");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private void gotoPrescriptionPadScreen() {
        PrescriptionPadFragment fragment = new PrescriptionPadFragment();
        fragment.setArguments(args);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment, "PrescriptionPadFragment");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Formats 24-hour time as 12-hour text: hour 0 becomes 12 AM, 12 stays 12 PM, and 13 to 23
     * lose 12 and become PM. For example, 13 and 5 give "01:05 PM", and 0 and 30 give "12:30 AM".
     */
    private String updateTime(int hours, int mins) {

        DecimalFormat format = new DecimalFormat("00");
        String timeSet = "AM";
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
        // Minutes are zero-padded by hand, so 7 becomes "07" and 45 stays "45".
        String minutes = "";
        if (mins < 10)
            minutes = "0" + mins;
        else
            minutes = String.valueOf(mins);

        // Append in a StringBuilder
        String aTime = new StringBuilder().append(format.format(hours)).append(':').append(minutes).append(" ").append(timeSet).toString();
        return aTime;
    }

    /**
     * True only when the given parts, with a zero-based month, match today's date.
     */
    public boolean isDateSetIsCurrentDate(int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        int nowYear = calendar.get(Calendar.YEAR);
        int nowMonthOfYear = calendar.get(Calendar.MONTH);
        int nowDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        return dayOfMonth == nowDayOfMonth && year == nowYear && monthOfYear == nowMonthOfYear;
    }

    /**
     * Each spinner wired to this fragment is handled by its view id.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.spnLetterHead:
                LetterHeadData headData = (LetterHeadData) parent.getItemAtPosition(position);
                // java.util.Objects is missing below API 19, so the null check is written out
                // there. Both forms give null or the id as a string.
                letterHeadId = (Build.VERSION.SDK_INT < 19) ? (headData.getPrescLetterHeadId() != null ? String.valueOf(headData.getPrescLetterHeadId()) : null) : Objects.toString(headData.getPrescLetterHeadId(), null);
                break;
            case R.id.spnICDCode:
                // For example, "Fever" typed and a row whose code is X1 give icdCode "Fever-X1".
                ICDCodeData icdCodeData = (ICDCodeData) parent.getItemAtPosition(position);
                // The "Select one" entry clears the code, so the plain diagnosis is recorded.
                icdCode = icdCodeData.getId() != -1 ? autoTxtDiagnosis.getText().toString() + "-" + icdCodeData.getIcdCode() : null;
                break;
            case R.id.spnPrescForm:
                // Position 0 leaves prescriptionType as it was. Switching to a different form
                // while prescription text exists deletes all temporary medication rows and clears
                // the label; otherwise the type is simply recorded.
                if (spnPrescForm.getSelectedItemPosition() != 0) {
                    if (isEmpty(lblPrescription.getText().toString())) {
                        this.prescriptionType = spnPrescForm.getSelectedItem().toString();
                    } else if (!prescriptionType.equals(spnPrescForm.getSelectedItem().toString())) {
                        try {
                            tempDDMDAO.deleteAll();
                        } catch (DAOException e) {
                            e.printStackTrace();
                        }
                        lblPrescription.setText(null);
                        this.prescriptionType = spnPrescForm.getSelectedItem().toString();
                    } else
                        this.prescriptionType = spnPrescForm.getSelectedItem().toString();

                }
                break;
            case R.id.spnLocation:
                DrLocationData drLocationData = (DrLocationData) parent.getItemAtPosition(position);
                // The -1 placeholder leaves locationId at its previous value.
                if (drLocationData.getId() != -1) {
                    locationId = drLocationData.getLocationId();
                }
                break;
        }
    }

    /**
     * Does nothing, so the last selection stays in effect.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Focus callbacks can arrive while the fragment is detaching, and they are ignored then.
     * Otherwise, focusing either field shows its whole suggestion list without any typing.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        Activity act = getActivity();
        if (act == null || act.isFinishing() || !isAdded())
            return;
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


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Every change requeries the current user's distinct diagnoses that match the text, sorted
     * ascending, and swaps them into the adapter behind the field.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        ddmList = ddmMasterDAO.getAllDistinctDiagnosisSuggestionsByField("created_by", String.valueOf(getApp().getSettings().getUserId()), "diagnosis", s.toString(), "asc");
        diagnosisAdapter.clear();
        diagnosisAdapter.addAll(ddmList);
        diagnosisAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the ICD spinner for any non-empty text not yet in diagnosisList and auto-selects a
     * single match. Text that was already added shows a toast on each change.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String diagnosis = s.toString();
        if (!isEmpty(diagnosis)) {
            if (!diagnosisList.contains(diagnosis)) {
                List<ICDCodeData> list = icdCodeDAO.getSuggestionsFor("short_description", diagnosis);
                ICDCodeData icdData = new ICDCodeData();
                icdData.setIcdCode("");
                icdData.setShortDescription(getString(R.string.spn_item_select_one));
                icdData.setId(-1L);
                list.add(0, icdData);
                icdCodeAdapter = new ICDCodeAdapter(getActivity(), R.layout.patient_list_users_list_item, R.id.txtName, list);
                icdCodeAdapter.setDropDownViewResource(R.layout.patient_list_users_list_item);
                spnICDCode.setAdapter(icdCodeAdapter);
                spnICDCode.setOnItemSelectedListener(this);
                if (icdCodeAdapter.getCount() == 2) {
                    spnICDCode.setSelection(1);
                }
            } else {
                shortToast(getString(R.string.diag_already_done));
            }
        }
    }
}

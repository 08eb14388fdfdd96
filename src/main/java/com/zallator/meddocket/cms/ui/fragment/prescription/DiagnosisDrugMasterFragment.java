/*
 * Builds one drug entry for a prescription against one of the diagnoses passed in the arguments,
 * then stores it through TempDDMDAO. The user either fills the fields by hand after choosing a
 * form, or picks a saved master record from one of two suggestion lists, which copies its values
 * in and shows its composition as a read-only line. onCreate opens one readable database and
 * builds the DAOs and adapters that initViews later attaches, so it must run before onCreateView.
 * setDuration, setDose and setFrequency rebuild the three pick lists and fill the duration and
 * doseMap label maps that getDuration, getDose and calTotalQnty read back. The picked record, the
 * chosen form, the "trade name form" text and the formSelectByUser flag are shared by the
 * listeners and decide when fields are loaded, kept or reset.
 */
package com.zallator.meddocket.cms.ui.fragment.prescription;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.adapter.DDMTradeFormAdapter;
import com.zallator.meddocket.cms.adapter.DDMTradeNameAdapter;
import com.zallator.meddocket.cms.adapter.ICDCodeAdapter;
import com.zallator.meddocket.cms.adapter.PrescriptionFormAdapter;
import com.zallator.meddocket.cms.dao.DAOException;
import com.zallator.meddocket.cms.dao.DDMMasterDAO;
import com.zallator.meddocket.cms.dao.FormDAO;
import com.zallator.meddocket.cms.dao.ICDCodeDAO;
import com.zallator.meddocket.cms.dao.TempDDMDAO;
import com.zallator.meddocket.cms.model.DDMMasterData;
import com.zallator.meddocket.cms.model.FormData;
import com.zallator.meddocket.cms.ui.fragment.BaseFragment;
import com.zallator.meddocket.cms.util.DatabaseHelper;
import com.zallator.meddocket.cms.views.FontedAutoCompleteTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment is its own click, spinner-selection, focus and text listener, so each of those
 * handlers switches on the view id; the duration, frequency, dose and trade-name listeners are
 * separate fields further down.
 */
public class DiagnosisDrugMasterFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, View.OnFocusChangeListener, TextWatcher {


    /**
     * Argument key under which the caller passes the String array of diagnoses; onCreate reads it
     * without a null check, so the array must be present.
     */
    public static final String DIAGNOSIS_ARRAY = "diagnosis_array";
    /**
     * Used as the column name for the diagnosis filter in every DDMMasterDAO query here.
     */
    public static final String DIAGNOSIS = "diagnosis";

    /**
     * Kept beyond onCreate because saveData reads the patient ids from the arguments at submit
     * time.
     */
    private Bundle args;

    private Spinner spnForm;
    private EditText lblComposition;
    private EditText txtComposition;
    private EditText txtStrength;
    private EditText txtUnit;
    private EditText txtDuration;
    private Spinner spnDuration;
    private AutoCompleteTextView autoTxtDose;
    private FontedAutoCompleteTextView autoTxtTradeName;
    private FontedAutoCompleteTextView autoTxtNameForm;
    private Spinner spnFreq;
    private EditText txtRoute;
    private EditText txtRemarks;
    private EditText txtTotalQty;
    private Spinner spnDiagnosis;
    private Button btnBack;
    private Button btnSubmit;
    /**
     * Taken from the host activity by a cast in onCreate, so an activity that does not implement
     * the listener makes onCreate throw ClassCastException.
     */
    private PrescriptionDetailsFragment.OnSubmitButtonPressListener submitListener;
    /**
     * Suggestions for autoTxtNameForm at start; onTextChanged attaches a freshly queried adapter
     * on each edit instead of updating this one.
     */
    private DDMTradeFormAdapter tradeFormAdapter;
    private DDMMasterDAO ddmMasterDAO;
    /**
     * Master record last picked from either suggestion list, or null while the fields are typed by
     * hand; saveData takes its diagnosis id, and onTextChanged uses it to decide whether to reset
     * the entry.
     */
    private DDMMasterData data;
    private ArrayAdapter<String> diagnosisAdapter;
    private ICDCodeAdapter icdCodeAdapter;
    private ICDCodeDAO icdCodeDAO;
    private FormDAO formDAO;
    /**
     * Forms from FormDAO with a placeholder at index 0 whose id is -1, so spinner position 0 means
     * no form has been chosen.
     */
    private List<FormData> ddmList;
    private PrescriptionFormAdapter formAdapter;
    /**
     * Raw diagnoses from the arguments; also passed whole to the DAO queries as the diagnosis
     * filter.
     */
    private String[] diagnosis;
    /**
     * Spinner copy of the diagnoses, with a placeholder at index 0 when there is at least one
     * diagnosis.
     */
    private List<String> diagnosisList;
    /**
     * The "tradeName form" text written into autoTxtNameForm when a record is picked there; null
     * otherwise.
     */
    private String txtNameForm;
    /**
     * Form name of the current entry, set from the form spinner or from a picked record, and saved
     * as is.
     */
    private String form;
    /**
     * Maps a duration label shown in spnDuration to the unit code that is saved, such as "Week(s)"
     * to "weeks"; filled by setDuration.
     */
    private HashMap<String, String> duration = new HashMap<>();
    /**
     * Maps a dose label shown in the suggestions to the saved dose text, such as "2 Tablets" to "2
     * Tablet"; setDose only adds entries, so labels of forms chosen earlier stay mapped.
     */
    private HashMap<String, String> doseMap = new HashMap<>();
    private TableRow trStrength;
    private TableRow trUnit;
    private TempDDMDAO tempDDMDAO;
    /**
     * Read with Bundle.getLong, which gives 0 when the key is absent.
     */
    private Long phyId;
    /**
     * One readable database handle shared by all four DAOs.
     */
    private SQLiteDatabase db;
    /**
     * True while a change of spnForm should reset the entry fields; tradeFormClickListener sets it
     * false just before selecting a form from code.
     */
    private boolean formSelectByUser;

    public DiagnosisDrugMasterFragment() {
    }


    /**
     * Prepares everything that does not need views: the database and DAOs, the diagnosis and form
     * lists with their placeholders, and the first trade-name-and-form suggestions, all of which
     * initViews attaches later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        closeProgressDialog();
        args = getArguments();
        phyId = args.getLong("physician_id");
        // One handle is opened here and handed to every DAO below, so they all read through the
        // same connection.
        db = new DatabaseHelper(getActivity()).getReadableDatabase();
        formSelectByUser = true;
        icdCodeDAO = new ICDCodeDAO(getActivity(), db);
        formDAO = new FormDAO(getActivity(), db);
        ddmMasterDAO = new DDMMasterDAO(getActivity(), db);
        tempDDMDAO = new TempDDMDAO(getActivity(), db);
        diagnosis = args.getStringArray(DIAGNOSIS_ARRAY);
        diagnosisList = new ArrayList<String>();
        // Copied into a list so a placeholder can be inserted in front; a null array would fail at
        // this loop.
        for (String d : diagnosis) {
            diagnosisList.add(d);
        }
        // An empty diagnosis array gives an empty list with no placeholder.
        if (diagnosisList.size() > 0)
            diagnosisList.add(0, getString(R.string.spn_item_select_one));
        ddmList = formDAO.findAll();
        FormData formDataAll = new FormData();
        formDataAll.setForm(getString(R.string.spn_item_select_one));
        formDataAll.setId(-1L);
        // add(0, ...) needs the list returned by findAll to accept insertion.
        ddmList.add(0, formDataAll);
        formAdapter = new PrescriptionFormAdapter(
                getActivity(),
                R.layout.patient_list_users_list_item,
                R.id.txtName,
                ddmList);
        diagnosisAdapter = new ArrayAdapter<String>(getActivity(), R.layout.patient_list_users_list_item, R.id.txtName, diagnosisList);
        submitListener = (PrescriptionDetailsFragment.OnSubmitButtonPressListener) getActivity();

        // Master records limited to the passed diagnoses and to records created by the current
        // user id from the app settings.
        List<DDMMasterData> dataList = ddmMasterDAO.findAllByField(DIAGNOSIS, diagnosis, "created_by", String.valueOf(getApp().getSettings().getUserId()), null);
        tradeFormAdapter = new DDMTradeFormAdapter(
                getActivity(),
                R.layout.patient_list_users_list_item,
                R.id.txtName,
                dataList);

    }

    /**
     * Sets the activity title and inflates the layout; initViews then attaches the adapters built
     * in onCreate.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.ddm_form_title);
        View rootView = inflater.inflate(R.layout.fragment_diagnosis_drug_master_layout, container, false);
        initViews(rootView);
        return rootView;
    }

    private void populateItems() {

    }

    /**
     * Looks up every view and wires adapters and listeners; autoTxtTradeName gets no adapter here,
     * only once a form is chosen in spnForm.
     */
    private void initViews(View rootView) {

        spnForm = (Spinner) rootView.findViewById(R.id.spnForm);
        // Position 0 is the placeholder, chosen without animation.
        spnForm.setAdapter(formAdapter);
        spnForm.setSelection(0, false);
        spnForm.setOnItemSelectedListener(this);
        autoTxtNameForm = (FontedAutoCompleteTextView) rootView.findViewById(R.id.autoTxtNameForm);
        autoTxtNameForm.setAdapter(tradeFormAdapter);
        // The fragment itself watches this field's text, so each edit re-queries the suggestions
        // in onTextChanged.
        autoTxtNameForm.addTextChangedListener(this);
        autoTxtNameForm.setOnFocusChangeListener(this);
        // Picking a suggestion here loads the whole record, including its form.
        autoTxtNameForm.setOnItemClickListener(tradeFormClickListener);
        autoTxtTradeName = (FontedAutoCompleteTextView) rootView.findViewById(R.id.autoTxtTradeName);
        autoTxtTradeName.setOnFocusChangeListener(this);
        trStrength = (TableRow) rootView.findViewById(R.id.trStrength);
        trUnit = (TableRow) rootView.findViewById(R.id.trUnit);
        lblComposition = (EditText) rootView.findViewById(R.id.lblComposition);
        txtComposition = (EditText) rootView.findViewById(R.id.txtComposition);
        txtStrength = (EditText) rootView.findViewById(R.id.txtStrength);
        txtUnit = (EditText) rootView.findViewById(R.id.txtUnit);
        txtDuration = (EditText) rootView.findViewById(R.id.txtDuration);
        // Losing focus after editing the duration recomputes the total quantity.
        txtDuration.setOnFocusChangeListener(this);
        spnDuration = (Spinner) rootView.findViewById(R.id.spnDuration);
        // Its adapter is set later by setDuration, when a form or a record is chosen.
        spnDuration.setOnItemSelectedListener(spnDurationListener);
        autoTxtDose = (AutoCompleteTextView) rootView.findViewById(R.id.autoTxtDose);
        // Dose suggestions appear after one typed character.
        autoTxtDose.setThreshold(1);
        autoTxtDose.setOnItemClickListener(auToTxtDoseListener);
        autoTxtDose.setOnFocusChangeListener(this);
        // Enter or Done on the dose also recomputes the total, since the field may keep focus.
        autoTxtDose.setOnEditorActionListener(autoTxtDoseDoneListener);
        spnFreq = (Spinner) rootView.findViewById(R.id.spnFreq);
        spnFreq.setOnItemSelectedListener(spnFreqListener);
        txtRoute = (EditText) rootView.findViewById(R.id.txtRoute);
        txtRemarks = (EditText) rootView.findViewById(R.id.txtRemarks);
        txtTotalQty = (EditText) rootView.findViewById(R.id.txtTotalQty);
        spnDiagnosis = (Spinner) rootView.findViewById(R.id.spnDiagnosis);
        spnDiagnosis.setAdapter(diagnosisAdapter);
        // With one diagnosis the list holds the placeholder plus that diagnosis, a count of 2, so
        // it is preselected; with several, the user must choose.
        if (diagnosisAdapter.getCount() == 2)
            spnDiagnosis.setSelection(1);
        btnBack = (Button) rootView.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        btnSubmit = (Button) rootView.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
    }

    /**
     * Back leaves the fragment; submit saves only when every check in isValidationSuccess passes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                goBack();
                break;
            case R.id.btnSubmit:
                if (isValidationSuccess()) {
                    saveData();
                }
        }

    }

    /**
     * Composition, strength and unit hold comma-separated lists, one item per ingredient, and this
     * check requires their item counts to line up. All empty, or composition alone, is accepted;
     * strength without unit or unit without strength is rejected. Example: "A,B" with "500,125"
     * and "mg,mg" has one comma in each and passes, while "A,B" with "500" and "mg" gives 1, 0, 0
     * and fails.
     */
    private boolean isCompositionStrengthUnitInSequence() {

        //  Please check the composition
        if (isEmpty(txtComposition.getText().toString())
                && isEmpty(txtStrength.getText().toString())
                && isEmpty(txtUnit.getText().toString())) {
            // All three field would be empty
            return true;
        }
        if (!isEmpty(txtComposition.getText().toString())
                && isEmpty(txtStrength.getText().toString())
                && isEmpty(txtUnit.getText().toString())) {
            // Only composition would be present but strength and unit should be empty
            return true;
        }
        // These two checks apply whatever the composition holds.
        if (isEmpty(txtStrength.getText().toString())
                && !isEmpty(txtUnit.getText().toString())) {
            return false;
        }
        if (!isEmpty(txtStrength.getText().toString())
                && isEmpty(txtUnit.getText().toString())) {
            return false;
        }
        if (!isEmpty(txtComposition.getText().toString())
                && !isEmpty(txtStrength.getText().toString())
                && !isEmpty(txtUnit.getText().toString())) {
            // All three would have some data
            int compositionCommas = (isEmpty(txtComposition.getText().toString())) ? 0 : txtComposition.getText().toString().length() - txtComposition.getText().toString().replace(",", "").length();
            int strengthCommas = (isEmpty(txtStrength.getText().toString())) ? 0 : txtStrength.getText().toString().length() - txtStrength.getText().toString().replace(",", "").length();
            int unitCommas = (isEmpty(txtUnit.getText().toString())) ? 0 : txtUnit.getText().toString().length() - txtUnit.getText().toString().replace(",", "").length();
            if (compositionCommas == strengthCommas && strengthCommas == unitCommas) {
                return true;
            } else {
                return false;
            }
        }
        // If composition is missing but strength and unit both available
        int strengthCommas = (isEmpty(txtStrength.getText().toString())) ? 0 : txtStrength.getText().toString().length() - txtStrength.getText().toString().replace(",", "").length();
        int unitCommas = (isEmpty(txtUnit.getText().toString())) ? 0 : txtUnit.getText().toString().length() - txtUnit.getText().toString().replace(",", "").length();
        if (strengthCommas == unitCommas)
            return true;
        else
            return false;
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, so the user sees one
     * message at a time: diagnosis, form, trade name, composition sequence, dose, then the
     * duration pair.
     */
    private boolean isValidationSuccess() {
        if (spnDiagnosis.getSelectedItemPosition() == 0) {
            shortToast(getString(R.string.diag_sel_req_err_msg));
            return false;
        } else if (spnForm.getSelectedItemPosition() == 0) {
            shortToast(getString(R.string.drug_form_req_alert_msg)
            );
            return false;
        } else if (isEmpty(autoTxtTradeName.getText().toString())) {
            // Made focusable in touch mode again because picking from autoTxtNameForm turns that
            // off, and requestFocus cannot move focus to a view that is not focusable.
            autoTxtTradeName.setFocusableInTouchMode(true);
            autoTxtTradeName.requestFocus();
            autoTxtTradeName.setError(getSpanStringBuilder(getString(R.string.trade_name_req_alert_msg)));
            return false;
        } else if (!isCompositionStrengthUnitInSequence()) {
            longToast(getString(R.string.comp_stren_unit_not_correct_err_msg));
            return false;
        } else if (!isDoseValueCorrect(autoTxtDose.getText().toString())) {
            shortToast(getString(R.string.dose_first_chart_as_number_req_alert_msg));
            return false;
        } else if (!isEmpty(txtDuration.getText().toString()) && spnDuration.getSelectedItemPosition() == 0) {
            shortToast(getString(R.string.duration_unit_req_alert_msg));
            return false;
        } else if (spnDuration.getSelectedItemPosition() != 0 && isEmpty(txtDuration.getText().toString())) {
            shortToast(getString(R.string.duration_value_req_alert_msg));
            return false;
        }
        return true;
    }

    /**
     * An empty dose passes, since the dose is optional; otherwise only the first character is
     * checked, so "1/2 Tablet" and "5 ml" pass while "half" or ".5 ml" fail.
     */
    private boolean isDoseValueCorrect(String string) {
        if (!isEmpty(string)) {
            return Character.isDigit(string.charAt(0));
        }
        return true;
    }

    /**
     * Pops this fragment at once from the activity's fragment back stack.
     */
    private void goBack() {
        getActivity().getFragmentManager().popBackStackImmediate();
    }

    /**
     * Recomputes the total first so the saved quantity matches the current inputs, then copies
     * every field into a new record and inserts it. The record gets the master diagnosis id only
     * when a record was picked. On success the whole form is cleared and a toast confirms; a -1 id
     * or a DAOException leaves the entered values on screen, with the exception only printed.
     */
    public void saveData() {

        calTotalQnty();
        // getSerializable gives null for an absent key, so the patient id falls back to the "_id"
        // argument.
        Long user_id = (Long) args.getSerializable("patient_user_id");
        Long _id = (Long) args.getSerializable("_id");
        DDMMasterData ddmMasterData = new DDMMasterData();
        ddmMasterData.setDdmDrugId((data != null) ? data.getDiagnosisId() : null);
        ddmMasterData.setPhyId(this.phyId);
        ddmMasterData.setUserId((user_id == null) ? _id : user_id);
        ddmMasterData.setDiagnosis(String.valueOf(spnDiagnosis.getSelectedItem()));
        // The editable composition text is saved as the drug name, and the joined read-only line
        // built after a pick is saved as the composition.
        ddmMasterData.setDrugName(txtComposition.getText().toString());
        ddmMasterData.setComposition(lblComposition.getText().toString());
        ddmMasterData.setStrength(txtStrength.getText().toString());
        ddmMasterData.setUnit(txtUnit.getText().toString());
        ddmMasterData.setDose(getDose());
        // Duration is saved both as the joined text from getDuration and as its separate value and
        // unit code.
        ddmMasterData.setDuration(getDuration());
        ddmMasterData.setDurationValue(txtDuration.getText().toString());
        ddmMasterData.setDurationUnit(duration.get(spnDuration.getSelectedItem()));
        ddmMasterData.setForm(this.form);
        ddmMasterData.setTradeName(autoTxtTradeName.getText().toString());
        // Position 0 is the "-Select-" placeholder, saved as null rather than as text.
        ddmMasterData.setFrequency((spnFreq.getSelectedItemPosition() != 0) ? spnFreq.getSelectedItem().toString() : null);
        ddmMasterData.setRoute(txtRoute.getText().toString());
        ddmMasterData.setRemarks(txtRemarks.getText().toString());
        ddmMasterData.setTotalQuantity(txtTotalQty.getText().toString());
        ddmMasterData.setFresh(true);
        try {
            long id = tempDDMDAO.create(ddmMasterData);
            if (id != -1) {
                clearData();
                shortToast(getString(R.string.err_100));
            }
        } catch (DAOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the entry fields but keeps the form spinner, autoTxtNameForm, the picked record and
     * the composition view state, so onItemSelected can call it without undoing the form the user
     * just chose.
     */
    public void clearFormData() {
        spnFreq.setSelection(0);
        spnDuration.setSelection(0);
        autoTxtTradeName.setText(null);
        autoTxtDose.setText(null);
        txtComposition.setText(null);
        txtStrength.setText(null);
        txtUnit.setText(null);
        txtDuration.setText(null);
        txtRoute.setText(null);
        txtRemarks.setText(null);
        txtTotalQty.setText(null);
    }

    /**
     * Full reset after a save: besides the fields it drops the picked record and its "trade name
     * form" text, makes the trade name editable again and brings back the editable composition,
     * strength and unit rows.
     */
    public void clearData() {
        data = null;
        txtNameForm = null;
        spnForm.setSelection(0);
        spnFreq.setSelection(0);
        spnDuration.setSelection(0);
        autoTxtNameForm.setText(null);
        autoTxtTradeName.setText(null);
        autoTxtTradeName.setError(null);
        autoTxtTradeName.setFocusable(true);
        autoTxtTradeName.setFocusableInTouchMode(true);
        autoTxtDose.setText(null);
        txtComposition.setText(null);
        txtStrength.setText(null);
        txtUnit.setText(null);
        txtDuration.setText(null);
        txtRoute.setText(null);
        txtRemarks.setText(null);
        txtTotalQty.setText(null);
        lblComposition.setText(null);
        lblComposition.setVisibility(View.GONE);
        txtComposition.setVisibility(View.VISIBLE);
        trStrength.setVisibility(View.VISIBLE);
        trUnit.setVisibility(View.VISIBLE);
    }


    /**
     * Only spnForm is routed here; the duration and frequency spinners have their own listeners.
     * For a user choice it clears the entry fields, remembers the form, and passes a blank record
     * carrying only that form to the three set methods, so their lists are rebuilt for the form
     * with placeholders selected. It then queries master records for the same diagnoses, the
     * current user and this form, and offers them as trade-name suggestions.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.spnForm:
                if (formSelectByUser) {
                    clearFormData();
                    FormData formData = (FormData) parent.getItemAtPosition(position);
                    this.form = formData.getForm();
                    DDMMasterData ddmMasterData = new DDMMasterData();
                    ddmMasterData.setForm(this.form);
                    setDuration(ddmMasterData);
                    setDose(ddmMasterData);
                    setFrequency(ddmMasterData);
                    List<DDMMasterData> dataList = ddmMasterDAO.findAllByField(DIAGNOSIS, diagnosis, "created_by", String.valueOf(getApp().getSettings().getUserId()), "form", this.form, null);
                    DDMTradeNameAdapter ddmTradeNameAdapter = new DDMTradeNameAdapter(getActivity(),
                            R.layout.patient_list_users_list_item,
                            R.id.txtName,
                            dataList);
                    autoTxtTradeName.setAdapter(ddmTradeNameAdapter);
                    autoTxtTradeName.setOnItemClickListener(tradeNameClickListener);
                }
                // Reset after every event, so a selection made from code skips exactly one reset.
                formSelectByUser = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Rebuilds the unit spinner with the placeholder and four units and selects the unit whose
     * saved code equals the record's duration unit. Example: "weeks" selects position 2, while
     * null or an unknown code stays at 0. The duration value is written only when the record has
     * one, so a blank record leaves the field as clearFormData left it.
     */
    public void setDuration(DDMMasterData data) {
        int selectedPosition = 0;
        List<String> date_array_list = new ArrayList<String>();
        // The placeholder maps to "0", which getDuration and saveData then read for an unset unit.
        duration.put("-Select-", "0");
        date_array_list.add("-Select-");
        duration.put("Day(s)", "days");
        date_array_list.add("Day(s)");
        selectedPosition = ((data.getDurationUnit() != null) && (data.getDurationUnit()).equals("days")) ? 1 : selectedPosition;
        duration.put("Week(s)", "weeks");
        date_array_list.add("Week(s)");
        selectedPosition = ((data.getDurationUnit() != null) && (data.getDurationUnit()).equals("weeks")) ? 2 : selectedPosition;
        duration.put("Month(s)", "months");
        date_array_list.add("Month(s)");
        selectedPosition = ((data.getDurationUnit() != null) && (data.getDurationUnit().equals("months"))) ? 3 : selectedPosition;
        duration.put("Year(s)", "years");
        date_array_list.add("Year(s)");
        selectedPosition = ((data.getDurationUnit() != null) && (data.getDurationUnit().equals("years"))) ? 4 : selectedPosition;
        // Creating adapter for spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, android.R.id.text1, date_array_list);
        // Drop down layout style
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spnDuration.setAdapter(adapter);
        spnDuration.setSelection(selectedPosition);
        if (data.getDurationValue() != null)
            txtDuration.setText(data.getDurationValue());
    }

    /**
     * Joins the typed value with the saved code of the selected unit: "5" with Week(s) gives "5
     * weeks", and an empty value with the placeholder gives " 0".
     */
    public String getDuration() {

        return txtDuration.getText().toString() + " "
                + duration.get(spnDuration.getSelectedItem());
    }

    /**
     * Picks the dose suggestions by exact match on the form name, stores each label's saved form
     * in doseMap, and attaches them to autoTxtDose. Every branch then prefills the dose from the
     * record: a dose of "Other" shows dosage value and unit joined by a space, any other non-null
     * dose is shown as is, and null clears the field. A form matching no branch gets an empty
     * suggestion list but the same prefill.
     */
    public void setDose(DDMMasterData data) {
        List<String> listDose = new ArrayList<String>();
        String form = data.getForm();
        if (form.equals("Tablets")) {
            // Fractions are saved as decimals, so "1/2 Tablet" is stored as "0.5 Tablet"; plural
            // labels are stored singular.
            doseMap.put("1/2 Tablet", "0.5 Tablet");
            listDose.add("1/2 Tablet");
            doseMap.put("1 Tablet", "1 Tablet");
            listDose.add("1 Tablet");
            doseMap.put("2 Tablets", "2 Tablet");
            listDose.add("2 Tablets");
            doseMap.put("3 Tablets", "3 Tablet");
            listDose.add("3 Tablets");
            doseMap.put("4 Tablets", "4 Tablet");
            listDose.add("4 Tablets");

            ArrayAdapter<String> doseAdaptor = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, android.R.id.text1, listDose);
            doseAdaptor.setDropDownViewResource(R.layout.spinner_dropdown_item);
            autoTxtDose.setAdapter(doseAdaptor);
            if ((data.getDose() != null) && (data.getDose()).equals("Other"))
                autoTxtDose.setText(data.getDosageValue() + " " + data.getDosageUnit());
            else
                autoTxtDose.setText((data.getDose() != null) ? data.getDose() : null);
        } else if (form.equals("Pill")) {
            doseMap.put("1 Pill", "1 Pill");
            listDose.add("1 Pill");
            doseMap.put("2 Pills", "2 Pill");
            listDose.add("2 Pills");
            doseMap.put("3 Pills", "3 Pill");
            listDose.add("3 Pills");
            doseMap.put("4 Pills", "4 Pill");
            listDose.add("4 Pills");

            ArrayAdapter<String> doseAdaptor = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, android.R.id.text1, listDose);
            doseAdaptor.setDropDownViewResource(R.layout.spinner_dropdown_item);
            autoTxtDose.setAdapter(doseAdaptor);
            if ((data.getDose() != null) && (data.getDose()).equals("Other"))
                autoTxtDose.setText(data.getDosageValue() + " " + data.getDosageUnit());
            else
                autoTxtDose.setText((data.getDose() != null) ? data.getDose() : null);
        } else if (form.equals("Capsules") || form.equals("Soft Gelatin Capsules")) {
            doseMap.put("1 Capsule", "1 Capsule");
            listDose.add("1 Capsule");
            doseMap.put("2 Capsules", "2 Capsule");
            listDose.add("2 Capsules");
            doseMap.put("3 Capsules", "3 Capsule");
            listDose.add("3 Capsules");
            doseMap.put("4 Capsules", "4 Capsule");
            listDose.add("4 Capsules");

            ArrayAdapter<String> doseAdaptor = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, android.R.id.text1, listDose);
            doseAdaptor.setDropDownViewResource(R.layout.spinner_dropdown_item);
            autoTxtDose.setAdapter(doseAdaptor);
            if ((data.getDose() != null) && (data.getDose()).equals("Other"))
                autoTxtDose.setText(data.getDosageValue() + " " + data.getDosageUnit());
            else
                autoTxtDose.setText((data.getDose() != null) ? data.getDose() : null);
        } else if (form.equals("Lozenges")) {
            doseMap.put("1 Lozenge", "1 Lozenge");
            listDose.add("1 Lozenge");
            doseMap.put("2 Lozenges", "2 Lozenge");
            listDose.add("2 Lozenges");
            doseMap.put("3 Lozenges", "3 Lozenge");
            listDose.add("3 Lozenges");
            doseMap.put("4 Lozenges", "4 Lozenge");
            listDose.add("4 Lozenges");

            ArrayAdapter<String> doseAdaptor = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, android.R.id.text1, listDose);
            doseAdaptor.setDropDownViewResource(R.layout.spinner_dropdown_item);
            autoTxtDose.setAdapter(doseAdaptor);
            if ((data.getDose() != null) && (data.getDose()).equals("Other"))
                autoTxtDose.setText(data.getDosageValue() + " " + data.getDosageUnit());
            else
                autoTxtDose.setText((data.getDose() != null) ? data.getDose() : null);
        } else if (form.equals("Granules")) {
            // Granules mix sachets, grams and spoon measures; the spoon labels drop their trailing
            // period when stored.
            doseMap.put("1/2 Sachet", "0.5 Sachet");
            listDose.add("1/2 Sachet");
            doseMap.put("1 Sachet", "1 Sachet");
            listDose.add("1 Sachet");
            doseMap.put("2 Sachets", "2 Sachet");
            listDose.add("2 Sachets");
            doseMap.put("5 g", "5 g");
            listDose.add("5 g");
            doseMap.put("10 g", "10 g");
            listDose.add("10 g");
            doseMap.put("1 tbsp.", "1 tbsp");
            listDose.add("1 tbsp.");
            doseMap.put("2 tbsp.", "2 tbsp");
            listDose.add("2 tbsp.");
            doseMap.put("1 tsp.", "1 tsp");
            listDose.add("1 tsp.");
            doseMap.put("2 tsp.", "2 tsp");
            listDose.add("2 tsp.");

            ArrayAdapter<String> doseAdaptor = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, android.R.id.text1, listDose);
            doseAdaptor.setDropDownViewResource(R.layout.spinner_dropdown_item);
            autoTxtDose.setAdapter(doseAdaptor);
            if ((data.getDose() != null) && (data.getDose()).equals("Other"))
                autoTxtDose.setText(data.getDosageValue() + " " + data.getDosageUnit());
            else
                autoTxtDose.setText((data.getDose() != null) ? data.getDose() : null);
        } else if (form.equals("Syrup") || form.equals("Solution") || form.equals("Suspension") || form.equals("Tincture") || form.equals("Dry Syrup")) {
            // The liquid oral forms share one list of millilitre and spoon doses.
            doseMap.put("1 ml", "1 ml");
            listDose.add("1 ml");
            doseMap.put("2 ml", "2 ml");
            listDose.add("2 ml");
            doseMap.put("2.5 ml", "2.5 ml");
            listDose.add("2.5 ml");
            doseMap.put("3 ml", "3 ml");
            listDose.add("3 ml");
            doseMap.put("4 ml", "4 ml");
            listDose.add("4 ml");
            doseMap.put("5 ml", "5 ml");
            listDose.add("5 ml");
            doseMap.put("6 ml", "6 ml");
            listDose.add("6 ml");
            doseMap.put("7 ml", "7 ml");
            listDose.add("7 ml");
            doseMap.put("7.5 ml", "7.5 ml");
            listDose.add("7.5 ml");
            doseMap.put("8 ml", "8 ml");
            listDose.add("8 ml");
            doseMap.put("10 ml", "10 ml");
            listDose.add("10 ml");
            doseMap.put("1 tbsp.", "1 tbsp");
            listDose.add("1 tbsp.");
            doseMap.put("2 tbsp.", "2 tbsp");
            listDose.add("2 tbsp.");
            doseMap.put("1 tsp.", "1 tsp");
            listDose.add("1 tsp.");
            doseMap.put("2 tsp.", "2 tsp");
            listDose.add("2 tsp.");

            ArrayAdapter<String> doseAdaptor = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, android.R.id.text1, listDose);
            doseAdaptor.setDropDownViewResource(R.layout.spinner_dropdown_item);
            autoTxtDose.setAdapter(doseAdaptor);
            if ((data.getDose() != null) && (data.getDose()).equals("Other"))
                autoTxtDose.setText(data.getDosageValue() + " " + data.getDosageUnit());
            else
                autoTxtDose.setText((data.getDose() != null) ? data.getDose() : null);
        } else if (form.equals("Injection") || form.equals("Dry Powder Injection")) {
            // Injection labels are stored unchanged.
            doseMap.put("1 ampoule", "1 ampoule");
            listDose.add("1 ampoule");
            doseMap.put("2 ampoules", "2 ampoules");
            listDose.add("2 ampoules");
            doseMap.put("1 vials", "1 vials");
            listDose.add("1 vials");
            doseMap.put("2 vials", "2 vials");
            listDose.add("2 vials");
            doseMap.put("1 ml", "1 ml");
            listDose.add("1 ml");
            doseMap.put("2 ml", "2 ml");
            listDose.add("2 ml");
            doseMap.put("3 ml", "3 ml");
            listDose.add("3 ml");
            doseMap.put("5 ml", "5 ml");
            listDose.add("5 ml");

            ArrayAdapter<String> doseAdaptor = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, android.R.id.text1, listDose);
            doseAdaptor.setDropDownViewResource(R.layout.spinner_dropdown_item);
            autoTxtDose.setAdapter(doseAdaptor);
            if ((data.getDose() != null) && (data.getDose()).equals("Other"))
                autoTxtDose.setText(data.getDosageValue() + " " + data.getDosageUnit());
            else
                autoTxtDose.setText((data.getDose() != null) ? data.getDose() : null);
        } else if (form.equals("Eye Drops") || form.equals("Ear Drops")) {
            doseMap.put("1 Drop", "1 Drop");
            listDose.add("1 Drop");
            doseMap.put("2 Drops", "2 Drop");
            listDose.add("2 Drops");
            doseMap.put("3 Drops", "3 Drop");
            listDose.add("3 Drops");
            doseMap.put("4 Drops", "4 Drop");
            listDose.add("4 Drops");
            doseMap.put("5 Drops", "5 Drop");
            listDose.add("5 Drops");

            ArrayAdapter<String> doseAdaptor = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, android.R.id.text1, listDose);
            doseAdaptor.setDropDownViewResource(R.layout.spinner_dropdown_item);
            autoTxtDose.setAdapter(doseAdaptor);
            if ((data.getDose() != null) && (data.getDose()).equals("Other"))
                autoTxtDose.setText(data.getDosageValue() + " " + data.getDosageUnit());
            else
                autoTxtDose.setText((data.getDose() != null) ? data.getDose() : null);
        } else if (form.equals("Drops")) {
            doseMap.put("1 Drop", "1 Drop");
            listDose.add("1 Drop");
            doseMap.put("2 Drops", "2 Drop");
            listDose.add("2 Drops");
            doseMap.put("3 Drops", "3 Drop");
            listDose.add("3 Drops");
            doseMap.put("4 Drops", "4 Drop");
            listDose.add("4 Drops");
            doseMap.put("5 Drops", "5 Drop");
            listDose.add("5 Drops");
            doseMap.put("6 Drops", "6 Drop");
            listDose.add("6 Drops");
            doseMap.put("7 Drops", "7 Drop");
            listDose.add("7 Drops");
            doseMap.put("8 Drops", "8 Drop");
            listDose.add("8 Drops");
            doseMap.put("9 Drops", "9 Drop");
            listDose.add("9 Drops");
            doseMap.put("10 Drops", "10 Drop");
            listDose.add("10 Drops");

            ArrayAdapter<String> doseAdaptor = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, android.R.id.text1, listDose);
            doseAdaptor.setDropDownViewResource(R.layout.spinner_dropdown_item);
            autoTxtDose.setAdapter(doseAdaptor);
            if ((data.getDose() != null) && (data.getDose()).equals("Other"))
                autoTxtDose.setText(data.getDosageValue() + " " + data.getDosageUnit());
            else
                autoTxtDose.setText((data.getDose() != null) ? data.getDose() : null);
        } else if (form.equals("Eye Oinment")) {

            // No labels are added for this form, so it gets an empty suggestion list with only the
            // prefill.
            ArrayAdapter<String> doseAdaptor = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, android.R.id.text1, listDose);
            doseAdaptor.setDropDownViewResource(R.layout.spinner_dropdown_item);
            autoTxtDose.setAdapter(doseAdaptor);
            if ((data.getDose() != null) && (data.getDose()).equals("Other"))
                autoTxtDose.setText(data.getDosageValue() + " " + data.getDosageUnit());
            else
                autoTxtDose.setText((data.getDose() != null) ? data.getDose() : null);
        } else if (form.equals("Nasal Spray") || form.equals("Transdermal Spray")) {
            doseMap.put("1 Spray", "1 Spray");
            listDose.add("1 Spray");
            doseMap.put("2 Sprays", "2 Sprays");
            listDose.add("2 Sprays");
            doseMap.put("3 Sprays", "3 Sprays");
            listDose.add("3 Sprays");
            doseMap.put("4 Sprays", "4 Sprays");
            listDose.add("4 Sprays");

            ArrayAdapter<String> doseAdaptor = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, android.R.id.text1, listDose);
            doseAdaptor.setDropDownViewResource(R.layout.spinner_dropdown_item);
            autoTxtDose.setAdapter(doseAdaptor);
            if ((data.getDose() != null) && (data.getDose()).equals("Other"))
                autoTxtDose.setText(data.getDosageValue() + " " + data.getDosageUnit());
            else
                autoTxtDose.setText((data.getDose() != null) ? data.getDose() : null);
        } else if (form.equals("Transdermal Patch")) {
            doseMap.put("1 Patch", "1 Patch");
            listDose.add("1 Patch");
            doseMap.put("2 Patchs", "2 Patchs");
            listDose.add("2 Patchs");
            doseMap.put("3 Patchs", "3 Patchs");
            listDose.add("3 Patchs");
            doseMap.put("4 Patchs", "4 Patchs");
            listDose.add("4 Patchs");

            ArrayAdapter<String> doseAdaptor = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, android.R.id.text1, listDose);
            doseAdaptor.setDropDownViewResource(R.layout.spinner_dropdown_item);
            autoTxtDose.setAdapter(doseAdaptor);
            if ((data.getDose() != null) && (data.getDose()).equals("Other"))
                autoTxtDose.setText(data.getDosageValue() + " " + data.getDosageUnit());
            else
                autoTxtDose.setText((data.getDose() != null) ? data.getDose() : null);
        } else if (form.equals("Lotion") || form.equals("Liniment") || form.equals("Shampoo")) {
            doseMap.put("1 ml", "1 ml");
            listDose.add("1 ml");
            doseMap.put("2 ml", "2 ml");
            listDose.add("2 ml");
            doseMap.put("3 ml", "3 ml");
            listDose.add("3 ml");
            doseMap.put("4 ml", "4 ml");
            listDose.add("4 ml");

            ArrayAdapter<String> doseAdaptor = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, android.R.id.text1, listDose);
            doseAdaptor.setDropDownViewResource(R.layout.spinner_dropdown_item);
            autoTxtDose.setAdapter(doseAdaptor);
            if ((data.getDose() != null) && (data.getDose()).equals("Other"))
                autoTxtDose.setText(data.getDosageValue() + " " + data.getDosageUnit());
            else
                autoTxtDose.setText((data.getDose() != null) ? data.getDose() : null);
        } else if (form.equals("Suppository")) {
            doseMap.put("1 Suppository", "1 Suppository");
            listDose.add("1 Suppository");
            doseMap.put("2 Suppositories", "2 Suppositories");
            listDose.add("2 Suppositories");

            ArrayAdapter<String> doseAdaptor = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, android.R.id.text1, listDose);
            doseAdaptor.setDropDownViewResource(R.layout.spinner_dropdown_item);
            autoTxtDose.setAdapter(doseAdaptor);
            if ((data.getDose() != null) && (data.getDose()).equals("Other"))
                autoTxtDose.setText(data.getDosageValue() + " " + data.getDosageUnit());
            else
                autoTxtDose.setText((data.getDose() != null) ? data.getDose() : null);
        } else if (form.equals("Pessary")) {
            doseMap.put("1 Pessary", "1 Pessary");
            listDose.add("1 Pessary");
            doseMap.put("2 Pessaries", "2 Pessaries");
            listDose.add("2 Pessaries");

            ArrayAdapter<String> doseAdaptor = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, android.R.id.text1, listDose);
            doseAdaptor.setDropDownViewResource(R.layout.spinner_dropdown_item);
            autoTxtDose.setAdapter(doseAdaptor);
            if ((data.getDose() != null) && (data.getDose()).equals("Other"))
                autoTxtDose.setText(data.getDosageValue() + " " + data.getDosageUnit());
            else
                autoTxtDose.setText((data.getDose() != null) ? data.getDose() : null);
        } else if (form.equals("Inhaler") || form.equals("Nasal Inhaler")) {
            doseMap.put("1 Puff", "1 Puff");
            listDose.add("1 Puff");
            doseMap.put("2 Puffs", "2 Puffs");
            listDose.add("2 Puffs");
            doseMap.put("3 Puffs", "3 Puffs");
            listDose.add("3 Puffs");

            ArrayAdapter<String> doseAdaptor = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, android.R.id.text1, listDose);
            doseAdaptor.setDropDownViewResource(R.layout.spinner_dropdown_item);
            autoTxtDose.setAdapter(doseAdaptor);
            if ((data.getDose() != null) && (data.getDose()).equals("Other"))
                autoTxtDose.setText(data.getDosageValue() + " " + data.getDosageUnit());
            else
                autoTxtDose.setText((data.getDose() != null) ? data.getDose() : null);
        } else {

            // Any other form name, including the placeholder's, gets no suggestions.
            ArrayAdapter<String> doseAdaptor = new ArrayAdapter<String>(
                    getActivity(), R.layout.spinner_item, android.R.id.text1, listDose);
            doseAdaptor.setDropDownViewResource(R.layout.spinner_dropdown_item);
            autoTxtDose.setAdapter(doseAdaptor);
            if ((data.getDose() != null) && (data.getDose()).equals("Other"))
                autoTxtDose.setText(data.getDosageValue() + " " + data.getDosageUnit());
            else
                autoTxtDose.setText((data.getDose() != null) ? data.getDose() : null);

        }

    }

    /**
     * Converts the text shown in the dose field to its saved form through doseMap, e.g. "3 Pills"
     * becomes "3 Pill"; text with no entry, such as a typed "1.5 Tablet", is returned as typed.
     */
    public String getDose() {
        String doseTag = doseMap.get(autoTxtDose.getText().toString());
        doseTag = (isEmpty(doseTag)) ? autoTxtDose.getText().toString() : doseTag;
        return doseTag;
    }

    /**
     * Rebuilds the frequency spinner and selects the label equal to the record's frequency, e.g.
     * "Thrice a day" at position 4; null or an unknown value stays at the placeholder. The labels
     * must match those compared in calTotalQnty, and saveData stores the label text itself.
     */
    public void setFrequency(DDMMasterData data) {
        int selectedPosition = 0;
        List<String> listFreq = new ArrayList<String>();
        listFreq.add("-Select-");
        listFreq.add("SOS");
        selectedPosition = ((data.getFrequency() != null) && (data.getFrequency()).equals("SOS")) ? 1 : selectedPosition;
        listFreq.add("Once a day");
        selectedPosition = ((data.getFrequency() != null) && (data.getFrequency()).equals("Once a day")) ? 2 : selectedPosition;
        listFreq.add("Twice a day");
        selectedPosition = ((data.getFrequency() != null) && (data.getFrequency()).equals("Twice a day")) ? 3 : selectedPosition;
        listFreq.add("Thrice a day");
        selectedPosition = ((data.getFrequency() != null) && (data.getFrequency()).equals("Thrice a day")) ? 4 : selectedPosition;
        listFreq.add("Four times a day");
        selectedPosition = ((data.getFrequency() != null) && (data.getFrequency()).equals("Four times a day")) ? 5 : selectedPosition;
        listFreq.add("Stat");
        selectedPosition = ((data.getFrequency() != null) && (data.getFrequency()).equals("Stat")) ? 6 : selectedPosition;
        listFreq.add("Every 1 hour");
        selectedPosition = ((data.getFrequency() != null) && (data.getFrequency()).equals("Every 1 hour")) ? 7 : selectedPosition;
        listFreq.add("Every 2 hour");
        selectedPosition = ((data.getFrequency() != null) && (data.getFrequency()).equals("Every 2 hour")) ? 8 : selectedPosition;
        listFreq.add("Every 3 hour");
        selectedPosition = ((data.getFrequency() != null) && (data.getFrequency()).equals("Every 3 hour")) ? 9 : selectedPosition;
        listFreq.add("Every 4 hour");
        selectedPosition = ((data.getFrequency() != null) && (data.getFrequency()).equals("Every 4 hour")) ? 10 : selectedPosition;


        ArrayAdapter<String> freqAdapter = new ArrayAdapter<String>(
                getActivity(), R.layout.spinner_item, android.R.id.text1, listFreq);
        // Drop down layout style
        freqAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spnFreq.setAdapter(freqAdapter);
        spnFreq.setSelection(selectedPosition);
    }

    /**
     * Computes the total quantity as duration value times days per unit times doses per day times
     * the amount in the dose, and writes it with a unit into txtTotalQty. Example: "5" with
     * Week(s), "Twice a day" and "1/2 Tablet" give 5 × 7 × 2 × 0.5 = 35.0 with the unit " Tablet".
     * A missing or placeholder input, or a dose not starting with a digit, empties the total
     * instead.
     */
    public void calTotalQnty() {
        if (spnDuration.getSelectedItemPosition() == 0
                || isEmpty(txtDuration.getText().toString())
                || isEmpty(autoTxtDose.getText().toString())) {
            txtTotalQty.setText(null);
            return;
        } else if (!isDoseValueCorrect(autoTxtDose.getText().toString()) || spnFreq.getSelectedItemPosition() == 0) {
            txtTotalQty.setText(null);
            return;
        }
        double frequency = 1, time = 1, dose = 0;

        // Days per unit, with a month counted as 30 days and a year as 365.
        if (spnDuration.getSelectedItem().toString().equals("Day(s)"))
            time = 1;
        else if (spnDuration.getSelectedItem().toString().equals("Week(s)"))
            time = 7;
        else if (spnDuration.getSelectedItem().toString().equals("Month(s)"))
            time = 30;
        else if (spnDuration.getSelectedItem().toString().equals("Year(s)"))
            time = 365;

        // A duration that is no number, such as ".", reads as 0 and leaves the total empty.
        double duration = parseDoseAmount(txtDuration.getText().toString());

        // Doses per day: SOS counts as one, and "Every N hour" gives 24 divided by N, so 24, 12, 8
        // and 6.
        if (spnFreq.getSelectedItem().toString().equals("SOS")) {
            frequency = 1;
        } else if (spnFreq.getSelectedItem().toString().equals("Once a day")) {
            frequency = 1;
        } else if (spnFreq.getSelectedItem().toString().equals("Twice a day")) {
            frequency = 2;
        } else if (spnFreq.getSelectedItem().toString().equals("Thrice a day")) {
            frequency = 3;
        } else if (spnFreq.getSelectedItem().toString().equals("Four times a day")) {
            frequency = 4;
        } else if (spnFreq.getSelectedItem().toString().equals("Stat")) {
            // Stat keeps the default frequency of 1
        } else if (spnFreq.getSelectedItem().toString().equals("Every 1 hour")) {
            frequency = 24;
        } else if (spnFreq.getSelectedItem().toString().equals("Every 2 hour")) {
            frequency = 12;
        } else if (spnFreq.getSelectedItem().toString().equals("Every 3 hour")) {
            frequency = 8;
        } else if (spnFreq.getSelectedItem().toString().equals("Every 4 hour")) {
            frequency = 6;
        }
        String str_dose = null;


        // A dose with a space is read as an amount token followed by unit words, e.g. "2 tsp."
        // gives amount 2 and unit "tsp.".
        if (autoTxtDose.getText().toString().contains(" ")) {
            String[] data = autoTxtDose.getText().toString().split(" ");
            // "1/2" has no numeric parse, so it is rewritten to 0.5 before reading the digits;
            // other fractions are divided out when the amount is parsed.
            if (data[0].equals("1/2"))
                data[0] = "0.5";
            StringBuilder str_buffer = new StringBuilder();
            for (char c : data[0].toCharArray()) {
                if (Character.isLetter(c)) {
                    break;
                }
                str_buffer.append(c);
            }

            // Only characters up to the first letter are kept, so "10g 2" parses as 10; an amount
            // that is still no number reads as 0 and leaves the total empty.
            dose = parseDoseAmount(str_buffer.toString());
            str_dose = null;
            // Unit text is everything after the first token
            for (String str : data) {
                if (str_dose == null) {
                    str_dose = "";
                } else {
                    str_dose = str_dose + " " + str;
                }
            }

        } else {

            // A dose with no space, such as "2", has no unit words, so the amount is its leading
            // non-letter characters and the unit comes from the selected form.
            StringBuilder str_buffer = new StringBuilder();
            for (char c : autoTxtDose.getText().toString().toCharArray()) {
                if (Character.isLetter(c)) {
                    break;
                }
                str_buffer.append(c);
            }

            dose = parseDoseAmount(str_buffer.toString());
            // Some form names are shortened to a unit word, e.g. "Eye Drops" to "Drops"; others
            // such as "Tablets" are used unchanged.
            str_dose = ((FormData) spnForm.getSelectedItem()).getForm();
            if (str_dose.equals("Soft Gelatin Capsules")) {
                str_dose = "Capsules";
            } else if (str_dose.equals("Eye Drops") || str_dose.equals("Ear Drops")) {
                str_dose = "Drops";
            } else if (str_dose.equals("Nasal Spray") || str_dose.equals("Transdermal Spray")) {
                str_dose = "Sprays";
            } else if (str_dose.equals("Transdermal Patch")) {
                str_dose = "Patchs";
            } else if (str_dose.equals("Shampoo")) {
                str_dose = "ml";
            }
        }
        // A zero product, for example from a dose of "0 ml", leaves the total empty; a non-zero
        // one prints as a double, so whole numbers show as "35.0".
        double qty = duration * time * frequency * dose;
        if (qty != 0)
            txtTotalQty.setText(qty + " " + str_dose);
        else
            txtTotalQty.setText(null);

    }

    /**
     * Focus gained on the trade-name or dose fields opens their suggestions right away without
     * typing; focus lost on the duration or dose fields recomputes the total quantity.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            switch (v.getId()) {
                case R.id.autoTxtTradeName:
                    autoTxtTradeName.showDropDown();
                    break;
                case R.id.autoTxtNameForm:
                    autoTxtNameForm.showDropDown();
                    break;
                case R.id.autoTxtDose:
                    autoTxtDose.showDropDown();
                    break;
            }
        } else {
            switch (v.getId()) {
                case R.id.txtDuration:
                    calTotalQnty();
                    break;
                case R.id.spnDuration:
                    calTotalQnty();
                    break;
                case R.id.autoTxtDose:
                    calTotalQnty();
                    break;
                case R.id.spnFreq:
                    calTotalQnty();
                    break;

            }
        }

    }

    /**
     * Recomputes the total whenever the duration unit changes.
     */
    AdapterView.OnItemSelectedListener spnDurationListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            calTotalQnty();

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            calTotalQnty();

        }
    };
    /**
     * Enter or IME Done closes the suggestions and recomputes; returning false lets the default
     * action handling continue.
     */
    TextView.OnEditorActionListener autoTxtDoseDoneListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v,
                                      int actionId, KeyEvent event) {
            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                autoTxtDose.dismissDropDown();
                calTotalQnty();
            }
            return false;
        }
    };
    /**
     * Recomputes the total on each frequency change.
     */
    AdapterView.OnItemSelectedListener spnFreqListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            calTotalQnty();

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            calTotalQnty();

        }
    };
    /**
     * Choosing a suggested dose recomputes at once, since the field may keep focus.
     */
    AdapterView.OnItemClickListener auToTxtDoseListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            calTotalQnty();

        }
    };
    /**
     * Used by autoTxtTradeName once a form is chosen: copies the picked record into the fields,
     * rebuilds the three pick lists from its values, recomputes the total and selects its
     * diagnosis. Unlike tradeFormClickListener it leaves the form spinner and the trade name's
     * focusability as they are.
     */
    AdapterView.OnItemClickListener tradeNameClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            hideKeyboard(view);
            // Kept in data so saveData links the entry to this record and onTextChanged can detect
            // a later edit.
            data = (DDMMasterData) parent.getItemAtPosition(position);
            if (data != null) {

                autoTxtTradeName.setText(data.getTradeName());
                txtComposition.setText(data.getDrugName());
                txtStrength.setText(data.getStrength());
                txtUnit.setText(data.getUnit());
                txtRoute.setText(data.getRoute());
                txtRemarks.setText(data.getRemarks());
                setDuration(data);
                setDose(data);
                setFrequency(data);
                calTotalQnty();
                // The record's diagnosis is looked up by its text in the spinner list.
                spnDiagnosis.setSelection(diagnosisList.indexOf(data.getDiagnosis()));
                // The limit -1 keeps trailing empty items, so "A,B," splits into three parts and
                // the counts follow the commas.
                String[] drugName = data.getDrugName().split(",", -1);
                String[] strength = data.getStrength().split(",", -1);
                String[] unit = data.getUnit().split(",", -1);
                StringBuilder sb = new StringBuilder();
                // Joins each drug with its strength and unit at the same index, separated by " +
                // ". Each inner loop steps by its array's length, so it runs at most once.
                // Example: "A,B", "500,125" and "mg,mg" give "A 500 mg + B 125 mg".
                for (int i = 0; i < drugName.length; i++) {
                    if (sb.length() != 0) {
                        sb.append(" ");
                        sb.append("+");
                        sb.append(" ");
                    }
                    sb.append(drugName[i]);
                    for (int j = i; j < strength.length; j = j + strength.length) {
                        sb.append(" ");
                        sb.append(strength[j]);
                        for (int k = j; k < unit.length; k = k + unit.length) {
                            sb.append(" ");
                            sb.append(unit[k]);
                        }
                    }
                }
                lblComposition.setText(sb.toString());

                // The joined line replaces the editable composition, strength and unit rows, which
                // stay filled with the loaded values.
                lblComposition.setVisibility(View.VISIBLE);
                txtComposition.setVisibility(View.GONE);
                trStrength.setVisibility(View.GONE);
                trUnit.setVisibility(View.GONE);
            } else {

                // A null item brings back the editable rows.
                lblComposition.setVisibility(View.GONE);
                txtComposition.setVisibility(View.VISIBLE);
                trStrength.setVisibility(View.VISIBLE);
                trUnit.setVisibility(View.VISIBLE);
            }

        }
    };
    /**
     * Used by autoTxtNameForm, whose suggestions pair a trade name with a form. Picking one also
     * sets the form spinner to that form and locks the trade name, then loads the record the same
     * way as tradeNameClickListener.
     */
    AdapterView.OnItemClickListener tradeFormClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            hideKeyboard(view);
            data = (DDMMasterData) parent.getItemAtPosition(position);
            if (data != null) {
                // Set before the text below, because setText fires onTextChanged, which resets
                // everything when the text differs from txtNameForm.
                txtNameForm = data.getTradeName() + " " + data.getForm();
                autoTxtNameForm.setText(data.getTradeName() + " " + data.getForm());
                for (FormData fm : ddmList) {
                    // Forms are matched by name against ddmList; a record with no form leaves the
                    // spinner unchanged.
                    if ((data.getForm() != null) && fm.getForm().equals(data.getForm())) {
                        // Selecting the form from code would otherwise fire onItemSelected and
                        // wipe the fields just loaded; formSelectByUser is cleared, when the
                        // selection changes, so that handler skips its reset once.
                        int formPosition = ddmList.indexOf(fm);
                        formSelectByUser = (spnForm.getSelectedItemPosition() == formPosition);
                        spnForm.setSelection(formPosition, false);
                        form = data.getForm();
                    }
                }
                autoTxtTradeName.setText(data.getTradeName());
                // The trade name comes from the picked pair, so it can no longer be focused or
                // edited; clearData and the reset in onTextChanged make it editable again.
                autoTxtTradeName.setFocusable(false);
                autoTxtTradeName.setFocusableInTouchMode(false);
                txtComposition.setText(data.getDrugName());
                txtStrength.setText(data.getStrength());
                txtUnit.setText(data.getUnit());
                txtRoute.setText(data.getRoute());
                txtRemarks.setText(data.getRemarks());
                setDuration(data);
                setDose(data);
                setFrequency(data);
                calTotalQnty();
                spnDiagnosis.setSelection(diagnosisList.indexOf(data.getDiagnosis()));
                // Builds the same read-only composition line as tradeNameClickListener does.
                String[] drugName = data.getDrugName().split(",", -1);
                String[] strength = data.getStrength().split(",", -1);
                String[] unit = data.getUnit().split(",", -1);
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < drugName.length; i++) {
                    if (sb.length() != 0) {
                        sb.append(" ");
                        sb.append("+");
                        sb.append(" ");
                    }
                    sb.append(drugName[i]);
                    for (int j = i; j < strength.length; j = j + strength.length) {
                        sb.append(" ");
                        sb.append(strength[j]);
                        for (int k = j; k < unit.length; k = k + unit.length) {
                            sb.append(" ");
                            sb.append(unit[k]);
                        }
                    }
                }
                lblComposition.setText(sb.toString());

                lblComposition.setVisibility(View.VISIBLE);
                txtComposition.setVisibility(View.GONE);
                trStrength.setVisibility(View.GONE);
                trUnit.setVisibility(View.GONE);
            } else {

                lblComposition.setVisibility(View.GONE);
                txtComposition.setVisibility(View.VISIBLE);
                trStrength.setVisibility(View.VISIBLE);
                trUnit.setVisibility(View.VISIBLE);
            }

        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Ignores text set by choosing a suggestion; any other change re-queries suggestions, matching
     * the text against trade name and form for this user and these diagnoses, and attaches them as
     * a new adapter. A DAOException is printed and the previous suggestions stay.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (autoTxtNameForm.isPerformingCompletion()) {
            return;
        }
        List<DDMMasterData> dataList;
        try {
            dataList = ddmMasterDAO.getSuggestionsFor("created_by", String.valueOf(getApp().getSettings().getUserId()), DIAGNOSIS, diagnosis, "trade_name", "form", String.valueOf(s));
            DDMTradeFormAdapter tradeFormAdapter = new DDMTradeFormAdapter(getActivity(),
                    R.layout.patient_list_users_list_item,
                    R.id.txtName,
                    dataList);
            autoTxtNameForm.setAdapter(tradeFormAdapter);
        } catch (DAOException e) {
            e.printStackTrace();
        }
        // Once a pair was picked here and the trade name is filled, any edit that makes the text
        // differ from the picked "trade name form" text resets the entry, so values of that record
        // are not saved under another name. Example: picking "X Tablets" and deleting the last
        // letter clears every field and drops data, while the typed text itself stays.
        if (!isEmpty(autoTxtTradeName.getText().toString())) {
            // Both sides are trimmed, so leading or trailing spaces alone do not count as a
            // change. With txtNameForm null, as when no pair was picked here, nothing is reset.
            if ((data != null) && (txtNameForm != null) && !txtNameForm.trim().equals(s.toString().trim())) {
                spnForm.setSelection(0);
                spnFreq.setSelection(0);
                spnDuration.setSelection(0);
                autoTxtTradeName.setText(null);
                autoTxtDose.setText(null);
                lblComposition.setText(null);
                txtComposition.setText(null);
                txtStrength.setText(null);
                txtUnit.setText(null);
                txtDuration.setText(null);
                txtRoute.setText(null);
                txtRemarks.setText(null);
                txtTotalQty.setText(null);
                data = null;
                txtNameForm = null;
                autoTxtTradeName.setFocusable(true);
                autoTxtTradeName.setFocusableInTouchMode(true);
                lblComposition.setVisibility(View.GONE);
                txtComposition.setVisibility(View.VISIBLE);
                trStrength.setVisibility(View.VISIBLE);
                trUnit.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}

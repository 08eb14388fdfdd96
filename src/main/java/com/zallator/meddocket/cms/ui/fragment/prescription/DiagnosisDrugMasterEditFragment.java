/*
 * Edits one drug line of a prescription for a single diagnosis. The line is pre-filled from a
 * record in the temporary table and saved back there. onCreate opens one readable database that
 * all DAOs share, loads the record named by the id argument and prepares the form, diagnosis and
 * trade-name-with-form adapters. onCreateView then wires the views, makes most of them read-only
 * and copies the record into them. Picking a suggestion copies a master record into the fields,
 * and changes to dose, frequency or duration recompute the total quantity. Submit validates,
 * recomputes the total, writes the record and clears the screen.
 */
package com.zallator.meddocket.cms.ui.fragment.prescription;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.adapter.DDMTradeFormAdapter;
import com.zallator.meddocket.cms.adapter.DDMTradeNameAdapter;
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
import java.util.Iterator;
import java.util.List;

/**
 * The fragment is the click listener for both buttons and the item-selected listener for the form
 * spinner. It is also the focus listener for the dose, duration and both trade name boxes, and the
 * text watcher of the trade-name-with-form box. Duration, frequency, dose and suggestion clicks
 * use the listener fields below instead.
 */
public class DiagnosisDrugMasterEditFragment extends BaseFragment implements OnClickListener,
        OnItemSelectedListener, OnFocusChangeListener, TextWatcher {

    /**
     * Argument key for the diagnosis text. That text becomes the only entry of the diagnosis
     * spinner and filters each of the three master record queries.
     */
    public static final String DIAGNOSIS = "diagnosis";

    private Spinner spnForm, spnDiagnosis, spnFreq, spnDuration;
    private DDMMasterDAO ddmMasterDAO;
    private TempDDMDAO tempDDMDAO;
    private SQLiteDatabase db;
    private Button btnSubmit, btnBack;
    private FormDAO formDAO;
    /**
     * Drug forms from the form table, with a placeholder at index 0 whose id is -1. The form
     * spinner's position indexes this list, so position 0 means no form has been chosen.
     */
    private List<FormData> ddmList;
    private EditText txtRemarks, txtRoute, txtComposition, txtStrength, txtUnit, txtDuration,lblComposition;
    private FontedAutoCompleteTextView autoTxtNameForm, autoTxtTradeName;
    private AutoCompleteTextView autoTxtDose;
    /**
     * Record being edited. It is loaded from the temporary table in onCreate, replaced by a picked
     * suggestion in tradeFormClickListener, written by saveData and set to null by clearData,
     * after which the next save builds a new record.
     */
    private DDMMasterData data;
    private ICDCodeDAO icdCodeDAO;
    /**
     * Drug form written on save. It is set when a record is loaded and when the user changes the
     * form spinner.
     */
    private String form, diagnosis;
    private List<String> diagnosisList;
    private Bundle args;
    private Long phyId, id;
    private PrescriptionFormAdapter formAdapter;
    /**
     * Maps each duration spinner label to its stored unit, for example Week(s) to weeks.
     * setDuration fills it, and saveData and getDuration read it.
     */
    private HashMap<String, String> duration = new HashMap<String, String>();
    /**
     * Maps dose suggestion labels to stored dose text, for example 1/2 Tablet to 0.5 Tablet.
     * setDose adds entries and never removes any, so labels from forms chosen earlier stay mapped.
     */
    private HashMap<String, String> doseMap = new HashMap<String, String>();
    private PrescriptionDetailsFragment.OnSubmitButtonPressListener submitListener;
    private EditText txtTotalQty;
    private TableRow trStrength, trUnit;
    /**
     * Master record last picked from the trade name suggestions. saveData reads it only when it
     * creates a new record.
     */
    private DDMMasterData tradeNameData;
    private DDMTradeFormAdapter tradeFormAdapter;
    /**
     * True when the next form spinner callback counts as a user change. It is set to false just
     * before a programmatic selection, so onItemSelected skips that one callback and does not
     * clear the fields.
     */
    private boolean formSelectByUser;
    private ArrayAdapter<String> diagnosisAdapter;

    public DiagnosisDrugMasterEditFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        closeProgressDialog();
        args = getArguments();
        // physician_id and id are read with getLong, so a missing key gives 0.
        phyId = args.getLong("physician_id");
        id = args.getLong("id");
        // One readable database is opened here, and the four DAOs below share it.
        db = new DatabaseHelper(getActivity()).getReadableDatabase();
        formSelectByUser = true;
        icdCodeDAO = new ICDCodeDAO(getActivity(), db);
        formDAO = new FormDAO(getActivity(), db);
        ddmMasterDAO = new DDMMasterDAO(getActivity(), db);
        tempDDMDAO = new TempDDMDAO(getActivity(), db);

        diagnosis = args.getString(DIAGNOSIS);
        diagnosisList = new ArrayList<String>();
        // The spinner offers only this one diagnosis, so its selection cannot move to another
        // diagnosis.
        diagnosisList.add(diagnosis);

        ddmList = formDAO.findAll();

        // If the lookup throws, the stack trace is printed and data stays null. populateItems then
        // leaves the screen empty.
        try {
            data = tempDDMDAO.findByPrimaryKey(id);
        } catch (DAOException e) {
            e.printStackTrace();
        }

        // The placeholder goes in at index 0, so the spinner starts on it and validation can
        // reject position 0.
        FormData formData = new FormData();
        formData.setForm(getString(R.string.spn_item_select_one));
        formData.setId(-1L);
        ddmList.add(0, formData);

        formAdapter = new PrescriptionFormAdapter(getActivity(), R.layout.patient_list_users_list_item, R.id.txtName, ddmList);
        diagnosisAdapter = new ArrayAdapter<String>(getActivity(), R.layout.patient_list_users_list_item, R.id.txtName, diagnosisList);
        // The hosting activity must implement the submit listener; otherwise this cast throws
        // ClassCastException.
        submitListener = (PrescriptionDetailsFragment.OnSubmitButtonPressListener) getActivity();

        List<DDMMasterData> dataList;

        // Seeds the name-with-form suggestions with master records that match this diagnosis and
        // the signed-in user's created_by value. onTextChanged later swaps this adapter for
        // results matching the typed text.
        dataList = ddmMasterDAO.findAllByField("diagnosis", diagnosis, "created_by", String.valueOf(getApp().getSettings().getUserId()), null);
        tradeFormAdapter = new DDMTradeFormAdapter(getActivity(), R.layout.patient_list_users_list_item, R.id.txtName, dataList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().setTitle(R.string.ddm_form_title);
        View v = inflater.inflate(R.layout.fragment_diagnosis_drug_master_layout, container, false);
        // initViews must run first, because disableViews and populateItems use the fields it
        // assigns.
        initViews(v);
        disableViews();
        populateItems();
        return v;
    }

    /**
     * Looks up each view and attaches adapters and listeners. The form spinner gets its
     * item-selected listener later, in populateItems.
     */
    private void initViews(View v) {

        spnForm = (Spinner) v.findViewById(R.id.spnForm);
        spnForm.setAdapter(formAdapter);

        autoTxtNameForm = (FontedAutoCompleteTextView) v.findViewById(R.id.autoTxtNameForm);
        autoTxtNameForm.setAdapter(tradeFormAdapter);
        autoTxtNameForm.addTextChangedListener(this);
        autoTxtNameForm.setOnFocusChangeListener(this);
        // Picking a name-with-form suggestion fills the whole form through tradeFormClickListener.
        autoTxtNameForm.setOnItemClickListener(tradeFormClickListener);

        // The trade name box has no adapter until the user picks a form in onItemSelected.
        autoTxtTradeName = (FontedAutoCompleteTextView) v.findViewById(R.id.autoTxtTradeName);
        autoTxtTradeName.setOnFocusChangeListener(this);

        trStrength = (TableRow) v.findViewById(R.id.trStrength);
        trUnit = (TableRow) v.findViewById(R.id.trUnit);

        lblComposition = (EditText) v.findViewById(R.id.lblComposition);
        txtComposition = (EditText) v.findViewById(R.id.txtComposition);
        txtStrength = (EditText) v.findViewById(R.id.txtStrength);
        txtUnit = (EditText) v.findViewById(R.id.txtUnit);

        txtDuration = (EditText) v.findViewById(R.id.txtDuration);
        txtDuration.setOnFocusChangeListener(this);
        spnDuration = (Spinner) v.findViewById(R.id.spnDuration);
        spnDuration.setOnItemSelectedListener(spnDurationListener);

        autoTxtDose = (AutoCompleteTextView) v.findViewById(R.id.autoTxtDose);
        // Suggestions appear after one typed character; the focus listener also opens them on an
        // empty box.
        autoTxtDose.setThreshold(1);
        autoTxtDose.setOnItemClickListener(auToTxtDoseListener);
        autoTxtDose.setOnFocusChangeListener(this);
        autoTxtDose.setOnEditorActionListener(autoTxtDoseDoneListener);

        spnFreq = (Spinner) v.findViewById(R.id.spnFreq);
        spnFreq.setOnItemSelectedListener(spnFreqListener);

        txtRoute = (EditText) v.findViewById(R.id.txtRoute);
        txtRemarks = (EditText) v.findViewById(R.id.txtRemarks);
        txtTotalQty = (EditText) v.findViewById(R.id.txtTotalQty);

        spnDiagnosis = (Spinner) v.findViewById(R.id.spnDiagnosis);
        spnDiagnosis.setAdapter(diagnosisAdapter);

        btnBack = (Button) v.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        btnSubmit = (Button) v.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);

    }

    /**
     * Makes form, name, composition, strength, unit, total quantity and diagnosis read-only, and
     * disables the form and diagnosis spinners. Dose, frequency, duration, route and remarks stay
     * editable. Validation later turns touch focus back on for the trade name box so it can show
     * its error.
     */
    private void disableViews() {

        spnForm.setFocusable(false);
        spnForm.setFocusableInTouchMode(false);
        spnForm.setEnabled(false);
        autoTxtNameForm.setFocusable(false);
        autoTxtNameForm.setFocusableInTouchMode(false);
        autoTxtTradeName.setFocusable(false);
        autoTxtTradeName.setFocusableInTouchMode(false);
        lblComposition.setFocusable(false);
        lblComposition.setFocusableInTouchMode(false);
        txtComposition.setFocusable(false);
        txtComposition.setFocusableInTouchMode(false);
        txtStrength.setFocusable(false);
        txtStrength.setFocusableInTouchMode(false);
        txtUnit.setFocusable(false);
        txtUnit.setFocusableInTouchMode(false);
        txtTotalQty.setFocusable(false);
        txtTotalQty.setFocusableInTouchMode(false);
        spnDiagnosis.setFocusable(false);
        spnDiagnosis.setFocusableInTouchMode(false);
        spnDiagnosis.setEnabled(false);
    }

    /**
     * Copies the loaded record into the views and chooses which composition layout to show. It
     * does nothing when no record was loaded, and in that case the form spinner never gets its
     * item-selected listener.
     */
    private void populateItems() {

        if (data != null) {
            FormData formData;
            Iterator<FormData> iterator = ddmList.iterator();
            while (iterator.hasNext()) {
                formData = iterator.next();
                if (data.getForm() != null) {
                    // On a match, the spinner moves without animation and formSelectByUser turns
                    // false. The callback that follows then does not reset the dose, frequency and
                    // duration filled in below.
                    if (formData.getForm().equals(data.getForm())) {
                        spnForm.setSelection(ddmList.indexOf(formData), false);
                        formSelectByUser = false;
                    }
                }
            }
            // form is copied even when no spinner entry matched, so saving keeps the stored form.
            form = data.getForm();
            autoTxtNameForm.setText(data.getTradeName() + " " + data.getForm());
            autoTxtTradeName.setText(data.getTradeName());
            txtComposition.setText(data.getDrugName());
            lblComposition.setText(data.getComposition());
            txtStrength.setText(data.getStrength());
            txtUnit.setText(data.getUnit());
            setDose(data);
            setFrequency(data);
            setDuration(data);
            txtRoute.setText(data.getRoute());
            txtRemarks.setText(data.getRemarks());
            txtTotalQty.setText(data.getTotalQuantity());
            spnDiagnosis.setSelection(diagnosisList.indexOf(data.getDiagnosis()));

            // Attached after the fields are filled, so only a later form change by the user
            // rebuilds the dose lists and trade name suggestions.
            spnForm.setOnItemSelectedListener(this);
            // With no stored composition label, the editable composition, strength and unit rows
            // are shown. With a label, the read-only label takes their place.
            if (isEmpty(data.getComposition())) {
                lblComposition.setVisibility(View.GONE);
                txtComposition.setVisibility(View.VISIBLE);
                trStrength.setVisibility(View.VISIBLE);
                trUnit.setVisibility(View.VISIBLE);
            } else {
                lblComposition.setVisibility(View.VISIBLE);
                txtComposition.setVisibility(View.GONE);
                trStrength.setVisibility(View.GONE);
                trUnit.setVisibility(View.GONE);
            }
        }
    }

    /*
     * OnClickListener
     */
    @Override
    public void onClick(View v) {

        // Submit saves only after every check in isValidationSuccess passes. Back pops this
        // fragment off the activity's back stack at once, without saving.
        switch (v.getId()) {
            case R.id.btnSubmit:
                if (isValidationSuccess()) {
                    saveData();
                }
                break;

            case R.id.btnBack:
                goBack();
                break;

            default:
                break;
        }
    }

    /**
     * Checks by counting commas that composition, strength and unit describe the same number of
     * parts. All empty, or composition alone, passes. Strength without unit, or unit without
     * strength, fails. All three filled passes only with equal comma counts. Example: A,B with
     * 10,5 and mg,mg has one comma each and passes; unit mg alone has none and fails.
     */
    private boolean isCompositionStrengthUnitInSequence() {

        if (isEmpty(txtComposition.getText().toString()) && isEmpty(txtStrength.getText().toString()) && isEmpty(txtUnit.getText().toString())) {
            return true;
        } else if (!isEmpty(txtComposition.getText().toString()) && isEmpty(txtStrength.getText().toString()) && isEmpty(txtUnit.getText().toString())) {
            return true;
        } else if (!isEmpty(txtStrength.getText().toString()) && isEmpty(txtUnit.getText().toString()) || isEmpty(txtStrength.getText().toString()) && !isEmpty(txtUnit.getText().toString())) {
            return false;
        } else if (!isEmpty(txtComposition.getText().toString()) && !isEmpty(txtStrength.getText().toString()) && !isEmpty(txtUnit.getText().toString())) {
            // A comma count is the length minus the length with commas removed; for example, 10,5
            // gives 4 minus 3, which is one comma.
            int compCount = isEmpty(txtComposition.getText().toString()) ? 0 : txtComposition.getText().toString().length() - txtComposition.getText().toString().replace(",", "").length();
            int strCount = isEmpty(txtStrength.getText().toString()) ? 0 : txtStrength.getText().toString().length() - txtStrength.getText().toString().replace(",", "").length();
            int unitCount = isEmpty(txtUnit.getText().toString()) ? 0 : txtUnit.getText().toString().length() - txtUnit.getText().toString().replace(",", "").length();
            return (compCount == strCount && strCount == unitCount);
        }

        // Reached only when composition is empty and both strength and unit are filled, so only
        // those two counts are compared.
        int strDRCount = isEmpty(txtStrength.getText().toString()) ? 0 : txtStrength.getText().toString().length() - txtStrength.getText().toString().replace(",", "").length();
        int unitDRCount = isEmpty(txtUnit.getText().toString()) ? 0 : txtUnit.getText().toString().length() - txtUnit.getText().toString().replace(",", "").length();
        return (strDRCount == unitDRCount);

    }

    /**
     * Runs the checks in order, stops at the first failure and shows its message. The checks are:
     * a form is chosen, a trade name is entered, composition, strength and unit parts match, the
     * dose starts with a digit, and duration value and unit are given together.
     */
    private boolean isValidationSuccess() {

        if (spnForm.getSelectedItemPosition() == 0) {
            shortToast(getString(R.string.drug_form_req_alert_msg));
            return false;
        } else if (isEmpty(autoTxtTradeName.getText().toString())) {
            // disableViews made the box read-only, so touch focus is turned on here to let it take
            // focus and show the error.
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
     * An empty dose passes; otherwise the first character must be a digit. So 1/2 Tablet and 2.5
     * ml pass, while Half tablet and .5 ml fail.
     */
    private boolean isDoseValueCorrect(String dosage) {
        if (!isEmpty(dosage)) {
            return Character.isDigit((dosage.charAt(0)));
        }
        return true;
    }

    private void goBack() {
        getActivity().getFragmentManager().popBackStackImmediate();
    }

    /**
     * Recomputes the total first, so the saved quantity matches the current inputs. It then copies
     * every field into the record and creates or updates it in the temporary table. On success the
     * screen is cleared and data becomes null. A DAO error only prints its stack trace and leaves
     * the form unchanged.
     */
    public void saveData() {

        calTotalQnty();

        // The patient id comes from patient_user_id, or from _id when that value is absent or
        // null.
        Long userId = (Long) args.getSerializable("patient_user_id");
        Long _id = (Long) args.getSerializable("_id");

        if (data == null) {
            data = new DDMMasterData();
            // A new record takes its drug id from the last picked trade name, or null when none
            // was picked.
            data.setDdmDrugId(tradeNameData != null ? tradeNameData.getDiagnosisId() : null);
        }
        data.setPhyId(phyId);
        data.setUserId(userId == null ? _id : userId);
        data.setDiagnosis(data.getDiagnosis());
        data.setDrugName(txtComposition.getText().toString());
        data.setComposition(lblComposition.getText().toString());
        data.setStrength(txtStrength.getText().toString());
        data.setUnit(txtUnit.getText().toString());
        data.setDose(getDose());
        // Duration is stored three ways: combined text from getDuration, the typed value, and the
        // unit key mapped from the spinner label. For example, 2 with Week(s) stores 2 weeks, 2
        // and weeks.
        data.setDuration(getDuration());
        data.setDurationValue(txtDuration.getText().toString());
        data.setDurationUnit(duration.get(spnDuration.getSelectedItem()));
        data.setForm(form);
        data.setTradeName(autoTxtTradeName.getText().toString());
        // Frequency is stored as the spinner label, which setFrequency later matches back to a
        // position. The placeholder at position 0 stores null.
        data.setFrequency(spnFreq.getSelectedItemPosition() != 0 ? spnFreq.getSelectedItem().toString() : null);
        data.setRoute(txtRoute.getText().toString());
        data.setRemarks(txtRemarks.getText().toString());
        data.setTotalQuantity(txtTotalQty.getText().toString());
        data.setFresh(true);

        try {
            // A result of -1 is treated as not saved; the form keeps its values and no message is
            // shown.
            if (tempDDMDAO.createOrUpdate(data) != -1) {
                clearData();
                shortToast(getString(R.string.err_100));
            }
        } catch (DAOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Empties the editable fields and resets the frequency and duration spinners. It keeps the
     * loaded record, the form selection and the composition layout.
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
     * Resets the whole screen after a save. It drops the record so the next save creates a new
     * one, returns the form spinner to its placeholder and switches back to the editable
     * composition, strength and unit rows.
     */
    public void clearData() {
        data = null;
        spnForm.setSelection(0);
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
        lblComposition.setVisibility(View.GONE);
        txtComposition.setVisibility(View.VISIBLE);
        trStrength.setVisibility(View.VISIBLE);
        trUnit.setVisibility(View.VISIBLE);
    }

    /*
    * OnItemSelectedListenr
    * */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Only the form spinner is handled. After a user change, the dose, frequency and duration
        // controls are rebuilt for the new form. The trade name suggestions are also queried again
        // for this diagnosis, user and form. A programmatic selection is skipped once, and the
        // flag then goes back to true.
        switch (parent.getId()) {
            case R.id.spnForm:
                if (formSelectByUser) {
                    form = ((FormData) parent.getItemAtPosition(position)).getForm();
                    // This local record holds only the form and hides the field data, so the
                    // record being edited is untouched. It has no dose, frequency or duration
                    // unit, so the dose text clears and both spinners return to their placeholder.
                    // The typed duration value stays.
                    DDMMasterData data = new DDMMasterData();
                    data.setForm(form);
                    setDuration(data);
                    setDose(data);
                    setFrequency(data);

                    List<DDMMasterData> dataList = ddmMasterDAO.findAllByField("diagnosis", diagnosis, "created_by", String.valueOf(getApp().getSettings().getUserId()), "form", form, null);
                    DDMTradeNameAdapter adapter = new DDMTradeNameAdapter(getActivity(), R.layout.patient_list_users_list_item, R.id.txtName, dataList);
                    autoTxtTradeName.setAdapter(adapter);
                    autoTxtTradeName.setOnItemClickListener(tradeNameClickListener);
                }
                formSelectByUser = true;
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the duration unit spinner, selects the record's stored unit and fills the duration
     * value when the record has one. The list order fixes the indices: Day(s) 1, Week(s) 2,
     * Month(s) 3, Year(s) 4. So a stored unit of weeks selects position 2, and an unknown or null
     * unit stays on 0.
     */
    public void setDuration(DDMMasterData data) {

        String[] durationStr = new String[]{"-Select-", "Day(s)", "Week(s)", "Month(s)", "Year(s)"};
        // The placeholder maps to 0, so saving with no unit chosen stores 0 as the unit.
        duration.put("-Select-", "0");
        duration.put("Day(s)", "days");
        duration.put("Week(s)", "weeks");
        duration.put("Month(s)", "months");
        duration.put("Year(s)", "years");

        List<String> durationList = new ArrayList<String>();
        durationList.add(durationStr[0]);
        durationList.add(durationStr[1]);
        int c = 0;
        if (data.getDurationUnit() != null) {
            c = data.getDurationUnit().equals("days") ? 1 : c;
        }
        durationList.add(durationStr[2]);
        c = data.getDurationUnit() != null ? data.getDurationUnit().equals("weeks") ? 2 : c : c;
        durationList.add(durationStr[3]);
        c = data.getDurationUnit() != null ? data.getDurationUnit().equals("months") ? 3 : c : c;
        durationList.add(durationStr[4]);
        c = data.getDurationUnit() != null ? data.getDurationUnit().equals("years") ? 4 : c : c;

        ArrayAdapter<String> durAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,
                android.R.id.text1, durationList);
        durAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spnDuration.setAdapter(durAdapter);
        spnDuration.setSelection(c);
        // A null value leaves the typed duration as it is, which keeps it when only the form
        // changes.
        if (data.getDurationValue() != null) {
            txtDuration.setText(data.getDurationValue());
        }
    }

    /**
     * Joins the typed value and the mapped unit with a space; for example, 3 with Month(s) gives 3
     * months. With the placeholder selected, the unit part is 0.
     */
    public String getDuration() {

        return txtDuration.getText().toString() + " " + duration.get(spnDuration.getSelectedItem());
    }

    /**
     * Picks a dose suggestion list by form name, adds each label's stored text to doseMap,
     * installs the list on the dose box and shows the record's dose. A dose of Other shows the
     * separate dosage value and unit instead; for example, 15 and ml show 15 ml. Forms with no
     * branch, including the placeholder, get an empty list and free text only. The form must not
     * be null, because it is compared with equals.
     */
    public void setDose(DDMMasterData data) {

        String f = data.getForm();
        if (f.equals("Tablets")) {
            List<String> doseList = new ArrayList<String>();
            // Plural labels map to singular stored text, for example 2 Tablets to 2 Tablet. The
            // half label maps to 0.5, so the stored text starts with a number.
            doseMap.put("1/2 Tablet", "0.5 Tablet");
            doseList.add("1/2 Tablet");
            doseMap.put("1 Tablet", "1 Tablet");
            doseList.add("1 Tablet");
            doseMap.put("2 Tablets", "2 Tablet");
            doseList.add("2 Tablets");
            doseMap.put("3 Tablets", "3 Tablet");
            doseList.add("3 Tablets");
            doseMap.put("4 Tablets", "4 Tablet");
            doseList.add("4 Tablets");

            ArrayAdapter<String> doseAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,
                    android.R.id.text1, doseList);
            doseAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            autoTxtDose.setAdapter(doseAdapter);
            if (data.getDose() != null && data.getDose().equals("Other")) {
                autoTxtDose.setText(data.getDosageValue() + " " + data.getDosageUnit());
            } else {
                autoTxtDose.setText(data.getDose() != null ? data.getDose() : null);
            }
        } else if (f.equals("Pill")) {

            List<String> doseList = new ArrayList<String>();
            doseMap.put("1 Pill", "1 Pill");
            doseList.add("1 Pill");
            doseMap.put("2 Pills", "2 Pill");
            doseList.add("2 Pills");
            doseMap.put("3 Pills", "3 Pill");
            doseList.add("3 Pills");
            doseMap.put("4 Pills", "4 Pill");
            doseList.add("4 Pills");

            ArrayAdapter<String> doseAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,
                    android.R.id.text1, doseList);
            doseAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            autoTxtDose.setAdapter(doseAdapter);
            if (data.getDose() != null && data.getDose().equals("Other")) {
                autoTxtDose.setText(data.getDosageValue() + " " + data.getDosageUnit());
            } else {
                autoTxtDose.setText(data.getDose() != null ? data.getDose() : null);
            }
        } else if (f.equals("Capsules") || f.equals("Soft Gelatin Capsules")) {

            List<String> doseList = new ArrayList<String>();
            doseMap.put("1 Capsule", "1 Capsule");
            doseList.add("1 Capsule");
            doseMap.put("2 Capsules", "2 Capsule");
            doseList.add("2 Capsules");
            doseMap.put("3 Capsules", "3 Capsule");
            doseList.add("3 Capsules");
            doseMap.put("4 Capsules", "4 Capsule");
            doseList.add("4 Capsules");

            ArrayAdapter<String> doseAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,
                    android.R.id.text1, doseList);
            doseAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            autoTxtDose.setAdapter(doseAdapter);
            if (data.getDose() != null && data.getDose().equals("Other")) {
                autoTxtDose.setText(data.getDosageValue() + " " + data.getDosageUnit());
            } else {
                autoTxtDose.setText(data.getDose() != null ? data.getDose() : null);
            }
        } else if (f.equals("Lozenges")) {

            List<String> doseList = new ArrayList<String>();
            doseMap.put("1 Lozenge", "1 Lozenge");
            doseList.add("1 Lozenge");
            doseMap.put("2 Lozenges", "2 Lozenge");
            doseList.add("2 Lozenges");
            doseMap.put("3 Lozenges", "3 Lozenge");
            doseList.add("3 Lozenges");
            doseMap.put("4 Lozenges", "4 Lozenge");
            doseList.add("4 Lozenges");

            ArrayAdapter<String> doseAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,
                    android.R.id.text1, doseList);
            doseAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            autoTxtDose.setAdapter(doseAdapter);
            if (data.getDose() != null && data.getDose().equals("Other")) {
                autoTxtDose.setText(data.getDosageValue() + " " + data.getDosageUnit());
            } else {
                autoTxtDose.setText(data.getDose() != null ? data.getDose() : null);
            }
        } else if (f.equals("Granules")) {

            List<String> doseList = new ArrayList<String>();
            doseMap.put("1/2 Sachet", "0.5 Sachet");
            doseList.add("1/2 Sachet");
            doseMap.put("1 Sachet", "1 Sachet");
            doseList.add("1 Sachet");
            doseMap.put("2 Sachets", "2 Sachet");
            doseList.add("2 Sachets");
            doseMap.put("5 g", "5 g");
            doseList.add("5 g");
            doseMap.put("10 g", "10 g");
            doseList.add("10 g");
            doseMap.put("1 tbsp.", "1 tbsp");
            doseList.add("1 tbsp.");
            doseMap.put("2 tbsp.", "2 tbsp");
            doseList.add("2 tbsp.");
            doseMap.put("1 tsp.", "1 tsp");
            doseList.add("1 tsp.");
            doseMap.put("2 tsp.", "2 tsp");
            doseList.add("2 tsp.");

            ArrayAdapter<String> doseAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,
                    android.R.id.text1, doseList);
            doseAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            autoTxtDose.setAdapter(doseAdapter);
            if (data.getDose() != null && data.getDose().equals("Other")) {
                autoTxtDose.setText(data.getDosageValue() + " " + data.getDosageUnit());
            } else {
                autoTxtDose.setText(data.getDose() != null ? data.getDose() : null);
            }
        } else if (f.equals("Syrup") || f.equals("Solution") || f.equals("Suspension") || f.equals("Tincture") || f.equals("Dry Syrup")) {

            List<String> doseList = new ArrayList<String>();
            doseMap.put("1 ml", "1 ml");
            doseList.add("1 ml");
            doseMap.put("2 ml", "2 ml");
            doseList.add("2 ml");
            doseMap.put("2.5 ml", "2.5 ml");
            doseList.add("2.5 ml");
            doseMap.put("3 ml", "3 ml");
            doseList.add("3 ml");
            doseMap.put("4 ml", "4 ml");
            doseList.add("4 ml");
            doseMap.put("5 ml", "5 ml");
            doseList.add("5 ml");
            doseMap.put("6 ml", "6 ml");
            doseList.add("6 ml");
            doseMap.put("7 ml", "7 ml");
            doseList.add("7 ml");
            doseMap.put("7.5 ml", "7.5 ml");
            doseList.add("7.5 ml");
            doseMap.put("8 ml", "8 ml");
            doseList.add("8 ml");
            doseMap.put("10 ml", "10 ml");
            doseList.add("10 ml");
            doseMap.put("1 tbsp.", "1 tbsp");
            doseList.add("1 tbsp.");
            doseMap.put("2 tbsp.", "2 tbsp");
            doseList.add("2 tbsp.");
            doseMap.put("1 tsp.", "1 tsp");
            doseList.add("1 tsp.");
            doseMap.put("2 tsp.", "2 tsp");
            doseList.add("2 tsp.");

            ArrayAdapter<String> doseAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,
                    android.R.id.text1, doseList);
            doseAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            autoTxtDose.setAdapter(doseAdapter);
            if (data.getDose() != null && data.getDose().equals("Other")) {
                autoTxtDose.setText(data.getDosageValue() + " " + data.getDosageUnit());
            } else {
                autoTxtDose.setText(data.getDose() != null ? data.getDose() : null);
            }
        } else if (f.equals("Injection") || f.equals("Dry Powder Injection")) {

            List<String> doseList = new ArrayList<String>();
            doseMap.put("1 ampoule", "1 ampoule");
            doseList.add("1 ampoule");
            doseMap.put("2 ampoules", "2 ampoules");
            doseList.add("2 ampoules");
            doseMap.put("1 vials", "1 vials");
            doseList.add("1 vials");
            doseMap.put("2 vials", "2 vials");
            doseList.add("2 vials");
            doseMap.put("1 ml", "1 ml");
            doseList.add("1 ml");
            doseMap.put("2 ml", "2 ml");
            doseList.add("2 ml");
            doseMap.put("3 ml", "3 ml");
            doseList.add("3 ml");
            doseMap.put("5 ml", "5 ml");
            doseList.add("5 ml");

            ArrayAdapter<String> doseAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,
                    android.R.id.text1, doseList);
            doseAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            autoTxtDose.setAdapter(doseAdapter);
            if (data.getDose() != null && data.getDose().equals("Other")) {
                autoTxtDose.setText(data.getDosageValue() + " " + data.getDosageUnit());
            } else {
                autoTxtDose.setText(data.getDose() != null ? data.getDose() : null);
            }
        } else if (f.equals("Eye Drops") || f.equals("Ear Drops")) {

            List<String> doseList = new ArrayList<String>();
            doseMap.put("1 Drop", "1 Drop");
            doseList.add("1 Drop");
            doseMap.put("2 Drops", "2 Drop");
            doseList.add("2 Drops");
            doseMap.put("3 Drops", "3 Drop");
            doseList.add("3 Drops");
            doseMap.put("4 Drops", "4 Drop");
            doseList.add("4 Drops");
            doseMap.put("5 Drops", "5 Drop");
            doseList.add("5 Drops");

            ArrayAdapter<String> doseAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,
                    android.R.id.text1, doseList);
            doseAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            autoTxtDose.setAdapter(doseAdapter);
            if (data.getDose() != null && data.getDose().equals("Other")) {
                autoTxtDose.setText(data.getDosageValue() + " " + data.getDosageUnit());
            } else {
                autoTxtDose.setText(data.getDose() != null ? data.getDose() : null);
            }
        } else if (f.equals("Drops")) {

            List<String> doseList = new ArrayList<String>();
            doseMap.put("1 Drop", "1 Drop");
            doseList.add("1 Drop");
            doseMap.put("2 Drops", "2 Drop");
            doseList.add("2 Drops");
            doseMap.put("3 Drops", "3 Drop");
            doseList.add("3 Drops");
            doseMap.put("4 Drops", "4 Drop");
            doseList.add("4 Drops");
            doseMap.put("5 Drops", "5 Drop");
            doseList.add("5 Drops");
            doseMap.put("6 Drops", "6 Drop");
            doseList.add("6 Drops");
            doseMap.put("7 Drops", "7 Drop");
            doseList.add("7 Drops");
            doseMap.put("8 Drops", "8 Drop");
            doseList.add("8 Drops");
            doseMap.put("9 Drops", "9 Drop");
            doseList.add("9 Drops");
            doseMap.put("10 Drops", "10 Drop");
            doseList.add("10 Drops");

            ArrayAdapter<String> doseAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,
                    android.R.id.text1, doseList);
            doseAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            autoTxtDose.setAdapter(doseAdapter);
            if (data.getDose() != null && data.getDose().equals("Other")) {
                autoTxtDose.setText(data.getDosageValue() + " " + data.getDosageUnit());
            } else {
                autoTxtDose.setText(data.getDose() != null ? data.getDose() : null);
            }
        } else if (f.equals("Eye Oinment")) {

           // This form gets an empty suggestion list, so its dose is typed freely.
           List<String> doseList = new ArrayList<String>();
            ArrayAdapter<String> doseAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,
                    android.R.id.text1, doseList);
            doseAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            autoTxtDose.setAdapter(doseAdapter);
            if (data.getDose() != null && data.getDose().equals("Other")) {
                autoTxtDose.setText(data.getDosageValue() + " " + data.getDosageUnit());
            } else {
                autoTxtDose.setText(data.getDose() != null ? data.getDose() : null);
            }
        } else if (f.equals("Nasal Spray") || f.equals("Transdermal Spray")) {

            List<String> doseList = new ArrayList<String>();
            doseMap.put("1 Spray", "1 Spray");
            doseList.add("1 Spray");
            doseMap.put("2 Sprays", "2 Sprays");
            doseList.add("2 Sprays");
            doseMap.put("3 Sprays", "3 Sprays");
            doseList.add("3 Sprays");
            doseMap.put("4 Sprays", "4 Sprays");
            doseList.add("4 Sprays");

            ArrayAdapter<String> doseAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,
                    android.R.id.text1, doseList);
            doseAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            autoTxtDose.setAdapter(doseAdapter);
            if (data.getDose() != null && data.getDose().equals("Other")) {
                autoTxtDose.setText(data.getDosageValue() + " " + data.getDosageUnit());
            } else {
                autoTxtDose.setText(data.getDose() != null ? data.getDose() : null);
            }
        } else if (f.equals("Transdermal Patch")) {

            List<String> doseList = new ArrayList<String>();
            doseMap.put("1 Patch", "1 Patch");
            doseList.add("1 Patch");
            doseMap.put("2 Patchs", "2 Patchs");
            doseList.add("2 Patchs");
            doseMap.put("3 Patchs", "3 Patchs");
            doseList.add("3 Patchs");
            doseMap.put("4 Patchs", "4 Patchs");
            doseList.add("4 Patchs");

            ArrayAdapter<String> doseAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,
                    android.R.id.text1, doseList);
            doseAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            autoTxtDose.setAdapter(doseAdapter);
            if (data.getDose() != null && data.getDose().equals("Other")) {
                autoTxtDose.setText(data.getDosageValue() + " " + data.getDosageUnit());
            } else {
                autoTxtDose.setText(data.getDose() != null ? data.getDose() : null);
            }
        } else if (f.equals("Lotion") || f.equals("Liniment") || f.equals("Shampoo")) {

            List<String> doseList = new ArrayList<String>();
            doseMap.put("1 ml", "1 ml");
            doseList.add("1 ml");
            doseMap.put("2 ml", "2 ml");
            doseList.add("2 ml");
            doseMap.put("3 ml", "3 ml");
            doseList.add("3 ml");
            doseMap.put("4 ml", "4 ml");
            doseList.add("4 ml");

            ArrayAdapter<String> doseAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,
                    android.R.id.text1, doseList);
            doseAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            autoTxtDose.setAdapter(doseAdapter);
            if (data.getDose() != null && data.getDose().equals("Other")) {
                autoTxtDose.setText(data.getDosageValue() + " " + data.getDosageUnit());
            } else {
                autoTxtDose.setText(data.getDose() != null ? data.getDose() : null);
            }
        } else if (f.equals("Suppository")) {

            List<String> doseList = new ArrayList<String>();
            doseMap.put("1 Suppository", "1 Suppository");
            doseList.add("1 Suppository");
            doseMap.put("2 Suppositories", "2 Suppositories");
            doseList.add("2 Suppositories");

            ArrayAdapter<String> doseAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,
                    android.R.id.text1, doseList);
            doseAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            autoTxtDose.setAdapter(doseAdapter);
            if (data.getDose() != null && data.getDose().equals("Other")) {
                autoTxtDose.setText(data.getDosageValue() + " " + data.getDosageUnit());
            } else {
                autoTxtDose.setText(data.getDose() != null ? data.getDose() : null);
            }
        } else if (f.equals("Pessary")) {

            List<String> doseList = new ArrayList<String>();
            doseMap.put("1 Pessary", "1 Pessary");
            doseList.add("1 Pessary");
            doseMap.put("2 Pessaries", "2 Pessaries");
            doseList.add("2 Pessaries");

            ArrayAdapter<String> doseAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,
                    android.R.id.text1, doseList);
            doseAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            autoTxtDose.setAdapter(doseAdapter);
            if (data.getDose() != null && data.getDose().equals("Other")) {
                autoTxtDose.setText(data.getDosageValue() + " " + data.getDosageUnit());
            } else {
                autoTxtDose.setText(data.getDose() != null ? data.getDose() : null);
            }
        } else if (f.equals("Inhaler") || f.equals("Nasal Inhaler")) {

            List<String> doseList = new ArrayList<String>();
            doseMap.put("1 Puff", "1 Puff");
            doseList.add("1 Puff");
            doseMap.put("2 Puffs", "2 Puffs");
            doseList.add("2 Puffs");
            doseMap.put("3 Puffs", "3 Puffs");
            doseList.add("3 Puffs");

            ArrayAdapter<String> doseAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,
                    android.R.id.text1, doseList);
            doseAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            autoTxtDose.setAdapter(doseAdapter);
            if (data.getDose() != null && data.getDose().equals("Other")) {
                autoTxtDose.setText(data.getDosageValue() + " " + data.getDosageUnit());
            } else {
                autoTxtDose.setText(data.getDose() != null ? data.getDose() : null);
            }
        } else {

            List<String> doseList = new ArrayList<String>();
            ArrayAdapter<String> doseAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,
                    android.R.id.text1, doseList);
            doseAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            autoTxtDose.setAdapter(doseAdapter);
            if (data.getDose() != null && data.getDose().equals("Other")) {
                autoTxtDose.setText(data.getDosageValue() + " " + data.getDosageUnit());
            } else {
                autoTxtDose.setText(data.getDose() != null ? data.getDose() : null);
            }
        }
    }

    /**
     * Converts the shown dose label to its stored text through doseMap; for example, 1/2 Tablet
     * becomes 0.5 Tablet. Text with no mapping, such as a typed 1.5 Tablet, is returned as typed.
     */
    public String getDose() {

        String dose = doseMap.get(autoTxtDose.getText().toString());
        dose = isEmpty(dose) ? autoTxtDose.getText().toString() : dose;
        return dose;
    }

    /**
     * Rebuilds the frequency spinner and selects the stored frequency by exact label match.
     * Position c equals the label's index in freqStr, so Thrice a day selects 4, and any other or
     * null value selects the placeholder at 0. calTotalQnty compares the same label texts, so a
     * label renamed here must also be renamed there.
     */
    public void setFrequency(DDMMasterData data) {

        String[] freqStr = new String[]{"-Select-", "SOS", "Once a day", "Twice a day", "Thrice a day", "Four times a day", "Stat",
                "Every 1 hour", "Every 2 hour", "Every 3 hour", "Every 4 hour"};

        List<String> freqList = new ArrayList<String>();
        freqList.add(freqStr[0]);
        freqList.add(freqStr[1]);
        int c = 0;
        c = data.getFrequency() != null ? data.getFrequency().equals("SOS") ? 1 : c : c;
        freqList.add(freqStr[2]);
        c = data.getFrequency() != null ? data.getFrequency().equals("Once a day") ? 2 : c : c;
        freqList.add(freqStr[3]);
        c = data.getFrequency() != null ? data.getFrequency().equals("Twice a day") ? 3 : c : c;
        freqList.add(freqStr[4]);
        c = data.getFrequency() != null ? data.getFrequency().equals("Thrice a day") ? 4 : c : c;
        freqList.add(freqStr[5]);
        c = data.getFrequency() != null ? data.getFrequency().equals("Four times a day") ? 5 : c : c;
        freqList.add(freqStr[6]);
        c = data.getFrequency() != null ? data.getFrequency().equals("Stat") ? 6 : c : c;
        freqList.add(freqStr[7]);
        c = data.getFrequency() != null ? data.getFrequency().equals("Every 1 hour") ? 7 : c : c;
        freqList.add(freqStr[8]);
        c = data.getFrequency() != null ? data.getFrequency().equals("Every 2 hour") ? 8 : c : c;
        freqList.add(freqStr[9]);
        c = data.getFrequency() != null ? data.getFrequency().equals("Every 3 hour") ? 9 : c : c;
        freqList.add(freqStr[10]);
        c = data.getFrequency() != null ? data.getFrequency().equals("Every 4 hour") ? 10 : c : c;

        ArrayAdapter<String> freqAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,
                android.R.id.text1, freqList);
        freqAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spnFreq.setAdapter(freqAdapter);
        spnFreq.setSelection(c);

    }

    /**
     * Calculates Total Qnty
     */
    public void calTotalQnty() {

        // Computes total as days per unit times duration value times doses per day times amount
        // per dose. The total is cleared whenever the duration unit, duration value, a digit-led
        // dose or a frequency is missing. Example: Week(s), 2, Twice a day and 1/2 Tablet give 7 x
        // 2 x 2 x 0.5 = 14.0.
        if (spnDuration.getSelectedItemPosition() != 0 && !isEmpty(txtDuration.getText().toString()) && !isEmpty(autoTxtDose.getText().toString())
                && isDoseValueCorrect(autoTxtDose.getText().toString()) && spnFreq.getSelectedItemPosition() != 0) {
            // Days per duration unit: a week counts as 7, a month as 30 and a year as 365.
            int d = 1;
            if (spnDuration.getSelectedItem().toString().equals("Day(s)")) {
                d *= 1;
            } else if (spnDuration.getSelectedItem().toString().equals("Week(s)")) {
                d *= 7;
            } else if (spnDuration.getSelectedItem().toString().equals("Month(s)")) {
                d *= 30;
            } else if (spnDuration.getSelectedItem().toString().equals("Year(s)")) {
                d *= 365;
            }

            // Parsed as a double so values like "1.5" work. Text that is not a number reads as
            // 0 and leaves the total empty.
            double f = parseDoseAmount(txtDuration.getText().toString());
            // Doses per day: SOS, Once a day and Stat count as 1. Every N hour counts as 24
            // divided by N, so Every 3 hour gives 8.
            int m = 1;
            if (spnFreq.getSelectedItem().toString().equals("SOS")) {
                m *= 1;
            } else if (spnFreq.getSelectedItem().toString().equals("Once a day")) {
                m *= 1;
            } else if (spnFreq.getSelectedItem().toString().equals("Twice a day")) {
                m *= 2;
            } else if (spnFreq.getSelectedItem().toString().equals("Thrice a day")) {
                m *= 3;
            } else if (spnFreq.getSelectedItem().toString().equals("Four times a day")) {
                m *= 4;
            } else if (spnFreq.getSelectedItem().toString().equals("Stat")) {
                m *= 1;
            } else if (spnFreq.getSelectedItem().toString().equals("Every 1 hour")) {
                m *= 24;
            } else if (spnFreq.getSelectedItem().toString().equals("Every 2 hour")) {
                m *= 12;
            } else if (spnFreq.getSelectedItem().toString().equals("Every 3 hour")) {
                m *= 8;
            } else if (spnFreq.getSelectedItem().toString().equals("Every 4 hour")) {
                m *= 6;
            }

            double doseV = 0;
            String unit = null;
            // When the dose has a space, the first word holds the amount and the remaining words
            // form the unit. 1/2 is rewritten to 0.5, and the amount is cut at its first letter,
            // so 2.5 ml gives 2.5.
            if (autoTxtDose.getText().toString().contains(" ")) {
                String[] doseS = autoTxtDose.getText().toString().split(" ");
                doseS[0] = doseS[0].equals("1/2") ? "0.5" : doseS[0];
                StringBuilder sB = new StringBuilder();
                for (char c : doseS[0].toCharArray()) {
                    if (Character.isLetter(c)) {
                        break;
                    } else {
                        sB.append(c);
                    }
                }
                doseV = parseDoseAmount(sB.toString());
                for (String s : doseS) {
                    // The first word is skipped by setting unit to an empty string; each later
                    // word is added after a space.
                    if (unit == null) {
                        unit = "";
                    } else {
                        unit += " " + s;
                    }
                }
            } else {
                // Without a space, as in 5ml, the characters before the first letter give the
                // amount, and the unit comes from the selected form name. Some forms are renamed
                // to a count unit: Soft Gelatin Capsules to Capsules, Eye or Ear Drops to Drops,
                // either spray form to Sprays, Transdermal Patch to Patchs and Shampoo to ml.
                StringBuilder sB = new StringBuilder();
                for (char c : autoTxtDose.getText().toString().toCharArray()) {
                    if (Character.isLetter(c)) {
                        break;
                    } else {
                        sB.append(c);
                    }
                }
                doseV = parseDoseAmount(sB.toString());
                unit = ((FormData) spnForm.getSelectedItem()).getForm();
                unit = unit.equals("Soft Gelatin Capsules") ? "Capsules" : unit;
                unit = unit.equals("Eye Drops") || unit.equals("Ear Drops") ? "Drops" : unit;
                unit = unit.equals("Nasal Spray") || unit.equals("Transdermal Spray") ? "Sprays" : unit;
                unit = unit.equals("Transdermal Patch") ? "Patchs" : unit;
                unit = unit.equals("Shampoo") ? "ml" : unit;
            }
            // A zero amount, such as a dose of 0 ml, also empties the total rather than showing
            // 0.0.
            double total = d * f * m * doseV;
            if (total != 0) {
                txtTotalQty.setText(total + " " + unit);
            } else {
                txtTotalQty.setText(null);
            }
        } else {
            txtTotalQty.setText(null);
        }
    }

    /*
     * OnItemSelectedListener of Duration
     */
    OnItemSelectedListener spnDurationListener = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Any change of duration unit recomputes the total, including the programmatic
            // selection made by setDuration.
            calTotalQnty();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            calTotalQnty();
        }
    };

    /*
     * OnItemSelectedListener of Frequency
     */
    OnItemSelectedListener spnFreqListener = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Recomputes on every frequency change, including those setFrequency makes when a
            // record is loaded or picked.
            calTotalQnty();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            calTotalQnty();
        }
    };

    /**
     * OnItemClickListener of AutoCompleteTextView Dose
     */
    OnItemClickListener auToTxtDoseListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
            // Picking a dose suggestion recomputes at once; typed doses are handled by the Done
            // key and by focus loss.
            calTotalQnty();
        }
    };

    OnEditorActionListener autoTxtDoseDoneListener = new OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Enter or the Done action closes the suggestion list and recomputes. Returning false
            // lets the keyboard still handle the action itself.
            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                autoTxtDose.dismissDropDown();
                calTotalQnty();
            }
            return false;
        }
    };

    /*
     * OnItemClickListener for Trade Name
     */
    OnItemClickListener tradeNameClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            hideKeyboard(view);
            // Kept in the field so saveData can link a newly created record to this pick.
            tradeNameData = (DDMMasterData) parent.getItemAtPosition(position);
            if (tradeNameData != null) {
                autoTxtTradeName.setText(tradeNameData.getTradeName());
                txtComposition.setText(tradeNameData.getDrugName());
                txtStrength.setText(tradeNameData.getStrength());
                txtUnit.setText(tradeNameData.getUnit());
                txtRoute.setText(tradeNameData.getRoute());
                txtRemarks.setText(tradeNameData.getRemarks());
                setDuration(tradeNameData);
                setDose(tradeNameData);
                setFrequency(tradeNameData);
                calTotalQnty();
                spnDiagnosis.setSelection(diagnosisList.indexOf(tradeNameData.getDiagnosis()));


                // Drug name, strength and unit must be non-null here, since split is called on
                // each. The limit -1 keeps trailing empty parts, so A, and 10, each yield two
                // parts and positions stay aligned.
                String[] composition = tradeNameData.getDrugName().split(",", -1);
                String[] strength = tradeNameData.getStrength().split(",", -1);
                String[] unit = tradeNameData.getUnit().split(",", -1);

                // Builds the read-only composition label from the picked record. Each composition
                // part is followed by strength and unit values, and parts are joined with " + ".
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < composition.length; i++) {
                    if (sb.length() != 0) {
                        sb.append(" ");
                        sb.append("+");
                        sb.append(" ");
                    }
                    sb.append(composition[i]);
                    // Each inner loop runs at most once, for index i only. strength[i] follows
                    // part i when it exists, and unit[i] follows when unit also has that index.
                    // Example: A,B with 10,5 and mg,mg gives A 10 mg + B 5 mg; with strength 10
                    // alone it gives A 10 mg + B.
                    for (int j = i; j < strength.length; j += strength.length) {
                        sb.append(" ");
                        sb.append(strength[j]);
                        for (int k = j; k < unit.length; k += unit.length) {
                            sb.append(" ");
                            sb.append(unit[k]);
                        }
                    }
                }

                lblComposition.setText(sb.toString());

                // Once a master record is picked, its composition shows only as the read-only
                // label, and the editable composition, strength and unit rows are hidden.
                lblComposition.setVisibility(View.VISIBLE);
                txtComposition.setVisibility(View.GONE);
                trStrength.setVisibility(View.GONE);
                trUnit.setVisibility(View.GONE);

            } else {
                // With no record at that position, the editable composition rows are shown again.
                lblComposition.setVisibility(View.GONE);
                txtComposition.setVisibility(View.VISIBLE);
                trStrength.setVisibility(View.VISIBLE);
                trUnit.setVisibility(View.VISIBLE);
            }
        }
    };

    /*
    * OnItemClickListener for Trade Name & Form
    * */
    OnItemClickListener tradeFormClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            hideKeyboard(view);

            // The picked master record replaces the record being edited, so the next save writes
            // it, with the current field values, to the temporary table.
            data = (DDMMasterData) parent.getItemAtPosition(position);
            if (data != null) {
                // Shows trade name followed by form, the same text populateItems shows for a
                // loaded record.
                autoTxtNameForm.setText(data.getTradeName() + " " + data.getForm());
                // Selects the matching form without letting onItemSelected reset the fields that
                // are about to be filled; the flag is cleared only when the selection changes.
                for (FormData formData : ddmList) {
                    if (data.getForm() != null) {
                        if (formData.getForm().equals(data.getForm())) {
                            int formPosition = ddmList.indexOf(formData);
                            formSelectByUser = (spnForm.getSelectedItemPosition() == formPosition);
                            spnForm.setSelection(formPosition, false);
                        }
                    }
                }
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
                spnDiagnosis.setSelection(diagnosisList.indexOf(data.getDiagnosis()));


                // Builds the label the same way as tradeNameClickListener: part i of the drug name
                // is followed by strength i and unit i when those exist, and parts are joined with
                // +.
                String[] composition = data.getDrugName().split(",", -1);
                String[] strength = data.getStrength().split(",", -1);
                String[] unit = data.getUnit().split(",", -1);

                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < composition.length; i++) {
                    if (sb.length() != 0) {
                        sb.append(" ");
                        sb.append("+");
                        sb.append(" ");
                    }
                    sb.append(composition[i]);

                    for (int j = i; j < strength.length; j += strength.length) {
                        sb.append(" ");
                        sb.append(strength[j]);
                        for (int k = j; k < unit.length; k += unit.length) {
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

    /*
     * OnFocusChangeListener
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus opens the suggestion list of the dose and trade name boxes without typing.
        // Losing focus on the duration value or dose recomputes the total, which covers typed
        // values that fire no selection event.
        if (hasFocus) {
            switch (v.getId()) {
                case R.id.autoTxtDose:
                    autoTxtDose.showDropDown();
                    break;
                case R.id.autoTxtNameForm:
                    autoTxtNameForm.showDropDown();
                    break;
                case R.id.autoTxtTradeName:
                    autoTxtTradeName.showDropDown();
                    break;
                default:
                    break;
            }
        } else {
            switch (v.getId()) {
                case R.id.txtDuration:
                    calTotalQnty();
                    break;
                case R.id.autoTxtDose:
                    calTotalQnty();
                    break;
                case R.id.spnFreq:
                    calTotalQnty();
                    break;
                case R.id.spnDuration:
                    calTotalQnty();
                    break;
                default:
                    break;
            }
        }
    }

    /*
     * TextWatcher of Trade Name & FORM AutoCompleteTextView
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        if (autoTxtNameForm.isPerformingCompletion()) {
            // Skip when the text was set by picking a suggestion
            return;
        }
        // Each text change asks for suggestions matching the current text. It passes the
        // created_by and diagnosis filters with the trade_name and form fields, then installs a
        // new adapter with the results. A DAO error keeps the previous suggestions.
        try {

            List<DDMMasterData> data = ddmMasterDAO.getSuggestionsFor("created_by", String.valueOf(getApp().getSettings().getUserId()),
                    "diagnosis", diagnosis, "trade_name", "form", String.valueOf(s));
            DDMTradeFormAdapter adapter = new DDMTradeFormAdapter(getActivity(), R.layout.patient_list_users_list_item
                    , R.id.txtName, data);
            autoTxtNameForm.setAdapter(adapter);

        } catch (DAOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Nothing is needed after the change; onTextChanged has already replaced the suggestions.
     */
    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * OnNothingSelectedListener of spnform
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}

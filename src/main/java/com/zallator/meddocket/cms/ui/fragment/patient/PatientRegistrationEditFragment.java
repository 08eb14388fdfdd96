/*
 * Loads a patient_profile row through the overridable loadPatient, fills the form from it, and on
 * submit validates, copies every field back, creates or updates the row, calls onSaved and leaves
 * by popping the back stack or finishing. The doctor spinner drives the referral and tag spinners:
 * showDoctorLists rebuilds both for each new doctor and is guarded by doctorPos so repeated
 * selection events do not reset them. Date of birth and age feed each other in both directions.
 * One writable database opened in onCreate serves all four DAOs and is closed in onDestroy.
 */
package com.zallator.meddocket.cms.ui.fragment.patient;

import android.app.DatePickerDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.zallator.meddocket.cms.AttributeSet;
import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.adapter.AssignToUsersAdapter;
import com.zallator.meddocket.cms.adapter.AssignedTagAdapter;
import com.zallator.meddocket.cms.adapter.ReferralAdapter;
import com.zallator.meddocket.cms.dao.AssignedTagDAO;
import com.zallator.meddocket.cms.dao.AssignedToDAO;
import com.zallator.meddocket.cms.dao.DAOException;
import com.zallator.meddocket.cms.dao.PatientDataDAO;
import com.zallator.meddocket.cms.dao.ReferralDAO;
import com.zallator.meddocket.cms.model.AssignToData;
import com.zallator.meddocket.cms.model.AssignedTagData;
import com.zallator.meddocket.cms.model.PatientData;
import com.zallator.meddocket.cms.model.ReferralData;
import com.zallator.meddocket.cms.ui.fragment.BaseFragment;
import com.zallator.meddocket.cms.util.DatabaseHelper;

import org.joda.time.LocalDate;
import org.joda.time.Years;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Patient registration form over patient_profile. Without an "id" argument it registers a new
 * patient; with "id" (local _id) it loads that registration, e.g. one the server refused, for
 * correction. Either way the row is saved with fresh = true and no error code, so
 * AddPatientRegistrationTask sends it at the next sync.
 */
public class PatientRegistrationEditFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener {

    /**
     * Writable because the form creates and updates rows; subclasses use it and patientDataDAO for
     * their own lookups.
     */
    protected SQLiteDatabase db;
    protected PatientDataDAO patientDataDAO;
    private AssignedToDAO assignedToDAO;
    private ReferralDAO referralDAO;
    private AssignedTagDAO assignedTagDAO;

    /**
     * The registration shown; null for a blank new one. A row without an id is saved as new.
     */
    protected PatientData patientData;

    /**
     * Index 0 of each list is a label row meaning nothing picked; real entries start at 1.
     */
    private List<AssignToData> assignToData;
    private List<ReferralData> referrals;
    private List<AssignedTagData> tags;

    private Spinner spnName, spnReferral, spnTag;
    private EditText txtFName, txtLName, txtMobileNo, txtDob, txtAge, txtEmailId, txtAddress;
    private RadioGroup rdoGender;
    /**
     * The picked or parsed date of birth; null when none was picked or the stored date did not
     * parse.
     */
    private Calendar dob;
    /**
     * Position whose referral and tag lists are shown; -1 forces the next showDoctorLists call to
     * rebuild them.
     */
    private int doctorPos = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle(R.string.drpdown_lbl_regist_form);
        db = new DatabaseHelper(getActivity()).getWritableDatabase();
        patientDataDAO = new PatientDataDAO(getActivity(), db);
        assignedToDAO = new AssignedToDAO(getActivity(), db);
        referralDAO = new ReferralDAO(getActivity(), db);
        assignedTagDAO = new AssignedTagDAO(getActivity(), db);

        Bundle args = getArguments();
        // Read here, before the view exists, so populateViews already has the row; a subclass's
        // loadPatient runs at this point.
        patientData = loadPatient(args != null ? args : new Bundle());

        // The doctors and groups assigned to the signed-in user, after a "select one" label.
        assignToData = assignedToDAO.findAllByField("assigned_to", String.valueOf(getApp().getSettings().getUserId()), null);
        AssignToData label = new AssignToData();
        label.setDoctorName(getString(R.string.spn_item_select_one));
        label.setType("Label");
        assignToData.add(0, label);
    }

    /**
     * The registration to show: the row with _id "id", or null for a new one.
     */
    protected PatientData loadPatient(Bundle args) {
        // Without "id" the form is blank; a lookup error also gives a blank form rather than
        // failing.
        if (args.containsKey(ID)) {
            try {
                return patientDataDAO.findByPrimaryKey(args.getLong(ID));
            } catch (DAOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Called after the registration was stored; data carries its local _id.
     */
    protected void onSaved(PatientData data) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patient_registration_layout, container, false);
        initViews(view);
        // A new view brings new spinners without adapters, so the guard is reset and the lists are
        // built again even for the same doctor, e.g. after coming back from the back stack.
        doctorPos = -1;
        populateViews();
        return view;
    }

    private void initViews(View view) {
        spnName = (Spinner) view.findViewById(R.id.spnName);
        spnReferral = (Spinner) view.findViewById(R.id.spnReferral);
        spnTag = (Spinner) view.findViewById(R.id.spnTag);
        txtFName = (EditText) view.findViewById(R.id.txtFName);
        txtLName = (EditText) view.findViewById(R.id.txtLName);
        txtMobileNo = (EditText) view.findViewById(R.id.txtMobileNo);
        txtDob = (EditText) view.findViewById(R.id.txtDob);
        txtAge = (EditText) view.findViewById(R.id.txtAge);
        txtEmailId = (EditText) view.findViewById(R.id.txtEmailId);
        txtAddress = (EditText) view.findViewById(R.id.txtAddress);
        rdoGender = (RadioGroup) view.findViewById(R.id.rdoGender);
        spnName.setAdapter(new AssignToUsersAdapter(getActivity(), R.layout.patient_list_users_list_item, R.id.txtName, assignToData));
        txtDob.setOnClickListener(this);
        view.findViewById(R.id.btnSubmit).setOnClickListener(this);
    }

    private void populateViews() {
        // Label plus exactly one doctor: that doctor is picked.
        int position = assignToData.size() == 2 ? 1 : 0;
        if (patientData != null) {
            txtFName.setText(patientData.getfName());
            txtLName.setText(patientData.getlName());
            // A row with only a contact number still fills the mobile field.
            txtMobileNo.setText(patientData.getMobileNo() != null ? patientData.getMobileNo() : patientData.getContactNo());
            txtEmailId.setText(patientData.getEmailId());
            txtAddress.setText(patientData.getAddress());
            // Gender is stored as the button's text, so matching by text, ignoring case, restores
            // the choice; no match leaves every button unchecked.
            for (int i = 0; i < rdoGender.getChildCount(); i++) {
                RadioButton button = (RadioButton) rdoGender.getChildAt(i);
                if (button.getText().toString().equalsIgnoreCase(patientData.getGender())) {
                    button.setChecked(true);
                }
            }
            if (!isEmpty(patientData.getDob())) {
                try {
                    dob = Calendar.getInstance();
                    // Parsed with the same format getDob writes, so a saved date comes back as it
                    // was; a parse failure leaves date and age blank.
                    dob.setTime(new SimpleDateFormat(AttributeSet.Constants.MODIFIED_DATE_FORMAT).parse(patientData.getDob()));
                    showDob();
                } catch (ParseException e) {
                    dob = null;
                    e.printStackTrace();
                }
            }
            // A doctor no longer assigned to the user is not found, and the default pick stays.
            for (int i = 1; i < assignToData.size(); i++) {
                Long userId = assignToData.get(i).getUserId();
                if (userId != null && userId.equals(patientData.getParentId())) {
                    position = i;
                }
            }
        }
        // Selected before the listener is set; the later selection event for this position hits
        // the doctorPos guard, so the lists built just below are kept.
        spnName.setSelection(position);
        showDoctorLists(position);
        spnName.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        showDoctorLists(position);
    }

    /**
     * Referrals and tags belong to the chosen doctor, so both lists are rebuilt when another one is
     * picked; the registration's own referral and tag are selected when the new lists hold them.
     */
    private void showDoctorLists(int position) {
        // Spinners report the current pick again after layout; without this check the chosen
        // referral and tag would be reset to the label.
        if (position == doctorPos) {
            return;
        }
        doctorPos = position;
        AssignToData doctor = assignToData.get(position);
        // For the label row this is "null", but it is only used when the user id is set.
        String doctorId = String.valueOf(doctor.getUserId());

        // The label doctor gets empty lists, so only the "select one" rows appear.
        referrals = doctor.getUserId() == null ? new ArrayList<ReferralData>() : referralDAO.findAllByField("user_id", doctorId, null);
        ReferralData referralLabel = new ReferralData();
        referralLabel.setDoctorName(getString(R.string.spn_item_select_one));
        referrals.add(0, referralLabel);
        spnReferral.setAdapter(new ReferralAdapter(getActivity(), R.layout.patient_list_users_list_item, R.id.txtName, referrals));

        tags = doctor.getUserId() == null ? new ArrayList<AssignedTagData>() : assignedTagDAO.findAllByField("assigned_to", doctorId, false, null);
        AssignedTagData tagLabel = new AssignedTagData();
        tagLabel.setTagName(getString(R.string.spn_item_select_one));
        tags.add(0, tagLabel);
        spnTag.setAdapter(new AssignedTagAdapter(getActivity(), R.layout.patient_list_users_list_item, R.id.txtName, tags));

        // Matching runs on every rebuild, so switching back to the registration's doctor restores
        // its referral and tag; another doctor's lists stay on the label unless they hold the same
        // ids.
        if (patientData != null) {
            for (int i = 1; i < referrals.size(); i++) {
                Long userId = referrals.get(i).getUserId();
                if (userId != null && userId.equals(patientData.getReferredById())) {
                    spnReferral.setSelection(i);
                }
            }
            for (int i = 1; i < tags.size(); i++) {
                // Tags are matched by id as text, the same form submitDetails stores in the tag
                // string.
                if (String.valueOf(tags.get(i).getTagId()).equals(patientData.getTagString())) {
                    spnTag.setSelection(i);
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtDob:
                // Opens on the known date, else today; Calendar months are zero-based like the
                // picker's.
                Calendar c = dob != null ? dob : Calendar.getInstance();
                new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.btnSubmit:
                if (isValidationSuccess()) {
                    submitDetails();
                }
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        dob = Calendar.getInstance();
        // clear() drops the time fields, so no time of day carries into the stored date.
        dob.clear();
        dob.set(year, monthOfYear, dayOfMonth);
        showDob();
    }

    private void showDob() {
        txtDob.setText(new SimpleDateFormat(AttributeSet.Constants.SHORT_DATE_FORMAT).format(dob.getTime()));
        // The age field is overwritten on each pick; getDob later compares it with this same
        // value.
        txtAge.setText(String.valueOf(getAge(dob)));
    }

    private static int getAge(Calendar birth) {
        // Whole years only: one day before the 30th birthday gives 29.
        return Years.yearsBetween(new LocalDate(birth.getTime()), new LocalDate()).getYears();
    }

    /**
     * The picked date of birth, unless the age was changed after picking it; an age alone gives a
     * birth date that many years before today.
     */
    private String getDob() {
        String age = txtAge.getText().toString();
        // Example: a picked date giving age 29 with "29" or an empty age field keeps the exact
        // date; if "35" was typed afterwards, the age wins.
        if (dob != null && (isEmpty(age) || age.equals(String.valueOf(getAge(dob))))) {
            return new SimpleDateFormat(AttributeSet.Constants.MODIFIED_DATE_FORMAT).format(dob.getTime());
        }
        if (!isEmpty(age)) {
            Calendar today = Calendar.getInstance();
            Calendar birth = Calendar.getInstance();
            birth.clear();
            // Same month and day as today, 35 years back for "35".
            birth.set(today.get(Calendar.YEAR) - Integer.parseInt(age), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
            return new SimpleDateFormat(AttributeSet.Constants.MODIFIED_DATE_FORMAT).format(birth.getTime());
        }
        // With neither date nor age the date of birth is stored as null.
        return null;
    }

    /**
     * The checks the appointment form makes on the same fields.
     */
    private boolean isValidationSuccess() {
        String fName = txtFName.getText().toString();
        String lName = txtLName.getText().toString();
        // Checks run in order and only the first failure is reported; position 0 is the label, so
        // a doctor must be chosen.
        if (spnName.getSelectedItemPosition() == 0) {
            shortToast(getString(R.string.doc_name_req));
        } else if (isEmpty(fName)) {
            // Made focusable first so requestFocus can move to the field that shows the error.
            txtFName.setFocusableInTouchMode(true);
            txtFName.requestFocus();
            txtFName.setError(getSpanStringBuilder(getString(R.string.first_name_req_err_msg)));
        } else if (!fName.matches("[a-zA-Z. ]+")) {
            txtFName.setFocusableInTouchMode(true);
            txtFName.requestFocus();
            txtFName.setError(getSpanStringBuilder(getString(R.string.name_invalid_err_msg)));
        } else if (isEmpty(lName)) {
            // Last-name errors show as toasts, not on the field.
            shortToast(getString(R.string.last_name_req_err_msg));
        } else if (!lName.matches("[a-zA-Z. ]+")) {
            shortToast(getString(R.string.name_invalid_err_msg));
        } else if (isEmpty(txtMobileNo.getText().toString())) {
            txtMobileNo.setFocusableInTouchMode(true);
            txtMobileNo.requestFocus();
            txtMobileNo.setError(getSpanStringBuilder(getString(R.string.cont_num_req)));
        } else {
            return true;
        }
        return false;
    }

    private void submitDetails() {
        if (patientData == null) {
            patientData = new PatientData();
        }
        // Decided before the fields are copied: a loaded row keeps its _id and is updated, a blank
        // or appointment-built row is created.
        boolean isNew = patientData.getId() == null;

        patientData.setfName(txtFName.getText().toString());
        patientData.setlName(txtLName.getText().toString());
        patientData.setMobileNo(txtMobileNo.getText().toString());
        int genderId = rdoGender.getCheckedRadioButtonId();
        // -1 means no button is checked; the stored value is the button's label text, read back
        // the same way in populateViews.
        patientData.setGender(genderId == -1 ? null : ((RadioButton) rdoGender.findViewById(genderId)).getText().toString());
        patientData.setDob(getDob());
        patientData.setEmailId(txtEmailId.getText().toString());
        patientData.setAddress(txtAddress.getText().toString());

        // Patient lists find a patient by its parent id, the doctor or group it is assigned to.
        AssignToData doctor = (AssignToData) spnName.getSelectedItem();
        // Validation has ruled out the label, so a real doctor's user id is set here.
        patientData.setParentId(doctor.getUserId());
        patientData.setDoctorId(doctor.getUserId());
        // Any type other than "Group" is stored as "Individual".
        patientData.setPatientType(doctor.getType().equals("Group") ? "Group" : "Individual");

        ReferralData referral = (ReferralData) spnReferral.getSelectedItem();
        // Position 0 is the label and is stored as no referral.
        patientData.setReferredById(spnReferral.getSelectedItemPosition() == 0 ? null : referral.getUserId());
        AssignedTagData tag = (AssignedTagData) spnTag.getSelectedItem();
        patientData.setTagName(spnTag.getSelectedItemPosition() == 0 ? null : tag.getTagName());
        // The tag id as text is what showDoctorLists matches on when the form is reopened.
        patientData.setTagString(spnTag.getSelectedItemPosition() == 0 ? null : String.valueOf(tag.getTagId()));

        patientData.setActive(true);
        // Pending upload again; without an error code it leaves the cancellation list.
        patientData.setErrorCode(null);
        patientData.setFresh(true);
        // The creating user and creation date are set once; later saves only move the modified
        // date.
        if (isNew) {
            patientData.setActiveLoginId(getApp().getSettings().getUserId());
            patientData.setDateCreated(getCurrentDate());
        } else {
            patientData.setDateModified(getCurrentDate());
        }

        boolean saved = false;
        try {
            // create reports failure as -1 and update as zero rows; both, like a DAOException,
            // leave saved false.
            saved = isNew ? patientDataDAO.create(patientData) != -1 : patientDataDAO.update(patientData) > 0;
        } catch (DAOException e) {
            e.printStackTrace();
        }
        if (saved) {
            // onSaved runs first, while patientData holds the stored _id, so a subclass can link
            // other rows to it.
            onSaved(patientData);
            shortToast(getString(R.string.reg_save_success_msg));
            // A pushed form returns to the screen below it, e.g. the refused-registrations list; a
            // form that is the screen's only fragment closes the screen.
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack();
            } else {
                getActivity().finish();
            }
        } else {
            // The form stays open with its input so the user can try again.
            shortToast(getString(R.string.reg_save_failure_msg));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The database opened in this fragment's onCreate is closed here.
        if (db != null && db.isOpen()) {
            db.close();
        }
    }
}

/*
 * Provides the form for booking a patient appointment with a chosen doctor or group at one of its
 * locations. onCreate reads the arguments (preset time, doctor id, location id, patient user id)
 * and opens one database that six DAOs share. It loads the assignee list and the patient
 * suggestion list, and onCreateView binds the widgets and prefills them from those arguments.
 * Spinner, picker, text and suggestion callbacks keep the selected doctor, location, patient ids
 * and the chosen date and times in fields. On submit, the form is validated, the doctor's weekly
 * hours are checked unless the booking is wait-listed, and a row is written to the wait-list table
 * or the appointment table. Two flags stop programmatic spinner selections from clearing or
 * rebuilding state, and the database is closed in onDestroy.
 */
package com.zallator.meddocket.cms.ui.fragment.patient;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.adapter.AppointmentLocationAdapter;
import com.zallator.meddocket.cms.adapter.AssignToUsersAdapter;
import com.zallator.meddocket.cms.adapter.PatientNameAdapter;
import com.zallator.meddocket.cms.dao.AppointmentDAO;
import com.zallator.meddocket.cms.dao.AssignedToDAO;
import com.zallator.meddocket.cms.dao.DAOException;
import com.zallator.meddocket.cms.dao.GrpDrLocationDAO;
import com.zallator.meddocket.cms.dao.IndDrLocationDAO;
import com.zallator.meddocket.cms.dao.PatientDataDAO;
import com.zallator.meddocket.cms.dao.WaitAppointmentDAO;
import com.zallator.meddocket.cms.model.AppointmentData;
import com.zallator.meddocket.cms.model.AssignToData;
import com.zallator.meddocket.cms.model.DrLocationData;
import com.zallator.meddocket.cms.model.PatientData;
import com.zallator.meddocket.cms.ui.fragment.BaseFragment;
import com.zallator.meddocket.cms.util.DatabaseHelper;
import com.zallator.meddocket.cms.util.StringUtils;
import com.zallator.meddocket.cms.views.FontedAutoCompleteTextView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The fragment is its own listener for clicks, spinner selections, suggestion clicks, date and
 * time picks and text changes, so each callback switches on the view id, or on timePickFlag, to
 * tell which widget fired.
 */
public class PatientAppointmentsAddFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, TextWatcher {
    public static final String TAG = "PatientAppointAddFrag";

    private Spinner spnName, spnLocation, spnPatientType, spnAppontType;
    private Button btnSubmit;
    private CheckBox chkWaitList, chkSms;
    private FontedAutoCompleteTextView autoTxtFName, autoTxtLName;
    private EditText txtAppontDate, txtContNo, txtEmailId, txtMedDocketId, txtStartTime, txtEndTime, txtDesc;
    private List<PatientData> patientList;
    private PatientNameAdapter patientNameAdapter;
    private ArrayAdapter<String> patientTypeAdapter, appontTypeAdapter;
    /**
     * appointment_type and appointment_value are parallel resource arrays: submitDetails takes the
     * spinner position in the first and reads the same index in the second, so both must keep the
     * same order and length, and every value entry must parse as a Long.
     */
    private String[] patientTypeArr, appointment_type, appointment_value;
    private AssignToUsersAdapter assignToAdapter;
    /**
     * Epoch milliseconds taken from the arguments; populateViews turns it into the prefilled date,
     * the start time and an end time 30 minutes later.
     */
    private Long currentTime;
    /**
     * Both start true. populateViews sets one to false just before it makes a programmatic
     * selection, so the next onItemSelected for that spinner skips its side effect (clearing
     * patient fields or replacing the location adapter) once, and the handler then sets the flag
     * back to true.
     */
    private boolean patnTypeSelByUser, drNameSelByUser;
    /**
     * The patient's user id, stored on the saved appointment; it comes from the arguments, is
     * replaced by onItemClick and is cleared by clearOldPatientData.
     */
    private Long userId;
    private List<AssignToData> assignToData;
    private PatientDataDAO patientDataDAO;
    private AssignedToDAO assignedToDAO;
    private GrpDrLocationDAO grpDrLocationDAO;
    private IndDrLocationDAO indDrLocationDAO;
    private AppointmentDAO appointmentDAO;
    private WaitAppointmentDAO waitAppointmentDAO;
    private SQLiteDatabase db;
    /**
     * Holds the user ids of the assignees without the placeholder row at index 0; it stays null
     * when the placeholder is the only row.
     */
    private String[] grpIds;
    /**
     * Assigned only when spnLocation reports a selection; submitDetails reads the colour and
     * location id from it, so a location must have been selected before a save.
     */
    private DrLocationData location;
    private Long patientId, doctorId;
    /**
     * assignToFlag is "Group" or "Individual", depending on the type of the selected assignee; it
     * picks which location DAO isDoctorAvailable queries and is saved as the appointment flag, and
     * it is reset to null when the placeholder is selected.
     */
    private String locationId, assignToFlag;

    /**
     * monthOfYear is zero-based, as in Calendar.MONTH and DatePicker; timePickFlag is 0 while the
     * start time is being picked and 1 while the end time is.
     */
    private int year, monthOfYear, dayOfMonth, timePickFlag;
    /**
     * Start and end time of day in 24-hour values. submitDetails builds the saved timestamps from
     * these fields, not from the text shown in txtStartTime and txtEndTime.
     */
    private int hours, mins, endHours, endMins;

    /**
     * Prepares everything that does not need views: arguments, the DAOs over one database, the
     * assignee and patient lists, and the spinner adapters that onCreateView binds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Bundle.getLong returns 0 when the key is missing, and the result is boxed, so
        // currentTime is never null after this line.
        currentTime = bundle.getLong("current_time");
        // The doctor id arrives as a string and is parsed only when it is non-empty; otherwise
        // doctorId stays null and populateViews skips preselecting the owner and the location.
        if (!isEmpty(bundle.getString("doctor_id"))) {
            doctorId = Long.valueOf(bundle.getString("doctor_id"));
        }
        locationId = bundle.getString("location_id");
        // getSerializable returns null when the key is absent, and then the patient prefill in
        // populateViews is skipped.
        userId = (Long) bundle.getSerializable("patient_user_id");
        patnTypeSelByUser = drNameSelByUser = true;

        // One database handle is shared by every DAO below, including the writes in submitDetails,
        // and onDestroy closes it.
        db = new DatabaseHelper(getActivity()).getReadableDatabase();
        assignedToDAO = new AssignedToDAO(getActivity(), db);
        grpDrLocationDAO = new GrpDrLocationDAO(getActivity(), db);
        indDrLocationDAO = new IndDrLocationDAO(getActivity(), db);
        patientDataDAO = new PatientDataDAO(getActivity(), db);
        appointmentDAO = new AppointmentDAO(getActivity(), db);
        waitAppointmentDAO = new WaitAppointmentDAO(getActivity(), db);

        // Loads the assignees whose "assigned_to" column equals the logged-in user's id; the
        // returned list is then changed in place.
        assignToData = assignedToDAO.findAllByField("assigned_to", String.valueOf(getApp().getSettings().getUserId()), null);
        // This placeholder row shows the "select one" text with type "Label" at index 0. No user
        // id is set on it, which is how onItemSelected recognises it, and isValidationSuccess
        // rejects position 0.
        AssignToData data = new AssignToData();
        data.setDoctorName(getString(R.string.spn_item_select_one));
        data.setType("Label");
        assignToData.add(0, data);

        assignToAdapter = new AssignToUsersAdapter(getActivity(), R.layout.patient_list_users_list_item, R.id.txtName, assignToData);

        // Example: the rows [Label, A with id 7, B with id 9] give a size of 3, and the loop fills
        // grpIds with {"7", "9"}.
        if (assignToData.size() > 1) {
            /**
             * Loop for all available GroupIds
             */
            grpIds = new String[assignToData.size() - 1];

            for (int i = 1; i < assignToData.size(); i++) {
                grpIds[i - 1] = String.valueOf(assignToData.get(i).getUserId());
            }
        }

        // Loads patients whose parent_id matches any id in grpIds. This full list is what the
        // patient type handler restores into the suggestion adapter for positions above 1.
        patientList = patientDataDAO.findAllByMultipleValuesForAppointments("parent_id", grpIds);
        patientNameAdapter = new PatientNameAdapter(getActivity(), R.layout.patient_list_users_list_item, R.id.txtName,
                patientList);

        // All three spinners reuse the same list item layout and text view id as the name
        // suggestions.
        patientTypeArr = getResources().getStringArray(R.array.patient_type);
        appointment_type = getResources().getStringArray(R.array.appointment_type);
        appointment_value = getResources().getStringArray(R.array.appointment_value);
        patientTypeAdapter = new ArrayAdapter<>(getActivity(), R.layout.patient_list_users_list_item, R.id.txtName, patientTypeArr);
        appontTypeAdapter = new ArrayAdapter<>(getActivity(), R.layout.patient_list_users_list_item, R.id.txtName, appointment_type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_appointments_add_layout, container, false);
        // initViews must run before populateViews, because populateViews selects items and sets
        // text on the widgets that initViews looks up.
        initViews(view);

        /**
         * Set Adapter & lister
         */
        populateViews();

        return view;
    }

    /**
     * Init Views
     *
     * @param view Parent View
     */
    public void initViews(View view) {
        spnName = (Spinner) view.findViewById(R.id.spnName);
        spnLocation = (Spinner) view.findViewById(R.id.spnLocation);
        spnPatientType = (Spinner) view.findViewById(R.id.spnPatientType);
        spnAppontType = (Spinner) view.findViewById(R.id.spnAppontType);
        txtAppontDate = (EditText) view.findViewById(R.id.txtAppontDate);
        txtContNo = (EditText) view.findViewById(R.id.txtContNo);
        txtEmailId = (EditText) view.findViewById(R.id.txtEmailId);
        txtMedDocketId = (EditText) view.findViewById(R.id.txtMedDocketId);
        txtStartTime = (EditText) view.findViewById(R.id.txtStartTime);
        txtEndTime = (EditText) view.findViewById(R.id.txtEndTime);
        txtDesc = (EditText) view.findViewById(R.id.txtDesc);
        autoTxtFName = (FontedAutoCompleteTextView) view.findViewById(R.id.autoTxtFName);
        autoTxtLName = (FontedAutoCompleteTextView) view.findViewById(R.id.autoTxtLName);
        chkWaitList = (CheckBox) view.findViewById(R.id.chkWaitList);
        chkSms = (CheckBox) view.findViewById(R.id.chkSms);
        btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
        spnName.setAdapter(assignToAdapter);
        // A count of 2 means the placeholder plus exactly one assignee, so that single assignee is
        // preselected; the same rule is used for locations and in clearData.
        if (assignToAdapter.getCount() == 2) {
            spnName.setSelection(1);
        }
        spnPatientType.setAdapter(patientTypeAdapter);
        spnAppontType.setAdapter(appontTypeAdapter);
        // Listeners for spnName and spnPatientType are attached at the end of populateViews
        // instead, after its programmatic selections.
        spnAppontType.setOnItemSelectedListener(this);
        txtAppontDate.setOnClickListener(this);
        // A threshold of 1 shows suggestions after the first typed character.
        autoTxtFName.setThreshold(1);
        autoTxtFName.setAdapter(patientNameAdapter);
        // The text watcher queries patients again on each change in onTextChanged, and the item
        // click listener copies the chosen patient into the other fields.
        autoTxtFName.addTextChangedListener(this);
        autoTxtFName.setOnItemClickListener(this);
        txtStartTime.setOnClickListener(this);
        txtEndTime.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    /**
     * Load data from db and set adapter & listener
     */
    private void populateViews() {
        // The owner and location prefill only runs when the arguments carried a doctor id.
        if (doctorId != null) {
            /**
             * Set Appt Owner
             */
            AssignToData data = null;
            try {
                // On a DAOException the stack trace is printed and data stays null, which skips
                // both the owner and the location prefill.
                data = assignedToDAO.findFirstByUserId(doctorId);
            } catch (DAOException e) {
                e.printStackTrace();
            }
            if (data != null) {
                // The match relies on AssignToData.equals. Setting drNameSelByUser to false keeps
                // the selection callback from replacing the location adapter that is built below,
                // together with its preselected location.
                for (AssignToData cData : assignToData) {
                    if (cData.equals(data)) {
                        spnName.setSelection(assignToData.indexOf(cData), true);
                        spnName.setSelected(true);

                        drNameSelByUser = false;
                    }
                }
            }

            /**
             * Fill Appt Location for that Doctor
             */
            List<DrLocationData> drLocationDatas = null;
            // This block runs only when findFirstByUserId returned a row for doctorId.
            if (data != null && data.getUserId() != null) {

                // doctorId is replaced by the user id of the matched row, which is the same id
                // onItemSelected stores.
                doctorId = data.getUserId();

                // An assignee of type "Group" reads the group location table keyed by group_id;
                // any other type reads the individual table keyed by user_id. onItemSelected makes
                // the same choice.
                if (data.getType().equals("Group")) {

                    assignToFlag = "Group";
                    drLocationDatas = grpDrLocationDAO.findAllByField("group_id",
                            String.valueOf(data.getUserId()), null);
                } else {

                    assignToFlag = "Individual";
                    drLocationDatas = indDrLocationDAO.findAllByField("user_id",
                            String.valueOf(data.getUserId()), null);
                }
                // The placeholder location with id -1 at index 0 means no location is chosen yet;
                // isValidationSuccess rejects that position.
                DrLocationData drLocationData = new DrLocationData();
                drLocationData.setLocation(getString(R.string.spn_item_select_one));
                drLocationData.setId(-1l);
                drLocationDatas.add(0, drLocationData);
                AppointmentLocationAdapter appointmentLocationAdapter = new AppointmentLocationAdapter(getActivity(),
                        R.layout.patient_list_users_list_item, R.id.txtName, drLocationDatas);
                spnLocation.setAdapter(appointmentLocationAdapter);
                // The listener is attached after the adapter, so each later selection updates
                // location and locationId.
                spnLocation.setOnItemSelectedListener(this);
                // A single real location is preselected automatically; a location passed in the
                // arguments can override it below.
                if (appointmentLocationAdapter.getCount() == 2) {
                    spnLocation.setSelection(1);
                }
            }

            /**
             * Set Appt Location
             */
            DrLocationData drLocationData = null;

            try {
                // locationId from the arguments is looked up in the table that matches the owner's
                // type; a DAOException leaves drLocationData null, and no location is preselected.
                if (data != null && !isEmpty(locationId)) {
                    if (data.getType().equals("Group")) {
                        drLocationData = grpDrLocationDAO.findFirstByField("location_id", locationId);
                    } else {
                        drLocationData = indDrLocationDAO.findFirstByField("location_id", locationId);
                    }
                }
            } catch (DAOException e) {
                e.printStackTrace();
            }

            if (drLocationDatas != null) {
                if (drLocationData != null) {
                    for (DrLocationData cData : drLocationDatas) {
                        // Selects the row equal to the looked-up location without animation,
                        // replacing the automatic single-location choice made above.
                        if (cData.equals(drLocationData)) {
                            spnLocation.setSelection(drLocationDatas.indexOf(cData), false);
                        }
                    }
                }
            }

        }

        // Attached only now, so the name spinner's selection handling starts after the owner
        // prefill above.
        spnName.setOnItemSelectedListener(this);

        // Example: a currentTime of 10:45 gives a date in dd-MM-yyyy form, a start of "10:45 AM"
        // and an end of "11:15 AM", with hours=10, mins=45, endHours=11 and endMins=15.
        if (currentTime != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aa");
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(currentTime);
            Calendar endtimeCal = (Calendar) cal.clone();
            endtimeCal.add(Calendar.MINUTE, 30);
            year = cal.get(Calendar.YEAR);
            monthOfYear = cal.get(Calendar.MONTH);
            dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
            hours = cal.get(Calendar.HOUR_OF_DAY);
            mins = cal.get(Calendar.MINUTE);
            endHours = endtimeCal.get(Calendar.HOUR_OF_DAY);
            endMins = endtimeCal.get(Calendar.MINUTE);
            txtAppontDate.setText(sdf.format(cal.getTime()));
            txtStartTime.setText(timeFormat.format(cal.getTime()));
            txtEndTime.setText(timeFormat.format(endtimeCal.getTime()));
        }

        if (userId != null) {
            PatientData data;
            try {
                // The id is tried first as a user id and then as a primary key, because
                // onItemClick stores getUserId or falls back to getId, so userId can hold either
                // one.
                data = patientDataDAO.findFirstByUserId(userId);
                if (data == null) {
                    data = patientDataDAO.findByPrimaryKey(userId);
                }
                if (data != null) {
                    // Patient type position 2 and appointment type position 1 are selected without
                    // animation. patnTypeSelByUser is set to false so the patient type callback
                    // that follows does not call clearOldPatientData and wipe the fields filled
                    // below.
                    spnPatientType.setSelection(2, false);
                    patnTypeSelByUser = false;
                    spnAppontType.setSelection(1, false);

                    patientId = data.getPatientId();
                    autoTxtFName.setText(data.getfName());
                    autoTxtLName.setText(data.getlName());
                    // The mobile number is preferred and the contact number is the fallback, the
                    // same rule onItemClick uses.
                    String contactNo = data.getMobileNo() != null ? data.getMobileNo() : data.getContactNo();
                    txtContNo.setText(contactNo);
                    txtEmailId.setText(data.getEmailId());
                    txtMedDocketId.setText(data.getMedDocketId());
                }
            } catch (DAOException e) {
                e.printStackTrace();
            }
        }
        // Attached after the prefill, so the first selection it reports is the one set above.
        spnPatientType.setOnItemSelectedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtAppontDate:
                showDatePickerDialog();
                break;

            case R.id.txtStartTime:
                showTimePickerDialog(0);
                break;

            case R.id.txtEndTime:
                showTimePickerDialog(1);
                break;

            case R.id.btnSubmit:
                // Validation runs first. A wait-listed booking then skips the availability check,
                // and for any other booking a false availability result opens a dialog that can
                // still submit.
                if (isValidationSuccess()) {
                    /**
                     * Check entered time is falling under Doctor's Availability or not. If not, then display a message
                     * and let the user decide to continue with his/her decision or not.
                     */
                    if (chkWaitList.isChecked()) {
                        // Wait-listed appointments skip the availability check
                    } else {
                        boolean isAvailabilityOfDoctor = isDoctorAvailable();
                        if (!isAvailabilityOfDoctor) {
                            showDoctorUnAvailabilityDialog();
                            // Returning here leaves the save to the dialog's OK button, so
                            // submitDetails runs at most once per click.
                            return;
                        }
                    }
                    submitDetails();
                }
                break;
        }
    }

    /**
     * OK saves the appointment even though it falls outside the doctor's hours; Cancel only closes
     * the dialog and leaves the form as it is.
     */
    public void showDoctorUnAvailabilityDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.doc_unavailable_msg_for_appointment);
        builder.setPositiveButton(R.string.lbl_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitDetails();
            }
        });
        builder.setNegativeButton(R.string.lbl_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Parses the displayed start and end times and the date, loads the location row for locationId
     * from the table chosen by assignToFlag, and tests whether the appointment fits either of that
     * weekday's two windows. Any exception is printed and ends in false, which leads to the
     * unavailable dialog.
     */
    public boolean isDoctorAvailable() {

        // Every switch branch returns, so this value is returned only after an exception has been
        // caught.
        boolean isEventDateAndTimeValid = false;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        SimpleDateFormat simpleFormat = new SimpleDateFormat("EEEE");
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aa");
        SimpleDateFormat timeFormat1 = new SimpleDateFormat("HH:mm");
        try {
            // The times carry only a time of day, and so do the "HH:mm" window times parsed below,
            // so the comparisons are on time of day alone and ignore the appointment date.
            Date startTime = timeFormat.parse(txtStartTime.getText().toString());
            Date endTime = timeFormat.parse(txtEndTime.getText().toString());
            Date dateFormatDate = simpleDateFormat.parse(txtAppontDate.getText().toString());

            Calendar cal = Calendar.getInstance();
            cal.setTime(dateFormatDate);
            // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Each case below reads
            // that day's window fields of the location row.
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);


            Calendar startCal = Calendar.getInstance();
            Calendar endCal = Calendar.getInstance();

            // Calendars are used for comparison: after, before and equals compare the instants of
            // calendars that are both built with Calendar.getInstance.
            startCal.setTime(startTime);
            endCal.setTime(endTime);

            DrLocationData drLocationData = null;
            if (assignToFlag.equals("Group")) {
                drLocationData = grpDrLocationDAO.findFirstByField("location_id", String.valueOf(locationId));
            } else {
                drLocationData = indDrLocationDAO.findFirstByField("location_id", String.valueOf(locationId));
            }

            Calendar mon1fStartTime = Calendar.getInstance();
            Calendar mon1fEndTime = Calendar.getInstance();
            Calendar mon2fStartTime = Calendar.getInstance();
            Calendar mon2fEndTime = Calendar.getInstance();

            // Case 2 is Monday and reads the Mon fields; each following case moves one weekday on,
            // and case 1 reads the Sunday fields.
            switch (dayOfWeek) {
                case 2:

                    System.out.println(timeFormat1.parse(drLocationData.getMonFrmTime1()));
                    System.out.println(timeFormat1.parse(drLocationData.getMonToTime1()));
                    System.out.println(timeFormat1.parse(drLocationData.getMonFrmTime2()));
                    System.out.println(timeFormat1.parse(drLocationData.getMonToTime2()));

                    mon1fStartTime.setTime(timeFormat1.parse(drLocationData.getMonFrmTime1()));
                    mon1fEndTime.setTime(timeFormat1.parse(drLocationData.getMonToTime1()));
                    mon2fStartTime.setTime(timeFormat1.parse(drLocationData.getMonFrmTime2()));
                    mon2fEndTime.setTime(timeFormat1.parse(drLocationData.getMonToTime2()));

                    // && binds tighter than ||, so this reads as (fits window 1) or (fits window
                    // 2), and both ends are inclusive. Example: windows 09:00–13:00 and
                    // 14:00–18:00 accept 10:00–10:30, but reject 12:45–13:15, which fits neither.
                    if ((startCal.after(mon1fStartTime) || startCal.equals(mon1fStartTime)) && (endCal.before(mon1fEndTime) || endCal.equals(mon1fEndTime))
                            || (startCal.after(mon2fStartTime) || startCal.equals(mon2fStartTime)) && (endCal.before(mon2fEndTime) || endCal.equals(mon2fEndTime))) {
                        System.out.println("True");
                        return true;
                    } else {
                        System.out.println("False");
                        return false;
                    }
                case 3:
                    mon1fStartTime.setTime(timeFormat1.parse(drLocationData.getTuesFrmTime1()));
                    mon1fEndTime.setTime(timeFormat1.parse(drLocationData.getTuesToTime1()));
                    mon2fStartTime.setTime(timeFormat1.parse(drLocationData.getTuesFrmTime2()));
                    mon2fEndTime.setTime(timeFormat1.parse(drLocationData.getTuesToTime2()));

                    if ((startCal.after(mon1fStartTime) || startCal.equals(mon1fStartTime)) && (endCal.before(mon1fEndTime) || endCal.equals(mon1fEndTime))
                            || (startCal.after(mon2fStartTime) || startCal.equals(mon2fStartTime)) && (endCal.before(mon2fEndTime) || endCal.equals(mon2fEndTime))) {
                        System.out.println("True");
                        return true;
                    } else {
                        System.out.println("False");
                        return false;
                    }
                case 4:
                    mon1fStartTime.setTime(timeFormat1.parse(drLocationData.getWedFrmTime1()));
                    mon1fEndTime.setTime(timeFormat1.parse(drLocationData.getWedToTime1()));
                    mon2fStartTime.setTime(timeFormat1.parse(drLocationData.getWedFrmTime2()));
                    mon2fEndTime.setTime(timeFormat1.parse(drLocationData.getWedToTime2()));

                    if ((startCal.after(mon1fStartTime) || startCal.equals(mon1fStartTime)) && (endCal.before(mon1fEndTime) || endCal.equals(mon1fEndTime))
                            || (startCal.after(mon2fStartTime) || startCal.equals(mon2fStartTime)) && (endCal.before(mon2fEndTime) || endCal.equals(mon2fEndTime))) {
                        System.out.println("True");
                        return true;
                    } else {
                        System.out.println("False");
                        return false;
                    }
                case 5:
                    mon1fStartTime.setTime(timeFormat1.parse(drLocationData.getThursFrmTime1()));
                    mon1fEndTime.setTime(timeFormat1.parse(drLocationData.getThursToTime1()));
                    mon2fStartTime.setTime(timeFormat1.parse(drLocationData.getThursFrmTime2()));
                    mon2fEndTime.setTime(timeFormat1.parse(drLocationData.getThursToTime2()));

                    if ((startCal.after(mon1fStartTime) || startCal.equals(mon1fStartTime)) && (endCal.before(mon1fEndTime) || endCal.equals(mon1fEndTime))
                            || (startCal.after(mon2fStartTime) || startCal.equals(mon2fStartTime)) && (endCal.before(mon2fEndTime) || endCal.equals(mon2fEndTime))) {
                        System.out.println("True");
                        return true;
                    } else {
                        System.out.println("False");
                        return false;
                    }
                case 6:
                    mon1fStartTime.setTime(timeFormat1.parse(drLocationData.getFriFrmTime1()));
                    mon1fEndTime.setTime(timeFormat1.parse(drLocationData.getFriToTime1()));
                    mon2fStartTime.setTime(timeFormat1.parse(drLocationData.getFriFrmTime2()));
                    mon2fEndTime.setTime(timeFormat1.parse(drLocationData.getFriToTime2()));

                    if ((startCal.after(mon1fStartTime) || startCal.equals(mon1fStartTime)) && (endCal.before(mon1fEndTime) || endCal.equals(mon1fEndTime))
                            || (startCal.after(mon2fStartTime) || startCal.equals(mon2fStartTime)) && (endCal.before(mon2fEndTime) || endCal.equals(mon2fEndTime))) {
                        System.out.println("True");
                        return true;
                    } else {
                        System.out.println("False");
                        return false;
                    }
                case 7:
                    mon1fStartTime.setTime(timeFormat1.parse(drLocationData.getSatFrmTime1()));
                    mon1fEndTime.setTime(timeFormat1.parse(drLocationData.getSatToTime1()));
                    mon2fStartTime.setTime(timeFormat1.parse(drLocationData.getSatFrmTime2()));
                    mon2fEndTime.setTime(timeFormat1.parse(drLocationData.getSatToTime2()));

                    // Same test as the other days; here the brackets spell out the grouping that
                    // operator precedence gives the other cases.
                    if (
                            ((startCal.after(mon1fStartTime) || startCal.equals(mon1fStartTime)) && (endCal.before(mon1fEndTime) || endCal.equals(mon1fEndTime)))
                            || ((startCal.after(mon2fStartTime) || startCal.equals(mon2fStartTime)) && (endCal.before(mon2fEndTime) || endCal.equals(mon2fEndTime)))) {
                        System.out.println("True");
                        return true;
                    } else {
                        System.out.println("False");
                        return false;
                    }
                case 1:
                    mon1fStartTime.setTime(timeFormat1.parse(drLocationData.getSunFrmTime1()));
                    mon1fEndTime.setTime(timeFormat1.parse(drLocationData.getSunToTime1()));
                    mon2fStartTime.setTime(timeFormat1.parse(drLocationData.getSunFrmTime2()));
                    mon2fEndTime.setTime(timeFormat1.parse(drLocationData.getSunToTime2()));
                    if ((startCal.after(mon1fStartTime) || startCal.equals(mon1fStartTime)) && (endCal.before(mon1fEndTime) || endCal.equals(mon1fEndTime))
                            || (startCal.after(mon2fStartTime) || startCal.equals(mon2fStartTime)) && (endCal.before(mon2fEndTime) || endCal.equals(mon2fEndTime))) {
                        System.out.println("True");
                        return true;
                    } else {
                        System.out.println("False");
                        return false;
                    }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (DAOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isEventDateAndTimeValid;
    }

    /**
     * Submit Appointment Details
     */
    private void submitDetails() {

        // Builds one AppointmentData from the form fields and from the state kept in fields: the
        // ids, the doctor, the location and the picked times.
        AppointmentData data = new AppointmentData();
        data.setActiveLoginId(getApp().getSettings().getUserId());
        // Patient User Id
        data.setUserId(userId);

        data.setPatientId(patientId);

        data.setParentId(getApp().getSettings().getParentId());

        int pos = spnAppontType.getSelectedItemPosition();
        // Example: appointment type position 2 reads appointment_value[2] and parses it as a Long;
        // validation has already rejected position 0.
        Long appointment_value_long = Long.valueOf(appointment_value[pos]);
        data.setAppTypeId(appointment_value_long);
        data.setAppointmentId(null);

        data.setfName(autoTxtFName.getText().toString());
        data.setlName(autoTxtLName.getText().toString());
        data.setContactNo(txtContNo.getText().toString());
        data.setMedDocketId(txtMedDocketId.getText().toString());
        data.setDescription(txtDesc.getText().toString());

        data.setDoctorId(doctorId);
        data.setDoctorName(spnName.getSelectedItem().toString());
        data.setEmailId(txtEmailId.getText().toString());

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        // If the date text fails to parse, the error is printed and cal keeps the current date and
        // time before the hours and minutes are overwritten.
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(sdf.parse(txtAppontDate.getText().toString()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Example: hours=14 and mins=30 give a start of "yyyy-MM-dd 14:30:00.000" on the entered
        // date; the end time is then formatted from the same calendar, so it always falls on the
        // same date.
        cal.set(Calendar.HOUR_OF_DAY, hours);
        cal.set(Calendar.MINUTE, mins);
        String startTime = dateFormat.format(cal.getTime());
        data.setStartTime(startTime);
        cal.set(Calendar.HOUR_OF_DAY, endHours);
        cal.set(Calendar.MINUTE, endMins);
        String endTime = dateFormat.format(cal.getTime());
        data.setEndTime(endTime);

        data.setFlag(assignToFlag);

        // A NullPointerException is thrown here if no spnLocation selection has ever set location.
        data.setLocationColor(location.getColor());
        data.setLocationId(location.getLocationId());
        data.setDeleted(false);
        data.setActive(true);

        // SMS is set only when the box is checked; otherwise the value keeps whatever default
        // AppointmentData has.
        if (chkSms.isChecked()) {
            data.setSms(true);
        }

        data.setDateCreated(getCurrentDate());
        data.setDateModified(null);
        data.setFresh(true);

        try {
            long rowId = -1;
            // A wait-listed booking is marked as waiting and goes to the wait-list DAO, and any
            // other booking goes to the appointment DAO. A row id of -1 shows the failure toast,
            // any other id shows success and clears the form, and a DAOException is only printed.
            if (chkWaitList.isChecked()) {
                data.setWait(true);
                rowId = waitAppointmentDAO.createOrUpdate(data);
            } else {
                rowId = appointmentDAO.createOrUpdate(data);
            }
            if (rowId != -1) {
                shortToast(getString(R.string.appointment_add_success_sync_to_update_appointment));
                clearData();
            } else {
                shortToast(getString(R.string.appointment_add_failure_msg));
            }

        } catch (DAOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Form Validation
     *
     * @return validation Success
     */
    private boolean isValidationSuccess() {
        // Checks run in this order and stop at the first failure, which shows a toast or an inline
        // error on the field. Names must match letters, dots and spaces only, so "Ann Marie"
        // passes and "O'Neil" fails. A contact number is required when wait-list or SMS is
        // checked, and the time fields are only checked for emptiness because their values are
        // checked when picked.
        if (spnName.getSelectedItemPosition() == 0) {
            shortToast(getString(R.string.doc_name_req));
        } else if (spnLocation.getSelectedItemPosition() == 0) {
            shortToast(getString(R.string.doc_location_req));
        } else if (spnPatientType.getSelectedItemPosition() == 0) {
            shortToast(getString(R.string.patient_type_req));
        } else if (spnAppontType.getSelectedItemPosition() == 0) {
            shortToast(getString(R.string.appoint_type_req));
        } else if (isEmpty(txtAppontDate.getText().toString())) {
            shortToast(getString(R.string.appoint_date_req));
        } else if (isEmpty(autoTxtFName.getText().toString())) {
            autoTxtFName.setFocusableInTouchMode(true);
            autoTxtFName.requestFocus();
            autoTxtFName.setError(getSpanStringBuilder(getString(R.string.first_name_req_err_msg)));
        } else if (!autoTxtFName.getText().toString().matches("[a-zA-Z. ]+")) {
            autoTxtFName.setFocusableInTouchMode(true);
            autoTxtFName.requestFocus();
            autoTxtFName.setError(getSpanStringBuilder(getString(R.string.name_invalid_err_msg)));
        } else if (isEmpty(autoTxtLName.getText().toString())) {
            shortToast(getString(R.string.last_name_req_err_msg));
        } else if (!autoTxtLName.getText().toString().matches("[a-zA-Z. ]+")) {
            shortToast(getString(R.string.name_invalid_err_msg));
        } else if (isEmpty(txtStartTime.getText().toString())) {
            shortToast(getString(R.string.time_invalid_err_msg));
        } else if (isEmpty(txtEndTime.getText().toString())) {
            shortToast(getString(R.string.end_time_invalid_err_msg));
        } else if (chkWaitList.isChecked() && isEmpty(txtContNo.getText().toString())) {
            txtContNo.setFocusableInTouchMode(true);
            txtContNo.requestFocus();
            txtContNo.setError(getSpanStringBuilder(getString(R.string.cont_num_req)));
        } else if (chkSms.isChecked() && isEmpty(txtContNo.getText().toString())) {
            txtContNo.setFocusableInTouchMode(true);
            txtContNo.requestFocus();
            txtContNo.setError(getSpanStringBuilder(getString(R.string.cont_num_req)));
        } else {
            return true;
        }

        return false;
    }

    /**
     * Clear Field Values
     */
    private void clearData() {

        // Uses the same rule as initViews: when only one real assignee or location exists it stays
        // selected after clearing, and otherwise the placeholder is shown.
        if (assignToAdapter.getCount() == 2) {
            spnName.setSelection(1);
        } else {
            spnName.setSelection(0);
        }

        if (spnLocation.getAdapter().getCount() == 2) {
            spnLocation.setSelection(1);
        } else {
            spnLocation.setSelection(0);
        }

        // Patient type and appointment type go back to their placeholders, and the text fields and
        // both check boxes are emptied for the next booking.
        spnPatientType.setSelection(0);
        spnAppontType.setSelection(0);
        txtAppontDate.setText(null);
        autoTxtFName.setText(null);
        autoTxtLName.setText(null);
        txtContNo.setText(null);
        txtEmailId.setText(null);
        txtMedDocketId.setText(null);
        chkWaitList.setChecked(false);
        chkSms.setChecked(false);
        txtStartTime.setText(null);
        txtEndTime.setText(null);
        txtDesc.setText(null);
    }

    /**
     * Show DatePickerDialog option
     */
    private void showDatePickerDialog() {
        // The picker always opens at today's date, not at the date already in the form; the result
        // arrives in onDateSet.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
        datePickerDialog.show();
    }

    /**
     * Show TimePickerDailog option
     */
    private void showTimePickerDialog(int flag) {
        Calendar c = Calendar.getInstance();
        int hours = c.get(Calendar.HOUR_OF_DAY);
        int mins = c.get(Calendar.MINUTE);

        // The flag records which field is being picked for onTimeSet; the dialog opens at the
        // current time in 12-hour mode, because its last argument is false.
        timePickFlag = flag;
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), this, hours, mins, false);
        timePickerDialog.show();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.spnName:
                // A null user id means the placeholder row was chosen, which clears doctorId and
                // assignToFlag; a real assignee sets both and loads its locations.
                AssignToData data = (AssignToData) parent.getItemAtPosition(position);
                if (data.getUserId() != null) {

                    doctorId = data.getUserId();
                    List<DrLocationData> drLocationDatas = null;

                    if (data.getType().equals("Group")) {

                        assignToFlag = "Group";
                        drLocationDatas = grpDrLocationDAO.findAllByField("group_id",
                                String.valueOf(data.getUserId()), null);
                    } else {

                        assignToFlag = "Individual";
                        drLocationDatas = indDrLocationDAO.findAllByField("user_id",
                                String.valueOf(data.getUserId()), null);
                    }

                    // When the selection came from populateViews, the flag is false and the
                    // location adapter and preselection built there are kept; the flag is then set
                    // back so later user selections rebuild the locations.
                    if (drNameSelByUser) {
                        DrLocationData drLocationData = new DrLocationData();
                        drLocationData.setLocation(getString(R.string.spn_item_select_one));
                        drLocationData.setId(-1l);
                        drLocationDatas.add(0, drLocationData);
                        AppointmentLocationAdapter appointmentLocationAdapter = new AppointmentLocationAdapter(getActivity(),
                                R.layout.patient_list_users_list_item, R.id.txtName, drLocationDatas);
                        spnLocation.setAdapter(appointmentLocationAdapter);
                        spnLocation.setOnItemSelectedListener(this);
                        if (appointmentLocationAdapter.getCount() == 2) {
                            spnLocation.setSelection(1);
                        }
                    }
                    drNameSelByUser = true;
                } else {
                    doctorId = null;
                    assignToFlag = null;
                }
                break;
            case R.id.spnLocation:
                // Also reached for the placeholder row, so locationId becomes the string form of
                // whatever getLocationId returns for it.
                location = (DrLocationData) parent.getItemAtPosition(position);
                locationId = String.valueOf(location.getLocationId());
                break;
            case R.id.spnPatientType:
                // Positions 0 and 1 empty the suggestions, detach the watcher and make last name
                // and email editable for typing. Any other position restores patientList and the
                // watcher and makes those two fields not focusable, so they are filled from a
                // chosen suggestion.
                if (position == 0 || position == 1) {
                    List<PatientData> patients = new ArrayList<>();
                    autoTxtFName.removeTextChangedListener(this);
                    patientNameAdapter.setPatientData(patients);
                    patientNameAdapter.notifyDataSetChanged();
                    autoTxtLName.setFocusableInTouchMode(true);
                    txtEmailId.setFocusableInTouchMode(true);
                } else {
                    List<PatientData> patients = patientList;
                    autoTxtFName.addTextChangedListener(this);
                    patientNameAdapter.setPatientData(patients);
                    patientNameAdapter.notifyDataSetChanged();
                    autoTxtLName.setFocusableInTouchMode(false);
                    txtEmailId.setFocusableInTouchMode(false);
                }
                // Each patient type change made by the user clears the previous patient's ids and
                // fields; a programmatic change made by populateViews skips this once.
                if (patnTypeSelByUser) {
                    clearOldPatientData();
                }
                patnTypeSelByUser = true;
                break;
            case R.id.spnAppontType:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Only a date that passes validation is stored and shown.
        if (isFutureEventDateSelectedValid(year, monthOfYear, dayOfMonth)) {
            DecimalFormat mFormat = new DecimalFormat("00");

            this.year = year;
            this.monthOfYear = monthOfYear;
            this.dayOfMonth = dayOfMonth;

            String day = mFormat.format(dayOfMonth);
            // The picker month is zero-based, so it is padded after adding 1; for example day 5
            // with month index 2 shows as "05-03-" followed by the year.
            String month = mFormat.format(monthOfYear + 1);

            String textDateToDisplay = day + "-" + month + "-" + year;
            txtAppontDate.setText(textDateToDisplay);
            txtAppontDate.setError(null);

            // Both displayed times are cleared so they are picked again and checked against the
            // new date; hours, mins, endHours and endMins keep their old values until then.
            txtStartTime.setText(null);
            txtEndTime.setText(null);

        }
    }

    /**
     * Validation for date
     *
     * @param year        Year
     * @param monthOfYear Month
     * @param dayOfMonth  day
     * @return date success, else false
     */
    @Override
    public boolean isFutureEventDateSelectedValid(int year, int monthOfYear, int dayOfMonth) {
        // Rejects any date before today. If no start time has been picked, any date from today
        // onward is accepted. Otherwise the date is combined with the stored start hours and
        // minutes and compared with now; Calendar.compareTo gives -1, 0 or 1, so a date and time
        // earlier than now is rejected. Example: at 15:00, choosing today with a start of 14:00
        // fails, and a start of 16:00 passes.
        Calendar c = Calendar.getInstance();
        int c_year = c.get(Calendar.YEAR);
        int c_month = c.get(Calendar.MONTH);
        int c_day = c.get(Calendar.DAY_OF_MONTH);
        if (year < c_year) {
            shortToast(getString(R.string.date_invalid_err_msg));
        } else if (monthOfYear < c_month && year == c_year) {
            shortToast(getString(R.string.date_invalid_err_msg));
        } else if (dayOfMonth < c_day && year == c_year && monthOfYear == c_month) {
            shortToast(getString(R.string.date_invalid_err_msg));
        } else {
            if (isEmpty(txtStartTime.getText().toString())) {
                return true;
            } else {
                Calendar selectedC = Calendar.getInstance();
                selectedC.set(year, monthOfYear, dayOfMonth, hours, mins);
                int status = selectedC.compareTo(c);

                if (status == -1) {
                    shortToast(getString(R.string.date_invalid_err_msg));
                } else if (status == 1) {
                    return true;
                } else if (status == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.e(TAG, "User input: " + s);
        // Text set by choosing a suggestion is ignored, so the suggestion list is not replaced
        // while the choice is applied.
        if (autoTxtFName.isPerformingCompletion()) {
            // An item has been selected from the list. Ignore.
            return;
        }

        // With a doctor chosen, suggestions are replaced by patients whose parent_id equals
        // doctorId, filtered by the typed text after StringUtils.safe; without a doctor, the
        // current list stays.
        if (doctorId != null) {
            List<PatientData> data = patientDataDAO.findAllByFieldForAppointments("parent_id",
                    String.valueOf(doctorId), StringUtils.safe(s.toString()));
            patientNameAdapter.setPatientData(data);
            patientNameAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    // On Selecting the data from DropDownList
    // we will fill up our other EditText Fields
    @Override
    public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
        // Copies the chosen patient into the form. userId falls back to the record's own id when
        // it has no user id, the same two cases that populateViews looks up.
        PatientData clickedItem = (PatientData) parent.getItemAtPosition(position);

        if (clickedItem != null) {

            userId = (clickedItem.getUserId() != null) ? clickedItem.getUserId() : clickedItem.getId();
            patientId = clickedItem.getPatientId();
            autoTxtLName.setText(clickedItem.getlName());
            String contactNo = clickedItem.getMobileNo() != null ? clickedItem.getMobileNo() : clickedItem.getContactNo();
            txtContNo.setText(contactNo);
            txtEmailId.setText(clickedItem.getEmailId());
            txtMedDocketId.setText(clickedItem.getMedDocketId());
        } else {
            patientId = null;
        }
    }

    /**
     * Resets userId and patientId along with the fields, so a later save does not carry the
     * previous patient's ids.
     */
    public void clearOldPatientData() {
        userId = null;
        patientId = null;
        autoTxtFName.setText(null);
        autoTxtLName.setText(null);
        txtContNo.setText(null);
        txtEmailId.setText(null);
        txtMedDocketId.setText(null);
    }

    @Override
    public void onTimeSet(TimePicker view, int hours, int mins) {
        // Only a valid pick replaces hours/mins or endHours/endMins, which submitDetails and the
        // other checks use.
        if (timePickFlag == 0) {

            if (isStartTimeSelectedValid(hours, mins)) {
                this.hours = hours;
                this.mins = mins;
                String time = updateTime(hours, mins);
                txtStartTime.setText(time);
                txtEndTime.setText(null);
            } else {
                shortToast(getString(R.string.time_invalid_err_msg));
            }
        } else if (timePickFlag == 1) {
            // The new end time is written to the fields before validation because
            // isEndTimeSelectedValid's helpers read endHours and endMins, not their arguments; the
            // old values are restored if the check fails.
            int oldEndHours = this.endHours;
            int oldEndMins = this.endMins;
            this.endHours = hours;
            this.endMins = mins;
            if (isEndTimeSelectedValid(hours, mins)) {
                String time = updateTime(hours, mins);
                txtEndTime.setText(time);
            } else {
                this.endHours = oldEndHours;
                this.endMins = oldEndMins;
                shortToast(getString(R.string.end_time_invalid_err_msg));
            }
        }
    }

    // Rejects a start time earlier than now when the appointment date is today
    public boolean isStartTimeSelectedValid(int hours, int mins) {

        // Compares minutes since midnight, and only when the form's date is today. Example: 9:05
        // is 545 and 10:00 now is 600, so it is rejected; the current minute itself is accepted.
        // With no date entered, any time passes.
        boolean isEventDateAndTimeValid = true;

        if (isEmpty(txtAppontDate.getText().toString())) {
            return true;
        } else {
            if (isDateSetIsCurrentDate(year, monthOfYear, dayOfMonth)) {
                Calendar c = Calendar.getInstance();
                int c_hours = c.get(Calendar.HOUR_OF_DAY);
                int c_mins = c.get(Calendar.MINUTE);

                long selectedTime = hours * 60 + mins;
                long currentTime = c_hours * 60 + c_mins;
                System.out.println((selectedTime == currentTime) + " " + selectedTime + " " + currentTime);
                if (selectedTime < currentTime) {
                    isEventDateAndTimeValid = false;
                }
            }
        }
        return isEventDateAndTimeValid;
    }

    public boolean isDateSetIsCurrentDate(int year, int monthOfYear, int dayOfMonth) {
        // True only when day, month and year all equal today's; monthOfYear must be zero-based,
        // like Calendar.MONTH.
        boolean isDateValid = false;
        Calendar cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);
        int currentMonth = cal.get(Calendar.MONTH);
        int currentDay = cal.get(Calendar.DAY_OF_MONTH);

        if (dayOfMonth == currentDay && year == currentYear && monthOfYear == currentMonth) {
            isDateValid = true;
        }
        return isDateValid;

    }

    /**
     * The arguments are not read: onTimeSet has already copied them into endHours and endMins.
     * With no date entered, any end time passes; otherwise the end must not be in the past and
     * must come after the start.
     */
    public boolean isEndTimeSelectedValid(int hourOfDay, int minute) {

        if (isEmpty(txtAppontDate.getText().toString())) {
            return true;
        } else {

            return isEndDateGreaterThanCurrentDate() && isEndTimeGreaterThanStartTime();
        }
    }

    public boolean isEndDateGreaterThanCurrentDate() {
        // Builds the picked date with the end time of day and compares it with now; an end later
        // than or equal to now passes, and an earlier one fails.
        Calendar c = Calendar.getInstance();
        Calendar selectedC = Calendar.getInstance();
        selectedC.set(year, monthOfYear, dayOfMonth, endHours, endMins);
        int status = selectedC.compareTo(c);

        if (status == -1) {
            return false;
        } else if (status == 1) {
            return true;
        } else if (status == 0) {
            return true;
        }
        return false;
    }

    public boolean isEndTimeGreaterThanStartTime() {

        // Both calendars share the picked date, so only the times differ. The end must be strictly
        // later: a 10:00 start with a 10:00 end fails, and with a 10:15 end passes.
        Calendar firstDate = Calendar.getInstance();
        firstDate.set(year, monthOfYear, dayOfMonth, endHours, endMins);
        Calendar secondDate = Calendar.getInstance();
        secondDate.set(year, monthOfYear, dayOfMonth, hours, mins);

        int status = firstDate.compareTo(secondDate);
        if (status == -1) {
            return false;
        } else if (status == 1) {
            return true;
        } else if (status == 0) {
            return false;
        }
        return false;
    }

    private String updateTime(int hours, int mins) {
        // Converts a 24-hour time to the 12-hour display that isDoctorAvailable parses with "hh:mm
        // aa": 0 becomes 12 AM, 12 stays 12 PM, and 13 to 23 lose 12 and become PM. Examples:
        // 13:05 gives "01:05 PM" and 0:30 gives "12:30 AM".
        DecimalFormat mFormat = new DecimalFormat("00");
        String timeSet = "AM";
        if (hours > 12) {
            hours -= 12;
            timeSet = "PM";
        } else if (hours == 0) {
            hours += 12;
        } else if (hours == 12) {
            timeSet = "PM";
        } else {
            timeSet = "AM";
        }

        String minutes = "";
        // The minutes are padded by hand here, while the DecimalFormat pads the hour to two
        // digits.
        if (mins < 10)
            minutes = "0" + mins;
        else
            minutes = String.valueOf(mins);

        return mFormat.format(hours) + ":" + minutes + " " + timeSet;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the database shared by every DAO after the superclass teardown; none of the DAOs
        // can be used after this.
        if (db != null && db.isOpen()) {
            db.close();
        }
    }
}

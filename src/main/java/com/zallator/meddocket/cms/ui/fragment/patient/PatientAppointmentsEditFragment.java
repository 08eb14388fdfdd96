/*
 * Loads one appointment by the id passed in the arguments, shows it in an edit form, and saves the
 * edited form back to the database. onCreate opens one readable database, builds the DAOs, and
 * builds the adapters for doctors, patients, patient types and appointment types. onCreateView
 * binds the widgets, then populateViews copies the record into them and loads the locations of the
 * record's doctor. The date and time pickers write the chosen date and times into fields, and
 * submitDetails combines those into timestamp strings. On submit, the form is validated first;
 * unless the wait list is ticked, the slot is checked against the location's weekly hours before
 * the record is written to the appointment table or moved to the wait table.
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
import com.zallator.meddocket.cms.dao.AppointmentTypeDAO;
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The fragment is its own listener for clicks, spinner selections, autocomplete picks, both
 * pickers and first-name typing, so onClick and onItemSelected switch on the view id to tell the
 * sources apart.
 */
public class PatientAppointmentsEditFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemSelectedListener,
		AdapterView.OnItemClickListener,
		DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
		TextWatcher {

	public static final String TAG = "PatientAppointEditFrag";

	/**
	 * Doctors assigned to the logged-in user, with a "select one" label at index 0. The label has
	 * no user id, and spinner position 0 therefore means no doctor is chosen.
	 */
	private List<AssignToData> assignToData;
	private Long patientId;
	private Long id;
	private List<PatientData> patientList;
	private String[] patientTypeArr;
	/**
	 * User ids of the assigned doctors, without the label. It stays null when the list holds only
	 * the label.
	 */
	private String[] grpIds;
	/**
	 * User id of the chosen doctor. populateViews and the name spinner set it, and it is cleared
	 * when the label is chosen. onTextChanged uses it to query patients, and onItemSelected uses
	 * it to skip reloading the same doctor.
	 */
	private Long doctorId;
	/**
	 * Either "Group" or "Individual". It decides whether the group or the individual location DAO
	 * is queried, and it is stored as the appointment's flag on submit.
	 */
	private String assignToFlag;
	private Spinner spnName;
	private Spinner spnLocation;
	private Spinner spnPatientType;
	private Button btnSubmit;
	private Spinner spnAppontType;

	private EditText txtAppontDate;
	private EditText txtContNo;
	private EditText txtEmailId;
	private EditText txtMedDocketId;
	private EditText txtStartTime;
	private EditText txtEndTime;
	private EditText txtDesc;
	private CheckBox chkWaitList;
	private CheckBox chkSms;

	private FontedAutoCompleteTextView autoTxtFName;
	private FontedAutoCompleteTextView autoTxtLName;

	/**
	 * Parallel to appointment_type: the spinner position i of an appointment type maps to the id
	 * at appointment_value[i].
	 */
	private String[] appointment_value;
	private String[] appointment_type;

	private ArrayAdapter<String> patientTypeAdapter;
	private PatientNameAdapter patientNameAdapter;
	private ArrayAdapter<String> appontTypeAdapter;
	private AssignToUsersAdapter assignToAdapter;
	private AppointmentLocationAdapter locationAdapter;
	/**
	 * Start and end times in 24-hour form. A value of -1 means not picked yet, and submitDetails
	 * then keeps the parsed date's time.
	 */
	private int hours = -1;
	private int mins = -1;
	private int endHours = -1;
	private int endMins = -1;
	/**
	 * The appointment date as Calendar fields, so monthOfYear is zero-based.
	 */
	private int year;
	private int monthOfYear;
	private int dayOfMonth;

	/**
	 * 0 when the start-time picker is open and 1 for the end-time picker. It is set before the
	 * dialog shows and read in onTimeSet.
	 */
	private int timePickFlag;

	private Long locationId;
	/**
	 * The location item last selected in the location spinner. submitDetails reads its color and
	 * location id.
	 */
	private DrLocationData location;

	private AssignedToDAO assignedToDAO;
	private GrpDrLocationDAO grpDrLocationDAO;
	private IndDrLocationDAO indDrLocationDAO;
	private PatientDataDAO patientDataDAO;
	private AppointmentTypeDAO appTypeDAO;
	/**
	 * Backs the location spinner. A label with id -1 sits at index 0, so position 0 means no
	 * location is chosen.
	 */
	List<DrLocationData> locationData;
	private AppointmentDAO appointmentDAO;
	private WaitAppointmentDAO waitAppointmentDAO;

	/**
	 * The appointment being edited. It stays null if the lookup in onCreate failed.
	 */
	private AppointmentData data;

	/**
	 * One readable handle shared by every DAO below. It is closed in onDestroy.
	 */
	private SQLiteDatabase db;

	private Long currentTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		// Bundle.getLong returns 0 when the key is absent, so a missing id looks up the record
		// with key 0.
		id = getArguments().getLong("id");
		currentTime = bundle.getLong("current_time");

		// All DAOs must be built on this same handle, because closing it in onDestroy ends every
		// one of them.
		db = new DatabaseHelper(getActivity()).getReadableDatabase();

		assignedToDAO = new AssignedToDAO(getActivity(), db);
		grpDrLocationDAO = new GrpDrLocationDAO(getActivity(), db);
		indDrLocationDAO = new IndDrLocationDAO(getActivity(), db);
		patientDataDAO = new PatientDataDAO(getActivity(), db);
		appointmentDAO = new AppointmentDAO(getActivity(), db);
		appTypeDAO = new AppointmentTypeDAO(getActivity(), db);
		waitAppointmentDAO = new WaitAppointmentDAO(getActivity(), db);

		try {
			// On a DAOException, data stays null. populateViews then leaves the form empty, and
			// submitDetails saves nothing.
			data = appointmentDAO.findByPrimaryKey(id);
		} catch (DAOException e) {
			e.printStackTrace();
		}

		// Loads the doctors whose assigned_to column equals the logged-in user's id.
		assignToData = assignedToDAO.findAllByField(
				"assigned_to", String.valueOf(getApp()
						.getSettings().getUserId()), null);

		AssignToData assignToData1 = new AssignToData();
		assignToData1.setDoctorName(getString(R.string.spn_item_select_one));
		assignToData1.setType("Label");

		// The label is inserted at index 0. Validation rejects position 0, and the index shift is
		// undone when grpIds is built.
		assignToData.add(0, assignToData1);

		assignToAdapter = new AssignToUsersAdapter(getActivity(),
				R.layout.patient_list_users_list_item, R.id.txtName,
				assignToData);

		// Copies the user ids after the label. For example, a list of the label plus three doctors
		// gives grpIds of length 3, with grpIds[0] taken from index 1.
		if (assignToData.size() > 1) {
			grpIds = new String[assignToData.size() - 1];
			for (int i = 1; i < assignToData.size(); i++) {
				grpIds[i - 1] = String.valueOf(assignToData.get(i).getUserId());
			}
		}

		// Patients whose parent_id is one of the assigned doctors. They are the first suggestions
		// for the first-name field, until onTextChanged replaces them.
		patientList = patientDataDAO.findAllByMultipleValuesForAppointments(
				"parent_id", grpIds);

		patientNameAdapter = new PatientNameAdapter(getActivity(),
				R.layout.patient_list_users_list_item, R.id.txtName,
				patientList);

		patientTypeArr = getResources().getStringArray(R.array.patient_type);
		appointment_type = getResources().getStringArray(
				R.array.appointment_type);
		appointment_value = getResources().getStringArray(
				R.array.appointment_value);
		// Both spinners use the same row layout and text view id as the custom adapters.
		patientTypeAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.patient_list_users_list_item, R.id.txtName,
				patientTypeArr);
		appontTypeAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.patient_list_users_list_item, R.id.txtName,
				appointment_type);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(
				R.layout.fragment_appointments_edit_layout, container, false);
		// initViews must run first, because populateViews writes into the widgets it binds.
		initViews(root);
		populateViews();
		return root;
	}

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

		autoTxtFName = (FontedAutoCompleteTextView) view
				.findViewById(R.id.autoTxtFName);
		autoTxtLName = (FontedAutoCompleteTextView) view
				.findViewById(R.id.autoTxtLName);
		chkWaitList = (CheckBox) view.findViewById(R.id.chkWaitList);
		chkSms = (CheckBox) view.findViewById(R.id.chkSms);

		btnSubmit = (Button) view.findViewById(R.id.btnSubmit);

		// The adapters from onCreate are attached here. The name spinner's listener is added only
		// at the end of populateViews, after the stored doctor has been selected.
		spnName.setAdapter(assignToAdapter);
		spnPatientType.setAdapter(patientTypeAdapter);
		spnPatientType.setOnItemSelectedListener(this);
		spnAppontType.setAdapter(appontTypeAdapter);
		spnAppontType.setOnItemSelectedListener(this);
		txtAppontDate.setOnClickListener(this);
		// With threshold 1, suggestions appear after one typed character.
		autoTxtFName.setThreshold(1);
		autoTxtFName.setAdapter(patientNameAdapter);
		// Every edit of the first name goes through onTextChanged, which reloads the suggestions
		// for the chosen doctor.
		autoTxtFName.addTextChangedListener(this);
		autoTxtFName.setOnItemClickListener(this);
		txtStartTime.setOnClickListener(this);
		txtEndTime.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
	}

	private void populateViews() {
		if (data != null) {
			AssignToData assignToData = null;
			try {
				// Finds the assigned-to entry for the record's doctor so that it can be selected
				// in the name spinner.
				assignToData = assignedToDAO.findFirstByUserId(data
						.getDoctorId());
			} catch (DAOException e) {
				e.printStackTrace();
			}
			if (assignToData != null) {
				// Matches by equals against the spinner's list and selects that index without
				// animation. The loop variable hides the field data inside this loop only.
				for (AssignToData data : this.assignToData) {
					if (data.equals(assignToData)) {
						spnName.setSelection(
								this.assignToData.indexOf(data), false);
						spnName.setSelected(true);
					}
				}
			}

			// Rebuilds the location list for the record's doctor, as choosing a doctor does. Here
			// the table is chosen from the record's flag, not from the item's type.
			if (assignToData != null && assignToData.getUserId() != null) {
				doctorId = assignToData.getUserId();
				if (data.getFlag().equals("Group")) {
					assignToFlag = "Group";
					locationData = grpDrLocationDAO.findAllByField(
							"group_id",
							String.valueOf(assignToData.getUserId()), null);
				} else {
					assignToFlag = "Individual";
					locationData = indDrLocationDAO.findAllByField(
							"user_id",
							String.valueOf(assignToData.getUserId()), null);
				}
				// Label row with id -1 at index 0, matching the list built in onItemSelected.
				DrLocationData locationData1 = new DrLocationData();
				locationData1.setLocation(getString(R.string.spn_item_select_one));
				locationData1.setId(-1L);
				locationData.add(0, locationData1);

				locationAdapter = new AppointmentLocationAdapter(getActivity(),
						R.layout.patient_list_users_list_item, R.id.txtName,
						locationData);
				spnLocation.setAdapter(locationAdapter);
				spnLocation.setOnItemSelectedListener(this);
			}

			DrLocationData locationData = null;
			try {
				// Looks up the record's own location so that it can be selected below. locationId
				// takes the record's value even when the lookup finds nothing.
				if (data.getFlag().equals("Group")) {
					locationData = grpDrLocationDAO.findFirstByField(
							"location_id",
							String.valueOf(data.getLocationId()));
				} else {
					locationData = indDrLocationDAO.findFirstByField(
							"location_id",
							String.valueOf(data.getLocationId()));
				}
				locationId = data.getLocationId();
			} catch (DAOException e) {
				e.printStackTrace();
			}
			// Selecting the matching row triggers onItemSelected for the location spinner, which
			// sets location for submitDetails.
			if (this.locationData != null && locationData != null) {
				for (DrLocationData data1 : this.locationData) {
					if (data1.equals(locationData)) {
						spnLocation.setSelection(this.locationData
								.indexOf(data1));
					}
				}
			}

			// Position 1 is chosen when there is neither a MedDocket id nor a user id (null or 0);
			// otherwise position 2 is chosen. The spinner is then disabled, so the patient type
			// cannot change while editing.
			if (isEmpty(data.getMedDocketId())
					&& (data.getUserId() == null || data.getUserId() == 0)) {
				spnPatientType.setSelection(1, true);
			} else {
				spnPatientType.setSelection(2, true);
			}
			spnPatientType.setEnabled(false);

			AppointmentData appointmentTypeData = null;

			try {
				appointmentTypeData = appTypeDAO.findFirstByField(
						"app_type_id",
						String.valueOf(data.getAppTypeId()));
			} catch (DAOException e) {
				e.printStackTrace();
			}
			// Selects the spinner position whose value equals the stored type id. Entries equal to
			// "null" are skipped, because Long.valueOf would throw on them.
			for (int i = 0; i < appointment_value.length; i++) {
				if (!appointment_value[i].equals("null")) {
					if (Long.valueOf(appointment_value[i]) == appointmentTypeData
							.getAppTypeId()) {
						spnAppontType.setSelection(i, true);
					}
				}
			}

			autoTxtFName.setText(data.getfName());
			autoTxtLName.setText(data.getlName());
			txtContNo.setText(data.getContactNo());
			txtEmailId.setText(data.getEmailId());
			txtMedDocketId.setText(data.getMedDocketId());
			chkWaitList.setChecked(data.isWait());
			chkSms.setChecked(data.isSms());

			// Splits the stored "yyyy-MM-dd HH:mm:ss.SSS" strings into the date fields and the
			// 24-hour time fields, as if they had been picked. For example, a stored start at
			// 14:05 gives hours 14, mins 5 and the text "02:05 PM".
			if (data.getStartTime() != null && data.getEndTime() != null) {
				try {

					SimpleDateFormat formatDate = new SimpleDateFormat(
							"dd-MM-yyyy");
					SimpleDateFormat formatDateTime = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss.SSS");
					SimpleDateFormat formatTime = new SimpleDateFormat(
							"hh:mm aa");
					Date dt = formatDateTime.parse(data.getStartTime());
					Date endDt = formatDateTime.parse(data.getEndTime());

					Calendar c = Calendar.getInstance();
					Calendar endC = Calendar.getInstance();

					c.setTime(dt);
					endC.setTime(endDt);

					year = c.get(Calendar.YEAR);
					monthOfYear = c.get(Calendar.MONTH);
					dayOfMonth = c.get(Calendar.DAY_OF_MONTH);

					hours = c.get(Calendar.HOUR_OF_DAY);
					mins = c.get(Calendar.MINUTE);
					endHours = endC.get(Calendar.HOUR_OF_DAY);
					endMins = endC.get(Calendar.MINUTE);
					txtAppontDate.setText(formatDate.format(dt));
					txtStartTime.setText(formatTime.format(dt));
					txtEndTime.setText(formatTime.format(endDt));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			txtDesc.setText(data.getDescription());
		}
		// Attached only now, so the doctor selected above is in place before a selection event can
		// reload the locations.
		spnName.setOnItemSelectedListener(this);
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
			// Validation must pass first. A wait-list entry skips the availability check, and an
			// unavailable slot asks for confirmation instead of blocking the save.
			if (isValidationSuccess()) {
				if (chkWaitList.isChecked()) {
					submitDetails();
				} else {
					if (!isDoctorAvailable()) {
						showDoctorUnAvailabilityDialog();
					} else {
						submitDetails();
					}
				}
			}
			break;
		}
	}

	/**
	 * OK saves the appointment even though the slot is outside the location's hours. Cancel only
	 * closes the dialog.
	 */
	public void showDoctorUnAvailabilityDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.doc_unavailable_msg_for_appointment);

		builder.setPositiveButton(R.string.lbl_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						submitDetails();
					}
				});

		builder.setNegativeButton(R.string.lbl_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog1 = builder.create();
		dialog1.show();
	}

	/**
	 * The typed times are parsed with "hh:mm aa" and the location hours with "HH:mm". Neither
	 * holds a date, so both land on the same epoch day and only the time of day is compared. Any
	 * exception, including a missing location row, ends in false.
	 */
	public boolean isDoctorAvailable() {
		SimpleDateFormat formatDate = new SimpleDateFormat("dd-MM-yyyy");
		SimpleDateFormat formatDateTime = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.SSS");
		SimpleDateFormat formatDay = new SimpleDateFormat("EEEE");
		SimpleDateFormat formatTime2 = new SimpleDateFormat("hh:mm aa");
		SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");

		try {
			Date startTime = formatTime2.parse(txtStartTime.getText().toString());
			Date endTime = formatTime2.parse(txtEndTime.getText().toString());
			// The weekday comes from the appointment date in the dd-MM-yyyy field.
			Date date = formatDate.parse(txtAppontDate.getText().toString());
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			int day = calendar.get(Calendar.DAY_OF_WEEK);

			Calendar startCalendar = Calendar.getInstance();
			Calendar endCalendar = Calendar.getInstance();

			startCalendar.setTime(startTime);
			endCalendar.setTime(endTime);

			DrLocationData drLocationData = null;
			// assignToFlag picks the group or the individual table. locationId comes from the
			// location spinner or the loaded record.
			if (assignToFlag.equals("Group")) {
				drLocationData = grpDrLocationDAO.findFirstByField(
						"location_id", String.valueOf(locationId));
			} else {
				drLocationData = indDrLocationDAO.findFirstByField(
						"location_id",
						String.valueOf(locationId));
			}

			Calendar fromTime1Calendar = Calendar.getInstance();
			Calendar toTime1Calendar = Calendar.getInstance();
			Calendar fromTime2Calendar = Calendar.getInstance();
			Calendar toTime2Calendar = Calendar.getInstance();

			// each day of the week is checked against its own timings
			switch (day) {
			case Calendar.SUNDAY:
				fromTime1Calendar.setTime(formatTime.parse(drLocationData
						.getSunFrmTime1()));
				toTime1Calendar.setTime(formatTime.parse(drLocationData
						.getSunToTime1()));
				fromTime2Calendar.setTime(formatTime.parse(drLocationData
						.getSunFrmTime2()));
				toTime2Calendar.setTime(formatTime.parse(drLocationData
						.getSunToTime2()));

				// Both bounds are inclusive, and either session is enough. With session 1 at
				// 09:00–13:00, a slot of 10:00–10:30 passes; 12:30–13:30 fails session 1 and must
				// then fit session 2.
				if (((startCalendar.after(fromTime1Calendar) || startCalendar
						.equals(fromTime1Calendar)) && (endCalendar
						.before(toTime1Calendar) || endCalendar
						.equals(toTime1Calendar)))
						|| ((startCalendar.after(fromTime2Calendar) || startCalendar
								.equals(fromTime2Calendar))
								&& (endCalendar.before(toTime2Calendar) || endCalendar
										.equals(toTime2Calendar)))) {
					System.out.println("True");
					return true;
				} else {
					System.out.println("False");
					return false;
				}

			case Calendar.MONDAY:
				System.out.println(formatTime.parse(drLocationData
						.getMonFrmTime1()));
				System.out.println(formatTime.parse(drLocationData
						.getMonToTime1()));
				System.out.println(formatTime.parse(drLocationData
						.getMonFrmTime2()));
				System.out.println(formatTime.parse(drLocationData
						.getMonToTime2()));

				fromTime1Calendar.setTime(formatTime.parse(drLocationData
						.getMonFrmTime1()));
				toTime1Calendar.setTime(formatTime.parse(drLocationData
						.getMonToTime1()));
				fromTime2Calendar.setTime(formatTime.parse(drLocationData
						.getMonFrmTime2()));
				toTime2Calendar.setTime(formatTime.parse(drLocationData
						.getMonToTime2()));

				if (((startCalendar.after(fromTime1Calendar) || startCalendar
						.equals(fromTime1Calendar)) && (endCalendar
						.before(toTime1Calendar) || endCalendar
						.equals(toTime1Calendar)))
						|| ((startCalendar.after(fromTime2Calendar) || startCalendar
								.equals(fromTime2Calendar))
								&& (endCalendar.before(toTime2Calendar) || endCalendar
										.equals(toTime2Calendar)))) {
					System.out.println("True");
					return true;
				} else {
					System.out.println("False");
					return false;
				}

			case Calendar.TUESDAY:
				fromTime1Calendar.setTime(formatTime.parse(drLocationData
						.getTuesFrmTime1()));
				toTime1Calendar.setTime(formatTime.parse(drLocationData
						.getTuesToTime1()));
				fromTime2Calendar.setTime(formatTime.parse(drLocationData
						.getTuesFrmTime2()));
				toTime2Calendar.setTime(formatTime.parse(drLocationData
						.getTuesToTime2()));

				if (((startCalendar.after(fromTime1Calendar) || startCalendar
						.equals(fromTime1Calendar)) && (endCalendar
						.before(toTime1Calendar) || endCalendar
						.equals(toTime1Calendar)))
						|| ((startCalendar.after(fromTime2Calendar) || startCalendar
								.equals(fromTime2Calendar))
								&& (endCalendar.before(toTime2Calendar) || endCalendar
										.equals(toTime2Calendar)))) {
					System.out.println("True");
					return true;
				} else {
					System.out.println("False");
					return false;
				}

			case Calendar.WEDNESDAY:
				fromTime1Calendar.setTime(formatTime.parse(drLocationData
						.getWedFrmTime1()));
				toTime1Calendar.setTime(formatTime.parse(drLocationData
						.getWedToTime1()));
				fromTime2Calendar.setTime(formatTime.parse(drLocationData
						.getWedFrmTime2()));
				toTime2Calendar.setTime(formatTime.parse(drLocationData
						.getWedToTime2()));

				if (((startCalendar.after(fromTime1Calendar) || startCalendar
						.equals(fromTime1Calendar)) && (endCalendar
						.before(toTime1Calendar) || endCalendar
						.equals(toTime1Calendar)))
						|| ((startCalendar.after(fromTime2Calendar) || startCalendar
								.equals(fromTime2Calendar))
								&& (endCalendar.before(toTime2Calendar) || endCalendar
										.equals(toTime2Calendar)))) {
					System.out.println("True");
					return true;
				} else {
					System.out.println("False");
					return false;
				}

			case Calendar.THURSDAY:
				fromTime1Calendar.setTime(formatTime.parse(drLocationData
						.getThursFrmTime1()));
				toTime1Calendar.setTime(formatTime.parse(drLocationData
						.getThursToTime1()));
				fromTime2Calendar.setTime(formatTime.parse(drLocationData
						.getThursFrmTime2()));
				toTime2Calendar.setTime(formatTime.parse(drLocationData
						.getThursToTime2()));

				if (((startCalendar.after(fromTime1Calendar) || startCalendar
						.equals(fromTime1Calendar)) && (endCalendar
						.before(toTime1Calendar) || endCalendar
						.equals(toTime1Calendar)))
						|| ((startCalendar.after(fromTime2Calendar) || startCalendar
								.equals(fromTime2Calendar))
								&& (endCalendar.before(toTime2Calendar) || endCalendar
										.equals(toTime2Calendar)))) {
					System.out.println("True");
					return true;
				} else {
					System.out.println("False");
					return false;
				}
				
			case Calendar.FRIDAY:
				fromTime1Calendar.setTime(formatTime.parse(drLocationData
						.getFriFrmTime1()));
				toTime1Calendar.setTime(formatTime.parse(drLocationData
						.getFriToTime1()));
				fromTime2Calendar.setTime(formatTime.parse(drLocationData
						.getFriFrmTime2()));
				toTime2Calendar.setTime(formatTime.parse(drLocationData
						.getFriToTime2()));

				if (((startCalendar.after(fromTime1Calendar) || startCalendar
						.equals(fromTime1Calendar)) && (endCalendar
						.before(toTime1Calendar) || endCalendar
						.equals(toTime1Calendar)))
						|| ((startCalendar.after(fromTime2Calendar) || startCalendar
								.equals(fromTime2Calendar))
								&& (endCalendar.before(toTime2Calendar) || endCalendar
										.equals(toTime2Calendar)))) {
					System.out.println("True");
					return true;
				} else {
					System.out.println("False");
					return false;
				}
			case Calendar.SATURDAY:
				fromTime1Calendar.setTime(formatTime.parse(drLocationData
						.getSatFrmTime1()));
				toTime1Calendar.setTime(formatTime.parse(drLocationData
						.getSatToTime1()));
				fromTime2Calendar.setTime(formatTime.parse(drLocationData
						.getSatFrmTime2()));
				toTime2Calendar.setTime(formatTime.parse(drLocationData
						.getSatToTime2()));

				if (((startCalendar.after(fromTime1Calendar) || startCalendar
						.equals(fromTime1Calendar)) && (endCalendar
						.before(toTime1Calendar) || endCalendar
						.equals(toTime1Calendar)))
						|| ((startCalendar.after(fromTime2Calendar) || startCalendar
								.equals(fromTime2Calendar))
								&& (endCalendar.before(toTime2Calendar) || endCalendar
										.equals(toTime2Calendar)))) {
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

		// Reached when an exception was caught or no weekday case returned.
		return false;
	}

	private void submitDetails() {

		// Without a loaded record there is nothing to update, so the failure message is shown.
		if (data == null) {
			shortToast(getString(R.string.appointment_add_failure_msg));
			return;
		}
		data.setActiveLoginId(getApp().getSettings().getUserId());
		data.setParentId(getApp().getSettings().getParentId());
		// Validation has already rejected position 0, so the index points at a real type id.
		data.setAppTypeId(Long.valueOf(appointment_value[spnAppontType
				.getSelectedItemPosition()]));
		data.setfName(autoTxtFName.getText().toString());
		data.setlName(autoTxtLName.getText().toString());
		data.setContactNo(txtContNo.getText().toString());
		data.setMedDocketId(txtMedDocketId.getText().toString());
		data.setDescription(txtDesc.getText().toString());
		data.setDoctorId(doctorId);
		// Uses the selected item's toString as the stored doctor name.
		data.setDoctorName(spnName.getSelectedItem().toString());
		data.setEmailId(txtEmailId.getText().toString());

		SimpleDateFormat formatDate = new SimpleDateFormat("dd-MM-yyyy");
		SimpleDateFormat formatDateTime = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.SSS");

		// If the date text fails to parse, the calendar keeps the current date and time.
		Calendar calendarStart = Calendar.getInstance();
		try {
			calendarStart.setTime(formatDate.parse(txtAppontDate.getText()
					.toString()));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The picked start time is laid over the parsed date. If no time was picked, the date's
		// own time is kept.
		if (hours != -1 && mins != -1) {
			calendarStart.set(Calendar.HOUR_OF_DAY, hours);
			calendarStart.set(Calendar.MINUTE, mins);
		}

		data.setStartTime(formatDateTime.format(calendarStart.getTime()));

		// The same calendar is reused for the end. For example, with start 09:30 and end 10:15, it
		// is formatted at 09:30 and then reset to 10:15, so the end always falls on the start's
		// day.
		if (endHours != -1 && endMins != -1) {
			calendarStart.set(Calendar.HOUR_OF_DAY, endHours);
			calendarStart.set(Calendar.MINUTE, endMins);
		}

		data.setEndTime(formatDateTime.format(calendarStart.getTime()));

		// The previous flag is refreshed only when one was already stored; then the flag is
		// replaced with the current doctor's type.
		if (data.getPrevFlag() != null) {
			data.setPrevFlag(data.getFlag());
		}

		data.setFlag(assignToFlag);
		// location must have been set by a location-spinner selection before this point.
		data.setLocationColor(location.getColor());
		data.setLocationId(location.getLocationId());
		data.setDeleted(false);
		data.setActive(true);
		// SMS is only switched on here. Leaving the box unticked keeps the record's previous
		// value.
		if (chkSms.isChecked()) {
			data.setSms(true);
		}
		// Each save stamps a new creation date, clears the modified date and marks the record as
		// fresh.
		data.setDateCreated(getCurrentDate());
		data.setDateModified(null);
		data.setFresh(true);

		try {
			long id;
			// Putting an appointment on the wait list moves it: the record is deleted from the
			// appointment table by its id and written to the wait table as a new row.
			if (chkWaitList.isChecked()) {
				data.setWait(true);
				appointmentDAO.delete(data.getId());
				data.setId(null);
				id = waitAppointmentDAO.createOrUpdate(data);
			} else {
				id = appointmentDAO.createOrUpdate(data);
			}
			// An id of -1 from either DAO means the write failed. On success the form is cleared.
			if (id != -1) {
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
	 * The checks run in order and stop at the first failure. Spinner fields are reported by toast,
	 * and text fields get a focused inline error.
	 */
	private boolean isValidationSuccess() {
		if (spnName.getSelectedItemPosition() == 0) {
			shortToast(getString(R.string.doc_name_req));
			return false;
		} else if (spnLocation.getSelectedItemPosition() == 0) {
			shortToast(getString(R.string.doc_location_req));
			return false;
		} else if (spnPatientType.getSelectedItemPosition() == 0) {
			shortToast(getString(R.string.patient_type_req));
			return false;
		} else if (spnAppontType.getSelectedItemPosition() == 0) {
			shortToast(getString(R.string.appoint_type_req));
			return false;
		} else if (isEmpty(txtAppontDate.getText().toString())) {
			shortToast(getString(R.string.appoint_date_req));
			return false;
		} else if (isEmpty(autoTxtFName.getText().toString())) {
			autoTxtFName.setFocusableInTouchMode(true);
			autoTxtFName.requestFocus();
			autoTxtFName.setError(getSpanStringBuilder(getString(R.string.first_name_req_err_msg)));
			return false;

		} else if (!autoTxtFName.getText().toString().matches("[a-zA-Z. ]+")) {
			autoTxtFName.setFocusableInTouchMode(true);
			autoTxtFName.requestFocus();
			autoTxtFName.setError(getSpanStringBuilder(getString(R.string.name_invalid_err_msg)));
			return false;
		} else if (isEmpty(autoTxtLName.getText().toString())) {
			autoTxtLName.setFocusableInTouchMode(true);
			autoTxtLName.requestFocus();
			autoTxtLName.setError(getSpanStringBuilder(getString(R.string.last_name_req_err_msg)));
			return false;

		} else if (!autoTxtLName.getText().toString().matches("[a-zA-Z. ]+")) {
			autoTxtLName.setFocusableInTouchMode(true);
			autoTxtLName.requestFocus();
			autoTxtLName.setError(getSpanStringBuilder(getString(R.string.name_invalid_err_msg)));
			return false;
		} else if (isEmpty(txtStartTime.getText().toString())) {
			shortToast(getString(R.string.time_invalid_err_msg));
			return false;
		} else if (isEmpty(txtEndTime.getText().toString())) {
			shortToast(getString(R.string.end_time_invalid_err_msg));
			return false;
		} else if(chkWaitList.isChecked()
				&& (isEmpty(txtContNo.getText().toString())
				)) {
			txtContNo.setFocusableInTouchMode(true);
			txtContNo.requestFocus();
			txtContNo.setError(getSpanStringBuilder(getString(R.string.cont_num_req)));
			return false;
		} else if(chkSms.isChecked()
				&& (isEmpty(txtContNo.getText().toString())
				)) {
			txtContNo.setFocusableInTouchMode(true);
			txtContNo.requestFocus();
			txtContNo.setError(getSpanStringBuilder(getString(R.string.cont_num_req)));
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Only the widgets are reset. data and the picked date and time fields keep their values.
	 */
	private void clearData() {
		spnName.setSelection(0);
		spnLocation.setSelection(0);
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

	private void showDatePickerDialog() {
		// The picker opens at today, not at the date already in the field.
		final Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog datePicker = new DatePickerDialog(getActivity(), this,
				year, month, day);
		datePicker.show();
	}

	private void showTimePickerDialog(int flag) {
		final Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);

		timePickFlag = flag;

		// false requests a 12-hour dial. The chosen value arrives in onTimeSet as 24-hour numbers.
		TimePickerDialog timePicker = new TimePickerDialog(getActivity(),
				this, hour, minute, false);
		timePicker.show();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.spnName:
			AssignToData item = (AssignToData) parent
					.getItemAtPosition(position);
			// The label row carries no user id, so choosing it clears the doctor and the location
			// table choice.
			if (item.getUserId() != null) {
				// Re-selecting the doctor whose locations are already loaded returns early, which
				// keeps the current location selection.
				if (item.getUserId().equals(doctorId) && locationAdapter != null) {
					break;
				}
				doctorId = item.getUserId();
				// The item's type decides the table: group locations are keyed by group_id,
				// individual ones by user_id.
				if (item.getType().equals("Group")) {
					assignToFlag = "Group";
					locationData = grpDrLocationDAO.findAllByField(
							"group_id",
							String.valueOf(item.getUserId()), null);
				} else {
					assignToFlag = "Individual";
					locationData = indDrLocationDAO.findAllByField(
							"user_id",
							String.valueOf(item.getUserId()), null);
				}
				DrLocationData locationData1 = new DrLocationData();
				locationData1.setLocation(getString(R.string.spn_item_select_one));
				locationData1.setId(-1L);
				locationData.add(0, locationData1);

				locationAdapter = new AppointmentLocationAdapter(getActivity(),
						R.layout.patient_list_users_list_item, R.id.txtName,
						locationData);
				spnLocation.setAdapter(locationAdapter);
				spnLocation.setOnItemSelectedListener(this);
			} else {
				doctorId = null;
				assignToFlag = null;
			}
			break;

		case R.id.spnAppontType:

			break;

		case R.id.spnLocation:
			// Stores whichever row is selected, including the label row.
			location = (DrLocationData) parent.getItemAtPosition(position);
			locationId = location.getLocationId();
			break;

		case R.id.spnPatientType:

			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Picking a suggestion fills the rest of the patient details. The mobile number is
		// preferred, and the contact number is used when it is null.
		PatientData item = (PatientData) parent.getItemAtPosition(position);
		if (item != null) {
			patientId = item.getUserId();
			autoTxtLName.setText(item.getlName());
			txtContNo
					.setText(item.getMobileNo() != null ? item.getMobileNo()
							: item.getContactNo());
			txtEmailId.setText(item.getEmailId());
			txtMedDocketId.setText(item.getMedDocketId());
		} else {
			patientId = null;
		}
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		if (timePickFlag == 0) {
			// A picked time that fails validation is not stored, and the text field is left
			// unchanged.
			if (isStartTimeSelectedValid(hourOfDay, minute)) {
				hours = hourOfDay;
				mins = minute;
				txtStartTime.setText(updateTime(hourOfDay, minute));
				// A new start clears the end, so the end must be picked again and checked against
				// the new start.
				txtEndTime.setText(null);
			} else {
				shortToast(getString(R.string.time_invalid_err_msg));
			}
		} else if (timePickFlag == 1) {
			// The end fields are set before validation because the validators read endHours and
			// endMins. They are restored when the pick is rejected.
			int prevEndHours = endHours;
			int prevEndMins = endMins;
			endHours = hourOfDay;
			endMins = minute;
			if (isEndTimeSelectedValid(hourOfDay, minute)) {
				txtEndTime.setText(updateTime(hourOfDay, minute));
			} else {
				endHours = prevEndHours;
				endMins = prevEndMins;
				shortToast(getString(R.string.end_time_invalid_err_msg));
			}
		}

	}

	/**
	 * With no date entered, any start is accepted. For today, the times are compared as minutes
	 * since midnight: if it is now 14:20 (860), a start of 14:10 (850) is rejected and 14:20 is
	 * accepted. Any other date accepts every time.
	 */
	public boolean isStartTimeSelectedValid(int hours, int minutes) {

		boolean flag = false;
		if (isEmpty(txtAppontDate.getText().toString())) {

			flag = true;
			return flag;
		}
		if (isDateSetIsCurrentDate(year, monthOfYear, dayOfMonth)) {

			Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);
			long both = hours * 60 + minutes;
			long bothOne = hour * 60 + minute;
			System.out.println((both == bothOne) + " " + both + " " + bothOne);
			if (both < bothOne) {
				flag = false;
			} else {
				flag = true;
			}
		} else {

			flag = true;
		}

		return flag;
	}

	/**
	 * month is zero-based, as in Calendar.
	 */
	public boolean isDateSetIsCurrentDate(int year, int month, int day) {

		Calendar c = Calendar.getInstance();
		int yr = c.get(Calendar.YEAR);
		int monthOfYear = c.get(Calendar.MONTH);
		int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
		boolean flag;

		if (day == dayOfMonth && year == yr && month == monthOfYear) {
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * With no date entered, any end is accepted. Otherwise the end must not be in the past and
	 * must be strictly after the start.
	 */
	public boolean isEndTimeSelectedValid(int hours, int minutes) {
		boolean flag;
		if (isEmpty(txtAppontDate.getText().toString())) {

			flag = true;
			return flag;
		}
		if (isEndDateGreaterThanCurrentDate()
				&& isEndTimeGreaterThanStartTime()) {
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * Builds the appointment date at the end time and compares it with now. Calendar.compareTo
	 * returns -1, 0 or 1, and a result of 0 counts as valid.
	 */
	public boolean isEndDateGreaterThanCurrentDate() {

		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		c2.set(year, monthOfYear, dayOfMonth, endHours, endMins);
		int i = c2.compareTo(c1);
		if (i == -1) {
			return false;
		} else if (i == 0) {
			return true;
		} else if (i == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Both calendars share the appointment date, so only the times differ. Equal times return
	 * false, so a start and end of 10:00 are rejected.
	 */
	public boolean isEndTimeGreaterThanStartTime() {
		Calendar c1 = Calendar.getInstance();
		c1.set(year, monthOfYear, dayOfMonth, endHours, endMins);
		Calendar c2 = Calendar.getInstance();
		c2.set(year, monthOfYear, dayOfMonth, hours, mins);
		int i = c1.compareTo(c2);
		if (i == -1) {
			return false;
		} else if (i == 0) {
			return false;
		} else if (i == 1) {
			return true;
		}
		return false;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {

		// The date is kept only when the inherited check accepts it. Otherwise the field and the
		// date fields stay as they were.
		if (isFutureEventDateSelectedValid(year, monthOfYear, dayOfMonth)) {
			DecimalFormat mFormat = new DecimalFormat("00");
			this.year = year;
			this.monthOfYear = monthOfYear;
			this.dayOfMonth = dayOfMonth;
			String day = mFormat.format(dayOfMonth);
			// The month is shifted by one for display. For example, monthOfYear 0 and day 5 show
			// as "05-01-" followed by the year.
			String month = mFormat.format(monthOfYear + 1);
			txtAppontDate.setText(day + "-" + month + "-" + year);
			txtAppontDate.setError(null);
			// Both times are cleared because their validity depends on the date.
			txtStartTime.setText(null);
			txtEndTime.setText(null);
		}
	}

	/**
	 * Builds the 12-hour text that isDoctorAvailable parses back with "hh:mm aa". For example, 0
	 * becomes "12:xx AM", 12 becomes "12:xx PM", 13 becomes "01:xx PM" and 9 becomes "09:xx AM".
	 * Minutes are padded to two digits.
	 */
	private String updateTime(int hours, int mins) {

		DecimalFormat mFormat = new DecimalFormat("00");
		String timeType = "AM";
		if (hours > 12) {
			hours = hours - 12;
			timeType = "PM";
		} else if (hours == 0) {
			hours = hours + 12;
		} else if (hours == 12) {
			timeType = "PM";
		}
		String minute;
		if (mins < 10) {
			minute = "0" + mins;
		} else {
			minute = String.valueOf(mins);
		}

		return mFormat.format(hours) + ":" + minute + " "
				+ timeType;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the handle that every DAO of this fragment shares.
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		Log.e(TAG, "User input: " + s);
		if (autoTxtFName.isPerformingCompletion()) {
			// An item has been selected from the list. Ignore.
			return;
		}

		// Reloads the suggestions for the chosen doctor, filtered by the typed text. Without a
		// doctor, the list built in onCreate stays in place.
		if (doctorId != null) {
			List<PatientData> list = patientDataDAO
					.findAllByFieldForAppointments(
							"parent_id",
							String.valueOf(doctorId),
							StringUtils.safe(s.toString()));
			patientNameAdapter.setPatientData(list);
			patientNameAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}

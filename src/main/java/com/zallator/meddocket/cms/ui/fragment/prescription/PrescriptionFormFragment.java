/*
 * Lets the signed-in clinic user pick a patient and a prescription form, then hands both to the
 * details screen. onCreate loads the patients whose parent is one of the users assigned to this
 * user, and preselects a patient when the arguments carry a user id or a row id. Typing in the
 * name box re-queries the suggestions. Picking a suggestion, or having a preselected patient, runs
 * populateData, which writes the patient's ids into the shared args bundle and fills the form
 * spinner. Next validates and forwards args, with the chosen form label added, to
 * PrescriptionDetailsFragment; Reset removes those ids again.
 */
package com.zallator.meddocket.cms.ui.fragment.prescription;

import android.app.FragmentTransaction;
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
import android.widget.Spinner;

import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.adapter.PatientNameAdapter;
import com.zallator.meddocket.cms.dao.AssignedToDAO;
import com.zallator.meddocket.cms.dao.DAOException;
import com.zallator.meddocket.cms.dao.PatientDataDAO;
import com.zallator.meddocket.cms.dao.UserDataDAO;
import com.zallator.meddocket.cms.model.AssignToData;
import com.zallator.meddocket.cms.model.PatientData;
import com.zallator.meddocket.cms.model.UserData;
import com.zallator.meddocket.cms.ui.fragment.BaseFragment;
import com.zallator.meddocket.cms.util.DatabaseHelper;
import com.zallator.meddocket.cms.util.StringUtils;
import com.zallator.meddocket.cms.views.FontedAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * This screen is for generating get the prescription form name and pass it to
 * the next screen
 *
 */
public class PrescriptionFormFragment extends BaseFragment implements
		TextWatcher, AdapterView.OnItemClickListener, View.OnClickListener {

	public static final String TAG = "PrescriptionFormFrag";
	/**
	 * These are bundle keys shared with the next screens; PrescriptionListFragment reads
	 * PATIENT_USER_ID and falls back to ID when it is absent.
	 */
	public static final String ID = "_id";
	public static final String PATIENT_USER_ID = "patient_user_id";
	public static final String PRESCRIPTION_TYPE = "prescription_type";
	public static final String PATIENT_ID = "patient_id";
	/**
	 * This arguments bundle is changed in place as the patient changes and is later handed on as
	 * the details screen's arguments.
	 */
	private Bundle args;
	private PatientData data;
	private SQLiteDatabase db;
	private AssignedToDAO assignedToDAO;
	private PatientDataDAO patientDataDAO;
	private UserDataDAO userDataDAO;
	private FontedAutoCompleteTextView autoTxtPatientName;
	private UserData clinicUser;
	private Spinner spnPrescForm;
	private Button btnNext;
	private Button btnReset;
	private List<AssignToData> assignToData;
	/**
	 * Holds the ids of the users this user is assigned to; it stays null when there are none and
	 * is passed unchanged to both patient queries.
	 */
	private String[] grpIds = null;
	private List<PatientData> patientList;
	private PatientNameAdapter patientNameAdapter;
	private List<String> prescForms;
	private ArrayAdapter<String> prescFormAdapter;

	public PrescriptionFormFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		args = getArguments();
		// An empty bundle stands in when no arguments were given, so populateData and resetData
		// can write and remove keys without null checks.
		if (args == null) {
			args = new Bundle();
		}
		// A single readable database is shared by all three DAOs below.
		db = new DatabaseHelper(getActivity()).getReadableDatabase();
		userDataDAO = new UserDataDAO(getActivity(), db);
		try {
			// On a DAOException the stack trace is printed and clinicUser stays null.
			clinicUser = userDataDAO.findFirstByUserId(getApp().getSettings()
					.getUserId());
		} catch (DAOException e) {
			e.printStackTrace();
		}
		assignedToDAO = new AssignedToDAO(getActivity(), db);
		patientDataDAO = new PatientDataDAO(getActivity(), db);

		// get all the group doctor relations
		assignToData = assignedToDAO.findAllByField(
				"assigned_to",
				String.valueOf(getApp().getSettings().getUserId()), null);
		// Builds one id string per assignment; for example, assignments with user ids 7 and 9 give
		// {"7", "9"}.
		if (assignToData.size() > 0) {
			grpIds = new String[assignToData.size()];
			for (int i = 0; i < assignToData.size(); i++) {
				grpIds[i] = String.valueOf(assignToData.get(i).getUserId());
			}
		}

		// Get all the patients/users
		patientList = patientDataDAO.findAllByMultipleValues(
				"parent_id", grpIds);
		patientNameAdapter = new PatientNameAdapter(getActivity(),
				R.layout.patient_list_users_list_item, R.id.txtName,
				patientList);

		// PATIENT_USER_ID takes precedence over ID: when both are present, only the user-id lookup
		// runs. A DAOException leaves data null, so the form starts empty.
		Long patientUserId = (Long) args
				.getSerializable(PrescriptionFormFragment.PATIENT_USER_ID);
		Long id = (Long) args.getSerializable(PrescriptionFormFragment.ID);

		if (patientUserId != null) {
			try {
				this.data = patientDataDAO.findFirstByUserId(patientUserId);
			} catch (DAOException e) {
				e.printStackTrace();
			}
		} else if (id != null) {
			try {
				this.data = patientDataDAO.findByPrimaryKey(id);
			} catch (DAOException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		getActivity().setTitle(R.string.presc_form_title);

		View view = inflater.inflate(
				R.layout.fragment_prescription_form_layout, container, false);
		// initViews must run first, because populateData writes to the name box and the spinner
		// that it looks up.
		initViews(view);
		populateData(data);

		return view;
	}

	/**
	 * Initialize the views
	 * 
	 * @param view
	 */
	private void initViews(View view) {
		autoTxtPatientName = (FontedAutoCompleteTextView) view
				.findViewById(R.id.autoTxtPatientName);
		// The adapter starts with the full patient list; onTextChanged replaces its data as the
		// user types.
		autoTxtPatientName.setAdapter(patientNameAdapter);
		autoTxtPatientName.addTextChangedListener(this);
		autoTxtPatientName.setOnItemClickListener(this);

		spnPrescForm = (Spinner) view.findViewById(R.id.spnPrescForm);

		btnNext = (Button) view.findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);

		btnReset = (Button) view.findViewById(R.id.btnReset);
		btnReset.setOnClickListener(this);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Log.e(TAG, "User input: " + s);
		// Skipping here keeps the suggestion list from being re-queried with the text written by a
		// completion.
		if (autoTxtPatientName.isPerformingCompletion()) {
			// An item has been selected from the list. Ignore.
			return;
		}
		try {
			// Suggestions are filtered by the same parent ids and by the typed text, after
			// StringUtils.safe. A DAOException leaves the previous suggestions showing.
			List<PatientData> patientData = patientDataDAO
					.getSuggestionsForPrescription("parent_id",
							grpIds, StringUtils.safe(s.toString()));
			patientNameAdapter.setPatientData(patientData);
			patientNameAdapter.notifyDataSetChanged();
		} catch (DAOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter's items are PatientData rows, so the clicked row becomes the selected
		// patient.
		data = (PatientData) parent.getItemAtPosition(position);
		populateData(data);
	}

	/**
	 * Does nothing for null. Each id is copied into args only when it is non-null, so a key set
	 * for an earlier patient stays if the new patient lacks that value.
	 */
	private void populateData(PatientData patientData) {
		if (patientData != null) {
			Long id = patientData.getId();
			Long userId = patientData.getUserId();
			Long patientId = patientData.getPatientId();

			if (id != null) {
				args.putSerializable(PrescriptionFormFragment.ID, id);
			}

			if (userId != null) {
				args.putSerializable(PrescriptionFormFragment.PATIENT_USER_ID,
						userId);
			}

			if (patientId != null) {
				args.putSerializable(PrescriptionFormFragment.PATIENT_ID,
						patientId);
			}

			autoTxtPatientName.setText(patientData.getfName() + " "
					+ patientData.getlName());

			// Locks the name box after a patient is set, so it cannot be edited until resetData
			// restores focusability.
			autoTxtPatientName.setFocusable(false);
			autoTxtPatientName.setFocusableInTouchMode(false);
			autoTxtPatientName.clearFocus();
			hideKeyboard(autoTxtPatientName);

			// The spinner is filled only once a patient is set. Entry 0 is the select-one
			// placeholder that validation rejects, so positions 1 and 2 are the real forms.
			prescForms = new ArrayList<String>();
			prescForms.add(getString(R.string.spn_item_select_one));
			prescForms.add(getString(R.string.lbl_presc_pad));
			prescForms.add(getString(R.string.lbl_diag_drug_master));
			prescFormAdapter = new ArrayAdapter<String>(getActivity(),
					R.layout.spinner_item, android.R.id.text1, prescForms);
			prescFormAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spnPrescForm.setAdapter(prescFormAdapter);
			spnPrescForm.requestFocus();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnNext) {
			if (isValidationSuccess()) {
				gotoNextScreen();
			}
		} else if (id == R.id.btnReset) {
			resetData();
		}
	}

	private void resetData() {
		// Clears the name and the three id keys; PRESCRIPTION_TYPE is left in args.
		autoTxtPatientName.setText(null);
		args.remove(PrescriptionFormFragment.ID);
		args.remove(PrescriptionFormFragment.PATIENT_USER_ID);
		args.remove(PrescriptionFormFragment.PATIENT_ID);
		autoTxtPatientName.setFocusable(true);
		autoTxtPatientName.setFocusableInTouchMode(true);
		// The adapter exists only after populateData has run. Clearing it empties the spinner, so
		// Next fails the form check until a patient is picked again.
		if (prescFormAdapter != null) {
			prescFormAdapter.clear();
			prescFormAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Method to check the validation of the required fields to create
	 * prescription pdf
	 * 
	 * @return true if validation successful else it will return false
	 */
	private boolean isValidationSuccess() {
		if (isEmpty(autoTxtPatientName.getText().toString())) {
			shortToast(getString(R.string.patient_name_req_err_msg));
			return false;
		} else if (spnPrescForm.getSelectedItemPosition() == -1) {
			shortToast(getString(R.string.presc_form_req_err_msg));
			return false;
		} else if (spnPrescForm.getSelectedItemPosition() == 0) {
			shortToast(getString(R.string.presc_form_req_err_msg));
			return false;
		}
		return true;
	}

	/**
	 * Method to navigating the user to Enter the prescription details
	 */
	private void gotoNextScreen() {
		// The selected entry's display text, not its position, is stored as the prescription type.
		args.putString(PrescriptionFormFragment.PRESCRIPTION_TYPE,
				spnPrescForm.getSelectedItem().toString());
		PrescriptionDetailsFragment prescDetails = new PrescriptionDetailsFragment();
		prescDetails.setArguments(args);
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		// The container is replaced without addToBackStack, unlike the PDF viewer opened from the
		// list screen.
		transaction.replace(R.id.fragment_container, prescDetails,
				"PrescriptionDetailsFragment");
		transaction.commit();
	}
}

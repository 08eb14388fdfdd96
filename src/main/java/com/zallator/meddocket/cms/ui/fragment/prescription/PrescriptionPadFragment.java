/*
 * Builds one prescription line from a form and stores it as a fresh temporary drug entry for a
 * patient. onCreate loads the diagnosis choices from the fragment arguments and the drug forms
 * from the database, and puts a prompt item at position 0 of each list. Choosing a form rebuilds
 * the duration, dose and frequency lists and the trade-name suggestions. Changes to duration,
 * frequency or dose call calTotalQnty, which fills the total quantity field. Submit runs
 * isValidationSuccess and then saveData, which copies the fields into a DDMMasterData, writes it
 * through TempDDMDAO and resets the form on success.
 */
package com.zallator.meddocket.cms.ui.fragment.prescription;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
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
import android.widget.TextView;

import com.zallator.meddocket.cms.R;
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

public class PrescriptionPadFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemSelectedListener,
		View.OnFocusChangeListener {
	/**
	 * Argument key prefix; onCreate reads the diagnosis list under this value plus "_array".
	 */
	public static final String DIAGNOSIS = "diagnosis";
	/**
	 * Drug forms from FormDAO, with a placeholder at index 0 whose id is -1; spnForm shows this
	 * list.
	 */
	private List<FormData> ddmList;
	private Spinner spnForm, spnDiagnosis, spnFreq, spnDuration;
	private PrescriptionFormAdapter formAdapter;
	private FontedAutoCompleteTextView autoTxtTradeName;
	private AutoCompleteTextView autoTxtDose;
	private EditText txtComposition, txtStrength, txtUnit, txtDuration,
			txtTotalQty, txtRoute, txtRemarks;
	private ArrayAdapter<String> diagnosisAdapter;
	/**
	 * Raw diagnosis strings from the arguments; they are also passed as the diagnosis filter when
	 * trade names are looked up.
	 */
	private String[] diagnosis;
	private Button btnSubmit, btnBack;
	private SQLiteDatabase db;
	private ICDCodeDAO icdCodeDAO;
	private ICDCodeAdapter icdCodeAdapter;
	private FormDAO formDAO;
	/**
	 * Fragment arguments; besides the diagnoses they hold the physician id and the patient or user
	 * id that saveData reads.
	 */
	private Bundle args;
	private List<String> diagnosisList;
	private DDMMasterDAO ddmMasterDAO;
	private Long phyId;
	/**
	 * form holds the form text last chosen in spnForm, and saveData stores that text.
	 */
	private String form, icdCode;
	/**
	 * Last trade-name suggestion the user picked, set by tradeNameClickListener.
	 */
	private DDMMasterData data;
	private TempDDMDAO tempDDMDAO;
	private PrescriptionDetailsFragment.OnSubmitButtonPressListener submitListener;
	/**
	 * Maps each duration label shown in spnDuration to the unit text that is saved, such as
	 * "Week(s)" to "weeks"; "-Select-" maps to "0". setDuration fills it and saveData and
	 * getDuration read it.
	 */
	private HashMap<String, String> duration = new HashMap<String, String>();
	/**
	 * Maps each dose label offered for a form to the text that is saved, such as "1/2 Tablet" to
	 * "0.5 Tablet". Entries are only added, so labels from forms chosen earlier stay mapped.
	 */
	private HashMap<String, String> doseMap = new HashMap<String, String>();

	/**
	 * Loads everything the views need before they exist. All DAOs share one readable database. The
	 * diagnosis list gets a "select one" prompt at index 0 only when the arguments hold at least
	 * one diagnosis, and the form list always gets a placeholder at index 0. Validation treats
	 * position 0 of both spinners as nothing chosen, so the prompts must stay first. The host
	 * activity must implement the submit listener interface, or the cast throws
	 * ClassCastException.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		closeProgressDialog();
		args = getArguments();
		// Bundle.getLong returns 0 when the key is absent.
		phyId = args.getLong("physician_id");
		db = new DatabaseHelper(getActivity()).getReadableDatabase();
		icdCodeDAO = new ICDCodeDAO(getActivity(), db);
		ddmMasterDAO = new DDMMasterDAO(getActivity(), db);
		formDAO = new FormDAO(getActivity(), db);
		tempDDMDAO = new TempDDMDAO(getActivity(), db);
		// The arguments must hold this array, because the loop below reads it directly.
		diagnosis = args.getStringArray(DIAGNOSIS + "_array");
		diagnosisList = new ArrayList<String>();
		String[] arr = diagnosis;
		for (String diag : arr) {
			diagnosisList.add(diag);
		}
		// With no diagnoses the list stays empty and gets no prompt.
		if (diagnosisList.size() > 0)
			diagnosisList.add(0, getString(R.string.spn_item_select_one));
		ddmList = formDAO.findAll();
		FormData formData = new FormData();
		formData.setForm(getString(R.string.spn_item_select_one));
		formData.setId(-1L);
		// The placeholder goes in front of the database rows so that it sits at position 0.
		ddmList.add(0, formData);
		formAdapter = new PrescriptionFormAdapter(getActivity(),
				R.layout.patient_list_users_list_item, R.id.txtName, ddmList);
		diagnosisAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.patient_list_users_list_item, R.id.txtName,
				diagnosisList);
		submitListener = (PrescriptionDetailsFragment.OnSubmitButtonPressListener) getActivity();
	}

	/**
	 * Sets the screen title and inflates the layout; initViews then attaches the adapters built in
	 * onCreate.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().setTitle(R.string.prescription_pad_form_title);
		View view = inflater.inflate(R.layout.frag_prescription_pad_layout,
				container, false);
		initViews(view);
		return view;
	}

	/**
	 * Finds the views and wires their listeners. spnDuration and spnFreq get no adapter here;
	 * setDuration and setFrequency give them one once a form is chosen. The duration field, the
	 * dose field and both spinners route their changes to calTotalQnty.
	 */
	private void initViews(View v) {
		spnDiagnosis = (Spinner) v.findViewById(R.id.spnDiagnosis);
		spnDiagnosis.setAdapter(diagnosisAdapter);
		spnDiagnosis.setOnItemSelectedListener(this);
		// A count of 2 means the prompt plus exactly one diagnosis, so that one diagnosis is
		// preselected.
		if (diagnosisAdapter.getCount() == 2)
			spnDiagnosis.setSelection(1);
		spnForm = (Spinner) v.findViewById(R.id.spnForm);
		spnForm.setAdapter(formAdapter);
		spnForm.setOnItemSelectedListener(this);
		autoTxtTradeName = (FontedAutoCompleteTextView) v
				.findViewById(R.id.autoTxtTradeName);
		autoTxtTradeName.setOnFocusChangeListener(this);
		txtComposition = (EditText) v.findViewById(R.id.txtComposition);
		txtStrength = (EditText) v.findViewById(R.id.txtStrength);
		txtUnit = (EditText) v.findViewById(R.id.txtUnit);
		txtDuration = (EditText) v.findViewById(R.id.txtDuration);
		txtDuration.setOnFocusChangeListener(this);
		spnDuration = (Spinner) v.findViewById(R.id.spnDuration);
		spnDuration.setOnItemSelectedListener(spnDurationListener);
		autoTxtDose = (AutoCompleteTextView) v.findViewById(R.id.autoTxtDose);
		// Dose suggestions appear after one typed character.
		autoTxtDose.setThreshold(1);
		autoTxtDose.setOnItemClickListener(auToTxtDoseListener);
		autoTxtDose.setOnFocusChangeListener(this);
		autoTxtDose.setOnEditorActionListener(autoTxtDoseDoneListener);
		spnFreq = (Spinner) v.findViewById(R.id.spnFreq);
		spnFreq.setOnItemSelectedListener(spnFreqListener);
		txtRoute = (EditText) v.findViewById(R.id.txtRoute);
		txtRemarks = (EditText) v.findViewById(R.id.txtRemarks);
		txtTotalQty = (EditText) v.findViewById(R.id.txtTotalQty);
		btnBack = (Button) v.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnSubmit = (Button) v.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
	}

	/**
	 * Back pops the fragment. Submit saves only when every check passes; when a check fails it has
	 * already shown its own message.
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
			break;
		}
	}

	/**
	 * Checks that composition, strength and unit describe the same number of ingredients by
	 * counting the commas in each. All three empty passes, and composition alone passes. Strength
	 * without unit fails, and so does unit without strength. With all three filled the comma
	 * counts must match: "A,B", "500,125" and "mg,mg" give 1, 1, 1 and pass, while "A,B", "500"
	 * and "mg" give 1, 0, 0 and fail. The last branch covers strength and unit filled with no
	 * composition, where only those two counts are compared.
	 */
	private boolean isCompositionStrengthUnitInSequence() {
		if (isEmpty(txtComposition.getText().toString())
				&& isEmpty(txtStrength.getText().toString())
				&& isEmpty(txtUnit.getText().toString())) {
			return true;
		} else if (!isEmpty(txtComposition.getText().toString())
				&& isEmpty(txtStrength.getText().toString())
				&& isEmpty(txtUnit.getText().toString())) {
			return true;
		} else if (!isEmpty(txtStrength.getText().toString())
				&& isEmpty(txtUnit.getText().toString())) {
			return false;
		} else if (isEmpty(txtStrength.getText().toString())
				&& !isEmpty(txtUnit.getText().toString())) {
			return false;
		} else if (!isEmpty(txtComposition.getText().toString())
				&& !isEmpty(txtStrength.getText().toString())
				&& !isEmpty(txtUnit.getText().toString())) {
			// The comma count is the length minus the length after commas are removed, so "a,b,c"
			// gives 5 - 3 = 2.
			int compositionCount = isEmpty(txtComposition.getText().toString())
					? 0
					: (txtComposition.getText().toString().length()
							- txtComposition.getText().toString()
									.replace(",", "").length());
			int strengthCount = isEmpty(txtStrength.getText().toString()) ? 0
					: (txtStrength.getText().toString().length()
							- txtStrength.getText().toString().replace(",", "")
									.length());
			int unitCount = isEmpty(txtUnit.getText().toString()) ? 0
					: (txtUnit.getText().toString().length()
							- txtUnit.getText().toString().replace(",", "")
									.length());
			if (compositionCount == strengthCount
					&& strengthCount == unitCount)
				return true;
			else
				return false;

		} else {
			int strengthCount = isEmpty(txtStrength.getText().toString()) ? 0
					: (txtStrength.getText().toString().length()
							- txtStrength.getText().toString().replace(",", "")
									.length());
			int unitCount = isEmpty(txtUnit.getText().toString()) ? 0
					: (txtUnit.getText().toString().length()
							- txtUnit.getText().toString().replace(",", "")
									.length());
			if (strengthCount == unitCount)
				return true;
			else
				return false;
		}
	}

	/**
	 * Runs the checks in a fixed order and stops at the first failure, so only one message shows.
	 * Diagnosis and form must be past their prompts and the trade name must be filled.
	 * Composition, strength and unit must line up, and a dose, when given, must start with a
	 * digit. The duration value and its unit must be given together or not at all.
	 */
	private boolean isValidationSuccess() {
		if (spnDiagnosis.getSelectedItemPosition() == 0) {
			shortToast(getString(R.string.diag_sel_req_err_msg));
			return false;
		} else if (spnForm.getSelectedItemPosition() == 0) {
			shortToast(getString(R.string.drug_form_req_alert_msg));
			return false;
		} else if (isEmpty(autoTxtTradeName.getText().toString())) {
			// Making the field focusable in touch mode lets requestFocus move to it, so the error
			// appears on that field.
			autoTxtTradeName.setFocusableInTouchMode(true);
			autoTxtTradeName.requestFocus();
			autoTxtTradeName.setError(
					getSpanStringBuilder(getString(R.string.trade_name_req_alert_msg)));
			return false;
		} else if (!isCompositionStrengthUnitInSequence()) {
			longToast(getString(R.string.comp_stren_unit_not_correct_err_msg));
			return false;
		} else if (!isDoseValueCorrect(autoTxtDose.getText().toString())) {
			shortToast(getString(R.string.dose_first_chart_as_number_req_alert_msg));
			return false;
		} else if (!isEmpty(txtDuration.getText().toString())
				&& spnDuration.getSelectedItemPosition() == 0) {
			shortToast(getString(R.string.duration_unit_req_alert_msg));
			return false;
		} else if (spnDuration.getSelectedItemPosition() != 0
				&& isEmpty(txtDuration.getText().toString())) {
			shortToast(getString(R.string.duration_value_req_alert_msg));
			return false;
		} else
			return true;
	}

	/**
	 * An empty dose passes because the dose is optional. Otherwise only the first character is
	 * checked, so "1/2 Tablet" passes and "half" fails.
	 */
	private boolean isDoseValueCorrect(String dose) {
		if (!isEmpty(dose))
			return Character.isDigit(dose.charAt(0));
		else
			return true;
	}

	/**
	 * Pops the back stack right away instead of scheduling the pop.
	 */
	private void goBack() {
		getActivity().getFragmentManager().popBackStackImmediate();
	}

	/**
	 * calTotalQnty runs first so the saved total matches the current fields even if no listener
	 * fired after the last edit. The user id is the "patient_user_id" argument when present, else
	 * "_id". Each new entry has ddmDrugId 0 and fresh set to true. If create returns -1, the form
	 * is kept and no message shows. A DAOException is only printed, which also leaves the form as
	 * it was.
	 */
	public void saveData() {
		calTotalQnty();
		Long patientId = (Long) args.getSerializable("patient_user_id");
		Long userId = (Long) args.getSerializable("_id");
		DDMMasterData data = new DDMMasterData();
		data.setDdmDrugId(0L);
		data.setPhyId(phyId);
		data.setUserId(patientId == null ? userId : patientId);
		data.setDiagnosis(String.valueOf(spnDiagnosis.getSelectedItem()));
		data.setDrugName(txtComposition.getText().toString());
		data.setStrength(txtStrength.getText().toString());
		data.setUnit(txtUnit.getText().toString());
		data.setDose(getDose());
		data.setDuration(getDuration());
		data.setDurationValue(txtDuration.getText().toString());
		// Stores the mapped unit, so "Month(s)" is saved as "months".
		data.setDurationUnit(duration.get(spnDuration.getSelectedItem()));
		data.setForm(form);
		data.setTradeName(autoTxtTradeName.getText().toString());
		// Position 0 is the "-Select-" prompt, which is saved as null.
		data.setFrequency(spnFreq.getSelectedItemPosition() == 0 ? null
				: spnFreq.getSelectedItem().toString());
		data.setRoute(txtRoute.getText().toString());
		data.setRemarks(txtRemarks.getText().toString());
		data.setTotalQuantity(txtTotalQty.getText().toString());
		data.setFresh(true);
		try {
			if (tempDDMDAO.create(data) != -1L) {
				clearData();
				shortToast(getString(R.string.err_100));
			}
		} catch (DAOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Resets the drug details but keeps the chosen diagnosis and form. It runs after a form change
	 * so that fields filled for the old form do not carry over.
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
	 * Full reset after a successful save: every spinner goes back to its prompt and every field is
	 * emptied, including the error shown on the trade name.
	 */
	public void clearData() {
		spnDiagnosis.setSelection(0);
		spnForm.setSelection(0);
		spnFreq.setSelection(0);
		spnDuration.setSelection(0);
		autoTxtTradeName.setText(null);
		autoTxtTradeName.setError(null);
		autoTxtDose.setText(null);
		txtComposition.setText(null);
		txtStrength.setText(null);
		txtUnit.setText(null);
		txtDuration.setText(null);
		txtRoute.setText(null);
		txtRemarks.setText(null);
		txtTotalQty.setText(null);
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
	}

	/**
	 * Only a form choice does any work here. It rebuilds the duration, dose and frequency lists
	 * for the form and loads as suggestions the trade names saved for these diagnoses, this user
	 * and this form. Then it clears the drug details. clearFormData runs after the setters so the
	 * rebuilt spinners start on their prompts.
	 */
	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int pos,
			long id) {
		switch (adapterView.getId()) {
		case R.id.spnDiagnosis:
			break;
		case R.id.spnForm:
			// Reads the form text of the FormData at the chosen position; for the placeholder this
			// is the prompt text.
			form = ((FormData) adapterView.getItemAtPosition(pos)).getForm();
			// The setters take an entry, and here a blank one carrying only the chosen form is
			// enough for them.
			DDMMasterData ddmMasterData = new DDMMasterData();
			ddmMasterData.setForm(form);
			setDuration(ddmMasterData);
			setDose(ddmMasterData);
			setFrequency(ddmMasterData);
			// Filters stored entries by diagnosis, creator and form; the creator is the logged-in
			// user id from the app settings.
			List<DDMMasterData> l = ddmMasterDAO.findAllByField("diagnosis",
					diagnosis, "created_by",
					String.valueOf(getApp().getSettings().getUserId()), "form",
					form, null);
			DDMTradeNameAdapter ddmTradeNameAdapter = new DDMTradeNameAdapter(
					getActivity(), R.layout.patient_list_users_list_item,
					R.id.txtName, l);
			autoTxtTradeName.setAdapter(ddmTradeNameAdapter);
			autoTxtTradeName.setOnItemClickListener(tradeNameClickListener);
			clearFormData();
			break;
		default:
			break;
		}
	}

	/**
	 * Each change of duration unit recalculates the total.
	 */
	AdapterView.OnItemSelectedListener spnDurationListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int pos, long id) {
			calTotalQnty();
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
			calTotalQnty();
		}
	};

	/**
	 * Each change of frequency recalculates the total.
	 */
	AdapterView.OnItemSelectedListener spnFreqListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int pos, long id) {
			calTotalQnty();
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
			calTotalQnty();
		}
	};
	/**
	 * Picking a dose suggestion recalculates the total.
	 */
	AdapterView.OnItemClickListener auToTxtDoseListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int pos,
				long id) {
			calTotalQnty();
		}
	};

	/**
	 * Picking a suggestion fills the trade name, rebuilds the duration, dose and frequency lists
	 * from the picked entry's form, and then recalculates the total.
	 */
	AdapterView.OnItemClickListener tradeNameClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			data = (DDMMasterData) parent.getItemAtPosition(pos);
			autoTxtTradeName.setText(data.getTradeName());
			setDuration(data);
			setDose(data);
			setFrequency(data);
			calTotalQnty();
		}
	};

	/**
	 * Builds the duration spinner list and fills duration with label-to-unit pairs. The labels
	 * here must match the ones calTotalQnty compares to get the days per unit.
	 */
	public void setDuration(DDMMasterData data) {
		List<String> l = new ArrayList<String>();
		duration.put("-Select-", "0");
		l.add("-Select-");
		duration.put("Day(s)", "days");
		l.add("Day(s)");
		if (data.getDurationUnit() != null)
			data.getDurationUnit().equals("days");
		duration.put("Week(s)", "weeks");
		l.add("Week(s)");
		if (data.getDurationUnit() != null)
			data.getDurationUnit().equals("weeks");
		duration.put("Month(s)", "months");
		l.add("Month(s)");
		if (data.getDurationUnit() != null)
			data.getDurationUnit().equals("months");
		duration.put("Year(s)", "years");
		l.add("Year(s)");
		if (data.getDurationUnit() != null)
			data.getDurationUnit().equals("years");
		ArrayAdapter<String> durationAdapter = new ArrayAdapter<String>(
				getActivity(), R.layout.spinner_item, android.R.id.text1, l);
		durationAdapter
				.setDropDownViewResource(R.layout.spinner_dropdown_item);
		spnDuration.setAdapter(durationAdapter);
	}

	/**
	 * Joins the typed value and the mapped unit with a space, so "5" with "Week(s)" gives "5
	 * weeks".
	 */
	public String getDuration() {
		return txtDuration.getText().toString() + " "
				+ duration.get(spnDuration.getSelectedItem());
	}

	/**
	 * Chooses dose suggestions from the form text and records in doseMap the text saved for each
	 * label. A form that matches no branch gets an empty list, so its dose is free text. Every
	 * label offered starts with a digit or "1/2", and calTotalQnty can read both.
	 */
	public void setDose(DDMMasterData data) {
		String form = data.getForm();
		if (form.equals("Tablets")) {
			List<String> l = new ArrayList<String>();
			doseMap.put("1/2 Tablet", "0.5 Tablet");
			l.add("1/2 Tablet");
			doseMap.put("1 Tablet", "1 Tablet");
			l.add("1 Tablet");
			doseMap.put("2 Tablets", "2 Tablet");
			l.add("2 Tablets");
			doseMap.put("3 Tablets", "3 Tablet");
			l.add("3 Tablets");
			doseMap.put("4 Tablets", "4 Tablet");
			l.add("4 Tablets");
			ArrayAdapter<String> doseAdapter = new ArrayAdapter<String>(
					getActivity(), R.layout.spinner_item, android.R.id.text1,
					l);
			doseAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			autoTxtDose.setAdapter(doseAdapter);
		} else if (form.equals("Pill")) {
			List<String> l = new ArrayList<String>();
			doseMap.put("1 Pill", "1 Pill");
			l.add("1 Pill");
			doseMap.put("2 Pills", "2 Pill");
			l.add("2 Pills");
			doseMap.put("3 Pills", "3 Pill");
			l.add("3 Pills");
			doseMap.put("4 Pills", "4 Pill");
			l.add("4 Pills");
			ArrayAdapter<String> doseAdapter = new ArrayAdapter<String>(
					getActivity(), R.layout.spinner_item, android.R.id.text1,
					l);
			doseAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			autoTxtDose.setAdapter(doseAdapter);
		} else if (form.equals("Capsules")
				|| form.equals("Soft Gelatin Capsules")) {
			List<String> l = new ArrayList<String>();
			doseMap.put("1 Capsule", "1 Capsule");
			l.add("1 Capsule");
			doseMap.put("2 Capsules", "2 Capsule");
			l.add("2 Capsules");
			doseMap.put("3 Capsules", "3 Capsule");
			l.add("3 Capsules");
			doseMap.put("4 Capsules", "4 Capsule");
			l.add("4 Capsules");
			ArrayAdapter<String> doseAdapter = new ArrayAdapter<String>(
					getActivity(), R.layout.spinner_item, android.R.id.text1,
					l);
			doseAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			autoTxtDose.setAdapter(doseAdapter);
		} else if (form.equals("Lozenges")) {
			List<String> l = new ArrayList<String>();
			doseMap.put("1 Lozenge", "1 Lozenge");
			l.add("1 Lozenge");
			doseMap.put("2 Lozenges", "2 Lozenge");
			l.add("2 Lozenges");
			doseMap.put("3 Lozenges", "3 Lozenge");
			l.add("3 Lozenges");
			doseMap.put("4 Lozenges", "4 Lozenge");
			l.add("4 Lozenges");
			ArrayAdapter<String> doseAdapter = new ArrayAdapter<String>(
					getActivity(), R.layout.spinner_item, android.R.id.text1,
					l);
			doseAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			autoTxtDose.setAdapter(doseAdapter);
		} else if (form.equals("Granules")) {
			List<String> l = new ArrayList<String>();
			doseMap.put("1/2 Sachet", "0.5 Sachet");
			l.add("1/2 Sachet");
			doseMap.put("1 Sachet", "1 Sachet");
			l.add("1 Sachet");
			doseMap.put("2 Sachets", "2 Sachet");
			l.add("2 Sachets");
			doseMap.put("5 g", "5 g");
			l.add("5 g");
			doseMap.put("10 g", "10 g");
			l.add("10 g");
			doseMap.put("1 tbsp.", "1 tbsp");
			l.add("1 tbsp.");
			doseMap.put("2 tbsp.", "2 tbsp");
			l.add("2 tbsp.");
			doseMap.put("1 tsp.", "1 tsp");
			l.add("1 tsp.");
			doseMap.put("2 tsp.", "2 tsp");
			l.add("2 tsp.");
			ArrayAdapter<String> doseAdapter = new ArrayAdapter<String>(
					getActivity(), R.layout.spinner_item, android.R.id.text1,
					l);
			doseAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			autoTxtDose.setAdapter(doseAdapter);
		} else if (form.equals("Syrup") || form.equals("Solution")
				|| form.equals("Suspension") || form.equals("Tincture")
				|| form.equals("Dry Syrup")) {
			List<String> l = new ArrayList<String>();
			doseMap.put("1 ml", "1 ml");
			l.add("1 ml");
			doseMap.put("2 ml", "2 ml");
			l.add("2 ml");
			doseMap.put("2.5 ml", "2.5 ml");
			l.add("2.5 ml");
			doseMap.put("3 ml", "3 ml");
			l.add("3 ml");
			doseMap.put("4 ml", "4 ml");
			l.add("4 ml");
			doseMap.put("5 ml", "5 ml");
			l.add("5 ml");
			doseMap.put("6 ml", "6 ml");
			l.add("6 ml");
			doseMap.put("7 ml", "7 ml");
			l.add("7 ml");
			doseMap.put("7.5 ml", "7.5 ml");
			l.add("7.5 ml");
			doseMap.put("8 ml", "8 ml");
			l.add("8 ml");
			doseMap.put("10 ml", "10 ml");
			l.add("10 ml");
			doseMap.put("1 tbsp.", "1 tbsp");
			l.add("1 tbsp.");
			doseMap.put("2 tbsp.", "2 tbsp");
			l.add("2 tbsp.");
			doseMap.put("1 tsp.", "1 tsp");
			l.add("1 tsp.");
			doseMap.put("2 tsp.", "2 tsp");
			l.add("2 tsp.");
			ArrayAdapter<String> doseAdapter = new ArrayAdapter<String>(
					getActivity(), R.layout.spinner_item, android.R.id.text1,
					l);
			doseAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			autoTxtDose.setAdapter(doseAdapter);
		} else if (form.equals("Injection")
				|| form.equals("Dry Powder Injection")) {
			List<String> l = new ArrayList<String>();
			doseMap.put("1 ampoule", "1 ampoule");
			l.add("1 ampoule");
			doseMap.put("2 ampoules", "2 ampoules");
			l.add("2 ampoules");
			doseMap.put("1 vials", "1 vials");
			l.add("1 vials");
			doseMap.put("2 vials", "2 vials");
			l.add("2 vials");
			doseMap.put("1 ml", "1 ml");
			l.add("1 ml");
			doseMap.put("2 ml", "2 ml");
			l.add("2 ml");
			doseMap.put("3 ml", "3 ml");
			l.add("3 ml");
			doseMap.put("5 ml", "5 ml");
			l.add("5 ml");
			ArrayAdapter<String> doseAdapter = new ArrayAdapter<String>(
					getActivity(), R.layout.spinner_item, android.R.id.text1,
					l);
			doseAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			autoTxtDose.setAdapter(doseAdapter);
		} else if (form.equals("Eye Drops") || form.equals("Ear Drops")) {
			List<String> l = new ArrayList<String>();
			doseMap.put("1 Drop", "1 Drop");
			l.add("1 Drop");
			doseMap.put("2 Drops", "2 Drop");
			l.add("2 Drops");
			doseMap.put("3 Drops", "3 Drop");
			l.add("3 Drops");
			doseMap.put("4 Drops", "4 Drop");
			l.add("4 Drops");
			doseMap.put("5 Drops", "5 Drop");
			l.add("5 Drops");
			ArrayAdapter<String> doseAdapter = new ArrayAdapter<String>(
					getActivity(), R.layout.spinner_item, android.R.id.text1,
					l);
			doseAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			autoTxtDose.setAdapter(doseAdapter);
		} else if (form.equals("Drops")) {
			List<String> l = new ArrayList<String>();
			doseMap.put("1 Drop", "1 Drop");
			l.add("1 Drop");
			doseMap.put("2 Drops", "2 Drop");
			l.add("2 Drops");
			doseMap.put("3 Drops", "3 Drop");
			l.add("3 Drops");
			doseMap.put("4 Drops", "4 Drop");
			l.add("4 Drops");
			doseMap.put("5 Drops", "5 Drop");
			l.add("5 Drops");
			doseMap.put("6 Drops", "6 Drop");
			l.add("6 Drops");
			doseMap.put("7 Drops", "7 Drop");
			l.add("7 Drops");
			doseMap.put("8 Drops", "8 Drop");
			l.add("8 Drops");
			doseMap.put("9 Drops", "9 Drop");
			l.add("9 Drops");
			doseMap.put("10 Drops", "10 Drop");
			l.add("10 Drops");
			ArrayAdapter<String> doseAdapter = new ArrayAdapter<String>(
					getActivity(), R.layout.spinner_item, android.R.id.text1,
					l);
			doseAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			autoTxtDose.setAdapter(doseAdapter);
		} else if (form.equals("Eye Oinment")) {
			List<String> l = new ArrayList<String>();
			ArrayAdapter<String> doseAdapter = new ArrayAdapter<String>(
					getActivity(), R.layout.spinner_item, android.R.id.text1,
					l);
			doseAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			autoTxtDose.setAdapter(doseAdapter);
			// This form offers no suggestions; instead the dose of the passed entry is shown as
			// the text.
			autoTxtDose.setText(data.getDose() != null ? data.getDose() : null);
		} else if (form.equals("Nasal Spray")
				|| form.equals("Transdermal Spray")) {
			List<String> l = new ArrayList<String>();
			doseMap.put("1 Spray", "1 Spray");
			l.add("1 Spray");
			doseMap.put("2 Sprays", "2 Sprays");
			l.add("2 Sprays");
			doseMap.put("3 Sprays", "3 Sprays");
			l.add("3 Sprays");
			doseMap.put("4 Sprays", "4 Sprays");
			l.add("4 Sprays");
			ArrayAdapter<String> doseAdapter = new ArrayAdapter<String>(
					getActivity(), R.layout.spinner_item, android.R.id.text1,
					l);
			doseAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			autoTxtDose.setAdapter(doseAdapter);
		} else if (form.equals("Transdermal Patch")) {
			List<String> l = new ArrayList<String>();
			doseMap.put("1 Patch", "1 Patch");
			l.add("1 Patch");
			doseMap.put("2 Patchs", "2 Patchs");
			l.add("2 Patchs");
			doseMap.put("3 Patchs", "3 Patchs");
			l.add("3 Patchs");
			doseMap.put("4 Patchs", "4 Patchs");
			l.add("4 Patchs");
			ArrayAdapter<String> doseAdapter = new ArrayAdapter<String>(
					getActivity(), R.layout.spinner_item, android.R.id.text1,
					l);
			doseAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			autoTxtDose.setAdapter(doseAdapter);
		} else if (form.equals("Lotion") || form.equals("Liniment")
				|| form.equals("Shampoo")) {
			List<String> l = new ArrayList<String>();
			doseMap.put("1 ml", "1 ml");
			l.add("1 ml");
			doseMap.put("2 ml", "2 ml");
			l.add("2 ml");
			doseMap.put("3 ml", "3 ml");
			l.add("3 ml");
			doseMap.put("4 ml", "4 ml");
			l.add("4 ml");
			ArrayAdapter<String> doseAdapter = new ArrayAdapter<String>(
					getActivity(), R.layout.spinner_item, android.R.id.text1,
					l);
			doseAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			autoTxtDose.setAdapter(doseAdapter);
		} else if (form.equals("Suppository")) {
			List<String> l = new ArrayList<String>();
			doseMap.put("1 Suppository", "1 Suppository");
			l.add("1 Suppository");
			doseMap.put("2 Suppositories", "2 Suppositories");
			l.add("2 Suppositories");
			ArrayAdapter<String> doseAdapter = new ArrayAdapter<String>(
					getActivity(), R.layout.spinner_item, android.R.id.text1,
					l);
			doseAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			autoTxtDose.setAdapter(doseAdapter);
		} else if (form.equals("Pessary")) {
			List<String> l = new ArrayList<String>();
			doseMap.put("1 Pessary", "1 Pessary");
			l.add("1 Pessary");
			doseMap.put("2 Pessaries", "2 Pessaries");
			l.add("2 Pessaries");
			ArrayAdapter<String> doseAdapter = new ArrayAdapter<String>(
					getActivity(), R.layout.spinner_item, android.R.id.text1,
					l);
			doseAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			autoTxtDose.setAdapter(doseAdapter);
		} else if (form.equals("Inhaler") || form.equals("Nasal Inhaler")) {
			List<String> l = new ArrayList<String>();
			doseMap.put("1 Puff", "1 Puff");
			l.add("1 Puff");
			doseMap.put("2 Puffs", "2 Puffs");
			l.add("2 Puffs");
			doseMap.put("3 Puffs", "3 Puffs");
			l.add("3 Puffs");
			ArrayAdapter<String> doseAdapter = new ArrayAdapter<String>(
					getActivity(), R.layout.spinner_item, android.R.id.text1,
					l);
			doseAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			autoTxtDose.setAdapter(doseAdapter);
		} else {
			List<String> l = new ArrayList<String>();
			ArrayAdapter<String> doseAdapter = new ArrayAdapter<String>(
					getActivity(), R.layout.spinner_item, android.R.id.text1,
					l);
			doseAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			autoTxtDose.setAdapter(doseAdapter);
		}
	}

	/**
	 * A label found in doseMap is saved as its mapped text, and anything else typed is saved as
	 * typed. So "3 Tablets" becomes "3 Tablet", while "3 tabs" stays "3 tabs".
	 */
	public String getDose() {
		String dose = doseMap.get(autoTxtDose.getText().toString());

		return isEmpty(dose) ? autoTxtDose.getText().toString() : dose;
	}

	/**
	 * Builds the frequency list. Position 0 is the prompt, which saveData stores as null and
	 * calTotalQnty ignores. The labels must match the ones calTotalQnty maps to doses per day.
	 */
	public void setFrequency(DDMMasterData data) {
		List<String> l = new ArrayList<String>();
		l.add("-Select-");
		l.add("SOS");
		if (data.getFrequency() != null)
			data.getFrequency().equals("SOS");
		l.add("Once a day");
		if (data.getFrequency() != null)
			data.getFrequency().equals("Once a day");
		l.add("Twice a day");
		if (data.getFrequency() != null)
			data.getFrequency().equals("Twice a day");
		l.add("Thrice a day");
		if (data.getFrequency() != null)
			data.getFrequency().equals("Thrice a day");
		l.add("Four times a day");
		if (data.getFrequency() != null)
			data.getFrequency().equals("Four times a day");
		l.add("Stat");
		if (data.getFrequency() != null)
			data.getFrequency().equals("Stat");
		l.add("Every 1 hour");
		if (data.getFrequency() != null)
			data.getFrequency().equals("Every 1 hour");
		l.add("Every 2 hour");
		if (data.getFrequency() != null)
			data.getFrequency().equals("Every 2 hour");
		l.add("Every 3 hour");
		if (data.getFrequency() != null)
			data.getFrequency().equals("Every 3 hour");
		l.add("Every 4 hour");
		if (data.getFrequency() != null)
			data.getFrequency().equals("Every 4 hour");
		ArrayAdapter<String> frequencyAdapter = new ArrayAdapter<String>(
				getActivity(), R.layout.spinner_item, android.R.id.text1, l);
		frequencyAdapter
				.setDropDownViewResource(R.layout.spinner_dropdown_item);
		spnFreq.setAdapter(frequencyAdapter);
	}

	/**
	 * The total is the duration value times the days per unit times the doses per day times the
	 * amount per dose, written with the unit into the total field. Any missing input clears the
	 * field instead. Example: "5" with Week(s), Twice a day and dose "1/2 Tablet" give 5 * 7 * 2 *
	 * 0.5 = 35.0. The unit built below starts with a space, so the field reads "35.0", two spaces
	 * and "Tablet".
	 */
	public void calTotalQnty() {
		// Both spinners must be past their prompts, and duration and dose must be filled, with the
		// dose starting with a digit.
		if (spnDuration.getSelectedItemPosition() != 0
				&& !isEmpty(txtDuration.getText().toString())
				&& !isEmpty(autoTxtDose.getText().toString())
				&& isDoseValueCorrect(autoTxtDose.getText().toString())
				&& spnFreq.getSelectedItemPosition() != 0) {
			// Number of days in one duration unit
			int timePeriod = 1;
			double duration;
			if (!spnDuration.getSelectedItem().toString().equals("Day(s)")) {
				if (spnDuration.getSelectedItem().toString().equals("Week(s)")) {
					timePeriod = 7;
				} else if (spnDuration.getSelectedItem().toString()
						.equals("Month(s)")) {
					timePeriod = 30;
				} else if (spnDuration.getSelectedItem().toString()
						.equals("Year(s)")) {
					timePeriod = 365;
				}
			}
			// Only a non-empty value reaches this call; one that is no number, such as ".",
			// reads as 0 and leaves the total empty.
			duration = parseDoseAmount(txtDuration.getText().toString());
			// Doses per day
			int frequency = 1;
			// SOS, Once a day and Stat leave frequency at 1. "Every N hour" gives 24 / N doses per
			// day, so every 3 hours is 8.
			if (!spnFreq.getSelectedItem().toString().equals("SOS")
					&& !spnFreq.getSelectedItem().toString()
							.equals("Once a day")) {
				if (spnFreq.getSelectedItem().toString()
						.equals("Twice a day")) {
					frequency = 2;
				} else if (spnFreq.getSelectedItem().toString()
						.equals("Thrice a day")) {
					frequency = 3;
				} else if (spnFreq.getSelectedItem().toString()
						.equals("Four times a day")) {
					frequency = 4;
				} else if (!spnFreq.getSelectedItem().toString()
						.equals("Stat")) {
					if (spnFreq.getSelectedItem().toString()
							.equals("Every 1 hour")) {
						frequency = 24;
					} else if (spnFreq.getSelectedItem().toString()
							.equals("Every 2 hour")) {
						frequency = 12;
					} else if (spnFreq.getSelectedItem().toString()
							.equals("Every 3 hour")) {
						frequency = 8;
					} else if (spnFreq.getSelectedItem().toString()
							.equals("Every 4 hour")) {
						frequency = 6;
					}
				}
			}
			double dose = 0;
			String unit = null;
			// A dose with a space splits into an amount and the words after it. A dose without a
			// space is only an amount and takes its unit from the chosen form.
			if (autoTxtDose.getText().toString().contains(" ")) {
				String s[] = autoTxtDose.getText().toString().split(" ");
				// "1/2" is rewritten as 0.5 before parsing; any other fraction, such as "1/4", is
				// divided out when the amount is read.
				if (s[0].equals("1/2")) {
					s[0] = "0.5";
				}
				StringBuilder sb = new StringBuilder();
				// Copying stops at the first letter, so "2tab" yields "2". Other non-letter
				// characters such as '/' or '-' are kept; an amount that is then no number reads
				// as 0 and leaves the total empty. The guard above only checks that the first
				// character is a digit.
				for (char c : s[0].toCharArray()) {
					if (Character.isLetter(c)) {
						break;
					}
					sb.append(c);
				}
				dose = parseDoseAmount(sb.toString());
				// Unit is everything after the leading amount
				for (String str : s) {
					// The first word is skipped by starting unit as an empty string, and each
					// later word is appended after a space, so "1 Tablet" yields " Tablet".
					if (unit == null)
						unit = "";
					else
						unit += " " + str;
				}
			} else {
				StringBuilder sb = new StringBuilder();
				for (char c : autoTxtDose.getText().toString().toCharArray()) {
					if (Character.isLetter(c)) {
						break;
					}
					sb.append(c);
				}
				dose = parseDoseAmount(sb.toString());
				// Listed forms map to a shorter unit name, and all others use the form text
				// itself. Example: dose "2", form Tablets, "3" with Day(s) and Thrice a day give 3
				// * 1 * 3 * 2 = 18.0, shown as "18.0 Tablets".
				unit = ((FormData) spnForm.getSelectedItem()).getForm();
				if (unit.equals("Soft Gelatin Capsules")) {
					unit = "Capsules";
				} else if (unit.equals("Eye Drops")
						|| unit.equals("Ear Drops")) {
					unit = "Drops";
				} else if (unit.equals("Nasal Spray")
						|| unit.equals("Transdermal Spray")) {
					unit = "Sprays";
				} else if (unit.equals("Transdermal Patch")) {
					unit = "Patchs";
				} else if (unit.equals("Shampoo")) {
					unit = "ml";
				}
			}
			double totalQty = duration * timePeriod * frequency * dose;
			// A zero total, such as one from an amount of 0, leaves the field empty rather than
			// showing "0.0".
			if (totalQty != 0)
				txtTotalQty.setText(totalQty + " " + unit);
			else
				txtTotalQty.setText(null);
		} else {
			txtTotalQty.setText(null);
		}
	}

	/**
	 * Enter or the Done action closes the suggestion list and recalculates the total. Returning
	 * false leaves the event unconsumed, so the default editor handling still runs.
	 */
	TextView.OnEditorActionListener autoTxtDoseDoneListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView view, int actionId, KeyEvent e) {
			if ((e != null && (e.getKeyCode() == KeyEvent.KEYCODE_ENTER))
					|| (actionId == EditorInfo.IME_ACTION_DONE)) {
				autoTxtDose.dismissDropDown();
				calTotalQnty();
			}
			return false;
		}
	};

	/**
	 * When the dose field gains focus, its suggestions open even before anything is typed. When a
	 * field that feeds the total loses focus, the total is recalculated. The trade name field also
	 * sends focus events here, but they fall to the default case and do nothing.
	 */
	@Override
	public void onFocusChange(View view, boolean isFocused) {
		if (isFocused) {
			if (view.getId() == R.id.autoTxtDose)
				autoTxtDose.showDropDown();
		} else {
			switch (view.getId()) {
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

			default:
				break;
			}
		}
	}
}

/*
 * Shows a screen for adding or editing one prescription line (drug form, trade name, composition,
 * strength, unit, dose, frequency, duration, route, remarks) under the diagnosis passed in the
 * arguments. onCreate loads the drug forms and the saved temp record for the "id" argument;
 * onCreateView binds the views, and populateItems copies that record into them before the form
 * spinner gets its listener. Choosing a form rebuilds the dose, duration and frequency choices and
 * loads trade-name suggestions; picking a trade name fills those three from the chosen master
 * entry. Changes to dose, duration or frequency recompute the total quantity, and submit
 * validates, writes the record through tempDDMDAO and clears the screen for the next entry.
 */
package com.zallator.meddocket.cms.ui.fragment.prescription;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.zallator.meddocket.cms.R;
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
import java.util.List;

/**
 * Serves as the click listener for both buttons, the item-selected listener for the diagnosis and
 * form spinners, and the focus listener for the duration and dose fields. The duration and
 * frequency spinners and the dose list use the separate listener fields declared further down.
 */
public class PrescriptionPadEditFragment extends BaseFragment implements
		OnClickListener, OnItemSelectedListener, OnFocusChangeListener {

	private Spinner spnDiagnosis;
	private Spinner spnForm;
	private Spinner spnDuration;
	private Spinner spnFreq;

	private AutoCompleteTextView autoTxtDose;
	private FontedAutoCompleteTextView autoTxtTradeName;

	private EditText txtComposition;
	private EditText txtStrength;
	private EditText txtUnit;

	private EditText txtDuration;

	private EditText txtRoute;
	private EditText txtRemarks;
	private EditText txtTotalQty;
	private Button btnBack;
	private Button btnSubmit;

	/**
	 * Drug forms from formDAO, with a placeholder row at index 0 whose id is -1, so spinner
	 * position 0 always means that no form was chosen.
	 */
	private List<FormData> ddmList;
	/**
	 * Holds only the diagnosis from the arguments, so the diagnosis spinner offers exactly one
	 * entry.
	 */
	private List<String> diagnosisList;
	private PrescriptionFormAdapter formAdapter;
	private ArrayAdapter<String> diagnosisAdapter;
	private ICDCodeDAO icdCodeDAO;
	private FormDAO formDAO;
	private Bundle args;
	private TempDDMDAO tempDDMDAO;
	private SQLiteDatabase db;
	/**
	 * Diagnosis from the arguments. It also filters the trade-name suggestions, so they follow
	 * this value and not what the spinner shows.
	 */
	private String diagnosis;
	/**
	 * Form name that saveData stores. It is set from the restored record in populateItems or from
	 * a user pick in onItemSelected, not read back from the spinner at save time.
	 */
	private String form;
	private Long phyId;
	/**
	 * Primary key of the temp record to edit. Bundle.getLong returns 0 when the key is absent.
	 */
	private Long id;
	/**
	 * Record being edited. It stays null for a new entry or when the lookup fails, saveData fills
	 * it in place, and clearData nulls it so the next submit builds a fresh record.
	 */
	private DDMMasterData data;
	private DDMMasterDAO ddmMasterDAO;
	/**
	 * Master entry last picked from the trade-name suggestions. It is kept only so its dose,
	 * duration and frequency can be applied.
	 */
	private DDMMasterData tradeNamedata;
	private PrescriptionDetailsFragment.OnSubmitButtonPressListener submitListener;

	/**
	 * Maps each duration spinner label to the stored unit word, for example "Week(s)" to "weeks"
	 * and "-Select-" to "0". setDuration fills it, and getDuration and saveData read it.
	 */
	private HashMap<String, String> duration = new HashMap<String, String>();
	/**
	 * Maps each dose label shown in the suggestions to the value that is stored, for example "1/2
	 * Tablet" to "0.5 Tablet". Entries pile up across forms and are never removed, so a label from
	 * an earlier form still maps when typed.
	 */
	private HashMap<String, String> doseMap = new HashMap<String, String>();
	/**
	 * When false, the next form-spinner selection is treated as the restore of a saved record and
	 * does not reset the fields. onItemSelected sets it back to true after every form selection.
	 */
	private boolean formSelectByUser;

	/**
	 * Argument key under which the caller passes the diagnosis text.
	 */
	public static final String DIAGNOSIS = "diagnosis";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// closeProgressDialog runs before the work below, so any waiting indicator is gone by the
		// time the database reads start.
		super.onCreate(savedInstanceState);
		closeProgressDialog();
		args = getArguments();
		phyId = args.getLong("physician_id");
		id = args.getLong("id");
		// A single readable database handle is shared by all four DAOs created below.
		db = new DatabaseHelper(getActivity()).getReadableDatabase();
		formSelectByUser = true;
		icdCodeDAO = new ICDCodeDAO(getActivity(), db);
		ddmMasterDAO = new DDMMasterDAO(getActivity(), db);
		formDAO = new FormDAO(getActivity(), db);
		tempDDMDAO = new TempDDMDAO(getActivity(), db);
		diagnosis = args.getString(DIAGNOSIS);

		diagnosisList = new ArrayList<String>();
		diagnosisList.add(diagnosis);
		ddmList = formDAO.findAll();

		try {
			// A failed lookup is only logged and leaves data null, so the screen then opens empty,
			// as for a new entry.
			data = tempDDMDAO.findByPrimaryKey(id);
		} catch (DAOException e) {
			e.printStackTrace();
		}

		FormData formData = new FormData();
		formData.setForm(getString(R.string.spn_item_select_one));
		formData.setId(-1L);
		// The placeholder goes in front of the loaded forms, which shifts every real form down by
		// one position.
		ddmList.add(0, formData);
		formAdapter = new PrescriptionFormAdapter(getActivity(),
				R.layout.patient_list_users_list_item, R.id.txtName, ddmList);
		diagnosisAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.patient_list_users_list_item, R.id.txtName,
				diagnosisList);

		// The host activity must implement this listener type, or the cast throws
		// ClassCastException while the fragment is being created.
		submitListener = (PrescriptionDetailsFragment.OnSubmitButtonPressListener) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		getActivity().setTitle(R.string.prescription_pad_form_title);
		View view = inflater.inflate(R.layout.frag_prescription_pad_layout,
				container, false);
		initViews(view);
		// Runs after initViews because populateItems writes into the views that initViews looks
		// up.
		populateItems();
		return view;

	}

	private void initViews(View view) {
		spnDiagnosis = (Spinner) view.findViewById(R.id.spnDiagnosis);
		// The adapters were built in onCreate, so they exist before the spinners are bound here.
		spnDiagnosis.setAdapter(diagnosisAdapter);
		spnDiagnosis.setOnItemSelectedListener(this);
		spnForm = (Spinner) view.findViewById(R.id.spnForm);
		spnForm.setAdapter(formAdapter);
		autoTxtTradeName = (FontedAutoCompleteTextView) view
				.findViewById(R.id.autoTxtTradeName);
		txtComposition = (EditText) view.findViewById(R.id.txtComposition);
		txtStrength = (EditText) view.findViewById(R.id.txtStrength);
		txtUnit = (EditText) view.findViewById(R.id.txtUnit);
		txtDuration = (EditText) view.findViewById(R.id.txtDuration);
		// Losing focus on the duration text triggers a total-quantity recompute through
		// onFocusChange.
		txtDuration.setOnFocusChangeListener(this);
		spnDuration = (Spinner) view.findViewById(R.id.spnDuration);
		spnDuration.setOnItemSelectedListener(spnDurationListener);
		autoTxtDose = (AutoCompleteTextView) view
				.findViewById(R.id.autoTxtDose);
		autoTxtDose.setThreshold(1);// will start working from first character
		// Picking a dose from the list recomputes the total straight away, without waiting for
		// focus to leave.
		autoTxtDose.setOnItemClickListener(auToTxtDoseListener);
		autoTxtDose.setOnFocusChangeListener(this);
		// The Done or Enter key on the dose field also recomputes the total.
		autoTxtDose.setOnEditorActionListener(autoTxtDoseDoneListener);

		spnFreq = (Spinner) view.findViewById(R.id.spnFreq);
		spnFreq.setOnItemSelectedListener(spnFreqListener);
		txtRoute = (EditText) view.findViewById(R.id.txtRoute);
		txtRemarks = (EditText) view.findViewById(R.id.txtRemarks);
		txtTotalQty = (EditText) view.findViewById(R.id.txtTotalQty);
		btnBack = (Button) view.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
	}

	private void populateItems() {

		// Runs only when a saved record was found, and copies it into the views.
		if (data != null) {
			for (FormData mdata : ddmList) {

				if (data.getForm() != null ) {
					// The matching form is selected with animation off. The flag is cleared so
					// that the selection callback the spinner delivers later does not wipe the
					// restored values.
					if(mdata.getForm().equals(data.getForm())){
					spnForm.setSelection(ddmList.indexOf(mdata), false);
					formSelectByUser = false;
				   }
				}

			}
			
            form = data.getForm();
			autoTxtTradeName.setText(data.getTradeName());
			txtComposition.setText(data.getDrugName());
			txtStrength.setText(data.getStrength());
			txtUnit.setText(data.getUnit());
			// setDose, setFrequency and setDuration each rebuild their choices for the record's
			// form and then select or fill in the record's saved value.
			setDose(data);
			setFrequency(data);
			setDuration(data);
			txtRoute.setText(data.getRoute());
			txtRemarks.setText(data.getRemarks());
			txtTotalQty.setText(data.getTotalQuantity());
			spnDiagnosis
					.setSelection(diagnosisList.indexOf(data.getDiagnosis()));
		}
		// The form listener is attached only after any saved values are in place.
		spnForm.setOnItemSelectedListener(this);

	}

	@Override
	public void onClick(View v) {

		// Back pops the fragment back stack; submit saves only after every validation check
		// passes.
		switch (v.getId()) {
		case R.id.btnBack:
			goBack();
			break;
		case R.id.btnSubmit:
			if (isValidationSuccess())
				saveData();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, so the user sees one message at a
	 * time. An empty dose passes here; isDoseValueCorrect rejects only a filled dose whose first
	 * character is not a digit.
	 */
	private boolean isValidationSuccess() {

		if (spnForm.getSelectedItemPosition() == 0) {
			shortToast(getString(R.string.drug_form_req_alert_msg));
			return false;
		}

		else if ((isEmpty(autoTxtTradeName.getText().toString()))) {

			// Focusable-in-touch mode is turned on so requestFocus can take effect, and the error
			// mark then appears on the focused trade-name field.
			autoTxtTradeName.setFocusableInTouchMode(true);
			autoTxtTradeName.requestFocus();
			autoTxtTradeName.setError(getSpanStringBuilder(getString(R.string.trade_name_req_alert_msg)));
			return false;
		}

		else if (!isCompositionStrengthUnitInSequence()) {

			longToast(getString(R.string.comp_stren_unit_not_correct_err_msg));
			return false;
		}
        else if(!isDoseValueCorrect(autoTxtDose.getText().toString())){
        	shortToast(getString(R.string.dose_first_chart_as_number_req_alert_msg));
    		return false;	
        }
		else if (!isEmpty(txtDuration.getText().toString())
				&& spnDuration.getSelectedItemPosition() == 0) {
			shortToast(getString(R.string.duration_unit_req_alert_msg));
			return false;
		}

		else if (spnDuration.getSelectedItemPosition() != 0
				&& (isEmpty(txtDuration.getText().toString()))) {
			shortToast(getString(R.string.duration_value_req_alert_msg));
			return false;

		}

		return true;
	}

	/**
	 * Composition, strength and unit may hold comma-separated lists that are counted against each
	 * other. For example "A,B", "5,10", "mg,ml" have one comma each and pass, while strength "5"
	 * with an empty unit fails in the third branch.
	 */
	private boolean isCompositionStrengthUnitInSequence() {

		if (isEmpty(txtComposition.getText().toString())
				&& isEmpty(txtStrength.getText().toString())
				&& isEmpty(txtUnit.getText().toString())) {
			// all three empty
			return true;

		} else if (!isEmpty(txtComposition.getText().toString())
				&& isEmpty(txtStrength.getText().toString())
				&& isEmpty(txtUnit.getText().toString())) {
			// only composition filled
			return true;

		} else if (!isEmpty(txtStrength.getText().toString())
				&& isEmpty(txtUnit.getText().toString())
				|| (isEmpty(txtStrength.getText().toString()) && !isEmpty(txtUnit
						.getText().toString()))) {
			// strength and unit must be given together
			return false;
		}

		else if (!isEmpty(txtComposition.getText().toString())
				&& !isEmpty(txtStrength.getText().toString())
				&& !isEmpty(txtUnit.getText().toString())) {
			// comma counts of all three must match
			int index2 = (isEmpty(txtComposition.getText().toString())) ? 0
					: (txtComposition.getText().toString().length() - txtComposition
							.getText().toString().replace(",", "").length());
			// Counts the commas as the length lost when they are removed. For example "5,10" goes
			// from 4 to 3 characters, a count of 1.
			int index3 = (isEmpty(txtStrength.getText().toString())) ? 0
					: (txtStrength.getText().toString().length() - txtStrength
							.getText().toString().replace(",", "").length());
			int index4 = (isEmpty(txtUnit.getText().toString())) ? 0
					: (txtUnit.getText().toString().length() - txtUnit.getText()
							.toString().replace(",", "").length());

			if (index2 == index3 && index3 == index4) {
				return true;
			} else {
				return false;
			}
		} else {
			// Reached when composition is empty but strength and unit are both filled. Only the
			// strength and unit comma counts must then agree.
			int index3 = (isEmpty(txtStrength.getText().toString())) ? 0
					: (txtStrength.getText().toString().length() - txtStrength
							.getText().toString().replace(",", "").length());
			int index4 = (isEmpty(txtUnit.getText().toString())) ? 0
					: (txtUnit.getText().toString().length() - txtUnit.getText()
							.toString().replace(",", "").length());
			if (index3 == index4) {
				return true;
			} else {
				return false;
			}

		}
	}
	
	/**
	 * An empty dose passes, and "1/2 Tablet" passes because it starts with a digit. "half" or ".5"
	 * fails because the first character is not a digit.
	 */
	private boolean isDoseValueCorrect(String dose){
		
		if(!isEmpty(dose))
		return Character.isDigit(dose.charAt(0)); 
		else
		return true;
	}

	private void goBack() {
		// Pops the back stack immediately, so this fragment is removed before the method returns.
		getActivity().getFragmentManager().popBackStackImmediate();
	}

	public void saveData() {
		// Recomputes the total first, so the saved total matches the current dose, duration and
		// frequency even if no listener fired.
		calTotalQnty();
		// The patient id comes from "patient_user_id" when present, otherwise from "_id".
		Long patient_user_id = (Long) args
				.getSerializable("patient_user_id");
		Long temp_patient_user_id = (Long) args
				.getSerializable("_id");
		if (data == null)
			data = new DDMMasterData();
		// The drug id is always stored as 0, and fresh is always set to true below.
		data.setDdmDrugId(0L);
		data.setPhyId(phyId);
		data.setUserId(patient_user_id == null ? temp_patient_user_id
				: patient_user_id);
		// Taken from the spinner, so it comes from the single entry built in onCreate.
		data.setDiagnosis(String.valueOf(spnDiagnosis.getSelectedItem()));
		data.setDrugName(txtComposition.getText().toString());
		data.setStrength(txtStrength.getText().toString());
		data.setUnit(txtUnit.getText().toString());
		// getDose turns a listed label into its stored value. getDuration gives value plus unit,
		// for example "3" with "Week(s)" gives "3 weeks".
		data.setDose(getDose());
		data.setDuration(getDuration());
		data.setDurationValue(txtDuration.getText().toString());
		data.setDurationUnit(duration.get(spnDuration.getSelectedItem()));
		data.setForm(form);
		data.setTradeName(autoTxtTradeName.getText().toString());
		// Position 0 is "-Select-", which is saved as null rather than as the label.
		data.setFrequency((spnFreq.getSelectedItemPosition() == 0) ? null
				: spnFreq.getSelectedItem().toString());
		data.setRoute(txtRoute.getText().toString());
		data.setRemarks(txtRemarks.getText().toString());
		data.setTotalQuantity(txtTotalQty.getText().toString());
		data.setFresh(true);
		try {
			// Only a result other than -1 counts as success. Then the screen is cleared and the
			// confirmation toast is shown. A DAOException is only logged, and the entered values
			// stay on screen.
			if (tempDDMDAO.createOrUpdate(data) != -1L) {
				clearData();
				shortToast(getString(R.string.err_100));
			}

		} catch (DAOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Resets the entry fields but keeps the diagnosis and form selections and the current record.
	 * onItemSelected calls it after a new form is chosen.
	 */
	public void clearFormData(){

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
	 * Full reset after a successful save. It also drops the record, resets the diagnosis and form
	 * spinners and removes the trade-name error mark.
	 */
	public void clearData() {
		data = null;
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
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		// Selecting a diagnosis does nothing. Only the form spinner is handled here.
		switch (parent.getId()) {
		case R.id.spnDiagnosis:
			break;
			
		case R.id.spnForm:
            
			// False only for the first selection after a restore in populateItems, which keeps the
			// restored values in place.
			if (formSelectByUser) {
			
		
			form = ((FormData) parent.getItemAtPosition(position)).getForm();
			// A local record that carries only the form. It shadows the field of the same name, so
			// the record being edited is left untouched, and setDuration, setDose and setFrequency
			// fall back to their defaults for that form.
			DDMMasterData data = new DDMMasterData();
			data.setForm(form);
			setDuration(data);
			setDose(data);
			setFrequency(data);
			
			// Suggestions are master entries that match this diagnosis, the current user as
			// creator, and the chosen form.
			List<DDMMasterData> tradeNameMasters = ddmMasterDAO
					.findAllByField("diagnosis", diagnosis,
							"created_by", String.valueOf(getApp()
									.getSettings().getUserId()), "form", form,
							null);

			DDMTradeNameAdapter tradeAdapter = new DDMTradeNameAdapter(
					getActivity(), R.layout.patient_list_users_list_item,
					R.id.txtName, tradeNameMasters);
			autoTxtTradeName.setAdapter(tradeAdapter);
			autoTxtTradeName.setOnItemClickListener(tradeNameClickListener);
		
           clearFormData();    }
              // Set back to true whether or not the branch ran, so every later form selection
              // resets the fields.
              formSelectByUser = true;
			break;
		default:
			break;

		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	/**
	 * Returns false so the key event is not consumed and the editor's default handling of the key
	 * still runs.
	 */
	OnEditorActionListener autoTxtDoseDoneListener = new OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
					|| (actionId == EditorInfo.IME_ACTION_DONE)) {
				autoTxtDose.dismissDropDown();

				calTotalQnty();

			}
			return false;
		}
	};
	/**
	 * Any change of duration unit recomputes the total.
	 */
	OnItemSelectedListener spnDurationListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			// call total qnty function
			calTotalQnty();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

			calTotalQnty();
		}

	};

	/**
	 * Any change of frequency recomputes the total.
	 */
	OnItemSelectedListener spnFreqListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {
			calTotalQnty();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			calTotalQnty();
		}

	};

	AdapterView.OnItemClickListener auToTxtDoseListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			calTotalQnty();
		}
	};

	/**
	 * Fills dose, duration and frequency from the chosen master entry, then recomputes the total
	 * with those values.
	 */
	AdapterView.OnItemClickListener tradeNameClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			tradeNamedata = (DDMMasterData) parent.getItemAtPosition(position);
			autoTxtTradeName.setText(tradeNamedata.getTradeName());
			setDuration(tradeNamedata);
			setDose(tradeNamedata);
			setFrequency(tradeNamedata);
			calTotalQnty();
			
				
		}
	};

	/**
	 * Rebuilds the unit list each time in a fixed order: -Select-, Day(s), Week(s), Month(s),
	 * Year(s). Each check keeps the previous index unless its own unit matches, so "weeks" selects
	 * 2, and null or an unknown unit selects 0. The duration value is written only when it is not
	 * null.
	 */
	public void setDuration(DDMMasterData data) {

		List<String> durationList = new ArrayList<String>();
		int index = 0;
		duration.put("-Select-", "0");
		durationList.add("-Select-");

		duration.put("Day(s)", "days");
		durationList.add("Day(s)");
		index = (data.getDurationUnit() != null && data.getDurationUnit()
				.equals("days")) ? 1 : 0;

		duration.put("Week(s)", "weeks");
		durationList.add("Week(s)");
		index = (data.getDurationUnit() != null && data.getDurationUnit()
				.equals("weeks")) ? 2 : index;

		duration.put("Month(s)", "months");
		durationList.add("Month(s)");
		index = (data.getDurationUnit() != null && data.getDurationUnit()
				.equals("months")) ? 3 : index;

		duration.put("Year(s)", "years");
		durationList.add("Year(s)");
		index = (data.getDurationUnit() != null && data.getDurationUnit()
				.equals("years")) ? 4 : index;

		ArrayAdapter<String> adpt = new ArrayAdapter<String>(getActivity(),
				R.layout.spinner_item, android.R.id.text1, durationList);
		adpt.setDropDownViewResource(R.layout.spinner_dropdown_item);
		spnDuration.setAdapter(adpt);
		spnDuration.setSelection(index);

		if (data.getDurationValue() != null) {
			txtDuration.setText(data.getDurationValue());
		}
	}

	/**
	 * Example: "3" with "Week(s)" gives "3 weeks". An empty value with "-Select-" gives " 0",
	 * which is the only mixed case validation lets through.
	 */
	public String getDuration() {

		return txtDuration.getText().toString() + " "
				+ duration.get(spnDuration.getSelectedItem());

	}

	/**
	 * A null form, as on a restored record with no form, gets no preset doses. "Eye Oinment"
	 * matches by that exact spelling and leaves the dose adapter and text as they were.
	 */
	public void setDose(DDMMasterData drug) {

		String drugForm = drug.getForm() != null ? drug.getForm() : "";

		// Each branch puts its label-to-value pairs into doseMap, sets a fresh suggestion list on
		// the dose field and writes the record's dose, which is null when the record has none.
		if (drugForm.equals("Tablets")) {

			List<String> doseList = new ArrayList<String>();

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

			ArrayAdapter<String> adpt = new ArrayAdapter<String>(getActivity(),
					R.layout.spinner_item, android.R.id.text1, doseList);

			adpt.setDropDownViewResource(R.layout.spinner_dropdown_item);
			autoTxtDose.setAdapter(adpt);
			autoTxtDose
					.setText(drug.getDose() != null ? drug.getDose() : null);

		} else if (drugForm.equals("Pill")) {

			List<String> doseList = new ArrayList<String>();

			doseMap.put("1 Pill", "1 Pill");
			doseList.add("1 Pill");

			doseMap.put("2 Pills", "2 Pill");
			doseList.add("2 Pills");

			doseMap.put("3 Pills", "3 Pill");
			doseList.add("3 Pills");

			doseMap.put("4 Pills", "4 Pill");
			doseList.add("4 Pills");

			ArrayAdapter<String> adpt = new ArrayAdapter<String>(getActivity(),
					R.layout.spinner_item, android.R.id.text1, doseList);

			adpt.setDropDownViewResource(R.layout.spinner_dropdown_item);
			autoTxtDose.setAdapter(adpt);
			autoTxtDose
					.setText(drug.getDose() != null ? drug.getDose() : null);

		} else if (drugForm.equals("Capsules")
				|| drugForm.equals("Soft Gelatin Capsules")) {

			List<String> doseList = new ArrayList<String>();

			doseMap.put("1 Capsule", "1 Capsule");
			doseList.add("1 Capsule");

			doseMap.put("2 Capsules", "2 Capsule");
			doseList.add("2 Capsules");

			doseMap.put("3 Capsules", "3 Capsule");
			doseList.add("3 Capsules");

			doseMap.put("4 Capsules", "4 Capsule");
			doseList.add("4 Capsules");

			ArrayAdapter<String> adpt = new ArrayAdapter<String>(getActivity(),
					R.layout.spinner_item, android.R.id.text1, doseList);

			adpt.setDropDownViewResource(R.layout.spinner_dropdown_item);
			autoTxtDose.setAdapter(adpt);
			autoTxtDose
					.setText(drug.getDose() != null ? drug.getDose() : null);
		} else if (drugForm.equals("Lozenges")) {

			List<String> doseList = new ArrayList<String>();

			doseMap.put("1 Lozenge", "1 Lozenge");
			doseList.add("1 Lozenge");

			doseMap.put("2 Lozenges", "2 Lozenge");
			doseList.add("2 Lozenges");

			doseMap.put("3 Lozenges", "3 Lozenge");
			doseList.add("3 Lozenges");

			doseMap.put("4 Lozenges", "4 Lozenge");
			doseList.add("4 Lozenges");

			ArrayAdapter<String> adpt = new ArrayAdapter<String>(getActivity(),
					R.layout.spinner_item, android.R.id.text1, doseList);

			adpt.setDropDownViewResource(R.layout.spinner_dropdown_item);
			autoTxtDose.setAdapter(adpt);
			autoTxtDose
					.setText(drug.getDose() != null ? drug.getDose() : null);

		} else if (drugForm.equals("Granules")) {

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

			ArrayAdapter<String> adpt = new ArrayAdapter<String>(getActivity(),
					R.layout.spinner_item, android.R.id.text1, doseList);

			adpt.setDropDownViewResource(R.layout.spinner_dropdown_item);
			autoTxtDose.setAdapter(adpt);
			autoTxtDose
					.setText(drug.getDose() != null ? drug.getDose() : null);

		} else if (drugForm.equals("Syrup") || drugForm.equals("Solution")
				|| drugForm.equals("Suspension") || drugForm.equals("Tincture")
				|| drugForm.equals("Dry Syrup")) {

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

			ArrayAdapter<String> adpt = new ArrayAdapter<String>(getActivity(),
					R.layout.spinner_item, android.R.id.text1, doseList);

			adpt.setDropDownViewResource(R.layout.spinner_dropdown_item);
			autoTxtDose.setAdapter(adpt);
			autoTxtDose
					.setText(drug.getDose() != null ? drug.getDose() : null);

		} else if (drugForm.equals("Injection")
				|| drugForm.equals("Dry Powder Injection")) {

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

			ArrayAdapter<String> adpt = new ArrayAdapter<String>(getActivity(),
					R.layout.spinner_item, android.R.id.text1, doseList);

			adpt.setDropDownViewResource(R.layout.spinner_dropdown_item);
			autoTxtDose.setAdapter(adpt);
			autoTxtDose
					.setText(drug.getDose() != null ? drug.getDose() : null);

		} else if (drugForm.equals("Eye Drops") || drugForm.equals("Ear Drops")) {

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

			ArrayAdapter<String> adpt = new ArrayAdapter<String>(getActivity(),
					R.layout.spinner_item, android.R.id.text1, doseList);

			adpt.setDropDownViewResource(R.layout.spinner_dropdown_item);
			autoTxtDose.setAdapter(adpt);
			autoTxtDose
					.setText(drug.getDose() != null ? drug.getDose() : null);

		} else if (drugForm.equals("Drops")) {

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

			ArrayAdapter<String> adpt = new ArrayAdapter<String>(getActivity(),
					R.layout.spinner_item, android.R.id.text1, doseList);

			adpt.setDropDownViewResource(R.layout.spinner_dropdown_item);
			autoTxtDose.setAdapter(adpt);
			autoTxtDose
					.setText(drug.getDose() != null ? drug.getDose() : null);

		} else if (drugForm.equals("Eye Oinment")) {

		} else if (drugForm.equals("Nasal Spray")
				|| drugForm.equals("Transdermal Spray")) {

			List<String> doseList = new ArrayList<String>();

			doseMap.put("1 Spray", "1 Spray");
			doseList.add("1 Spray");

			doseMap.put("2 Sprays", "2 Sprays");
			doseList.add("2 Sprays");

			doseMap.put("3 Sprays", "3 Sprays");
			doseList.add("3 Sprays");

			doseMap.put("4 Sprays", "4 Sprays");
			doseList.add("4 Sprays");

			ArrayAdapter<String> adpt = new ArrayAdapter<String>(getActivity(),
					R.layout.spinner_item, android.R.id.text1, doseList);

			adpt.setDropDownViewResource(R.layout.spinner_dropdown_item);
			autoTxtDose.setAdapter(adpt);
			autoTxtDose
					.setText(drug.getDose() != null ? drug.getDose() : null);

		} else if (drugForm.equals("Transdermal Patch")) {

			List<String> doseList = new ArrayList<String>();

			doseMap.put("1 Patch", "1 Patch");
			doseList.add("1 Patch");

			doseMap.put("2 Patchs", "2 Patchs");
			doseList.add("2 Patchs");

			doseMap.put("3 Patchs", "3 Patchs");
			doseList.add("3 Patchs");

			doseMap.put("4 Patchs", "4 Patchs");
			doseList.add("4 Patchs");

			ArrayAdapter<String> adpt = new ArrayAdapter<String>(getActivity(),
					R.layout.spinner_item, android.R.id.text1, doseList);

			adpt.setDropDownViewResource(R.layout.spinner_dropdown_item);
			autoTxtDose.setAdapter(adpt);
			autoTxtDose
					.setText(drug.getDose() != null ? drug.getDose() : null);

		} else if (drugForm.equals("Lotion") || drugForm.equals("Liniment")
				|| drugForm.equals("Shampoo")) {

			List<String> doseList = new ArrayList<String>();

			doseMap.put("1 ml", "1 ml");
			doseList.add("1 ml");

			doseMap.put("2 ml", "2 ml");
			doseList.add("2 ml");

			doseMap.put("3 ml", "3 ml");
			doseList.add("3 ml");

			doseMap.put("4 ml", "4 ml");
			doseList.add("4 ml");

			ArrayAdapter<String> adpt = new ArrayAdapter<String>(getActivity(),
					R.layout.spinner_item, android.R.id.text1, doseList);

			adpt.setDropDownViewResource(R.layout.spinner_dropdown_item);
			autoTxtDose.setAdapter(adpt);
			autoTxtDose
					.setText(drug.getDose() != null ? drug.getDose() : null);

		} else if (drugForm.equals("Suppository")) {

			List<String> doseList = new ArrayList<String>();

			doseMap.put("1 Suppository", "1 Suppository");
			doseList.add("1 Suppository");

			doseMap.put("2 Suppositories", "2 Suppositories");
			doseList.add("2 Suppositories");

			ArrayAdapter<String> adpt = new ArrayAdapter<String>(getActivity(),
					R.layout.spinner_item, android.R.id.text1, doseList);

			adpt.setDropDownViewResource(R.layout.spinner_dropdown_item);
			autoTxtDose.setAdapter(adpt);
			autoTxtDose
					.setText(drug.getDose() != null ? drug.getDose() : null);

		} else if (drugForm.equals("Pessary")) {

			List<String> doseList = new ArrayList<String>();

			doseMap.put("1 Pessary", "1 Pessary");
			doseList.add("1 Pessary");

			doseMap.put("2 Pessaries", "2 Pessaries");
			doseList.add("2 Pessaries");

			ArrayAdapter<String> adpt = new ArrayAdapter<String>(getActivity(),
					R.layout.spinner_item, android.R.id.text1, doseList);

			adpt.setDropDownViewResource(R.layout.spinner_dropdown_item);
			autoTxtDose.setAdapter(adpt);
			autoTxtDose
					.setText(drug.getDose() != null ? drug.getDose() : null);

		} else if (drugForm.equals("Inhaler")
				|| drugForm.equals("Nasal Inhaler")) {

			List<String> doseList = new ArrayList<String>();

			doseMap.put("1 Puff", "1 Puff");
			doseList.add("1 Puff");

			doseMap.put("2 Puffs", "2 Puffs");
			doseList.add("2 Puffs");

			doseMap.put("3 Puffs", "3 Puffs");
			doseList.add("3 Puffs");

			ArrayAdapter<String> adpt = new ArrayAdapter<String>(getActivity(),
					R.layout.spinner_item, android.R.id.text1, doseList);

			adpt.setDropDownViewResource(R.layout.spinner_dropdown_item);
			autoTxtDose.setAdapter(adpt);
			autoTxtDose
					.setText(drug.getDose() != null ? drug.getDose() : null);

		} else {
			ArrayList<String> lisTemp = new ArrayList<String>();

			ArrayAdapter<String> adpt = new ArrayAdapter<String>(getActivity(),
					R.layout.spinner_item, android.R.id.text1, lisTemp);

			adpt.setDropDownViewResource(R.layout.spinner_dropdown_item);
			autoTxtDose.setAdapter(adpt);
			autoTxtDose
					.setText(drug.getDose() != null ? drug.getDose() : null);
		}

	}

	/**
	 * Example: "1/2 Tablet" returns "0.5 Tablet". Text that is not a known label, such as "3 mg",
	 * is returned unchanged.
	 */
	public String getDose() {
		String d = doseMap.get(autoTxtDose.getText().toString());

		return isEmpty(d) ? autoTxtDose.getText().toString() : d;
	}

	/**
	 * Builds the frequency choices in a fixed order. The last matching entry sets the index, and a
	 * null or unknown frequency leaves "-Select-" at position 0 selected.
	 */
	public void setFrequency(DDMMasterData data) {

		List<String> frequencyList = new ArrayList<String>();
		int index = 0;

		frequencyList.add("-Select-");
		frequencyList.add("SOS");
		index = (data.getFrequency() != null && data.getFrequency().equals(
				"SOS")) ? 1 : 0;

		frequencyList.add("Once a day");
		index = (data.getFrequency() != null && data.getFrequency().equals(
				"Once a day")) ? 2 : index;

		frequencyList.add("Twice a day");
		index = (data.getFrequency() != null && data.getFrequency().equals(
				"Twice a day")) ? 3 : index;

		frequencyList.add("Thrice a day");
		index = (data.getFrequency() != null && data.getFrequency().equals(
				"Thrice a day")) ? 4 : index;

		frequencyList.add("Four times a day");
		index = (data.getFrequency() != null && data.getFrequency().equals(
				"Four times a day")) ? 5 : index;

		frequencyList.add("Stat");
		index = (data.getFrequency() != null && data.getFrequency().equals(
				"Stat")) ? 6 : index;

		frequencyList.add("Every 1 hour");
		index = (data.getFrequency() != null && data.getFrequency().equals(
				"Every 1 hour")) ? 7 : index;

		frequencyList.add("Every 2 hour");
		index = (data.getFrequency() != null && data.getFrequency().equals(
				"Every 2 hour")) ? 8 : index;

		frequencyList.add("Every 3 hour");
		index = (data.getFrequency() != null && data.getFrequency().equals(
				"Every 3 hour")) ? 9 : index;

		frequencyList.add("Every 4 hour");
		index = (data.getFrequency() != null && data.getFrequency().equals(
				"Every 4 hour")) ? 10 : index;

		ArrayAdapter<String> adpt = new ArrayAdapter<String>(getActivity(),
				R.layout.spinner_item, android.R.id.text1, frequencyList);

		adpt.setDropDownViewResource(R.layout.spinner_dropdown_item);
		spnFreq.setAdapter(adpt);
		spnFreq.setSelection(index);

	}

	// total quantity = duration in days * doses per day * amount per dose
	public void calTotalQnty() {

        // Any missing input clears the total instead of leaving a stale value: unit at -Select-,
        // empty duration, empty dose, a dose that does not start with a digit, or frequency at
        // -Select-.
        if((spnDuration.getSelectedItemPosition() == 0)||(isEmpty(txtDuration.getText().toString()))||
        		(isEmpty(autoTxtDose.getText().toString()))||(!isDoseValueCorrect(autoTxtDose.getText().toString()))||(spnFreq.getSelectedItemPosition() == 0)){
        	txtTotalQty.setText(null);
            return;
              }

		
		
		// Days per chosen unit: 1 for Day(s), 7 for Week(s), 30 for Month(s), 365 for Year(s).
		int key;
		
		if (spnDuration.getSelectedItem().toString().equals("Day(s)")) {
			key = 1;
		} else {
			key = spnDuration.getSelectedItem().toString().equals("Week(s)") ? 7
					: (spnDuration.getSelectedItem().toString().equals("Month(s)") ? 30
							: spnDuration.getSelectedItem().toString().equals("Year(s)") ? 365
									: 1);
		}
		// Validation only checks that the text is non-empty; a duration that is no number, such
		// as ".", reads as 0 and leaves the total empty.
		double dut = parseDoseAmount(txtDuration.getText().toString());
		// Doses per day. SOS and Stat count as 1, and "Every N hour" gives 24/N, so "Every 3 hour"
		// is 8.
		double freq;
		
		if (spnFreq.getSelectedItem().toString().equals("SOS")) {

			freq = 1;
		} else {

			freq = (spnFreq.getSelectedItem().toString().equals("Once a day")) ? 1
					: spnFreq.getSelectedItem().toString().equals("Twice a day") ? 2
							: (spnFreq.getSelectedItem().toString().equals("Thrice a day") ? 3
									: spnFreq.getSelectedItem().toString()
											.equals("Four times a day") ? 4
									: (spnFreq.getSelectedItem().toString().equals("Stat") ? 1
											: (spnFreq.getSelectedItem()
													.toString()
													.equals("Every 1 hour") ? 24
													: spnFreq
															.getSelectedItem()
													.toString()
															.equals("Every 2 hour") ? 12
															: spnFreq
																	.getSelectedItem()
															.toString()
																	.equals("Every 3 hour") ? 8
																	: spnFreq
																			.getSelectedItem()
																	.toString()
																			.equals("Every 4 hour") ? 6
																			: 1)));
		}

		// A dose with a space is read as amount then label, for example "1/2 Tablet". A dose
		// without one takes its label from the selected form.
		int containsSpace = autoTxtDose.getText().toString().contains(" ") ? 1 : 0;
		
		if (containsSpace != 0) {
			String[] doseArray = autoTxtDose.getText().toString()
					.split(" ");
			String s = null;
			// "1/2" is rewritten to 0.5; other fractions are divided out when the amount is read.
			if (doseArray[0].equals("1/2"))
				doseArray[0] = "0.5";
			StringBuilder strBuil = new StringBuilder();

			// Only the characters before the first letter are kept, so "5g" parses as 5. An
			// amount that is still no number (such as "1-2") reads as 0 and leaves the total empty.
			for (char c1 : (doseArray[0]).toCharArray()) {
				if (Character.isLetter(c1)) {
					break;
				} else {
					strBuil.append(c1);
				}
			}
			double num = parseDoseAmount(strBuil.toString());

			// Joins every token after the first, each one preceded by a space. For
			// ["0.5","Tablet"] the result is " Tablet", so the total text carries a double space.
			for (String str : doseArray) {

				s = (s == null) ? "" : (s + " " + str);

			}
			// Example: 2 Week(s), Twice a day and "1/2 Tablet" give 7 × 2 × 2 × 0.5 = 14.0, shown
			// as "14.0  Tablet".
			double to = (((key * dut) * freq) * num);

			if (to != 0d) {

				txtTotalQty.setText(to + " " + s);
			} else {

				txtTotalQty.setText(null);
			}

		} else {
			StringBuilder strBuil = new StringBuilder();

			for (char c : autoTxtDose.getText().toString().toCharArray()) {
				if (Character.isLetter(c)) {
					break;
				} else {
					strBuil.append(c);
				}
			}
			double num = parseDoseAmount(strBuil.toString());

			// The selected form name becomes the label. A few forms are renamed, such as Shampoo
			// to "ml". For example dose "2", Tablets, 3 Day(s) and Twice a day give "12.0
			// Tablets".
			String unit = ((FormData) spnForm.getSelectedItem()).getForm();

			if (unit.equals("Soft Gelatin Capsules"))
				unit = "Capsules";
			else if (unit.equals("Eye Drops") || unit.equals("Ear Drops"))
				unit = "Drops";
			else if (unit.equals("Nasal Spray")
					|| unit.equals("Transdermal Spray"))
				unit = "Sprays";
			else if (unit.equals("Transdermal Patch"))
				unit = "Patchs";
			else if (unit.equals("Shampoo"))
				unit = "ml";

			double to = (((key * dut) * freq) * num);

			if (to != 0d) {

				txtTotalQty.setText(to + " " + unit);
			} else {

				txtTotalQty.setText(null);
			}
		}

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		// Gaining focus on the dose field opens its suggestion list. Losing focus on a listed view
		// recomputes the total.
		if (hasFocus) {

			switch (v.getId()) {

			case R.id.autoTxtDose:
				autoTxtDose.showDropDown();
				break;

			default:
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

			case R.id.spnFreq:

				calTotalQnty();
				break;

			case R.id.autoTxtDose:
				calTotalQnty();
				break;

			default:
				break;
			}

		}

	}

}

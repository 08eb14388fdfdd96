/*
 * Shows the prescriptions recorded for one patient and opens the stored PDF of a tapped entry.
 * onCreate takes a key from PATIENT_USER_ID, falling back to ID, and tries it first as a patient
 * user id and then as a primary key. It then loads the patient's group and fetches that key's
 * assessment plans, newest first. The list adapter is wrapped in an endless adapter that gets the
 * same list and key. onCreateView builds the header from the patient and group and binds the list.
 */
package com.zallator.meddocket.cms.ui.fragment.prescription;

import android.app.FragmentTransaction;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.adapter.PrescriptionListAdapter;
import com.zallator.meddocket.cms.adapter.endless.EndlessPrescriptionListAdapter;
import com.zallator.meddocket.cms.dao.DAOException;
import com.zallator.meddocket.cms.dao.GroupDAO;
import com.zallator.meddocket.cms.dao.PatientDataDAO;
import com.zallator.meddocket.cms.dao.PhyAssesmentPlanDAO;
import com.zallator.meddocket.cms.model.GroupData;
import com.zallator.meddocket.cms.model.PatientData;
import com.zallator.meddocket.cms.model.PhyAssesmentPlanData;
import com.zallator.meddocket.cms.ui.fragment.BaseFragment;
import com.zallator.meddocket.cms.util.DatabaseHelper;
import com.zallator.meddocket.cms.util.StringUtils;

import java.util.List;

/**
 * This screen is for to display list of prescriptions.
 * 
 */
public class PrescriptionListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	private List<PhyAssesmentPlanData> phyAssesmentList;
	private SQLiteDatabase db;
	private PatientDataDAO patientDataDAO;
	private GroupDAO groupDAO;
	private PhyAssesmentPlanDAO phyAssesPlanDAO;
	private TextView lblFNF;
	private ListView listPrescription;
	private TextView lblPatientName;
	private PatientData patientData;
	private Long userId;
	private GroupData grpData;
	private PrescriptionListAdapter prescListAdapter;
	private EndlessPrescriptionListAdapter<PhyAssesmentPlanData> endlessPrescListAdapter;

	public PrescriptionListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments are required here; the key precedence matches PrescriptionFormFragment.
		Bundle args = getArguments();
		userId = (Long) args
				.getSerializable(PrescriptionFormFragment.PATIENT_USER_ID);
		if (userId == null) {
			userId = (Long) args.getSerializable(PrescriptionFormFragment.ID);
		}
		db = new DatabaseHelper(getActivity()).getWritableDatabase();
		patientDataDAO = new PatientDataDAO(getActivity(), db);
		groupDAO = new GroupDAO(getActivity(), db);
		phyAssesPlanDAO = new PhyAssesmentPlanDAO(getActivity(), db);

		try {
			// The same value is tried as a user id and then as a row primary key, because the
			// bundle may carry either one.
			patientData = patientDataDAO.findFirstByUserId(userId);
			if (patientData == null) {
				patientData = patientDataDAO.findByPrimaryKey(userId);
			}
			// The patient's parent id is matched against group_id to find the group named in the
			// header.
			grpData = groupDAO.findFirstByField("group_id",
					String.valueOf(patientData.getParentId()));
		} catch (DAOException e) {
			e.printStackTrace();
		}

		// Plans are queried by the resolved key, ordered by assessment date and then creation
		// date, both descending.
		phyAssesmentList = phyAssesPlanDAO
				.findAllByField(
						"user_id",
						String.valueOf(userId),
						" order by assesment_date desc, date_created desc");
		prescListAdapter = new PrescriptionListAdapter(getActivity(),
				R.layout.prescription_list_item, phyAssesmentList);

		// The endless adapter receives the inner adapter, the loaded list and the key, and is the
		// one bound to the ListView.
		endlessPrescListAdapter = new EndlessPrescriptionListAdapter<PhyAssesmentPlanData>(
				getActivity(), prescListAdapter, phyAssesmentList, userId);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(
				R.layout.fragment_prescription_list_layout, container, false);
		inItViews(view);
		return view;
	}

	/**
	 * Initialize the views
	 * 
	 * @param view
	 */
	private void inItViews(View view) {
		lblPatientName = (TextView) view.findViewById(R.id.lblPatientName);
		// Group patients get a blue label with the group name appended, as in "First Last -
		// Group"; other patients show only their name.
		if (patientData.getPatientType().equals("Group")) {
			lblPatientName.setTextColor(getResources().getColor(R.color.blue));
			lblPatientName.setText(StringUtils.capitalize(patientData
					.getfName())
					+ " "
					+ StringUtils.capitalize(patientData.getlName())
					+ " - "
					+ StringUtils.capitalize(grpData.getGroupName()));
		} else {
			lblPatientName.setText(StringUtils.capitalize(patientData
					.getfName())
					+ " "
					+ StringUtils.capitalize(patientData.getlName()));
		}
		lblFNF = (TextView) view.findViewById(R.id.lblFNF);
		listPrescription = (ListView) view.findViewById(R.id.listPrescription);
		// lblFNF is shown in place of the list whenever the adapter has no items.
		listPrescription.setEmptyView(lblFNF);
		listPrescription.setAdapter(endlessPrescListAdapter);
		listPrescription.setOnItemClickListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		PhyAssesmentPlanData phyAssPlanData = (PhyAssesmentPlanData) parent
				.getItemAtPosition(position);

		// Entries without a PDF path do nothing when tapped. Otherwise the path is passed under
		// the key "path", and adding to the back stack lets Back return to this list.
		if (!TextUtils.isEmpty(phyAssPlanData.getPdfPath())) {
			String path = phyAssPlanData.getPdfPath();
			Bundle args = new Bundle();
			args.putString("path", path);

			PrescriptionPdfViewerFragment detailsFragment = new PrescriptionPdfViewerFragment();
			detailsFragment.setArguments(args);

			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			transaction.replace(R.id.fragment_container, detailsFragment);
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}
}

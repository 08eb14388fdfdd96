/*
 * Shows one patient's physician assessment plan entries that are not yet uploaded, under a header
 * with the patient's name, and opens an entry for editing when tapped. onCreate takes the patient
 * id from the arguments, opens a readable database shared by three DAOs and loads the patient, its
 * group and the entries before any view exists. initViews then fills the header and binds the list
 * to the adapter made in onCreate. A tap adds the entry's id and prescription type to the same
 * argument bundle and replaces this screen with the edit fragment.
 */
package com.zallator.meddocket.cms.ui.fragment.prescription;

import android.app.FragmentTransaction;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.adapter.PhyAssesmentPlanAdapter;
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

import java.util.ArrayList;
import java.util.List;

public class CurrentVisitSummaryFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private SQLiteDatabase db;
    private Long userId;
    private PhyAssesmentPlanDAO phyAssesmentPlanDAO;
    private PhyAssesmentPlanAdapter summaryAdapter;
    private List<PhyAssesmentPlanData> currentVisitSummaryList;

    private ListView listView;
    private PatientData patientData;
	private GroupData grpData;
    private PatientDataDAO patientDataDAO;
	private GroupDAO groupDAO;
    /**
     * Argument bundle received by this fragment, reused and extended in gotoNextScreen so the edit
     * screen also gets the patient id keys.
     */
    private Bundle args;
    private TextView lblPatientName;

    public CurrentVisitSummaryFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        args = getArguments();
        // getSerializable gives null when the key is absent, so "_id" is tried as a fallback.
        userId = (Long) args.getSerializable("patient_user_id");
		if(userId == null){
			userId = (Long) args.getSerializable("_id");
		}
		// getLong gives 0 when the key is absent; debug output only.
		System.out.println("Patient UserId" + args.getLong("patient_user_id"));
        currentVisitSummaryList = new ArrayList<PhyAssesmentPlanData>();

        db = new DatabaseHelper(getActivity()).getReadableDatabase();
        patientDataDAO = new PatientDataDAO(getActivity(), db);
		groupDAO = new GroupDAO(getActivity(), db);
        phyAssesmentPlanDAO = new PhyAssesmentPlanDAO(getActivity(), db);

        try {
            // Looks up by user id first and falls back to the primary key when that finds no row.
            patientData = patientDataDAO.findFirstByUserId(userId);
			if(patientData == null){
				patientData = patientDataDAO.findByPrimaryKey(userId);
			}
			// The group is found through the patient's parent id; a DAOException anywhere in this
			// block is printed and the rest of the block is skipped.
			grpData = groupDAO.findFirstByField("group_id", String.valueOf(patientData.getParentId()));
		} catch (DAOException e1) {
            e1.printStackTrace();
        }
        // A separate try, so a failed patient lookup still lets the entries load; if this query
        // fails the list stays empty.
        try {
            List<PhyAssesmentPlanData> list = phyAssesmentPlanDAO.findUnuploadedByUserId(userId);
            currentVisitSummaryList.addAll(list);
        } catch (DAOException e) {
            e.printStackTrace();
        }

        // The adapter wraps currentVisitSummaryList, which was filled above.
        summaryAdapter = new PhyAssesmentPlanAdapter(getActivity(), R.layout.person_list_item, currentVisitSummaryList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_current_visit_summary_layout, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        lblPatientName = (TextView) rootView.findViewById(R.id.lblPatientName);
		// Only "Group" patients use grpData; their name is shown in blue with the group name
		// appended.
		if (patientData.getPatientType().equals("Group")) {
            lblPatientName.setTextColor(getResources().getColor(R.color.blue));
            lblPatientName.setText(StringUtils.capitalize(patientData.getfName()) + " " + StringUtils.capitalize(patientData.getlName()) + " - " + StringUtils.capitalize(grpData.getGroupName()));
        } else {
            lblPatientName.setText(StringUtils.capitalize(patientData.getfName()) + " " + StringUtils.capitalize(patientData.getlName()));
        }

        listView = (ListView) rootView.findViewById(R.id.abs_list_view);
        listView.setAdapter(summaryAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PhyAssesmentPlanData patientData = (PhyAssesmentPlanData) parent.getItemAtPosition(position);
        gotoNextScreen(patientData);
    }

    /**
     * The same bundle keeps the patient id keys and gains physician_id and prescription_type; with
     * no back-stack entry, Back does not return to this screen.
     */
    private void gotoNextScreen(PhyAssesmentPlanData phyData) {
        args.putLong("physician_id", phyData.getId());
        args.putString("prescription_type", phyData.getPrescriptionType());
        PrescriptionDetailsEditFragment fragment = new PrescriptionDetailsEditFragment();
        fragment.setArguments(args);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, fragment, "PrescriptionDetailsEditFragment");
        ft.commit();
    }
}

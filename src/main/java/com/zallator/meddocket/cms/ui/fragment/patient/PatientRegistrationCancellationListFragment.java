/*
 * Lists the cancelled registrations that findAllCancelled returns for the signed-in user, using a
 * writable database opened in onCreate and closed in onDestroy. The adapter is built in onCreate,
 * bound in onCreateView, and refilled on every resume. Tapping a row replaces this fragment with
 * PatientRegistrationEditFragment for that patient and keeps this one on the back stack.
 */
package com.zallator.meddocket.cms.ui.fragment.patient;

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
import com.zallator.meddocket.cms.adapter.PatientListAdapter;
import com.zallator.meddocket.cms.dao.AssignedToDAO;
import com.zallator.meddocket.cms.dao.DAOException;
import com.zallator.meddocket.cms.dao.PatientDataDAO;
import com.zallator.meddocket.cms.dao.UserDataDAO;
import com.zallator.meddocket.cms.model.AssignToData;
import com.zallator.meddocket.cms.model.PatientData;
import com.zallator.meddocket.cms.model.UserData;
import com.zallator.meddocket.cms.ui.fragment.BaseFragment;
import com.zallator.meddocket.cms.util.DatabaseHelper;

import java.util.List;

public class PatientRegistrationCancellationListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private UserData clinicUser;
    private SQLiteDatabase db;
    private UserDataDAO userDataDAO;
    private List<PatientData> patientList;
    private ListView listPatient;
    private PatientListAdapter patientListAdapter;
    private AssignedToDAO assignedToDAO;
    private List<AssignToData> assignToData;
    private PatientDataDAO patientDataDAO;
    private String[] grpIds =null;
    private TextView lblFNF;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle(R.string.drpdown_lbl_regist_cancel_list);
        // Opened writable, unlike the read-only patient list, and shared by every DAO here until
        // onDestroy.
        db = new DatabaseHelper(getActivity()).getWritableDatabase();
        userDataDAO = new UserDataDAO(getActivity(),db);
        patientDataDAO = new PatientDataDAO(getActivity(),db);
        assignedToDAO = new AssignedToDAO(getActivity(),db);
        try {
            clinicUser = userDataDAO.findFirstByUserId(getApp().getSettings().getUserId());
        } catch (DAOException e) {
            e.printStackTrace();
        }
        assignToData = assignedToDAO.findAllByField("assigned_to", String.valueOf(getApp().getSettings().getUserId()), null);
        // Unlike the patient list, no label entry is added, so every entry is copied from index 0:
        // [A(7), B(9)] gives {"7","9"}. With one or no entries, grpIds stays null.
        if (assignToData.size() > 1) {
            grpIds = new String[assignToData.size()];
            for (int i = 0; i <assignToData.size(); i++) {
                grpIds[i] = String.valueOf(assignToData.get(i).getUserId());
            }
        }
        patientList = patientDataDAO.findAllCancelled(getApp().getSettings().getUserId());
        // The adapter is made here, not in initViews, so onResume can refill this same instance
        // after the view exists.
        patientListAdapter = new PatientListAdapter(getActivity(), R.layout.patient_list_item, patientList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patient_registration_cancellation_list_layout, container, false);
        initViews(view);
        return view;
    }

    public void initViews(View view){
        lblFNF = (TextView)view.findViewById(R.id.lblFNF);
        listPatient = (ListView)view.findViewById(R.id.listTags);
        listPatient.setEmptyView(lblFNF);
        listPatient.setAdapter(patientListAdapter);
        listPatient.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume means changes made in the edit screen show up when Back returns
        // here.
        patientList = patientDataDAO.findAllCancelled(getApp().getSettings().getUserId());
        patientListAdapter.setPatientData(patientList);
        patientListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PatientData patientData = (PatientData) parent.getItemAtPosition(position);
        // Rows that yield no patient open nothing.
        if(patientData != null)
            gotoNextScreen(patientData.getId());
    }

    public void gotoNextScreen(Long patientId) {
        Bundle args = new Bundle();
        // The edit fragment receives the patient's record id under the key "id".
        args.putLong("id", patientId);
        PatientRegistrationEditFragment fragment = new PatientRegistrationEditFragment();
        fragment.setArguments(args);
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        trans.replace(R.id.fragment_container, fragment);
        // Keeping this transaction on the back stack lets Back return to this list, which then
        // reloads in onResume.
        trans.addToBackStack(null);
        trans.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the handle shared by the three DAOs, so no lookups may run after this.
        if(db != null && db.isOpen()){
            db.close();
        }
    }
}

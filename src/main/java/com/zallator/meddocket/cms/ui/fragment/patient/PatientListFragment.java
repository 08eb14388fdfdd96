/*
 * Shows the patients whose parent_id belongs to one of the users assigned to the signed-in user,
 * or to that user alone when their role is Diagnostics. onCreate loads that list once from a
 * readable database, and onDestroy closes it. onCreate must run before onCreateView, because the
 * views are bound to the spinner adapter and patient list that onCreate builds. The user spinner
 * and the search button each swap in a new list adapter, and the toggles re-sort the current
 * adapter in place. Tapping a patient opens a five-option dialog only when the user's type has the
 * PRESCRIPTION right, and each option starts an activity with the patient's ids.
 */
package com.zallator.meddocket.cms.ui.fragment.patient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.adapter.PatientListAdapter;
import com.zallator.meddocket.cms.adapter.PatientListUsersAdapter;
import com.zallator.meddocket.cms.dao.AssignedToDAO;
import com.zallator.meddocket.cms.dao.DAOException;
import com.zallator.meddocket.cms.dao.GroupRelationDAO;
import com.zallator.meddocket.cms.dao.PageAccessRightsDAO;
import com.zallator.meddocket.cms.dao.PatientDataDAO;
import com.zallator.meddocket.cms.dao.UserDataDAO;
import com.zallator.meddocket.cms.model.AssignToData;
import com.zallator.meddocket.cms.model.GroupRelationData;
import com.zallator.meddocket.cms.model.PageAccessRightData;
import com.zallator.meddocket.cms.model.PatientData;
import com.zallator.meddocket.cms.model.UserData;
import com.zallator.meddocket.cms.ui.AppointmentActivity;
import com.zallator.meddocket.cms.ui.BriefVisitNoteActivity;
import com.zallator.meddocket.cms.ui.CurrentVisitSummaryActivity;
import com.zallator.meddocket.cms.ui.LastVisitSummaryActivity;
import com.zallator.meddocket.cms.ui.PrescriptionListActivity;
import com.zallator.meddocket.cms.ui.fragment.BaseFragment;
import com.zallator.meddocket.cms.util.DatabaseHelper;
import com.zallator.meddocket.cms.util.StringUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The fragment is its own listener for the search button (onClick) and for taps on list rows
 * (onItemClick).
 */
public class PatientListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private UserData clinicUser;
    private SQLiteDatabase db;
    private UserDataDAO userDataDAO;
    private PageAccessRightsDAO rightsDAO;
    /**
     * Holds the sub-section names granted to the signed-in user's type, and onItemClick checks it
     * for PRESCRIPTION.
     */
    private List<String> accessRights;
    private List<PatientData> patientList;
    private ListView listPatient;
    private PatientListAdapter patientListAdapter;
    private PatientListUsersAdapter usersAdapter;
    private Button btnSearch;
    private EditText txtSearchString;
    private ToggleButton tglName, tglNo;
    private Spinner spnUser;
    /**
     * Index 0 is a label entry added in onCreate that has no user id set. The other entries are
     * the users assigned to the signed-in user.
     */
    private List<AssignToData> assignToData;
    private AssignedToDAO assignedToDAO;
    private PatientDataDAO patientDataDAO;
    private GroupRelationDAO grpRelDAO;
    private List<GroupRelationData> grpData;
    /**
     * Holds the user ids of the assignToData entries after index 0. It stays null when the label
     * entry is the only one.
     */
    private String[] grpIds =null;
    private TextView lblFNF;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle(R.string.patient_list_title);
        // This one handle is shared by every DAO below and is closed in onDestroy.
        db = new DatabaseHelper(getActivity()).getReadableDatabase();
        userDataDAO = new UserDataDAO(getActivity(),db);
        rightsDAO = new PageAccessRightsDAO(getActivity(),db);
        try {
            clinicUser = userDataDAO.findFirstByUserId(getApp().getSettings().getUserId());
            // Rights are looked up by user type, not by user, so every user of one type gets the
            // same options.
            List<PageAccessRightData> accessData = rightsDAO.findAllByField("user_type_id",String.valueOf(clinicUser.getUserTypeId()),null);
            accessRights = new ArrayList<String>();
            for(PageAccessRightData rightData : accessData){
                accessRights.add(rightData.getSubSection());
            }
        } catch (DAOException e) {
            e.printStackTrace();
        }
        assignedToDAO = new AssignedToDAO(getActivity(),db);
        patientDataDAO = new PatientDataDAO(getActivity(),db);
        grpRelDAO = new GroupRelationDAO(getActivity(),db);
        grpData = grpRelDAO.findAllByField("doctor_id",String.valueOf(getApp().getSettings().getUserId()),null);
        assignToData = assignedToDAO.findAllByField("assigned_to", String.valueOf(getApp().getSettings().getUserId()), null);
        // This entry heads the spinner, and its unset user id is what the spinner listener treats
        // as "all users".
        AssignToData all = new AssignToData();
        all.setDoctorName(getString(R.string.spn_item_all));
        all.setType("Label");
        assignToData.add(0,all);
        usersAdapter = new PatientListUsersAdapter(getActivity(), R.layout.patient_list_users_list_item, R.id.txtName,assignToData);
        // The loop skips the label at index 0, so with entries [all, A(7), B(9)] grpIds becomes
        // {"7","9"}.
        if(assignToData.size()>1){
            grpIds = new String[assignToData.size()-1];
            for(int i=1; i<assignToData.size();i++){
                grpIds[i-1] = String.valueOf(assignToData.get(i).getUserId());
            }
        }
        // A Diagnostics user sees only patients whose parent is themselves. Everyone else sees the
        // patients of all assigned users.
        if(clinicUser.getRoleName().equals("Diagnostics"))
            patientList = patientDataDAO.findAllByMultipleValues("parent_id",new String[]{String.valueOf(clinicUser.getUserId())});
        else
            patientList = patientDataDAO.findAllByMultipleValues("parent_id",grpIds);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patient_list_layout, container, false);
        inItViews(view);
        return view;
    }

    /**
     * This depends on usersAdapter and patientList from onCreate, and on the listener fields
     * already being initialised.
     */
    private void inItViews(View view){
        txtSearchString = (EditText) view.findViewById(R.id.txtSearchString);
        btnSearch = (Button)view.findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(this);
        spnUser = (Spinner) view.findViewById(R.id.spnUser);
        spnUser.setAdapter(usersAdapter);
        spnUser.setOnItemSelectedListener(spnItemSelectedListener);
        tglName = (ToggleButton) view.findViewById(R.id.tglName);
        tglName.setOnCheckedChangeListener(tglNameListener);
        tglNo = (ToggleButton) view.findViewById(R.id.tglNo);
        // The second toggle gets the last-visit-date listener, so it sorts by date.
        tglNo.setOnCheckedChangeListener(tglDateListener);
        lblFNF = (TextView)view.findViewById(R.id.lblFNF);
        listPatient =(ListView)view.findViewById(R.id.listPatient);
        // The ListView shows lblFNF in place of the rows whenever the adapter is empty.
        listPatient.setEmptyView(lblFNF);
        patientListAdapter = new PatientListAdapter(getActivity(), R.layout.patient_list_item, patientList);
        listPatient.setAdapter(patientListAdapter);
        listPatient.setOnItemClickListener(this);
    }

    /**
     * Sorts the current adapter in place by upper-cased "first last" name: ascending when checked,
     * descending when not. For example, "ann lee" and "Bob Ray" compare as "ANN LEE" before "BOB
     * RAY", whatever their case.
     */
    CompoundButton.OnCheckedChangeListener tglNameListener = new CompoundButton.OnCheckedChangeListener(){

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(isChecked){
                patientListAdapter.sort(new Comparator<PatientData>() {
                    @Override
                    public int compare(PatientData pD1, PatientData pD2) {
                        return (pD1.getfName() + " " + pD1.getlName()).toUpperCase().compareTo((pD2.getfName() + " " + pD2.getlName()).toUpperCase());
                    }
                });
            } else {
                patientListAdapter.sort(new Comparator<PatientData>() {
                    @Override
                    public int compare(PatientData pD1, PatientData pD2) {
                        return (pD2.getfName() + " " + pD2.getlName()).toUpperCase().compareTo((pD1.getfName() + " " + pD1.getlName()).toUpperCase());
                    }
                });
            }
        }
    };
    /**
     * Orders rows by mobile number as plain strings, so "100" sorts before "20".
     */
    CompoundButton.OnCheckedChangeListener tglNoListener = new CompoundButton.OnCheckedChangeListener(){

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(isChecked){
                patientListAdapter.sort(new Comparator<PatientData>() {
                    @Override
                    public int compare(PatientData pD1, PatientData pD2) {
                        return pD1.getMobileNo().compareTo(pD2.getMobileNo());
                    }
                });
            } else {
                patientListAdapter.sort(new Comparator<PatientData>() {
                    @Override
                    public int compare(PatientData pD1, PatientData pD2) {
                        return pD2.getMobileNo().compareTo(pD1.getMobileNo());
                    }
                });
            }
        }
    };
    /**
     * When checked, rows sort by ascending last visit date and patients with no date come first.
     * When unchecked, the order is descending and patients with no date come last. Two patients
     * without dates compare equal.
     */
    CompoundButton.OnCheckedChangeListener tglDateListener = new CompoundButton.OnCheckedChangeListener(){

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(isChecked){
                patientListAdapter.sort(new Comparator<PatientData>() {
                    @Override
                    public int compare(PatientData pD1, PatientData pD2) {
                        if(pD1.getLastVisitDate() != null && pD2.getLastVisitDate() != null) {
                            return pD1.getLastVisitDate().compareTo(pD2.getLastVisitDate());
                        } else if(pD1.getLastVisitDate() != null){
                            // Only pD1 has a date, so it sorts after the undated pD2.
                            return 1;
                        } else if(pD2.getLastVisitDate() != null){
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
            } else {
                patientListAdapter.sort(new Comparator<PatientData>() {
                    @Override
                    public int compare(PatientData pD1, PatientData pD2) {
                        if(pD1.getLastVisitDate() != null && pD2.getLastVisitDate() != null) {
                            return pD2.getLastVisitDate().compareTo(pD1.getLastVisitDate());
                        } else if(pD2.getLastVisitDate() != null){
                            // Only pD2 has a date, so pD1 (undated) sorts after it and undated
                            // rows fall to the end.
                            return 1;
                        } else if(pD1.getLastVisitDate() != null){
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
            }
        }
    };

    /**
     * Each branch builds a fresh adapter, so any sort applied by a toggle is lost until a toggle
     * changes again.
     */
    private AdapterView.OnItemSelectedListener spnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // This local hides the field of the same name. It is the entry chosen in the spinner.
            AssignToData assignToData = (AssignToData)parent.getItemAtPosition(position);
            // A real assigned user was picked, so the list shows only that user's patients,
            // narrowed by the current search text.
            if(assignToData.getUserId() != null) {
                List<PatientData> patientDataList = patientDataDAO.findAllByField("parent_id", String.valueOf(assignToData.getUserId()), StringUtils.safe(txtSearchString.getText().toString()));
                patientListAdapter = new PatientListAdapter(getActivity(), R.layout.patient_list_item, patientDataList);
                listPatient.setAdapter(patientListAdapter);
            }else if(!isEmpty(txtSearchString.getText().toString())){
                try {
                    List<PatientData> dataList = patientDataDAO.getSuggestionsFor("parent_id", grpIds, StringUtils.safe(txtSearchString.getText().toString()));
                    patientListAdapter = new PatientListAdapter(getActivity(),R.layout.patient_list_item,dataList);
                    listPatient.setAdapter(patientListAdapter);
                } catch (DAOException e) {
                    e.printStackTrace();
                }
            } else {
                // With "all" picked and no search text, the list goes back to the one loaded in
                // onCreate.
                patientListAdapter = new PatientListAdapter(getActivity(), R.layout.patient_list_item, patientList);
                listPatient.setAdapter(patientListAdapter);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };


    /**
     * Captures patientData as final so the dialog's click handler can use it after this method
     * returns.
     */
    public void showPatientSummaryDialog(final PatientData patientData) {
        // The order of these labels must match the switch below, because "which" is the tapped
        // row's index.
        List<String> itemNames = new ArrayList<String>();
        itemNames.add(getString(R.string.lbl_last_visit_summary));
        itemNames.add(getString(R.string.lbl_brief_visit_note));
        itemNames.add(getString(R.string.lbl_current_visit_summary));
        itemNames.add(getString(R.string.lbl_view_prescription));
        itemNames.add(getString(R.string.lbl_add_appointments));

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.patient_options_dialog_list_item, R.id.itemText, itemNames);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.lbl_select_option);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        gotoScreen(LastVisitSummaryActivity.class, patientData.getUserId(), patientData.getId());
                        break;
                    case 1:
                        gotoScreen(BriefVisitNoteActivity.class, patientData.getUserId(), patientData.getId());
                        break;
                    case 2:
                        gotoScreen(CurrentVisitSummaryActivity.class, patientData.getUserId(), patientData.getId());
                        break;
                    case 3:
                        gotoScreen(PrescriptionListActivity.class, patientData.getUserId(), patientData.getId());
                        break;
                    case 4:
                        gotoScreen(AppointmentActivity.class, patientData.getUserId(), patientData.getId());
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * Passes the patient's user id under "patient_user_id" and its record id under "_id" to the
     * activity it starts.
     */
    public void gotoScreen(Class<?> activity, Long userId, Long patientId) {
        Intent intent = new Intent(getActivity(), activity);
        intent.putExtra("patient_user_id", userId);
        intent.putExtra("_id", patientId);
        startActivity(intent);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing the shared handle leaves every DAO made in onCreate unusable, so nothing may
        // query after this.
        if(db != null && db.isOpen()){
            db.close();
        }
    }

    /**
     * Runs when the search button is pressed and always searches across all assigned users in
     * grpIds, whichever spinner entry is selected.
     */
    @Override
    public void onClick(View v) {
        try{
            List<PatientData> dataList = patientDataDAO.getSuggestionsFor("parent_id", grpIds, StringUtils.safe(txtSearchString.getText().toString()));
            patientListAdapter = new PatientListAdapter(getActivity(), R.layout.patient_list_item, dataList);
            listPatient.setAdapter(patientListAdapter);
            // Moves the spinner back to the "all" entry so it agrees with results drawn from every
            // assigned user.
            spnUser.setSelection(0);
            hideKeyboard(listPatient);
        } catch (DAOException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        view.setSelected(true);
        PatientData patientData = (PatientData)parent.getItemAtPosition(position);
        // Without the PRESCRIPTION right, a tap only marks the row as selected and no options
        // open.
        if (accessRights.contains("PRESCRIPTION")) {
            showPatientSummaryDialog(patientData);
        }
    }
}

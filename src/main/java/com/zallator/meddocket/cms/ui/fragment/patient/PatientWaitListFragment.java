/*
 * Shows the waiting-appointment list, filtered first by a doctor or group picked in the name
 * spinner and then, optionally, by one of that doctor's locations picked in a second spinner.
 * onCreate opens one writable database shared by all the DAOs. It loads the current user's
 * assignments with a "select one" row at index 0 and builds the adapters that initViews binds.
 * Picking a name reloads the appointments and rebuilds the location choices, and picking a
 * location narrows the list. doctorId and locationId hold the active filter so onResume can
 * requery it, and tapping an appointment opens its detail screen.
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
import android.widget.Spinner;
import android.widget.TextView;

import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.adapter.AppointmentLocationAdapter;
import com.zallator.meddocket.cms.adapter.AssignToUsersAdapter;
import com.zallator.meddocket.cms.adapter.PatientWaitListAdapter;
import com.zallator.meddocket.cms.dao.AssignedToDAO;
import com.zallator.meddocket.cms.dao.GrpDrLocationDAO;
import com.zallator.meddocket.cms.dao.IndDrLocationDAO;
import com.zallator.meddocket.cms.dao.WaitAppointmentDAO;
import com.zallator.meddocket.cms.model.AppointmentData;
import com.zallator.meddocket.cms.model.AssignToData;
import com.zallator.meddocket.cms.model.DrLocationData;
import com.zallator.meddocket.cms.ui.fragment.BaseFragment;
import com.zallator.meddocket.cms.util.DatabaseHelper;

import java.util.List;

public class PatientWaitListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Opened in onCreate, shared by every DAO below and closed in onDestroy.
     */
    private SQLiteDatabase db;
    private WaitAppointmentDAO waitAppontDAO;
    private AssignedToDAO assignedToDAO;
    private GrpDrLocationDAO grpDrLocationDAO;
    private IndDrLocationDAO indDrLocationDAO;
    private PatientWaitListAdapter waitListAdapter;
    private AssignToUsersAdapter assignToAdapter;
    private AppointmentLocationAdapter locationAdapter;

    /**
     * Unfiltered list for the chosen doctor; restored when the location spinner goes back to its
     * placeholder.
     */
    private List<AppointmentData> appointments;
    private List<AssignToData> assignToData;
    private List<DrLocationData> locationData;

    private Spinner spnName;
    private Spinner spnLocation;
    private TextView lblFNF;
    private ListView listWait;
    private String doctorId;
    private String locationId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = new DatabaseHelper(getActivity()).getWritableDatabase();
        waitAppontDAO = new WaitAppointmentDAO(getActivity(), db);
        assignedToDAO = new AssignedToDAO(getActivity(), db);
        assignedToDAO = new AssignedToDAO(getActivity(), db);
        grpDrLocationDAO = new GrpDrLocationDAO(getActivity(), db);
        indDrLocationDAO = new IndDrLocationDAO(getActivity(), db);

        // Assignments whose assigned_to matches the logged-in user's id; the list must accept an
        // insert at index 0 below.
        assignToData = assignedToDAO.findAllByField("assigned_to", String.valueOf(getApp().getSettings().getUserId()), null);

        // The placeholder gets no user id here, and the name listener treats a null user id as
        // "nothing chosen".
        AssignToData assignToLabel = new AssignToData();
        assignToLabel.setDoctorName(getString(R.string.spn_item_select_one));
        assignToLabel.setType("Label");
        assignToData.add(0, assignToLabel);

        assignToAdapter = new AssignToUsersAdapter(getActivity(), R.layout.patient_list_users_list_item, R.id.txtName, assignToData);
        // Starts with every appointment whose is_wait is 1; the name listener swaps in a new
        // adapter when it runs.
        waitListAdapter = new PatientWaitListAdapter(getActivity(), R.layout.waited_patient_list_users_list_item, waitAppontDAO.findAllByField("is_wait", String.valueOf(1), null));
        getActivity().setTitle(R.string.drpdown_lbl_wait_appointment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wait_list_layout, container, false);
        initViews(v);
        return v;

    }

    public void initViews(View v) {
        spnName = (Spinner) v.findViewById(R.id.spnName);
        spnLocation = (Spinner) v.findViewById(R.id.spnLocation);
        lblFNF = (TextView) v.findViewById(R.id.lblFNF);
        listWait = (ListView) v.findViewById(R.id.listTags);

        spnName.setAdapter(assignToAdapter);
        spnName.setOnItemSelectedListener(spnNameSelectedListener);

        // A count of 2 means the placeholder plus exactly one assigned doctor, so that doctor is
        // picked at once and its listener fills the list.
        if (assignToAdapter.getCount() == 2) {
            spnName.setSelection(1);
        }

        // The not-found label is shown whenever the list adapter has no rows.
        listWait.setEmptyView(lblFNF);
    }

    private AdapterView.OnItemSelectedListener spnNameSelectedListener = new AdapterView.OnItemSelectedListener() {

        // Each pick builds a fresh list adapter from the doctor_id query, so the location listener
        // later filters this adapter.
        public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
            AssignToData tagData = (AssignToData) parent.getItemAtPosition(pos);
            // For the placeholder, whose user id is null, this gives the text "null"; the else
            // branch below sets doctorId back to null.
            doctorId = String.valueOf(tagData.getUserId());
            appointments = waitAppontDAO.findAllByField("doctor_id", String.valueOf(tagData.getUserId()), null);
            waitListAdapter = new PatientWaitListAdapter(getActivity(), R.layout.waited_patient_list_users_list_item, appointments);
            listWait.setAdapter(waitListAdapter);
            listWait.setOnItemClickListener(PatientWaitListFragment.this);

            if (tagData.getUserId() != null) {
                // A "Group" entry reads locations from the group table keyed by group_id, and any
                // other type uses the individual table keyed by user_id.
                if (tagData.getType().equals("Group")) {
                    locationData = grpDrLocationDAO.findAllByField("group_id", String.valueOf(tagData.getUserId()), null);
                } else {
                    locationData = indDrLocationDAO.findAllByField("user_id", String.valueOf(tagData.getUserId()), null);
                }

                // The id -1 marks this placeholder; the location listener checks for it to mean
                // "no location filter".
                DrLocationData locData = new DrLocationData();
                locData.setLocation(getString(R.string.spn_item_select_one));
                locData.setId(-1l);
                locationData.add(0, locData);

                locationAdapter = new AppointmentLocationAdapter(getActivity(), R.layout.patient_list_users_list_item, R.id.txtName, locationData);
                spnLocation.setAdapter(locationAdapter);
                spnLocation.setOnItemSelectedListener(spnLocationListener);

                // As with names, a count of 2 (placeholder plus one location) preselects the only
                // real location.
                if (locationAdapter.getCount() == 2) {
                    spnLocation.setSelection(1);
                }
            } else {
                doctorId = null;
                // locationAdapter stays null until a real doctor has been picked once, so the null
                // check covers choosing the placeholder first.
                if (locationAdapter != null) {
                    locationAdapter.clear();
                    locationAdapter.notifyDataSetChanged();
                }
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    };

    private AdapterView.OnItemSelectedListener spnLocationListener = new AdapterView.OnItemSelectedListener() {

        public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
            DrLocationData locData = (DrLocationData) parent.getItemAtPosition(pos);

            // A null item or the -1 placeholder falls to the else branch, which shows the doctor's
            // whole list.
            if (locData != null && locData.getId() != -1) {
                // A location with a group id is queried with that group id as doctor_id; otherwise
                // the location's own user id is used, and doctorId is set to match.
                if (locData.getGroupId() != null) {
                    doctorId = String.valueOf(locData.getGroupId());
                    locationId = String.valueOf(locData.getLocationId());
                    List<AppointmentData> appointments = waitAppontDAO.findAllByField("doctor_id", String.valueOf(locData.getGroupId()), "location_id", String.valueOf(locData.getLocationId()), null);
                    waitListAdapter.setUpdatedWaitList(appointments);
                    waitListAdapter.notifyDataSetChanged();
                } else {
                    doctorId = String.valueOf(locData.getUserId());
                    locationId = String.valueOf(locData.getLocationId());
                    List<AppointmentData> appointments = waitAppontDAO.findAllByField("doctor_id", String.valueOf(locData.getUserId()), "location_id", String.valueOf(locData.getLocationId()), null);
                    waitListAdapter.setUpdatedWaitList(appointments);
                    waitListAdapter.notifyDataSetChanged();
                }
            } else {
                // Clearing locationId makes onResume requery by doctor only.
                locationId = null;

                waitListAdapter.setUpdatedWaitList(appointments);
                waitListAdapter.notifyDataSetChanged();
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Requeries the active filter each time the fragment resumes, for example on return from
        // the detail screen; with no doctor chosen the list is left as is.
        if (doctorId != null) {
            if (locationId != null) {
                List<AppointmentData> waitAppointment = waitAppontDAO.findAllByField("doctor_id", doctorId, "location_id", locationId, null);
                waitListAdapter.setUpdatedWaitList(waitAppointment);
                waitListAdapter.notifyDataSetChanged();
            } else {
                List<AppointmentData> waitAppointment = waitAppontDAO.findAllByField("doctor_id", doctorId, null);
                waitListAdapter.setUpdatedWaitList(waitAppointment);
                waitListAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        AppointmentData data = (AppointmentData) parent.getItemAtPosition(pos);

        // The row's appointment id is passed on.
        if (data != null) {
            gotoNextScreen(data.getId());
        }
    }

    /**
     * The appointment id goes under the "id" key, and adding to the back stack lets Back return
     * here, where onResume reloads the list.
     */
    public void gotoNextScreen(Long id) {
        Bundle args = new Bundle();
        args.putLong("id", id);
        PatientAppointmentWaitListFragment fragment = new PatientAppointmentWaitListFragment();
        fragment.setArguments(args);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the shared database, so no DAO here may be used after onDestroy.
        if (db != null && db.isOpen()) {
            db.close();
        }
    }
}

/*
 * Home screen of the app. On creation it opens one writable database, shares it among the user,
 * access-rights and clinic-profile DAOs, and loads the sub-section names that the current user's
 * type may open. Those names decide what the screen offers: the patient options dialog built once
 * in onCreate, the appointment dialog built on each click, and whether the prescription button is
 * visible. Buttons and list choices open other activities through gotoScreen. On API 23 and later
 * it also asks for the draw-over-other-apps permission before inflating its layout, and the
 * database is closed in onDestroy.
 */
package com.zallator.meddocket.cms.ui.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.dao.ClinicProfileDAO;
import com.zallator.meddocket.cms.dao.DAOException;
import com.zallator.meddocket.cms.dao.PageAccessRightsDAO;
import com.zallator.meddocket.cms.dao.UserDataDAO;
import com.zallator.meddocket.cms.model.ClinicProfileData;
import com.zallator.meddocket.cms.model.PageAccessRightData;
import com.zallator.meddocket.cms.model.UserData;
import com.zallator.meddocket.cms.settings.SettingsActivity;
import com.zallator.meddocket.cms.ui.AppointmentActivity;
import com.zallator.meddocket.cms.ui.PatientActivity;
import com.zallator.meddocket.cms.ui.PatientRegCancellationActivity;
import com.zallator.meddocket.cms.ui.PatientRegistrationActivity;
import com.zallator.meddocket.cms.ui.PrescriptionActivity;
import com.zallator.meddocket.cms.ui.WaitAppointmentActivity;
import com.zallator.meddocket.cms.util.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class DashboardFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request code for the overlay settings screen, matched in onActivityResult. It has the same
     * value as the base class's permission code but comes back on a different callback.
     */
    private static final int PERM_REQ_MANAGE_OVERLAY = 1;
    private Button btnPatient;
    private Button btnAppointments;
    private Button btnPrescription;
    private Button btnSettings;
    private ClinicProfileDAO clinicProfileDAO;
    private ClinicProfileData clinicProfileData;
    private UserDataDAO userDAO;
    private List<String> accessRights;
    private PageAccessRightsDAO rightsDAO;
    private SQLiteDatabase db;
    /**
     * Patient options dialog; it is created once in onCreate, and the patient button only shows
     * it.
     */
    private AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One writable connection serves all three DAOs and stays open until onDestroy closes it.
        db = new DatabaseHelper(getActivity()).getWritableDatabase();
        userDAO = new UserDataDAO(getActivity(), db);
        rightsDAO = new PageAccessRightsDAO(getActivity(), db);
        clinicProfileDAO = new ClinicProfileDAO(getActivity(), db);
        try {
            // If the lookup throws, accessRights is left empty and no rights are granted.
            UserData userData = userDAO.findFirstByUserId(getApp().getSettings().getUserId());
            // Rights are looked up by the user's type id, and only each row's sub-section name is
            // kept for the contains checks below.
            List<PageAccessRightData> rights = rightsDAO.findAllByField("user_type_id", String.valueOf(userData.getUserTypeId()), null);
            accessRights = new ArrayList<>();
            for(PageAccessRightData data : rights){
                accessRights.add(data.getSubSection());
            }
        } catch (DAOException e) {
            e.printStackTrace();
            accessRights = new ArrayList<>();
        }
        try {
            // The clinic profile is read from the row with primary key 1. If the read fails it
            // stays null, and the activity keeps its default title.
            clinicProfileData = clinicProfileDAO.findByPrimaryKey(1L);
        } catch (DAOException e) {
            e.printStackTrace();
        }
        // ---------------- Set title ----------------
        if(clinicProfileData!=null && clinicProfileData.getClinicName()!=null)
            getActivity().setTitle(String.format(getString(R.string.formated_app_and_clinic_name),
                    getString(R.string.app_name),
                    clinicProfileData.getClinicName()));

        List<String> arry = new ArrayList<>();
        // Entries are added in a fixed order (registration form, cancellation list, patients
        // list), so with all rights each dialog row index matches listItemClick. With no matching
        // rights the dialog shows only its title.
        if(accessRights.contains("REGISTRATION FORM")) {
            arry.add(getString(R.string.drpdown_lbl_regist_form));
            arry.add(getString(R.string.drpdown_lbl_regist_cancel_list));
        }
        if(accessRights.contains("PATIENTS LIST")) {
            arry.add(getString(R.string.drpdown_lbl_patients_list));
        }
        final ArrayAdapter adapter = new ArrayAdapter(getActivity(),R.layout.patient_options_dialog_list_item, R.id.itemText, arry);
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(R.string.lbl_select_option);
        alert.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // With only the patients-list entry present, its single row (index 0) is remapped
                // to the patient list's position.
                listItemClick(adapter.getCount() == 1 ? 2 : item);
            }
        });
        dialog = alert.create();
    }

    /**
     * Builds a new dialog on every call. Row 0 opens appointments and row 1 opens the waiting
     * list. Without the APPOINTMENTS right the list is empty, so neither activity can be reached
     * from here.
     */
    public void showAppointmentDialog() {
        List<String> arry = new ArrayList<>();
        if(accessRights.contains("APPOINTMENTS")) {
            arry.add(getString(R.string.drpdown_lbl_appointment));
            arry.add(getString(R.string.drpdown_lbl_wait_appointment));
        }
        final ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.patient_options_dialog_list_item, R.id.itemText, arry);
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(R.string.lbl_select_option);
        alert.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item){
                    case 0:
                        gotoScreen(AppointmentActivity.class);
                        break;
                    case 1:
                        gotoScreen(WaitAppointmentActivity.class);
                        break;
                }
            }
        });
        AlertDialog patientDialog = alert.create();
        patientDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The overlay check runs before the layout is inflated, and only on API 23 and later,
        // where Settings.canDrawOverlays exists.
        if(Build.VERSION.SDK_INT >= 23){
            checkDrawOverlayPermission();
        }
        View view = inflater.inflate(R.layout.fragment_dashboard_layout, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        // Turns on onCreateOptionsMenu for this fragment, which puts the user name in the action
        // bar.
        setHasOptionsMenu(true);
        setMenuVisibility(true);
        btnPatient = (Button) view.findViewById(R.id.btnPatient);
        btnPatient.setOnClickListener(this);
        btnAppointments = (Button) view.findViewById(R.id.btnAppointments);
        btnAppointments.setOnClickListener(this);
        btnPrescription = (Button) view.findViewById(R.id.btnPrescription);
        // Only the prescription button depends on a right. The patient and appointment buttons
        // always show, and their dialogs filter the choices instead.
        btnPrescription.setVisibility(accessRights.contains("PRESCRIPTION")?View.VISIBLE:View.GONE);
        btnPrescription.setOnClickListener(this);
        btnSettings = (Button) view.findViewById(R.id.btnSettings);
        btnSettings.setOnClickListener(this);
    }

    /**
     * Positions 0 to 2 open registration, the cancellation list and the patient list; any other
     * value does nothing.
     */
    public void listItemClick(int position){
        switch (position) {
            case 0:
                gotoScreen(PatientRegistrationActivity.class);
                break;
            case 1:
                gotoScreen(PatientRegCancellationActivity.class);
                break;
            case 2:
                gotoScreen(PatientActivity.class);
                break;
        }
    }

    public void gotoScreen(Class<?> clazz){
        Intent intent = new Intent(getActivity(), clazz);
        startActivity(intent);
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.btnPatient:
                dialog.show();
                break;
            case R.id.btnAppointments:
                showAppointmentDialog();
                break;
            case R.id.btnPrescription:
                gotoScreen(PrescriptionActivity.class);
                break;
            case R.id.btnSettings:
                gotoScreen(SettingsActivity.class);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checking isOpen means a connection that is already closed is not closed again.
        if(db != null && db.isOpen())
            db.close();
    }

    // Asks for the draw-over-other-apps permission if the app does not have it.
    @TargetApi(23)
    public void checkDrawOverlayPermission() {
        // When the permission is missing, the system settings page for this package opens, and the
        // outcome comes back through onActivityResult.
        if (!Settings.canDrawOverlays(getActivity())) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
            startActivityForResult(intent, PERM_REQ_MANAGE_OVERLAY);
        }
    }

    @Override
    @TargetApi(23)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen's result code is ignored; canDrawOverlays is checked again, and if
        // it is still denied an explanation dialog is shown.
        if(requestCode==PERM_REQ_MANAGE_OVERLAY){
            if(Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(getActivity())){
                showDrawOverOtherAppDialog();
            }
        }
    }

    /**
     * The dialog only informs: OK dismisses it without reopening the settings page.
     */
    public void showDrawOverOtherAppDialog(){
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(R.string.permission_diag_title);
        alert.setMessage(R.string.draw_over_other_app_perm_req_alert_msg);
        alert.setPositiveButton(R.string.btn_lbl_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog diag = alert.create();
        diag.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // The disabled user-name item is added only while the menu has no visible items, so a menu
        // that already shows one gets no second copy.
        if (!menu.hasVisibleItems()) {
            MenuItem productsItem = menu.add(getApp().getSettings().getActiveUserName());
            productsItem.setEnabled(false);
            MenuItemCompat.setShowAsAction(productsItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Runs the sign-in screen. On creation it opens one writable database shared by several DAOs,
 * fetches the prescription series from the server when none is stored locally, and loads the
 * clinic profile to label the screen. A sign-in attempt validates the form, then either checks the
 * credentials against the local user table or asks the server for the clinic's users, which
 * happens on first launch or when the local check fails. Every server call goes through
 * AsyncWebServiceAdapter and comes back in onCallComplete, where the request code chooses how the
 * reply is stored. On first launch a successful reply starts a background sync, and its completion
 * broadcast opens the dashboard; on other launches the dashboard opens directly.
 */
package com.zallator.meddocket.cms.ui.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zallator.meddocket.cms.AttributeSet;
import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.dao.AppointmentTypeDAO;
import com.zallator.meddocket.cms.dao.ClinicProfileDAO;
import com.zallator.meddocket.cms.dao.DAOException;
import com.zallator.meddocket.cms.dao.PrescriptionSeriesDAO;
import com.zallator.meddocket.cms.dao.UserDataDAO;
import com.zallator.meddocket.cms.model.AppointmentData;
import com.zallator.meddocket.cms.model.Base;
import com.zallator.meddocket.cms.model.ClinicProfileData;
import com.zallator.meddocket.cms.model.FCMData;
import com.zallator.meddocket.cms.model.PrescriptionSeries;
import com.zallator.meddocket.cms.model.User;
import com.zallator.meddocket.cms.model.UserData;
import com.zallator.meddocket.cms.receiver.SyncAlarmReceiver;
import com.zallator.meddocket.cms.service.AutoSyncService;
import com.zallator.meddocket.cms.ui.DashboardActivity;
import com.zallator.meddocket.cms.util.DatabaseHelper;
import com.zallator.meddocket.cms.util.NetworkConnection;
import com.zallator.meddocket.cms.ws.AsyncWebServiceAdapter;
import com.zallator.meddocket.cms.ws.WebService;
import com.zallator.meddocket.cms.ws.WebServiceCallCompleteListener;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Map;

public class LoginFragment extends BaseFragment implements View.OnClickListener, WebServiceCallCompleteListener {
    private static final String TAG = "LoginFragment";
    /**
     * Request codes passed with each web service call and handed back to onCallComplete to tell
     * the replies apart, so they must stay distinct.
     */
    private static final int GET_CLINIC_USER_DATA = 111;
    private static final int GET_PRESCIPTION_SERIES = 222;
    private static final int SEND_GCM_REG_ID = 333;
    private TextView lblClinicName;
    private EditText txtUserName, txtPwd;
    private Button btnSignIn;

    /**
     * One connection shared by all DAOs in this fragment. It is opened in onCreate and closed in
     * onDestroy, so no DAO can be used after that.
     */
    private SQLiteDatabase db;
    private UserDataDAO userDAO;
    private PrescriptionSeriesDAO presSeriesDAO;
    private ClinicProfileDAO clinicProfileDAO;
    private ClinicProfileData clinicProfileData;

    /**
     * Only broadcasts carrying this action reach syncCompleteReceiver.
     */
    public static final String BROADCAST_ACTION = "com.zallator.meddocket.cms.service.receiver";
    /**
     * Ends the first-launch path after startSync: when the broadcast arrives it drops the sync
     * progress dialog and opens the dashboard.
     */
    private BroadcastReceiver syncCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            closeProgressDialog();
            gotoDashboard();
        }
    };

    /**
     * Used only on first launch, to schedule the sync alarm before the initial sync starts.
     */
    private SyncAlarmReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter();

        filter.addAction(BROADCAST_ACTION);
        // Registered here and unregistered in onDestroy, so the receiver can fire only while this
        // fragment exists.
        getActivity().registerReceiver(syncCompleteReceiver, filter);
        receiver = new SyncAlarmReceiver();

        db = new DatabaseHelper(getActivity()).getWritableDatabase();
        userDAO = new UserDataDAO(getActivity(), db);
        presSeriesDAO = new PrescriptionSeriesDAO(getActivity(), db);
        clinicProfileDAO = new ClinicProfileDAO(getActivity(), db);

        try {
            // Row 1 is the only prescription series row this class reads; if it is absent, the
            // series is fetched from the server.
            PrescriptionSeries data = (PrescriptionSeries) presSeriesDAO.findByPrimaryKey(1L);

            if (data == null) {
                if (NetworkConnection.isNetworkAvailable(getActivity())) {
                    getPrescriptionSeries();
                } else {
                    // When offline with no stored series, only a toast is shown; nothing in this
                    // fragment retries the fetch later.
                    shortToast(getString(R.string.network_unavailable_error_msg));
                }
            }
        } catch (DAOException e) {
            e.printStackTrace();
        }

        try {
            // Read before onCreateView runs so that initViews can show the clinic name. The value
            // stays null when the row is missing or the lookup throws.
            clinicProfileData = (ClinicProfileData) clinicProfileDAO.findByPrimaryKey(1L);
        } catch (DAOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle saveInstanceState) {
        //Check for pdf viewer
        if (!isPdfViewerInstalled()) {
            // The dialog only offers an install; the login layout is still inflated and usable
            // either way.
            showPdfViewerNotAvailableDialog();
        }

        View view = inflater.inflate(R.layout.fragment_login_screen_layout,
                container, false);
        initViews(view);

        return view;
    }

    private void initViews(View view) {
        lblClinicName = (TextView) view.findViewById(R.id.lblClinicName);

        txtUserName = (EditText) view.findViewById(R.id.txtUserName);
        txtPwd = (EditText) view.findViewById(R.id.txtPwd);
        // Lets the keyboard submit the form: a hardware Enter key or the IME Done action both run
        // the same path as the sign-in button.
        txtPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    submitButtonClick();
                }
                // Returning false leaves the event to default handling as well.
                return false;
            }
        });

        btnSignIn = (Button) view.findViewById(R.id.btnSignIn);
        btnSignIn.setOnClickListener(this);

        // Without a stored profile the label keeps whatever text the layout gives it.
        if (clinicProfileData != null && clinicProfileData.getClinicName() != null) {
            lblClinicName.setText(clinicProfileData.getClinicName());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Register when no Firebase Reg ID is stored or it differs from the current token
        if (isEmpty(getApp().getSettings().getFirebaseRegId()) ||
                !getApp().getSettings().getFirebaseRegId().equals(FirebaseInstanceId.getInstance().getToken()))
            sendRegistrationIdToServer(FirebaseInstanceId.getInstance().getToken());
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("LoginFragment", "onRequestPermissionsResult");
        // Request code 1 is the only one handled. On grant, the token is registered if none is
        // stored yet. On denial, the hosting activity is finished.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) {
                    if (isEmpty(getApp().getSettings().getFirebaseRegId()))
                        sendRegistrationIdToServer(FirebaseInstanceId.getInstance().getToken());
                } else {
                    getActivity().finish();

                    // When the system will no longer show a rationale, a long toast explains why
                    // the permission is needed.
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE))
                        longToast(getString(R.string.get_app_id_perms_msg));
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registerReceiver call in onCreate; after this the database is closed, and the
        // DAOs built on it can no longer be used.
        getActivity().unregisterReceiver(syncCompleteReceiver);

        if (db != null && db.isOpen())
            db.close();
    }

    /**
     * Sends the FCM token with the device IMEI, app name and platform to the server. It does
     * nothing when no IMEI can be read or the token is null, and it only shows a toast when
     * offline. The stored registration ID changes only when onCallComplete sees error code 0 in
     * the reply.
     */
    private void sendRegistrationIdToServer(String token) {
        if (!isEmpty(getMyImeiNo(getActivity(), btnSignIn))) {
            if (NetworkConnection.isNetworkAvailable(getActivity())) {
                if (token != null) {
                    FCMData data = new FCMData();
                    data.setImeiNo(getMyImeiNo(getActivity(), btnSignIn));
                    data.setAppName("CMS");
                    data.setFirebaseInstanceId(token);
                    data.setPlatform("Android");

                    // The reply is parsed as Base, and its error code is the only field
                    // onCallComplete reads.
                    WebService service = new WebService<>(data,
                            AttributeSet.Params.ADD_GCM_REGISTRATION_ID,
                            Base.class, 1);
                    service.setDebug(true);

                    new AsyncWebServiceAdapter<>().getResponseObject(service,
                            this, SEND_GCM_REG_ID);

                    showProgressDialog();
                }
            } else {
                shortToast(getString(R.string.network_unavailable_error_msg));
            }
        }
    }

    /**
     * Check for pdf viewer
     * @return true if found, false if not
     */
    public boolean isPdfViewerInstalled() {
        //Retrieve pdf viewers
        PackageManager packMngr = getActivity().getPackageManager();
        // Any activity that can view the PDF MIME type counts; MATCH_DEFAULT_ONLY limits the query
        // to activities that accept implicit intents with the default category.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType("application/pdf");
        java.util.List<ResolveInfo> resInfo = packMngr.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        //Check
        if (resInfo.size() > 0)
            return true;
        else
            return false;
    }

    /**
     * Display dialog letting the user choose whether to install adobe reader
     */
    public void showPdfViewerNotAvailableDialog()
    {
        // Offers to install a PDF reader from the store app. The install-later button just closes
        // the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.pdf_reader_not_installed);
        builder.setPositiveButton(R.string.btn_lbl_install_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri markerUri = Uri.parse("market://details?id=com.adobe.reader");
                Intent intent = new Intent(Intent.ACTION_VIEW, markerUri);
                // NO_HISTORY keeps the store screen off the back stack, and NEW_DOCUMENT with
                // MULTIPLE_TASK opens it in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                try {
                    startActivity(intent);
                } catch(ActivityNotFoundException e) {
                    // ActivityNotFoundException means no app handles the market scheme, so the
                    // same listing is opened through a web link instead.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.adobe.reader")));
                }
            }
        });
        builder.setNegativeButton(R.string.btn_lbl_install_later, new DialogInterface.OnClickListener() {
            @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        builder.create().show();
    }

    @Override
    public void onClick(View view) {
        submitButtonClick();
    }

    /**
     * On first launch there are no local users, so the server is always asked. On later launches
     * the local table is tried first, and the server is asked only when that check fails; offline,
     * a failed check is reported as invalid credentials. Example: on a second launch with a
     * changed password and the network up, the local check fails, the server reply refreshes the
     * stored users, and the dashboard opens.
     */
    public void submitButtonClick() {
        hideKeyboard(txtPwd);

        if (isValidationSuccess()) {
            if (getApp().getSettings().isFirstLaunch()) {
                if (NetworkConnection.isNetworkAvailable(getActivity()))
                    getClinicUsersData();
                else
                    shortToast(getString(R.string.network_unavailable_error_msg));
            } else {
                //Validate user in local db
                if (isUserValid(txtUserName.getText().toString(), txtPwd.getText().toString()))
                    gotoDashboard();
                else {
                    if (NetworkConnection.isNetworkAvailable(getActivity())) {
                        getClinicUsersData();
                    } else {
                        shortToast(getString(R.string.invalid_user_err_msg));
                    }
                }
            }
        }
    }

    /**
     * Seeds appointment types from two parallel string arrays, pairing the name at index i with
     * the numeric ID at the same index. Index 0 is skipped, so arrays of length 4 store entries 1
     * to 3. If ID 1 already exists, the table counts as filled and nothing is inserted. A failed
     * insert is logged and the loop continues.
     */
    public void insertAppointmentType() {
        String[] appTypeArray = getResources().getStringArray(R.array.appointment_type);
        String[] appTypeValArray = getResources().getStringArray(R.array.appointment_value);

        AppointmentTypeDAO appointmentTypeDAO = new AppointmentTypeDAO(getActivity(), db);

        try {
            //check if data already exists
            if (!appointmentTypeDAO.exists(1L)) {
                for (int i=1; i<appTypeArray.length; i++) {
                    AppointmentData data = new AppointmentData();
                    // A non-numeric value makes Long.valueOf throw NumberFormatException, which
                    // skips the remaining inserts through the outer catch.
                    data.setAppTypeId(Long.valueOf(appTypeValArray[i]));
                    data.setAppType(appTypeArray[i]);

                    try {
                        appointmentTypeDAO.create(data);
                    } catch (DAOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (DAOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up a local user by exact user name and password; a match counts only if it has a first
     * name. On success the user ID, parent ID and first name are written to the settings as the
     * active user, which callers need before opening the dashboard. DAO errors are logged and
     * treated as invalid.
     */
    public boolean isUserValid(String userName, String password) {

        try {
            UserData userData = (UserData) userDAO.findByUserNamePassword(userName, password);

            if (userData != null && userData.getfName() != null) {
                getApp().getSettings().setUserId(userData.getUserId());
                getApp().getSettings().setParentId(userData.getParentId());
                getApp().getSettings().setActiveUserName(userData.getfName());
                return true;
            } else {
                return false;
            }
        } catch (DAOException e) {
            e.printStackTrace();
        }

        return false;
    }

	/* Input validation for login form
	 * @return true if validation success, false if validation fails
	 */
    private boolean isValidationSuccess() {
        // The user name is checked first, so only one field shows an error at a time, and focus
        // moves to that field.
        if (isEmpty(txtUserName.getText().toString())) {
            txtUserName.setFocusableInTouchMode(true);
            txtUserName.requestFocus();
            txtUserName.setError(getSpanStringBuilder(getString(R.string.user_name_req_err_msg)));
            return false;
        } else if (isEmpty(txtPwd.getText().toString())) {
            txtPwd.setFocusable(true);
            txtPwd.requestFocus();
            txtPwd.setError(getSpanStringBuilder(getString(R.string.pwd_req_err_msg)));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Sends the typed credentials to fetch the clinic's users, with SyncDate explicitly set to
     * null in the map. The reply is handled under GET_CLINIC_USER_DATA.
     */
    public void getClinicUsersData() {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("UserName", txtUserName.getText().toString());
        parameters.put("Password", txtPwd.getText().toString());
        parameters.put("SyncDate", null);

        WebService service = new WebService<>(parameters,
                AttributeSet.Params.GET_CLINIC_USERS_DATA, User.class, 0);
        service.setDebug(true);

        //If not first launch use connection timeout
        if (!getApp().getSettings().isFirstLaunch())
            service.setConnTimeout(true);

        new AsyncWebServiceAdapter<>().getResponseObject(service, this, GET_CLINIC_USER_DATA);
        // The dialog is shown after the call is queued, and onCallComplete closes it for this
        // request code.
        showProgressDialog();
    }

    /**
     * Sends an empty parameter map; onCreate calls this only when row 1 is missing and the network
     * is up.
     */
    public void getPrescriptionSeries() {
        HashMap<String, String> parameters = new HashMap<String, String>();

        WebService service = new WebService<>(parameters,
                AttributeSet.Params.GET_PRESCRIPTION_SERIES,
                PrescriptionSeries.class, 0);
        service.setDebug(true);

        new AsyncWebServiceAdapter<>().getResponseObject(service, this, GET_PRESCIPTION_SERIES);
        showProgressDialog();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCallComplete(Object getObject, int requestType) {
        // Replies that arrive after the fragment is detached are dropped, because the settings,
        // views and activity used below would not be available.
        if (isAdded()) {
            if (requestType == GET_CLINIC_USER_DATA) {
                closeProgressDialog();

                if (getObject != null) {
                    User mUser = (User) getObject;

                    // Error code 0 means success. Each returned user is inserted or updated by
                    // user ID; for an existing user the local row's primary key is copied onto the
                    // new data, so update replaces that row instead of adding a duplicate.
                    if (mUser != null && mUser.getErrorCode() == 0L) {
                        for (UserData udata : mUser.getClinicUserDetails()) {
                            try {
                                if (userDAO.userExists(udata.getUserId())) {
                                    //retrieve
                                    UserData data = (UserData) userDAO.findFirstByUserId(udata.getUserId());
                                    //set
                                    udata.setId(data.getId());
                                    //update
                                    userDAO.update(udata);
                                } else
                                    userDAO.create(udata);

                                // The user whose trimmed user name matches the typed one becomes
                                // the active user; with no match, the settings keep their earlier
                                // values.
                                if (udata.getUserName().trim().equals(txtUserName.getText().toString().trim())) {
                                    getApp().getSettings().setUserId(udata.getUserId());
                                    getApp().getSettings().setParentId(udata.getParentId());
                                    getApp().getSettings().setActiveUserName(udata.getfName());
                                }
                            } catch (DAOException e) {
                                e.printStackTrace();
                            }
                        }

                        // On first launch this seeds the appointment types, schedules the sync
                        // alarm and starts the full sync, and the dashboard then opens from
                        // syncCompleteReceiver.
                        if (getApp().getSettings().isFirstLaunch()) {
                            insertAppointmentType();

                            receiver.setAlarm(getActivity().getApplicationContext(), 1L, false);
                            startSync();
                        } else {
                            gotoDashboard();
                        }
                    } else if (mUser != null && mUser.getErrorCode() == 7L) {
                        if (!getApp().getSettings().isFirstLaunch()) {
                            if (isUserValid(txtUserName.getText().toString(), txtPwd.getText().toString())) {
                                gotoDashboard();

                                longToast(getString(R.string.sign_in_offline_mode_due_to_slow_ntw_msg));
                            }
                        }
                    } else
                        shortToast(mUser.getErrorMsg());
                } else
                    shortToast(getString(R.string.login_err_msg));
            } else if (requestType == GET_PRESCIPTION_SERIES) {
                closeProgressDialog();

                if (getObject != null) {
                    PrescriptionSeries pseries = (PrescriptionSeries) getObject;

                    if (pseries != null) {
                        // On success the series code goes into the settings and is also saved as a
                        // new local row with count 0 and the current date.
                        if (pseries.getErrorCode() == 0) {
                            //set the presc series code
                            getApp().getSettings().setPrescSeriesCode(pseries.getPresSeriesCode());

                            //store the series in local db
                            PrescriptionSeries ps = new PrescriptionSeries();
                            ps.setCount(0L);
                            ps.setDate(getCurrentDate());
                            ps.setPresSeriesCode(pseries.getPresSeriesCode());

                            try {
                                presSeriesDAO.create(ps);
                            } catch (DAOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else if (requestType == SEND_GCM_REG_ID) {
                closeProgressDialog();

                if (getObject != null) {
                    Base base = (Base) getObject;

                    // The token is stored only on success, so a failed registration leaves the
                    // stored ID empty or different, and onActivityCreated sends it again next
                    // time.
                    if (base != null && base.getErrorCode() == 0) {
                        getApp().getSettings().setFirebaseRegId(FirebaseInstanceId.getInstance().getToken());
                    }
                }
            }
        }
    }

    @Override
    public void onError(String exception) {

    }

    private void startSync() {
        //Sync including master data
        Intent intent = new Intent(getActivity(), AutoSyncService.class);
        intent.putExtra("sync_master", true);
        getActivity().startService(intent);
        // This dialog stays open until syncCompleteReceiver closes it.
        showProgressDialog("Sync In Progress");
    }

    /**
     * Every route into the dashboard records database version 3 and clears the first-launch flag.
     * As a result, later launches try the local sign-in first, and the splash screen skips its
     * migration. Finishing the activity keeps the login screen off the back stack.
     */
    private void gotoDashboard() {
        getApp().getSettings().setDBVersion(3);
        getApp().getSettings().setFirstLaunch(false);

        Intent i = new Intent(getActivity(), DashboardActivity.class);
        startActivity(i);
        getActivity().finish();
    }
}

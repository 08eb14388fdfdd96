/*
 * Reacts to a refreshed Firebase instance token by sending it, with the device IMEI, app name and
 * platform, to the server through an asynchronous web-service call. Nothing is sent when the
 * READ_PHONE_STATE permission is missing or the IMEI is empty. When the network is unavailable, a
 * toast is shown on the main thread instead. The call reports back through this class's listener
 * methods with request code SEND_GCM_REG_ID.
 */
package com.zallator.meddocket.cms.service;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zallator.meddocket.cms.AttributeSet;
import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.model.Base;
import com.zallator.meddocket.cms.model.FCMData;
import com.zallator.meddocket.cms.util.NetworkConnection;
import com.zallator.meddocket.cms.ws.AsyncWebServiceAdapter;
import com.zallator.meddocket.cms.ws.WebService;
import com.zallator.meddocket.cms.ws.WebServiceCallCompleteListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FCMFirebaseInstanceIdService extends FirebaseInstanceIdService implements WebServiceCallCompleteListener {

    private static final String TAG = "FCMService";
    /**
     * Request code handed to the adapter and passed back to the completion callbacks so they can
     * tell which call finished.
     */
    private static final int SEND_GCM_REG_ID = 111111;

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token received");

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String refreshedToken) {

        // getMyImeiNO returns null without the phone-state permission, so this check also stops
        // the send when the permission is missing.
        if(isEmpty(getMyImeiNO(this))){
            return;
        }

        if (NetworkConnection.isNetworkAvailable(this)) {
            FCMData objFCMData = new FCMData();
            objFCMData.setImeiNo(getMyImeiNO(this));
            objFCMData.setAppName("CMS");
            objFCMData.setFirebaseInstanceId(refreshedToken);
            objFCMData.setPlatform("Android");

            // The server's reply is parsed into Base, and ADD_GCM_REGISTRATION_ID selects the
            // remote operation.
            WebService webservice = new WebService<Base>(objFCMData, AttributeSet.Params.ADD_GCM_REGISTRATION_ID, Base.class, 1);
            webservice.setDebug(true);
            AsyncWebServiceAdapter adapter = new AsyncWebServiceAdapter();
            // Returns without waiting; the outcome arrives later through onCallComplete or onError
            // on this service.
            adapter.getResponseObject(webservice, FCMFirebaseInstanceIdService.this, SEND_GCM_REG_ID);
            Log.d(TAG, "WebService " + "AddGCMRegistrationID" + " Called with Refreshed token:");
        } else {
            // onTokenRefresh runs on a worker thread that has no looper, so the toast is shown
            // from the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    shortToast(getString(R.string.network_unavailable_error_msg));
                }
            });
        }
    }

    protected void shortToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * True for null or zero-length text, by delegating to TextUtils.isEmpty.
     */
    protected boolean isEmpty(String str) {
        if (TextUtils.isEmpty(str)) {
            return true;
        } else
            return false;
    }

    /**
     * Returns the device id, or null when READ_PHONE_STATE has not been granted; the permission is
     * checked against this service while the id is read through the given context.
     */
    protected String getMyImeiNO(Context context) {

        // Check if the READ_PHONE_STATE permission is already available.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    @Override
    public void onCallComplete(Object response, int requestCode) {

    }

    @Override
    public void onError(String ex) {

    }
}

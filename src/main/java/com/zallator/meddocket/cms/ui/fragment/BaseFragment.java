/*
 * Shared base for the app's fragments: each lifecycle callback calls super and then writes an info
 * log under a tag built once from the app name and the subclass name. Subclasses also get helpers
 * for the READ_PHONE_STATE request, which runs through isPermsGranted, showSnackbar and
 * onRequestPermissionsResult and keeps the latest Snackbar in one field. Other helpers cover a
 * single progress HUD held in another field, toasts, keyboard control, date checks against today,
 * and parsing of dose and fee text. Most helpers call getActivity(), so the fragment must be
 * attached.
 */
package com.zallator.meddocket.cms.ui.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.zallator.meddocket.cms.MedDocketCMSApplication;
import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.views.ProgressHUD;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The fragment is also the progress HUD's cancel listener, and onCancel does nothing. A cancelled
 * HUD therefore stays in the field while not showing, and the next showProgressDialog call
 * replaces it.
 */
public class BaseFragment extends Fragment implements DialogInterface.OnCancelListener {

	private static final String TAG = "BaseFragment";
    protected static final String ID = "id";
    private ProgressHUD progress;
    private String tag;
    private Snackbar snackbar;
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult. Activity result
     * codes arrive on a different callback, so they do not clash with these values.
     */
    public final static int PERMS_REQ_READ_PHONE_STATE = 1;
    public final static int PERM_REQ_WRITE_EXT_STORAGE = 2;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The first log builds and caches the tag through getString, which needs an attached
        // fragment. Later logs, such as the one after super.onDetach, reuse the cached tag.
        logInfo("onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logInfo("onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        logInfo("onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        logInfo("onActivityCreated");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onStart() {
        super.onStart();
        logInfo("onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        logInfo("onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        logInfo("onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        logInfo("onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        logInfo("onDestroyView");
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        logInfo("onDestroy");
    }

    @Override
    public void onDetach() {

        super.onDetach();
        logInfo("onDetach");
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    /**
     * On API 29 and later this returns the Settings.Secure ANDROID_ID. Below that it returns the
     * IMEI (API 26 and later) or the device id, but only when READ_PHONE_STATE is granted, and
     * null otherwise. The method is static, so it uses the Context passed in rather than the
     * fragment's activity.
     */
    public static String getMyImeiNo(Context context, View view) {
        String imeiNo = null;
        if (Build.VERSION.SDK_INT >= 29) {
            imeiNo = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } else {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager telephonyManager =
                        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    imeiNo = telephonyManager.getImei();
                } else {
                    imeiNo = telephonyManager.getDeviceId();
                }
            }
        }
        return imeiNo;
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it starts a request and
     * returns false, and the caller must retry after onRequestPermissionsResult. If a rationale is
     * due, an indefinite Snackbar waits for OK before requesting; otherwise a short notice is
     * shown and the request is sent at once.
     */
    @TargetApi(23)
    public boolean isPermsGranted(final View view) {
        if (ContextCompat
                .checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                showSnackbar(view, R.string.get_app_id_perms_msg);
            } else {
                snackbar = Snackbar.make(view, R.string.req_phone_state_perms_msg, Snackbar.LENGTH_SHORT);
                snackbar.show();
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, PERMS_REQ_READ_PHONE_STATE);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * The Snackbar is indefinite, so the explanation stays until OK is tapped, and tapping OK is
     * what sends the request. It is stored in the field so dismissSnackbar can close it.
     */
    private void showSnackbar(View vw, int msg) {
        snackbar = Snackbar.make(vw, msg, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.lbl_ok, new View.OnClickListener() {
            @Override
            @TargetApi(23)
            public void onClick(View v) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, PERMS_REQ_READ_PHONE_STATE);
            }
        });
        snackbar.show();
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult");
        switch (requestCode) {
            case PERMS_REQ_READ_PHONE_STATE:
                // An empty result array counts as a denial, the same as an explicit one, and the
                // host activity is finished.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    getActivity().finish();
                    // When no rationale would be shown any more, for example after the user chose
                    // not to be asked again, a long toast explains why the permission is needed.
                    if (!shouldShowRequestPermissionRationale(
                            Manifest.permission.READ_PHONE_STATE)) {
                        longToast(getString(R.string.get_app_id_perms_msg));
                    }
                }
                break;
        }
    }

    /**
     * Closes only the most recent Snackbar, because each show replaces the field.
     */
    public void dismissSnackbar() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    /**
     * Formats the current time to milliseconds in the device's default time zone and locale. A new
     * SimpleDateFormat is made on each call, so no formatter instance is shared.
     */
    protected String getCurrentDate() {
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss.SSS");
        java.util.Date date = new java.util.Date(System.currentTimeMillis());
        String systemTime = sdf.format(date);
        return systemTime;
    }

    public void showKeyboard(View view) {
        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    /**
     * Accepts today or a later date and rejects an earlier one with a short toast, checking year,
     * then month, then day. The month is compared with Calendar.MONTH, which is zero-based, so
     * callers must pass the same scale. Example with today at month 2, day 10: month 2 day 9 of
     * the same year fails, month 1 day 20 fails, and month 0 day 1 of next year passes.
     */
    public boolean isFutureEventDateSelectedValid(int sYear,int sMonth,int sDay){
        Calendar calnder = Calendar.getInstance();
        int year = calnder.get(Calendar.YEAR);
        int month = calnder.get(Calendar.MONTH);
        int mday = calnder.get(Calendar.DAY_OF_MONTH);
        if (sYear < year) {
            shortToast(getString(R.string.date_invalid_err_msg));
        } else if (sMonth < month && sYear == year) {
            shortToast(getString(R.string.date_invalid_err_msg));
        } else if (sDay < mday && sYear == year && sMonth == month) {
            shortToast(getString(R.string.date_invalid_err_msg));
        } else {
            return true;
        }
        return false;
    }

    /**
     * Mirror of the check above: accepts today or an earlier date, rejects a later one with the
     * same toast, and uses the same zero-based month.
     */
    public boolean isEventDateSelectedValid(int sYear,int sMonth,int sDay){
        Calendar calnder = Calendar.getInstance();
        int year = calnder.get(Calendar.YEAR);
        int month = calnder.get(Calendar.MONTH);
        int mday = calnder.get(Calendar.DAY_OF_MONTH);
        if (sYear > year) {
            shortToast(getString(R.string.date_invalid_err_msg));
        } else if (sMonth > month && sYear == year) {
            shortToast(getString(R.string.date_invalid_err_msg));
        } else if (sDay > mday && sYear == year && sMonth == month) {
            shortToast(getString(R.string.date_invalid_err_msg));
        } else {
            return true;
        }
        return false;
    }

    /**
     * Null input returns null. Otherwise one red foreground span covers the whole text, so "abc"
     * is spanned from 0 to 3.
     */
    public SpannableStringBuilder getSpanStringBuilder(String strVal){
        SpannableStringBuilder SS = null;
        if(strVal != null) {
            ForegroundColorSpan textColor = new ForegroundColorSpan(Color.RED);
            SS = new SpannableStringBuilder(strVal);
            SS.setSpan(textColor, 0, strVal.length(), 0);
        }
        return SS;
    }

    /**
     * True for null and for the zero-length string; text made only of spaces counts as not empty.
     */
    protected boolean isEmpty(String txt){
        if(TextUtils.isEmpty(txt))
            return true;
        return false;
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so the view must be attached to a window for the keyboard
        // to close.
        imm.hideSoftInputFromWindow(view.getWindowToken(),
                0);
    }

    /**
	 * Display a progress dialog. You MUST call {@link #closeProgressDialog()}
	 * AFTER calling this.
	 */
	protected void showProgressDialog() {
		// Only one HUD exists at a time, and a call while one is showing is ignored.
		if (progress == null || !progress.isShowing()) {
			progress = ProgressHUD.show(getActivity(), null, true, true, this);
		}
	}

	protected void showProgressDialog(String msg) {
		if (progress == null || !progress.isShowing()) {
			progress = ProgressHUD.show(getActivity(), msg, true, true, this);
		}
	}

	protected void closeProgressDialog() {
		// Clearing the field lets the next show create a fresh HUD.
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
			progress = null;
		}
	}

	/**
	 * Returns null once the fragment has no activity, so callers must check the result.
	 */
	protected MedDocketCMSApplication getApp() {
		Activity activity = getActivity();

		if (activity != null) {
			return (MedDocketCMSApplication) activity.getApplication();
		} else {
			return null;
		}

	}

	/**
	 * The tag is cached in the field, so the resource lookup runs once per instance.
	 */
	protected String getAppTag() {
		if (tag == null) {
			tag = getString(R.string.app_name) + " " + getClass().getSimpleName();
		}

		return tag;
	}

	protected void log(String msg) {
		Log.d(getAppTag(), msg);
	}

	protected void logInfo(String msg) {
		Log.i(getAppTag(), msg);
	}

	protected void log(String msg, Throwable e) {
		Log.e(getAppTag(), msg, e);
	}

	protected void shortToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT)
				.show();
	}

	protected void longToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Reads the amount of a dose or a duration, dividing out a fraction such as "3/4". An amount
	 * that is no number, such as a range "1-2" or a lone ".", reads as 0, so the total quantity is
	 * left empty.
	 */
	protected double parseDoseAmount(String amount) {
		try {
			// "3/4" finds the slash at index 1 and returns 3.0 / 4.0 = 0.75. "/4" has its slash at
			// 0, so the whole text is parsed, which fails and returns 0. A null amount is not
			// caught and throws NullPointerException.
			int slash = amount.indexOf('/');
			if (slash > 0) {
				return Double.parseDouble(amount.substring(0, slash))
						/ Double.parseDouble(amount.substring(slash + 1));
			}
			return Double.parseDouble(amount);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * True when the consultation fees text reads as a number, which is how it is saved.
	 */
	protected boolean isValidFees(String fees) {
		try {
			// Accepts any text Double.parseDouble reads, such as "500", "12.5" or "1e3". Empty
			// text returns false, while null throws NullPointerException instead.
			Double.parseDouble(fees);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

}

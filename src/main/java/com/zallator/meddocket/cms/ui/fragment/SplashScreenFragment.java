/*
 * Shows a splash layout for two seconds, then opens the login screen. On a later launch whose
 * stored database version is below 3, it first copies data from a temporary database, records
 * version 3 and deletes the temporary file.
 */
package com.zallator.meddocket.cms.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.ui.LoginActivity;
import com.zallator.meddocket.cms.util.AssetDatabaseHelper;
import com.zallator.meddocket.cms.util.CopyData;

public class SplashScreenFragment extends BaseFragment implements Runnable {
    private static final int SPLASH_DURATION = 2000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment itself is the Runnable, so run executes on the main thread after
        // SPLASH_DURATION milliseconds.
        new Handler().postDelayed(this, SPLASH_DURATION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle saveInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash_screen_layout,
                container, false);

        return view;
    }

    @Override
    public void run() {
        // The delay can outlast the fragment, so run does nothing once the fragment is detached.
        if (isAdded()) {
            if (getApp().getSettings().isFirstLaunch()) {
                if (getActivity() != null)
                    gotoScreen(LoginActivity.class);
            } else {
                int dbVersion = getApp().getSettings().getDBVersion();

                if (dbVersion < 3) {
                    new AssetDatabaseHelper(getActivity());

                    // The copy happens only if the temporary database file exists. Otherwise the
                    // version stays below 3, and the same check runs on the next launch.
                    if (getApp().getDatabasePath(AssetDatabaseHelper.TEMP_DB_NAME).exists()) {
                        CopyData copy = new CopyData(getActivity());
                        copy.copy();

                        getApp().getSettings().setDBVersion(3);
                        getActivity().deleteDatabase(AssetDatabaseHelper.TEMP_DB_NAME);
                    }
                }
                if (getActivity() != null)
                    gotoScreen(LoginActivity.class);
            }
        }
    }

    public void gotoScreen(Class<?> cls) {
        Intent i = new Intent(getActivity(), cls);
        startActivity(i);
        getActivity().finish();
    }
}

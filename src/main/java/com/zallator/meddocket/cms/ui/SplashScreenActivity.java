/*
 * Launcher screen on FragmentHostActivity; home/up is off since it is the first screen of the
 * task.
 */
package com.zallator.meddocket.cms.ui;

import android.app.Fragment;

import com.zallator.meddocket.cms.ui.fragment.SplashScreenFragment;

/**
 * Launcher screen: hosts the splash fragment, which opens the login screen.
 */
public class SplashScreenActivity extends FragmentHostActivity {

	@Override
	protected Fragment newFragment() {
		return new SplashScreenFragment();
	}

	@Override
	protected boolean showsUp() {
		return false;
	}
}

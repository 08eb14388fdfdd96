/*
 * Login screen built on FragmentHostActivity, with home/up turned off because there is no screen
 * below it to return to.
 */
package com.zallator.meddocket.cms.ui;

import android.app.Fragment;

import com.zallator.meddocket.cms.ui.fragment.LoginFragment;

/**
 * Hosts the login fragment; it is the task root after the splash screen, so it has no up arrow.
 */
public class LoginActivity extends FragmentHostActivity {

	@Override
	protected Fragment newFragment() {
		return new LoginFragment();
	}

	@Override
	protected boolean showsUp() {
		return false;
	}
}

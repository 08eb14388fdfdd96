/*
 * Gives the activities one back rule for home/up: a stacked fragment is undone before the screen
 * itself closes.
 */
package com.zallator.meddocket.cms.ui;

import android.support.v7.app.AppCompatActivity;

/**
 * Common superclass of the app's activities.
 */
public class BaseActivity extends AppCompatActivity {

	/**
	 * Pops the fragment back stack, or finishes the screen once it is empty.
	 */
	public void goBack() {
		if (getFragmentManager().getBackStackEntryCount() > 0) {
			getFragmentManager().popBackStack();
		} else {
			finish();
		}
	}
}

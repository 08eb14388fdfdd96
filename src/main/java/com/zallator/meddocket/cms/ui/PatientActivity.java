/*
 * Shows PatientListFragment through FragmentHostActivity, with the intent extras as its arguments
 * and home/up enabled.
 */
package com.zallator.meddocket.cms.ui;

import android.app.Fragment;

import com.zallator.meddocket.cms.ui.fragment.patient.PatientListFragment;

/**
 * Hosts the patient list.
 */
public class PatientActivity extends FragmentHostActivity {

	@Override
	protected Fragment newFragment() {
		return new PatientListFragment();
	}
}

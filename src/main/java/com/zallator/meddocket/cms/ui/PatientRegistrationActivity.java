/*
 * Shows PatientRegistrationEditFragment with the intent extras as arguments; without an "id" extra
 * the form starts blank.
 */
package com.zallator.meddocket.cms.ui;

import android.app.Fragment;

import com.zallator.meddocket.cms.ui.fragment.patient.PatientRegistrationEditFragment;

/**
 * Hosts the form that registers a new patient.
 */
public class PatientRegistrationActivity extends FragmentHostActivity {

	@Override
	protected Fragment newFragment() {
		return new PatientRegistrationEditFragment();
	}
}

/*
 * Shows the refused-registration list through FragmentHostActivity; the extras become its
 * arguments, and home/up first pops the pushed edit form.
 */
package com.zallator.meddocket.cms.ui;

import android.app.Fragment;

import com.zallator.meddocket.cms.ui.fragment.patient.PatientRegistrationCancellationListFragment;

/**
 * Hosts the list of registrations the server refused; a tapped row opens the edit form on the back stack.
 */
public class PatientRegCancellationActivity extends FragmentHostActivity {

	@Override
	protected Fragment newFragment() {
		return new PatientRegistrationCancellationListFragment();
	}
}

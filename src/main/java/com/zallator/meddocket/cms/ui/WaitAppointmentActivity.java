/*
 * Shows PatientWaitListFragment through FragmentHostActivity, passing the intent extras as
 * arguments; home/up pops the opened appointment first.
 */
package com.zallator.meddocket.cms.ui;

import android.app.Fragment;

import com.zallator.meddocket.cms.ui.fragment.patient.PatientWaitListFragment;

/**
 * Hosts the wait list; a tapped row opens the appointment on the back stack.
 */
public class WaitAppointmentActivity extends FragmentHostActivity {

	@Override
	protected Fragment newFragment() {
		return new PatientWaitListFragment();
	}
}

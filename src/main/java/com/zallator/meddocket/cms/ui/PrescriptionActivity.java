/*
 * Starts with PrescriptionFormFragment, added under no tag; submits from the drug-line screens
 * reach the details fragment only through the tag lookup below.
 */
package com.zallator.meddocket.cms.ui;

import android.app.Fragment;

import com.zallator.meddocket.cms.ui.fragment.prescription.PrescriptionDetailsFragment;
import com.zallator.meddocket.cms.ui.fragment.prescription.PrescriptionFormFragment;

/**
 * Hosts the new-prescription flow (form, then details and its drug-line screens) and forwards the
 * drug-line screens' submit to the details fragment.
 */
public class PrescriptionActivity extends FragmentHostActivity implements PrescriptionDetailsFragment.OnSubmitButtonPressListener {

	@Override
	protected Fragment newFragment() {
		return new PrescriptionFormFragment();
	}

	@Override
	public void onSubmitButtonPressed(String input) {
		// PrescriptionFormFragment adds the details fragment under this tag.
		PrescriptionDetailsFragment fragment = (PrescriptionDetailsFragment) getFragmentManager().findFragmentByTag("PrescriptionDetailsFragment");
		// Null before the details fragment is added, in which case the submitted input is ignored.
		if (fragment != null) {
			fragment.addDiagnosisToList(input);
		}
	}
}

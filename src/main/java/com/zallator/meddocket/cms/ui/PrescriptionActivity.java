package com.zallator.meddocket.cms.ui;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.ui.fragment.prescription.PrescriptionDetailsFragment;
import com.zallator.meddocket.cms.ui.fragment.prescription.PrescriptionFormFragment;

/**
 * Hosts the new-prescription flow (form, then details and its drug-line screens) and forwards the
 * drug-line screens' submit to the details fragment.
 */
public class PrescriptionActivity extends BaseActivity implements PrescriptionDetailsFragment.OnSubmitButtonPressListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_main);

		if (savedInstanceState == null) {
			PrescriptionFormFragment fragment = new PrescriptionFormFragment();
			fragment.setArguments(getIntent().getExtras());
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.add(R.id.fragment_container, fragment);
			transaction.commit();
		}
	}

	@Override
	public void onSubmitButtonPressed(String input) {
		// PrescriptionFormFragment adds the details fragment under this tag.
		PrescriptionDetailsFragment fragment = (PrescriptionDetailsFragment) getFragmentManager().findFragmentByTag("PrescriptionDetailsFragment");
		if (fragment != null) {
			fragment.addDiagnosisToList(input);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			goBack();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void goBack() {
		if (getFragmentManager().getBackStackEntryCount() > 0) {
			getFragmentManager().popBackStack();
		} else {
			finish();
		}
	}
}

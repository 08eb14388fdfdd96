/*
 * Shows the dashboard by placing a DashboardFragment in the fragment container on first creation.
 * The home button pops the fragment back stack and finishes the activity once the stack is empty.
 */
package com.zallator.meddocket.cms.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.ui.fragment.DashboardFragment;

public class DashboardActivity extends BaseActivity {
	ActionBar actionBar;
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_main);

		// Runs only on a fresh start; after recreation the fragment manager restores the existing
		// fragment, and adding it again would put a second copy in the container.
		// commitAllowingStateLoss lets the commit go ahead even if state was already saved.
		if (savedInstanceState == null){
			DashboardFragment mainFragment = new DashboardFragment();
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(R.id.fragment_container, mainFragment);
			fragmentTransaction.commitAllowingStateLoss();

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
			case android.R.id.home:
				goBack();
				break;

			default:
				break;
		}

		// Unlike the other patient screens, every item, including home after goBack, is also
		// passed on to the superclass.
		return super.onOptionsItemSelected(item);
	}

	public void goBack()
	{
		boolean hasBackStack = getFragmentManager().getBackStackEntryCount() > 0;
		if(!hasBackStack)
		{
			finish();
		}
		else
		{
			getFragmentManager().popBackStack();
		}

	}
}

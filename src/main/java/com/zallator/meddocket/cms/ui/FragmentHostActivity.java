/*
 * Subclasses supply the fragment and may give a tag or hide the up arrow; onCreate sets up the
 * action bar, inflates activity_main and adds the fragment a single time.
 */
package com.zallator.meddocket.cms.ui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.zallator.meddocket.cms.R;

/**
 * A screen that hosts one fragment in R.id.fragment_container, with the intent's extras (never
 * null) as its arguments; home/up, where the screen shows it, pops the back stack, or finishes once
 * it is empty.
 */
public abstract class FragmentHostActivity extends BaseActivity {

	/**
	 * Called only on a fresh start, so one instance is made per screen.
	 */
	protected abstract Fragment newFragment();

	/**
	 * The tag the hosted fragment is added under, for screens that look it up again.
	 */
	protected String fragmentTag() {
		return null;
	}

	/**
	 * Whether the action bar shows home/up; a task's first screens do not.
	 */
	protected boolean showsUp() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		// showsUp() is asked before setContentView, so overrides cannot rely on views.
		actionBar.setHomeButtonEnabled(showsUp());
		actionBar.setDisplayHomeAsUpEnabled(showsUp());
		setContentView(R.layout.activity_main);

		// Added on a fresh start only: after recreation the FragmentManager restores it.
		if (savedInstanceState == null) {
			Bundle args = getIntent().getExtras();
			Fragment fragment = newFragment();
			// An empty Bundle stands in when the intent has no extras, so the fragment can read
			// getArguments() without a null check.
			fragment.setArguments(args != null ? args : new Bundle());
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.add(R.id.fragment_container, fragment, fragmentTag());
			transaction.commit();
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
}

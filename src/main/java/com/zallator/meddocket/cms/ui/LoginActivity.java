package com.zallator.meddocket.cms.ui;

import android.app.FragmentTransaction;
import android.os.Bundle;

import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.ui.fragment.LoginFragment;

/**
 * Hosts the login fragment; it is the task root after the splash screen, so it has no up arrow.
 */
public class LoginActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		if (savedInstanceState == null) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.add(R.id.fragment_container, new LoginFragment());
			transaction.commit();
		}
	}
}

package com.zallator.meddocket.cms.ui;

import android.app.FragmentTransaction;
import android.os.Bundle;

import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.ui.fragment.SplashScreenFragment;

/**
 * Launcher screen: hosts the splash fragment, which opens the login screen.
 */
public class SplashScreenActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		if (savedInstanceState == null) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.add(R.id.fragment_container, new SplashScreenFragment());
			transaction.commit();
		}
	}
}

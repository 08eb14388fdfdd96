/*
 * Screen with two buttons that broadcast to SyncAlarmReceiver and a label showing the last sync
 * date. The label is read from the application's settings when the screen resumes, and again
 * whenever AutoSyncService's NOTIFICATION broadcast arrives while the screen is in front.
 */
package com.zallator.meddocket.cms.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.zallator.meddocket.cms.MedDocketCMSApplication;
import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.receiver.SyncAlarmReceiver;
import com.zallator.meddocket.cms.service.AutoSyncService;
import com.zallator.meddocket.cms.ui.BaseActivity;

/**
 * Manual sync: "sync now" (uploads, then downloads) and "sync masters", each sent to
 * SyncAlarmReceiver with the extras its alarms carry, so it checks the network and starts the
 * sync or posts the failure notification. Shows the date of the last sync.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

	private TextView lblLastSync;

	/**
	 * Refreshes the label on each completion broadcast; it is registered only between onResume and
	 * onPause.
	 */
	private BroadcastReceiver syncCompleteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showSyncDate();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the theme to supply an action bar, because the result is used without a null
		// check.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.dash_btn_settings);
		setContentView(R.layout.activity_settings);

		lblLastSync = (TextView) findViewById(R.id.lblLastSync);
		findViewById(R.id.btnSyncNow).setOnClickListener(this);
		findViewById(R.id.btnSyncMasters).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(syncCompleteReceiver, new IntentFilter(AutoSyncService.NOTIFICATION));
		// Rereading here covers syncs that ended while the screen was paused and its receiver was
		// unregistered.
		showSyncDate();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the register in onResume; unregistering a receiver that was never registered
		// throws IllegalArgumentException.
		unregisterReceiver(syncCompleteReceiver);
	}

	private void showSyncDate() {
		String syncDate = ((MedDocketCMSApplication) getApplication()).getSettings().getSyncDate();
		// Null means no sync date has been saved and shows the never-synced text; otherwise the
		// date fills the last-sync format string.
		lblLastSync.setText(syncDate == null ? getString(R.string.settings_lbl_never_synced) : getString(R.string.settings_lbl_last_sync, syncDate));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSyncNow:
				sync(false);
				break;
			case R.id.btnSyncMasters:
				sync(true);
				break;
		}
	}

	/**
	 * The same broadcast as the alarm's PendingIntent in SyncAlarmReceiver.setAlarm.
	 */
	private void sync(boolean masters) {
		// An explicit component, so the broadcast goes only to SyncAlarmReceiver.
		Intent intent = new Intent(this, SyncAlarmReceiver.class);
		// The sync-now button sends false and the masters button sends true.
		intent.putExtra("sync_master", masters);
		sendBroadcast(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up closes this screen instead of starting a parent screen, so the user returns to
			// whatever screen opened it.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

/*
 * Drives SyncAlarmReceiver through the alarm it schedules and through SettingsActivity's sync
 * buttons, then reads what reached Android through Robolectric shadows: scheduled alarms, started
 * services, toasts and notifications. With a network, a sync starts AutoSyncService with a
 * sync_master extra. Without one, a failure notification that opens SettingsActivity is posted and
 * no service starts.
 */
package com.zallator.meddocket.cms.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.TestServer;
import com.zallator.meddocket.cms.service.AutoSyncService;
import com.zallator.meddocket.cms.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** The sync alarm and SettingsActivity's sync buttons, both through SyncAlarmReceiver. */
@RunWith(RobolectricTestRunner.class)
public class SyncAlarmReceiverTest {

	private Application app;

	@Before
	public void setUp() {
		TestServer.get();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void withANetworkTheAlarmAndSyncNowStartTheSyncWithTheirExtras() throws Exception {
		new SyncAlarmReceiver().setAlarm(app, 1L, true);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Fires the scheduled PendingIntent directly, as the alarm would when due; the true flag
		// passed to setAlarm comes back as sync_master true.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		assertTrue(startedSync().getBooleanExtra("sync_master", false));
		assertEquals(app.getString(R.string.pref_sync_started_msg), ShadowToast.getTextOfLatestToast());

		// Sync now also sets sync_master, but to false, so the extra's presence is checked before
		// its value.
		Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.btnSyncNow).performClick();
		Intent sync = startedSync();
		assertTrue(sync.hasExtra("sync_master"));
		assertFalse(sync.getBooleanExtra("sync_master", true));
	}

	@Test
	public void eachSignInReplacesItsSyncAlarmAndAZeroFrequencyCancelsIt() {
		SyncAlarmReceiver receiver = new SyncAlarmReceiver();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		receiver.setAlarm(app, 1L, false);
		receiver.setAlarm(app, 1L, false);
		// The two calls with false leave one alarm, replaced rather than added, while true
		// schedules a separate one, which makes two.
		receiver.setAlarm(app, 1L, true);
		assertEquals(2, alarms.getScheduledAlarms().size());
		// Frequency 0 removes the alarm set with false and leaves the other.
		receiver.setAlarm(app, 0L, false);
		assertEquals(1, alarms.getScheduledAlarms().size());
	}

	@Test
	public void withoutANetworkSettingsSyncsPostTheFailureNotificationThatOpensSettings() {
		// A null active network is the no-connection case.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

		settings.findViewById(R.id.btnSyncNow).performClick();
		assertEquals(app.getString(R.string.sync_failed), notificationText());
		assertEquals(app.getString(R.string.network_unavailable_error_msg), ShadowToast.getTextOfLatestToast());
		// notificationText asserts exactly one notification, so the masters failure replaces the
		// earlier one instead of adding a second.
		settings.findViewById(R.id.btnSyncMasters).performClick();
		assertEquals(app.getString(R.string.sync_masters_failed), notificationText());

		Notification notification = notificationManager().getAllNotifications().get(0);
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// Neither button started a service while offline.
		assertNull(shadowOf(app).getNextStartedService());
	}

	private Intent startedSync() {
		// Runs queued main-looper work before the started-service queue is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent sync = shadowOf(app).getNextStartedService();
		assertEquals(AutoSyncService.class.getName(), sync.getComponent().getClassName());
		return sync;
	}

	private String notificationText() {
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, notificationManager().getAllNotifications().size());
		return shadowOf(notificationManager().getAllNotifications().get(0)).getContentText().toString();
	}

	private org.robolectric.shadows.ShadowNotificationManager notificationManager() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}
}

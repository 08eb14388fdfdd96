/*
 * Schedules and handles the repeating alarms behind background sync. setAlarm registers a
 * broadcast to this receiver carrying a "sync_master" flag, with request code 1 for masters sync
 * and 0 for log sync. When an alarm fires, onReceive holds a partial wake lock and checks the
 * network. It then either starts AutoSyncService with the alarm's extras or posts a failure notice
 * that opens SettingsActivity.
 */
package com.zallator.meddocket.cms.receiver;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.zallator.meddocket.cms.MedDocketCMSApplication;
import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.service.AutoSyncService;
import com.zallator.meddocket.cms.settings.SettingsActivity;
import com.zallator.meddocket.cms.util.NetworkConnection;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class SyncAlarmReceiver extends BroadcastReceiver {
    /**
     * Also used as the wake lock tag in onReceive.
     */
    public static final String SYNC = "sync";
    private static final String TAG = SyncAlarmReceiver.class
	    .getSimpleName();

    /**
     * The id is fixed, so each new failure notice replaces the previous one instead of adding
     * another.
     */
    private static final int NOTIFICATION_ID = 101;

    @Override
    public void onReceive(Context context, Intent intent) {

	// Check boolean flag for syncing masters or log data
	boolean isMasterSync = intent.getBooleanExtra("sync_master", false);

	// acquire a wakelock

	PowerManager pm = (PowerManager) context
		.getSystemService(Context.POWER_SERVICE);
	// The partial lock keeps the CPU running while the check and hand-off below run; both branches
	// reach the release at the end.
	PowerManager.WakeLock wakeLock = pm.newWakeLock(
		PowerManager.PARTIAL_WAKE_LOCK, SYNC);

	wakeLock.acquire();
	
	// check if there is any data connectivity and launch sync
	if (isvalidationSuccess(context)) {
	    Toast.makeText(context, R.string.pref_sync_started_msg,
		    Toast.LENGTH_SHORT).show();

	    // AutoSyncService handles the sync with the received extras.
	    Intent serviceIntet = new Intent(context, AutoSyncService.class);
	    // Forwards all extras of the alarm intent, so the service sees the same "sync_master" flag
	    // that setAlarm stored.
	    serviceIntet.putExtras(intent.getExtras());
	    context.startService(serviceIntet);
	} else {
	    sendSyncFailNotification(context, isMasterSync);
	}

	// release the lock.
	wakeLock.release();
    }

    private void sendSyncFailNotification(Context context,
	    boolean isMasterSync) {

	// Build common parts of notification
	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
		context)
		.setSmallIcon(R.drawable.yellow)
		.setContentTitle(context.getString(R.string.app_name))
		.setContentText(
			context.getString(isMasterSync ? R.string.sync_masters_failed
				: R.string.sync_failed));


	Intent notificationIntent = new Intent(context, SettingsActivity.class);
	// The new-task flag is needed because the activity starts from outside any activity context.
	notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
		notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

	mBuilder.setContentIntent(contentIntent);

	NotificationManager mNotificationManager = (NotificationManager) context
		.getSystemService(Context.NOTIFICATION_SERVICE);

	long when = System.currentTimeMillis();
	Notification notification = null;

	// build the notification and send using NotificationManager
	notification = mBuilder.build();
	// Stamps the notice with the current time; auto-cancel removes it once the user taps it.
	notification.when = when;
	notification.flags |= Notification.FLAG_AUTO_CANCEL;

	mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Network availability is the only check. On failure it also shows a toast, so a failed sync
     * gives both a toast and the notification.
     */
    public boolean isvalidationSuccess(Context context) {

	if (!NetworkConnection.isNetworkAvailable(context)) {
	    shortToast(context,
		    context.getString(R.string.network_unavailable_error_msg));
	    return false;
	}
	return true;
    }
    
protected void showGoProDialog(Context context) {
		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle("Go Pro Today");
		dialogBuilder.setMessage("And take charge of your Health!");
		
		dialogBuilder.setPositiveButton("Go Pro Now", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		dialogBuilder.setNegativeButton("Go Pro Later", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		dialogBuilder.setCancelable(true);
		dialogBuilder.show();
		
	}

 /**
  * The cast holds only when the application class is MedDocketCMSApplication.
  */
 protected MedDocketCMSApplication getApp(Context context) {
	    return (MedDocketCMSApplication) context.getApplicationContext();
	}

	public void setAlarm(Context context, long freqInDays, boolean masters) {
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Intent alarmIntent = new Intent(context, SyncAlarmReceiver.class);
		alarmIntent.putExtra("sync_master", masters);

		// Each sync type uses a fixed request code, so a later call replaces the earlier alarm
		// of the same type.
		PendingIntent pendingIntent = masters ? PendingIntent.getBroadcast(
				context, 1, alarmIntent,
				PendingIntent.FLAG_UPDATE_CURRENT) : PendingIntent
				.getBroadcast(context, 0, alarmIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);

		// A frequency of 0 cancels the alarm of this sync type, matched by its request code.
		if (freqInDays == 0) {
			alarmManager.cancel(pendingIntent);
		} else {
			// Masters sync first fires one full period from now. For example, freqInDays 2 gives 2
			// * 24 * 60 * 60 * 1000 = 172,800,000 ms, which is also the repeat interval.
			if (masters) {
				alarmManager
						.setRepeating(
								AlarmManager.RTC_WAKEUP,
								System.currentTimeMillis()
										+ toMilliseconds(freqInDays),
								TimeUnit.MILLISECONDS.convert(freqInDays,
										TimeUnit.DAYS), pendingIntent);
			} else {
				// log sync runs at 23:00, today or the next day if already past
				Calendar logSyncCal = Calendar.getInstance();
				// Holds the current time for the comparison. The milliseconds of logSyncCal are
				// not reset, so its trigger keeps the current millisecond offset past 23:00:00.
				Calendar calendar = Calendar.getInstance();
				logSyncCal.set(Calendar.HOUR_OF_DAY, 23);
				logSyncCal.set(Calendar.MINUTE, 0);
				logSyncCal.set(Calendar.SECOND, 0);
				long diff = logSyncCal.getTimeInMillis();

				// At 22:30 the 23:00 target is still ahead, so the alarm fires tonight; at 23:30
				// it has passed, and the else branch moves it to tomorrow.
				if (diff >= calendar.getTimeInMillis()) {
					alarmManager
							.setRepeating(
									AlarmManager.RTC_WAKEUP,
									diff,
									TimeUnit.MILLISECONDS.convert(freqInDays,
											TimeUnit.DAYS), pendingIntent);
				} else {
					logSyncCal.add(Calendar.DAY_OF_MONTH, 1);
					alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, logSyncCal.getTimeInMillis(),
							TimeUnit.MILLISECONDS.convert(freqInDays,
									TimeUnit.DAYS), pendingIntent);
				}
			}
		}
	}

	/**
	 * Rebuilds the log-sync PendingIntent with request code 0. Extras are ignored when matching,
	 * so it cancels that alarm but leaves the masters alarm on code 1.
	 */
	public void cancelAlarm(Context context) {
		Intent intent = new Intent(context, SyncAlarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				0);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);

	}
	
	
	protected void shortToast(Context context, String string) {
		Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Fractional days are allowed here: 0.5 gives 43,200,000 ms, and the cast drops any fraction
	 * of a millisecond.
	 */
	public long toMilliseconds(double freqInDays) {
		return (long) (freqInDays * 24 * 60 * 60 * 1000);
	}
}

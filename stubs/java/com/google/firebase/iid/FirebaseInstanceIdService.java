/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceIdService of Firebase (firebase-iid): that
 * library is published only on Google's Maven repository, which this build cannot reach, and the
 * class was removed from later Firebase releases. Like the original it is a Service that calls
 * onTokenRefresh() when it is started with the INSTANCE_ID_EVENT action; nothing else.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Calls onTokenRefresh() only when started with INSTANCE_ID_EVENT, then stops itself; binding
 * always returns null.
 */
public class FirebaseInstanceIdService extends Service {

	public static final String INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

	/**
	 * Called when the instance token has changed.
	 */
	public void onTokenRefresh() {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && INSTANCE_ID_EVENT.equals(intent.getAction())) {
			onTokenRefresh();
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

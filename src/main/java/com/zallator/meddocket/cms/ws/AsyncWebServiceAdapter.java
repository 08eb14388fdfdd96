/*
 * Each call starts a new thread, blocks it on WebService.getResponseObject, then posts exactly one
 * of the two listener callbacks to the main looper through a Handler.
 */
package com.zallator.meddocket.cms.ws;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Runs a WebService call on a background thread and reports the result to the listener on the
 * main thread.
 */
public class AsyncWebServiceAdapter<T> {

	private static final String TAG = "AsyncWebServiceAdapter";

	public void getResponseObject(final WebService<T> webService,
			final WebServiceCallCompleteListener listener, final int requestCode) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final T response = webService.getResponseObject();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onCallComplete(response, requestCode);
						}
					});
				} catch (final Exception e) {
					Log.e(TAG, "Web service call failed", e);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onError(e.toString());
						}
					});
				}
			}
		}, TAG);
		// A daemon thread does not keep the JVM running on its own.
		thread.setDaemon(true);
		thread.start();
	}
}

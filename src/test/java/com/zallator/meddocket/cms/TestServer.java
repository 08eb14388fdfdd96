/*
 * Keeps one ClinicServer for the whole test JVM in a static field, created lazily by get. The
 * helpers drive the main looper until something happens: idleUntil polls a condition, awaitStarted
 * waits for a component, and signInAndSync chains them through the login flow.
 */
package com.zallator.meddocket.cms;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zallator.meddocket.cms.service.AutoSyncService;
import com.zallator.meddocket.cms.ui.DashboardActivity;
import com.zallator.meddocket.cms.ui.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import clinicservice.ClinicServer;

/**
 * The stand-in web service for the tests: started once, in-process, on the port that the build
 * reserves (system property "stub.port"; "cms.service.host" points the app at it).
 */
public final class TestServer {

	private static ClinicServer server;
	private static Intent dashboardIntent;

	private TestServer() {
	}

	public static synchronized ClinicServer get() {
		if (server == null) {
			try {
				// Without the stub.port property, 0 is passed; the seed file path is relative to
				// the working directory.
				server = ClinicServer.start(Integer.getInteger("stub.port", 0), Paths.get("stubs/seed.json"));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			// Set only after a successful start, using the port the server reports.
			System.setProperty("cms.service.host", "http://127.0.0.1:" + server.port() + "/");
		}
		return server;
	}

	/**
	 * Signs in as on a first launch through LoginActivity/LoginFragment (type, click, the
	 * GetAllClinicUserData call), runs the AutoSyncService intent that the login started and
	 * delivers its broadcast, so the app ends signed in with the clinic's data downloaded and the
	 * dashboard started (see {@link #dashboardIntent()}); external storage is mounted, so the
	 * letterhead and signature images are saved, and the prescription series is stored. Fails if
	 * any step does not happen.
	 */
	public static void signInAndSync(String userName, String password) {
		get();
		// a device's shared storage is mounted; the sync saves the letterhead images there
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// setup runs the activity to resumed, so its views exist and can be typed into.
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity activity = login.get();
		((EditText) activity.findViewById(R.id.txtUserName)).setText(userName);
		((EditText) activity.findViewById(R.id.txtPwd)).setText(password);
		activity.findViewById(R.id.btnSignIn).performClick();
		Intent sync = awaitStarted(AutoSyncService.class);
		// Robolectric does not run started services by itself, so the service is built from the
		// captured intent and handleIntent runs it on this thread.
		Robolectric.buildIntentService(AutoSyncService.class, sync).create().handleIntent();
		dashboardIntent = awaitStarted(DashboardActivity.class);
		// the login screen's own call: the prescription series that new prescriptions number from
		if (!idleUntil(() -> ((MedDocketCMSApplication) activity.getApplication()).getSettings().getPrescSeriesCode() != null)) {
			throw new AssertionError("the prescription series was not stored");
		}
		// The controller goes through pause, stop and destroy so the login activity does not
		// outlive the sign-in.
		login.pause().stop().destroy();
	}

	/** The DashboardActivity intent that the last {@link #signInAndSync} started. */
	public static Intent dashboardIntent() {
		return dashboardIntent;
	}

	/** The first row of the stand-in's table whose key holds value, or null. */
	public static JsonObject serverRow(String table, String key, String value) {
		for (JsonElement row : get().list(table)) {
			JsonElement v = row.getAsJsonObject().get(key);
			// Values are compared as strings, so a numeric 7 in the table matches "7". A missing
			// key or a JSON null never matches, and value must not be null.
			if (v != null && !v.isJsonNull() && value.equals(v.getAsString())) {
				return row.getAsJsonObject();
			}
		}
		return null;
	}

	/** Runs the main looper until the condition holds (up to 10 s); false if it never does. */
	public static boolean idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10_000;
		while (true) {
			// idle runs whatever is already due on the main looper, including results posted from
			// worker threads, without moving its clock.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			// The deadline is checked after the condition, so a condition that becomes true on the
			// last pass still counts.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				// The short sleep gives background threads time to finish and post their results
				// before the next idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/**
	 * Runs the main looper until an activity or service of this class has been started (up to
	 * 10 s) and returns its intent; other started intents on the way are dropped.
	 */
	public static Intent awaitStarted(Class<?> component) {
		ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
		// Services and activities are kept in separate ShadowApplication queues, so the class
		// decides which queue is read.
		boolean service = android.app.Service.class.isAssignableFrom(component);
		// A one-slot array, because the lambda can only write through an effectively final holder.
		Intent[] found = new Intent[1];
		boolean ok = idleUntil(() -> {
			Intent next = service ? shadowApp.getNextStartedService() : shadowApp.getNextStartedActivity();
			// Each pass drains the queue, discarding intents with no component or of another
			// class, until it finds a match or the queue is empty.
			while (next != null && (next.getComponent() == null
					|| !component.getName().equals(next.getComponent().getClassName()))) {
				next = service ? shadowApp.getNextStartedService() : shadowApp.getNextStartedActivity();
			}
			found[0] = next;
			return next != null;
		});
		if (!ok) {
			throw new AssertionError(component.getSimpleName() + " was not started");
		}
		return found[0];
	}
}

/*
 * Checks the launcher, the login screen and the push-token refresh service with Robolectric and
 * TestServer. Each test first puts a fresh Android id into Secure settings, which the login screen
 * sends as the device id. Sign-in goes through signIn(), which fills both fields, taps Sign In and
 * runs the main looper, and loginScreen() waits until the series code and push token are stored.
 * Results are read from started intents, toasts, field errors, the app's Settings, row counts in
 * the app database and rows TestServer reports.
 */
package com.zallator.meddocket.cms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.zallator.meddocket.cms.MedDocketCMSApplication;
import com.zallator.meddocket.cms.R;
import com.zallator.meddocket.cms.TestServer;
import com.zallator.meddocket.cms.dao.AppointmentTypeDAO;
import com.zallator.meddocket.cms.dao.PrescriptionSeriesDAO;
import com.zallator.meddocket.cms.dao.UserDataDAO;
import com.zallator.meddocket.cms.model.UserData;
import com.zallator.meddocket.cms.service.AutoSyncService;
import com.zallator.meddocket.cms.service.FCMFirebaseInstanceIdService;
import com.zallator.meddocket.cms.settings.Settings;
import com.zallator.meddocket.cms.util.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The launcher, the login screen and the token refresh service, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	private Application app;
	private Settings settings;
	private String deviceId;

	@Before
	public void setUp() {
		TestServer.get();
		app = RuntimeEnvironment.getApplication();
		// The application's own Settings, where sign-in stores the user and parent ids, the
		// first-launch flag, the series code and the push token.
		settings = ((MedDocketCMSApplication) app).getSettings();
		// a device has an Android id (the login screen's device id); Robolectric starts without one
		deviceId = "android-" + System.nanoTime();
		Secure.putString(app.getContentResolver(), Secure.ANDROID_ID, deviceId);
	}

	@Test
	public void firstLaunchFromTheLauncherSignsInSyncsAndOpensTheDashboard() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(SplashScreenActivity.class, launch).setup();
		// Moves the main looper's clock two seconds ahead, which lets the splash's delayed move to
		// login run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent toLogin = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

		LoginActivity login = signIn(Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get(),
				"drmehta", "doctor123");
		// A first sign-in starts the master sync and not the dashboard; the three users and three
		// appointment types are already stored by then.
		Intent sync = TestServer.awaitStarted(AutoSyncService.class);
		assertTrue(sync.getBooleanExtra("sync_master", false));
		assertEquals(3, count(UserDataDAO.TABLE_NAME));
		assertEquals(3, count(AppointmentTypeDAO.TABLE_NAME));
		assertEquals(Long.valueOf(101), settings.getUserId());
		assertEquals(Long.valueOf(1), settings.getParentId());
		assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
		// No activity has been started yet, so the dashboard is waiting on the sync.
		assertNull(shadowOf(app).getNextStartedActivity());

		// Runs the sync's handler in place; once it finishes, the dashboard starts, login finishes
		// and the first-launch flag is cleared.
		Robolectric.buildIntentService(AutoSyncService.class, sync).create().handleIntent();
		TestServer.awaitStarted(DashboardActivity.class);
		assertTrue(login.isFinishing());
		assertFalse(settings.isFirstLaunch());
	}

	@Test
	public void firstLaunchWithAWrongPasswordShowsTheServersMessage() {
		signIn(loginScreen(), "drmehta", "wrong");

		// The toast carries the server's own message text, and idleUntil waits for the reply to
		// arrive.
		assertTrue(TestServer.idleUntil(() -> "Invalid user name or password".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(shadowOf(app).getNextStartedService());
		assertTrue(settings.isFirstLaunch());
	}

	@Test
	public void emptyUserNameOrPasswordShowsTheFieldsErrorWithoutACall() {
		LoginActivity login = loginScreen();
		EditText userName = login.findViewById(R.id.txtUserName);
		EditText password = login.findViewById(R.id.txtPwd);
		// Dialogs already shown are counted first, so only dialogs opened by these sign-ins would
		// change the count.
		int dialogs = ShadowDialog.getShownDialogs().size();

		signIn(login, "", "doctor123");
		assertEquals(app.getString(R.string.user_name_req_err_msg), String.valueOf(userName.getError()));
		signIn(login, "drmehta", "");
		assertEquals(app.getString(R.string.pwd_req_err_msg), String.valueOf(password.getError()));

		// a sign-in call would show the progress dialog
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void laterLaunchSignsInKnownUsersFromTheDatabaseAndRefusesOthersOffline() throws Exception {
		UserData user = new UserData();
		user.setUserId(7001L);
		user.setParentId(1L);
		user.setUserTypeId(3L);
		user.setUserName("localonly");
		user.setPassword("pw");
		user.setfName("Local");
		SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
		new UserDataDAO(app, db).create(user);
		db.close();
		// With first launch cleared and no network, login checks users against the local database
		// only.
		settings.setFirstLaunch(false);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

		signIn(login, "drmehta", "doctor123");
		// drmehta was never stored locally in this test, so the offline login refuses that user.
		assertEquals(app.getString(R.string.invalid_user_err_msg), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());

		signIn(login, "localonly", "pw");
		// The locally stored user signs in offline, and their id becomes the signed-in user id.
		assertEquals(DashboardActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Long.valueOf(7001), settings.getUserId());
	}

	@Test
	public void loginScreenFetchesTheSeriesAndRegistersThePushTokenAndTheRefreshServiceSendsItAgain() throws Exception {
		loginScreen();
		String token = FirebaseInstanceId.getInstance().getToken();
		assertEquals(1, count(PrescriptionSeriesDAO.TABLE_NAME));
		assertNotNull(settings.getPrescSeriesCode());
		assertEquals(token, settings.getFirebaseRegId());
		// The token is registered on the server under the Android id set in setUp.
		assertEquals(token, TestServer.serverRow("GcmRegistrations", "IMEINo", deviceId).get("DeviceRegID").getAsString());

		String imei = "imei-" + System.nanoTime();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
		// The refresh event, run once a readable IMEI exists, registers the same token again under
		// that IMEI.
		Robolectric.buildService(FCMFirebaseInstanceIdService.class,
				new Intent(FirebaseInstanceIdService.INSTANCE_ID_EVENT)).create().startCommand(0, 1);
		assertTrue(TestServer.idleUntil(() -> TestServer.serverRow("GcmRegistrations", "IMEINo", imei) != null));
		assertEquals(token, TestServer.serverRow("GcmRegistrations", "IMEINo", imei).get("DeviceRegID").getAsString());

		// offline, the refresh, which the library calls on a worker thread, only tells the user so
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// The worker is joined before the main looper runs, so the toast it posts is shown before
		// the check.
		Thread worker = new Thread(Robolectric.buildService(FCMFirebaseInstanceIdService.class).create().get()::onTokenRefresh);
		worker.start();
		worker.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.network_unavailable_error_msg), ShadowToast.getTextOfLatestToast());
	}

	/** The login screen with its startup calls (series, push token) answered. */
	private LoginActivity loginScreen() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Waits for both startup calls, which finish in either order.
		assertTrue(TestServer.idleUntil(() -> settings.getFirebaseRegId() != null && settings.getPrescSeriesCode() != null));
		return login;
	}

	/**
	 * Returns the same screen, so the calls can be chained.
	 */
	private static LoginActivity signIn(LoginActivity login, String userName, String password) {
		((EditText) login.findViewById(R.id.txtUserName)).setText(userName);
		((EditText) login.findViewById(R.id.txtPwd)).setText(password);
		login.findViewById(R.id.btnSignIn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return login;
	}

	private long count(String table) {
		SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
		try {
			return DatabaseUtils.queryNumEntries(db, table);
		} finally {
			// Closed in finally, so the count is returned even though the database is closed
			// afterwards.
			db.close();
		}
	}
}

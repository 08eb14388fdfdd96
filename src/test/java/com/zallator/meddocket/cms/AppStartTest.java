/*
 * Runs the app under Robolectric from its manifest launcher. Each test drives the splash through
 * runSplashFromLauncher, which advances the main looper's clock, then checks either the login
 * screen or what the splash did to the databases and settings. TestServer answers the login
 * screen's calls.
 */
package com.zallator.meddocket.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallator.meddocket.cms.dao.PatientDataDAO;
import com.zallator.meddocket.cms.dao.UserDataDAO;
import com.zallator.meddocket.cms.model.PatientData;
import com.zallator.meddocket.cms.model.UserData;
import com.zallator.meddocket.cms.settings.Settings;
import com.zallator.meddocket.cms.ui.LoginActivity;
import com.zallator.meddocket.cms.util.AssetDatabaseHelper;
import com.zallator.meddocket.cms.util.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The app's start, as a user meets it: the manifest's launcher (the splash), then the login screen.
 * The start test saves a screenshot in target/start/screen.png and prints the screen's title and
 * texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	private MedDocketCMSApplication app;
	private Settings settings;

	@Before
	public void setUp() {
		// Started before any activity, so the service host property is set before a screen makes a
		// call; later tests reuse the same server.
		TestServer.get();
		app = (MedDocketCMSApplication) RuntimeEnvironment.getApplication();
		settings = app.getSettings();
	}

	@Test
	public void launcherShowsTheSplashThenTheLoginScreen() throws Exception {
		Intent next = runSplashFromLauncher();
		Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		// the login screen asks the service for the prescription series at once
		TestServer.idleUntil(() -> settings.getPrescSeriesCode() != null);

		// a fresh install goes straight to login: nothing is copied
		assertEquals(0, settings.getDBVersion());
		assertFalse(app.getDatabasePath(AssetDatabaseHelper.TEMP_DB_NAME).exists());
		// The idleUntil result above is not checked, so this assertion is what fails if the series
		// never arrived.
		assertEquals("2101", settings.getPrescSeriesCode());
		assertNotNull(login.findViewById(R.id.btnSignIn));

		View decor = login.getWindow().getDecorView();
		// The decor view is drawn into an ARGB_8888 bitmap of its laid-out size and written as
		// PNG, which is lossless, so the quality value 100 has no effect.
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		File png = new File("target/start/screen.png");
		png.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen reached: " + login.getClass().getSimpleName()
				+ ", title: " + login.getTitle() + ", screenshot: " + png.getAbsolutePath());
		printTexts(decor);
		// A dialog opened by the login screen lives in its own window, outside decor, so its
		// message is printed separately.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("  dialog in front: " + shadowOf(dialog).getMessage());
		}
	}

	@Test
	public void splashCopiesTheOldDatabaseIntoTheNewOne() throws Exception {
		// an old install: signed in before, db_version below 3, its cms.db holding rows
		settings.setFirstLaunch(false);
		// Set before the splash runs, these two settings make it treat the install as an old one.
		settings.setDBVersion(2);
		File oldFile = app.getDatabasePath("cms.db");
		oldFile.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(oldFile, null);
		// DatabaseHelper.onCreate gives the old file the current schema so the DAOs below can
		// write to it; setting version 2 then marks it as old.
		new DatabaseHelper(app).onCreate(old);
		old.setVersion(2);
		UserData user = new UserData();
		user.setUserId(7L);
		user.setUserName("anna");
		user.setPassword("secret");
		user.setfName("Anna");
		new UserDataDAO(app, old).create(user);
		PatientData patient = new PatientData();
		patient.setfName("Ravi");
		new PatientDataDAO(app, old).create(patient);
		// Closed so that the splash finds the file with no open handle.
		old.close();

		Intent next = runSplashFromLauncher();

		// A new helper reads what the splash left in cms.db: the single user and patient must have
		// come through the copy, the version must now be 3, and the temporary file must be gone.
		SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
		List<UserData> users = new UserDataDAO(app, db).findAll();
		List<PatientData> patients = new PatientDataDAO(app, db).findAll();
		db.close();
		assertEquals(1, users.size());
		assertEquals("anna", users.get(0).getUserName());
		assertEquals(1, patients.size());
		assertEquals("Ravi", patients.get(0).getfName());
		assertEquals(3, settings.getDBVersion());
		assertFalse(app.getDatabasePath(AssetDatabaseHelper.TEMP_DB_NAME).exists());
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	/** Starts the manifest's launcher, waits out the splash and returns the screen it opens. */
	private Intent runSplashFromLauncher() throws ClassNotFoundException {
		// The launcher class comes from the manifest's launch intent, so the test follows
		// whichever activity the manifest names.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
		// Right after setup the splash has started nothing, because it waits on the paused main
		// looper.
		assertNull(shadowOf(app).getNextStartedActivity());

		// Moves the looper clock forward 2 s, running delayed posts that fall due within that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		assertTrue(splash.isFinishing());
		// getNextStartedActivity removes the intent from the queue, so each started activity is
		// seen only once.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	private static void printTexts(View view) {
		// A hidden or gone view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView t = (TextView) view;
			// Text is printed in quotes; when the text is empty and a hint exists, the hint is
			// appended in brackets.
			System.out.println("  " + view.getClass().getSimpleName() + ": \"" + t.getText()
					+ "\"" + (t.getText().length() == 0 && t.getHint() != null ? " (hint \"" + t.getHint() + "\")" : ""));
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}

package com.zallator.meddocket.cms.util;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallator.meddocket.cms.MedDocketCMSApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Moves an existing "cms.db" aside as "oldcms.db" and then opens a fresh database through
 * DatabaseHelper, so older rows can be read back from the renamed file.
 */
public class AssetDatabaseHelper {

	private static final String TAG = "AssetDatabaseHelper";
	private Context context;
	private static String DB_NAME = "cms.db";
	public static String TEMP_DB_NAME = "oldcms.db";
	private SQLiteDatabase myDataBase;

	public AssetDatabaseHelper(Context context) {
		this.context = context;
		try {
			// An IOException here is only printed, so a half-finished rename or create still
			// leaves a usable helper object.
			createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void createDataBase() throws IOException {

		boolean dbExist = checkDataBase();

		if (dbExist) {
			// existing database is renamed to the temporary name before the new one is created
			Log.d(TAG, "DB already exists, so copying the database.");
			

			File file = new File(getApp()
					.getDatabasePath(DB_NAME).getParent(), DB_NAME);
			
			Log.d(TAG, "meddocket cms Path is "+getApp().getDatabasePath(DB_NAME));
			
			File newFile = new File(getApp()
					.getDatabasePath(DB_NAME).getParent(), TEMP_DB_NAME);
			Log.d(TAG, "meddocket cms Path is "+getApp().getDatabasePath(DB_NAME));
			// The rename result is only logged; if it returns false the old file stays under
			// DB_NAME and DatabaseHelper opens that same file.
			boolean result = file.renameTo(newFile);
			
			Log.d(TAG, "DB File renamed "+String.valueOf(result));
				
			// Opening and closing at once is only to make DatabaseHelper create or upgrade the
			// file under DB_NAME.
			SQLiteDatabase newModelDb = new DatabaseHelper(context).getReadableDatabase();
			newModelDb.close();
		} else {
			SQLiteDatabase newModelDb = new DatabaseHelper(context).getReadableDatabase();
			newModelDb.close();
		}

	}

	/**
	 * True only when a file named "cms.db" already exists in the app's database folder.
	 */
	private boolean checkDataBase() {

		File dbFile = getApp().getDatabasePath(DB_NAME);

		return dbFile.exists();
	}

	/**
	 * Copies the database from the local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transfering bytestream.
	 * */
	public void copyDataBase() throws IOException {

		// Open your local db as the input stream
		InputStream myInput = context.getAssets().open("cmsdb.db");

		// Path to the just created empty db
		String outFileName = getApp()
				.getDatabasePath(DB_NAME).getAbsolutePath();

		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream, so the loop stops there; a read of 0 would also end
		// it.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		Log.d(TAG, "db copy completed");

		// Close the streams
		myOutput.flush();
		myOutput.close();
		// Streams are closed only on success; an exception during the copy leaves both open.
		myInput.close();

	}

	/**
	 * Returns Application class reference of input activity or service
	 *
	 * @return MedDocketCMSApplication instance
	 */
	protected MedDocketCMSApplication getApp() {
		// Stays null when the context is neither an Activity nor a Service, and every
		// getApp().getDatabasePath call would then throw a NullPointerException.
		MedDocketCMSApplication application = null;
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (activity != null)
				application = (MedDocketCMSApplication) activity
						.getApplication();
		} else if (context instanceof Service) {
			Service service = (Service) context;
			if (service != null)
				application = (MedDocketCMSApplication) service.getApplication();
		}
		return application;
	}

}

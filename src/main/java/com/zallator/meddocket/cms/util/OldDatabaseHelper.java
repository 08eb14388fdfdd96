/*
 * Uses SQLiteOpenHelper only to open a file that already exists, and leaves every schema callback
 * empty.
 */
package com.zallator.meddocket.cms.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database that AssetDatabaseHelper renamed to "oldcms.db" so that CopyData can read its
 * rows. The tables are already in the file, so nothing here creates, upgrades or downgrades them.
 */
public class OldDatabaseHelper extends SQLiteOpenHelper {

	public OldDatabaseHelper(Context context) {
		// If the file's stored version differs from this one, the empty onUpgrade or onDowngrade
		// runs and SQLiteOpenHelper then writes this version into the file, with no table touched.
		super(context, AssetDatabaseHelper.TEMP_DB_NAME, null, DatabaseHelper.VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

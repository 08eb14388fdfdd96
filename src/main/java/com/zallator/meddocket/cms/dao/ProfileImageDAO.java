/*
 * Maps rows of the profile_image table, which ties a patient registration and a user to a stored
 * file path, to ProfileImage objects and back for the inherited BaseDAO operations. fromCursor and
 * values read and write the same columns by the same names, and the fresh flag is stored as 1 or
 * 0.
 */
package com.zallator.meddocket.cms.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallator.meddocket.cms.model.ProfileImage;
import com.zallator.meddocket.cms.util.CursorUtils;

public class ProfileImageDAO extends BaseDAO<ProfileImage> {

	public static final String TABLE_NAME = "profile_image";

	public static final String PATIENT_REG_ID = "patient_reg_id";

	private static final String USER_ID = "user_id";
	private static final String MEDDOCKET_ID = "meddocket_id";
	private static final String FILE_PATH = "file_path";
	
	private static final String PDF_FILE = "pdf_file";
	private static final String IMAGE_FILE = "image_file";

	/**
	 * _id is INTEGER PRIMARY KEY, so a row inserted with a NULL id gets its rowid from SQLite.
	 */
	public static final String CREATE_SQL = "CREATE TABLE profile_image (_id INTEGER PRIMARY KEY, patient_reg_id INTEGER, user_id INTEGER, meddocket_id INTEGER, file_path TEXT, fresh INTEGER );";

	public ProfileImageDAO(Context context, SQLiteDatabase db) {
		super(context, db);
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public ProfileImage fromCursor(Cursor cursor) {
		ProfileImage image = new ProfileImage();
		image.setId(CursorUtils.extractLongOrNull(cursor, "_id"));
		image.setPatientRegId(CursorUtils.extractLongOrNull(cursor, PATIENT_REG_ID));
		image.setUserId(CursorUtils.extractLongOrNull(cursor, USER_ID));
		// meddocket_id is read and written through a String property on the model.
		image.setMedDocketId(CursorUtils.extractStringOrNull(cursor, MEDDOCKET_ID));
		image.setFilePath(CursorUtils.extractStringOrNull(cursor, FILE_PATH));
		image.setFresh(CursorUtils.extractBoolean(cursor, "fresh"));
		return image;
	}

	@Override
	public ContentValues values(ProfileImage image) {
		ContentValues values = new ContentValues();
		// A null id is put as NULL rather than left out, so inserts rely on SQLite assigning the
		// rowid.
		values.put("_id", image.getId());
		values.put(PATIENT_REG_ID, image.getPatientRegId());
		values.put(USER_ID, image.getUserId());
		values.put(MEDDOCKET_ID, image.getMedDocketId());
		values.put(FILE_PATH, image.getFilePath());
		// The flag is stored as 1 or 0, matching the INTEGER fresh column that fromCursor reads
		// back with extractBoolean.
		values.put("fresh", image.isFresh() ? 1 : 0);
		return values;
	}
}

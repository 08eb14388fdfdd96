/*
 * Maps rows of the presc_series table, each holding a series code with a date and a count, to
 * PrescriptionSeries objects and back for the inherited BaseDAO operations. fromCursor and values
 * use the same three columns plus _id, so both must change together with CREATE_SQL.
 */
package com.zallator.meddocket.cms.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallator.meddocket.cms.model.PrescriptionSeries;
import com.zallator.meddocket.cms.util.CursorUtils;

public class PrescriptionSeriesDAO extends BaseDAO<PrescriptionSeries> {

	private static final String TAG = "PrescriptionSeriesDAO";

	public static final String TABLE_NAME = "presc_series";
	
	public static final String SERIES_CODE = "series_code";
	public static final String DATE = "date";
	public static final String COUNT = "count";

	/**
	 * _id is INTEGER PRIMARY KEY, so it is the SQLite rowid of each series row.
	 */
	public static final String CREATE_SQL = "CREATE TABLE presc_series (_id INTEGER PRIMARY KEY, series_code INTEGER, date TEXT, count INTEGER );";

	public PrescriptionSeriesDAO(Context context, SQLiteDatabase db) {
		super(context, db);
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public PrescriptionSeries fromCursor(Cursor cursor) {
		PrescriptionSeries entity = new PrescriptionSeries();
		entity.setId(CursorUtils.extractLongOrNull(cursor, "_id"));
		entity.setPresSeriesCode(CursorUtils.extractStringOrNull(cursor, SERIES_CODE));
		entity.setDate(CursorUtils.extractStringOrNull(cursor, DATE));
		// count is read as a Long and written back from the same property, so a read-modify-write
		// keeps its type.
		entity.setCount(CursorUtils.extractLongOrNull(cursor, COUNT));
		return entity;
	}

	@Override
	public ContentValues values(PrescriptionSeries entity) {
		ContentValues values = new ContentValues();
		// A null id is put as NULL, and SQLite assigns the rowid when such a row is inserted.
		values.put("_id", entity.getId());
		values.put(SERIES_CODE, entity.getPresSeriesCode());
		values.put(DATE, entity.getDate());
		values.put(COUNT, entity.getCount());
		return values;
	}

}

/*
 * Maps rows of the assigned_referral table to ReferralData objects and back, and adds list queries
 * that select referrals by a column the caller names. The column name and any extra condition are
 * joined into the SQL text, while the compared value is bound as a parameter, so fieldName must be
 * a column of this table. These queries do not wrap SQLite errors, which propagate as they are.
 * Each closes its cursor in a finally block and returns an empty list when nothing matches.
 */
package com.zallator.meddocket.cms.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallator.meddocket.cms.model.ReferralData;
import com.zallator.meddocket.cms.util.CursorUtils;
import com.zallator.meddocket.cms.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ReferralDAO extends BaseDAO<ReferralData> {

	private static final String TAG = "ReferralDAO";

	public static final String TABLE_NAME = "assigned_referral";

	public static final String USER_ID = "user_id";
	public static final String ASSIGNED_TO_GRP_ID = "assigned_to_grp_id";
	public static final String CREATED_BY = "created_by";

	private static final String ASSIGNED_TO = "assigned_to";
	private static final String DOCTOR_NAME = "doctor_name";

	public static final String CREATE_SQL = "CREATE TABLE assigned_referral (_id INTEGER PRIMARY KEY, user_id INTEGER, assigned_to INTEGER, assigned_to_grp_id INTEGER, created_by INTEGER, doctor_name TEXT, fresh INTEGER );";

	public ReferralDAO(Context context, SQLiteDatabase db) {
		super(context, db);
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public ReferralData fromCursor(Cursor cursor) {
		ReferralData data = new ReferralData();
		data.setId(CursorUtils.extractLongOrNull(cursor, "_id"));
		data.setUserId(CursorUtils.extractLongOrNull(cursor, USER_ID));
		data.setAssignedTo(CursorUtils.extractLongOrNull(cursor, ASSIGNED_TO));
		data.setAssignedToGrpId(CursorUtils.extractLongOrNull(cursor, ASSIGNED_TO_GRP_ID));
		data.setCreatedBy(CursorUtils.extractLongOrNull(cursor, CREATED_BY));
		data.setDoctorName(CursorUtils.extractStringOrNull(cursor, DOCTOR_NAME));
		data.setFresh(CursorUtils.extractBoolean(cursor, "fresh"));
		return data;
	}

	@Override
	public ContentValues values(ReferralData data) {
		ContentValues values = new ContentValues();
		values.put("_id", data.getId());
		values.put(USER_ID, data.getUserId());
		values.put(ASSIGNED_TO, data.getAssignedTo());
		values.put(ASSIGNED_TO_GRP_ID, data.getAssignedToGrpId());
		values.put(CREATED_BY, data.getCreatedBy());
		values.put(DOCTOR_NAME, data.getDoctorName());
		values.put("fresh", data.isFresh() ? 1 : 0);
		return values;
	}
	
	/**
	 * Returns referrals not assigned to any group whose fieldName column equals value; the text
	 * from StringUtils.safe(condition) is appended after the bound filter, so a condition must be
	 * SQL that may follow a WHERE clause, such as an extra "and" term or an ORDER BY.
	 */
	public List<ReferralData> findAllByFieldForDiagnostic(String fieldName, String value, String condition) {
		Cursor cursor = null;
		try {
			String query = "select * from " + getTableName() + " where assigned_to_grp_id IS NULL "
					+ " and " + fieldName+ " = ? " + StringUtils.safe(condition);

			// A value such as "42" compared with an INTEGER column still matches 42, because
			// SQLite applies the column's numeric affinity to the bound text.
			cursor = db.rawQuery(query, new String[] { value });

			List<ReferralData> list = new ArrayList<ReferralData>();

			if (cursor.moveToFirst()) {
				do {
					list.add(fromCursor(cursor));
				} while (cursor.moveToNext());
			}

			return list;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Overrides the inherited three-argument lookup with stricter rules: value is bound twice, so
	 * assigned_to must be NULL or equal value, and the fieldName column must differ from it. For
	 * value "7" and fieldName user_id, a row with assigned_to NULL and user_id 9 qualifies if its
	 * creator passes the subquery, while one with user_id 7 does not.
	 */
	@Override
	public List<ReferralData> findAllByField(String fieldName, String value, String condition) {
		Cursor cursor = null;
		try {
			
			// created_by must match any user_id from the first select or any parent_id from the
			// second. The union is used as one set subquery, so every row of both is considered.
			String query = "select * from " + getTableName() + " where assigned_to_grp_id IS NULL "
					+ " and (assigned_to IS NULL or assigned_to = ? ) and " + fieldName 
					+ " != ? and created_by IN ( select user_id from user_details where user_type_id != 15 union select distinct parent_id from user_details ) "
					+ StringUtils.safe(condition);
			
			Log.d(TAG, query);

			// Rows whose created_by is NULL never pass the IN test, and rows whose fieldName
			// column is NULL fail the != test, so both are left out even when the other filters
			// pass.
			cursor = db.rawQuery(query, new String[] { value, value });

			List<ReferralData> list = new ArrayList<ReferralData>();

			if (cursor.moveToFirst()) {
				do {
					list.add(fromCursor(cursor));
				} while (cursor.moveToNext());
			}

			return list;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * A plain lookup without the group, assignment or creator filters: every row whose fieldName
	 * column equals value, with no extra condition appended.
	 */
	public List<ReferralData> findAllByField(String fieldName, String value) {
		Cursor cursor = null;
		try {
			
			String query = "select * from " + getTableName() + " where " + fieldName+ " = ? ";

			// The query has no ORDER BY, so the list follows whatever order SQLite returns.
			cursor = db.rawQuery(query, new String[] { value });

			List<ReferralData> list = new ArrayList<ReferralData>();

			if (cursor.moveToFirst()) {
				do {
					list.add(fromCursor(cursor));
				} while (cursor.moveToNext());
			}

			return list;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}

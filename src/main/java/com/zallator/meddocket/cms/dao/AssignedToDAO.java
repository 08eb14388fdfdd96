/*
 * Maps assigned_to rows, which link a user id to an assigned id together with a doctor name and a
 * type, to AssignToData and back for BaseDAO through getTableName, fromCursor and values.
 * CREATE_SQL, fromCursor and values must list the same columns, including the literal "fresh"
 * column. findFirstByFieldAsList queries by a single column and wraps at most the first match in a
 * list.
 */
package com.zallator.meddocket.cms.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.zallator.meddocket.cms.model.AssignToData;
import com.zallator.meddocket.cms.util.CursorUtils;

import java.util.ArrayList;
import java.util.List;

public class AssignedToDAO extends BaseDAO<AssignToData> {

    private static final String TAG = "AssignedToDAO";
    public static final String TABLE_NAME = "assigned_to";
    public static final String USER_ID = "user_id";
    public static final String ASSIGNED_TO = "assigned_to";
    private static final String DOCTOR_NAME = "doctor_name";
    private static final String TYPE = "type";
    private static final String DATE_CREATED = "date_created";
    private static final String DATE_MODIFIED = "date_modified";

    public static final String CREATE_SQL =
            "CREATE TABLE " + TABLE_NAME + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY, "
                    + USER_ID + " INTEGER, "
                    + ASSIGNED_TO + " INTEGER, "
                    + DOCTOR_NAME + " TEXT, "
                    + TYPE + " TEXT, "
                    + DATE_CREATED + " TEXT, "
                    + DATE_MODIFIED + " TEXT, "
                    + "fresh" + " INTEGER"
                    + " );";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    public AssignedToDAO(Context context, SQLiteDatabase db) {
        super(context, db);
    }

    @Override
    public AssignToData fromCursor(Cursor cursor) {
        AssignToData assignTo = new AssignToData();
        assignTo.setId(CursorUtils.extractLongOrNull(cursor, BaseColumns._ID));
        assignTo.setUserId(CursorUtils.extractLongOrNull(cursor, USER_ID));
        assignTo.setAssignedTo(CursorUtils.extractLongOrNull(cursor, ASSIGNED_TO));
        assignTo.setDoctorName(CursorUtils.extractStringOrNull(cursor, DOCTOR_NAME));
        assignTo.setType(CursorUtils.extractStringOrNull(cursor, TYPE));
        assignTo.setDateCreated(CursorUtils.extractStringOrNull(cursor, DATE_CREATED));
        assignTo.setDateModified(CursorUtils.extractStringOrNull(cursor, DATE_MODIFIED));
        assignTo.setFresh(CursorUtils.extractBoolean(cursor, "fresh"));
        return assignTo;
    }

    @Override
    public ContentValues values(AssignToData assignTo) {
        ContentValues values = new ContentValues();
        // A null id lets SQLite assign the rowid on insert, since _ID is an INTEGER PRIMARY KEY.
        values.put(BaseColumns._ID, assignTo.getId());
        values.put(USER_ID, assignTo.getUserId());
        values.put(ASSIGNED_TO, assignTo.getAssignedTo());
        values.put(DOCTOR_NAME, assignTo.getDoctorName());
        values.put(TYPE, assignTo.getType());
        values.put(DATE_CREATED, assignTo.getDateCreated());
        values.put(DATE_MODIFIED, assignTo.getDateModified());
        // Stored as 1 or 0 so that extractBoolean in fromCursor reads it back as the same flag.
        values.put("fresh", assignTo.isFresh() ? 1 : 0);
        return values;
    }

    /**
     * Returns a list holding only the first row whose field equals value, or an empty list when
     * nothing matches; later matches are never read. field goes into the SQL text while value is
     * bound. Exceptions are printed and swallowed: if rawQuery throws, list is still null and null
     * is returned, while a failure inside fromCursor leaves an empty list.
     */
    public List<AssignToData> findFirstByFieldAsList(String field, String value) {
        List<AssignToData> list = null;
        Cursor cursor = null;
        try {
            String sql = "select * from " + getTableName() +
                    " where " + field + " = ?";
            // Logs the statement with its placeholder, not the bound value.
            Log.d(TAG, sql);
            cursor = this.db.rawQuery(sql,
                    new String[]{value});

            list = new ArrayList<>();
            if (cursor.moveToFirst()) {
                AssignToData data = fromCursor(cursor);
                list.add(data);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after both success and a caught exception, so the cursor is closed on every
            // path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

}

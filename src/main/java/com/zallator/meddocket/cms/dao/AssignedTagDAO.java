/*
 * Maps assigned_tag rows to AssignedTagData and back for the BaseDAO base class, which works
 * through getTableName, fromCursor and values. CREATE_SQL defines the same columns that fromCursor
 * reads and values writes, so a column added in one place must be added to all three.
 * findAllByField runs a raw query on one column value and turns every matching row into an object
 * through fromCursor.
 */
package com.zallator.meddocket.cms.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.zallator.meddocket.cms.model.AssignedTagData;
import com.zallator.meddocket.cms.util.CursorUtils;
import com.zallator.meddocket.cms.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AssignedTagDAO extends BaseDAO<AssignedTagData> {

    public static final String TABLE_NAME = "assigned_tag";
    public static final String ASSIGNED_TO = "assigned_to";
    private static final String TAG_ID = "tag_id";
    private static final String TAG_NAME = "tag_name";
    private static final String RIGHT_TO_CLINIC = "right_to_clinic";
    private static final String VISIBLE_TO_GRP = "visible_to_grp";
    private static final String IS_DELETED = "is_deleted";
    private static final String IS_ACTIVE = "is_active";
    private static final String DATE_CREATED = "date_created";
    private static final String DATE_MODIFIED = "date_modified";

    /**
     * The "fresh" column has no constant, so its literal name in CREATE_SQL, fromCursor and values
     * must match in each place; boolean flags are INTEGER columns holding 1 or 0.
     */
    public static final String CREATE_SQL =
            "CREATE TABLE " + TABLE_NAME + " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY, "
            + ASSIGNED_TO + " INTEGER, "
            + TAG_ID + " INTEGER, "
            + TAG_NAME + " TEXT, "
            + RIGHT_TO_CLINIC + " INTEGER, "
            + VISIBLE_TO_GRP + " INTEGER, "
            + IS_DELETED  + " INTEGER, "
            + IS_ACTIVE  + " INTEGER, "
            + DATE_CREATED + " TEXT, "
            + DATE_MODIFIED + " TEXT, "
            + "fresh" + " INTEGER"
            +" );";

    public AssignedTagDAO(Context context, SQLiteDatabase db) {
        super(context, db);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public AssignedTagData fromCursor(Cursor cursor) {
        AssignedTagData tag = new AssignedTagData();
        tag.setId(CursorUtils.extractLongOrNull(cursor, BaseColumns._ID));
        tag.setRightToClinic(CursorUtils.extractBoolean(cursor, RIGHT_TO_CLINIC));
        tag.setActive(CursorUtils.extractBoolean(cursor, IS_ACTIVE));
        tag.setDeleted(CursorUtils.extractBoolean(cursor, IS_DELETED));
        tag.setTagId(CursorUtils.extractLongOrNull(cursor, TAG_ID));
        tag.setTagName(CursorUtils.extractStringOrNull(cursor, TAG_NAME));
        tag.setVisibleToGrp(CursorUtils.extractLongOrNull(cursor, VISIBLE_TO_GRP));
        tag.setAssignedTo(CursorUtils.extractLongOrNull(cursor, ASSIGNED_TO));
        tag.setDateCreated(CursorUtils.extractStringOrNull(cursor, DATE_CREATED));
        tag.setDateModified(CursorUtils.extractStringOrNull(cursor, DATE_MODIFIED));
        tag.setFresh(CursorUtils.extractBoolean(cursor, "fresh"));
        return tag;
    }

    @Override
    public ContentValues values(AssignedTagData tag) {
        ContentValues values = new ContentValues();
        // The id is written as given; when it is null, SQLite assigns the next rowid on insert
        // because _ID is an INTEGER PRIMARY KEY.
        values.put(BaseColumns._ID, tag.getId());
        values.put(TAG_ID, tag.getTagId());
        values.put(TAG_NAME, tag.getTagName());
        values.put(VISIBLE_TO_GRP, tag.getVisibleToGrp());
        values.put(ASSIGNED_TO, tag.getAssignedTo());
        // Booleans become 1 or 0 to fit the INTEGER columns, and fromCursor reads them back with
        // extractBoolean.
        values.put(RIGHT_TO_CLINIC, tag.isRightToClinic() ? 1: 0);
        values.put(IS_ACTIVE, tag.isActive() ? 1: 0);
        values.put(IS_DELETED, tag.isDeleted() ? 1: 0);
        values.put(DATE_CREATED, tag.getDateCreated());
        values.put(DATE_MODIFIED, tag.getDateModified());
        values.put("fresh", tag.isFresh() ? 1 : 0);
        return values;
    }

    /**
     * Returns every row whose field equals value, in the order SQLite yields them. field is placed
     * directly into the SQL text while value is bound as a parameter. With visible true, rows must
     * also have visible_to_grp = 1 and where is ignored entirely; otherwise the result of
     * StringUtils.safe(where) is appended right after the placeholder, so where must begin with
     * its own clause keyword, for example " and is_deleted = 0".
     */
    public List<AssignedTagData> findAllByField(String field, String value, boolean visible, String where) {
        List<AssignedTagData> list;
        Cursor cursor = null;
        try {
            String sql;
            if(visible) {
                sql = "select * from " + getTableName() +  " where " + field + " = ? "
                        + " and " + VISIBLE_TO_GRP + " = 1" ;
            } else {
                sql = "select * from " + getTableName() + " where " + field + " = ? " + StringUtils.safe(where);
            }
            cursor = this.db.rawQuery(sql,
                    new String[]{value});

            list = new ArrayList<>();
            // moveToFirst is false on an empty result, so the loop is skipped and an empty list is
            // returned rather than null.
            if (cursor.moveToFirst()) {
                do {
                    list.add(fromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            // The cursor is closed even when the query or fromCursor throws; those exceptions are
            // not caught here and still reach the caller.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

}

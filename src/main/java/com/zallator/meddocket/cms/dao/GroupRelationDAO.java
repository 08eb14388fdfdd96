/*
 * Maps GroupRelationData to and from the "group_relation" table. Each row holds a doctor id, a
 * group id and a group relation id, with agree, individual and deleted flags and created and
 * modified dates. values writes each boolean as 1 or 0 and includes the object's _id. fromCursor
 * reads the same columns back by name into a new object.
 */
package com.zallator.meddocket.cms.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallator.meddocket.cms.model.GroupRelationData;
import com.zallator.meddocket.cms.util.CursorUtils;

public class GroupRelationDAO extends BaseDAO<GroupRelationData> {
    public static final String TABLE_NAME = "group_relation";
    public static final String DOCTOR_ID = "doctor_id";
    private static final String GROUP_ID = "group_id";
    public static final String GROUP_REL_ID = "group_rel_id";
    private static final String IS_AGREE = "is_agree";
    private static final String IS_INDIVIDUAL = "is_individual";
    private static final String IS_DELETED = "is_deleted";
    private static final String DATE_CREATED = "date_created";
    private static final String DATE_MODIFIED = "date_modified";

    /**
     * _id INTEGER PRIMARY KEY is SQLite's rowid alias. The id columns are INTEGER and the dates
     * are TEXT. The is_ columns hold the 1 or 0 that values writes.
     */
    public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
            + "_id INTEGER PRIMARY KEY, "
            + DOCTOR_ID + " INTEGER, "
            + GROUP_ID + " INTEGER, "
            + GROUP_REL_ID + " INTEGER, "
            + IS_AGREE + " INTEGER, "
            + IS_INDIVIDUAL + " INTEGER, "
            + IS_DELETED + " INTEGER, "
            + DATE_CREATED + " TEXT, "
            + DATE_MODIFIED + " TEXT, "
            + "fresh INTEGER "
            + ");";

    public GroupRelationDAO(Context context, SQLiteDatabase db) {
        super(context, db);
    }

    @Override
    public GroupRelationData fromCursor(Cursor cursor) {
        // Builds a new object from the row the cursor is currently on. The caller must already
        // have positioned the cursor.
        GroupRelationData groupRelationData = new GroupRelationData();

        // Ids go through extractLongOrNull and dates through extractStringOrNull. The three flags
        // go through extractBoolean.
        groupRelationData.setId(CursorUtils.extractLongOrNull(cursor, "_id"));
        groupRelationData.setDoctorId(CursorUtils.extractLongOrNull(cursor, DOCTOR_ID));
        groupRelationData.setGroupId(CursorUtils.extractLongOrNull(cursor, GROUP_ID));
        groupRelationData.setGroupRelId(CursorUtils.extractLongOrNull(cursor, GROUP_REL_ID));
        groupRelationData.setAgree(CursorUtils.extractBoolean(cursor, IS_AGREE));
        groupRelationData.setIndividual(CursorUtils.extractBoolean(cursor, IS_INDIVIDUAL));
        groupRelationData.setDeleted(CursorUtils.extractBoolean(cursor, IS_DELETED));
        groupRelationData.setDateCreated(CursorUtils.extractStringOrNull(cursor, DATE_CREATED));
        groupRelationData.setDateModified(CursorUtils.extractStringOrNull(cursor, DATE_MODIFIED));

        return groupRelationData;
    }

    @Override
    public ContentValues values(GroupRelationData groupRelationData) {
        ContentValues values = new ContentValues();

        // Putting _id means an insert keeps the object's own key. A null id stores SQL NULL, which
        // lets SQLite assign a rowid.
        values.put("_id", groupRelationData.getId());
        values.put(DOCTOR_ID, groupRelationData.getDoctorId());
        values.put(GROUP_ID, groupRelationData.getGroupId());
        values.put(GROUP_REL_ID, groupRelationData.getGroupRelId());
        // true is stored as 1 and false as 0. For example, an agreed, group-based, live relation
        // is written as is_agree=1, is_individual=0, is_deleted=0.
        values.put(IS_AGREE, groupRelationData.isAgree() ? 1 : 0);
        values.put(IS_INDIVIDUAL, groupRelationData.isIndividual() ? 1 : 0);
        values.put(IS_DELETED, groupRelationData.isDeleted() ? 1 : 0);
        values.put(DATE_CREATED, groupRelationData.getDateCreated());
        values.put(DATE_MODIFIED, groupRelationData.getDateModified());

        return values;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}

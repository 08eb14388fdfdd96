/*
 * Persists GroupData records in the "group_details" table and reads them back. fromCursor and
 * values mirror each other over the same twelve columns, including "fresh" and an explicit _id.
 * Boolean flags are written as 1 or 0. findFirstByField overrides the base lookup so that it
 * returns only a row flagged active and not deleted, taking the first match. Any cursor it opens
 * is closed before it returns or throws.
 */
package com.zallator.meddocket.cms.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallator.meddocket.cms.model.GroupData;
import com.zallator.meddocket.cms.util.CursorUtils;

public class GroupDAO extends BaseDAO<GroupData> {
    public static final String TABLE_NAME = "group_details";
    public static final String GROUP_ID = "group_id";
    private static final String ALLOWED_NO_OF_USERS = "allowed_no_of_users";
    private static final String FIRST_CONSULTATION_FEE = "first_consultation_fee";
    private static final String FOLLOW_CONSULTATION_FEE = "follow_consultation_fee";
    private static final String GROUP_NAME = "group_name";
    private static final String VIEW_BY_FRONT_DESK = "view_by_front_desk";
    private static final String IS_DELETED = "is_deleted";
    private static final String IS_ACTIVE = "is_active";
    private static final String DATE_CREATED = "date_created";
    private static final String DATE_MODIFIED = "date_modified";

    /**
     * Tag for the log line that findFirstByField writes with the SQL it runs.
     */
    private static final String TAG = GroupDAO.class.getSimpleName();

    /**
     * Column names here must match the constants used by fromCursor and values. Counts and fees
     * are INTEGER and dates are TEXT. The flag columns hold the 1 or 0 that values writes.
     */
    public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
            + "_id INTEGER PRIMARY KEY, "
            + ALLOWED_NO_OF_USERS + " INTEGER, "
            + FIRST_CONSULTATION_FEE + " INTEGER, "
            + FOLLOW_CONSULTATION_FEE + " INTEGER, "
            + GROUP_ID + " INTEGER, "
            + GROUP_NAME + " TEXT, "
            + VIEW_BY_FRONT_DESK + " INTEGER, "
            + IS_DELETED + " INTEGER, "
            + IS_ACTIVE + " INTEGER, "
            + DATE_CREATED + " TEXT, "
            + DATE_MODIFIED + " TEXT, "
            + "fresh INTEGER "
            + ");";

    public GroupDAO(Context context, SQLiteDatabase db) {
        super(context, db);
    }

    @Override
    public GroupData fromCursor(Cursor cursor) {
        GroupData groupData = new GroupData();

        groupData.setId(CursorUtils.extractLongOrNull(cursor, "_id"));
        groupData.setAllowedNoOfUsers(CursorUtils.extractLongOrNull(cursor, ALLOWED_NO_OF_USERS));
        groupData.setFirstConsultationFee(CursorUtils.extractLongOrNull(cursor, FIRST_CONSULTATION_FEE));
        groupData.setFollowConsultationFee(CursorUtils.extractLongOrNull(cursor, FOLLOW_CONSULTATION_FEE));
        groupData.setGroupId(CursorUtils.extractLongOrNull(cursor, GROUP_ID));
        groupData.setGroupName(CursorUtils.extractStringOrNull(cursor, GROUP_NAME));
        groupData.setViewByFrontDesk(CursorUtils.extractBoolean(cursor, VIEW_BY_FRONT_DESK));
        groupData.setDeleted(CursorUtils.extractBoolean(cursor, IS_DELETED));
        groupData.setActive(CursorUtils.extractBoolean(cursor, IS_ACTIVE));
        groupData.setDateCreated(CursorUtils.extractStringOrNull(cursor, DATE_CREATED));
        groupData.setDateModified(CursorUtils.extractStringOrNull(cursor, DATE_MODIFIED));
        groupData.setFresh(CursorUtils.extractBoolean(cursor, "fresh"));

        return groupData;
    }

    @Override
    public ContentValues values(GroupData groupData) {
        ContentValues values = new ContentValues();

        // _id is put explicitly, so an insert uses the object's id as the primary key. If getId()
        // is null, SQL NULL is stored, and SQLite then assigns a new rowid to the INTEGER PRIMARY
        // KEY.
        values.put("_id", groupData.getId());
        values.put(ALLOWED_NO_OF_USERS, groupData.getAllowedNoOfUsers());
        values.put(FIRST_CONSULTATION_FEE, groupData.getFirstConsultationFee());
        values.put(FOLLOW_CONSULTATION_FEE, groupData.getFollowConsultationFee());
        values.put(GROUP_ID, groupData.getGroupId());
        values.put(GROUP_NAME, groupData.getGroupName());
        // Booleans become 1 or 0. This is the form findFirstByField matches against, with
        // is_active = 1 and is_deleted = 0.
        values.put(VIEW_BY_FRONT_DESK, groupData.isViewByFrontDesk() ? 1 : 0);
        values.put(IS_DELETED, groupData.isDeleted() ? 1 : 0);
        values.put(IS_ACTIVE, groupData.isActive() ? 1 : 0);
        values.put(DATE_CREATED, groupData.getDateCreated());
        values.put(DATE_MODIFIED, groupData.getDateModified());
        values.put("fresh", groupData.isFresh() ? 1 : 0);

        return values;
    }

    @Override
    public GroupData findFirstByField(String field, String value) throws DAOException {
        GroupData result = null;
        Cursor cursor = null;
        try {
            // The column name is joined into the SQL text, while value is bound to the ?
            // placeholder. For example, field "group_id" with value "7" runs "select * from
            // group_details where group_id = ? and is_active = 1 and is_deleted = 0" with "7"
            // bound.
            String sql = "select * from " + getTableName() + " where " + field + " = ? "
                    + " and " + IS_ACTIVE + " = 1"
                    + " and " + IS_DELETED + " = 0";
            Log.d(TAG, sql);
            cursor = db.rawQuery(sql, new String[]{value});
            // On an empty result moveToFirst returns false and result stays null. When several
            // rows match, only the first is mapped, and without ORDER BY that row's position is
            // not fixed.
            if (cursor.moveToFirst()) {
                result = fromCursor(cursor);
            }
        } catch (Exception e) {
            // Any failure, such as a column name that does not exist in field, is wrapped in
            // DAOException.
            throw new DAOException(e);
        } finally {
            // cursor is still null if rawQuery itself threw, hence the check before close.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}

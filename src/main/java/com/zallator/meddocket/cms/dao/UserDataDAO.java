/*
 * Stores UserData records in the user_details table and finds a user by user name and password.
 * fromCursor and values convert between UserData and columns, with is_active, is_deleted and fresh
 * stored as 1 or 0. update and createOrUpdate are overridden to match rows on the user_id column
 * rather than the local _ID, so user_id works as the record's identity for writes. The two
 * credential lookups run parameterized raw queries that skip rows whose user_type_id is 18 or 22,
 * and both close their cursor and wrap any failure in DAOException.
 */
package com.zallator.meddocket.cms.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import static android.provider.BaseColumns._ID;
import android.provider.BaseColumns;
import android.util.Log;

import com.zallator.meddocket.cms.model.UserData;
import com.zallator.meddocket.cms.util.CursorUtils;

public class UserDataDAO extends BaseDAO<UserData> {

    /**
     * Used only to tag the debug log of the credential lookup SQL.
     */
    private static final String TAG = "UserDataDAO";

    public static final String TABLE_NAME = "user_details";

    /**
     * Private, yet it is the column that update and createOrUpdate use to pick the row to write.
     */
    private static final String USER_ID = "user_id";

    private static final String MEDDOCKET_ID = "meddocket_id";

    public static final String USER_TYPE_ID = "user_type_id";

    private static final String USER_NAME = "user_name";

    private static final String PASSWORD = "password";

    private static final String FNAME = "fname";

    private static final String LNAME = "lname";

    private static final String MNAME = "mname";

    private static final String ALLOWED_NO_OF_USERS = "allowed_no_of_users";

    private static final String IS_ACTIVE = "is_active";

    private static final String IS_DELETED = "is_deleted";

    private static final String MOBILE_NO = "mobile_no";

    private static final String ROLE_NAME = "role_name";

    private static final String REGISTRATION_NO = "registration_no";

    public static final String PARENT_ID = "parent_id";

    private static final String APP_LAST_LOGIN_DATE = "app_last_login_date";

    private static final String DATE_CREATED = "date_created";

    private static final String DATE_MODIFIED = "date_modified";


    /**
     * user_id has no UNIQUE constraint, so keeping a single row per user depends on writes going
     * through createOrUpdate.
     */
    public static final String CREATE_SQL = "CREATE TABLE user_details (" +
            "" + BaseColumns._ID + " INTEGER PRIMARY KEY, " +
            USER_ID + " INTEGER, " +
            MEDDOCKET_ID + " TEXT, " +
            USER_TYPE_ID + " INTEGER, " +
            USER_NAME + " TEXT, " +
            PASSWORD + " TEXT, " +
            FNAME + " TEXT, " +
            LNAME + " TEXT, " +
            MNAME + " TEXT, " +
            ALLOWED_NO_OF_USERS + " INTEGER, " +
            IS_ACTIVE + " INTEGER, " +
            IS_DELETED + " INTEGER, " +
            MOBILE_NO + " TEXT, " +
            ROLE_NAME + " TEXT, " +
            REGISTRATION_NO + " TEXT, " +
            PARENT_ID + " INTEGER, " +
            APP_LAST_LOGIN_DATE + " TEXT, " +
            DATE_CREATED + " TEXT, " +
            DATE_MODIFIED + " TEXT, " +
            FRESH + " INTEGER );";


    public UserDataDAO(Context context, SQLiteDatabase db) {
        super(context, db);
    }

    @Override
    public UserData fromCursor(Cursor cursor) {

        UserData userData = new UserData();

        userData.setId(CursorUtils.extractLongOrNull(cursor, _ID));
        userData.setUserId(CursorUtils.extractLongOrNull(cursor, USER_ID));
        userData.setMedDocketId(CursorUtils.extractStringOrNull(cursor, MEDDOCKET_ID));
        userData.setUserTypeId(CursorUtils.extractLongOrNull(cursor, USER_TYPE_ID));
        userData.setUserName(CursorUtils.extractStringOrNull(cursor, USER_NAME));
        userData.setPassword(CursorUtils.extractStringOrNull(cursor, PASSWORD));
        userData.setfName(CursorUtils.extractStringOrNull(cursor, FNAME));
        userData.setlName(CursorUtils.extractStringOrNull(cursor, LNAME));
        userData.setmName(CursorUtils.extractStringOrNull(cursor, MNAME));
        userData.setAllowNoOfUsers(CursorUtils.extractLongOrNull(cursor, ALLOWED_NO_OF_USERS));
        // Stored 1/0 values come back as booleans, mirroring values.
        userData.setActive(CursorUtils.extractBoolean(cursor, IS_ACTIVE));
        userData.setDeleted(CursorUtils.extractBoolean(cursor, IS_DELETED));
        userData.setMobileNo(CursorUtils.extractStringOrNull(cursor, MOBILE_NO));
        userData.setRoleName(CursorUtils.extractStringOrNull(cursor, ROLE_NAME));
        userData.setRegistrationNo(CursorUtils.extractStringOrNull(cursor, REGISTRATION_NO));
        userData.setParentId(CursorUtils.extractLongOrNull(cursor, PARENT_ID));
        userData.setAppLastLoginDate(CursorUtils.extractStringOrNull(cursor, APP_LAST_LOGIN_DATE));
        userData.setDateCreated(CursorUtils.extractStringOrNull(cursor, DATE_CREATED));
        userData.setDateModified(CursorUtils.extractStringOrNull(cursor, DATE_MODIFIED));
        userData.setFresh(CursorUtils.extractBoolean(cursor, FRESH));

        return userData;

    }

    @Override
    public ContentValues values(UserData model) {

        ContentValues vals = new ContentValues();

        vals.put(_ID, model.getId());
        vals.put(USER_ID, model.getUserId());
        vals.put(MEDDOCKET_ID, model.getMedDocketId());
        vals.put(USER_TYPE_ID, model.getUserTypeId());
        vals.put(USER_NAME, model.getUserName());
        vals.put(PASSWORD, model.getPassword());
        vals.put(FNAME, model.getfName());
        vals.put(LNAME, model.getlName());
        vals.put(MNAME, model.getmName());
        vals.put(ALLOWED_NO_OF_USERS, model.getAllowNoOfUsers());
        // An active, non-deleted user is stored as is_active 1 and is_deleted 0.
        vals.put(IS_ACTIVE, model.isActive() ? 1 : 0);
        vals.put(IS_DELETED, model.isDeleted() ? 1 : 0);
        vals.put(MOBILE_NO, model.getMobileNo());
        vals.put(ROLE_NAME, model.getRoleName());
        vals.put(REGISTRATION_NO, model.getRegistrationNo());
        vals.put(PARENT_ID, model.getParentId());
        vals.put(APP_LAST_LOGIN_DATE, model.getAppLastLoginDate());
        vals.put(DATE_CREATED, model.getDateCreated());
        vals.put(DATE_MODIFIED, model.getDateModified());
        vals.put(FRESH, model.isFresh() ? 1 : 0);

        return vals;

    }

    @Override
    public synchronized long update(UserData record) throws DAOException {
        return db.update(getTableName(), values(record), USER_ID + " = ?", whereArgsForId(record.getUserId()));
    }

    @Override
    public synchronized long createOrUpdate(UserData record) throws DAOException {
        if (exists(record.getUserId())) {
            return update(record);
        } else {
            return create(record);
        }
    }

    /**
     * Returns true when at least one row matches both credentials and has an allowed user type,
     * because moveToFirst is false on an empty cursor. Both values are bound to placeholders
     * rather than joined into the SQL.
     */
    public boolean exists(String username, String password) throws DAOException {

        Cursor cursor = null;

        try {

            String sql = "select " + _ID + " from " + getTableName()
                    + " where " + USER_NAME + " = ? "
                    + " and " + PASSWORD + " = ?"
                    + " and " + USER_TYPE_ID + " NOT IN ('18','22')";
            // Only the SQL text with its ? placeholders is logged, not the bound values.
            Log.d(TAG, sql);

            cursor = db.rawQuery(sql, new String[]{username, password});

            return cursor.moveToFirst();

        } catch (Exception ex) {
            // Every failure, including a failed query, reaches the caller as DAOException.
            throw new DAOException(ex);
        } finally {
            // Runs after the result has been taken, so the cursor is closed on success and on
            // failure alike.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the first matching row, or null when none matches; if several rows match, the rest
     * are ignored.
     */
    public UserData findByUserNamePassword(String username, String password) throws DAOException {

        Cursor cursor = null;

        try {

            String sql = "select * from " + getTableName()
                    + " where " + USER_NAME + " = ? "
                    + " and " + PASSWORD + " = ?"
                    + " and " + USER_TYPE_ID + " NOT IN ('18','22')";

            cursor = db.rawQuery(sql, new String[]{username, password});

            // Stays null on an empty result, so callers must check for null before using it.
            UserData record = null;

            if (cursor.moveToFirst()) {
                record = fromCursor(cursor);
            }

            return record;

        } catch (Exception e) {
            throw new DAOException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

}

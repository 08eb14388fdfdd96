/*
 * Stores ClinicProfileData records in the clinic_profile table and inherits all finders and
 * writers from BaseDAO. CREATE_SQL defines the schema; fromCursor reads each column by name into
 * the model, and values writes the model back under the same names. Boolean fields are stored as 1
 * or 0, so fresh rows match BaseDAO's fresh = 1 queries. The date column is date_modified, so
 * getMaxDateModified applies to this table and getMaxModifiedDate does not.
 */
package com.zallator.meddocket.cms.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallator.meddocket.cms.model.ClinicProfileData;
import com.zallator.meddocket.cms.util.CursorUtils;

public class ClinicProfileDAO extends BaseDAO<ClinicProfileData> {

    public static final String TABLE_NAME = "clinic_profile";

    /**
     * The column names here must match the constants below and the ones BaseDAO uses (_id,
     * user_id, fresh, date_created, date_modified). Because _id is INTEGER PRIMARY KEY, a null _id
     * on insert lets SQLite assign the row id.
     */
    public static final String CREATE_SQL = "CREATE TABLE "
            + TABLE_NAME
            + " (_id INTEGER PRIMARY KEY, "
            + "clinic_id INTEGER, "
            + "clinic_name TEXT, "
            + "user_id INTEGER, "
            + "fname TEXT, "
            + "lname TEXT, "
            + "mname TEXT, "
            + "mobile_no TEXT, "
            + "allowed_no_of_users INTEGER, "
            + "is_active INTEGER, "
            + "is_deleted INTEGER, "
            + "sms_service INTEGER, "
            + "sms_clinic_patient INTEGER, "
            + "email_service INTEGER, "
            + "date_created TEXT, "
            + "date_modified TEXT, "
            + "fresh INTEGER "
            + ");";

    /**
     * Public, so other code can query this table by clinic id, for example with findFirstByField.
     */
    public static final String CLINIC_ID = "clinic_id";
    /**
     * Hides BaseDAO's protected USER_ID but has the same text, so inherited user queries and this
     * mapper use the same column.
     */
    private static final String USER_ID = "user_id";
    private static final String CLINIC_NAME = "clinic_name";
    private static final String FNAME = "fname";
    private static final String LNAME = "lname";
    private static final String MNAME = "mname";
    private static final String MOBILE_NO = "mobile_no";
    private static final String ALLOWED_NO_OF_USERS = "allowed_no_of_users";
    private static final String IS_ACTIVE = "is_active";
    private static final String IS_DELETED = "is_deleted";
    private static final String SMS_SERVICE = "sms_service";
    private static final String SMS_CLINIC_PATIENT = "sms_clinic_patient";
    private static final String EMAIL_SERVICE = "email_service";
    private static final String DATE_CREATED = "date_created";
    private static final String DATE_MODIFIED = "date_modified";

    public ClinicProfileDAO(Context context, SQLiteDatabase db) {
        super(context, db);
    }

    @Override
    public ClinicProfileData fromCursor(Cursor c) {
        ClinicProfileData object = new ClinicProfileData();
        object.setId(CursorUtils.extractLongOrNull(c, "_id"));
        object.setClinicId(CursorUtils.extractLongOrNull(c, CLINIC_ID));
        object.setClinicName(CursorUtils.extractStringOrNull(c, CLINIC_NAME));
        object.setUserId(CursorUtils.extractLongOrNull(c, USER_ID));
        object.setfName(CursorUtils.extractStringOrNull(c, FNAME));
        object.setlName(CursorUtils.extractStringOrNull(c, LNAME));
        object.setmName(CursorUtils.extractStringOrNull(c, MNAME));
        object.setMobileNo(CursorUtils.extractStringOrNull(c, MOBILE_NO));
        object.setAllowedNoOfUsers(CursorUtils.extractLongOrNull(c, ALLOWED_NO_OF_USERS));
        object.setActive(CursorUtils.extractBoolean(c, IS_ACTIVE));
        object.setDeleted(CursorUtils.extractBoolean(c, IS_DELETED));
        object.setSmsService(CursorUtils.extractIntegerOrNull(c, SMS_SERVICE));
        object.setSmsClinicPatient(CursorUtils.extractBoolean(c, SMS_CLINIC_PATIENT));
        object.setEmailService(CursorUtils.extractIntegerOrNull(c, EMAIL_SERVICE));
        object.setDateCreated(CursorUtils.extractStringOrNull(c, DATE_CREATED));
        object.setDateModified(CursorUtils.extractStringOrNull(c, DATE_MODIFIED));
        object.setFresh(CursorUtils.extractBoolean(c, FRESH));
        return object;
    }

    @Override
    public ContentValues values(ClinicProfileData object) {
        ContentValues cv = new ContentValues();
        cv.put("_id", object.getId());
        cv.put(CLINIC_ID, object.getClinicId());
        cv.put(CLINIC_NAME, object.getClinicName());
        cv.put(USER_ID, object.getUserId());
        cv.put(FNAME, object.getfName());
        cv.put(LNAME, object.getlName());
        cv.put(MNAME, object.getmName());
        cv.put(MOBILE_NO, object.getMobileNo());
        cv.put(ALLOWED_NO_OF_USERS, object.getAllowedNoOfUsers());
        cv.put(IS_ACTIVE, object.isActive() ? 1 : 0);
        cv.put(IS_DELETED, object.isDeleted() ? 1 : 0);
        cv.put(SMS_SERVICE, object.getSmsService());
        cv.put(SMS_CLINIC_PATIENT, object.isSmsClinicPatient() ? 1 : 0);
        cv.put(EMAIL_SERVICE, object.getEmailService());
        cv.put(DATE_CREATED, object.getDateCreated());
        cv.put(DATE_MODIFIED, object.getDateModified());
        cv.put(FRESH, object.isFresh() ? 1 : 0);
        return cv;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }


}

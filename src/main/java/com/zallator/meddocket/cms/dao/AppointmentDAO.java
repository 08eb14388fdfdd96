/*
 * Stores appointments in a local SQLite table and reads them back as date-limited lists.
 * CREATE_SQL defines the table, and fromCursor and values convert between a row and an
 * AppointmentData one column at a time. The four finders build raw queries that bind only the
 * values and splice the field names and extras into the SQL text. All of them keep only rows not
 * marked deleted, and they limit start_time either to a window from today to one month ahead or to
 * today alone. Each finder closes its cursor before returning and returns an empty list when
 * nothing matches.
 */
package com.zallator.meddocket.cms.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallator.meddocket.cms.model.AppointmentData;
import com.zallator.meddocket.cms.util.CursorUtils;
import com.zallator.meddocket.cms.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AppointmentDAO extends BaseDAO<AppointmentData> {

    /**
     * Tag for the debug logs written by the two-field queries.
     */
    private static final String TAG = "AppointmentDAO";
    public static final String TABLE_NAME = "appointments";
    /**
     * Each constant below names a column that must exist in CREATE_SQL, because fromCursor, values
     * and the finders all address columns by these names.
     */
    private static final String ACTIVE_LOGIN_ID = "active_login_id";
    private static final String USER_ID = "user_id";
    private static final String MEDDOCKET_ID = "med_docket_id";
    private static final String PATIENT_ID = "patient_id";
    public static final String LOCATION_ID = "location_id";
    private static final String PARENT_ID = "parent_id";
    private static final String APP_TYPE_ID = "app_type_id";
    public static final String APPOINTMENT_ID = "appointment_id";
    private static final String WAIT_APPOINTMENT_ID = "wait_appointment_id";
    private static final String FNAME = "fname";
    private static final String LNAME = "lname";
    private static final String CONTACT_NO = "contact_no";
    private static final String APPOINTMENT_STATUS = "appointment_status";
    private static final String DESCRIPTION = "description";
    public static final String DOCTOR_ID = "doctor_id";
    private static final String DOCTOR_NAME = "doctor_name";
    private static final String EMAIL_ID = "email_id";
    private static final String START_TIME = "start_time";
    private static final String END_TIME = "end_time";
    private static final String FLAG = "flag";
    private static final String PREV_FLAG = "prev_flag";
    private static final String LOCATION_COLOR = "location_color";
    private static final String IS_WAIT = "is_wait";
    private static final String PREV_IS_WAIT = "prev_is_wait";
    private static final String IS_SMS = "is_sms";
    private static final String IS_DELETED = "is_deleted";
    private static final String IS_ACTIVE = "is_active";
    private static final String DATE_CREATED = "date_created";
    private static final String DATE_MODIFIED = "modified_date";

    /**
     * Flags are stored as INTEGER 1 or 0, and times as TEXT that SQLite's date functions must be
     * able to parse for the date filters to match; the fresh column has no constant and is named
     * literally in fromCursor and values.
     */
    public static final String CREATE_SQL = "CREATE TABLE appointments ("
			+ "_id INTEGER PRIMARY KEY, "
			+ "active_login_id INTEGER, "
			+ "user_id INTEGER, "
			+ "med_docket_id INTEGER, "
			+ "patient_id INTEGER, "
			+ "parent_id INTEGER, "
			+ "app_type_id INTEGER, "
			+ "appointment_id INTEGER, "
			+ "fname TEXT, "
			+ "lname TEXT, "
			+ "contact_no TEXT, "
			+ "appointment_status TEXT, "
            + "description TEXT, "
            + "doctor_id INTEGER, "
            + "doctor_name TEXT, "
            + "email_id TEXT, "
            + "start_time TEXT, "
            + "end_time TEXT, "
            + "flag TEXT, "
            + "prev_flag TEXT, "
            + "location_color TEXT, "
            + "location_id INTEGER, "
            + "is_wait INTEGER, "
            + "is_sms INTEGER, "
            + "prev_is_wait INTEGER, "
            + "is_deleted INTEGER, "
            + "is_active INTEGER, "
            + "date_created TEXT, "
            + "modified_date TEXT, " 
            + "fresh INTEGER );";

    /**
     * The finders use the db handle inherited from BaseDAO directly.
     */
    public AppointmentDAO(Context context, SQLiteDatabase db) {
		super(context, db);
	}		
	
	@Override
    public AppointmentData fromCursor(Cursor c) {
		AppointmentData data = new AppointmentData();
        data.setId(CursorUtils.extractLongOrNull(c, "_id"));
        data.setActiveLoginId(CursorUtils.extractLongOrNull(c, ACTIVE_LOGIN_ID));
        data.setUserId(CursorUtils.extractLongOrNull(c, USER_ID));
        data.setMedDocketId(CursorUtils.extractStringOrNull(c, MEDDOCKET_ID));
        data.setPatientId(CursorUtils.extractLongOrNull(c, PATIENT_ID));
        data.setParentId(CursorUtils.extractLongOrNull(c, PARENT_ID));
        data.setAppTypeId(CursorUtils.extractLongOrNull(c, APP_TYPE_ID));
        data.setAppointmentId(CursorUtils.extractLongOrNull(c, APPOINTMENT_ID));
        data.setfName(CursorUtils.extractStringOrNull(c, FNAME));
        data.setlName(CursorUtils.extractStringOrNull(c, LNAME));
        data.setContactNo(CursorUtils.extractStringOrNull(c, CONTACT_NO));
        data.setAppointmentStatus(CursorUtils.extractStringOrNull(c, APPOINTMENT_STATUS));
        data.setDescription(CursorUtils.extractStringOrNull(c, DESCRIPTION));
        data.setDoctorId(CursorUtils.extractLongOrNull(c, DOCTOR_ID));
        data.setDoctorName((CursorUtils.extractStringOrNull(c, DOCTOR_NAME)));
        data.setEmailId(CursorUtils.extractStringOrNull(c, EMAIL_ID));
        data.setStartTime(CursorUtils.extractStringOrNull(c, START_TIME));
        data.setEndTime(CursorUtils.extractStringOrNull(c, END_TIME));
        data.setFlag(CursorUtils.extractStringOrNull(c, FLAG));
        data.setPrevFlag(CursorUtils.extractStringOrNull(c, PREV_FLAG));
        data.setLocationColor(CursorUtils.extractStringOrNull(c, LOCATION_COLOR));
        data.setLocationId(CursorUtils.extractLongOrNull(c, LOCATION_ID));
        // The five flags and fresh are read with extractBoolean, pairing with the 1 or 0 that
        // values writes.
        data.setWait(CursorUtils.extractBoolean(c, IS_WAIT));
        data.setPrevWait(CursorUtils.extractBoolean(c, PREV_IS_WAIT));
        data.setSms(CursorUtils.extractBoolean(c, IS_SMS));
        data.setDeleted(CursorUtils.extractBoolean(c, IS_DELETED));
        data.setActive(CursorUtils.extractBoolean(c, IS_ACTIVE));
        data.setDateCreated(CursorUtils.extractStringOrNull(c,DATE_CREATED));
        data.setDateModified(CursorUtils.extractStringOrNull(c,DATE_MODIFIED));
        data.setFresh(CursorUtils.extractBoolean(c, "fresh"));
        return data;
    }
	
	@Override
    public ContentValues values(AppointmentData data) {
        ContentValues values = new ContentValues();
        values.put("_id", data.getId());
        values.put(ACTIVE_LOGIN_ID, data.getActiveLoginId());
        values.put(USER_ID, data.getUserId());
        values.put(MEDDOCKET_ID, data.getMedDocketId());
        values.put(PATIENT_ID, data.getPatientId());
        values.put(PARENT_ID, data.getParentId());
        values.put(APP_TYPE_ID, data.getAppTypeId());
        values.put(APPOINTMENT_ID, data.getAppointmentId());
        values.put(FNAME, data.getfName());
        values.put(LNAME, data.getlName());
        values.put(CONTACT_NO, data.getContactNo());
        values.put(APPOINTMENT_STATUS, data.getAppointmentStatus());
        values.put(DESCRIPTION, data.getDescription());
        values.put(DOCTOR_ID, data.getDoctorId());
        values.put(DOCTOR_NAME, data.getDoctorName());
        values.put(EMAIL_ID, data.getEmailId());
        values.put(START_TIME, data.getStartTime());
        values.put(END_TIME, data.getEndTime());
        values.put(FLAG, data.getFlag());
        values.put(PREV_FLAG, data.getPrevFlag());
        values.put(LOCATION_COLOR, data.getLocationColor());
        values.put(LOCATION_ID, data.getLocationId());
        // Booleans become 1 or 0, so that the is_active = 1 and is_deleted = 0 tests in the
        // finders can match them.
        values.put(IS_WAIT, data.isWait()?1:0);
        values.put(PREV_IS_WAIT, data.isPrevWait()?1:0);
        values.put(IS_SMS, data.isSms()?1:0);
        values.put(IS_DELETED, data.isDeleted()?1:0);
        values.put(IS_ACTIVE, data.isActive()?1:0);
        values.put(DATE_CREATED, data.getDateCreated());
        values.put(DATE_MODIFIED, data.getDateModified());
        values.put("fresh", data.isFresh() ? 1 : 0);
        return values;
	}
	
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

    @Override
    public List<AppointmentData> findAllByField(String field, String value, String extras) {
        Cursor c = null;
        try {
            // date('now') is SQLite's current UTC date, and BETWEEN includes both ends, so an
            // appointment earlier today and one exactly a month ahead both qualify. A start_time
            // SQLite cannot parse gives NULL and is never returned. extras goes after the date
            // test, so it must bring its own AND or ORDER BY.
            c = db.rawQuery("select * from " + getTableName() + " where " + field + " = ? "
                    + " and is_active = 1 and is_deleted = 0 and "
                    + " strftime('%Y-%m-%d', start_time) BETWEEN  date('now') "
                    + " and  date('now', '+1 month') " +
                    StringUtils.safe(extras), new String[]{value});
            List<AppointmentData> list = new ArrayList<AppointmentData>();
            // moveToFirst is false on an empty result, so the loop is skipped and an empty list,
            // not null, is returned.
            if (c.moveToFirst()) {
                do {
                    list.add(fromCursor(c));
                } while (c.moveToNext());
            }
            return list;
        } finally {
            // Closed in finally so the cursor is released even when fromCursor or the loop throws.
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public List<AppointmentData> findAllByField(String field1, String value1, String field2, String value2, String extras) {
        Cursor c = null;
        try {
            String query = "select * from " + getTableName() + " where " + field1 + " = ?  and " + field2 + " = ? "
                    + " and is_deleted = 0 and "
                    + " strftime('%Y-%m-%d', start_time) BETWEEN  date('now') "
                    + " and  date('now', '+1 month') " +
                    StringUtils.safe(extras);
            // Logs only the SQL text; the bound values do not appear in it.
            Log.d(TAG, query);
            c = db.rawQuery(query, new String[]{value1, value2});
            List<AppointmentData> list = new ArrayList<AppointmentData>();
            if (c.moveToFirst()) {
                do {
                    list.add(fromCursor(c));
                } while (c.moveToNext());
            }
            return list;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Returns undeleted rows matching one field value whose start_time falls on the current date,
     * with no is_active condition.
     */
    public List<AppointmentData> findAllTodaysAppointmentByField(String field, String value, String extras) {
        Cursor c = null;
        try {
            // Only the date part of start_time is compared, so any time of day counts, judged
            // against the UTC date SQLite gives for now.
            c = db.rawQuery("select * from " + getTableName() + " where " + field + " = ? "
                    + " and is_deleted = 0 and "
                    + " strftime('%Y-%m-%d', start_time) =  date('now') " +
                    StringUtils.safe(extras), new String[]{value});
            List<AppointmentData> list = new ArrayList<AppointmentData>();
            if (c.moveToFirst()) {
                do {
                    list.add(fromCursor(c));
                } while (c.moveToNext());
            }
            return list;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Two-field form of the today-only query; the values are bound in order, value1 for field1 and
     * value2 for field2.
     */
    public List<AppointmentData> findAllTodaysAppointmentByField(String field1, String value1, String field2, String value2, String extras) {
        Cursor c = null;
        try {
            String query = "select * from " + getTableName() + " where " + field1 + " = ?  and " + field2 + " = ? "
                    + " and is_deleted = 0 and "
                    + " strftime('%Y-%m-%d', start_time) =  date('now') " +
                    StringUtils.safe(extras);
            Log.d(TAG, query);
            c = db.rawQuery(query, new String[]{value1, value2});
            List<AppointmentData> list = new ArrayList<AppointmentData>();
            if (c.moveToFirst()) {
                do {
                    list.add(fromCursor(c));
                } while (c.moveToNext());
            }
            return list;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}

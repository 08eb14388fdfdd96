/*
 * Maps AppointmentData objects to and from rows of the wait_appointments SQLite table, using the
 * db handle held by BaseDAO. fromCursor and values are the two halves of that mapping and list the
 * same columns, so a column added to CREATE_SQL must be added to both. The finder methods run raw
 * queries, pass each row through fromCursor into a new list, and close the cursor in a finally
 * block. The two count methods split rows whose fresh flag is set by their is_confirm flag.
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

public class WaitAppointmentDAO extends BaseDAO<AppointmentData> {
	private static final String TAG = WaitAppointmentDAO.class.getSimpleName();

	/**
	 * Each constant here is a column name that CREATE_SQL, fromCursor and values all build from,
	 * so renaming one changes the schema and both mapping directions together.
	 */
	public static final String WAIT_APPOINTMENT_ID = "wait_appointment_id";
	private static final String LOCATION_ID = "location_id";
	private static final String END_TIME = "end_time";
	private static final String APPOINTMENT_ID = "appointment_id";
	private static final String PARENT_ID = "parent_id";
	private static final String ACTIVE_LOGIN_ID = "active_login_id";
	private static final String USER_ID = "user_id";
	private static final String MEDDOCKET_ID = "med_docket_id";
	private static final String PATIENT_ID = "patient_id";
	private static final String APP_TYPE_ID = "app_type_id";
	private static final String FNAME = "fname";
	private static final String LNAME = "lname";
	private static final String CONTACT_NO = "contact_no";
	private static final String DESCRIPTION = "description";
	private static final String DOCTOR_ID = "doctor_id";
	private static final String DOCTOR_NAME = "doctor_name";
	private static final String START_TIME = "start_time";
	private static final String APPOINTMENT_STATUS = "appointment_status";
	private static final String EMAIL_ID = "email_id";
	private static final String FLAG = "flag";
	private static final String LOCATION_COLOR = "location_color";
	/**
	 * getTableName returns this, and every query in the class is built from getTableName, so it is
	 * the single place the table is named.
	 */
	public static final String TABLE_NAME = "wait_appointments";
	/**
	 * The is_* flags and fresh are stored as INTEGER; values writes only 1 or 0 for them, which
	 * the queries below compare against.
	 */
	public static final String IS_WAIT = "is_wait";
	public static final String IS_SMS = "is_sms";
	public static final String IS_CONFIRM = "is_confirm";
	private static final String IS_DELETED = "is_deleted";
	private static final String IS_ACTIVE = "is_active";
	private static final String DATE_CREATED = "date_created";
	private static final String DATE_MODIFIED = "modified_date";
	/**
	 * The two count methods spell fresh and is_confirm as literals rather than using these
	 * constants, so renaming a constant would not update those queries.
	 */
	public static final String FRESH = "fresh";

	/**
	 * _id is INTEGER PRIMARY KEY, which SQLite treats as the rowid, so inserting a row with a null
	 * _id lets SQLite assign one. Times and dates are TEXT, so ordering by start_time compares
	 * them as strings.
	 */
	public static final String CREATE_SQL =
		"CREATE TABLE " + TABLE_NAME + " ("
			+ "_id" + " INTEGER PRIMARY KEY, "
			+ ACTIVE_LOGIN_ID + " INTEGER, "
			+ USER_ID + " INTEGER, "
			+ MEDDOCKET_ID + " INTEGER, "
			+ PATIENT_ID + " INTEGER, "
			+ PARENT_ID + " INTEGER, "
			+ APP_TYPE_ID + " INTEGER, "
			+ APPOINTMENT_ID + " INTEGER, "
			+ FNAME + " TEXT, "
			+ LNAME + " TEXT, "
			+ CONTACT_NO + " TEXT, "
			+ APPOINTMENT_STATUS + " TEXT, "
			+ DESCRIPTION + " TEXT, "
			+ DOCTOR_ID + " INTEGER, "
			+ DOCTOR_NAME + " TEXT, "
			+ EMAIL_ID + " TEXT, "
			+ START_TIME + " TEXT, "
			+ END_TIME + " TEXT, "
			+ FLAG + " TEXT, "
			+ LOCATION_COLOR + " TEXT, "
			+ LOCATION_ID + " INTEGER, "
			+ WAIT_APPOINTMENT_ID + " INTEGER, "
			+ IS_WAIT + " INTEGER, "
			+ IS_SMS + " INTEGER, "
			+ IS_CONFIRM + " INTEGER, "
			+ IS_DELETED + " INTEGER, "
			+ IS_ACTIVE + " INTEGER, "
			+ DATE_CREATED + " TEXT, "
			+ DATE_MODIFIED + " TEXT, "
			+ FRESH + " INTEGER "
		+ ");";

	/**
	 * The database passed here becomes the db field that every query in this class runs against.
	 */
	public WaitAppointmentDAO(Context context, SQLiteDatabase db) {
		super(context, db);
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public AppointmentData fromCursor(Cursor cursor) {
		AppointmentData appointmentData = new AppointmentData();

		appointmentData.setId(CursorUtils.extractLongOrNull(cursor, "_id"));
		appointmentData.setActiveLoginId(CursorUtils.extractLongOrNull(cursor, ACTIVE_LOGIN_ID));
		appointmentData.setUserId(CursorUtils.extractLongOrNull(cursor, USER_ID));
		appointmentData.setMedDocketId(CursorUtils.extractStringOrNull(cursor, MEDDOCKET_ID));
		appointmentData.setPatientId(CursorUtils.extractLongOrNull(cursor, PATIENT_ID));
		appointmentData.setParentId(CursorUtils.extractLongOrNull(cursor, PARENT_ID));
		appointmentData.setAppTypeId(CursorUtils.extractLongOrNull(cursor, APP_TYPE_ID));
		appointmentData.setAppointmentId(CursorUtils.extractLongOrNull(cursor, APPOINTMENT_ID));
		appointmentData.setfName(CursorUtils.extractStringOrNull(cursor, FNAME));
		appointmentData.setlName(CursorUtils.extractStringOrNull(cursor, LNAME));
		appointmentData.setContactNo(CursorUtils.extractStringOrNull(cursor, CONTACT_NO));
		appointmentData.setAppointmentStatus(CursorUtils.extractStringOrNull(cursor, APPOINTMENT_STATUS));
		appointmentData.setDescription(CursorUtils.extractStringOrNull(cursor, DESCRIPTION));
		appointmentData.setDoctorId(CursorUtils.extractLongOrNull(cursor, DOCTOR_ID));
		appointmentData.setDoctorName(CursorUtils.extractStringOrNull(cursor, DOCTOR_NAME));
		appointmentData.setEmailId(CursorUtils.extractStringOrNull(cursor, EMAIL_ID));
		appointmentData.setStartTime(CursorUtils.extractStringOrNull(cursor, START_TIME));
		appointmentData.setEndTime(CursorUtils.extractStringOrNull(cursor, END_TIME));
		appointmentData.setFlag(CursorUtils.extractStringOrNull(cursor, FLAG));
		appointmentData.setLocationColor(CursorUtils.extractStringOrNull(cursor, LOCATION_COLOR));
		appointmentData.setLocationId(CursorUtils.extractLongOrNull(cursor, LOCATION_ID));
		appointmentData.setWaitAppointmentId(CursorUtils.extractLongOrNull(cursor, WAIT_APPOINTMENT_ID));
		// Flag columns are read as booleans, the reverse of the 1/0 ints written by values.
		appointmentData.setWait(CursorUtils.extractBoolean(cursor, IS_WAIT));
		appointmentData.setSms(CursorUtils.extractBoolean(cursor, IS_SMS));
		appointmentData.setConfirm(CursorUtils.extractBoolean(cursor, IS_CONFIRM));
		appointmentData.setDeleted(CursorUtils.extractBoolean(cursor, IS_DELETED));
		appointmentData.setActive(CursorUtils.extractBoolean(cursor, IS_ACTIVE));
		appointmentData.setDateCreated(CursorUtils.extractStringOrNull(cursor, DATE_CREATED));
		appointmentData.setDateModified(CursorUtils.extractStringOrNull(cursor, DATE_MODIFIED));
		appointmentData.setFresh(CursorUtils.extractBoolean(cursor, FRESH));

		return appointmentData;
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
		values.put(LOCATION_COLOR, data.getLocationColor());
		values.put(LOCATION_ID, data.getLocationId());
		values.put(WAIT_APPOINTMENT_ID, data.getWaitAppointmentId());
		// Each boolean is turned into 1 or 0 because SQLite has no boolean type and the queries
		// test these columns with = 0 and = 1.
		values.put(IS_WAIT, data.isWait() ? 1 : 0);
		values.put(IS_SMS, data.isSms() ? 1 : 0);
		values.put(IS_CONFIRM, data.isConfirm() ? 1 : 0);
		values.put(IS_DELETED, data.isDeleted() ? 1 : 0);
		values.put(IS_ACTIVE, data.isActive() ? 1 : 0);
		values.put(DATE_CREATED, data.getDateCreated());
		values.put(DATE_MODIFIED, data.getDateModified());
		values.put(FRESH, data.isFresh() ? 1 : 0);

		return values;
	}

	/**
	 * Returns only waiting rows: is_deleted 0, is_confirm 0 and is_wait 1, plus the two field
	 * matches. For example, ("location_id", "3", "doctor_id", "7", "") selects waiting rows with
	 * location 3 and doctor 7. The values are bound as ? parameters, but the field names and
	 * innerjoin_clause go straight into the SQL text, so the fields must be real column names.
	 */
	@Override
	public List<AppointmentData> findAllByField(String whereField, String whereValue, String whereField1, String whereValue1, 
		String innerjoin_clause) {
		Cursor cursor = null;
		List<AppointmentData> list = null;
		try{
			Log.d(TAG, "select * from "+getTableName()+" where "+whereField+" = ?  and "+whereField1+" = ?  and "+IS_DELETED+" = 0 and "+IS_CONFIRM+" = 0 and "+IS_WAIT+" = 1 ");
			cursor = db.rawQuery("select * from "+getTableName()+" where "+whereField+" = ?  and "+whereField1+" = ?  and "+IS_DELETED+" = 0 and "+IS_CONFIRM+" = 0 and "+IS_WAIT+" = 1 "+StringUtils.safe(innerjoin_clause), new String[]{whereValue, whereValue1 });
			// The list is created only after rawQuery returns; if the query throws, the exception
			// passes through after the finally block, and no list is returned. With no matching
			// rows, moveToFirst is false and the list stays empty.
			list = new ArrayList<AppointmentData>();
			if(cursor.moveToFirst()) {
				do {
					list.add(fromCursor(cursor));
				}while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) cursor.close();
		}
		return list;
	}

	@Override
	public List<AppointmentData> findAllByField(String whereField, String whereValue, String innerjoin_clause) {
		Cursor cursor = null;
		List<AppointmentData> list = null;
		try{
			String query = "select * from "+getTableName()+" where "+whereField+" = ? and "+IS_DELETED+" = 0 and "+IS_CONFIRM+" = 0 and "+IS_WAIT+" = 1  ORDER BY "+START_TIME+" asc "+StringUtils.safe(innerjoin_clause);
			Log.d(TAG, query);
			cursor = db.rawQuery(query, new String[]{whereValue});
			list = new ArrayList<AppointmentData>();
			if(cursor.moveToFirst()) {
				do {
					list.add(fromCursor(cursor));
				}while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) cursor.close();
		}
		return list;
	}

	/**
	 * Applies no is_confirm, is_deleted or is_wait filter, so it returns every row matching both
	 * fields, whether confirmed, waiting, deleted or not; innerjoin_clause follows the two
	 * conditions directly.
	 */
	public List<AppointmentData> findAllConfirmedByField(String whereField, String whereValue, String whereField1, String whereValue1, 
			String innerjoin_clause) {
		Cursor cursor = null;
		List<AppointmentData> list = null;
		try{
			String query = "select * from "+getTableName()+" where "+whereField+" = ?  and "+whereField1+" = ? "+StringUtils.safe(innerjoin_clause);
			Log.d(TAG, query);
			cursor = db.rawQuery(query, new String[]{whereValue, whereValue1});
			list = new ArrayList<AppointmentData>();
			if(cursor.moveToFirst()) {
				do {
					list.add(fromCursor(cursor));
				}while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) cursor.close();
		}
		return list;
	}

	
	/**
	 * Counts rows with fresh = 1 and is_confirm = 0. count(_id) yields exactly one row, so the
	 * result is read from column 0; count stays 0 only if no row comes back.
	 */
	public int getUnuploadedNonConfirmedCount() {
		Cursor cursor = null;
		int count = 0;
		try{
			String query = "select count(_id) from "+getTableName()+" where fresh = 1 and is_confirm = 0 ";
			Log.d(TAG,query);
			cursor = db.rawQuery(query,null);

			if(cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} finally {
			if (cursor != null) cursor.close();
		}
		return count;
	}

	/**
	 * The confirmed counterpart of the method above. Because values writes is_confirm only as 0 or
	 * 1, the two counts together cover every fresh row it has written.
	 */
	public int getUnuploadedConfirmedCount() {
		Cursor cursor = null;
		int count = 0;
		try{
			String query = "select count(_id) from "+getTableName()+" where fresh = 1 and is_confirm = 1 ";
			Log.d(TAG,query);
			cursor = db.rawQuery(query,null);

			if(cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} finally {
			if (cursor != null) cursor.close();
		}
		return count;
	}
}

/*
 * Stores and queries patient profile rows in a local SQLite table, converting each row to a
 * PatientData and back. fromCursor and values are the two mappings between columns and model
 * fields. Every finder here runs a raw query, walks the cursor from its first row through
 * fromCursor, and closes the cursor in a finally block. Multi-value finders build one positional
 * placeholder per value and bind the values as arguments, while column names passed in by the
 * caller are spliced into the SQL text. Listing queries sort by last visit date and then
 * case-folded first name, and search queries sort by row id.
 */
package com.zallator.meddocket.cms.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.zallator.meddocket.cms.model.PatientData;
import com.zallator.meddocket.cms.util.CursorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on the db handle and whereArgsForId inherited from BaseDAO. The constants below name the
 * columns shared by CREATE_SQL, fromCursor, values and the queries, but the literal "fresh" is
 * typed out separately in each of the first three, so a rename must touch all of them.
 */
public class PatientDataDAO extends BaseDAO<PatientData> {

	private static final String TAG = "PatientDataDAO";

	public static final String TABLE_NAME = "patient_profile";

	private static final String ACTIVE_LOGIN_ID = "active_login_id";

	private static final String USER_ID = "user_id";
	private static final String MEDDOCKET_ID = "meddocket_id";
	public static final String FNAME = "fname";
	private static final String MNAME = "mname";
	private static final String LNAME = "lname";
	private static final String IS_ACTIVE = "is_active";
	private static final String MOBILE_NO = "mobile_no";
	private static final String CONTACT_NO = "contact_no";
	private static final String GENDER = "gender";
	private static final String DOB = "dob";
	private static final String ADDRESS = "address";
	private static final String EMAIL_ID = "email_id";
	private static final String PRESC_PDF_URL = "presc_pdf_url";
	private static final String DOCTOR_ID = "doctor_id";
	private static final String REFERRED_BY_ID = "referred_by_id";
	public static final String PATIENT_TYPE = "patient_type";
	public static final String PARENT_ID = "parent_id";
	private static final String PATIENT_ID = "patient_id";
	public static final String APPOINTMENT_ID = "appointment_id";
	private static final String TAG_NAME ="tag_name";
	private static final String TAG_STRING ="tag_string";
	private static final String OTHER_GENDER ="other_gender";
	/**
	 * The stored column name is capitalised; SQLite matches column names without regard to case,
	 * so queries may spell it either way.
	 */
	private static final String FLAG ="Flag";
	private static final String MEDDOCKET_THE_PATIENT ="meddocket_the_patient";
	private static final String TEMP_USER_ID ="temp_user_id";
	private static final String ERROR_CODE = "error_code";
	public static final String LAST_VISIT_DATE = "last_visit_date";
	private static final String DATE_CREATED = "date_created";
	private static final String DATE_MODIFIED = "date_modified";

	/**
	 * Declaring _ID as INTEGER PRIMARY KEY makes it SQLite's rowid alias. Booleans (is_active,
	 * fresh) are INTEGER 0/1 and dates are TEXT, so every date ordering below compares strings.
	 */
	public static final String CREATE_SQL = ("CREATE TABLE " + TABLE_NAME)
			+ " (" + BaseColumns._ID + " INTEGER PRIMARY KEY, " + ACTIVE_LOGIN_ID
			+ " INTEGER, " + USER_ID + " INTEGER, " + MEDDOCKET_ID + " TEXT, " + FNAME
			+ " TEXT, " + MNAME + " TEXT, " + LNAME + " TEXT, " + IS_ACTIVE
			+ " INTEGER, " + MOBILE_NO + " TEXT, " + CONTACT_NO + " TEXT, " + GENDER
			+ " TEXT, " + DOB + " TEXT, " + ADDRESS + " TEXT, " + EMAIL_ID
			+ " TEXT, " + PRESC_PDF_URL + " TEXT, " + DOCTOR_ID
			+ " INTEGER, " + REFERRED_BY_ID + " INTEGER, " + PATIENT_TYPE + " TEXT, "
			+ PARENT_ID + " INTEGER, " + PATIENT_ID + " INTEGER, "+ APPOINTMENT_ID
			+ " INTEGER, "+ TAG_NAME + " TEXT, "+ TAG_STRING
			+ " TEXT, "+ OTHER_GENDER + " TEXT, "+ FLAG
			+ " TEXT, "+ MEDDOCKET_THE_PATIENT + " TEXT, "+ TEMP_USER_ID
			+ " INTEGER, " + LAST_VISIT_DATE + " TEXT, " + ERROR_CODE + " INTEGER, " + DATE_CREATED+ " TEXT, "
			+ DATE_MODIFIED+ " TEXT, " + "fresh" + " INTEGER );";
	

	public PatientDataDAO(Context context, SQLiteDatabase db) {
		super(context, db);
	}
	
	/**
	 * Reads each mapped column by name, so the physical column order of the table does not matter.
	 * Nullable ids come back as a null Long rather than 0 through extractLongOrNull, and is_active
	 * and fresh go through extractBoolean, the counterpart of the 1/0 written by values.
	 */
	@Override
	public PatientData fromCursor(Cursor cursor) {
		PatientData patientData = new PatientData();
		patientData.setId(CursorUtils.extractLongOrNull(cursor, BaseColumns._ID));
		patientData.setActiveLoginId(CursorUtils.extractLongOrNull(cursor, ACTIVE_LOGIN_ID));
		patientData.setUserId(CursorUtils.extractLongOrNull(cursor, USER_ID));
		patientData.setMedDocketId(CursorUtils.extractStringOrNull(cursor, MEDDOCKET_ID));
		patientData.setfName(CursorUtils.extractStringOrNull(cursor, FNAME));
		patientData.setmName(CursorUtils.extractStringOrNull(cursor, MNAME));
		patientData.setlName(CursorUtils.extractStringOrNull(cursor, LNAME));
		patientData.setActive(CursorUtils.extractBoolean(cursor, IS_ACTIVE));
		patientData.setMobileNo(CursorUtils.extractStringOrNull(cursor, MOBILE_NO));
		patientData.setContactNo(CursorUtils.extractStringOrNull(cursor, CONTACT_NO));
		patientData.setGender(CursorUtils.extractStringOrNull(cursor, GENDER));
		patientData.setDob(CursorUtils.extractStringOrNull(cursor, DOB));
		patientData.setAddress(CursorUtils.extractStringOrNull(cursor, ADDRESS));
		patientData.setEmailId(CursorUtils.extractStringOrNull(cursor, EMAIL_ID));
		patientData.setPrescPdfUrl(CursorUtils.extractStringOrNull(cursor, PRESC_PDF_URL));
		patientData.setDoctorId(CursorUtils.extractLongOrNull(cursor, DOCTOR_ID));
		patientData.setReferredById(CursorUtils.extractLongOrNull(cursor, REFERRED_BY_ID));
		patientData.setPatientType(CursorUtils.extractStringOrNull(cursor, PATIENT_TYPE));
		patientData.setParentId(CursorUtils.extractLongOrNull(cursor, PARENT_ID));
		patientData.setPatientId(CursorUtils.extractLongOrNull(cursor, PATIENT_ID));
		patientData.setAppointmentId(CursorUtils.extractLongOrNull(cursor, APPOINTMENT_ID));
		patientData.setTagName(CursorUtils.extractStringOrNull(cursor, TAG_NAME));
		patientData.setTagString(CursorUtils.extractStringOrNull(cursor, TAG_STRING));
		patientData.setOtherGender(CursorUtils.extractStringOrNull(cursor, OTHER_GENDER));
		patientData.setFlag(CursorUtils.extractStringOrNull(cursor, FLAG));
		patientData.setMedDocketThePatient(CursorUtils.extractStringOrNull(cursor, MEDDOCKET_THE_PATIENT));
		patientData.setLastVisitDate(CursorUtils.extractStringOrNull(cursor, LAST_VISIT_DATE));
		patientData.setErrorCode(CursorUtils.extractLongOrNull(cursor, ERROR_CODE));
		patientData.setDateCreated(CursorUtils.extractStringOrNull(cursor, DATE_CREATED));
		patientData.setDateModified(CursorUtils.extractStringOrNull(cursor, DATE_MODIFIED));
		patientData.setFresh(CursorUtils.extractBoolean(cursor, "fresh"));
		return patientData;
	}
	
	/**
	 * Builds the column map used for writes, and its keys must match the CREATE_SQL names exactly.
	 * Booleans are written as 1 or 0, so a round trip through fromCursor returns the same flag.
	 */
	@Override
	public ContentValues values(PatientData patientData) {
		ContentValues values = new ContentValues();
		values.put(BaseColumns._ID, patientData.getId());
		values.put(ACTIVE_LOGIN_ID, patientData.getActiveLoginId());
		values.put(USER_ID, patientData.getUserId());
		values.put(MEDDOCKET_ID, patientData.getMedDocketId());
		values.put(FNAME, patientData.getfName());
		values.put(MNAME, patientData.getmName());
		values.put(LNAME, patientData.getlName());
		values.put(IS_ACTIVE, patientData.isActive() ? 1 : 0);
		values.put(MOBILE_NO, patientData.getMobileNo());
		values.put(CONTACT_NO, patientData.getContactNo());
		values.put(GENDER, patientData.getGender());
		values.put(DOB, patientData.getDob());
		values.put(ADDRESS, patientData.getAddress());
		values.put(EMAIL_ID, patientData.getEmailId());
		values.put(PRESC_PDF_URL, patientData.getPrescPdfUrl());
		values.put(DOCTOR_ID, patientData.getDoctorId());
		values.put(REFERRED_BY_ID, patientData.getReferredById());
		values.put(PATIENT_TYPE, patientData.getPatientType());
		values.put(PARENT_ID, patientData.getParentId());
		values.put(PATIENT_ID, patientData.getPatientId());
		values.put(APPOINTMENT_ID, patientData.getAppointmentId());
		values.put(TAG_NAME, patientData.getTagName());
		values.put(TAG_STRING, patientData.getTagString());
		values.put(OTHER_GENDER, patientData.getOtherGender());
		values.put(FLAG, patientData.getFlag());
		values.put(MEDDOCKET_THE_PATIENT, patientData.getMedDocketThePatient());
		values.put(LAST_VISIT_DATE, patientData.getLastVisitDate());
		values.put(ERROR_CODE, patientData.getErrorCode());
		values.put(DATE_CREATED, patientData.getDateCreated());
		values.put(DATE_MODIFIED, patientData.getDateModified());
		values.put("fresh", patientData.isFresh() ? 1 : 0);
		return values;
	}
	/**
	 * Returns active rows whose column matches any of the values, newest last_visit_date first,
	 * with ties broken by first name ignoring case. It returns the same rows as
	 * findAllByMultipleValues; only the clause order in the SQL differs. Example: column
	 * "doctor_id" with values {"3","9"} gives "doctor_id in (?,?) and is_active = 1" bound to
	 * ["3","9"].
	 */
	public List<PatientData> findAllByMultipleValuesForAppointments(String column, String[] values) {
		Cursor cursor = null;
		try {
			String fields="";
			List<String> args = new ArrayList<String>();
			// A null array adds no placeholders or arguments, which leaves an empty IN list.
			if(values!=null)
			{
				// one placeholder per value, bound below
				StringBuilder f= new StringBuilder();
				for(String field:values)
				{
					if (f.length() > 0) f.append(',');
					f.append('?');
					// String.valueOf turns a null element into the text "null", so it is bound as
					// that four-letter string and not as SQL NULL.
					args.add(String.valueOf(field));
				}
				fields=f.toString();
			}
			String query = "select * from " + getTableName() + " where "+column+ " in ("
					+ (fields) + ") and "+IS_ACTIVE+" = 1  order by " + LAST_VISIT_DATE + " desc,  UPPER(" + FNAME + ") asc";
			Log.d(TAG, query);
			// Arguments bind by position, so args must stay in the same order as the ? marks built
			// above.
			cursor = db.rawQuery(query, args.toArray(new String[args.size()]));
			List<PatientData> patientDatas = new ArrayList<PatientData>();
			// moveToFirst is false on an empty result, so fromCursor is never called on an empty
			// cursor and an empty list is returned.
			if (cursor.moveToFirst()) {
				do {
					patientDatas.add(fromCursor(cursor));
				} while (cursor.moveToNext());
			}

			return patientDatas;
		} finally {
			// Runs even when the query or the mapping throws; cursor is still null if rawQuery
			// itself failed.
			if (cursor != null) {
				cursor.close();
			}
		}
	}


	/**
	 * Overrides the BaseDAO version to keep only active rows and apply the visit-date ordering,
	 * using the same placeholder building as findAllByMultipleValuesForAppointments.
	 */
	@Override
	public List<PatientData> findAllByMultipleValues(String column, String[] values) {
		Cursor cursor = null;
		try {
			String fields="";
			List<String> args = new ArrayList<String>();
			if(values!=null)
			{
				// one placeholder per value, bound below
				StringBuilder f= new StringBuilder();
				for(String field:values)
				{
					if (f.length() > 0) f.append(',');
					f.append('?');
					args.add(String.valueOf(field));
				}
				fields=f.toString();
			}
			String query = "select * from " + getTableName() + " where "+IS_ACTIVE+" = 1  and "+column+ " in ("
					+ (fields) + ") order by " + LAST_VISIT_DATE + " desc,  UPPER(" + FNAME + ") asc";
			Log.d(TAG, query);
			cursor = db.rawQuery(query, args.toArray(new String[args.size()]));
			List<PatientData> patientDatas = new ArrayList<PatientData>();
			if (cursor.moveToFirst()) {
				do {
					patientDatas.add(fromCursor(cursor));
				} while (cursor.moveToNext());
			}

			return patientDatas;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Finds active rows whose field is one of the values and whose first name, last name or mobile
	 * number contains searchText. Any exception, including a NullPointerException from iterating a
	 * null values array, is rethrown wrapped in DAOException.
	 */
	public List<PatientData> getSuggestionsFor(String  field,String[] values, String searchText) throws DAOException {
		Cursor cursor = null;
		try {
			String fields="";
			List<String> args = new ArrayList<String>();
			if(searchText!=null)
			{
				// one placeholder per value, bound below
				StringBuilder f= new StringBuilder();
				for(String val:values)
				{
					if (f.length() > 0) f.append(',');
					f.append('?');
					args.add(String.valueOf(val));
				}
				fields=f.toString();
			}
			// Example: values {"5","7"} and searchText "ab" produce "field in (?,?) and (fname
			// like ? or lname like ? or mobile_no like ?)" bound to
			// ["5","7","%ab%","%ab%","%ab%"].
			String query = "select * from " + getTableName() + " where "+IS_ACTIVE+" = 1  and "+field+ " in ("
					+ (fields) + ") and (" + FNAME + " like ?  or " + LNAME + " like ?  or " + MOBILE_NO + " like ?) order by "+ BaseColumns._ID
					+" asc";
			Log.d(TAG, query);
			// Wrapping the text in % gives a substring match. A % or _ inside searchText also acts
			// as a LIKE wildcard, and SQLite's LIKE ignores case for ASCII letters.
			String s = "%" + searchText + "%";
			// The three search arguments go after the IN values because their ? marks come later
			// in the query text.
			args.add(s);
			args.add(s);
			args.add(s);
			cursor = db.rawQuery(query, args.toArray(new String[args.size()]));
			List<PatientData> searches = new ArrayList<PatientData>();
			if (cursor.moveToFirst()) {
				do {
					searches.add(fromCursor(cursor));
				} while (cursor.moveToNext());
			}

			return searches;
		} catch(Exception e){
			throw new DAOException(e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Runs the same query with the same argument binding as getSuggestionsFor, returning the same
	 * rows in id order and wrapping failures in DAOException the same way.
	 */
	public List<PatientData> getSuggestionsForPrescription(String  field,String[] values, String searchText) throws DAOException {
		Cursor cursor = null;
		try {
			
			String fields="";
			List<String> args = new ArrayList<String>();
			if(searchText!=null)
			{
				// one placeholder per value, bound below
				StringBuilder f= new StringBuilder();
				for(String val:values)
				{
					if (f.length() > 0) f.append(',');
					f.append('?');
					args.add(String.valueOf(val));
				}
				fields=f.toString();
			}
			
			String query = "select * from " + getTableName() + " where "+IS_ACTIVE+" = 1  and "+field+ " in ("
					+ (fields) + ") and (" + FNAME + " like ?  or " + LNAME + " like ?  or " + MOBILE_NO + " like ?) order by "+ BaseColumns._ID
					+" asc";
			Log.d(TAG, query);
			String s = "%" + searchText + "%";
			args.add(s);
			args.add(s);
			args.add(s);
			cursor = db.rawQuery(query, args.toArray(new String[args.size()]));
			List<PatientData> searches = new ArrayList<PatientData>();
			if (cursor.moveToFirst()) {
				do {
					searches.add(fromCursor(cursor));
				} while (cursor.moveToNext());
			}

			return searches;
		} catch(Exception e){
			throw new DAOException(e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Delegates to the two-argument getSuggestionsFor overload, with first name as the field.
	 */
	public List<PatientData> getSuggestionsFor(String searchText) throws DAOException {
		return getSuggestionsFor(FNAME,searchText);
	}

	/**
	 * Lists the rows for one active login that carry an error code, with no is_active filter.
	 * Active rows come first (is_active desc), then the newest visit date, then first name. The id
	 * is passed through whereArgsForId as the single bound argument.
	 */
	public List<PatientData> findAllCancelled(Long active_login_id) {
		Cursor cursor = null;
		try {
			String query = "select * from " + getTableName() + " where "+ACTIVE_LOGIN_ID+" = ? and "+ERROR_CODE+" IS NOT NULL  order by "+IS_ACTIVE+" desc, "+LAST_VISIT_DATE+ " desc,  UPPER(" + FNAME+") asc";
			Log.d(TAG, query);
			cursor = db.rawQuery(query, whereArgsForId(active_login_id));
			List<PatientData> patientDatas = new ArrayList<PatientData>();
			if (cursor.moveToFirst()) {
				do {
					patientDatas.add(fromCursor(cursor));
				} while (cursor.moveToNext());
			}

			return patientDatas;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Counts active, error-free rows whose field equals the id, keeping only rows whose user id
	 * differs from their MedDocket id or whose meddocket_the_patient holds the
	 * 'MedDocketThePatient' literal. count(_id) counts every matching row because the primary key
	 * is never null.
	 */
	public int getPatientCount(String field,Long active_login_id){
		String query = "select count("+BaseColumns._ID+")from " + getTableName() + " where "+field+" = ? and ("+USER_ID+" != "+MEDDOCKET_ID+" or "+ MEDDOCKET_THE_PATIENT + " = 'MedDocketThePatient')   and is_active = 1 and "+ERROR_CODE+" IS NULL";
		Cursor cursor = null;
		try{
			cursor = db.rawQuery(query, whereArgsForId(active_login_id));
			int count =0;
			// An aggregate without GROUP BY yields one row even when nothing matches, giving 0 in
			// that case; the preset 0 only applies if the cursor has no row at all.
			if(cursor.moveToFirst()){
				count = cursor.getInt(0);
			}
			return count;
		}finally {
			if(cursor!=null){
				cursor.close();
			}
		}
	}


	/**
	 * Works like findAllCancelled but matches the column against a set of values, one placeholder
	 * each. Inactive rows are included and sorted after the active ones.
	 */
	public List<PatientData> findAllCancelledRegistrations(String column,String[] values) {
		Cursor cursor = null;
		try {
			String fields="";
			List<String> args = new ArrayList<String>();
			if(values!=null)
			{
				// one placeholder per value, bound below
				StringBuilder f= new StringBuilder();
				for(String field:values)
				{
					if (f.length() > 0) f.append(',');
					f.append('?');
					args.add(String.valueOf(field));
				}
				fields=f.toString();
			}
			String query = "select * from " + getTableName() + " where "+column + " in ("+ (fields) +") and "+ERROR_CODE+" IS NOT NULL  order by "+IS_ACTIVE+" desc, "+LAST_VISIT_DATE+ " desc,  UPPER(" + FNAME+") asc";
			Log.d(TAG, query);
			cursor = db.rawQuery(query, args.toArray(new String[args.size()]));
			List<PatientData> patientDatas = new ArrayList<PatientData>();
			if (cursor.moveToFirst()) {
				do {
					patientDatas.add(fromCursor(cursor));
				} while (cursor.moveToNext());
			}

			return patientDatas;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	/**
	 * Finds active rows whose field equals value exactly and whose first name, last name or mobile
	 * number contains searchText, in id order. Example: value "12" with searchText "ra" binds
	 * ["12","%ra%","%ra%","%ra%"]. It returns the same rows as findAllByField.
	 */
	public List<PatientData> findAllByFieldForAppointments(String field,String value, String searchText) {
		Cursor cursor = null;
		try {
			String query = "select * from " + getTableName() + " where "+IS_ACTIVE+" = 1  and "+ field + " = ? and (" + FNAME + " like ?  or " + LNAME + " like ?  or " + MOBILE_NO + " like ?) order by "+ BaseColumns._ID +" asc";
			Log.d(TAG, query);
			String s = "%" + searchText + "%";
			cursor = db.rawQuery(query, new String[] { value, s,s,s });
			List<PatientData> patientDatas = new ArrayList<PatientData>();
			if (cursor.moveToFirst()) {
				do {
					patientDatas.add(fromCursor(cursor));
				} while (cursor.moveToNext());
			}

			return patientDatas;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	

	/**
	 * Overrides the BaseDAO lookup with the same active-only exact-plus-substring search as
	 * findAllByFieldForAppointments.
	 */
	@Override
	public List<PatientData> findAllByField(String field, String value,
									String searchText) {
		Cursor cursor = null;
		try {
			String query = "select * from " + getTableName() + " where "+IS_ACTIVE+" = 1  and "+ field + " = ? and (" + FNAME + " like ?  or " + LNAME + " like ?  or " + MOBILE_NO + " like ?) order by "+ BaseColumns._ID +" asc";
			Log.d(TAG, query);
			String s = "%" + searchText + "%";
			cursor = db.rawQuery(query, new String[] { value, s,s,s });
			List<PatientData> patientDatas = new ArrayList<PatientData>();
			if (cursor.moveToFirst()) {
				do {
					patientDatas.add(fromCursor(cursor));
				} while (cursor.moveToNext());
			}

			return patientDatas;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Every query in this class takes its FROM table from this method.
	 */
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * Returns true when at least one row, active or not, carries the appointment id. Only _id is
	 * selected because the row contents are not needed, and any failure is wrapped in
	 * DAOException.
	 */
	public boolean existsAppointmentId(Long appointment_id) throws DAOException {
		Cursor cursor = null;
		try {
			String query = "select "+ BaseColumns._ID +" from "+getTableName()+" where "+APPOINTMENT_ID+" = ?";
			cursor = db.rawQuery(query,whereArgsForId(appointment_id));
			return cursor.moveToFirst();
		}catch (Exception e){
			throw new DAOException(e);
		}finally {
			if(cursor!=null){
				cursor.close();
			}
		}
	}
}

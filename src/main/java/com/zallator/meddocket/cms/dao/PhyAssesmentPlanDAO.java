/*
 * Maps rows of the physician assessment plan table to PhyAssesmentPlanData objects and back, and
 * adds queries over that table on top of the inherited BaseDAO operations. fromCursor reads one
 * row by column name and values builds the column map for a write, so both must change together
 * with CREATE_SQL whenever a column is added or renamed. Each query method runs raw SQL on the
 * shared database handle, turns every row into an object through fromCursor, and collects them
 * into a list. Each closes its cursor in a finally block. The template and fresh flags are kept as
 * INTEGER 1 or 0, and the queries filter on those numbers.
 */
package com.zallator.meddocket.cms.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallator.meddocket.cms.model.PhyAssesmentPlanData;
import com.zallator.meddocket.cms.util.CursorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Typed on PhyAssesmentPlanData, so the inherited BaseDAO operations take and return plan objects
 * through fromCursor and values.
 */
public class PhyAssesmentPlanDAO extends BaseDAO<PhyAssesmentPlanData> {

	private static final String TAG = "PhyAssesmentPlanDAO";

	public static final String TABLE_NAME = "member_physician_assesment_plan";
	
	public static final String PHY_ID = "phy_id";
	public static final String USER_ID = "user_id";
	public static final String ASSESMENT_DATE = "assesment_date";
	public static final String DATE_CREATED = "date_created";

	/**
	 * These columns are used only inside this class; the fresh column has no constant and is
	 * written as the literal "fresh" in both fromCursor and values.
	 */
	private static final String DOCTOR_USER_ID = "doctor_user_id";
	private static final String CLINIC_ID = "clinic_id";
	private static final String APPOINTMENT_ID = "appointment_id";
	private static final String PARENT_ID = "parent_id";
	private static final String DIAGNOSIS = "diagnosis";
	private static final String DOCTOR_NAME = "doctor_name";
	private static final String PRESCRIPTIONS = "prescriptions";
	private static final String PRESCRIPTION_TYPE = "prescription_type";
	private static final String CONSULTATION_FEES = "consultation_fees";
	private static final String PRESC_LETTER_HEAD_ID = "prescription_letter_head_id";
	private static final String PDF_PATH = "pdf_path";
	private static final String NEXT_DATE = "next_date";
	private static final String START_TIME = "start_time";
	private static final String LOCATION_ID = "location_id";
	private static final String WEIGHT_OBSERVED = "weight_observed";
	private static final String WEIGHT_UOM = "weight_uom";
	private static final String PRESC_SERIAL_NO = "prescription_serial_no";
	private static final String DIAG_ICD_CODE = "diagnosis_icd_code";
	private static final String TREATMENT_ADVICE = "treatment_advice";
	private static final String NOTES = "notes";
	private static final String TEMPLATE = "template";

	/**
	 * The _id column is INTEGER PRIMARY KEY, so it is the SQLite rowid; template and fresh are
	 * INTEGER and hold the 1 or 0 that values writes.
	 */
	public static final String CREATE_SQL = "CREATE TABLE member_physician_assesment_plan (_id INTEGER PRIMARY KEY, phy_id INTEGER, user_id INTEGER, doctor_user_id INTEGER, clinic_id INTEGER, appointment_id INTEGER, parent_id INTEGER, diagnosis TEXT, doctor_name TEXT, prescriptions TEXT, prescription_type TEXT, consultation_fees INTEGER, prescription_letter_head_id TEXT, pdf_path TEXT, next_date TEXT, start_time TEXT, location_id INTEGER, weight_observed TEXT, weight_uom TEXT, prescription_serial_no TEXT, diagnosis_icd_code TEXT, treatment_advice TEXT, notes TEXT, assesment_date TEXT, date_created TEXT, template INTEGER, fresh INTEGER );";

	public PhyAssesmentPlanDAO(Context context, SQLiteDatabase db) {
		super(context, db);
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public PhyAssesmentPlanData fromCursor(Cursor cursor) {
		PhyAssesmentPlanData plan = new PhyAssesmentPlanData();
		// Each column is read by the same constant that values writes, so a renamed column must be
		// changed on both sides.
		plan.setId(CursorUtils.extractLongOrNull(cursor, "_id"));
		plan.setPhyId(CursorUtils.extractLongOrNull(cursor, PHY_ID));
		plan.setUserId(CursorUtils.extractLongOrNull(cursor, USER_ID));
		plan.setDoctorUserId(CursorUtils.extractLongOrNull(cursor, DOCTOR_USER_ID));
		plan.setClinicId(CursorUtils.extractLongOrNull(cursor, CLINIC_ID));
		plan.setAppointmentId(CursorUtils.extractLongOrNull(cursor, APPOINTMENT_ID));
		plan.setParentId(CursorUtils.extractLongOrNull(cursor, PARENT_ID));
		plan.setDiagnosis(CursorUtils.extractStringOrNull(cursor, DIAGNOSIS));
		plan.setDoctorName(CursorUtils.extractStringOrNull(cursor, DOCTOR_NAME));
		plan.setPrescriptions(CursorUtils.extractStringOrNull(cursor, PRESCRIPTIONS));
		plan.setPrescriptionType(CursorUtils.extractStringOrNull(cursor, PRESCRIPTION_TYPE));
		plan.setConsultationFees(CursorUtils.extractDoubleOrNull(cursor, CONSULTATION_FEES));
		plan.setPrescLetterHeadId(CursorUtils.extractStringOrNull(cursor, PRESC_LETTER_HEAD_ID));
		plan.setPdfPath(CursorUtils.extractStringOrNull(cursor, PDF_PATH));
		plan.setNextDate(CursorUtils.extractStringOrNull(cursor, NEXT_DATE));
		plan.setStartTime(CursorUtils.extractStringOrNull(cursor, START_TIME));
		plan.setLocationId(CursorUtils.extractLongOrNull(cursor, LOCATION_ID));
		plan.setWeightObserved(CursorUtils.extractStringOrNull(cursor, WEIGHT_OBSERVED));
		plan.setWeightUOM(CursorUtils.extractStringOrNull(cursor, WEIGHT_UOM));
		plan.setPrescSerialNo(CursorUtils.extractStringOrNull(cursor, PRESC_SERIAL_NO));
		plan.setDiagICDCode(CursorUtils.extractStringOrNull(cursor, DIAG_ICD_CODE));
		plan.setTreatmentAdvice(CursorUtils.extractStringOrNull(cursor, TREATMENT_ADVICE));
		plan.setNotes(CursorUtils.extractStringOrNull(cursor, NOTES));
		plan.setAssesmentDate(CursorUtils.extractStringOrNull(cursor, ASSESMENT_DATE));
		plan.setDateCreated(CursorUtils.extractStringOrNull(cursor, DATE_CREATED));
		// template and fresh are written as 1 or 0 by values and read back here as booleans.
		plan.setTemplate(CursorUtils.extractBoolean(cursor, TEMPLATE));
		plan.setFresh(CursorUtils.extractBoolean(cursor, "fresh"));
		return plan;
	}

	@Override
	public ContentValues values(PhyAssesmentPlanData plan) {
		ContentValues values = new ContentValues();
		// A null id is put as NULL; for an INTEGER PRIMARY KEY column SQLite assigns a new rowid
		// when such a row is inserted.
		values.put("_id", plan.getId());
		values.put(PHY_ID, plan.getPhyId());
		values.put(USER_ID, plan.getUserId());
		values.put(DOCTOR_USER_ID, plan.getDoctorUserId());
		values.put(CLINIC_ID, plan.getClinicId());
		values.put(APPOINTMENT_ID, plan.getAppointmentId());
		values.put(PARENT_ID, plan.getParentId());
		values.put(DIAGNOSIS, plan.getDiagnosis());
		values.put(DOCTOR_NAME, plan.getDoctorName());
		values.put(PRESCRIPTIONS, plan.getPrescriptions());
		values.put(PRESCRIPTION_TYPE, plan.getPrescriptionType());
		values.put(CONSULTATION_FEES, plan.getConsultationFees());
		values.put(PRESC_LETTER_HEAD_ID, plan.getPrescLetterHeadId());
		values.put(PDF_PATH, plan.getPdfPath());
		values.put(NEXT_DATE, plan.getNextDate());
		values.put(START_TIME, plan.getStartTime());
		values.put(LOCATION_ID, plan.getLocationId());
		values.put(WEIGHT_OBSERVED, plan.getWeightObserved());
		values.put(WEIGHT_UOM, plan.getWeightUOM());
		values.put(PRESC_SERIAL_NO, plan.getPrescSerialNo());
		values.put(DIAG_ICD_CODE, plan.getDiagICDCode());
		values.put(TREATMENT_ADVICE, plan.getTreatmentAdvice());
		values.put(NOTES, plan.getNotes());
		values.put(ASSESMENT_DATE, plan.getAssesmentDate());
		values.put(DATE_CREATED, plan.getDateCreated());
		// Booleans become 1 or 0 so that the SQL in this class can test template = 0 and fresh =
		// 1.
		values.put(TEMPLATE, plan.isTemplate() ? 1 : 0);
		values.put("fresh", plan.isFresh() ? 1 : 0);
		return values;
	}
	
	/**
	 * Returns today's non-template plans for patients of the given type whose profile has the
	 * given parent_id; the rows themselves come back, and the count is the size of the list.
	 */
	public List<PhyAssesmentPlanData> getPrescriptionCountForGroup(String patientType, String parentId) throws DAOException 
	{
                Cursor cursor = null;
                try {

                        // The inner join keeps only plans with a matching patient_profile row, and
                        // a plan appears once per matching profile row. date(assesment_date) =
                        // date('now') compares calendar days against the current UTC date, so
                        // assesment_date must be text SQLite's date() can parse; otherwise date()
                        // yields NULL and the row never matches.
                        String sql = "select * from " + getTableName() 
                                	+ " plan inner join patient_profile profile on plan.user_id = profile.user_id where patient_type = ? and date(assesment_date) = date('now')" 
                                	+ " and profile.parent_id = ? and plan.template = 0";
                        
                        // Only the SQL text is logged; the bound values are not part of it.
                        Log.d(TAG, sql);
                        
                        // Values bind in order: patientType to patient_type, parentId to
                        // profile.parent_id.
                        cursor = db.rawQuery(sql, new String[] {patientType, parentId });

                        List<PhyAssesmentPlanData> entities = new ArrayList<PhyAssesmentPlanData>();

                        // moveToFirst is false for an empty result, so no matches gives an empty
                        // list, never null.
                        if (cursor.moveToFirst()) {
                                do {
                                        PhyAssesmentPlanData data = fromCursor(cursor);
                                        entities.add(data);
                                } while (cursor.moveToNext());
                        }

                        return entities;

                }catch(Exception e){
                        // Any failure, including an SQLite error from the query, is rethrown as
                        // DAOException; the finally block still closes the cursor first.
                        throw new DAOException(e);
                }finally {
                        // The cursor is still null if rawQuery threw, hence the check before
                        // closing.
                        if (cursor != null) {
                                cursor.close();
                        }
                }
        }
	
	/**
	 * Same join, day and template filters as getPrescriptionCountForGroup, but matched on the
	 * plan's own doctor_user_id rather than the profile's parent_id.
	 */
	public List<PhyAssesmentPlanData> getPrescriptionCount(String patientType, String userId) throws DAOException 
	{
                Cursor cursor = null;
                try {

                        String sql = "select * from " + getTableName() 
                                	+ " plan inner join patient_profile profile on plan.user_id = profile.user_id where patient_type = ? and date(assesment_date) = date('now')" 
                                	+ " and plan.doctor_user_id = ? and plan.template = 0";
                        
                        Log.d(TAG, sql);
                        
                        // userId is bound to plan.doctor_user_id, not to the user_id column.
                        cursor = db.rawQuery(sql, new String[] {patientType, userId });

                        List<PhyAssesmentPlanData> entities = new ArrayList<PhyAssesmentPlanData>();

                        if (cursor.moveToFirst()) {
                                do {
                                        PhyAssesmentPlanData data = fromCursor(cursor);
                                        entities.add(data);
                                } while (cursor.moveToNext());
                        }

                        return entities;

                }catch(Exception e){
                        throw new DAOException(e);
                }finally {
                        if (cursor != null) {
                                cursor.close();
                        }
                }
        }
	
	/**
	 * Returns every plan of the user whose fresh flag is 1, in no stated order; unlike the two
	 * queries above there is no day or template filter.
	 */
	public List<PhyAssesmentPlanData> findUnuploadedByUserId(Long userId) throws DAOException {
        
        Cursor cursor = null;
        try {
                String sql = "select * from " + getTableName() + " where user_id = ? and fresh = 1";
                
                // whereArgsForId supplies the argument array for the query's one placeholder.
                cursor = db.rawQuery(sql, whereArgsForId(userId));

                List<PhyAssesmentPlanData> entities = new ArrayList<PhyAssesmentPlanData>();

                if (cursor.moveToFirst()) {
                        do {
                        	PhyAssesmentPlanData data = fromCursor(cursor);
                                entities.add(data);
                        } while (cursor.moveToNext());
                }

                return entities;

        }catch(Exception e){
                // Errors are wrapped in DAOException as in the other queries, after the finally
                // block has closed the cursor.
                throw new DAOException(e);
        }finally {
                if (cursor != null) {
                        cursor.close();
                }
        }
	}
	
	/**
	 * Removes template plans by matching the template column against "1", the value values writes
	 * for a template; unlike the queries above, this method declares no DAOException.
	 */
	public void deleteAllTemplates() {
		deleteByField(TEMPLATE, "1");
	}

}

/*
 * Maps rows of the last_visit_summary SQLite table to LastVisitSummaryData objects and back. Each
 * row links a user_id and a phy_id to one visit's assessment date, diagnosis, doctor name,
 * investigation and treatment advice, notes, prescription, referral and next date, plus a fresh
 * flag. fromCursor reads all 15 columns, while values writes 14 of them and leaves _id out.
 */
package com.zallator.meddocket.cms.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import static android.provider.BaseColumns._ID;

import com.zallator.meddocket.cms.model.LastVisitSummaryData;
import com.zallator.meddocket.cms.util.CursorUtils;

public class LastVisitSummaryDAO extends BaseDAO<LastVisitSummaryData>
{
    private static final String TAG = "LastVisitSummaryDAO";

    /**
     * This table has no is_deleted, date_created or date_modified columns. Its rows carry no
     * soft-delete flag and no timestamps, only fresh.
     */
    public static final String CREATE_SQL = "CREATE TABLE last_visit_summary " +
            "(_id INTEGER PRIMARY KEY, user_id INTEGER, assesment_date TEXT, diagnosis INTEGER," +
            " doctor_name TEXT, investigation_advice TEXT, next_date TEXT, notes TEXT, " +
            "note_to_frontdesk TEXT, phy_id INTEGER, procedure INTEGER, prescription TEXT, " +
            "referral TEXT, treatment_advice TEXT, fresh INTEGER );";
    public static final String TABLE_NAME = "last_visit_summary";
    private static final String DIAGNOSIS = "diagnosis";
    private static final String DOCTOR_NAME = "doctor_name";
    private static final String INVESTIGATION_ADVICE = "investigation_advice";
    private static final String NEXT_DATE = "next_date";
    private static final String NOTES = "notes";
    private static final String NOTE_TO_FRONT_DESK = "note_to_frontdesk";
    /**
     * PHY_ID and USER_ID are public so other code can filter visits by these two columns. The
     * remaining column names are private.
     */
    public static final String PHY_ID = "phy_id";
    private static final String PROCEDURE = "procedure";
    private static final String PRESCRIPTION = "prescription";
    private static final String REFERRAL = "referral";
    private static final String TREATMENT_ADVICE = "treatment_advice";

    private static final String ASSESMENT_DATE = "assesment_date";
    public static final String USER_ID = "user_id";


    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    public LastVisitSummaryDAO(Context context, SQLiteDatabase db)
    {
        super(context, db);
    }

    /**
     * Reads only the row at the cursor's current position. The ids come back through the long
     * extractor and fresh through the boolean extractor, while every other column is read as text.
     */
    @Override
    public LastVisitSummaryData fromCursor(Cursor cursor) {
        LastVisitSummaryData data = new LastVisitSummaryData();
        data.setId(CursorUtils.extractLongOrNull(cursor, _ID));
        data.setUserId(CursorUtils.extractLongOrNull(cursor, USER_ID));
        data.setAssesmentDate(CursorUtils.extractStringOrNull(cursor, ASSESMENT_DATE));
        data.setDiagnosis(CursorUtils.extractStringOrNull(cursor, DIAGNOSIS));
        data.setDoctorName(CursorUtils.extractStringOrNull(cursor, DOCTOR_NAME));
        data.setInvestigationAdvice(CursorUtils.extractStringOrNull(cursor, INVESTIGATION_ADVICE));
        data.setNextDate(CursorUtils.extractStringOrNull(cursor, NEXT_DATE));
        data.setNotes(CursorUtils.extractStringOrNull(cursor, NOTES));
        data.setNoteToFrontDesk(CursorUtils.extractStringOrNull(cursor, NOTE_TO_FRONT_DESK));
        data.setPhyId(CursorUtils.extractLongOrNull(cursor, PHY_ID));
        data.setProcedure(CursorUtils.extractStringOrNull(cursor, PROCEDURE));
        data.setPrescription(CursorUtils.extractStringOrNull(cursor, PRESCRIPTION));
        data.setReferral(CursorUtils.extractStringOrNull(cursor, REFERRAL));
        data.setTreatmentAdvice(CursorUtils.extractStringOrNull(cursor, TREATMENT_ADVICE));
        data.setFresh(CursorUtils.extractBoolean(cursor,"fresh"));
        return data;
    }

    /**
     * No _id entry is put. On insert, SQLite assigns the rowid through INTEGER PRIMARY KEY. An
     * update built from these values leaves the stored _id unchanged, so the object's id is read
     * by fromCursor but never written from here.
     */
    @Override
    public ContentValues values(LastVisitSummaryData data) {
        ContentValues values = new ContentValues();
        values.put(USER_ID, data.getUserId());
        values.put(ASSESMENT_DATE, data.getAssesmentDate());
        values.put(DIAGNOSIS, data.getDiagnosis());
        values.put(DOCTOR_NAME, data.getDoctorName());
        values.put(INVESTIGATION_ADVICE, data.getInvestigationAdvice());
        values.put(NEXT_DATE, data.getNextDate());
        values.put(NOTES, data.getNotes());
        values.put(NOTE_TO_FRONT_DESK, data.getNoteToFrontDesk());
        values.put(PHY_ID, data.getPhyId());
        values.put(PROCEDURE, data.getProcedure());
        values.put(PRESCRIPTION, data.getPrescription());
        values.put(REFERRAL, data.getReferral());
        values.put(TREATMENT_ADVICE, data.getTreatmentAdvice());
        // fresh is written as 1 or 0 from the boolean and read back with extractBoolean in
        // fromCursor. The column name is a literal in both places, so both spellings must match
        // CREATE_SQL.
        values.put("fresh", data.isFresh() ? 1 : 0);
        return values;
    }

}

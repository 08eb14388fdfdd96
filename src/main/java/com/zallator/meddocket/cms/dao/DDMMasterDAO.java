/*
 * Maps DDMMasterData drug-and-diagnosis records to the md_and_ddm_master table and adds lookup
 * queries that feed suggestion lists. values() and fromCursor() convert between models and rows as
 * in the other DAOs, but here the id is written as well. The query methods build SQL text from
 * column names and trailing clauses supplied by the caller, bind the search values as ? arguments,
 * and walk the cursor from its first row. Every query closes its cursor in a finally block. The
 * distinct-value queries return plain strings and the rest return full models through
 * fromCursor(). Methods declaring DAOException wrap any failure in it, while the others let SQLite
 * errors reach the caller unchanged.
 */
package com.zallator.meddocket.cms.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallator.meddocket.cms.model.DDMMasterData;
import com.zallator.meddocket.cms.util.CursorUtils;
import com.zallator.meddocket.cms.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DDMMasterDAO extends BaseDAO<DDMMasterData> {
    public static final String TABLE_NAME = "md_and_ddm_master";
    private static final String TAG = "DDMMasterDAO";

    public static final String DIAGNOSIS_ID = "diagnosis_id";
    public static final String DIAGNOSIS = "diagnosis";
    public static final String DRUG_NAME = "drug_name";
    public static final String COMPOSITION = "composition";
    public static final String STRENGTH = "strength";
    public static final String UNIT = "unit";
    public static final String DOSE = "dose";
    public static final String DOSAGE_UNIT = "dosage_unit";
    public static final String DOSAGE_VALUE = "dosage_value";
    public static final String OTHER_DOSE = "other_dose";
    public static final String DURATION = "duration";
    public static final String DURATION_UNIT = "duration_unit";
    public static final String DURATION_VALUE = "duration_value";
    public static final String OTHER_DURATION = "other_duration";
    public static final String FREQUENCY = "frequency";
    public static final String FREQUENCY_UNIT = "frequency_unit";
    public static final String FREQUENCY_VALUE = "frequency_value";
    public static final String OTHER_FREQUENCY = "other_frequency";
    public static final String ROUTE = "route";
    public static final String FORM = "form";
    public static final String TRADE_NAME = "trade_name";
    public static final String CREATED_BY = "created_by";
    public static final String CLINIC_ID = "Clinic_id";
    public static final String MASTER_ID = "master_id";
    public static final String REMARKS = "remarks";
    public static final String DATE_CREATED = "date_created";
    public static final String MODIFIED_DATE = "modified_date";
    public static final String UPDATED_BY = "updated_by";


    /**
     * Compared with ddm_master, this table also keeps dosage and frequency units and values, the
     * other_* free-text fields, and the creator, clinic, master and updater ids. It has no fresh
     * flag.
     */
    public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " (" + ID + " INTEGER PRIMARY KEY, "
            + DIAGNOSIS_ID + " INTEGER, "
            + DIAGNOSIS + " TEXT, "
            + DRUG_NAME + " TEXT, "
            + COMPOSITION + " TEXT, "
            + STRENGTH + " TEXT, "
            + UNIT + " TEXT, "
            + DOSE + " TEXT, "
            + DOSAGE_UNIT + " TEXT, "
            + DOSAGE_VALUE + " TEXT, "
            + OTHER_DOSE + " TEXT, "
            + DURATION + " TEXT, "
            + DURATION_UNIT + " TEXT, "
            + DURATION_VALUE + " TEXT, "
            + OTHER_DURATION + " TEXT, "
            + FREQUENCY + " TEXT, "
            + FREQUENCY_UNIT + " TEXT, "
            + FREQUENCY_VALUE + " TEXT, "
            + OTHER_FREQUENCY + " TEXT, "
            + ROUTE + " TEXT, "
            + FORM + " TEXT, "
            + TRADE_NAME + " TEXT, "
            + CREATED_BY + " INTEGER, "
            + CLINIC_ID + " INTEGER, "
            + MASTER_ID + " INTEGER, "
            + REMARKS + " TEXT, "
            + DATE_CREATED + " TEXT, "
            + MODIFIED_DATE + " TEXT, "
            + UPDATED_BY + " INTEGER );";

    public DDMMasterDAO(Context context, SQLiteDatabase db) {
        super(context, db);
    }

    @Override
    public ContentValues values(DDMMasterData data) {
        ContentValues values = new ContentValues();
        // Unlike the other DAOs, the id is included, so writing these values sets _id to the
        // model's id. If that id is null it goes in as SQL NULL, and on insert SQLite then assigns
        // the rowid for the INTEGER PRIMARY KEY column.
        values.put(ID, data.getId());
        values.put(DIAGNOSIS_ID, data.getDiagnosisId());
        values.put(DIAGNOSIS, data.getDiagnosis());
        values.put(DRUG_NAME, data.getDrugName());
        values.put(COMPOSITION, data.getComposition());
        values.put(STRENGTH, data.getStrength());
        values.put(UNIT, data.getUnit());
        values.put(DOSE, data.getDose());

        values.put(DOSAGE_UNIT, data.getDosageUnit());
        values.put(DOSAGE_VALUE, data.getDosageValue());
        values.put(DURATION, data.getDuration());
        values.put(DURATION_UNIT, data.getDurationUnit());
        values.put(DURATION_VALUE, data.getDurationValue());
        values.put(FREQUENCY, data.getFrequency());
        values.put(FREQUENCY_UNIT, data.getFrequencyUnit());
        values.put(FREQUENCY_VALUE, data.getFrequencyValue());

        values.put(OTHER_FREQUENCY, data.getOtherFrequency());
        values.put(ROUTE, data.getRoute());
        values.put(FORM, data.getForm());
        values.put(TRADE_NAME, data.getTradeName());

        values.put(CREATED_BY, data.getCreatedBy());
        values.put(CLINIC_ID, data.getClinicId());
        values.put(MASTER_ID, data.getMasterId());
        values.put(OTHER_DOSE, data.getOtherDose());
        values.put(OTHER_DURATION, data.getOtherDuration());

        values.put(REMARKS, data.getRemarks());
        values.put(DATE_CREATED, data.getDateCreated());
        values.put(MODIFIED_DATE, data.getModifiedDate());
        values.put(UPDATED_BY, data.getUpdatedBy());
        return values;
    }

    @Override
    public DDMMasterData fromCursor(Cursor cursor) {
        // Reads the cursor's current row by column name and neither moves nor closes the cursor.
        // That stays the job of the query methods below, which call this inside their own loops.
        DDMMasterData data = new DDMMasterData();
        data.setId(CursorUtils.extractLongOrNull(cursor, ID));
        data.setDiagnosisId(CursorUtils.extractLongOrNull(cursor, DIAGNOSIS_ID));
        data.setDiagnosis(CursorUtils.extractStringOrNull(cursor, DIAGNOSIS));
        data.setDrugName(CursorUtils.extractStringOrNull(cursor, DRUG_NAME));
        data.setComposition(CursorUtils.extractStringOrNull(cursor, COMPOSITION));
        data.setStrength(CursorUtils.extractStringOrNull(cursor, STRENGTH));
        data.setUnit(CursorUtils.extractStringOrNull(cursor, UNIT));
        data.setDose(CursorUtils.extractStringOrNull(cursor, DOSE));

        data.setDosageUnit(CursorUtils.extractStringOrNull(cursor, DOSAGE_UNIT));
        data.setDosageValue(CursorUtils.extractStringOrNull(cursor, DOSAGE_VALUE));
        data.setDuration(CursorUtils.extractStringOrNull(cursor, DURATION));
        data.setDurationUnit(CursorUtils.extractStringOrNull(cursor, DURATION_UNIT));
        data.setDurationValue(CursorUtils.extractStringOrNull(cursor, DURATION_VALUE));
        data.setFrequency(CursorUtils.extractStringOrNull(cursor, FREQUENCY));
        data.setFrequencyUnit(CursorUtils.extractStringOrNull(cursor, FREQUENCY_UNIT));
        data.setFrequencyValue(CursorUtils.extractStringOrNull(cursor, FREQUENCY_VALUE));

        data.setOtherFrequency(CursorUtils.extractStringOrNull(cursor, OTHER_FREQUENCY));
        data.setRoute(CursorUtils.extractStringOrNull(cursor, ROUTE));
        data.setForm(CursorUtils.extractStringOrNull(cursor, FORM));
        data.setTradeName(CursorUtils.extractStringOrNull(cursor, TRADE_NAME));

        data.setCreatedBy(CursorUtils.extractLongOrNull(cursor, CREATED_BY));
        data.setClinicId(CursorUtils.extractLongOrNull(cursor, CLINIC_ID));
        data.setMasterId(CursorUtils.extractLongOrNull(cursor, MASTER_ID));
        data.setOtherDose(CursorUtils.extractStringOrNull(cursor, OTHER_DOSE));
        data.setOtherDuration(CursorUtils.extractStringOrNull(cursor, OTHER_DURATION));

        data.setRemarks(CursorUtils.extractStringOrNull(cursor, REMARKS));
        data.setDateCreated(CursorUtils.extractStringOrNull(cursor, DATE_CREATED));
        data.setModifiedDate(CursorUtils.extractStringOrNull(cursor, MODIFIED_DATE));
        data.setUpdatedBy(CursorUtils.extractLongOrNull(cursor, UPDATED_BY));
        return data;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Returns each distinct diagnosis whose searchField column equals searchValue, followed by
     * whatever orderByClause adds. searchField and orderByClause are pasted into the SQL text, so
     * they must be valid SQL, while searchValue is bound. For example, searchField "Clinic_id"
     * with orderByClause "order by diagnosis" gives: select distinct diagnosis from
     * md_and_ddm_master where Clinic_id = ? order by diagnosis.
     */
    public List<String> findAllDistinctDiagnosisByField(String searchField, String searchValue, String orderByClause) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select distinct " + DIAGNOSIS + " from " + getTableName() + " where " + searchField + " = ? " + StringUtils.safe(orderByClause), new String[]{searchValue});
            List<String> result = new ArrayList<>();
            // moveToFirst() returns false when there are no rows, so an empty result yields an
            // empty list rather than null.
            if (cursor.moveToFirst()) {
                do {
                    result.add(CursorUtils.extractStringOrNull(cursor, DIAGNOSIS));
                } while (cursor.moveToNext());
            }
            return result;
        } finally {
            // cursor is still null if rawQuery threw. The check keeps a NullPointerException here
            // from replacing the original error.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns distinct diagnoses whose searchField equals searchValue and whose diagnosisField
     * starts with diagnosisSimplifiedValue, sorted by diagnosis. The text in others goes right
     * after "order by diagnosis ", so it continues that clause. For example, "hyp" is bound as
     * "hyp%", which matches "hypertension" but not "chronic hypertension". SQLite's LIKE ignores
     * ASCII case by default.
     */
    public List<String> getAllDistinctDiagnosisSuggestionsByField(String searchField, String searchValue, String diagnosisField, String diagnosisSimplifiedValue, String others) {
        Cursor cursor = null;
        try {
            String rawQuery = "select distinct " + DIAGNOSIS + " from " + getTableName() + " where " + searchField + " = ? and " + diagnosisField + " like ? order by " + DIAGNOSIS + " " + StringUtils.safe(others);
            // The SQL is logged before binding, so the log shows ? placeholders rather than the
            // searched values.
            Log.d(TAG, rawQuery);
            cursor = db.rawQuery(rawQuery, new String[]{searchValue, diagnosisSimplifiedValue + "%"});
            List<String> result = new ArrayList<String>();
            if (cursor.moveToFirst()) {
                do {
                    result.add(CursorUtils.extractStringOrNull(cursor, DIAGNOSIS));
                } while (cursor.moveToNext());
            }
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the distinct forms of rows where either diagnosisField equals diagnosisValue or
     * IDField equals IDFieldValue; a row matching only one test is included. others is appended
     * directly after the OR. Because AND binds tighter than OR in SQL, an "and ..." condition in
     * others applies only to the IDField test.
     */
    public List<String> findAllDistinctFormByField(String diagnosisField, String diagnosisValue, String IDField, String IDFieldValue, String others) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select distinct " + FORM + " from " + getTableName() + " where " + diagnosisField + " = ?  or " + IDField + " = ? " + StringUtils.safe(others), new String[]{diagnosisValue, IDFieldValue});
            List<String> result = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    result.add(CursorUtils.extractStringOrNull(cursor, FORM));
                } while (cursor.moveToNext());
            }
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the first row whose searchField equals searchValue and whose drugNameField matches
     * drugNameSimplifiedValue under LIKE, or null when no row matches. No % is added, so the value
     * is matched whole unless the caller includes wildcards; without them LIKE is an equality test
     * that ignores ASCII case. There is no order by, so when several rows match, SQLite decides
     * which one comes first.
     */
    public DDMMasterData findFirstSuggessionByField(String searchField, String searchValue, String drugNameField, String drugNameSimplifiedValue) throws DAOException {
        Cursor cursor = null;
        try {
            String rawQuery = "select * from " + getTableName() + " where " + searchField + " = ? and " + drugNameField + " like ?";
            Log.d(TAG, rawQuery);
            cursor = db.rawQuery(rawQuery, new String[]{searchValue, drugNameSimplifiedValue});
            DDMMasterData data = null;
            if (cursor.moveToFirst()) {
                data = fromCursor(cursor);
            }
            return data;
        } catch (Exception e) {
            throw new DAOException(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }


    /**
     * Returns every row with the given diagnosis and simplified code where either fieldName or
     * drugNameField starts with drugNameSimplifiedValue, in ascending _id order. The parentheses
     * keep the OR inside both equality tests; without them, a row would match on the drugNameField
     * test alone.
     */
    public List<DDMMasterData> getSuggestionsFor(String diagnosisField, String diagnosisValue, String simplifiedCodeField, String simplifiedCodeValue,
                                                 String fieldName, String drugNameField, String drugNameSimplifiedValue) throws DAOException {
        Cursor cursor = null;
        try {
            String rawQuery = "select * from " + getTableName() + " where " + diagnosisField + " = ? and " + simplifiedCodeField + " = ? and (" + fieldName + " like ?  or " + drugNameField + " like ?) order by " + ID + " asc";
            Log.d(TAG, rawQuery);
            // Arguments follow placeholder order: diagnosis, code, then the same prefix twice. For
            // example, "par" is bound as "par%" for both LIKE tests.
            cursor = db.rawQuery(rawQuery, new String[]{diagnosisValue, simplifiedCodeValue, drugNameSimplifiedValue + "%", drugNameSimplifiedValue + "%"});
            List<DDMMasterData> list = new ArrayList<DDMMasterData>();
            if (cursor.moveToFirst()) {
                do {
                    DDMMasterData item = fromCursor(cursor);
                    list.add(item);
                } while (cursor.moveToNext());
            }
            return list;
        } catch (Exception e) {
            throw new DAOException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same query as the single-code version, except that the simplified code may equal any element
     * of simplifiedCodeValue. A null array makes the loop throw, and that error surfaces as a
     * DAOException.
     */
    public List<DDMMasterData> getSuggestionsFor(String diagnosisField, String diagnosisValue, String simplifiedCodeField, String[] simplifiedCodeValue,
                                                 String fieldName, String drugNameField, String drugNameSimplifiedValue) throws DAOException {
        Cursor cursor = null;
        try {

            // one bound placeholder per value of the "in" list
            StringBuilder placeholders = new StringBuilder();
            List<String> args = new ArrayList<String>();
            args.add(diagnosisValue);
            // For codes {"A","B","C"}, this builds "?,?,?" and args [diagnosisValue, "A", "B",
            // "C"], and the two prefix patterns are added after the loop. String.valueOf turns a
            // null element into the text "null".
            for (String value : simplifiedCodeValue) {
                if (placeholders.length() > 0) {
                    placeholders.append(",");
                }
                placeholders.append("?");
                args.add(String.valueOf(value));
            }
            // These two arguments come last because their ? marks follow the in list in the SQL
            // text.
            args.add(drugNameSimplifiedValue + "%");
            args.add(drugNameSimplifiedValue + "%");

            String rawQuery = "select * from " + getTableName() + " where " + diagnosisField + " = ? and " + simplifiedCodeField + " in (" + placeholders + ") and (" + fieldName + " like ?  or " + drugNameField + " like ?) order by " + ID + " asc";
            Log.d(TAG, rawQuery);
            cursor = db.rawQuery(rawQuery, args.toArray(new String[0]));
            List<DDMMasterData> list = new ArrayList<DDMMasterData>();
            if (cursor.moveToFirst()) {
                do {
                    DDMMasterData item = fromCursor(cursor);
                    list.add(item);
                } while (cursor.moveToNext());
            }
            return list;
        } catch (Exception e) {
            throw new DAOException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Returns all rows whose drugNameField is one of drugNameFieldSources and whose
     * formOfMedicineField equals formOfMedicineFieldSource, with others appended after those
     * tests. This method neither logs nor wraps errors, so a null array or an SQL error reaches
     * the caller as the original runtime exception.
     */
    public List<DDMMasterData> findAllByField(String drugNameField, String[] drugNameFieldSources, String formOfMedicineField, String formOfMedicineFieldSource, String others) {
        Cursor cursor = null;
        try {
            // one bound placeholder per value of the "in" list
            StringBuilder placeholders = new StringBuilder();
            List<String> args = new ArrayList<String>();
            // Each name gets its own ? so it is bound rather than pasted in. For example, two
            // names give "in (?,?)".
            for (String value : drugNameFieldSources) {
                if (placeholders.length() > 0) {
                    placeholders.append(",");
                }
                placeholders.append("?");
                args.add(String.valueOf(value));
            }
            // Added after the names because its ? follows the in list in the query.
            args.add(formOfMedicineFieldSource);
            cursor = db.rawQuery("select * from " + getTableName() + " where " + drugNameField + " in (" + placeholders + ") and " + formOfMedicineField + " = ? " + StringUtils.safe(others), args.toArray(new String[0]));
            List<DDMMasterData> result = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    result.add(fromCursor(cursor));
                } while (cursor.moveToNext());
            }
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Works like the five-argument version but also requires doseField to equal doseFieldValue.
     * Arguments are the names in order, then the form, then the dose, matching the positions of
     * the ? marks.
     */
    public List<DDMMasterData> findAllByField(String drugNameField, String[] drugNameFieldSources, String formOfMedicineField, String formOfMedicineFieldSource, String doseField, String doseFieldValue, String others) {
        Cursor cursor = null;
        try {
            // one bound placeholder per value of the "in" list
            StringBuilder placeholders = new StringBuilder();
            List<String> args = new ArrayList<String>();
            for (String value : drugNameFieldSources) {
                if (placeholders.length() > 0) {
                    placeholders.append(",");
                }
                placeholders.append("?");
                args.add(String.valueOf(value));
            }
            args.add(formOfMedicineFieldSource);
            // The dose is bound last because its ? is the final one before the appended others
            // text.
            args.add(doseFieldValue);
            cursor = db.rawQuery("select * from " + getTableName() + " where " + drugNameField + " in (" + placeholders + ") and " + formOfMedicineField + " = ?  and " + doseField + " = ? " + StringUtils.safe(others), args.toArray(new String[0]));
            List<DDMMasterData> result = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    result.add(fromCursor(cursor));
                } while (cursor.moveToNext());
            }
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}

/*
 * Maps DDMMasterData drug records to the ddm_master table, which holds drug, dose, duration,
 * frequency, route and form details plus a fresh flag. CREATE_SQL creates the table. values()
 * flattens a model into column values for writing, and fromCursor() rebuilds a model from the
 * cursor's current row. getTableName() points the inherited operations at ddm_master. The same
 * model class is also stored by DDMMasterDAO in a different table with a different column set, so
 * each DAO fills only the model fields that its own table has.
 */
package com.zallator.meddocket.cms.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallator.meddocket.cms.model.DDMMasterData;
import com.zallator.meddocket.cms.util.CursorUtils;

public class DDMDAO extends BaseDAO<DDMMasterData> {
    public static final String TABLE_NAME = "ddm_master";
    private static final String TAG = "DDMDAO";

    /**
     * These names are shared by CREATE_SQL, values() and fromCursor(). A column written or read
     * under a name that is absent from the created table makes SQLite reject the operation, so
     * keep all three in step.
     */
    public static final String DDM_DRUG_ID = "ddm_drug_id";
    public static final String PHY_ID = "phy_id";
    public static final String USER_ID = "user_id";
    public static final String DIAGNOSIS = "diagnosis";
    public static final String ICD_CODE = "icd_code";
    public static final String DRUG_NAME = "drug_name";
    public static final String COMPOSITION = "composition";
    public static final String STRENGTH = "strength";
    public static final String UNIT = "unit";
    public static final String DOSE = "dose";
    public static final String DURATION = "duration";
    public static final String DURATION_UNIT = "duration_unit";
    public static final String DURATION_VALUE = "duration_value";
    public static final String FREQUENCY = "frequency";
    public static final String ROUTE = "route";
    public static final String FORM = "form";
    public static final String TRADE_NAME = "trade_name";
    public static final String REMARKS = "remarks";
    public static final String TOTAL_QUANTITY = "total_quantity";
    public static final String CREATED_BY = "created_by";
    public static final String CLINIC_ID = "Clinic_id";
    public static final String MASTER_ID = "master_id";
    public static final String OTHER_DOSE = "other_dose";
    public static final String OTHER_DURATION = "other_duration";
    public static final String DATE_CREATED = "date_created";
    public static final String MODIFIED_DATE = "modified_date";
    public static final String UPDATED_BY = "updated_by";
    public static final String DIAGNOSIS_ID = "diagnosis_id";
    public static final String OTHER_FREQUENCY = "other_frequency";
    public static final String DOSAGE_VALUE = "dosage_value";
    public static final String DOSAGE_UNIT = "dosage_unit";
    public static final String FREQUENCY_VALUE = "frequency_value";
    public static final String FREQUENCY_UNIT = "frequency_unit";

        /**
         * Unlike the other columns here, the fresh flag has no boolean type in SQLite, so it is
         * declared INTEGER and holds 0 or 1.
         */
        public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " (" + ID + " INTEGER PRIMARY KEY, "
                + DDM_DRUG_ID + " INTEGER, "
                + PHY_ID + " INTEGER, "
                + USER_ID + " INTEGER, "
                + DIAGNOSIS + " TEXT, "
                + ICD_CODE + " TEXT, "
                + DRUG_NAME + " TEXT, "
                + COMPOSITION + " TEXT, "
                + STRENGTH + " TEXT, "
                + UNIT + " TEXT, "
                + DOSE + " TEXT, "
                + DURATION + " TEXT, "
                + DURATION_UNIT + " INTEGER, "
                + DURATION_VALUE + " TEXT, "
                + FREQUENCY + " TEXT, "
                + ROUTE + " TEXT, "
                + FORM + " TEXT, "
                + TRADE_NAME + " TEXT, "
                + REMARKS + " TEXT, "
                + TOTAL_QUANTITY + " TEXT, "
                + DATE_CREATED + " TEXT, "
                + MODIFIED_DATE + " TEXT, "
                + FRESH + " INTEGER );";
    public DDMDAO(Context context, SQLiteDatabase db) {
            super(context, db);
        }

        @Override
        public ContentValues values(DDMMasterData data) {
            // _id is left out, so writing these values never sets the model's id on the row.
            ContentValues values = new ContentValues();
            values.put(DDM_DRUG_ID, data.getDdmDrugId());
            values.put(PHY_ID, data.getPhyId());
            values.put(USER_ID, data.getUserId());
            values.put(DIAGNOSIS, data.getDiagnosis());
            values.put(ICD_CODE, data.getIcdCode());
            values.put(DRUG_NAME, data.getDrugName());
            values.put(COMPOSITION, data.getComposition());
            values.put(STRENGTH, data.getStrength());
            values.put(UNIT, data.getUnit());
            values.put(DOSE, data.getDose());

            // Duration is stored in three columns: the free-text duration, its value and its unit.
            // Each is written as the model returns it.
            values.put(DURATION, data.getDuration());
            values.put(DURATION_VALUE, data.getDurationValue());
            values.put(DURATION_UNIT, data.getDurationUnit());
            values.put(FREQUENCY, data.getFrequency());
            values.put(ROUTE, data.getRoute());
            values.put(FORM, data.getForm());
            values.put(TRADE_NAME, data.getTradeName());
            values.put(REMARKS, data.getRemarks());
            values.put(TOTAL_QUANTITY, data.getTotalQuantity());
            values.put(DATE_CREATED, data.getDateCreated());
            values.put(MODIFIED_DATE, data.getModifiedDate());
            // SQLite has no boolean type, so true is stored as 1 and false as 0. fromCursor()
            // reverses this through extractBoolean.
            values.put(FRESH, data.isFresh() ? 1 : 0);
            return values;
        }

        @Override
        public DDMMasterData fromCursor(Cursor cursor) {
            // Reads by column name from the row the cursor is already on, without moving it. The
            // caller must position the cursor first, for example with moveToFirst(), and close it
            // afterwards.
            DDMMasterData data = new DDMMasterData();
            data.setId(CursorUtils.extractLongOrNull(cursor, ID));
            data.setDdmDrugId(CursorUtils.extractLongOrNull(cursor, DDM_DRUG_ID));
            data.setPhyId(CursorUtils.extractLongOrNull(cursor, PHY_ID));
            data.setUserId(CursorUtils.extractLongOrNull(cursor, USER_ID));
            data.setDiagnosis(CursorUtils.extractStringOrNull(cursor, DIAGNOSIS));
            data.setIcdCode(CursorUtils.extractStringOrNull(cursor, ICD_CODE));
            data.setDrugName(CursorUtils.extractStringOrNull(cursor, DRUG_NAME));
            data.setComposition(CursorUtils.extractStringOrNull(cursor, COMPOSITION));
            data.setStrength(CursorUtils.extractStringOrNull(cursor, STRENGTH));
            data.setUnit(CursorUtils.extractStringOrNull(cursor, UNIT));
            data.setDose(CursorUtils.extractStringOrNull(cursor, DOSE));

            data.setDuration(CursorUtils.extractStringOrNull(cursor, DURATION));
            data.setDurationValue(CursorUtils.extractStringOrNull(cursor, DURATION_VALUE));
            data.setDurationUnit(CursorUtils.extractStringOrNull(cursor, DURATION_UNIT));
            data.setFrequency(CursorUtils.extractStringOrNull(cursor, FREQUENCY));
            data.setRoute(CursorUtils.extractStringOrNull(cursor, ROUTE));
            data.setForm(CursorUtils.extractStringOrNull(cursor, FORM));
            data.setTradeName(CursorUtils.extractStringOrNull(cursor, TRADE_NAME));
            data.setRemarks(CursorUtils.extractStringOrNull(cursor, REMARKS));
            data.setTotalQuantity(CursorUtils.extractStringOrNull(cursor, TOTAL_QUANTITY));
            data.setDateCreated(CursorUtils.extractStringOrNull(cursor, DATE_CREATED));
            data.setModifiedDate(CursorUtils.extractStringOrNull(cursor, MODIFIED_DATE));
            // Turns the 1/0 stored by values() back into the model's fresh flag.
            data.setFresh(CursorUtils.extractBoolean(cursor, FRESH));
            return data;
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

}

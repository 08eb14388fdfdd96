/*
 * Maps DDMMasterData objects to rows of the temp_ddm_master SQLite table and back. BaseDAO holds
 * the context and database, and this class supplies the table name, the CREATE statement,
 * fromCursor for reading the current row and values for writing one. A column has to be named
 * consistently in CREATE_SQL, fromCursor and values, or reads and writes of it fail or lose data.
 * The fresh flag is kept as an INTEGER holding 1 or 0 and turned back into a boolean on read.
 */
package com.zallator.meddocket.cms.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import static android.provider.BaseColumns._ID;
import android.provider.BaseColumns;

import com.zallator.meddocket.cms.model.DDMMasterData;
import com.zallator.meddocket.cms.util.CursorUtils;

/**
 * Rows are keyed locally by _ID; the ddm, drug, physician and user ids are plain INTEGER columns
 * with no constraint linking them.
 */
public class TempDDMDAO extends BaseDAO<DDMMasterData> {

    public static final String TABLE_NAME = "temp_ddm_master";

    public static final String MASTER_ID = "master_id";

    public static final String DIAGNOSIS_ID = "diagnosis_id";

    public static final String USER_ID = "user_id";

    public static final String CLINIC_ID = "Clinic_id";

    public static final String COMPOSITION = "composition";

    public static final String DOSAGE_VALUE = "dosage_value";

    public static final String DOSAGE_UNIT = "dosage_unit";

    public static final String FREQUENCY = "frequency";

    public static final String OTHER_DOSE = "other_dose";

    public static final String OTHER_FREQUENCY = "other_frequency";

    public static final String OTHER_DURATION = "other_duration";

    public static final String FORM = "form";

    public static final String TRADE_NAME = "trade_name";

    public static final String REMARKS = "remarks";

    public static final String CREATED_BY = "created_by";

    public static final String UPDATED_BY = "updated_by";

    public static final String DATE_CREATED = "date_created";

    private static final String TAG = "DDMDAO";


    public static final String DDM_DRUG_ID = "ddm_drug_id";

    public static final String PHY_ID = "phy_id";

    public static final String DDM_ID = "ddm_id";

    public static final String DIAGNOSIS = "diagnosis";

    public static final String ICD_CODE = "icd_code";

    public static final String DRUG_NAME = "drug_name";

    public static final String UNIT = "unit";

    public static final String STRENGTH = "strength";

    public static final String DOSE = "dose";

    public static final String FREQUENCY_VALUE = "frequency_value";

    public static final String FREQUENCY_UNIT = "frequency_unit";

    public static final String DURATION = "duration";

    public static final String DURATION_VALUE = "duration_value";

    public static final String DURATION_UNIT = "duration_unit";

    public static final String ROUTE = "route";

    public static final String TOTAL_QUANTITY = "total_quantity";

    public static final String MODIFIED_DATE = "modified_date";

    /**
     * The DDL creates exactly the columns that fromCursor reads and values writes. _ID is declared
     * INTEGER PRIMARY KEY, which in SQLite makes it the rowid, so SQLite assigns it when an insert
     * leaves it out. FRESH is not declared here and is referenced unqualified, so it comes from
     * the BaseDAO hierarchy.
     */
    public static final String CREATE_SQL = "CREATE TABLE temp_ddm_master (" +
            "" + BaseColumns._ID + " INTEGER PRIMARY KEY, " +
            DDM_DRUG_ID + " INTEGER, " +
            PHY_ID + " INTEGER, " +
            DDM_ID + " INTEGER, " +
            USER_ID + " INTEGER, " +
            DIAGNOSIS + " TEXT, " +
            ICD_CODE + " TEXT, " +
            DRUG_NAME + " TEXT, " +
            COMPOSITION + " TEXT, " +
            STRENGTH + " TEXT, " +
            UNIT + " TEXT, " +

            DOSE + " TEXT, " +
            DURATION + " TEXT, " +
            DURATION_UNIT + " INTEGER, " +
            DURATION_VALUE + " TEXT, " +
            FREQUENCY + " TEXT, " +
            ROUTE + " TEXT, " +
            FORM + " TEXT, " +
            TRADE_NAME + " TEXT, " +
            REMARKS + " TEXT, " +
            TOTAL_QUANTITY + " TEXT, " +
            DATE_CREATED + " TEXT, " +
            MODIFIED_DATE + " TEXT, " +
            FRESH + " INTEGER );";


    /**
     * BaseDAO keeps the context and the open database; this class opens and closes neither.
     */
    public TempDDMDAO(Context context, SQLiteDatabase db) {
        super(context, db);
    }

    @Override
    public DDMMasterData fromCursor(Cursor cursor) {

        DDMMasterData model = new DDMMasterData();

        // The model gets the local row key back here even though values never writes it.
        model.setId(CursorUtils.extractLongOrNull(cursor, _ID));

        model.setDdmDrugId(CursorUtils.extractLongOrNull(cursor, DDM_DRUG_ID));
        model.setPhyId(CursorUtils.extractLongOrNull(cursor, PHY_ID));
        model.setDdmId(CursorUtils.extractLongOrNull(cursor, DDM_ID));
        model.setUserId(CursorUtils.extractLongOrNull(cursor, USER_ID));
        model.setDiagnosis(CursorUtils.extractStringOrNull(cursor, DIAGNOSIS));
        model.setIcdCode(CursorUtils.extractStringOrNull(cursor, ICD_CODE));
        model.setDrugName(CursorUtils.extractStringOrNull(cursor, DRUG_NAME));
        model.setComposition(CursorUtils.extractStringOrNull(cursor, COMPOSITION));
        model.setStrength(CursorUtils.extractStringOrNull(cursor, STRENGTH));
        model.setUnit(CursorUtils.extractStringOrNull(cursor, UNIT));

        model.setDose(CursorUtils.extractStringOrNull(cursor, DOSE));
        model.setDuration(CursorUtils.extractStringOrNull(cursor, DURATION));
        model.setDurationValue(CursorUtils.extractStringOrNull(cursor, DURATION_VALUE));
        model.setDurationUnit(CursorUtils.extractStringOrNull(cursor, DURATION_UNIT));
        model.setFrequency(CursorUtils.extractStringOrNull(cursor, FREQUENCY));
        model.setRoute(CursorUtils.extractStringOrNull(cursor, ROUTE));
        model.setForm(CursorUtils.extractStringOrNull(cursor, FORM));
        model.setTradeName(CursorUtils.extractStringOrNull(cursor, TRADE_NAME));
        model.setRemarks(CursorUtils.extractStringOrNull(cursor, REMARKS));
        model.setTotalQuantity(CursorUtils.extractStringOrNull(cursor, TOTAL_QUANTITY));
        model.setDateCreated(CursorUtils.extractStringOrNull(cursor, DATE_CREATED));
        model.setModifiedDate(CursorUtils.extractStringOrNull(cursor, MODIFIED_DATE));
        // Counterpart of the 1/0 written in values: a stored 1 comes back as true.
        model.setFresh(CursorUtils.extractBoolean(cursor, FRESH));

        return model;
    }

    @Override
    public ContentValues values(DDMMasterData model) {

        ContentValues vals = new ContentValues();

        vals.put(DDM_DRUG_ID, model.getDdmDrugId());
        vals.put(PHY_ID, model.getPhyId());
        vals.put(DDM_ID, model.getDdmId());
        vals.put(USER_ID, model.getUserId());
        vals.put(DIAGNOSIS, model.getDiagnosis());
        vals.put(ICD_CODE, model.getIcdCode());
        vals.put(DRUG_NAME, model.getDrugName());
        vals.put(COMPOSITION, model.getComposition());
        vals.put(STRENGTH, model.getStrength());
        vals.put(UNIT, model.getUnit());

        vals.put(DOSE, model.getDose());
        vals.put(DURATION, model.getDuration());
        vals.put(DURATION_VALUE, model.getDurationValue());
        vals.put(DURATION_UNIT, model.getDurationUnit());
        vals.put(FREQUENCY, model.getFrequency());
        vals.put(ROUTE, model.getRoute());
        vals.put(FORM, model.getForm());
        vals.put(TRADE_NAME, model.getTradeName());
        vals.put(REMARKS, model.getRemarks());
        vals.put(TOTAL_QUANTITY, model.getTotalQuantity());
        vals.put(DATE_CREATED, model.getDateCreated());
        vals.put(MODIFIED_DATE, model.getModifiedDate());

        // ContentValues has no boolean-to-integer mapping for this column, so the flag is written
        // explicitly, e.g. isFresh() true is stored as 1 and false as 0.
        vals.put(FRESH, model.isFresh() ? 1 : 0);


        return vals;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}

/*
 * Supplies BaseDAO with the mapping between ConsultationFeesData objects and rows of the
 * consultation_fees table. CREATE_SQL defines the table. values() turns a model into column values
 * for writing, fromCursor() rebuilds a model from the cursor's current row, and getTableName()
 * names the table the inherited operations act on. All of these must use the same column names, so
 * a new column has to be added to every one of them.
 */
package com.zallator.meddocket.cms.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallator.meddocket.cms.model.ConsultationFeesData;
import com.zallator.meddocket.cms.util.CursorUtils;

public class ConsultationFeesDAO extends BaseDAO<ConsultationFeesData> {

    public static final String TABLE_NAME = "consultation_fees";
    private static final String TAG = "ConsultationFeesDAO";

    public static final String DOCTOR_USER_ID = "doctor_user_id";
    private static final String CONSULTATION_FEE = "consultation_fee";
    private static final String FOLLOW_CONSULTATION_FEE = "follow_consultation_fee";
    private static final String REMARKS = "remarks";
    private static final String DATE_CREATED = "date_created";


    /**
     * Both fee columns are INTEGER, so fees are kept as whole numbers. _id is INTEGER PRIMARY KEY,
     * which SQLite treats as the table's rowid.
     */
    public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " (" + ID + " INTEGER PRIMARY KEY, "
            + DOCTOR_USER_ID + " INTEGER, "
            + CONSULTATION_FEE + " INTEGER, "
            + FOLLOW_CONSULTATION_FEE + " INTEGER, "
            + REMARKS + " TEXT, "
            + DATE_CREATED + " TEXT );";

    public ConsultationFeesDAO(Context context, SQLiteDatabase db) {
        super(context, db);
    }

    @Override
    public ContentValues values(ConsultationFeesData data) {
        // _id is not put here, so these values on their own never change which row a record is
        // keyed by.
        ContentValues values = new ContentValues();
        values.put(DOCTOR_USER_ID, data.getDoctorUserId());
        values.put(CONSULTATION_FEE, data.getConsultationFee());
        values.put(FOLLOW_CONSULTATION_FEE, data.getFollowConsultationFee());
        values.put(REMARKS, data.getRemarks());
        values.put(DATE_CREATED, data.getDateCreated());

        return values;
    }

    @Override
    public ConsultationFeesData fromCursor(Cursor cursor) {
        ConsultationFeesData data = new ConsultationFeesData();
        // Columns are looked up by name, so any query whose cursor is passed here must select all
        // six columns, as select * does. The cursor is read at its current position and is not
        // moved.
        data.setId(CursorUtils.extractLongOrNull(cursor, ID));
        data.setDoctorUserId(CursorUtils.extractLongOrNull(cursor, DOCTOR_USER_ID));
        data.setConsultationFee(CursorUtils.extractLongOrNull(cursor, CONSULTATION_FEE));
        data.setFollowConsultationFee(CursorUtils.extractLongOrNull(cursor, FOLLOW_CONSULTATION_FEE));
        data.setRemarks(CursorUtils.extractStringOrNull(cursor, REMARKS));
        data.setDateCreated(CursorUtils.extractStringOrNull(cursor, DATE_CREATED));
        return data;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

}

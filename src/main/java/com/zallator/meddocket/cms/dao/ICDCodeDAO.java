/*
 * Maps rows of the icd_code SQLite table to ICDCodeData objects and back, through the overrides
 * BaseDAO requires. fromCursor reads the row under the cursor by column name, and values builds
 * the ContentValues for a write. getSuggestionsFor returns every row whose chosen column contains
 * a given text. The column constants keep CREATE_SQL, the reader and the writer on the same
 * spellings.
 */
package com.zallator.meddocket.cms.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import static android.provider.BaseColumns._ID;
import android.util.Log;

import com.zallator.meddocket.cms.model.ICDCodeData;
import com.zallator.meddocket.cms.util.CursorUtils;

import java.util.ArrayList;
import java.util.List;

public class ICDCodeDAO extends BaseDAO<ICDCodeData>
{

    private static final String TAG = "ICDCodeDAO";
    /**
     * _id is INTEGER PRIMARY KEY, so it aliases the SQLite rowid. is_deleted holds the deleted
     * flag as 1 or 0.
     */
    public static final String CREATE_SQL = "CREATE TABLE icd_code " +
            "(_id INTEGER PRIMARY KEY, diagnosis TEXT, icd_code TEXT," +
            " order_no TEXT, short_description TEXT, date_created TEXT, date_modified TEXT, is_deleted INTEGER );";
    public static final String TABLE_NAME = "icd_code";

    public static final String DIAGNOSIS = "diagnosis";
    public static final String SHORT_DESCRIPTION = "short_description";
    private static final String DATE_MODIFIED = "date_modified";
    private static final String DATE_CREATED = "date_created";
    public static final String ORDER_NO = "order_no";
    private static final String ICD_CODE = "icd_code";
    private static final String IS_DELETED = "is_deleted";


    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    public ICDCodeDAO(Context context, SQLiteDatabase db)
    {
        super(context, db);
    }



    /**
     * Reads only the row at the cursor's current position and never moves the cursor, so the
     * caller drives iteration. Each value is looked up by column name, so the column order in the
     * query does not matter.
     */
    @Override
    public ICDCodeData fromCursor(Cursor cursor) {
        ICDCodeData data = new ICDCodeData();
        data.setId(CursorUtils.extractLongOrNull(cursor, _ID));
        data.setDiagnosis(CursorUtils.extractStringOrNull(cursor, DIAGNOSIS));
        data.setIcdCode(CursorUtils.extractStringOrNull(cursor, ICD_CODE));
        data.setOrderNo(CursorUtils.extractStringOrNull(cursor, ORDER_NO));
        data.setShortDescription(CursorUtils.extractStringOrNull(cursor, SHORT_DESCRIPTION));
        data.setDateCreated(CursorUtils.extractStringOrNull(cursor, DATE_CREATED));
        data.setDateModified(CursorUtils.extractStringOrNull(cursor, DATE_MODIFIED));
        data.setDeleted(CursorUtils.extractBoolean(cursor,IS_DELETED));
        return data;
    }

    @Override
    public ContentValues values(ICDCodeData data) {
        ContentValues values = new ContentValues();
        // If the id is null, an insert of these values leaves _id NULL, and SQLite then assigns a
        // new rowid because _id is INTEGER PRIMARY KEY.
        values.put(_ID, data.getId());
        values.put(DIAGNOSIS, data.getDiagnosis());
        values.put(ICD_CODE, data.getIcdCode());
        values.put(ORDER_NO, data.getOrderNo());
        values.put(SHORT_DESCRIPTION, data.getShortDescription());
        values.put(DATE_CREATED, data.getDateCreated());
        values.put(DATE_MODIFIED, data.getDateModified());
        values.put(IS_DELETED, data.isDeleted() ? 1 : 0);
        return values;
    }

    /**
     * The text is wrapped in % on both sides, so it matches anywhere in the column, not only at
     * the start. For "fev" the argument is "%fev%", which matches "Typhoid fever". A null prefix
     * becomes the text "%null%", and any % or _ in the prefix act as wildcards because they are
     * not escaped. attributeName goes into the SQL as is, so it must be a column of this table.
     * Results come back in ascending _id order.
     */
    @Override
    public List<ICDCodeData> getSuggestionsFor(String attributeName,String prefix)
    {
        Cursor cursor = null;
        try {
            String query = "select * from "+getTableName()+ " where "+attributeName+ " like ?  order by _id asc";
            Log.d(TAG, query);
            cursor = db.rawQuery(query, new String[]{"%"+prefix+"%"});
            List<ICDCodeData> response = new ArrayList<ICDCodeData>();
            if(cursor.moveToFirst()){
                do{
                    response.add(fromCursor(cursor));
                }while(cursor.moveToNext());
            }
            return response;
        }
        finally {
            // The finally block closes the cursor whether the loop finishes or the query or
            // mapping throws.
            if (cursor != null)
                cursor.close();
        }
    }


}

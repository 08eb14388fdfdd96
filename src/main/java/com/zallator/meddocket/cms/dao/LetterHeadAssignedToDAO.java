/*
 * Maps rows of the letter_head_assigned_to SQLite table to AssignToData objects and back. Each row
 * holds an _id, an assigned_to id, a type text and a fresh flag. findAllByMultipleValues is
 * overridden to build a quoted IN list, so rows for several values of one column come back from a
 * single query.
 */
package com.zallator.meddocket.cms.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import static android.provider.BaseColumns._ID;
import android.util.Log;

import com.zallator.meddocket.cms.model.AssignToData;
import com.zallator.meddocket.cms.util.CursorUtils;

import java.util.ArrayList;
import java.util.List;

public class LetterHeadAssignedToDAO extends BaseDAO<AssignToData>
{

    private static final String TAG = "LetterHeadAssignedToDAO";
    /**
     * _id is a plain INTEGER here, not a primary key. The table therefore accepts several rows
     * with the same _id, and an insert with a null id stores NULL instead of getting a new rowid.
     */
    public static final String CREATE_SQL = "CREATE TABLE letter_head_assigned_to " +
            "(_id INTEGER, assigned_to INTEGER, type TEXT, fresh INTEGER );";
    public static final String TABLE_NAME = "letter_head_assigned_to";
    public static final String ASSIGNED_TO = "assigned_to";
    private static final String TYPE = "type";


    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    public LetterHeadAssignedToDAO(Context context, SQLiteDatabase db)
    {
        super(context, db);
    }

    @Override
    public AssignToData fromCursor(Cursor cursor) {
        AssignToData data = new AssignToData();
        data.setId(CursorUtils.extractLongOrNull(cursor, _ID));
        data.setAssignedTo(CursorUtils.extractLongOrNull(cursor, ASSIGNED_TO));
        data.setType(CursorUtils.extractStringOrNull(cursor, TYPE));
        data.setFresh(CursorUtils.extractBoolean(cursor,"fresh"));
        return data;
    }

    @Override
    public ContentValues values(AssignToData data) {
        ContentValues values = new ContentValues();
        values.put(_ID, data.getId());
        values.put(ASSIGNED_TO, data.getAssignedTo());
        values.put(TYPE, data.getType());
        values.put("fresh", data.isFresh() ? 1 : 0);
        return values;
    }

    /**
     * Each value becomes a quoted SQL literal, and the literals are joined with commas; for {"7",
     * "a'b"} the list is '7','a''b'. A null entry becomes the text 'null' through String.valueOf.
     * A null or empty array gives in (), which SQLite accepts and which matches no row. columnName
     * goes into the SQL unquoted, so it must be a column of this table.
     */
    @Override
    public List<AssignToData> findAllByMultipleValues(String columnName, String[] values)
    {
        Cursor cursor = null;
        try {
            StringBuilder sb = new StringBuilder();
            if(values!=null) {
                for (String value : values) {
                    // The comma is added before every value except the first, so the list never
                    // ends with a trailing comma.
                    if (sb.length() > 0) {
                        sb.append(',');
                    }
                    sb.append("'");
                    // single quotes are doubled so a value cannot end the SQL literal
                    sb.append(String.valueOf(value).replace("'", "''"));
                    sb.append("'");
                }
            }
            String query = "select * from "+getTableName()+ " where "+columnName+" in ("+sb.toString()+")";
            Log.d(TAG, query);
            // No bind arguments are passed, because the values are already written into the SQL as
            // literals.
            cursor = db.rawQuery(query, null);
            List<AssignToData> response = new ArrayList<AssignToData>();
            if(cursor.moveToFirst()){
                do{
                    response.add(fromCursor(cursor));
                }while(cursor.moveToNext());
            }
            return response;
        }
        finally {
            if(cursor!=null)
                cursor.close();
        }
    }

}

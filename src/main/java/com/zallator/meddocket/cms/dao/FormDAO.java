/*
 * Maps FormData objects to and from rows of the "forms" SQLite table, and supplies the table name
 * and CREATE statement as overrides of BaseDAO. Columns are read by name, so their order in
 * CREATE_SQL does not affect fromCursor.
 */
package com.zallator.meddocket.cms.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallator.meddocket.cms.model.FormData;
import com.zallator.meddocket.cms.util.CursorUtils;

public class FormDAO extends BaseDAO<FormData> {

    public static final String TABLE_NAME = "forms";

    public static final String FORM_ID = "form_id";
    public static final String FORM = "form";

    private static final String TAG = FormDAO.class.getSimpleName();

    /**
     * _id is an INTEGER PRIMARY KEY, so it is SQLite's rowid. values() never puts _id, so an
     * insert made with those values gets a new key from SQLite.
     */
    public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
            + "_id INTEGER PRIMARY KEY, "
            + FORM_ID + " INTEGER, "
            + FORM + " TEXT "
            + ");";

    public FormDAO(Context context, SQLiteDatabase db) {
        super(context, db);
    }

    @Override
    public FormData fromCursor(Cursor cursor) {
        FormData formData = new FormData();

        formData.setId(CursorUtils.extractLongOrNull(cursor, "_id"));
        formData.setFormId(CursorUtils.extractLongOrNull(cursor, FORM_ID));
        formData.setForm(CursorUtils.extractStringOrNull(cursor, FORM));

        return formData;
    }

    @Override
    public ContentValues values(FormData formData) {
        ContentValues values = new ContentValues();

        // A null getter result goes in as SQL NULL, and fromCursor reads it back through the
        // OrNull extractors.
        values.put(FORM_ID, formData.getFormId());
        values.put(FORM, formData.getForm());

        return values;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}

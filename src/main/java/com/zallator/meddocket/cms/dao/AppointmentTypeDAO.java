/*
 * Maps the appointment-type lookup table to AppointmentData objects, reading and writing only the
 * row id, type id, type name and fresh flag.
 */
package com.zallator.meddocket.cms.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallator.meddocket.cms.model.AppointmentData;
import com.zallator.meddocket.cms.util.CursorUtils;

public class AppointmentTypeDAO extends BaseDAO<AppointmentData> {

    public static final String TABLE_NAME = "appointment_type";
    private static final String TAG = "AppointmentDAO";
    public static final String APP_TYPE_ID = "app_type_id";
    private static final String APP_TYPE = "app_type";

    /**
     * fresh is stored as INTEGER 1 or 0, matching the conversion in fromCursor and values.
     */
    public static final String CREATE_SQL = "CREATE TABLE appointment_type ("
            + "_id INTEGER PRIMARY KEY, "
            + "app_type_id INTEGER, "
            + "app_type TEXT, "
            + "fresh INTEGER );";

    public AppointmentTypeDAO(Context context, SQLiteDatabase db) {
        super(context, db);
    }

    @Override
    public AppointmentData fromCursor(Cursor c) {
    	AppointmentData data = new AppointmentData();
        data.setId(CursorUtils.extractLongOrNull(c, "_id"));
        data.setAppType(CursorUtils.extractStringOrNull(c, APP_TYPE));
        data.setAppTypeId(CursorUtils.extractLongOrNull(c, APP_TYPE_ID));
        data.setFresh(CursorUtils.extractBoolean(c, "fresh"));
        return data;
    }

    @Override
    public ContentValues values(AppointmentData data) {
        ContentValues values = new ContentValues();
        values.put("_id", data.getId());
        values.put(APP_TYPE_ID, data.getAppTypeId());
        values.put(APP_TYPE, data.getAppType());
        values.put("fresh", data.isFresh() ? 1 : 0);
        return values;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}

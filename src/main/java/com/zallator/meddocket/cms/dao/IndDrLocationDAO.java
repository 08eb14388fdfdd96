/*
 * Maps rows of the ind_dr_location SQLite table to DrLocationData objects and back. Each row ties
 * a user_id to a location with a color, seven days of time slots stored as plain text, a deleted
 * flag, creation and modification text, and a fresh flag. fromCursor and values mirror each other
 * over the same 37 columns. A column added to CREATE_SQL therefore needs a constant, a read line
 * and a put line before it round-trips. Booleans travel as 1 or 0 in INTEGER columns.
 */
package com.zallator.meddocket.cms.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import static android.provider.BaseColumns._ID;

import com.zallator.meddocket.cms.model.DrLocationData;
import com.zallator.meddocket.cms.util.CursorUtils;

public class IndDrLocationDAO extends BaseDAO<DrLocationData>
{

    /**
     * Each of the seven days, from sun to sat, has four TEXT time columns: frm_time1, frm_time2,
     * to_time1 and to_time2. Together they make 28 of the 37 columns. The code keeps them as
     * strings and does no parsing or range checks on them.
     */
    public static final String CREATE_SQL = "CREATE TABLE ind_dr_location " +
            "(_id INTEGER PRIMARY KEY, user_id INTEGER, " +
            "location_id TEXT, location TEXT, color TEXT, sun_frm_time1 TEXT, sun_frm_time2 TEXT, sun_to_time1 TEXT, sun_to_time2 TEXT, mon_frm_time1 TEXT, mon_frm_time2 TEXT, mon_to_time1 TEXT, mon_to_time2 TEXT," +
            " tues_frm_time1 TEXT, tues_frm_time2 TEXT, tues_to_time1 TEXT, tues_to_time2 TEXT, wed_frm_time1 TEXT, wed_frm_time2 TEXT, wed_to_time1 TEXT, wed_to_time2 TEXT, thurs_frm_time1 TEXT, " +
            "thurs_frm_time2 TEXT, thurs_to_time1 TEXT, thurs_to_time2 TEXT, fri_frm_time1 TEXT, fri_frm_time2 TEXT, fri_to_time1 TEXT, fri_to_time2 TEXT, sat_frm_time1 TEXT, sat_frm_time2 TEXT, sat_to_time1 TEXT, sat_to_time2 TEXT," +
            " is_deleted INTEGER, " +
            "date_created TEXT, date_modified TEXT, fresh INTEGER" +
            " );";
    /**
     * Like USER_ID and TABLE_NAME, this constant is public so other code can name the column in
     * queries. The remaining column names are private to this class.
     */
    public static final String LOCATION_ID = "location_id";
    private static final String COLOR = "color";
    public static final String TABLE_NAME = "ind_dr_location";

    private static final String IS_DELETED = "is_deleted";
    private static final String LOCATION = "location";
    /**
     * The 28 day constants below follow the pattern day_frm_timeN and day_to_timeN, with N being 1
     * or 2. They must match CREATE_SQL exactly, because both fromCursor and values find columns
     * only by these names.
     */
    private static final String SUN_FRM_TIME1 = "sun_frm_time1";
    private static final String SUN_FRM_TIME2 = "sun_frm_time2";
    private static final String SUN_TO_TIME1 = "sun_to_time1";
    private static final String SUN_TO_TIME2 = "sun_to_time2";
    private static final String MON_FRM_TIME1 = "mon_frm_time1";
    private static final String MON_FRM_TIME2 = "mon_frm_time2";
    private static final String MON_TO_TIME1 = "mon_to_time1";
    private static final String MON_TO_TIME2 = "mon_to_time2";
    private static final String TUES_FRM_TIME1 = "tues_frm_time1";
    private static final String TUES_FRM_TIME2 = "tues_frm_time2";
    private static final String TUES_TO_TIME1 = "tues_to_time1";
    private static final String TUES_TO_TIME2 = "tues_to_time2";
    private static final String WED_FRM_TIME1 = "wed_frm_time1";
    private static final String WED_FRM_TIME2 = "wed_frm_time2";
    private static final String WED_TO_TIME1 = "wed_to_time1";
    private static final String WED_TO_TIME2 = "wed_to_time2";
    private static final String THURS_FRM_TIME1 = "thurs_frm_time1";
    private static final String THURS_FRM_TIME2 = "thurs_frm_time2";
    private static final String THURS_TO_TIME1 = "thurs_to_time1";
    private static final String THURS_TO_TIME2 = "thurs_to_time2";
    private static final String FRI_FRM_TIME1 = "fri_frm_time1";
    private static final String FRI_FRM_TIME2 = "fri_frm_time2";
    private static final String FRI_TO_TIME1 = "fri_to_time1";
    private static final String FRI_TO_TIME2 = "fri_to_time2";
    private static final String SAT_FRM_TIME1 = "sat_frm_time1";
    private static final String SAT_FRM_TIME2 = "sat_frm_time2";
    private static final String SAT_TO_TIME1 = "sat_to_time1";
    private static final String SAT_TO_TIME2 = "sat_to_time2";
    /**
     * date_created and date_modified are TEXT. Neither method fills or updates them; they only
     * pass along whatever the object holds.
     */
    private static final String DATE_MODIFIED = "date_modified";
    private static final String DATE_CREATED = "date_created";
    public static final String USER_ID = "user_id";


    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    public IndDrLocationDAO(Context context, SQLiteDatabase db)
    {
        super(context, db);
    }

    /**
     * Reads only the row at the cursor's current position and does not advance the cursor, so
     * callers iterate it themselves. Every value is found by column name, so a select * on this
     * table, in any column order, supplies all 37 fields.
     */
    @Override
    public DrLocationData fromCursor(Cursor cursor) {
        DrLocationData data = new DrLocationData();
        data.setId(CursorUtils.extractLongOrNull(cursor, _ID));
        data.setUserId(CursorUtils.extractLongOrNull(cursor, USER_ID));
        data.setLocationId(CursorUtils.extractLongOrNull(cursor, LOCATION_ID));
        data.setLocation(CursorUtils.extractStringOrNull(cursor, LOCATION));
        data.setColor(CursorUtils.extractStringOrNull(cursor, COLOR));
        // Times are copied as text in the same day order as CREATE_SQL, starting with sunday. Each
        // setter here lines up one to one with a time column.
        data.setSunFrmTime1(CursorUtils.extractStringOrNull(cursor, SUN_FRM_TIME1));
        data.setSunFrmTime2(CursorUtils.extractStringOrNull(cursor, SUN_FRM_TIME2));
        data.setSunToTime1(CursorUtils.extractStringOrNull(cursor, SUN_TO_TIME1));
        data.setSunToTime2(CursorUtils.extractStringOrNull(cursor, SUN_TO_TIME2));
        data.setMonFrmTime1(CursorUtils.extractStringOrNull(cursor, MON_FRM_TIME1));
        data.setMonFrmTime2(CursorUtils.extractStringOrNull(cursor, MON_FRM_TIME2));
        data.setMonToTime1(CursorUtils.extractStringOrNull(cursor, MON_TO_TIME1));
        data.setMonToTime2(CursorUtils.extractStringOrNull(cursor, MON_TO_TIME2));
        data.setTuesFrmTime1(CursorUtils.extractStringOrNull(cursor, TUES_FRM_TIME1));
        data.setTuesFrmTime2(CursorUtils.extractStringOrNull(cursor, TUES_FRM_TIME2));
        data.setTuesToTime1(CursorUtils.extractStringOrNull(cursor, TUES_TO_TIME1));
        data.setTuesToTime2(CursorUtils.extractStringOrNull(cursor, TUES_TO_TIME2));
        data.setWedFrmTime1(CursorUtils.extractStringOrNull(cursor, WED_FRM_TIME1));
        data.setWedFrmTime2(CursorUtils.extractStringOrNull(cursor, WED_FRM_TIME2));
        data.setWedToTime1(CursorUtils.extractStringOrNull(cursor, WED_TO_TIME1));
        data.setWedToTime2(CursorUtils.extractStringOrNull(cursor, WED_TO_TIME2));
        data.setThursFrmTime1(CursorUtils.extractStringOrNull(cursor, THURS_FRM_TIME1));
        data.setThursFrmTime2(CursorUtils.extractStringOrNull(cursor, THURS_FRM_TIME2));
        data.setThursToTime1(CursorUtils.extractStringOrNull(cursor, THURS_TO_TIME1));
        data.setThursToTime2(CursorUtils.extractStringOrNull(cursor, THURS_TO_TIME2));
        data.setFriFrmTime1(CursorUtils.extractStringOrNull(cursor, FRI_FRM_TIME1));
        data.setFriFrmTime2(CursorUtils.extractStringOrNull(cursor, FRI_FRM_TIME2));
        data.setFriToTime1(CursorUtils.extractStringOrNull(cursor, FRI_TO_TIME1));
        data.setFriToTime2(CursorUtils.extractStringOrNull(cursor, FRI_TO_TIME2));
        data.setSatFrmTime1(CursorUtils.extractStringOrNull(cursor, SAT_FRM_TIME1));
        data.setSatFrmTime2(CursorUtils.extractStringOrNull(cursor, SAT_FRM_TIME2));
        data.setSatToTime1(CursorUtils.extractStringOrNull(cursor, SAT_TO_TIME1));
        data.setSatToTime2(CursorUtils.extractStringOrNull(cursor, SAT_TO_TIME2));
        // is_deleted is read back as a boolean, the reverse of the 1 or 0 that values writes.
        data.setDeleted(CursorUtils.extractBoolean(cursor, IS_DELETED));
        data.setDateCreated(CursorUtils.extractStringOrNull(cursor, DATE_CREATED));
        data.setDateModified(CursorUtils.extractStringOrNull(cursor, DATE_MODIFIED));
        // fresh has no constant. This literal and the one in values must both match the spelling
        // in CREATE_SQL.
        data.setFresh(CursorUtils.extractBoolean(cursor,"fresh"));
        return data;
    }

    /**
     * Builds one ContentValues holding all 37 columns, _id included. An update written from it
     * therefore also sets _id to the object's id. On insert, a null id lets SQLite pick the rowid,
     * because _id is INTEGER PRIMARY KEY.
     */
    @Override
    public ContentValues values(DrLocationData data) {
        ContentValues values = new ContentValues();
        values.put(_ID, data.getId());
        values.put(USER_ID, data.getUserId());
        values.put(LOCATION_ID, data.getLocationId());
        values.put(LOCATION, data.getLocation());
        values.put(COLOR, data.getColor());
        // A null time is put as null and stored as SQL NULL, not as an empty string.
        values.put(SUN_FRM_TIME1, data.getSunFrmTime1());
        values.put(SUN_FRM_TIME2, data.getSunFrmTime2());
        values.put(SUN_TO_TIME1, data.getSunToTime1());
        values.put(SUN_TO_TIME2, data.getSunToTime2());
        values.put(MON_FRM_TIME1, data.getMonFrmTime1());
        values.put(MON_FRM_TIME2, data.getMonFrmTime2());
        values.put(MON_TO_TIME1, data.getMonToTime1());
        values.put(MON_TO_TIME2, data.getMonToTime2());
        values.put(TUES_FRM_TIME1, data.getTuesFrmTime1());
        values.put(TUES_FRM_TIME2, data.getTuesFrmTime2());
        values.put(TUES_TO_TIME1, data.getTuesToTime1());
        values.put(TUES_TO_TIME2, data.getTuesToTime2());
        values.put(WED_FRM_TIME1, data.getWedFrmTime1());
        values.put(WED_FRM_TIME2, data.getWedFrmTime2());
        values.put(WED_TO_TIME1, data.getWedToTime1());
        values.put(WED_TO_TIME2, data.getWedToTime2());
        values.put(THURS_FRM_TIME1, data.getThursFrmTime1());
        values.put(THURS_FRM_TIME2, data.getThursFrmTime2());
        values.put(THURS_TO_TIME1, data.getThursToTime1());
        values.put(THURS_TO_TIME2, data.getThursToTime2());
        values.put(FRI_FRM_TIME1, data.getFriFrmTime1());
        values.put(FRI_FRM_TIME2, data.getFriFrmTime2());
        values.put(FRI_TO_TIME1, data.getFriToTime1());
        values.put(FRI_TO_TIME2, data.getFriToTime2());
        values.put(SAT_FRM_TIME1, data.getSatFrmTime1());
        values.put(SAT_FRM_TIME2, data.getSatFrmTime2());
        values.put(SAT_TO_TIME1, data.getSatToTime1());
        values.put(SAT_TO_TIME2, data.getSatToTime2());
        // Both flags are narrowed to 1 or 0 here, so this writer never stores any other number in
        // is_deleted or fresh.
        values.put(IS_DELETED, data.isDeleted() ? 1 : 0);
        values.put(DATE_CREATED, data.getDateCreated());
        values.put(DATE_MODIFIED, data.getDateModified());
        values.put("fresh", data.isFresh() ? 1 : 0);
        return values;
    }

}

/*
 * Stores DrLocationData in the "grp_dr_location" table. Each row holds a user id, a group id, a
 * location id, a location and a color, two from/to time pairs for every weekday, active, deleted
 * and fresh flags, and created and modified dates. fromCursor and values mirror each other column
 * for column over the same 39 columns. Adding a field therefore means changing the constant list,
 * CREATE_SQL and both converters together. Times and dates stay as the TEXT the model holds, and
 * each flag is written as 1 or 0.
 */
package com.zallator.meddocket.cms.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallator.meddocket.cms.model.DrLocationData;
import com.zallator.meddocket.cms.util.CursorUtils;

public class GrpDrLocationDAO extends BaseDAO<DrLocationData> {
    public static final String TABLE_NAME = "grp_dr_location";
    private static final String USER_ID = "user_id";
    /**
     * GROUP_ID and LOCATION_ID are public, so other classes can name these columns when they build
     * queries against this table.
     */
    public static final String GROUP_ID = "group_id";
    public static final String LOCATION_ID = "location_id";
    private static final String LOCATION = "location";
    private static final String COLOR = "color";
    /**
     * Each weekday has four columns: a from and a to value with suffix 1, and a from and a to
     * value with suffix 2. Seven days times four gives 28 TEXT columns, declared from Sunday
     * through Saturday.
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
     * The flag columns hold 1 or 0 as values writes them. The date columns are plain TEXT.
     */
    private static final String IS_ACTIVE = "is_active";
    private static final String IS_DELETED = "is_deleted";
    private static final String DATE_CREATED = "date_created";
    private static final String DATE_MODIFIED = "date_modified";

    /**
     * Declares the same 39 columns that fromCursor reads and values writes: six identity and
     * display columns, 28 schedule columns, and five flag and date columns. _id INTEGER PRIMARY
     * KEY makes _id SQLite's rowid alias.
     */
    public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
            + "_id INTEGER PRIMARY KEY, "
            + USER_ID + " INTEGER, "
            + GROUP_ID + " INTEGER, "
            + LOCATION_ID + " TEXT, "
            + LOCATION + " TEXT, "
            + COLOR + " TEXT, "
            + SUN_FRM_TIME1 + " TEXT, "
            + SUN_FRM_TIME2 + " TEXT, "
            + SUN_TO_TIME1 + " TEXT, "
            + SUN_TO_TIME2 + " TEXT, "
            + MON_FRM_TIME1 + " TEXT, "
            + MON_FRM_TIME2 + " TEXT, "
            + MON_TO_TIME1 + " TEXT, "
            + MON_TO_TIME2 + " TEXT, "
            + TUES_FRM_TIME1 + " TEXT, "
            + TUES_FRM_TIME2 + " TEXT, "
            + TUES_TO_TIME1 + " TEXT, "
            + TUES_TO_TIME2 + " TEXT, "
            + WED_FRM_TIME1 + " TEXT, "
            + WED_FRM_TIME2 + " TEXT, "
            + WED_TO_TIME1 + " TEXT, "
            + WED_TO_TIME2 + " TEXT, "
            + THURS_FRM_TIME1 + " TEXT, "
            + THURS_FRM_TIME2 + " TEXT, "
            + THURS_TO_TIME1 + " TEXT, "
            + THURS_TO_TIME2 + " TEXT, "
            + FRI_FRM_TIME1 + " TEXT, "
            + FRI_FRM_TIME2 + " TEXT, "
            + FRI_TO_TIME1 + " TEXT, "
            + FRI_TO_TIME2 + " TEXT, "
            + SAT_FRM_TIME1 + " TEXT, "
            + SAT_FRM_TIME2 + " TEXT, "
            + SAT_TO_TIME1 + " TEXT, "
            + SAT_TO_TIME2 + " TEXT, "
            + IS_ACTIVE + " INTEGER, "
            + IS_DELETED + " INTEGER, "
            + DATE_CREATED + " TEXT, "
            + DATE_MODIFIED + " TEXT, "
            + "fresh INTEGER "
            + ");";

    /**
     * Hands the context and the open database to BaseDAO. Its db field is the handle that subclass
     * queries run on, as GroupDAO's rawQuery call shows.
     */
    public GrpDrLocationDAO(Context context, SQLiteDatabase db) {
        super(context, db);
    }

    @Override
    public DrLocationData fromCursor(Cursor cursor) {
        // Creates a new object for the row the cursor is currently on. The caller must already
        // have moved the cursor to a valid row.
        DrLocationData drLocationData = new DrLocationData();

        // The id columns are read through extractLongOrNull and the location and color through
        // extractStringOrNull. Each value is looked up by column name, so the SELECT column order
        // does not matter.
        drLocationData.setId(CursorUtils.extractLongOrNull(cursor, "_id"));
        drLocationData.setUserId(CursorUtils.extractLongOrNull(cursor, USER_ID));
        drLocationData.setGroupId(CursorUtils.extractLongOrNull(cursor, GROUP_ID));
        drLocationData.setLocationId(CursorUtils.extractLongOrNull(cursor, LOCATION_ID));
        drLocationData.setLocation(CursorUtils.extractStringOrNull(cursor, LOCATION));
        drLocationData.setColor(CursorUtils.extractStringOrNull(cursor, COLOR));
        // All 28 schedule values are copied as raw strings with no parsing. Whatever format was
        // stored comes back unchanged, and the model holds no parsed or checked times.
        drLocationData.setSunFrmTime1(CursorUtils.extractStringOrNull(cursor, SUN_FRM_TIME1));
        drLocationData.setSunFrmTime2(CursorUtils.extractStringOrNull(cursor, SUN_FRM_TIME2));
        drLocationData.setSunToTime1(CursorUtils.extractStringOrNull(cursor, SUN_TO_TIME1));
        drLocationData.setSunToTime2(CursorUtils.extractStringOrNull(cursor, SUN_TO_TIME2));
        drLocationData.setMonFrmTime1(CursorUtils.extractStringOrNull(cursor, MON_FRM_TIME1));
        drLocationData.setMonFrmTime2(CursorUtils.extractStringOrNull(cursor, MON_FRM_TIME2));
        drLocationData.setMonToTime1(CursorUtils.extractStringOrNull(cursor, MON_TO_TIME1));
        drLocationData.setMonToTime2(CursorUtils.extractStringOrNull(cursor, MON_TO_TIME2));
        drLocationData.setTuesFrmTime1(CursorUtils.extractStringOrNull(cursor, TUES_FRM_TIME1));
        drLocationData.setTuesFrmTime2(CursorUtils.extractStringOrNull(cursor, TUES_FRM_TIME2));
        drLocationData.setTuesToTime1(CursorUtils.extractStringOrNull(cursor, TUES_TO_TIME1));
        drLocationData.setTuesToTime2(CursorUtils.extractStringOrNull(cursor, TUES_TO_TIME2));
        drLocationData.setWedFrmTime1(CursorUtils.extractStringOrNull(cursor, WED_FRM_TIME1));
        drLocationData.setWedFrmTime2(CursorUtils.extractStringOrNull(cursor, WED_FRM_TIME2));
        drLocationData.setWedToTime1(CursorUtils.extractStringOrNull(cursor, WED_TO_TIME1));
        drLocationData.setWedToTime2(CursorUtils.extractStringOrNull(cursor, WED_TO_TIME2));
        drLocationData.setThursFrmTime1(CursorUtils.extractStringOrNull(cursor, THURS_FRM_TIME1));
        drLocationData.setThursFrmTime2(CursorUtils.extractStringOrNull(cursor, THURS_FRM_TIME2));
        drLocationData.setThursToTime1(CursorUtils.extractStringOrNull(cursor, THURS_TO_TIME1));
        drLocationData.setThursToTime2(CursorUtils.extractStringOrNull(cursor, THURS_TO_TIME2));
        drLocationData.setFriFrmTime1(CursorUtils.extractStringOrNull(cursor, FRI_FRM_TIME1));
        drLocationData.setFriFrmTime2(CursorUtils.extractStringOrNull(cursor, FRI_FRM_TIME2));
        drLocationData.setFriToTime1(CursorUtils.extractStringOrNull(cursor, FRI_TO_TIME1));
        drLocationData.setFriToTime2(CursorUtils.extractStringOrNull(cursor, FRI_TO_TIME2));
        drLocationData.setSatFrmTime1(CursorUtils.extractStringOrNull(cursor, SAT_FRM_TIME1));
        drLocationData.setSatFrmTime2(CursorUtils.extractStringOrNull(cursor, SAT_FRM_TIME2));
        drLocationData.setSatToTime1(CursorUtils.extractStringOrNull(cursor, SAT_TO_TIME1));
        drLocationData.setSatToTime2(CursorUtils.extractStringOrNull(cursor, SAT_TO_TIME2));
        // The three flags go through extractBoolean, which reads back the 1 or 0 that values
        // stores. The dates stay as strings.
        drLocationData.setActive(CursorUtils.extractBoolean(cursor, IS_ACTIVE));
        drLocationData.setDeleted(CursorUtils.extractBoolean(cursor, IS_DELETED));
        drLocationData.setDateCreated(CursorUtils.extractStringOrNull(cursor, DATE_CREATED));
        drLocationData.setDateModified(CursorUtils.extractStringOrNull(cursor, DATE_MODIFIED));
        drLocationData.setFresh(CursorUtils.extractBoolean(cursor, "fresh"));

        return drLocationData;
    }

    @Override
    public ContentValues values(DrLocationData drLocationData) {
        // Builds the column-to-value map that BaseDAO's write paths can use for an insert or
        // update of this row.
        ContentValues values = new ContentValues();

        // _id is put explicitly, as in GroupDAO, so an insert keeps the object's key. A null id
        // stores SQL NULL, which SQLite replaces with a new rowid.
        values.put("_id", drLocationData.getId());
        values.put(USER_ID, drLocationData.getUserId());
        values.put(GROUP_ID, drLocationData.getGroupId());
        values.put(LOCATION_ID, drLocationData.getLocationId());
        values.put(LOCATION, drLocationData.getLocation());
        values.put(COLOR, drLocationData.getColor());
        // The schedule strings are written as-is, in the same day and slot order as the constants.
        // A null time goes in as SQL NULL.
        values.put(SUN_FRM_TIME1, drLocationData.getSunFrmTime1());
        values.put(SUN_FRM_TIME2, drLocationData.getSunFrmTime2());
        values.put(SUN_TO_TIME1, drLocationData.getSunToTime1());
        values.put(SUN_TO_TIME2, drLocationData.getSunToTime2());
        values.put(MON_FRM_TIME1, drLocationData.getMonFrmTime1());
        values.put(MON_FRM_TIME2, drLocationData.getMonFrmTime2());
        values.put(MON_TO_TIME1, drLocationData.getMonToTime1());
        values.put(MON_TO_TIME2, drLocationData.getMonToTime2());
        values.put(TUES_FRM_TIME1, drLocationData.getTuesFrmTime1());
        values.put(TUES_FRM_TIME2, drLocationData.getTuesFrmTime2());
        values.put(TUES_TO_TIME1, drLocationData.getTuesToTime1());
        values.put(TUES_TO_TIME2, drLocationData.getTuesToTime2());
        values.put(WED_FRM_TIME1, drLocationData.getWedFrmTime1());
        values.put(WED_FRM_TIME2, drLocationData.getWedFrmTime2());
        values.put(WED_TO_TIME1, drLocationData.getWedToTime1());
        values.put(WED_TO_TIME2, drLocationData.getWedToTime2());
        values.put(THURS_FRM_TIME1, drLocationData.getThursFrmTime1());
        values.put(THURS_FRM_TIME2, drLocationData.getThursFrmTime2());
        values.put(THURS_TO_TIME1, drLocationData.getThursToTime1());
        values.put(THURS_TO_TIME2, drLocationData.getThursToTime2());
        values.put(FRI_FRM_TIME1, drLocationData.getFriFrmTime1());
        values.put(FRI_FRM_TIME2, drLocationData.getFriFrmTime2());
        values.put(FRI_TO_TIME1, drLocationData.getFriToTime1());
        values.put(FRI_TO_TIME2, drLocationData.getFriToTime2());
        values.put(SAT_FRM_TIME1, drLocationData.getSatFrmTime1());
        values.put(SAT_FRM_TIME2, drLocationData.getSatFrmTime2());
        values.put(SAT_TO_TIME1, drLocationData.getSatToTime1());
        values.put(SAT_TO_TIME2, drLocationData.getSatToTime2());
        // true becomes 1 and false becomes 0. For example, a location that is active, not deleted
        // and not fresh is written as is_active=1, is_deleted=0, fresh=0.
        values.put(IS_ACTIVE, drLocationData.isActive() ? 1 : 0);
        values.put(IS_DELETED, drLocationData.isDeleted() ? 1 : 0);
        values.put(DATE_CREATED, drLocationData.getDateCreated());
        values.put(DATE_MODIFIED, drLocationData.getDateModified());
        values.put("fresh", drLocationData.isFresh() ? 1 : 0);

        return values;
    }

    /**
     * Returns the same name that CREATE_SQL creates, so lookups built from getTableName run
     * against this table.
     */
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}

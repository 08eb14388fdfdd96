/*
 * Maps rows of the letter_head_data table to LetterHeadData objects and back, on top of BaseDAO,
 * which holds the context and the db handle used below. fromCursor turns the current cursor row
 * into a model, values builds the ContentValues for a write, and getTableName tells the shared
 * base code which table to use. findAllByMultipleValues runs its own raw select, combining an IN
 * list with one bound equality test, and feeds each row through fromCursor.
 */
package com.zallator.meddocket.cms.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallator.meddocket.cms.model.LetterHeadData;
import com.zallator.meddocket.cms.util.CursorUtils;
import com.zallator.meddocket.cms.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LetterHeadDataDAO extends BaseDAO<LetterHeadData> {

    /**
     * SQLite column types are only affinities, so the REAL margins come back as floats and the
     * INTEGER fresh column holds the 1 or 0 written by values.
     */
    public static final String CREATE_SQL = "CREATE TABLE letter_head_data (" +
            "_id INTEGER PRIMARY KEY, clinic_id INTEGER, footer_center TEXT, footer_left TEXT, footer_right TEXT, header_center TEXT, header_left TEXT, " +
            "header_right TEXT, layout TEXT, letter_head_name INTEGER, page_size INTEGER, prescription_letter_head_id INTEGER, footer_img TEXT, footer_img1 TEXT, " +
            "footer_img2 TEXT, footer_img3 TEXT, header_img TEXT, header_img1 TEXT, header_img2 TEXT, header_img3 TEXT, top_margin REAL, bottom_margin REAL, " +
            "left_margin REAL, right_margin REAL, created_by INTEGER, modified_date TEXT, date_created TEXT, fresh INTEGER " +
            ");";
    /**
     * Each column-name constant must match a column in CREATE_SQL; _id and fresh are used as
     * literals instead.
     */
    public static final String CREATED_BY = "created_by";
    public static final String TABLE_NAME = "letter_head_data";
    private static final String CLINIC_ID = "clinic_id";

    private static final String DATE_CREATED = "date_created";
    private static final String FOOTER_CENTER = "footer_center";
    private static final String FOOTER_IMG = "footer_img";
    private static final String FOOTER_IMG1 = "footer_img1";
    private static final String FOOTER_IMG2 = "footer_img2";
    private static final String FOOTER_IMG3 = "footer_img3";
    private static final String FOOTER_LEFT = "footer_left";
    private static final String FOOTER_RIGHT = "footer_right";
    private static final String HEADER_CENTER = "header_center";
    private static final String HEADER_IMG = "header_img";
    private static final String HEADER_IMG1 = "header_img1";
    private static final String HEADER_IMG2 = "header_img2";
    private static final String HEADER_IMG3 = "header_img3";
    private static final String HEADER_LEFT = "header_left";
    private static final String HEADER_RIGHT = "header_right";
    private static final String LAYOUT = "layout";
    private static final String LEFT_MARGIN = "left_margin";
    private static final String LETTER_HEAD_NAME = "letter_head_name";
    private static final String MODIFIED_DATE = "modified_date";
    private static final String PAGE_SIZE = "page_size";
    public static final String PRESC_LETTER_HEAD_ID = "prescription_letter_head_id";
    private static final String RIGHT_MARGIN = "right_margin";
    private static final String TOP_MARGIN = "top_margin";
    private static final String BOTTOM_MARGIN = "bottom_margin";
    private static final String TAG = "LetterHeadDataDAO";

    public LetterHeadDataDAO(Context context, SQLiteDatabase database) {
        super(context, database);
    }

    @Override
    public LetterHeadData fromCursor(Cursor cursor) {
        LetterHeadData letterHeadData = new LetterHeadData();
        // Each column is read with the CursorUtils helper for its setter's type: Long for ids and
        // created_by, Integer for page size, Float for margins and String for text and dates.
        letterHeadData.setId(CursorUtils.extractLongOrNull(cursor, "_id"));
        letterHeadData.setClinicId(CursorUtils.extractLongOrNull(cursor, CLINIC_ID));
        letterHeadData.setFooterCenter(CursorUtils.extractStringOrNull(cursor, FOOTER_CENTER));
        letterHeadData.setFooterLeft(CursorUtils.extractStringOrNull(cursor, FOOTER_LEFT));
        letterHeadData.setFooterRight(CursorUtils.extractStringOrNull(cursor, FOOTER_RIGHT));
        letterHeadData.setHeaderCenter(CursorUtils.extractStringOrNull(cursor, HEADER_CENTER));
        letterHeadData.setHeaderLeft(CursorUtils.extractStringOrNull(cursor, HEADER_LEFT));
        letterHeadData.setHeaderRight(CursorUtils.extractStringOrNull(cursor, HEADER_RIGHT));
        letterHeadData.setLayout(CursorUtils.extractStringOrNull(cursor, LAYOUT));
        letterHeadData.setLetterHeadName(CursorUtils.extractStringOrNull(cursor, LETTER_HEAD_NAME));
        letterHeadData.setPageSize(CursorUtils.extractIntegerOrNull(cursor, PAGE_SIZE));
        letterHeadData.setPrescLetterHeadId(CursorUtils.extractLongOrNull(cursor, PRESC_LETTER_HEAD_ID));
        letterHeadData.setFooterImg(CursorUtils.extractStringOrNull(cursor, FOOTER_IMG));
        letterHeadData.setFooterImg1(CursorUtils.extractStringOrNull(cursor, FOOTER_IMG1));
        letterHeadData.setFooterImg2(CursorUtils.extractStringOrNull(cursor, FOOTER_IMG2));
        letterHeadData.setFooterImg3(CursorUtils.extractStringOrNull(cursor, FOOTER_IMG3));
        letterHeadData.setHeaderImg(CursorUtils.extractStringOrNull(cursor, HEADER_IMG));
        letterHeadData.setHeaderImg1(CursorUtils.extractStringOrNull(cursor, HEADER_IMG1));
        letterHeadData.setHeaderImg2(CursorUtils.extractStringOrNull(cursor, HEADER_IMG2));
        letterHeadData.setHeaderImg3(CursorUtils.extractStringOrNull(cursor, HEADER_IMG3));
        letterHeadData.setTopMargin(CursorUtils.extractFloatOrNull(cursor, TOP_MARGIN));
        letterHeadData.setBottomMargin(CursorUtils.extractFloatOrNull(cursor, BOTTOM_MARGIN));
        letterHeadData.setLeftMargin(CursorUtils.extractFloatOrNull(cursor, LEFT_MARGIN));
        letterHeadData.setRightMargin(CursorUtils.extractFloatOrNull(cursor, RIGHT_MARGIN));
        letterHeadData.setCreatedBy(CursorUtils.extractLongOrNull(cursor, CREATED_BY));
        letterHeadData.setModifiedDate(CursorUtils.extractStringOrNull(cursor, MODIFIED_DATE));
        letterHeadData.setDateCreated(CursorUtils.extractStringOrNull(cursor, DATE_CREATED));
        // Pairs with the 1/0 mapping in values, so a saved flag reads back as the same boolean.
        letterHeadData.setFresh(CursorUtils.extractBoolean(cursor, "fresh"));
        return letterHeadData;
    }

    @Override
    public ContentValues values(LetterHeadData object) {
        ContentValues values = new ContentValues();
        // A null id puts NULL into _id, and for an INTEGER PRIMARY KEY SQLite assigns a new rowid
        // when NULL is inserted.
        values.put("_id", object.getId());
        values.put(CLINIC_ID, object.getClinicId());
        values.put(FOOTER_CENTER, object.getFooterCenter());
        values.put(FOOTER_LEFT, object.getFooterLeft());
        values.put(FOOTER_RIGHT, object.getFooterRight());
        values.put(HEADER_CENTER, object.getHeaderCenter());
        values.put(HEADER_LEFT, object.getHeaderLeft());
        values.put(HEADER_RIGHT, object.getHeaderRight());
        values.put(LAYOUT, object.getLayout());
        values.put(LETTER_HEAD_NAME, object.getLetterHeadName());
        values.put(PAGE_SIZE, object.getPageSize());
        values.put(PRESC_LETTER_HEAD_ID, object.getPrescLetterHeadId());
        values.put(FOOTER_IMG, object.getFooterImg());
        values.put(FOOTER_IMG1, object.getFooterImg1());
        values.put(FOOTER_IMG2, object.getFooterImg2());
        values.put(FOOTER_IMG3, object.getFooterImg3());
        values.put(HEADER_IMG, object.getHeaderImg());
        values.put(HEADER_IMG1, object.getHeaderImg1());
        values.put(HEADER_IMG2, object.getHeaderImg2());
        values.put(HEADER_IMG3, object.getHeaderImg3());
        values.put(TOP_MARGIN, object.getTopMargin());
        values.put(BOTTOM_MARGIN, object.getBottomMargin());
        values.put(LEFT_MARGIN, object.getLeftMargin());
        values.put(RIGHT_MARGIN, object.getRightMargin());
        values.put(CREATED_BY, object.getCreatedBy());
        values.put(MODIFIED_DATE, object.getModifiedDate());
        values.put(DATE_CREATED, object.getDateCreated());
        // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false.
        values.put("fresh", object.isFresh() ? 1 : 0);
        return values;
    }

    @Override
    public String getTableName() {
        // Table name the base class uses for its shared queries and writes.
        return TABLE_NAME;
    }

    /**
     * Returns every row whose columnName equals one of multipleValues or whose otherColumnName
     * equals otherColumnValue, with addendum appended after the where clause. Because AND binds
     * tighter than OR, an addendum that starts with and binds only to the equality test, while an
     * order by clause sorts the whole result.
     */
    public List<LetterHeadData> findAllByMultipleValues(String columnName, String[] multipleValues, String otherColumnName, String otherColumnValue, String addendum) {

        // Stays null only if the query throws, in which case the exception leaves the method after
        // the finally block closes the cursor.
        List<LetterHeadData> entityList = null;
        // Starts null so the finally block can tell whether rawQuery ever returned a cursor.
        Cursor cursor = null;
        try {
            String tableName = getTableName();
            StringBuilder multipleValuesClause = new StringBuilder();
            if (multipleValues != null) {

                for (String value : multipleValues) {
                    // Puts a comma before every value except the first.
                    if (multipleValuesClause.length() > 0 ){
                        multipleValuesClause.append(',');
                    }
                    // Each value is quoted as a SQL text literal; a null array element becomes the
                    // text null through String.valueOf, not SQL NULL.
                    multipleValuesClause.append("'");
                    // double single quotes so a value cannot break out of the SQL literal
                    multipleValuesClause.append(String.valueOf(value).replace("'", "''"));
                    multipleValuesClause.append("'");
                }
            }
            // With columnName clinic_id, values {"3", "O'Neil"}, otherColumnName layout and a null
            // addendum, this gives select * from letter_head_data where clinic_id in
            // ('3','O''Neil') or layout = ? plus whatever StringUtils.safe returns. A null or
            // empty array leaves in (), which SQLite treats as matching nothing, so only the
            // equality test selects rows.
            String selectSql = "select * from " + tableName + " where " + columnName + " in (" + multipleValuesClause.toString() + ") or " +
                    otherColumnName + " = ? " + StringUtils.safe(addendum);
            Log.d(TAG, selectSql);
            // Only otherColumnValue is bound, to the single ?, so addendum must carry no
            // placeholders of its own or the bind count will not match.
            cursor = db.rawQuery(selectSql, new String[]{otherColumnValue});

            entityList = new ArrayList<LetterHeadData>();
            // moveToFirst returns false on an empty result, leaving an empty list rather than
            // null.
            if (cursor.moveToFirst()) {
                do {
                    entityList.add(fromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            // Closes the cursor on both normal return and exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        // On normal return the list is never null, though it may be empty.
        return entityList;
    }
}

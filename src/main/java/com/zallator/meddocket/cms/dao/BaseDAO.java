/*
 * Maps model objects to and from rows of one SQLite table, for subclasses that supply the table
 * name, a row-to-object mapper (fromCursor) and an object-to-columns mapper (values). Each finder
 * builds SQL around getTableName(), runs it through rawQuery, turns each row into an object with
 * fromCursor and closes the cursor in a finally block. Some finders wrap any exception in
 * DAOException, while others let SQLite's runtime exceptions pass unchanged. Tables are expected
 * to have an _id key, and some queries also rely on user_id, fresh and date columns. The create
 * and update methods are synchronized on the DAO instance.
 */
package com.zallator.meddocket.cms.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.zallator.meddocket.cms.model.Model;
import com.zallator.meddocket.cms.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDAO<T extends Model> implements DAO<T> {

    private static final String TAG = "BaseDAO";

    /**
     * Column name used by findFirstByUserId, findByUserId and userExists. A subclass's table must
     * have this column for those calls to succeed.
     */
    protected static final String USER_ID = "user_id";

    /**
     * Flag column that marks not-yet-uploaded rows. findAllUnuploaded and getUnuploadedCount
     * select rows where it equals 1.
     */
    protected static final String FRESH = "fresh";

    /**
     * Every query and write goes through this database. The context is only stored here, for
     * subclasses to use.
     */
    protected final SQLiteDatabase db;
    protected final Context context;

    public BaseDAO(final Context context, final SQLiteDatabase db) {
        this.context = context;
        this.db = db;
    }

    @Override
    public T findByPrimaryKey(final Long id) throws DAOException {
        Cursor c = null;
        T object = null;
        try {
            // whereArgsForId binds the id as text. A null id is bound as the string "null".
            c = db.rawQuery("select * from " + getTableName() + " where _id = ?",
                    whereArgsForId(id));
            if (c.moveToFirst()) {
                object = fromCursor(c);
            }
        } catch (Exception e) {
            throw new DAOException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return object;
    }


    /**
     * The query has no ORDER BY, so SQLite decides which matching row comes first. Returns null
     * when no row matches.
     */
    public T findFirstByUserId(final Long userId) throws DAOException {
        Cursor c = null;
        T object = null;
        try {

            String q = "select * from " + getTableName() + " where " + USER_ID + " = ? ";

            c = db.rawQuery(q,
                    whereArgsForId(userId));
            if (c.moveToFirst()) {
                object = fromCursor(c);
            }
        } catch (Exception e) {
            throw new DAOException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return object;
    }

    /**
     * Returns an empty list rather than null when nothing matches, because the list is created
     * before the cursor is read.
     */
    public List<T> findByUserId(final Long userId) throws DAOException {
        Cursor c = null;
        List<T> objects = null;
        try {

            String q = "select * from " + getTableName() + " where " + USER_ID + " = ? ";

            c = db.rawQuery(q,
                    whereArgsForId(userId));
            objects = new ArrayList<T>();
            // moveToFirst returns false on an empty cursor, so the do-while only runs when there
            // is at least one row.
            if (c.moveToFirst()) {
                do {
                    objects.add(fromCursor(c));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            throw new DAOException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return objects;
    }

    /**
     * fieldName is pasted into the SQL text, so it must be a real column name. Only fieldValue is
     * bound as an argument.
     */
    public T findFirstByField(final String fieldName, final String fieldValue)
            throws DAOException {
        Cursor c = null;
        T object = null;
        try {

            String q = "select * from " + getTableName() + " where " + fieldName + " = ?";

            // Logs the SQL with its ? placeholder, not the bound value.
            Log.d(TAG, q);

            c = db.rawQuery(q, new String[] {fieldValue});
            if (c.moveToFirst()) {
                object = fromCursor(c);
            }
        } catch (Exception e) {
            throw new DAOException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return object;
    }


    /**
     * Both conditions are joined with AND. There is no catch block, so SQLite errors reach the
     * caller as runtime exceptions, not DAOException.
     */
    public T findFirstByField(final String name, final String value, final String name2,
                              final String value2) {
        Cursor c = null;
        T object = null;
        try {
            c = db.rawQuery(
                    "select * from " + getTableName() + " where " + name + " = ?  and " + name2
                            + " = ? ",
                    new String[] {value, value2});
            if (c.moveToFirst()) {
                object = fromCursor(c);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return object;
    }

    /**
     * Builds the IN list from quoted literals instead of bound arguments. For example, {"a","o'b"}
     * becomes 'a','o''b'. A null or empty array leaves the parentheses empty.
     */
    public List<T> findAllByMultipleValues(final String fieldName, final String[] fieldValues) {
        Cursor c = null;
        List<T> objects = null;
        try {
            StringBuilder sq = new StringBuilder();
            if (fieldValues != null) {
                for (String s : fieldValues) {
                    if (sq.length() > 0) {
                        sq.append(',');
                    }
                    sq.append("'");
                    // quotes inside a value are doubled so it stays a single SQL literal
                    sq.append(s != null ? s.replace("'", "''") : null);
                    sq.append("'");
                }
            }

            String q = "select * from " + getTableName() + " where " + fieldName + " in ("
                    + sq.toString() + ")";

            Log.d(TAG, q);

            // Selection args are null because every value is already inlined in the query text.
            c = db.rawQuery(q, null);

            objects = new ArrayList<T>();
            if (c.moveToFirst()) {
                do {
                    objects.add(fromCursor(c));
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return objects;
    }

    /**
     * Three equality tests joined with AND. Then condition goes through StringUtils.safe and is
     * appended as raw SQL after the last placeholder, so it can add further clauses to the query.
     */
    public List<T> findAllByField(final String name, final String value, final String name2,
                                  final String value2, final String name3, final String value3,
                                  final String condition) {
        Cursor c = null;
        List<T> objects = null;
        try {
            c = db.rawQuery(
                    "select * from " + getTableName() + " where " + name + " = ?  and " + name2
                            + " = ?  and " + name3 + " = ? " + StringUtils.safe(
                            condition),
                    new String[] {value, value2, value3});

            objects = new ArrayList<T>();
            if (c.moveToFirst()) {
                do {
                    objects.add(fromCursor(c));
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return objects;
    }

    /**
     * Same as the three-pair form, but with two bound equality tests before condition.
     */
    public List<T> findAllByField(final String name, final String value, final String name2,
                                  final String value2, final String condition) {
        Cursor c = null;
        List<T> objects = null;
        try {
            c = db.rawQuery(
                    "select * from " + getTableName() + " where " + name + " = ?  and " + name2
                            + " = ? " + StringUtils.safe(condition),
                    new String[] {value, value2});
            objects = new ArrayList<T>();
            if (c.moveToFirst()) {
                do {
                    objects.add(fromCursor(c));
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return objects;
    }

    /**
     * Single bound equality test followed by the raw condition text. Like the other findAllByField
     * forms, it does not wrap errors.
     */
    public List<T> findAllByField(final String name, final String value, final String condition) {
        Cursor c = null;
        List<T> objects = null;
        try {
            c = db.rawQuery(
                    "select * from " + getTableName() + " where " + name + " = ? "
                            + StringUtils.safe(condition),
                    new String[] {value});
            objects = new ArrayList<T>();
            if (c.moveToFirst()) {
                do {
                    objects.add(fromCursor(c));
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return objects;
    }

    public List<T> findAllUnuploaded() throws DAOException {
        Cursor c = null;
        List<T> objects = null;
        try {

            // Matches rows whose fresh column holds 1, which is the value ClinicProfileDAO.values
            // writes for a true fresh flag.
            String q = "select * from " + getTableName() + " where " + FRESH + " = 1";

            Log.d(TAG, q);

            c = db.rawQuery(q, null);
            objects = new ArrayList<T>();
            if (c.moveToFirst()) {
                do {
                    objects.add(fromCursor(c));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            throw new DAOException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return objects;
    }

    /**
     * Reads every row of the table in the order SQLite returns them. An empty table gives an empty
     * list.
     */
    public List<T> findAll() {
        Cursor c = null;
        List<T> objects = null;
        try {
            c = db.rawQuery("select * from " + getTableName(), null);
            objects = new ArrayList<T>();
            if (c.moveToFirst()) {
                do {
                    objects.add(fromCursor(c));
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return objects;
    }

    public String getMaxCreatedDate() throws DAOException {
        Cursor c = null;
        String maxCreatedDate = null;
        try {

            // The aggregate always returns one row, and its value is NULL on an empty table, so
            // the method returns null then. MAX on TEXT compares strings, so the latest date wins
            // only if dates are stored in a form that sorts as text. The alias lets getColumnIndex
            // find the column by name.
            String q = "select MAX(date_created) as date_created from " + getTableName();
            Log.d(TAG, q);

            c = db.rawQuery(q, null);
            if (c.moveToFirst()) {
                maxCreatedDate = c.getString(c.getColumnIndex("date_created"));
            }
        } catch (Exception e) {
            throw new DAOException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return maxCreatedDate;
    }

    public String getMaxDateModified() throws DAOException {
        Cursor c = null;
        String max = null;
        try {

            // Reads column date_modified; getMaxModifiedDate below reads a different column,
            // modified_date. Pick the one the table actually has, or rawQuery fails and the error
            // comes back as DAOException.
            String q = "select MAX(date_modified) as date_modified from " + getTableName();
            Log.d(TAG, q);

            c = db.rawQuery(q, null);
            if (c.moveToFirst()) {
                max = c.getString(c.getColumnIndex("date_modified"));
            }
        } catch (Exception e) {
            throw new DAOException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return max;
    }

    public String getMaxModifiedDate() throws DAOException {
        Cursor c = null;
        String maxModifiedDate = null;
        try {

            // Same one-row aggregate pattern as getMaxCreatedDate, on column modified_date.
            String q = "select MAX(modified_date) as modified_date from " + getTableName();
            Log.d(TAG, q);

            c = db.rawQuery(q, null);
            if (c.moveToFirst()) {
                maxModifiedDate = c.getString(c.getColumnIndex("modified_date"));
            }
        } catch (Exception e) {
            throw new DAOException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return maxModifiedDate;
    }


    public int getUnuploadedCount() {
        // The 1 is bound as the text "1" through whereArgsForId.
        return getRecordCount(
                "select count(_id)from " + getTableName() + " where " + FRESH + " = ?",
                Long.valueOf(1));
    }

    public int getCount() {
        return getRecordCount("select count(_id)from " + getTableName());
    }

    /**
     * Returns the first column of the first row, or 0 if the query returns no rows. Meant for
     * single-value count queries.
     */
    public int getRecordCount(String query) {
        Cursor cur = null;
        int count = 0;
        try {
            cur = db.rawQuery(query, null);
            if (cur.moveToFirst()) {
                count = cur.getInt(0);
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return count;
    }

    /**
     * The Long is bound as the only argument, so the query must contain exactly one ? placeholder.
     */
    public int getRecordCount(String query, Long fieldValue) {
        Cursor cur = null;
        int count = 0;
        try {
            cur = db.rawQuery(query, whereArgsForId(fieldValue));
            if (cur.moveToFirst()) {
                count = cur.getInt(0);
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return count;
    }


    /**
     * Prefix search: a parameter of "ab" is bound as "ab%". A % or _ inside the parameter also
     * acts as a LIKE wildcard. Results are ordered by _id so matches come out in a stable order.
     */
    public List<T> getSuggestionsFor(final String sel, final String parameter)
            throws DAOException {
        Cursor c = null;
        List<T> objects = null;
        try {

            String q = "select * from " + getTableName() + " where " + sel
                    + " like ?  order by _id asc";
            Log.d(TAG, q);

            c = db.rawQuery(q,
                    new String[] {parameter + "%"});

            objects = new ArrayList<T>();
            if (c.moveToFirst()) {
                do {
                    objects.add(fromCursor(c));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            throw new DAOException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return objects;
    }

    /**
     * Adds a bound equality test on sel2 to the prefix match on sel1. val2 is bound as the second
     * argument.
     */
    public List<T> getSuggestionsFor(final String sel1, final String parameter, final String sel2,
                                     final String val2)
            throws DAOException {
        Cursor c = null;
        List<T> objects = null;
        try {

            String q =
                    "select * from " + getTableName() + " where " + sel1 + " like ? " + " and " +
                            sel2 + " = ? " + " order by _id asc";

            Log.d(TAG, q);

            c = db.rawQuery(q,
                    new String[] {parameter + "%", val2});

            objects = new ArrayList<T>();
            if (c.moveToFirst()) {
                do {
                    objects.add(fromCursor(c));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            throw new DAOException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return objects;
    }

    @Override
    public synchronized long create(T object) throws DAOException {
        long  id = db.insert(getTableName(), "XXX", values(object));
        if (id != -1) {
            object.setId(id);
        }
        return id;
    }

    @Override
    public synchronized long update(T object) throws DAOException {
        long updateId =
                db.update(getTableName(), values(object), "_id = ?", whereArgsForId(object.getId()));
        return updateId;
    }

    @Override
    public synchronized long createOrUpdate(T object) throws DAOException {
        long updateId = 0;
        if (exists(object.getId())) {
            updateId = update(object);
        } else {
            updateId = create(object);
        }
        return updateId;
    }

    /**
     * Each object is written by its own update statement. An exception from one stops the loop and
     * leaves earlier updates in place.
     */
    public synchronized void update(List<T> objects) throws DAOException {
        for (T object : objects) {
            update(object);
        }
    }

    /**
     * Wraps a single id as a one-element selection-argument array. String.valueOf turns a null
     * Long into "null".
     */
    protected String[] whereArgsForId(final Long id) {
        return new String[] {
                String.valueOf(id)
        };
    }

    @Override
    public void delete(final Long id) throws DAOException {
        db.delete(getTableName(), "_id = ?", whereArgsForId(id));
    }

    public void deleteAll() throws DAOException {
        // A null where clause makes SQLite delete every row in the table.
        db.delete(getTableName(), null, null);
    }

    public void deleteByField(final String name, final String val) {
        // name is pasted into the where clause as a column name, and val is bound.
        db.delete(getTableName(), name + " = ?", new String[] {val});
    }

    public void deleteByFields(final String name, final String val1, final String name2,
                               final String val2) {
        // Deletes only rows that match both conditions.
        db.delete(getTableName(), name + " = ? and " + name2 + " = ?", new String[] {val1, val2});
    }

    @Override
    public boolean exists(final Long id) throws DAOException {
        Cursor c = null;
        try {
            c = db.rawQuery("select _id from " + getTableName() + " where _id = ?",
                    whereArgsForId(id));
            return c.moveToFirst();
        } catch (Exception e) {
            throw new DAOException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public boolean userExists(final Long userId) throws DAOException {
        Cursor c = null;
        try {
            // Same check as exists, but on the user_id column.
            c = db.rawQuery("select user_id from " + getTableName() + " where user_id = ?",
                    whereArgsForId(userId));
            return c.moveToFirst();
        } catch (Exception e) {
            throw new DAOException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * @return true if null or empty
     * */
    protected boolean isEmpty(final String o) {
        if (TextUtils.isEmpty(o)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Put directly into every SQL string, so it must return a plain table name.
     */
    public abstract String getTableName();

    @Override
    public abstract ContentValues values(final T object);

    @Override
    public abstract T fromCursor(Cursor c);
}

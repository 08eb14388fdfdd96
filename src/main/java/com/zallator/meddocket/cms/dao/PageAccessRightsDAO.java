/*
 * Maps access rights per subsection and user type between PageAccessRightData and the
 * page_access_rights SQLite table. fromCursor reads one cursor row into a new model, values builds
 * ContentValues for every column, and getTableName names the table.
 */
package com.zallator.meddocket.cms.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallator.meddocket.cms.model.PageAccessRightData;
import com.zallator.meddocket.cms.util.CursorUtils;

public class PageAccessRightsDAO extends BaseDAO<PageAccessRightData> {

	private static final String TAG = PageAccessRightsDAO.class.getSimpleName();
	public static final String TABLE_NAME = "page_access_rights";
	/**
	 * add_rights and view_rights are TEXT columns carried as strings, while the other rights and
	 * fresh are INTEGER columns holding 1 or 0.
	 */
	public static final String CREATE_SQL = "CREATE TABLE "+TABLE_NAME+" (_id INTEGER PRIMARY KEY, add_rights TEXT, default_add_rights INTEGER, default_view_rights INTEGER, delete_rights INTEGER, modify_rights INTEGER, subsection TEXT, user_type_id INTEGER, view_rights TEXT, print_rights INTEGER, search_rights INTEGER, fresh INTEGER );";
	private static final String ADD_RIGHTS = "add_rights";
	private static final String DEFAULT_ADD_RIGHTS = "default_add_rights";
	private static final String DEFAULT_VIEW_RIGHTS = "default_view_rights";
	private static final String DELETE_RIGHTS = "delete_rights";
	private static final String MODIFY_RIGHTS = "modify_rights";
	private static final String SUB_SECTION = "subsection";
	/**
	 * Public, unlike the other column names, so other code can refer to this column by the same
	 * spelling.
	 */
	public static final String USER_TYPE_ID = "user_type_id";
	private static final String VIEW_RIGHTS = "view_rights";
	private static final String PRINT_RIGHTS = "print_rights";
	private static final String SEARCH_RIGHTS = "search_rights";
	
	public PageAccessRightsDAO(Context context, SQLiteDatabase db) {
		super(context, db);
	}

	/**
	 * Reads only the cursor's current row; rights stored as 1 or 0 come back as booleans through
	 * extractBoolean, while add_rights and view_rights stay strings.
	 */
	@Override
	public PageAccessRightData fromCursor(Cursor cursor) {
		PageAccessRightData data = new PageAccessRightData();
		data.setId(CursorUtils.extractLongOrNull(cursor, "_id"));
		data.setAddRights(CursorUtils.extractStringOrNull(cursor, ADD_RIGHTS));
		data.setDefaultAddRights(CursorUtils.extractBoolean(cursor, DEFAULT_ADD_RIGHTS));
		data.setDefaultViewRights(CursorUtils.extractBoolean(cursor, DEFAULT_VIEW_RIGHTS));
		data.setDeleteRights(CursorUtils.extractBoolean(cursor, DELETE_RIGHTS));
		data.setModifyRights(CursorUtils.extractBoolean(cursor, MODIFY_RIGHTS));
		data.setSubSection(CursorUtils.extractStringOrNull(cursor, SUB_SECTION));
		data.setUserTypeId(CursorUtils.extractLongOrNull(cursor, USER_TYPE_ID));
		data.setViewRights(CursorUtils.extractStringOrNull(cursor, VIEW_RIGHTS));
		data.setPrintRights(CursorUtils.extractBoolean(cursor, PRINT_RIGHTS));
		data.setSearchRights(CursorUtils.extractBoolean(cursor, SEARCH_RIGHTS));
		data.setFresh(CursorUtils.extractBoolean(cursor, "fresh"));
		return data;
	}

	/**
	 * Writes every column, including _id; each boolean right becomes 1 or 0 so it fits its INTEGER
	 * column and reads back the same way in fromCursor.
	 */
	@Override
	public ContentValues values(PageAccessRightData data) {
		android.content.ContentValues values = new android.content.ContentValues();
		values.put("_id", data.getId());
		values.put(ADD_RIGHTS, data.getAddRights());
		values.put(DEFAULT_ADD_RIGHTS, data.isDefaultAddRights() ? 1 : 0);
		values.put(DEFAULT_VIEW_RIGHTS, data.isDefaultViewRights() ? 1 : 0);
		values.put(DELETE_RIGHTS, data.isDeleteRights() ? 1 : 0);
		values.put(MODIFY_RIGHTS, data.isModifyRights() ? 1 : 0);
		values.put(SUB_SECTION, data.getSubSection());
		values.put(USER_TYPE_ID, data.getUserTypeId());
		values.put(VIEW_RIGHTS, data.getViewRights());
		values.put(PRINT_RIGHTS, data.isPrintRights() ? 1 : 0);
		values.put(SEARCH_RIGHTS, data.isSearchRights() ? 1 : 0);
		values.put("fresh", data.isFresh() ? 1 : 0);
		return values;
	}

	/**
	 * Same table name that CREATE_SQL uses.
	 */
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

}

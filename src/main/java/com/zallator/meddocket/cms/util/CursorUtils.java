/*
 * Each reader looks the column up by name on the cursor's current row, so the caller must first
 * move the cursor onto a row. The boxed return types let callers tell an absent value from zero.
 */
package com.zallator.meddocket.cms.util;

import android.database.Cursor;

/**
 * Null-safe readers of a cursor column by name: a missing column or an SQL NULL gives null
 * (false for booleans, which are stored as 1/0).
 */
public final class CursorUtils {

	private CursorUtils() {
	}

	public static Long extractLongOrNull(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		return i == -1 || c.isNull(i) ? null : c.getLong(i);
	}

	public static Integer extractIntegerOrNull(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		return i == -1 || c.isNull(i) ? null : c.getInt(i);
	}

	public static Double extractDoubleOrNull(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		return i == -1 || c.isNull(i) ? null : c.getDouble(i);
	}

	public static Float extractFloatOrNull(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		return i == -1 || c.isNull(i) ? null : c.getFloat(i);
	}

	public static String extractStringOrNull(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		return i == -1 || c.isNull(i) ? null : c.getString(i);
	}

	public static boolean extractBoolean(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		// Only exactly 1 counts as true, so a stored 2 or -1 gives false.
		return i != -1 && !c.isNull(i) && c.getInt(i) == 1;
	}
}

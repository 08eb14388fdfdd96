/*
 * Two small helpers that accept null and never return null.
 */
package com.zallator.meddocket.cms.util;

/**
 * String helpers for SQL fragments and displayed names.
 */
public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * Returns "" for null, else the string itself (so a null clause adds nothing to SQL).
	 */
	public static String safe(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Upper-cases the first letter; null or "" give "".
	 */
	public static String capitalize(String s) {
		if (s == null || s.isEmpty()) {
			return "";
		}
		// Only the first char changes and the rest is kept: "morning dose" gives "Morning dose",
		// and "aBC" gives "ABC".
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}
}

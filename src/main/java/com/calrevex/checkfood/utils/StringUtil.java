package com.calrevex.checkfood.utils;

public class StringUtil {

	/**
	 * The whole number the string holds, or fallback when it holds none.
	 */
	public static int parseInt(String value, int fallback) {
		// Null, blank and out-of-range text such as "3000000000" give fallback; surrounding spaces
		// are ignored.
		try {
			return Integer.parseInt(value.trim());
		} catch (NullPointerException | NumberFormatException e) {
			return fallback;
		}
	}
}

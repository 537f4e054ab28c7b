package com.calrevex.checkfood.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnicodeUtil {

	/**
	 * Exactly four hex digits after a backslash and u. Shorter escapes stay as plain text.
	 */
	private static final Pattern ESCAPE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

	/**
	 * Turns each \\uXXXX escape into its character and keeps the rest of the text.
	 */
	public static String unicodeToString(String text) {
		Matcher m = ESCAPE.matcher(text);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			// quoteReplacement keeps a decoded "$" or backslash from being read as a group
			// reference.
			m.appendReplacement(out, Matcher.quoteReplacement(
					String.valueOf((char) Integer.parseInt(m.group(1), 16))));
		}
		m.appendTail(out);
		return out.toString();
	}
}

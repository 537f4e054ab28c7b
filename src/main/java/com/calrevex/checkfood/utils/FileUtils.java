/*
 * Resolves a content URI to a file path by reading the provider's "_data" column from the first
 * row.
 */
package com.calrevex.checkfood.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/*
 * 根据uri路径返回文件路径
 */
public class FileUtils {

	public static String getFilePathByUri_BELOWAPI11(Uri uri, Context context) {
		String path = null;
		if ("content".equals(uri.getScheme())) {
			String[] projection = { "_data" };
			Cursor cursor = null;
			cursor = context.getContentResolver().query(uri, projection, null,
					null, null);
			// A null cursor or no rows also leave path null.
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// getColumnIndex returns -1 when the provider has no such column.
					int columnIndex = cursor.getColumnIndex("_data");
					if (columnIndex > -1) {
						path = cursor.getString(columnIndex);
					}
				}
				cursor.close();
			}
			return path;
		}
		// Any scheme other than "content", including "file", yields null.
		return null;
	}

}

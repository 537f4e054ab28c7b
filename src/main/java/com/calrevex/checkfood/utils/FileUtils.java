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
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// getColumnIndexOrThrow throws when the column is missing rather than
					// returning -1, so this check never fails.
					int columnIndex = cursor.getColumnIndexOrThrow("_data");
					if (columnIndex > -1) {
						path = cursor.getString(columnIndex);
					}
				}
				cursor.close();
			}
			return path;
		}
		return null;
	}

}

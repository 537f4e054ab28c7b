package com.calrevex.checkfood.utils;

import android.content.Context;
import android.content.SharedPreferences;

/*
 * 处理简单文本类型的缓存
 */
public class CacheTaskStatueByShared {

	/*
	 * 缓存Task数据
	 */
	public static void cacheStatue(Context context, String schoolId, int step) {
		SharedPreferences.Editor editor = context.getSharedPreferences("saved",
				Context.MODE_PRIVATE).edit();
		// The key is the school id with the step appended, for example "1001" and 3 give "10013".
		editor.putBoolean(schoolId + step, true);
		editor.commit();
	}

	/*
	 * 获取缓存数据
	 */
	public static boolean getCacheStatue(Context context, String schoolId,
			int step) {
		return context.getSharedPreferences("saved", Context.MODE_PRIVATE)
				.getBoolean(schoolId + step, false);
	}

	/*
	 * 缓存开始传输
	 */
	public static void saveStartCard(Context context, String schoolId) {
		SharedPreferences.Editor editor = context.getSharedPreferences("saved",
				Context.MODE_PRIVATE).edit();
		// The key is the bare school id, in the same "saved" file as the keys above.
		editor.putBoolean(schoolId, true);
		editor.commit();
	}

	/*
	 * 获取缓存数据开始传输
	 */
	public static boolean getStartCard(Context context, String schoolId) {
		return context.getSharedPreferences("saved", Context.MODE_PRIVATE)
				.getBoolean(schoolId, false);
	}

}

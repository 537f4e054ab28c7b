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
	public static void cacheStatue(Context context, String userName, int length) {
		SharedPreferences.Editor editor = context.getSharedPreferences("saved",
				Context.MODE_PRIVATE).edit();
		// The key is the user name with the length appended, for example "tom" and 3 give "tom3".
		// A user name ending in digits can collide, for example "tom1" and 23 versus "tom12" and
		// 3.
		editor.putBoolean(userName + length, true);
		editor.commit();
	}

	/*
	 * 获取缓存数据
	 */
	public static boolean getCacheStatue(Context context, String userName,
			int length) {
		return context.getSharedPreferences("saved", Context.MODE_PRIVATE)
				.getBoolean(userName + length, false);
	}

	/*
	 * 缓存开始传输
	 */
	public static void saveStartCard(Context context, String userName) {
		SharedPreferences.Editor editor = context.getSharedPreferences("saved",
				Context.MODE_PRIVATE).edit();
		// The key is the bare user name, in the same "saved" file as the keys above.
		editor.putBoolean(userName, true);
		editor.commit();
	}

	/*
	 * 获取缓存数据开始传输
	 */
	public static boolean getStartCard(Context context, String userName) {
		return context.getSharedPreferences("saved", Context.MODE_PRIVATE)
				.getBoolean(userName, false);
	}

}

/*
 * Keeps pushed messages as one JSON array string in SharedPreferences. saveMessage reads the whole
 * list through getSavedMessage, appends one message and writes the whole list back.
 */
package com.calrevex.checkfood.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrevex.checkfood.beans.SaveMsg;

import java.util.ArrayList;
import java.util.List;

/*
 * 保存推送消息到本地
 */
public class SaveMesageUtils {

	private static final String FILE = "push_messages";
	private static final String KEY = "messages";

	public static void saveMessage(Context context, SaveMsg msg) {
		List<SaveMsg> messages = getSavedMessage(context);
		// Appends at the end, so stored order is arrival order; a repeated message is stored
		// again.
		messages.add(msg);
		// commit writes synchronously, so the caller waits until the list is on disk.
		context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit()
				.putString(KEY, new Gson().toJson(messages)).commit();
	}

	public static List<SaveMsg> getSavedMessage(Context context) {
		String json = context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(KEY, "");
		// Nothing stored yet, e.g. before the first message, gives an empty list rather than null.
		if ("".equals(json)) {
			return new ArrayList<SaveMsg>();
		}
		// Each call builds a new list from the stored JSON.
		return new Gson().fromJson(json, new TypeToken<ArrayList<SaveMsg>>() {
		}.getType());
	}
}

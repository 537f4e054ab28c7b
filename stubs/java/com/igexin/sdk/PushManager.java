// Plain stand-in for the push SDK (com.igexin.sdk), whose service can't be had here: initialize
// gives this device a client id, kept in the app's preferences; delivering messages is the push
// service's part (see GTIntentService).
package com.igexin.sdk;

import android.content.Context;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        if (getClientid(context) == null) {
            context.getSharedPreferences("push_stub", Context.MODE_PRIVATE).edit()
                    .putString("client_id", UUID.randomUUID().toString().replace("-", "")).commit();
        }
    }

    /** The client id this device got at initialize, or null before that. */
    public String getClientid(Context context) {
        return context.getSharedPreferences("push_stub", Context.MODE_PRIVATE).getString("client_id", null);
    }
}

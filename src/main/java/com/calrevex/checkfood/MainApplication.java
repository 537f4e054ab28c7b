/*
 * Application subclass whose onCreate only runs the base startup.
 */
package com.calrevex.checkfood;

import android.app.Application;

public class MainApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}

package com.solnovik.confpal.c;

import android.app.Application;
import android.content.Context;

/**
 * The application class (manifest android:name); keeps the application context for code that has
 * none of its own, such as the web service parsers and TimeUtil.
 */
public class AgendaPop extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept static so code without a context of its own, such as the parsers and TimeUtil, can
        // reach one; it is set once per process.
        context = getApplicationContext();
    }

    /**
     * Null until onCreate has run.
     */
    public static Context getAppContext() {
        return context;
    }
}

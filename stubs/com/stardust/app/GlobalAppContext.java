package com.stardust.app;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the script engine's holder of the application context.
 */
public class GlobalAppContext {

    private static Context sApplicationContext;

    public static void set(Application application) {
        sApplicationContext = application.getApplicationContext();
    }

    public static Context get() {
        return sApplicationContext;
    }
}

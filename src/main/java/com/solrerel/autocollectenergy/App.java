/*
 * Stores the Application in GlobalAppContext as the app starts, before any activity is created, so
 * code that reads the global context finds it set.
 */
package com.solrerel.autocollectenergy;

import android.app.Application;

import com.stardust.app.GlobalAppContext;

/**
 * Hands the application to GlobalAppContext, where GlobalProjectLauncher takes its context.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        GlobalAppContext.set(this);
    }
}

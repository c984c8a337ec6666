/*
 * Supplies one shared launcher for the "project" assets folder, built on first use.
 */
package com.solrerel.autocollectenergy.launch;

import android.content.Context;

import com.stardust.app.GlobalAppContext;

public class GlobalProjectLauncher extends AssetsProjectLauncher {

    private static GlobalProjectLauncher sInstance;

    public static GlobalProjectLauncher getInstance() {
        if (sInstance == null) {
            // Built with the application-wide context from GlobalAppContext, then reused by every
            // later call.
            sInstance = new GlobalProjectLauncher(GlobalAppContext.get());
        }
        return sInstance;
    }

    GlobalProjectLauncher(Context context) {
        super("project", context);
    }
}

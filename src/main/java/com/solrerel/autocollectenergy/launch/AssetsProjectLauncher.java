/*
 * Reads main.js from the app's assets and evaluates it in a fresh scope holding the standard
 * JavaScript objects. Each launch therefore starts with no globals left from an earlier one. A
 * missing or unreadable file is only logged, while errors thrown by the script itself reach the
 * caller.
 */
package com.solrerel.autocollectenergy.launch;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.mozilla.javascript.Scriptable;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Runs the main script of a project bundled under assets/&lt;assetsDir&gt;/ with Rhino, in interpreted
 * mode. Called from a background thread.
 */
public class AssetsProjectLauncher {

    private static final String TAG = "AssetsProjectLauncher";
    private final String mAssetsDir;
    private final Context mContext;

    public AssetsProjectLauncher(String assetsDir, Context context) {
        mAssetsDir = assetsDir;
        mContext = context;
    }

    public void launch(Activity activity) {
        // enter() binds a Rhino Context to the calling thread; the exit() in finally releases it
        // on that same thread, even when reading or running fails.
        org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
        try (Reader reader = new InputStreamReader(mContext.getAssets().open(mAssetsDir + "/main.js"), "UTF-8")) {
            // -1 selects the interpreter, because Android cannot load the JVM class files that
            // Rhino would otherwise generate.
            cx.setOptimizationLevel(-1);
            Scriptable scope = cx.initStandardObjects();
            // Script errors report the source name main.js, with lines counted from 1.
            cx.evaluateReader(scope, reader, "main.js", 1, null);
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + mAssetsDir + "/main.js", e);
        } finally {
            org.mozilla.javascript.Context.exit();
        }
    }
}

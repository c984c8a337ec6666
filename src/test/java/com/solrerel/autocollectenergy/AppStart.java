/*
 * Boots the app the way a user launch would. It first starts the pay server, then finds the
 * launcher activity through the package manager and drives it to the resumed state. It then idles
 * the main looper until EPay holds a sid, which shows that the device registered. Finally it dumps
 * the visible views as text lines and a PNG.
 */
package com.solrerel.autocollectenergy;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentadex.sdk.EPay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start, not a test (mvn -B test -Dtest=AppStart): Robolectric, the phone's stand-in,
 * resolves the manifest's launcher activity and creates it, with the pay server stand-in up. It
 * prints the texts that the screen shows and writes a picture of the window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Backend.payServer();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the manifest's launcher entry, so renaming the launcher needs no
        // change here. launch is null if the manifest declares no launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the window is laid out
        // and has a size before it is drawn.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // waitFor runs main-looper tasks between checks, so callbacks posted from the request
        // thread can set the sid.
        Backend.waitFor(() -> !EPay.getInstance(app).getSid().isEmpty());
        System.out.println("pay server " + System.getProperty("epay.server") + " registered the device, sid "
                + EPay.getInstance(app).getSid());
        View window = activity.getWindow().getDecorView();
        print(window);
        // The size comes from the laid-out decor view; a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // The class-level NATIVE graphics mode makes draw() paint real pixels into the bitmap.
        window.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window: target/start.png");
    }

    private static void print(View view) {
        // isShown is false for a hidden view or a view under a hidden ancestor, so whole hidden
        // subtrees are skipped.
        if (!view.isShown()) {
            return;
        }
        // Buttons are TextViews too, so their labels print as well; the simple class name tells
        // them apart.
        if (view instanceof TextView) {
            System.out.println("screen: " + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

/*
 * Resolves the launcher activity from the package manager and builds it through the full
 * Robolectric lifecycle, after PromoServer.start() has run. It then waits in short rounds and
 * renders the window's decor view with TestSupport.render.
 */
package com.dalladex.clonefoto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import org.robolectric.RuntimeEnvironment;

import com.dalladex.clonefoto.stubs.PromoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * Starts the app as its launcher would, under Robolectric, with the promo server's stand-in, and
 * writes the start screen to target/start-screen.png. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        PromoServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // The entry activity is read from the manifest's launch intent rather than named. The test
        // therefore follows whichever activity the package declares. A package with no launcher
        // entry yields null here, and the next line throws.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Each of the 30 rounds calls TestSupport.idleFor(100) and then sleeps 100 ms of real
        // time. Work on other threads therefore gets wall-clock time to finish before the capture.
        for (int i = 0; i < 30; i++) {
            TestSupport.idleFor(100);
            Thread.sleep(100);
        }
        Bitmap bitmap = TestSupport.render(activity.getWindow().getDecorView());
        // The path is relative to the working directory. FileOutputStream fails if the target
        // directory does not exist there.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Start screen written to target/start-screen.png");
    }
}

/*
 * Runs the app's start under Robolectric as a program: main runs the single test through JUnit,
 * and the test starts the app, prints the application, the activity and every shown text, and can
 * save a screenshot.
 */
package com.aldalix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app under Robolectric against the stand-ins: mvn -q test-compile exec:java */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        // A value given on the command line wins; otherwise Robolectric is told not to use
        // pre-instrumented jars.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        // JUnitCore runs the class in this process; each failure's trace goes to stderr and the
        // exit code is 0 on success, 1 otherwise.
        Result result = new JUnitCore().run(StartApp.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Activity activity = AppRun.start();
        System.out.println("application: " + activity.getApplication().getClass().getName());
        System.out.println("activity: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        for (String text : AppRun.texts(root)) {
            System.out.println("text: " + text);
        }
        // Given with -Dscreenshot=path; NATIVE graphics mode lets draw() produce real pixels, and
        // createBitmap throws if the root's width or height is zero.
        String png = System.getProperty("screenshot");
        if (png != null) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}

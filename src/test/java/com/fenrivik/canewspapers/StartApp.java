/*
 * Boots the app once for a manual look rather than asserting anything. It starts BackendServer,
 * initializes FirebaseApp, builds StartupActivity, then builds whichever activity that screen
 * started, reusing the same intent. The main looper is idled for about two seconds in small steps
 * so background loads can post their results. The visible text found by walking the view tree is
 * printed, and the screen is drawn at 1080x1920 into a PNG. Drawing errors are caught and printed,
 * so the run still finishes when native graphics are not available.
 */
package com.fenrivik.canewspapers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrivik.canewspapers.backend.BackendServer;
import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host here: the backend stand-in runs, StartupActivity is launched under
 * Robolectric, and the screen it routes to is opened, printed and saved as target/screen.png.
 * Run it with the README's start command; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer.start();
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        Activity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // getNextStartedActivity removes the intent it returns; if startup started nothing, the
        // next line fails on null.
        Intent next = shadowOf(startup).getNextStartedActivity();
        // The target class is found by name from the intent's component, and the same intent is
        // passed on so its extras reach the screen.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // 40 rounds of 50 ms give roughly two seconds of real time, letting background threads
        // post to the main looper between idles.
        for (int i = 0; i < 40; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View root = screen.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collectText(root, text);
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
        System.out.println("Visible text:" + text);
        try {
            // The decor view is measured and laid out with exact sizes by hand, because no real
            // window does that here.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } catch (Throwable e) {
            System.out.println("No screenshot (native graphics not available here): " + e);
        }
    }

    private static void collectText(View view, StringBuilder out) {
        // A view that is not visible is skipped together with its whole subtree; TextViews with
        // empty text add nothing.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

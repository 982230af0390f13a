/*
 * Shows the launcher screen without a device. It starts StandInServer, builds LoginActivity from
 * the package's own launch intent, and prints every visible text in the view tree depth-first. It
 * then draws the decor view into an ARGB bitmap and saves it as a PNG. The qualifiers fix a
 * 360x640dp screen at xhdpi, and that size is also used as a fallback when the window has no
 * layout.
 */
package com.obmetra.vinci_android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.StandInServer;

/**
 * The start command (see README): starts the stand-in server, launches the launcher activity in
 * Robolectric, prints the texts the screen shows and writes target/start-screen.png. Not a test
 * of its own: surefire runs it only when asked with -Dtest=StartScreen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreen {

    @Test
    public void start() throws Exception {
        // Prints whatever StandInServer.start() returns, so the run's output shows where the
        // server is reached.
        System.out.println("Stand-in server: " + StandInServer.start());
        Context context = RuntimeEnvironment.getApplication();
        // Uses the package's launch intent, so the activity receives the same intent a launcher
        // tap would give it.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();

        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen " + activity.getClass().getSimpleName() + ":");
        printTexts(screen);

        // A width of 0 means the window was never laid out, and a zero-sized bitmap cannot be
        // created. The fallback uses 720x1280 pixels, which is 360x640dp times the xhdpi factor of
        // 2.
        if (screen.getWidth() == 0) {
            screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 720, 1280);
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint in parentheses instead; with no hint it prints
            // "(null)", because string concatenation turns null into that text.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            System.out.println("  " + shown);
        }
        // This is checked after the TextView branch, not instead of it, so containers still
        // recurse into their children in child order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}

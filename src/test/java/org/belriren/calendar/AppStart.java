/*
 * Launches the splash activity with a launcher intent and waits for the activity it starts. It
 * then builds PagerCalendar from that intent and runs the main looper, and dumps the screen's
 * texts and a PNG of the decor view.
 */
package org.belriren.calendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The host's part of a start, as a launcher does it: `mvn -B test -Dtest=AppStart`. It opens
 * LoadingActivity, follows the PagerCalendar start that the splash makes after its 2 s, lets the
 * month page lay out and draw, prints the texts on screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("org.belriren.calendar", LoadingActivity.class.getName());
        Activity splash = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        Intent next = null;
        // Polls in real time, up to 50 rounds of 100 ms, so it waits at most 5 s for the splash to
        // start its next activity.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        Activity main = Robolectric.buildActivity(PagerCalendar.class, next).setup().visible().get();
        // Runs main-looper work posted up to 1 s ahead, so the month page can finish layout and
        // drawing.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        View root = main.getWindow().getDecorView();
        print(root);
        // Sized from the laid-out decor view; a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }

    /**
     * Depth-first. A view that is not VISIBLE is skipped with all its children, and empty texts
     * are not printed.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

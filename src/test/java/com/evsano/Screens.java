package com.evsano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

import com.evsano.views.HorizontalListView;

import com.expertdeveloper.evsano.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/** Starts screens the way the app joins them. */
final class Screens {

    private Screens() {
    }

    /** Starts the screen that {@code from} asked for last, checking it is {@code type}. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static BackgroundActivity openBackgrounds() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.btnStart);
        return next(main, BackgroundActivity.class);
    }

    /** The editor over the fourth stock background. */
    static EditImageActivity openEditor() {
        BackgroundActivity backgrounds = openBackgrounds();
        ((GridView) backgrounds.findViewById(R.id.gvbgImage)).performItemClick(null, 3, 3);
        return next(backgrounds, EditImageActivity.class);
    }

    /** The final edit screen, reached through the editor's done button. */
    static FinalEditActivity openFinalEdit() {
        EditImageActivity edit = openEditor();
        tap(edit, R.id.done);
        return next(edit, FinalEditActivity.class);
    }

    /** The request {@code from} started for a result last, taken off both of Robolectric's lists. */
    static IntentForResult nextForResult(Activity from) {
        shadowOf(from).getNextStartedActivity();
        return shadowOf(from).getNextStartedActivityForResult();
    }

    /** Taps the view and lets the main thread run what it posted. */
    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Writes a real picture file of one colour, as a camera or a gallery would hold it. */
    static File writeImage(File file, int width, int height, int color) throws IOException {
        return writeImage(file, solid(width, height, color));
    }

    static File writeImage(File file, Bitmap bitmap) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Sends one touch event to the view, at a point in its own coordinates. */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Taps the item at {@code position} of a horizontal list where it shows. */
    static void tapItem(HorizontalListView list, int position) {
        // A tap that follows the last one too soon would be taken for a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));
        View item = list.getChildAt(position);
        float x = (item.getLeft() + item.getRight()) / 2f;
        assertTrue("item " + position + " is off the list", x > 0 && x < list.getWidth());
        touch(list, MotionEvent.ACTION_DOWN, x, item.getHeight() / 2f);
        touch(list, MotionEvent.ACTION_UP, x, item.getHeight() / 2f);
        idle();
    }

    /** Colours equal but for JPEG's rounding of each channel. */
    static void assertColor(int expected, int actual) {
        int channels = Math.abs(Color.alpha(expected) - Color.alpha(actual))
                + Math.abs(Color.red(expected) - Color.red(actual))
                + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(Integer.toHexString(actual), channels <= 6);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

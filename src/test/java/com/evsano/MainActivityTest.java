/*
 * Drives the app's launcher screen under Robolectric. It finds the launcher through the package
 * manager's launch intent, checks that it is MainActivity with a no-action-bar theme, and saves a
 * PNG of its drawn window. It then taps the start and creations buttons and uses Screens to check
 * that each tap starts the expected screen.
 */
package com.evsano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.expertdeveloper.evsano.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The start: launches the manifest's launcher and writes a picture of its screen to target/. */
    @Test
    public void launcherStartsWithThemeAndOpensBothScreens() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.expertdeveloper.evsano");
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The cast throws ClassCastException if the manifest's launcher is another activity.
        MainActivity main = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        assertEquals(R.style.Theme_AppCompat_Light_NoActionBar, main.getApplicationInfo().theme);
        assertNull(main.getSupportActionBar());

        View screen = main.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream throws if target/
        // does not exist there.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Screens.tap(main, R.id.btnStart);
        Screens.next(main, BackgroundActivity.class);
        // The second tap is on the same main activity, so its intent is read from main's record
        // and not the BackgroundActivity's.
        Screens.tap(main, R.id.btnCreations);
        Screens.next(main, ImageCreationActivity.class);
    }
}

/*
 * Checks the screen that lists saved pictures and the viewer it opens, driving each screen under
 * Robolectric through the Screens helpers. Before each test, background tasks run at once, and the
 * folder the screen scans is resolved from external storage and the app name. Tests write pictures
 * into that folder, open the list from the main screen, and then inspect the grid, the empty view
 * and the activity each tap or back press starts. One test holds the scans back in a list so that
 * it can run them in a chosen order around a screen being recreated.
 */
package com.evsano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.expertdeveloper.evsano.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** My creations: the saved pictures and the viewer. */
@RunWith(RobolectricTestRunner.class)
public class CreationsTest {

    /**
     * Folder under external storage named after the app; the list screen scans it and the tests
     * write pictures into it.
     */
    private File folder;

    @Before
    public void appFolder() {
        // Runs each AsyncTask's background work on the calling thread, so the folder scan is done
        // before the test goes on.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        folder = new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }

    /**
     * Opens the list the way a user does, through the main screen's button, so the intent the list
     * receives is the real one.
     */
    private ImageCreationActivity openCreations() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.tap(main, R.id.btnCreations);
        ImageCreationActivity creations = Screens.next(main, ImageCreationActivity.class);
        // Lets the work posted by the scan and by layout finish before the grid is inspected.
        Screens.idle();
        return creations;
    }

    /**
     * Back from the list must start the main screen with CLEAR_TOP set and finish the list.
     */
    private static void assertGoesToMain(ImageCreationActivity creations) {
        Intent main = shadowOf(creations).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Tests only the CLEAR_TOP bit, so other flags on the intent do not fail the check.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(creations.isFinishing());
    }

    @Test
    public void picturesShowInTwoColumnGridAndOtherFilesAreLeftOut() throws Exception {
        // Four images and a text file: the jpg, png and jpeg are counted, while the gif and the
        // txt are not, which gives 3 items.
        Screens.writeImage(new File(folder, "a.jpg"), 400, 200, Color.RED);
        Screens.writeImage(new File(folder, "b.png"), 400, 200, Color.GREEN);
        Screens.writeImage(new File(folder, "c.jpeg"), 400, 200, Color.BLUE);
        Screens.writeImage(new File(folder, "d.gif"), 400, 200, Color.BLACK);
        new File(folder, "notes.txt").createNewFile();
        ImageCreationActivity creations = openCreations();

        RecyclerView grid = creations.findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, creations.findViewById(R.id.rlNoImage).getVisibility());
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        ImageView cell = (ImageView) grid.getChildAt(0);
        // imagePaths is a static list that the scan fills.
        String path = ImageCreationActivity.imagePaths.get(0);
        assertTrue(path.matches(".*\\.(jpg|jpeg|png)"));
        // A 400 px wide source shows as a 100 px wide bitmap in its grid cell.
        assertEquals(100, ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void screenRecreatedDuringTheScanListsEachPictureOnce() throws Exception {
        Screens.writeImage(new File(folder, "a.jpg"), 40, 20, Color.RED);
        List<Runnable> scans = new ArrayList<>();
        // Holds each scan's runnable instead of running it, so the test picks when each scan
        // happens.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        // Creating the first screen queues scan 0; creating the second queues scan 1.
        ActivityController<ImageCreationActivity> old = Robolectric.buildActivity(ImageCreationActivity.class).setup();
        Dialog oldDialog = ShadowDialog.getLatestDialog();
        // The new screen starts while the old one's scan is still running.
        ImageCreationActivity creations = Robolectric.buildActivity(ImageCreationActivity.class).setup().get();
        // The old scan runs while its screen is still alive; its result is delivered only at the
        // idle below, after the old screen has been destroyed.
        scans.get(0).run();
        old.destroy();
        scans.get(1).run();
        Screens.idle();
        // The destroyed screen's progress dialog is gone and its grid never got a layout manager,
        // so the late result was not applied to it.
        assertFalse(oldDialog.isShowing());
        assertNull(((RecyclerView) old.get().findViewById(R.id.recycler_view)).getLayoutManager());
        // Both scans fill the shared static list, yet the new grid holds the one picture only
        // once.
        assertEquals(1, ((RecyclerView) creations.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    /**
     * No picture is written, so the folder does not exist when the scan runs.
     */
    @Test
    public void missingFolderShowsTheEmptyView() {
        ImageCreationActivity creations = openCreations();
        assertEquals(View.VISIBLE, creations.findViewById(R.id.rlNoImage).getVisibility());
        assertEquals(View.GONE, creations.findViewById(R.id.recycler_view).getVisibility());
    }

    @Test
    public void tappedPictureOpensInViewerAndBackReturnsToList() throws Exception {
        Screens.writeImage(new File(folder, "only.png"), 400, 200, Color.GREEN);
        ImageCreationActivity creations = openCreations();
        RecyclerView grid = creations.findViewById(R.id.recycler_view);
        // Tapping a cell finishes the list and opens the viewer with that picture's path in
        // "img_path".
        grid.getChildAt(0).performClick();
        assertTrue(creations.isFinishing());

        ImageViewerActivity viewer = Screens.next(creations, ImageViewerActivity.class);
        assertEquals(new File(folder, "only.png").getPath(), viewer.getIntent().getStringExtra("img_path"));
        ImageView shown = viewer.findViewById(R.id.ivViewer);
        // The viewer decodes the file itself, so its first pixel has the colour that was written.
        assertEquals(Color.GREEN, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(0, 0));
        Screens.tap(viewer, R.id.Iv_back_creation);
        assertTrue(viewer.isFinishing());
        // The viewer's back button must start the list again.
        Screens.next(viewer, ImageCreationActivity.class);
    }

    @Test
    public void backButtonAndBackKeyGoToMain() {
        ImageCreationActivity creations = openCreations();
        Screens.tap(creations, R.id.Iv_back_creation);
        assertGoesToMain(creations);
        // A fresh list, opened through the main screen, because the first one is already
        // finishing.
        ImageCreationActivity again = openCreations();
        again.onBackPressed();
        assertGoesToMain(again);
    }
}

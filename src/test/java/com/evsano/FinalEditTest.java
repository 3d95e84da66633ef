/*
 * Checks the final edit screen, opened from the editor with background tasks run at once: colour
 * effects, theme overlays, stickers, text, saving and sharing. Helpers add a sticker from the
 * gallery and read a sticker's controls; a colour filter is checked by drawing one fixed pixel
 * through it. Stickers are read from the frame_main layout, where the newest one is the last
 * child. Saving is tested without the write permission, with it, and with a plain file blocking
 * the app folder, and the saved file is followed into the share screen.
 */
package com.evsano;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.evsano.stickerandtext.AddTextActivity;
import com.evsano.stickerandtext.ImageSticker;
import com.evsano.views.HorizontalListView;
import com.expertdeveloper.evsano.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

/** The final edit screen: effects, overlays, stickers, text, save and share. */
@RunWith(RobolectricTestRunner.class)
public class FinalEditTest {

    private FinalEditActivity screen;
    private FrameLayout frame;

    @Before
    public void openFromEditor() {
        // AsyncTask work runs at once, so a test sees what the task leaves behind.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        screen = Screens.openFinalEdit();
        // The frame that holds the picture and every added sticker.
        frame = screen.findViewById(R.id.frame_main);
    }

    /** What the view's colour filter makes of one mid-tone pixel. */
    private static int filtered(ImageView view) {
        // A null filter leaves the pixel as it is, so the original look can be compared the same
        // way as the effects.
        Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(view.getColorFilter());
        new Canvas(pixel).drawBitmap(Screens.solid(1, 1, 0xFF806040), 0, 0, paint);
        return pixel.getPixel(0, 0);
    }

    private ImageSticker addSticker(int position) {
        Screens.tap(screen, R.id.iv_Sticker);
        HorizontalListView gallery = screen.findViewById(R.id.stickergallary);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        Screens.tapItem(gallery, position);
        assertEquals(View.GONE, gallery.getVisibility());
        Screens.idle();
        // A new sticker is added as the frame's last child.
        return (ImageSticker) frame.getChildAt(frame.getChildCount() - 1);
    }

    private static boolean controlsShown(ImageSticker sticker) {
        // Child 1 is the control that deletes the sticker on a click, so its visibility stands for
        // the controls being shown.
        return sticker.getChildAt(1).getVisibility() == View.VISIBLE;
    }

    @Test
    public void effectsPreviewOnThumbnailsAndApplyToPicture() {
        Screens.tap(screen, R.id.iv_Effect);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.HL_Effact).getVisibility());
        ImageView picture = screen.findViewById(R.id.image_new);
        java.util.Set<Integer> looks = new java.util.HashSet<>();
        // Counts down so that ef_original is tapped last and the picture ends with no filter.
        for (int n = 22; n >= 0; n--) {
            String name = n == 0 ? "ef_original" : "ef" + n;
            ImageView thumbnail = screen.findViewById(screen.getResources().getIdentifier(name, "id", screen.getPackageName()));
            // Each thumbnail shows the editor's final bitmap under its own filter.
            assertEquals(EditImageActivity.finalBitmap, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
            looks.add(filtered(thumbnail));
            thumbnail.performClick();
            // Tapping a thumbnail gives the picture that thumbnail's filter.
            assertEquals(name, filtered(thumbnail), filtered(picture));
        }
        // 23 different results mean each of the 22 effects and the original look distinct.
        assertEquals(23, looks.size());
        assertNull(picture.getColorFilter());
    }

    @Test
    public void overlayEntryLaysOverPictureAndFirstEntryClears() {
        Screens.tap(screen, R.id.iv_Overlay);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lloverlay).getVisibility());
        HorizontalListView themes = screen.findViewById(R.id.grid_Theme);
        assertEquals(28, themes.getAdapter().getCount());
        ImageView overlay = screen.findViewById(R.id.overimage);
        // The overlay starts at alpha 125.
        assertEquals(125, overlay.getImageAlpha());

        Screens.tapItem(themes, 2);
        // Position 2 is overlay_01, while position 0 clears the overlay below.
        assertEquals(R.drawable.overlay_01, shadowOf(overlay.getDrawable()).getCreatedFromResId());
        View picture = screen.findViewById(R.id.image_new);
        assertEquals(picture.getWidth(), overlay.getWidth());
        assertEquals(picture.getHeight(), overlay.getHeight());
        ((SeekBar) screen.findViewById(R.id.sb_Theme_Opacity)).setProgress(100);
        // Progress 100 gives alpha 250.
        assertEquals(250, overlay.getImageAlpha());
        Screens.tapItem(themes, 0);
        assertNull(overlay.getDrawable());
    }

    @Test
    public void stickerFromGalleryJoinsFrameWithPositiveId() {
        ImageSticker sticker = addSticker(3);
        ImageView image = (ImageView) sticker.getChildAt(0);
        // Gallery position 3 shows s4.
        assertEquals(R.drawable.s4, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertTrue(sticker.getId() > 0);
        // A new sticker shows its controls at once.
        assertTrue(controlsShown(sticker));
    }

    @Test
    public void stickerGalleryScrollsWithinItsEnds() {
        Screens.tap(screen, R.id.iv_Sticker);
        HorizontalListView gallery = screen.findViewById(R.id.stickergallary);
        Screens.idle();
        Screens.touch(gallery, MotionEvent.ACTION_DOWN, 300, 10);
        Screens.touch(gallery, MotionEvent.ACTION_MOVE, 250, 10);
        // The finger moves 300 px left in all (300 to 0), so the first item ends at −300.
        Screens.touch(gallery, MotionEvent.ACTION_MOVE, 0, 10);
        Screens.touch(gallery, MotionEvent.ACTION_UP, 0, 10);
        Screens.idle();
        assertEquals(-300, gallery.getChildAt(0).getLeft());
        Screens.tapItem(gallery, 6);
        ImageView image = (ImageView) ((ImageSticker) frame.getChildAt(frame.getChildCount() - 1)).getChildAt(0);
        // Position 6 still maps to s7 after the scroll.
        assertEquals(R.drawable.s7, shadowOf(image.getDrawable()).getCreatedFromResId());

        Screens.tap(screen, R.id.iv_Sticker);
        Screens.touch(gallery, MotionEvent.ACTION_DOWN, 0, 10);
        // A drag far past the end stops with child 37's right edge at the gallery's right edge.
        Screens.touch(gallery, MotionEvent.ACTION_MOVE, -9000, 10);
        Screens.idle();
        assertEquals(gallery.getWidth(), gallery.getChildAt(37).getRight());
    }

    @Test
    public void stickerControlsDragResizeAndDelete() {
        ImageSticker sticker = addSticker(0);
        float startX = sticker.getX();
        float middle = sticker.getWidth() / 2f;
        Screens.touch(sticker, MotionEvent.ACTION_DOWN, middle, middle);
        // Dragging from the middle by 30 px moves the sticker 30 px.
        Screens.touch(sticker, MotionEvent.ACTION_MOVE, middle + 30, middle);
        Screens.touch(sticker, MotionEvent.ACTION_UP, middle + 30, middle);
        assertEquals(startX + 30, sticker.getX(), 0.01f);

        int width = sticker.getWidth();
        View resize = sticker.getChildAt(2);
        Screens.touch(resize, MotionEvent.ACTION_DOWN, 0, 0);
        // Dragging the resize handle (child 2) by 50 px widens the sticker by 50 px.
        Screens.touch(resize, MotionEvent.ACTION_MOVE, 50, 50);
        Screens.idle();
        assertEquals(width + 50, sticker.getLayoutParams().width);

        sticker.getChildAt(1).performClick();
        // Clicking child 1 removes the sticker from the frame.
        assertEquals(-1, frame.indexOfChild(sticker));
    }

    @Test
    public void tapShowsOwnControlsAndFrameTapHidesAll() {
        ImageSticker older = addSticker(0);
        ImageSticker newer = addSticker(1);
        float middle = older.getWidth() / 2f;
        Screens.touch(older, MotionEvent.ACTION_DOWN, middle, middle);
        Screens.touch(older, MotionEvent.ACTION_UP, middle, middle);
        Screens.idle();
        assertTrue(controlsShown(older));
        // Touching one sticker hides the controls of the newer one, which had them shown since it
        // was added.
        assertTrue(!controlsShown(newer));

        Screens.tap(screen, R.id.iv_Overlay);
        // A tap on the frame hides every sticker's controls and closes both the overlay and
        // effects panels.
        frame.performClick();
        assertTrue(!controlsShown(older));
        assertEquals(View.GONE, screen.findViewById(R.id.lloverlay).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.HL_Effact).getVisibility());
    }

    @Test
    public void textComesBackAsSticker() {
        Screens.tap(screen, R.id.iv_Text);
        IntentForResult text = Screens.nextForResult(screen);
        assertEquals(AddTextActivity.class.getName(), text.intent.getComponent().getClassName());
        assertEquals(FinalEditActivity.REQUEST_CODE_ADD_TEXT, text.requestCode);
        // The text screen hands its bitmap back through this static field, so it is set before the
        // result arrives.
        AddTextActivity.trimmedBitmap = Screens.solid(30, 10, Color.BLACK);
        // The result carries no data; the screen reads trimmedBitmap.
        shadowOf(screen).receiveResult(text.intent, RESULT_OK, null);
        ImageSticker sticker = (ImageSticker) frame.getChildAt(frame.getChildCount() - 1);
        assertEquals(AddTextActivity.trimmedBitmap, sticker.getImageBitmap());
    }

    @Test
    public void saveWithoutPermissionAsksAndSavesNothing() {
        Screens.tap(screen, R.id.iv_save);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // Without the permission, nothing is written and the app folder is not even created.
        assertTrue(!appFolder().exists());
        assertTrue(!screen.isFinishing());
    }

    private File appFolder() {
        return new File(Environment.getExternalStorageDirectory(), screen.getString(R.string.app_name));
    }

    @Test
    public void saveWritesTrimmedJpegAndShareSendsIt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImageSticker sticker = addSticker(0);
        Screens.tap(screen, R.id.iv_save);
        // Saving hides the sticker's controls, so they are not in the saved picture.
        assertTrue(!controlsShown(sticker));
        assertTrue(screen.isFinishing());

        File[] saved = appFolder().listFiles();
        assertEquals(1, saved.length);
        // The file name is eight digits, an underscore, six digits and .jpeg.
        assertTrue(saved[0].getName().matches("\\d{8}_\\d{6}\\.jpeg"));
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        // The jpeg has the same size as capturedBitmap.
        assertEquals(FinalEditActivity.capturedBitmap.getWidth(), jpeg.getWidth());
        assertEquals(FinalEditActivity.capturedBitmap.getHeight(), jpeg.getHeight());

        ImageShareActivity share = Screens.next(screen, ImageShareActivity.class);
        ImageView shown = share.findViewById(R.id.ivSavedImage);
        assertEquals(FinalEditActivity.capturedBitmap, ((BitmapDrawable) shown.getDrawable()).getBitmap());
        Screens.tap(share, R.id.ivShare);
        // Share starts a chooser, and the send intent sits inside it as EXTRA_INTENT.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The saved file itself is sent, as a file Uri.
        assertEquals(Uri.fromFile(saved[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void failedSaveStaysOnTheScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A file where the folder should be makes the write fail.
        appFolder().createNewFile();
        Screens.tap(screen, R.id.iv_save);
        // After the failed write the screen neither finishes nor opens the share screen.
        assertTrue(!screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void trimTransparentKeepsVisibleBoundsAndEmptyGivesNull() {
        Bitmap canvas = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
        canvas.setPixel(7, 5, Color.RED);
        // Alpha 1 still counts as visible, so this pixel sets the right and bottom bounds.
        canvas.setPixel(20, 30, 0x01000000);
        Bitmap trimmed = screen.trimTransparent(canvas);
        // The bounds run x 7 to 20 and y 5 to 30 inclusive, giving 14×26 with the red pixel at (0,
        // 0).
        assertEquals(14, trimmed.getWidth());
        assertEquals(26, trimmed.getHeight());
        assertEquals(Color.RED, trimmed.getPixel(0, 0));
        // A fully transparent bitmap has no bounds and gives null.
        assertNull(screen.trimTransparent(Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void backReturnsToEditor() {
        Screens.tap(screen, R.id.Iv_back_creation);
        assertTrue(screen.isFinishing());
        // Going back keeps finalBitmap, which the editor still uses.
        assertNotEquals(null, EditImageActivity.finalBitmap);
    }
}

package com.evsano;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.evsano.utils.AppPaths;
import com.expertdeveloper.evsano.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Backgrounds, the blend editor and the crop screen. */
@RunWith(RobolectricTestRunner.class)
public class EditImageTest {

    /**
     * Answers the media store's scan of a file with a content Uri, as a device's does, and a
     * query with no rows.
     */
    public static class MediaScanner extends ContentProvider {
        /**
         * Answers every method name in the same way, with a Bundle whose EXTRA_STREAM is a fixed
         * content Uri.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A cursor with an "_id" column and no rows, so any lookup through this provider finds
            // no file.
            return new MatrixCursor(new String[] {"_id"});
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void freshProcess() {
        // The editor keeps its state in static fields, which a new process starts without.
        EditImageActivity.blurOverlay = null;
        EditImageActivity.sourceBitmap = null;
        EditImageActivity.isSeekBarHidden = true;
        // Storage must read as mounted, or the editor has nowhere to read and write its photo
        // files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A device's media store turns the camera's file Uri into a content Uri; Robolectric's
        // does not answer that call.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    /**
     * A 400×300 picture, a 4:3 ratio, so resized results can be checked as height = width × 3 / 4.
     */
    private static File image(String name, int color) throws Exception {
        return Screens.writeImage(new File(Environment.getExternalStorageDirectory(), name), 400, 300, color);
    }

    /** Taps the photo button and then the dialog's camera or gallery button. */
    private static IntentForResult pickPhoto(EditImageActivity edit, int button) {
        Screens.tap(edit, R.id.camgal);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        // The dialog closes before the camera or gallery intent is started.
        assertFalse(dialog.isShowing());
        return Screens.nextForResult(edit);
    }

    /** Saves the crop the editor asked for and hands the result back to the editor. */
    private static RelativeLayout cropInto(EditImageActivity edit) {
        IntentForResult crop = Screens.nextForResult(edit);
        // The editor starts the crop screen with request code 5, unlike the gallery (1) and camera
        // (2).
        assertEquals(5, crop.requestCode);
        CropActivity cropActivity = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        Screens.tap(cropActivity, R.id.ivSave);
        assertEquals(RESULT_OK, shadowOf(cropActivity).getResultCode());
        // Sends the crop screen's own result intent back to the editor, the way the system would
        // deliver it.
        shadowOf(edit).receiveResult(crop.intent, RESULT_OK, shadowOf(cropActivity).getResultIntent());
        RelativeLayout overlays = edit.findViewById(R.id.rel1);
        // Exactly one overlay is expected, so a second crop delivered by mistake fails here.
        assertEquals(1, overlays.getChildCount());
        return (RelativeLayout) overlays.getChildAt(0);
    }

    private static int centrePixel(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // For a 300×300 overlay this samples (150, 150), well away from the faded edges of the
        // mask.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void stockBackgroundOpensInEditor() {
        BackgroundActivity backgrounds = Screens.openBackgrounds();
        GridView grid = backgrounds.findViewById(R.id.gvbgImage);
        // 36 stock backgrounds; the item at position 3 opens as bgbac4.
        assertEquals(36, grid.getAdapter().getCount());
        grid.performItemClick(null, 3, 3);
        EditImageActivity edit = Screens.next(backgrounds, EditImageActivity.class);
        ImageView main = edit.findViewById(R.id.image_main);
        assertEquals(R.drawable.bgbac4, shadowOf(main.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void galleryBackgroundOpensInEditorAndCancelOpensNothing() throws Exception {
        BackgroundActivity backgrounds = Screens.openBackgrounds();
        Screens.tap(backgrounds, R.id.btnGallery);
        IntentForResult chooser = Screens.nextForResult(backgrounds);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The gallery is started through a chooser with request code 1.
        assertEquals(1, chooser.requestCode);

        shadowOf(backgrounds).receiveResult(chooser.intent, RESULT_CANCELED, null);
        // A cancelled pick starts nothing.
        assertNull(shadowOf(backgrounds).getNextStartedActivity());

        Uri picked = Uri.fromFile(image("picked.png", Color.GREEN));
        shadowOf(backgrounds).receiveResult(chooser.intent, RESULT_OK, new Intent().setData(picked));
        EditImageActivity edit = Screens.next(backgrounds, EditImageActivity.class);
        // The editor gets the picked Uri as a string extra, not as intent data.
        assertEquals(picked.toString(), edit.getIntent().getStringExtra("uri"));
        // Robolectric's MediaStore.getBitmap hands back a blank bitmap, so only its presence shows.
        ImageView main = edit.findViewById(R.id.image_main);
        assertTrue(main.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void cameraPhotoIsResizedCroppedAndLaidOver() throws Exception {
        EditImageActivity edit = Screens.openEditor();
        IntentForResult camera = pickPhoto(edit, R.id.cam);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(2, camera.requestCode);
        // Writes the file where the camera would save its photo, after the capture intent has been
        // started.
        image(AppPaths.CAMERA_IMAGE_NAME, Color.RED);

        // The system may recreate the editor while the camera app is in front.
        Bundle state = new Bundle();
        // Saves the editor's state and builds a new editor from it, so the camera result reaches
        // an editor recreated from that state.
        edit.onSaveInstanceState(state);
        edit = Robolectric.buildActivity(EditImageActivity.class, edit.getIntent()).setup(state).get();
        // The camera result carries no data; the editor reads the file written above.
        edit.onActivityResult(2, RESULT_OK, null);
        File resized = new File(Environment.getExternalStorageDirectory(), AppPaths.RESIZED_IMAGE_NAME);
        Bitmap resizedBitmap = BitmapFactory.decodeFile(resized.getPath());
        assertEquals(edit.getResources().getDisplayMetrics().widthPixels, resizedBitmap.getWidth());
        // The 400×300 photo is scaled to the screen width and keeps its 4:3 ratio, so a 320 px
        // wide screen gives 320×240.
        assertEquals(resizedBitmap.getWidth() * 3 / 4, resizedBitmap.getHeight());

        RelativeLayout overlay = cropInto(edit);
        // Child 1 of the overlay is the faded image the editor keeps as blurOverlay; child 0 holds
        // the source and stays invisible.
        assertSame(EditImageActivity.blurOverlay, overlay.getChildAt(1));
        assertEquals(View.INVISIBLE, overlay.getChildAt(0).getVisibility());
        Screens.assertColor(Color.RED, centrePixel(EditImageActivity.blurOverlay));
    }

    @Test
    public void galleryPhotoIsResizedCroppedAndLaidOver() throws Exception {
        EditImageActivity edit = Screens.openEditor();
        IntentForResult gallery = pickPhoto(edit, R.id.gal);
        assertEquals(1, gallery.requestCode);
        Intent picked = new Intent().setData(Uri.fromFile(image("photo.png", Color.BLUE)));
        shadowOf(edit).receiveResult(gallery.intent, RESULT_OK, picked);
        cropInto(edit);
        Screens.assertColor(Color.BLUE, centrePixel(EditImageActivity.blurOverlay));
    }

    @Test
    public void unreadablePhotoOpensNoCropScreen() {
        EditImageActivity edit = Screens.openEditor();
        IntentForResult camera = pickPhoto(edit, R.id.cam);
        // No camera file is written in this test, so the camera result has nothing to crop.
        shadowOf(edit).receiveResult(camera.intent, RESULT_OK, null);
        assertNull(shadowOf(edit).getNextStartedActivity());

        // A provider that gives no file path.
        Robolectric.setupContentProvider(MediaScanner.class, "photos");
        // The stub provider's query has no rows, so this Uri yields no file path and no crop
        // screen.
        Uri picked = Uri.parse("content://photos/1");
        IntentForResult gallery = pickPhoto(edit, R.id.gal);
        shadowOf(edit).receiveResult(gallery.intent, RESULT_OK, new Intent().setData(picked));
        assertNull(shadowOf(edit).getNextStartedActivity());
    }

    @Test
    public void cropScreenRotatesSavesAndGoesBack() throws Exception {
        // Left half red, right half blue: a quarter turn clockwise puts red on top.
        Bitmap halves = Screens.solid(400, 200, Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // Paints the right half, x 200 to 400, blue over the red.
        new Canvas(halves).drawRect(200, 0, 400, 200, blue);
        File file = Screens.writeImage(new File(Environment.getExternalStorageDirectory(), "halves.png"), halves);
        Intent intent = new Intent().putExtra("uri", file.getPath());
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();

        Screens.tap(crop, R.id.ivRotate);
        Screens.tap(crop, R.id.ivSave);
        Bitmap cropped = CropActivity.croppedBitmap;
        // After the turn the picture is 200×400 and the saved crop is square.
        assertEquals(cropped.getWidth(), cropped.getHeight());
        // Rows 2 and height − 3 stay just inside the crop's top and bottom edges.
        assertEquals(Color.RED, cropped.getPixel(cropped.getWidth() / 2, 2));
        assertEquals(Color.BLUE, cropped.getPixel(cropped.getWidth() / 2, cropped.getHeight() - 3));
        assertEquals(RESULT_OK, shadowOf(crop).getResultCode());
        assertTrue(crop.isFinishing());

        CropActivity left = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        Screens.tap(left, R.id.Iv_back_creation);
        assertTrue(left.isFinishing());
        // Leaving by the back button reports RESULT_CANCELED, so the editor adds no overlay.
        assertEquals(RESULT_CANCELED, shadowOf(left).getResultCode());
    }

    @Test
    public void opacityTogglesSlidersAndSeekSetsInvertedAlpha() {
        EditImageActivity edit = Screens.openEditor();
        Bitmap crop = Screens.solid(300, 300, Color.YELLOW);
        edit.addBlurOverlay(crop);
        View sliders = edit.findViewById(R.id.seek_rel);
        // The sliders start hidden even with an overlay present.
        assertEquals(View.GONE, sliders.getVisibility());
        Screens.tap(edit, R.id.opacity);
        assertEquals(View.VISIBLE, sliders.getVisibility());

        SeekBar seek = edit.findViewById(R.id.seek);
        seek.setProgress(0);
        // Alpha is 255 minus progress: 0 gives 255, 255 gives 0, and 55 gives 200.
        assertEquals(255, EditImageActivity.blurOverlay.getImageAlpha());
        seek.setProgress(255);
        assertEquals(0, EditImageActivity.blurOverlay.getImageAlpha());
        seek.setProgress(55);
        assertEquals(200, EditImageActivity.blurOverlay.getImageAlpha());

        Screens.tap(edit, R.id.opacity);
        assertEquals(View.GONE, sliders.getVisibility());
    }

    @Test
    public void sideBlurRebuildsTheMaskOfTheSelectedOverlay() {
        EditImageActivity edit = Screens.openEditor();
        Bitmap crop = Screens.solid(300, 300, Color.YELLOW);
        edit.addBlurOverlay(crop);
        SeekBar sideBlur = edit.findViewById(R.id.sideblur_seek);
        RelativeLayout overlay = (RelativeLayout) ((RelativeLayout) edit.findViewById(R.id.rel1)).getChildAt(0);
        // A touch selects this overlay, so the side-blur slider acts on it.
        Screens.touch(overlay, MotionEvent.ACTION_DOWN, 10, 10);

        Bitmap before = ((BitmapDrawable) EditImageActivity.blurOverlay.getDrawable()).getBitmap();
        sideBlur.setProgress(5);
        Bitmap after = ((BitmapDrawable) EditImageActivity.blurOverlay.getDrawable()).getBitmap();
        // At (20, 150), 20 px in from the left edge at mid height, the first mask left the pixel
        // partly transparent; progress 5 makes it fully opaque.
        assertNotEquals(Color.alpha(before.getPixel(20, 150)), Color.alpha(after.getPixel(20, 150)));
        assertEquals(255, Color.alpha(after.getPixel(20, 150)));

        // A new overlay is selected with its own crop before any touch on it.
        edit.addBlurOverlay(Screens.solid(300, 300, Color.BLUE));
        // The mask is rebuilt from the newly added blue crop, not from the yellow one, so the
        // centre turns blue.
        sideBlur.setProgress(0);
        Screens.assertColor(Color.BLUE, centrePixel(EditImageActivity.blurOverlay));
    }

    @Test
    public void touchSelectsAndDragsOverlayAndDeleteRemovesIt() {
        EditImageActivity edit = Screens.openEditor();
        View delete = edit.findViewById(R.id.delete);
        // The delete button stays hidden until an overlay is selected.
        assertEquals(View.INVISIBLE, delete.getVisibility());
        Bitmap crop = Screens.solid(300, 300, Color.YELLOW);
        edit.addBlurOverlay(crop);
        // Two overlays share the same crop bitmap, so only the selection tells them apart.
        edit.addBlurOverlay(crop);
        RelativeLayout overlays = edit.findViewById(R.id.rel1);
        RelativeLayout first = (RelativeLayout) overlays.getChildAt(0);

        Screens.touch(first, MotionEvent.ACTION_DOWN, 10, 10);
        // Touching an overlay makes its child 1 blurOverlay and its child 0's bitmap sourceBitmap,
        // which the sliders then work from.
        assertSame(first.getChildAt(1), EditImageActivity.blurOverlay);
        assertSame(((BitmapDrawable) ((ImageView) first.getChildAt(0)).getDrawable()).getBitmap(),
                EditImageActivity.sourceBitmap);
        assertEquals(View.VISIBLE, delete.getVisibility());
        Screens.touch(first, MotionEvent.ACTION_MOVE, 50, 40);
        // The grab point (10, 10) is kept under the finger: moving to (50, 40) places the overlay
        // at (40, 30).
        assertEquals(40f, first.getX(), 0.01f);
        assertEquals(30f, first.getY(), 0.01f);

        Screens.tap(edit, R.id.delete);
        // Delete empties the selected container but leaves it in rel1, while the other overlay
        // keeps both of its children.
        assertEquals(0, first.getChildCount());
        assertEquals(2, ((RelativeLayout) overlays.getChildAt(1)).getChildCount());
        // With the selection cleared, the delete button hides again.
        assertNull(EditImageActivity.blurOverlay);
        assertEquals(View.INVISIBLE, delete.getVisibility());
    }

    @Test
    public void opacityWithoutOverlayOnlyShowsToast() {
        EditImageActivity edit = Screens.openEditor();
        Screens.tap(edit, R.id.opacity);
        // Without a selected overlay, opacity only shows the selectim message and the sliders stay
        // hidden.
        assertEquals(edit.getString(R.string.selectim), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, edit.findViewById(R.id.seek_rel).getVisibility());
    }

    @Test
    public void blurMaskKeepsMiddleOpaqueAndFadesEdges() {
        EditImageActivity edit = Screens.openEditor();
        // A 300×300 red square masked with a value of 50.
        Bitmap masked = edit.applyBlurMask(Screens.solid(300, 300, Color.RED), 50);
        assertEquals(Color.RED, masked.getPixel(150, 150));
        // 50 px from the top edge, mid-width, the pixel is only partly opaque.
        int edge = Color.alpha(masked.getPixel(150, 50));
        assertTrue(edge > 0 && edge < 255);
        // The corner fades to less than a tenth of that edge alpha.
        assertTrue(Color.alpha(masked.getPixel(0, 0)) < edge / 10);
    }

    @Test
    public void screenFitsKeepAspectRatioAndRotationSwapsSides() {
        EditImageActivity edit = Screens.openEditor();
        int width = edit.getResources().getDisplayMetrics().widthPixels;
        int height = edit.getResources().getDisplayMetrics().heightPixels;
        Bitmap wide = edit.scaleToScreen(Screens.solid(2000, 1000, Color.RED));
        assertEquals(width, wide.getWidth());
        // A 2000×1000 bitmap is fitted to the screen width at 2:1, so its height is half the
        // width.
        assertEquals(width / 2, wide.getHeight());
        Bitmap small = edit.scaleToScreen(Screens.solid(100, 75, Color.RED));
        assertEquals(width, small.getWidth());
        // Smaller bitmaps are scaled up too: 100×75 becomes screen width × 3/4.
        assertEquals(width * 3 / 4, small.getHeight());

        // Built without setup; only its bitmap methods are called.
        CropActivity crop = Robolectric.buildActivity(CropActivity.class).get();
        Bitmap tall = crop.fitToScreen(Screens.solid(100, 1000, Color.RED));
        assertEquals(height, tall.getHeight());
        // A 100×1000 bitmap is fitted to the screen height, so its width is height / 10.
        assertEquals(height / 10, tall.getWidth());
        Bitmap rotated = crop.rotateBitmap(Screens.solid(40, 10, Color.RED), 90);
        // A quarter turn swaps the sides: 40×10 becomes 10×40.
        assertEquals(10, rotated.getWidth());
        assertEquals(40, rotated.getHeight());
    }

    @Test
    public void doneOpensFinalEditWithTheComposedCanvas() {
        EditImageActivity edit = Screens.openEditor();
        Screens.tap(edit, R.id.done);
        FinalEditActivity finalEdit = Screens.next(edit, FinalEditActivity.class);
        ImageView shown = finalEdit.findViewById(R.id.image_new);
        Bitmap composed = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        // Final edit shows the same bitmap object the editor left in finalBitmap, not a copy.
        assertSame(EditImageActivity.finalBitmap, composed);
        assertEquals(edit.getResources().getDisplayMetrics().widthPixels, composed.getWidth());
    }

    @Test
    public void backButtonsGoBackWithClearTop() {
        BackgroundActivity backgrounds = Screens.openBackgrounds();
        ((GridView) backgrounds.findViewById(R.id.gvbgImage)).performItemClick(null, 0, 0);
        EditImageActivity edit = Screens.next(backgrounds, EditImageActivity.class);
        Screens.tap(edit, R.id.Iv_back_creation);
        Intent back = shadowOf(edit).getNextStartedActivity();
        assertEquals(BackgroundActivity.class.getName(), back.getComponent().getClassName());
        // The editor's back starts the background screen with CLEAR_TOP among its flags.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(edit.isFinishing());

        Screens.tap(backgrounds, R.id.Iv_back_creation);
        Intent main = shadowOf(backgrounds).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The background screen's back uses CLEAR_TOP as its only flag, since the flags are
        // compared whole.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
        assertTrue(backgrounds.isFinishing());
    }
}

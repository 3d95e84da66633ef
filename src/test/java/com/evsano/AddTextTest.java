/*
 * Robolectric tests of AddTextActivity, each opened through the final edit screen's text button
 * with Screens and with AsyncTasks run inline. Helpers type into the latest dialog, draw the text
 * view into a new transparent bitmap and count the pixels that are not transparent. The tests use
 * these helpers to check that empty text is refused, that each tool changes the text view, and
 * that done returns a bitmap cropped to exactly the visible text.
 */
package com.evsano;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;

import com.evsano.stickerandtext.AddTextActivity;
import com.evsano.stickerandtext.TextArtLibTextArtView;
import com.evsano.views.HorizontalListView;
import com.expertdeveloper.evsano.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.stream.IntStream;

/** The text screen, started from the final edit screen's text button. */
@RunWith(RobolectricTestRunner.class)
public class AddTextTest {

    private AddTextActivity screen;
    private TextArtLibTextArtView text;

    @Before
    public void openFromFinalEdit() {
        // Paused AsyncTasks run on the calling thread, so any background work the screen starts
        // has finished before the call that started it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FinalEditActivity finalEdit = Screens.openFinalEdit();
        Screens.tap(finalEdit, R.id.iv_Text);
        screen = Screens.next(finalEdit, AddTextActivity.class);
        // tvEnterText is the text view that every tool in these tests changes and that drawn()
        // renders.
        text = screen.findViewById(R.id.tvEnterText);
    }

    /** Types into the text dialog and taps its done icon; returns the dialog. */
    private Dialog enter(String words) {
        // Uses whichever dialog was shown last, so this must be called while the text dialog is
        // the latest one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etForEnterText)).setText(words);
        dialog.findViewById(R.id.ivDoneForEnterText).performClick();
        Screens.idle();
        return dialog;
    }

    private Bitmap drawn() {
        // A new ARGB_8888 bitmap starts fully transparent, so every nonzero pixel was drawn by the
        // text view; a view with zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(text.getWidth(), text.getHeight(), Bitmap.Config.ARGB_8888);
        text.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static IntStream pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return IntStream.of(pixels);
    }

    /**
     * Counts pixels other than 0 (transparent black) in the half-open box from fromX to toX and
     * from fromY to toY; for example, 0, 1, 0, height counts only the first column.
     */
    private static int visiblePixels(Bitmap bitmap, int fromX, int toX, int fromY, int toY) {
        int count = 0;
        for (int x = fromX; x < toX; x++) {
            for (int y = fromY; y < toY; y++) {
                count += bitmap.getPixel(x, y) != 0 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void textDialogRefusesEmptyTextAndSetsText() {
        // Empty text must keep the dialog open with an error on the field, while valid text closes
        // the dialog and sets the view's text.
        Dialog dialog = enter("");
        assertNotNull(((EditText) dialog.findViewById(R.id.etForEnterText)).getError());
        assertTrue(dialog.isShowing());
        enter("Hello");
        assertEquals("Hello", text.getText().toString());
        assertFalse(dialog.isShowing());
        Screens.tap(screen, R.id.ivClearText);
        // Clearing the text must show a new dialog rather than reopen the old one.
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void everyToolRefusesWithoutText() {
        enter("");
        // Each of the six tools must show the same toast and do nothing else, so the toast count
        // equals the tool count and no alert dialog or size panel appears.
        int[] tools = {R.id.ivTextColor, R.id.ivSize, R.id.ivFont, R.id.ivOpacity, R.id.ivInnerTexture, R.id.ivDone};
        for (int tool : tools) {
            Screens.tap(screen, tool);
        }
        assertEquals(tools.length, ShadowToast.shownToastCount());
        assertEquals("Please Add Text First", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_textsize).getVisibility());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void colourPickerOkSetsTextColour() {
        enter("Hello");
        ((SeekBar) screen.findViewById(R.id.seekbar_curve)).setProgress(480);
        // The curve slider was set first so the green check also covers curved text; progress 480
        // is an angle of 120, since 360 means straight.
        Screens.tap(screen, R.id.ivTextColor);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup swatches = (ViewGroup) shadowOf(picker).getView();
        assertEquals(12, swatches.getChildCount());
        // The fifth of the twelve swatches is expected to be green.
        swatches.getChildAt(4).performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(Color.GREEN, text.getCurrentTextColor());
        int[] curved = pixels(drawn()).filter(pixel -> pixel != 0).toArray();
        // Every drawn pixel, edge pixels included, must have full green, so no other colour may
        // blend in.
        assertTrue(curved.length > 0 && IntStream.of(curved).allMatch(pixel -> Color.green(pixel) == 255));
        ((SeekBar) screen.findViewById(R.id.sbTextShadow)).setProgress(5);
        // After the shadow slider moves, the shadow takes the current text colour.
        assertEquals(Color.GREEN, text.getShadowColor());
    }

    @Test
    public void sizeCurveAndSpacingSliders() {
        enter("Hello");
        Screens.tap(screen, R.id.ivSize);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_textsize).getVisibility());
        ((SeekBar) screen.findViewById(R.id.sbSize)).setProgress(60);
        // Size progress is in sp: 60 times scaledDensity gives pixels, for example 120 px at a
        // scaled density of 2.0.
        assertEquals(60 * screen.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01f);
        Screens.idle();

        Bitmap straight = drawn();
        SeekBar curve = screen.findViewById(R.id.seekbar_curve);
        curve.setProgress(540);
        // The angle is progress minus 360: 540 gives 180, and 360 gives 0, which must draw exactly
        // like the straight text.
        assertEquals(180, text.getCurvingAngle());
        assertFalse(straight.sameAs(drawn()));
        // Small negative angles bend the text under, in the lower half.
        for (int progress : new int[] {354, 357}) {
            // Progress 354 and 357 are angles of -6 and -3; the top half of the drawing must stay
            // empty for both.
            curve.setProgress(progress);
            Bitmap under = drawn();
            assertEquals(0, visiblePixels(under, 0, under.getWidth(), 0, under.getHeight() / 2));
        }
        curve.setProgress(360);
        assertEquals(0, text.getCurvingAngle());
        assertTrue(straight.sameAs(drawn()));

        ((SeekBar) screen.findViewById(R.id.seekbar_spacing)).setProgress(7);
        // Spacing progress counts tenths, so 7 gives 0.7.
        assertEquals(0.7f, text.getLetterSpacing(), 0.0001f);
        // A second tap on the size tool hides the panel again.
        Screens.tap(screen, R.id.ivSize);
        assertEquals(View.GONE, screen.findViewById(R.id.ll_textsize).getVisibility());
    }

    @Test
    public void fontDialogListsAssetFontsAndSetsOne() {
        enter("Hello");
        Typeface before = text.getTypeface();
        Screens.tap(screen, R.id.ivFont);
        Dialog fonts = ShadowDialog.getLatestDialog();
        GridView grid = fonts.findViewById(R.id.gvFontList);
        // Two asset fonts are expected; clicking position 1 must change the typeface and close the
        // dialog.
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        assertTrue(text.getTypeface() != before);
        assertFalse(fonts.isShowing());
    }

    @Test
    public void opacitySliderSetsAlpha() {
        enter("Hello");
        Screens.tap(screen, R.id.ivOpacity);
        SeekBar opacity = screen.findViewById(R.id.sbOpacity);
        assertEquals(View.VISIBLE, opacity.getVisibility());
        opacity.setProgress(51);
        // Opacity progress is out of 255, so 51 / 255 = 0.2.
        assertEquals(0.2f, text.getAlpha(), 0.0001f);
        Screens.tap(screen, R.id.ivOpacity);
        assertEquals(View.GONE, opacity.getVisibility());
        Screens.tap(screen, R.id.ivDone);
        // The alpha carries into the bitmap handed back: its most opaque pixel has alpha 51, which
        // is 255 scaled by 0.2.
        assertEquals(51, pixels(AddTextActivity.trimmedBitmap).map(Color::alpha).max().getAsInt());
    }

    @Test
    public void textureFillsTextAndFirstEntryClears() {
        enter("Hello");
        Screens.tap(screen, R.id.ivInnerTexture);
        HorizontalListView textures = screen.findViewById(R.id.hlvTexture);
        assertEquals(View.VISIBLE, textures.getVisibility());
        // Four entries are expected; entry 2 must fill the text through a BitmapShader, and entry
        // 0 must remove it.
        assertEquals(4, textures.getAdapter().getCount());
        Screens.tapItem(textures, 2);
        assertTrue(text.getPaint().getShader() instanceof BitmapShader);
        Screens.tapItem(textures, 0);
        assertNull(text.getPaint().getShader());
    }

    @Test
    public void doneHandsBackExactlyTheVisibleText() {
        enter("Hello");
        Screens.idle();
        Bitmap full = drawn();
        Screens.tap(screen, R.id.ivDone);
        Bitmap trimmed = AddTextActivity.trimmedBitmap;
        int width = trimmed.getWidth();
        int height = trimmed.getHeight();
        // Trimming must keep every drawn pixel, and each of the four edge rows and columns must
        // touch the text, so no blank margin is left.
        assertEquals(visiblePixels(full, 0, full.getWidth(), 0, full.getHeight()),
                visiblePixels(trimmed, 0, width, 0, height));
        assertTrue(visiblePixels(trimmed, 0, 1, 0, height) > 0);
        assertTrue(visiblePixels(trimmed, width - 1, width, 0, height) > 0);
        assertTrue(visiblePixels(trimmed, 0, width, 0, 1) > 0);
        assertTrue(visiblePixels(trimmed, 0, width, height - 1, height) > 0);
        assertEquals(RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backLeavesWithoutResult() {
        Screens.tap(screen, R.id.ivBack);
        assertTrue(screen.isFinishing());
        // Back must finish the screen without setting RESULT_OK.
        assertEquals(RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}

/*
 * Builds a 4 by 5 colour matrix from one stored effect row and sets it as the view's colour
 * filter, while applyOriginal removes the filter. Each numbered applyEffect method maps to one
 * row, from applyEffect1 at index 0 to applyEffect22 at index 21, so the twenty-two rows and the
 * twenty-two methods must stay in step.
 */
package com.evsano.views;

import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * Colour effects for an ImageView, each a colour-matrix filter on the view, so the bitmap itself
 * is left as it is.
 */
public class ImageEffects {

    /**
     * The red, green and blue rows of each effect's colour matrix: four scales and an offset each.
     * Alpha is always kept.
     */
    private static final float[][] EFFECTS = {
            {.299f, .587f, .114f, 0, 0, .299f, .587f, .114f, 0, 0, .299f, .587f, .114f, 0, 0}, // grey
            {.393f, .769f, .189f, 0, 0, .349f, .686f, .168f, 0, 0, .272f, .534f, .131f, 0, 0}, // sepia
            {-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255}, // invert
            {1.2f, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, .8f, 0, 0}, // warm
            {.8f, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1.2f, 0, 0}, // cool
            {1, 0, 0, 0, 60, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0}, // red tint
            {1, 0, 0, 0, 0, 0, 1, 0, 0, 60, 0, 0, 1, 0, 0}, // green tint
            {1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 60}, // blue tint
            {1, 0, 0, 0, 50, 0, 1, 0, 0, 50, 0, 0, 1, 0, 50}, // brighter
            {.6f, 0, 0, 0, 0, 0, .6f, 0, 0, 0, 0, 0, .6f, 0, 0}, // darker
            {1.5f, 0, 0, 0, -64, 0, 1.5f, 0, 0, -64, 0, 0, 1.5f, 0, -64}, // more contrast
            {1.787f, -.715f, -.072f, 0, 0, -.213f, 1.285f, -.072f, 0, 0, -.213f, -.715f, 1.928f, 0, 0}, // more saturation
            {.607f, .357f, .036f, 0, 0, .107f, .857f, .036f, 0, 0, .107f, .357f, .536f, 0, 0}, // less saturation
            {1, 0, 0, 0, 40, 0, 1, 0, 0, 40, 0, 0, .7f, 0, 0}, // yellow
            {.7f, 0, 0, 0, 0, 0, 1, 0, 0, 40, 0, 0, 1, 0, 40}, // cyan
            {1, 0, 0, 0, 40, 0, .7f, 0, 0, 0, 0, 0, 1, 0, 40}, // magenta
            {0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0}, // red and blue swapped
            {1.438f, -.062f, -.062f, 0, 0, -.122f, 1.378f, -.122f, 0, 0, -.016f, -.016f, 1.483f, 0, 0}, // polaroid
            {.6f, .3f, .1f, 0, 30, .2f, .7f, .1f, 0, 20, .2f, .3f, .4f, 0, 10}, // vintage
            {0, 0, 0, 0, 0, .3f, .6f, .1f, 0, 0, 0, 0, 0, 0, 0}, // night vision
            {.8f, 0, 0, 0, 40, 0, .8f, 0, 0, 40, 0, 0, .8f, 0, 40}, // faded
            {.299f, .587f, .114f, 0, 0, .299f, .587f, .114f, 0, 0, .299f, .587f, .114f, 0, 60}, // cold grey
    };

    /**
     * effect must be an index into EFFECTS, 0 to 21; setColorFilter replaces any earlier filter on
     * the view, so effects do not stack.
     */
    private static void apply(ImageView view, int effect) {
        // A ColorMatrix is 4 rows of 5 in row-major order, for example R' = a*R + b*G + c*B + d*A
        // + e, with e in the 0 to 255 range; indices 0 to 14 hold the red, green and blue rows
        // copied from the table.
        float[] matrix = new float[20];
        // Example with invert: red becomes -1*R + 255, so a red of 200 turns into 55; with
        // brighter, 50 is added to each channel and the result is clamped at 255.
        System.arraycopy(EFFECTS[effect], 0, matrix, 0, 15);
        // Index 18 is the alpha row's alpha scale. Setting it to 1, with the rest of that row left
        // at 0, passes alpha through unchanged; left at 0, every pixel would become fully
        // transparent.
        matrix[18] = 1;
        view.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    /**
     * clearColorFilter removes the filter, so the drawable draws with its own colours again.
     */
    public static void applyOriginal(ImageView view) { view.clearColorFilter(); }
    public static void applyEffect1(ImageView view) { apply(view, 0); }
    public static void applyEffect2(ImageView view) { apply(view, 1); }
    public static void applyEffect3(ImageView view) { apply(view, 2); }
    public static void applyEffect4(ImageView view) { apply(view, 3); }
    public static void applyEffect5(ImageView view) { apply(view, 4); }
    public static void applyEffect6(ImageView view) { apply(view, 5); }
    public static void applyEffect7(ImageView view) { apply(view, 6); }
    public static void applyEffect8(ImageView view) { apply(view, 7); }
    public static void applyEffect9(ImageView view) { apply(view, 8); }
    public static void applyEffect10(ImageView view) { apply(view, 9); }
    public static void applyEffect11(ImageView view) { apply(view, 10); }
    public static void applyEffect12(ImageView view) { apply(view, 11); }
    public static void applyEffect13(ImageView view) { apply(view, 12); }
    public static void applyEffect14(ImageView view) { apply(view, 13); }
    public static void applyEffect15(ImageView view) { apply(view, 14); }
    public static void applyEffect16(ImageView view) { apply(view, 15); }
    public static void applyEffect17(ImageView view) { apply(view, 16); }
    public static void applyEffect18(ImageView view) { apply(view, 17); }
    public static void applyEffect19(ImageView view) { apply(view, 18); }
    public static void applyEffect20(ImageView view) { apply(view, 19); }
    public static void applyEffect21(ImageView view) { apply(view, 20); }
    public static void applyEffect22(ImageView view) { apply(view, 21); }
}

/*
 * Decodes the whole source file, scales it to the given width with a height rounded to keep the
 * ratio, and writes the result as a JPEG at quality 100 to the target path. The stream is closed
 * even if compression throws.
 */
package com.evsano.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scales an image file to a given width, keeping its aspect ratio.
 */
public class ImageResizer {

    public static void resizeImage(String source, String target, int width) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(source);
        // Example: a 1200 by 800 source at width 600 gives round(800 * 600 / 1200) = 400; the
        // float cast stops the division from truncating.
        int height = Math.round((float) bitmap.getHeight() * width / bitmap.getWidth());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        FileOutputStream out = new FileOutputStream(target);
        try {
            scaled.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            out.close();
        }
    }
}

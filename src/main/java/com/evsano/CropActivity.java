/*
 * Loads an image from the file path given in the "uri" extra, scales it against the screen size,
 * and shows it in a crop view locked to a fixed aspect ratio. The rotate button turns the current
 * bitmap a further 90 degrees on each press. On save, the crop result is stored in the static
 * croppedBitmap field and the activity finishes with RESULT_OK and an empty intent, so the caller
 * has to read the image from that field rather than from the result data.
 */
package com.evsano;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.expertdeveloper.evsano.R;
import com.theartofdev.edmodo.cropper.CropImageView;

public class CropActivity extends AppCompatActivity {
    private CropImageView cropImageView;
    public ImageView rotateButton;
    ImageView saveButton;
    ImageView backButton;
    private Bitmap bitmap;
    /**
     * Set to 90 on every rotate press and never accumulated, so each press rotates the already
     * rotated bitmap by another quarter turn.
     */
    private int rotation = 0;
    /**
     * Holds the crop result for the caller, because the result intent carries no data.
     */
    public static Bitmap croppedBitmap;

    private void finishWithCrop() {

        croppedBitmap = this.cropImageView.getCroppedImage();

        Intent intent = new Intent();

        // When this activity is embedded in a parent activity, the result is set on the parent
        // instead.
        if (getParent() == null) {
            setResult(RESULT_OK,intent);
        } else {
            getParent().setResult(RESULT_OK,intent);
        }
        finish();
    }

    // Scales the bitmap to fit the screen while keeping its aspect ratio.
    Bitmap fitToScreen(Bitmap source) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float targetWidth = displayMetrics.widthPixels;
        float targetHeight = displayMetrics.heightPixels;
        float width = source.getWidth();
        float height = source.getHeight();
        float aspect = width / height;
        float inverseAspect = height / width;
        // On a 1080x1920 screen, a 2000x1000 image is wider than the screen, so its height becomes
        // 0.5 * 1080 = 540, giving 1080x540.
        if (width > targetWidth) {
            targetHeight = inverseAspect * targetWidth;
        } else if (height > targetHeight) {
            targetWidth = aspect * targetHeight;
        } else if (aspect > 0.75f) {
            targetHeight = inverseAspect * targetWidth;
        } else if (inverseAspect > 1.5f) {
            targetWidth = aspect * targetHeight;
        } else {
            // For example, 600x800 passes neither test (0.75 is not above 0.75, and 1.33 is not
            // above 1.5), so it becomes 1080x1440.
            targetHeight = inverseAspect * targetWidth;
        }
        // The casts truncate the fractions, and filter false gives nearest-neighbour scaling.
        return Bitmap.createScaledBitmap(source, (int) targetWidth, (int) targetHeight, false);
    }

    public Bitmap rotateBitmap(Bitmap source, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // For a 90 degree turn, createBitmap swaps the width and height, so a 1080x810 bitmap
        // becomes 810x1080.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_crop_image);

        // The extra must be a filesystem path, because decodeFile reads from a file and not from a
        // content URI.
        this.bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("uri"));
        this.bitmap = fitToScreen(this.bitmap);
        this.cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        this.cropImageView.setImageBitmap(this.bitmap);
        this.cropImageView.setFixedAspectRatio(true);
        this.saveButton = (ImageView) findViewById(R.id.ivSave);
        this.backButton = (ImageView) findViewById(R.id.Iv_back_creation);
        this.rotateButton = (ImageView) findViewById(R.id.ivRotate);
        this.rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CropActivity.this.rotation = 90;
                // Because the stored bitmap is replaced each time, four presses bring the image
                // back to its first orientation.
                CropActivity.this.bitmap = rotateBitmap(CropActivity.this.bitmap, CropActivity.this.rotation);
                CropActivity.this.cropImageView.setImageBitmap(CropActivity.this.bitmap);
            }
        });
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CropActivity.this.finish();
            }
        });
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CropActivity.this.finishWithCrop();
            }
        });
    }
}

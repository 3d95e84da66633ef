/*
 * Shows the bitmap held in FinalEditActivity's static capturedBitmap field, and a tap on the share
 * icon sends the file at its static savedImagePath as an image/jpeg stream. Both fields are read
 * from FinalEditActivity, so they must hold the picture and its path before this screen opens.
 */
package com.evsano;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.expertdeveloper.evsano.R;

import java.io.File;

/**
 * Shows the picture FinalEditActivity just saved and shares its file.
 */
public class ImageShareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_image_share);
        ImageView imageView = (ImageView) findViewById(R.id.ivSavedImage);
        imageView.setImageBitmap(FinalEditActivity.capturedBitmap);
        findViewById(R.id.ivShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                // Uri.fromFile turns the saved path into a file URI, which the receiving app reads
                // the JPEG from.
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(FinalEditActivity.savedImagePath)));
                // createChooser makes the system show its app picker, titled "Share via", on every
                // share instead of using a remembered default app.
                startActivity(Intent.createChooser(intent, "Share via"));
            }
        });
    }
}

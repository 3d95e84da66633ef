package com.evsano;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.expertdeveloper.evsano.R;

/**
 * Shows one saved picture, given by its path in the img_path extra.
 */
public class ImageViewerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_image_viewer);
        ImageView imageView = (ImageView) findViewById(R.id.ivViewer);
        imageView.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("img_path")));
        findViewById(R.id.Iv_back_creation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // ImageCreationActivity finished itself when it opened this screen, so it is started again.
        if (getIntent().getBooleanExtra("isFromMain", false)) {
            startActivity(new Intent(this, ImageCreationActivity.class));
        }
        finish();
    }
}

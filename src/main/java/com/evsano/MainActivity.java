/*
 * Wires the two buttons of activity_main to plain explicit intents. Neither button passes extras
 * or finishes this activity, so going back from either target returns here.
 */
package com.evsano;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.expertdeveloper.evsano.R;

/**
 * Launcher screen: one button starts a new picture from a background, the other opens the saved
 * pictures.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the target class differs between the two buttons; each intent is started
                // with no data.
                startActivity(new Intent(MainActivity.this, BackgroundActivity.class));
            }
        });
        findViewById(R.id.btnCreations).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, ImageCreationActivity.class));
            }
        });
    }
}

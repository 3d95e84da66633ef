/*
 * Shows a grid of built-in background drawables and passes the user's choice to EditImageActivity,
 * either as a grid position or as a gallery image URI. onCreate fills the shared static list,
 * binds it to the grid through BackgroundAdapter, and wires up item clicks and the back button.
 * selectFromGallary opens a chooser with request code 1, and onActivityResult forwards the picked
 * URI. The "isFromGallery" extra marks which of the two kinds of choice was sent, and a grid
 * position is an index into the same public static list.
 */
package com.evsano;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.expertdeveloper.evsano.R;
import com.evsano.adapter.BackgroundAdapter;
import com.evsano.model.BackgroundItem;

import java.util.ArrayList;

public class BackgroundActivity extends AppCompatActivity {

    private ImageView backButton;
    GridView gridView;
    BackgroundAdapter adapter ;
    /**
     * Static, so it is one list shared by every instance of this activity; loadBackgrounds clears
     * and refills it on each onCreate, so after loading it holds exactly 36 items.
     */
    public static ArrayList<BackgroundItem> backgrounds = new ArrayList<>();

    private void loadBackgrounds() {
        // Clearing first keeps the list from growing on each call; without it a second onCreate
        // would leave 72 items, with each drawable listed twice.
        if (backgrounds != null) {
            backgrounds.clear();
        }

        // The order of these adds fixes each grid position: position 0 is bgbac1, position 10 is
        // bgback1 and position 35 is bgback26.
        backgrounds.add(new BackgroundItem(R.drawable.bgbac1));
        backgrounds.add(new BackgroundItem(R.drawable.bgbac2));
        backgrounds.add(new BackgroundItem(R.drawable.bgbac3));
        backgrounds.add(new BackgroundItem(R.drawable.bgbac4));
        backgrounds.add(new BackgroundItem(R.drawable.bgbac5));
        backgrounds.add(new BackgroundItem(R.drawable.bgbac6));
        backgrounds.add(new BackgroundItem(R.drawable.bgbac7));
        backgrounds.add(new BackgroundItem(R.drawable.bgbac8));
        backgrounds.add(new BackgroundItem(R.drawable.bgbac9));
        backgrounds.add(new BackgroundItem(R.drawable.bgbac10));

        backgrounds.add(new BackgroundItem(R.drawable.bgback1));
        backgrounds.add(new BackgroundItem(R.drawable.bgback2));
        backgrounds.add(new BackgroundItem(R.drawable.bgback3));
        backgrounds.add(new BackgroundItem(R.drawable.bgback4));
        backgrounds.add(new BackgroundItem(R.drawable.bgback5));
        backgrounds.add(new BackgroundItem(R.drawable.bgback6));
        backgrounds.add(new BackgroundItem(R.drawable.bgback7));
        backgrounds.add(new BackgroundItem(R.drawable.bgback8));
        backgrounds.add(new BackgroundItem(R.drawable.bgback9));
        backgrounds.add(new BackgroundItem(R.drawable.bgback10));
        backgrounds.add(new BackgroundItem(R.drawable.bgback11));
        backgrounds.add(new BackgroundItem(R.drawable.bgback12));
        backgrounds.add(new BackgroundItem(R.drawable.bgback13));
        backgrounds.add(new BackgroundItem(R.drawable.bgback14));
        backgrounds.add(new BackgroundItem(R.drawable.bgback15));
        backgrounds.add(new BackgroundItem(R.drawable.bgback16));

        backgrounds.add(new BackgroundItem(R.drawable.bgback17));
        backgrounds.add(new BackgroundItem(R.drawable.bgback18));
        backgrounds.add(new BackgroundItem(R.drawable.bgback19));
        backgrounds.add(new BackgroundItem(R.drawable.bgback20));
        backgrounds.add(new BackgroundItem(R.drawable.bgback21));
        backgrounds.add(new BackgroundItem(R.drawable.bgback22));
        backgrounds.add(new BackgroundItem(R.drawable.bgback23));
        backgrounds.add(new BackgroundItem(R.drawable.bgback24));
        backgrounds.add(new BackgroundItem(R.drawable.bgback25));
        backgrounds.add(new BackgroundItem(R.drawable.bgback26));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the request code 1 sent by selectFromGallary is handled; a cancelled pick or a
        // result with no data URI is ignored.
        if (requestCode == 1 && resultCode == RESULT_OK && intent != null && intent.getData() != null) {
            Uri data = intent.getData();
            Log.d("Size","Path=>"+data);
            Intent editIntent = new Intent(this, EditImageActivity.class);
            // The URI goes as a string, and isFromGallery is set to true to mark it as a gallery
            // pick rather than a grid position.
            editIntent.putExtra("uri", data.toString());
            editIntent.putExtra("isFromGallery", true);
            startActivity(editIntent);
        }
    }
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_background);
        // This must run before the adapter is built so that the adapter receives the filled list.
        loadBackgrounds();
        this.gridView = (GridView) findViewById(R.id.gvbgImage);
        Log.d("Size","==>"+backgrounds.size());
        this.adapter = new BackgroundAdapter(this,backgrounds);
        this.gridView.setAdapter(this.adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(BackgroundActivity.this, EditImageActivity.class);
                // The clicked position is an index into the static backgrounds list, for example
                // 10 for bgback1.
                intent.putExtra("position", position);
                intent.putExtra("isFromGallery", false);
                BackgroundActivity.this.startActivity(intent);
            }
        });
        this.backButton = (ImageView) findViewById(R.id.Iv_back_creation);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BackgroundActivity.this, MainActivity.class);
                // An existing MainActivity is brought forward with the activities above it cleared.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                BackgroundActivity.this.startActivity(intent);
                // Finishing removes this screen so that it is not left on the back stack behind
                // MainActivity.
                BackgroundActivity.this.finish();
            }
        });
    }

    /**
     * Takes a View so it matches the click-handler signature; the request code 1 must match the
     * check in onActivityResult.
     */
    public void selectFromGallary(View view) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
    }
}

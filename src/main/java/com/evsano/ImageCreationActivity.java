/*
 * Shows the images saved in the app's folder on external storage as a two-column grid. onCreate
 * starts a LoadImagesTask. It shows a non-cancelable progress dialog on the UI thread, scans the
 * folder on a background thread into the list made by loadImageList, and then builds a
 * GalleryAdapter and shows either the grid or the empty-state layout. openImageViewer reads the
 * static imagePaths to open one image in ImageViewerActivity. Both the back key and the back arrow
 * return to MainActivity and close this screen.
 */
package com.evsano;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.expertdeveloper.evsano.R;
import com.evsano.adapter.GalleryAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ImageCreationActivity extends AppCompatActivity {
    public static ArrayList<Integer> imageIds = new ArrayList<Integer>();
    RelativeLayout noImageLayout;
    int selectedPosition;
    private ImageView backButton;
    private RecyclerView recyclerView;
    private GalleryAdapter imageAdapter;
    /**
     * Static, so other code can reach it; loadImageList replaces it each time this screen is
     * created.
     */
    public static ArrayList<String> imagePaths;
    private LoadImagesTask loadImagesTask;
    /** The list this screen made, which a newer screen's load may replace in imagePaths. */
    private ArrayList<String> screenImagePaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_creation);
        initViews();
        loadImageList();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        noImageLayout = (RelativeLayout) findViewById(R.id.rlNoImage);
        backButton    = (ImageView) findViewById(R.id.Iv_back_creation);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(
                        ImageCreationActivity.this,
                        MainActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
                ImageCreationActivity.this.finish();
            }
        });
    }

    private void loadImageList() {
        // A fresh list on each creation; screenImagePaths keeps a reference to it for the scan.
        imagePaths = new ArrayList<String>();
        screenImagePaths = imagePaths;
        loadImagesTask = new LoadImagesTask();
        loadImagesTask.execute();
    }

    /** A scan still running for a destroyed screen updates nothing, and its dialog closes. */
    @Override
    protected void onDestroy() {
        // execute ran onPreExecute synchronously on the UI thread, so progressDialog is already
        // set here. cancel(false) lets the scan finish but makes AsyncTask skip onPostExecute.
        loadImagesTask.cancel(false);
        loadImagesTask.progressDialog.dismiss();
        super.onDestroy();
    }

    private void scanImageFiles(){

        // The folder is named after the app_name string. A missing or unreadable folder makes
        // listFiles return null, and the list stays empty.
        String path = Environment.getExternalStorageDirectory() + "/"
                + getResources().getString(R.string.app_name);
        File directory = new File(path);
        File[] files = directory.listFiles();

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file.isFile()) {
                    // Only regular files whose names end in .jpg, .jpeg or .png are kept. The
                    // check is case-sensitive, so a name like IMG.JPG is skipped.
                    if (file.getName().endsWith(".jpg")
                            || file.getName().endsWith(".jpeg")
                            || file.getName().endsWith(".png")) {
                        screenImagePaths.add(file.getAbsolutePath());
                    }
                }
            }
            // listFiles returns entries in no defined order, so the grid shows them in the reverse
            // of whatever order the file system returned.
            Collections.reverse(screenImagePaths);
        }

    }

    @Override
    public void onBackPressed() {
        // Back always goes to MainActivity, clearing the screens above it, rather than to the
        // previous screen.
        Intent mainIntent = new Intent(
                ImageCreationActivity.this,
                MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainIntent);
        finish();
    }

    /**
     * Opens the image at this grid position, passing its path, its index and isFromMain set to
     * true, then closes this screen.
     */
    public void openImageViewer(int position){
        selectedPosition = position;
        Intent intent = new Intent(this, ImageViewerActivity.class);
        intent.putExtra("img_path", imagePaths.get(position));
        intent.putExtra("id",position);
        intent.putExtra("isFromMain",true);
        startActivity(intent);
        finish();
    }

    /**
     * doInBackground fills this screen's list off the UI thread. onPostExecute reads it on the UI
     * thread only after the scan has finished.
     */
    public class LoadImagesTask extends AsyncTask<Void, Void, Void>{
        ProgressDialog progressDialog;

        @Override
        protected void onPostExecute(Void unused) {
            Log.d("Size","=>"+imagePaths.size());

            if(progressDialog != null && progressDialog.isShowing())
                progressDialog.cancel();

            imageAdapter = new GalleryAdapter(ImageCreationActivity.this, imagePaths);
            GridLayoutManager mLayoutManager = new GridLayoutManager(ImageCreationActivity.this, 2);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setVisibility(View.VISIBLE);

            // The empty layout is shown only if it was GONE. When images exist it is hidden and
            // the adapter is attached, so an empty result never gets an adapter.
            if(imagePaths.size() == 0 && noImageLayout.getVisibility() == View.GONE){
                noImageLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }

            if(imagePaths.size() > 0){
                if(noImageLayout.getVisibility() == View.VISIBLE) {
                    noImageLayout.setVisibility(View.GONE);
                }
                recyclerView.setAdapter(imageAdapter);
            }
            super.onPostExecute(unused);
        }

        @SuppressLint("InlinedApi")
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(ImageCreationActivity.this);
            progressDialog.setTitle("Please wait");
            progressDialog.setMessage("Preparing for Images");
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            scanImageFiles();
            return null;
        }

    }
}

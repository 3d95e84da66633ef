/*
 * Edits the picture left by EditImageActivity in finalBitmap, then saves and shares it. The
 * picture is shown inside the frame fl_image; toolbar taps in onClick open one panel at a time for
 * effects, overlays with an opacity bar, image stickers, or text stickers returned by
 * AddTextActivity, and each sticker is added to the same frame. Saving draws the whole frame to a
 * bitmap, crops its transparent border, writes it as a JPEG on external storage, asks the media
 * scanner to index it and opens ImageShareActivity. The static fields bitmap, capturedBitmap,
 * savedImagePath and savedUri carry the picture and the save result between steps and screens.
 * onCreate must set bitmap before the setup methods run, because they put it into image views.
 */
package com.evsano;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.expertdeveloper.evsano.R;
import com.evsano.adapter.ThemeAdapter;
import com.evsano.model.BackgroundItem;
import com.evsano.stickerandtext.AddTextActivity;
import com.evsano.stickerandtext.ImageSticker;
import com.evsano.stickerandtext.StickerAdapter;
import com.evsano.stickerandtext.StickerView;
import com.evsano.views.HorizontalListView;
import com.evsano.views.ImageEffects;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * 
 * Final edit screen to edit the image with effects, overlays, stickers and text, and then save it.
 *
 */
public class FinalEditActivity extends AppCompatActivity implements OnClickListener {
	private ImageView iv_save, iv_picture, iv_Effect, iv_Overlay, iv_Text, iv_Sticker, back_btn;

	/**
	 * Source picture, copied from EditImageActivity.finalBitmap in onCreate and shown in
	 * iv_newimage and in every effect thumbnail.
	 */
	public static Bitmap bitmap;


	private HorizontalListView GV_theme;
	private LinearLayout ll_overlay;
	private ImageView iv_newimage;
	private FrameLayout fl_image;

	private SeekBar sb_ThemeOpacity;

	/**
	 * Effect thumbnails, each routed to onClick, where its id picks the effect applied to
	 * iv_newimage.
	 */
	private ImageView iv_Theme_Image, iv_ef_original, iv_ef1, iv_ef2, iv_ef3, iv_ef4, iv_ef5, iv_ef6, iv_ef7, iv_ef8, iv_ef9,iv_ef10,iv_ef11,iv_ef12,iv_ef13,iv_ef14,iv_ef15,iv_ef16,iv_ef17,iv_ef18,iv_ef19,iv_ef20,iv_ef21,iv_ef22;

	private StickerAdapter stickerAdapter;

	/**
	 * Set before the JPEG is written, set to null when writing fails, and replaced by the
	 * scanner's path when indexing completes; onPostExecute treats null as a failed save.
	 */
	public static String savedImagePath;
	/**
	 * Set only in the scanner callback, which runs asynchronously, so it can still hold an earlier
	 * value when the share screen opens.
	 */
	public static Uri savedUri;


	private ThemeAdapter themeAdapter;
	private ArrayList<BackgroundItem> mlistItems;

	/**
	 * Sticker drawable ids; a gallery position is an index into this list.
	 */
	ArrayList<Integer> resIDs;

	private HorizontalScrollView hs_Effect;


	private ImageSticker stickerView;

	private int stickerId;
	/**
	 * Ids of every sticker and text sticker added to fl_image, so hideStickerControls can find
	 * them again; ids are added but never removed.
	 */
	ArrayList<Integer> stickerIds = new ArrayList<Integer>();


	/**
	 * Selecting any sticker hides the control items on every sticker listed in stickerIds.
	 */
	private StickerView.StickerViewListener stickerViewListener = new StickerView.StickerViewListener() {
		@Override
		public void onStickerSelected() {
			hideStickerControls();
		}
	};


	/**
	 * Matched in onActivityResult to tell a result from AddTextActivity apart from other results.
	 */
	public static int REQUEST_CODE_ADD_TEXT = 100;




	/**
	 * Renders the view at its current size into a new ARGB bitmap on the calling thread, then
	 * crops the transparent edges. For example, a 1080x1200 frame whose only visible part is a
	 * 1080x800 picture yields a 1080x800 bitmap. The result is null when nothing is visible.
	 */
	private Bitmap getMainViewBitmap(View view) {
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		view.draw(c);
		b = trimTransparent(b);
		return b;
	}

	/**
	 * Writes the bitmap as a full-quality JPEG into a folder named after the app string resource,
	 * under external storage, and records the path in savedImagePath for onPostExecute.
	 */
	private void saveImageInCache(Bitmap bitmap){
		Log.v("TAG", "saveImageInCache is called");
		File storage = Environment.getExternalStorageDirectory();


		File folder = new File(storage.getAbsolutePath() + "/" + getResources().getString(R.string.app_name));


		// The return value is ignored; if the folder cannot be made, opening the stream below
		// throws and the catch clears savedImagePath.
		folder.mkdirs();


		// Second-level names, so two saves within the same second write to the same file.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

		File imageFile = new File(folder, timeStamp+".jpeg");


		String imagePath = imageFile.getPath();

		// Set before writing because scanFile below reads this field.
		savedImagePath = imagePath;

		Log.e("cache uri=",imagePath);


		try {


			OutputStream fOut = new FileOutputStream(imageFile);
			// If trimTransparent returned null because nothing was visible, this throws. The catch
			// below clears savedImagePath, so the share screen does not open.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
			// Both the broadcast and scanFile ask for the new file to be indexed, so it appears in
			// the device gallery.
			this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(imagePath))));


			// The callback replaces savedImagePath with the indexed path and stores the content
			// Uri in savedUri.
			MediaScannerConnection.scanFile(this, new String[] { savedImagePath }, null,new MediaScannerConnection.MediaScannerConnectionClient() {
				public void onMediaScannerConnected() {
				}

				public void onScanCompleted(String path, Uri uri) {
					savedImagePath = path;
					savedUri = uri;
				}
			});

		}catch (Exception e) {

			e.printStackTrace();
			// Null tells onPostExecute to show the error toast instead of opening the share
			// screen.
			savedImagePath = null;


		}


	}


	/**
	 * Finds the views, connects the toolbar to onClick and sets up the overlay gallery and its
	 * opacity bar.
	 */
	private void initViews() {



		ll_overlay = (LinearLayout) findViewById(R.id.lloverlay);

		GV_theme = (HorizontalListView) findViewById(R.id.grid_Theme);
		setupThemeView();


		back_btn = (ImageView) findViewById(R.id.Iv_back_creation);
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				FinalEditActivity.this.onBackPressed();
			}
		});




		iv_Theme_Image = (ImageView) findViewById(R.id.overimage);

		iv_Overlay = (ImageView) findViewById(R.id.iv_Overlay);

		iv_Overlay.setOnClickListener(this);

		iv_picture = (ImageView) findViewById(R.id.image);

		iv_newimage = (ImageView) findViewById(R.id.image_new);
		iv_newimage.setImageBitmap(bitmap);

		fl_image = (FrameLayout) findViewById(R.id.frame_main);


		// Tapping the frame closes every panel and hides the sticker controls. It reads
		// sb_ThemeOpacity and hs_Effect, which are assigned further down; this works because a
		// click can only arrive after initViews returns.
		fl_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				hideStickerControls();

				ll_overlay.setVisibility(View.GONE);
				sb_ThemeOpacity.setVisibility(View.GONE);
				GV_theme.setVisibility(View.GONE);


				findViewById(R.id.gradientGallery).setVisibility(View.GONE);
				hs_Effect.setVisibility(View.GONE);


				findViewById(R.id.stickergallary).setVisibility(View.GONE);

			}


		});





		iv_Effect = (ImageView) findViewById(R.id.iv_Effect);
		iv_Effect.setOnClickListener(this);

		hs_Effect = (HorizontalScrollView) findViewById(R.id.HL_Effact);



		iv_Text = (ImageView) findViewById(R.id.iv_Text);
		iv_Text.setOnClickListener(this);


		iv_Sticker = (ImageView) findViewById(R.id.iv_Sticker);
		iv_Sticker.setOnClickListener(this);
		// Must be assigned before setupStickerView binds its adapter.
		stickerGallery = (HorizontalListView) findViewById(R.id.stickergallary);


		iv_save = (ImageView) findViewById(R.id.iv_save);
		iv_save.setOnClickListener(this);

		sb_ThemeOpacity = (SeekBar) findViewById(R.id.sb_Theme_Opacity);
		sb_ThemeOpacity.setVisibility(View.GONE);

		sb_ThemeOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The bar's progress becomes overlay alpha: 50 gives 125 and 100 gives 250, out of
				// a possible 255.
				iv_Theme_Image.setAlpha((int) (progress *  2.5));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		// Set after the listener, so the starting overlay alpha reaches iv_Theme_Image whenever
		// this differs from the bar's current value.
		sb_ThemeOpacity.setProgress(50);


	}


	/**
	 * Closes the panels and starts saveAndShare once writing to external storage is allowed. Below
	 * Android M the manifest grant is enough; from M on the runtime permission is checked, and if
	 * it is missing it is requested with code 3 and no save starts on this tap.
	 */
	private void uploadImage() {
		findViewById(R.id.gradientGallery).setVisibility(View.GONE);
		hs_Effect.setVisibility(View.GONE);

		findViewById(R.id.stickergallary).setVisibility(View.GONE);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			// The sticker handles are hidden before the frame is drawn, so they do not end up in
			// the saved picture.
			hideStickerControls();

			saveAndShare();


		} else {
			if (checkSelfPermission(
					Manifest.permission.WRITE_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED) {
				hideStickerControls();

				saveAndShare();
			} else {
				requestPermissions(
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						3
				);
			}

		}

	}



	/**
	 * Fills mlistItems and binds the overlay gallery to it; a tap at position n shows
	 * mlistItems[n] over the picture, stretched to the overlay view.
	 */
	private void  setupThemeView()
	{
		loadTheme();
		themeAdapter = new ThemeAdapter(this, mlistItems);


		GV_theme.setAdapter(themeAdapter);
		GV_theme.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// the first item clears the overlay
				if(position ==0) {
					// Position 0 holds the transparent entry from loadTheme, so this removes the
					// overlay instead of drawing it.
					iv_Theme_Image.setImageDrawable(null);
				}
				else {
					iv_Theme_Image.setImageDrawable(getResources().getDrawable(mlistItems.get(position).getImageResId()));
					iv_Theme_Image.setScaleType(ImageView.ScaleType.FIT_XY);
				}

			}
		});
	}

	/**
	 * Builds the overlay list; the list order is the gallery order, and index 0 must stay the
	 * transparent entry that the click handler treats as 'no overlay'.
	 */
	private void loadTheme() {
		mlistItems = new ArrayList<>();




		mlistItems.add(new BackgroundItem(R.drawable.trans));

		mlistItems.add(new BackgroundItem(R.drawable.overlay_21));
		mlistItems.add(new BackgroundItem(R.drawable.overlay_01));

		mlistItems.add(new BackgroundItem(R.drawable.overlay_02));
		mlistItems.add(new BackgroundItem(R.drawable.overlay_03));
		mlistItems.add(new BackgroundItem(R.drawable.overlay_04));
		mlistItems.add(new BackgroundItem(R.drawable.overlay_05));
		mlistItems.add(new BackgroundItem(R.drawable.overlay_06));
		mlistItems.add(new BackgroundItem(R.drawable.overlay_07));

		mlistItems.add(new BackgroundItem(R.drawable.overlay_08));
		mlistItems.add(new BackgroundItem(R.drawable.overlay_09));
		mlistItems.add(new BackgroundItem(R.drawable.overlay_10));
		mlistItems.add(new BackgroundItem(R.drawable.overlay_11));
		mlistItems.add(new BackgroundItem(R.drawable.overlay_12));
		mlistItems.add(new BackgroundItem(R.drawable.overlay_13));
		mlistItems.add(new BackgroundItem(R.drawable.overlay_14));
		mlistItems.add(new BackgroundItem(R.drawable.overlay_15));
		mlistItems.add(new BackgroundItem(R.drawable.overlay_16));
		mlistItems.add(new BackgroundItem(R.drawable.overlay_17));
		mlistItems.add(new BackgroundItem(R.drawable.overlay_18));
		mlistItems.add(new BackgroundItem(R.drawable.overlay_19));
		mlistItems.add(new BackgroundItem(R.drawable.overlay_20));
		mlistItems.add(new BackgroundItem(R.drawable.overlay_22));
		mlistItems.add(new BackgroundItem(R.drawable.overlay_23));
		mlistItems.add(new BackgroundItem(R.drawable.overlay_24));
		mlistItems.add(new BackgroundItem(R.drawable.overlay_26));
        mlistItems.add(new BackgroundItem(R.drawable.overlay_27));
        mlistItems.add(new BackgroundItem(R.drawable.overlay_28));


	}


	private HorizontalListView stickerGallery;


	/**
	 * Connects the effect thumbnails to onClick and gives each one its preview effect and the
	 * source bitmap; the effect strip starts hidden.
	 */
	private void setupViews() {


		iv_ef_original = (ImageView) findViewById(R.id.ef_original);
		iv_ef_original.setOnClickListener(this);

		iv_ef1 = (ImageView) findViewById(R.id.ef1);
		iv_ef1.setOnClickListener(this);

		iv_ef2 = (ImageView) findViewById(R.id.ef2);
		iv_ef2.setOnClickListener(this);

		iv_ef3 = (ImageView) findViewById(R.id.ef3);
		iv_ef3.setOnClickListener(this);

		iv_ef4 = (ImageView) findViewById(R.id.ef4);
		iv_ef4.setOnClickListener(this);

		iv_ef5 = (ImageView) findViewById(R.id.ef5);
		iv_ef5.setOnClickListener(this);

		iv_ef6 = (ImageView) findViewById(R.id.ef6);
		iv_ef6.setOnClickListener(this);

		iv_ef7 = (ImageView) findViewById(R.id.ef7);
		iv_ef7.setOnClickListener(this);

		iv_ef8 = (ImageView) findViewById(R.id.ef8);
		iv_ef8.setOnClickListener(this);

		iv_ef9 = (ImageView) findViewById(R.id.ef9);
		iv_ef9.setOnClickListener(this);

		iv_ef10 = (ImageView) findViewById(R.id.ef10);
		iv_ef10.setOnClickListener(this);

		iv_ef11 = (ImageView) findViewById(R.id.ef11);
		iv_ef11.setOnClickListener(this);


        iv_ef12 = (ImageView) findViewById(R.id.ef12);
        iv_ef12.setOnClickListener(this);

        iv_ef13 = (ImageView) findViewById(R.id.ef13);
        iv_ef13.setOnClickListener(this);

        iv_ef14 = (ImageView) findViewById(R.id.ef14);
        iv_ef14.setOnClickListener(this);

        iv_ef15 = (ImageView) findViewById(R.id.ef15);
        iv_ef15.setOnClickListener(this);


        iv_ef16 = (ImageView) findViewById(R.id.ef16);
        iv_ef16.setOnClickListener(this);

        iv_ef17 = (ImageView) findViewById(R.id.ef17);
        iv_ef17.setOnClickListener(this);

        iv_ef18 = (ImageView) findViewById(R.id.ef18);
        iv_ef18.setOnClickListener(this);

        iv_ef19 = (ImageView) findViewById(R.id.ef19);
        iv_ef19.setOnClickListener(this);


        iv_ef20 = (ImageView) findViewById(R.id.ef20);
        iv_ef20.setOnClickListener(this);

        iv_ef21 = (ImageView) findViewById(R.id.ef21);
        iv_ef21.setOnClickListener(this);

        iv_ef22 = (ImageView) findViewById(R.id.ef22);
        iv_ef22.setOnClickListener(this);


        // preview each effect on its own thumbnail
        ImageEffects.applyOriginal(iv_ef_original);
        ImageEffects.applyEffect1(iv_ef1);
        ImageEffects.applyEffect2(iv_ef2);
        ImageEffects.applyEffect3(iv_ef3);
        ImageEffects.applyEffect4(iv_ef4);
        ImageEffects.applyEffect5(iv_ef5);
        ImageEffects.applyEffect6(iv_ef6);
        ImageEffects.applyEffect7(iv_ef7);
        ImageEffects.applyEffect8(iv_ef8);
        ImageEffects.applyEffect9(iv_ef9);
        ImageEffects.applyEffect10(iv_ef10);
        ImageEffects.applyEffect11(iv_ef11);

        ImageEffects.applyEffect12(iv_ef12);
        ImageEffects.applyEffect13(iv_ef13);
        ImageEffects.applyEffect14(iv_ef14);
        ImageEffects.applyEffect15(iv_ef15);
        ImageEffects.applyEffect16(iv_ef16);
        ImageEffects.applyEffect17(iv_ef17);
        ImageEffects.applyEffect18(iv_ef18);
        ImageEffects.applyEffect19(iv_ef19);
        ImageEffects.applyEffect20(iv_ef20);
        ImageEffects.applyEffect21(iv_ef21);
        ImageEffects.applyEffect22(iv_ef22);

        // Every thumbnail shows the same source bitmap; tapping one applies the matching effect to
        // iv_newimage in onClick.
        iv_ef_original.setImageBitmap(bitmap);
        iv_ef1.setImageBitmap(bitmap);
        iv_ef2.setImageBitmap(bitmap);
        iv_ef3.setImageBitmap(bitmap);
        iv_ef4.setImageBitmap(bitmap);
        iv_ef5.setImageBitmap(bitmap);
        iv_ef6.setImageBitmap(bitmap);
        iv_ef7.setImageBitmap(bitmap);
        iv_ef8.setImageBitmap(bitmap);
        iv_ef9.setImageBitmap(bitmap);
        iv_ef10.setImageBitmap(bitmap);
        iv_ef11.setImageBitmap(bitmap);

        iv_ef12.setImageBitmap(bitmap);
        iv_ef13.setImageBitmap(bitmap);
        iv_ef14.setImageBitmap(bitmap);
        iv_ef15.setImageBitmap(bitmap);
        iv_ef16.setImageBitmap(bitmap);
        iv_ef17.setImageBitmap(bitmap);
        iv_ef18.setImageBitmap(bitmap);
        iv_ef19.setImageBitmap(bitmap);
        iv_ef20.setImageBitmap(bitmap);
        iv_ef21.setImageBitmap(bitmap);
        iv_ef22.setImageBitmap(bitmap);

        // The strip stays hidden until the effect button is tapped.
        hs_Effect.setVisibility(View.GONE);

	}


	/**
	 * Called on every sticker-button tap, so it rebuilds resIDs and sets a new adapter and click
	 * listener each time. A pick adds one new ImageSticker to fl_image and closes the gallery.
	 */
	private void setupStickerView() {
		loadStickers();

		stickerAdapter = new StickerAdapter(this, resIDs);
		stickerGallery.setAdapter(stickerAdapter);
		stickerGallery.setOnItemClickListener(new  AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


				stickerView = new ImageSticker(FinalEditActivity.this, stickerViewListener);
                stickerView.setImageResource(resIDs.get(position));

                // a random positive id lets the sticker be found again in the frame
                stickerId = new Random().nextInt();
                if (stickerId < 0 ) {
                    // -7 becomes 7. Integer.MIN_VALUE stays negative, because its negation overflows.
                    stickerId = -stickerId;
                }
                // The view id is how fl_image.findViewById finds this sticker again in
                // hideStickerControls.
                stickerView.setId(stickerId);
                stickerIds.add(stickerId);

                // Tapping an existing sticker shows its control items again.
                stickerView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ImageSticker) v).setControlItemsHidden(false);
                    }
                });
                fl_image.addView(stickerView);

                // Closes the gallery after a single pick; another sticker needs another tap on the
                // sticker button.
                stickerGallery.setVisibility(View.GONE);


            }
		});
	}

	/**
	 * Drawable order here is the gallery order, and positions index into this list.
	 */
	private void loadStickers() {
		resIDs = new ArrayList<>();
		resIDs.add(R.drawable.s1);
		resIDs.add(R.drawable.s2);
		resIDs.add(R.drawable.s3);
		resIDs.add(R.drawable.s4);
		resIDs.add(R.drawable.s5);
		resIDs.add(R.drawable.s6);
		resIDs.add(R.drawable.s7);
		resIDs.add(R.drawable.s8);
		resIDs.add(R.drawable.s9);
		resIDs.add(R.drawable.s10);
		resIDs.add(R.drawable.s11);
        resIDs.add(R.drawable.s12);
        resIDs.add(R.drawable.s13);
        resIDs.add(R.drawable.s14);
        resIDs.add(R.drawable.s15);
        resIDs.add(R.drawable.s16);
        resIDs.add(R.drawable.s17);
        resIDs.add(R.drawable.s18);
        resIDs.add(R.drawable.s19);
        resIDs.add(R.drawable.s20);
        resIDs.add(R.drawable.s21);
        resIDs.add(R.drawable.s22);
        resIDs.add(R.drawable.s23);
        resIDs.add(R.drawable.s24);
        resIDs.add(R.drawable.s25);
        resIDs.add(R.drawable.s26);
        resIDs.add(R.drawable.s27);
        resIDs.add(R.drawable.s28);
        resIDs.add(R.drawable.s29);
        resIDs.add(R.drawable.s30);
        resIDs.add(R.drawable.s31);
        resIDs.add(R.drawable.s32);
        resIDs.add(R.drawable.s33);
        resIDs.add(R.drawable.s34);
        resIDs.add(R.drawable.s35);
        resIDs.add(R.drawable.s36);
        resIDs.add(R.drawable.s37);
        resIDs.add(R.drawable.s38);


	}


	/**
	 * Looks up each recorded id inside fl_image; an id whose sticker is no longer in the frame
	 * returns null, fails the instanceof test and is skipped.
	 */
	private void hideStickerControls() {
		for (int i = 0; i < stickerIds.size(); i++) {
			View v = fl_image.findViewById(stickerIds.get(i));

			if (v instanceof ImageSticker) {
				((ImageSticker) v).setControlItemsHidden(true);
			}

		}
	}



	/**
	 * Adds the bitmap that AddTextActivity left in trimmedBitmap as a sticker, with the same
	 * random positive id and tap handling as image stickers.
	 */
	private void addTextSticker() {
        stickerView = new ImageSticker(this, stickerViewListener);

        stickerView.setImageBitmap(AddTextActivity.trimmedBitmap);



        stickerId = new Random().nextInt();
        if (stickerId < 0 ) {
            stickerId = -stickerId;
        }
        stickerView.setId(stickerId);
        stickerIds.add(stickerId);




        stickerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ImageSticker) v).setControlItemsHidden(false);
            }
        });


        fl_image.addView(stickerView);

    }



	/**
	 * The capture runs on the UI thread in onPreExecute, and the file write in doInBackground while
	 * a non-cancelable dialog blocks input. After a save this screen finishes, so going back from
	 * the share screen does not return here; after a failed one it stays.
	 */
	private void saveAndShare()
	{

		// The dialog is created in onPreExecute and dismissed in onPostExecute, both on the UI
		// thread.
		new AsyncTask<Void,Void,Void>() {

			ProgressDialog progressDialog;



			@Override
			protected Void doInBackground(Void... params) {

				// Reads the bitmap that onPreExecute stored in the static capturedBitmap.
				saveImageInCache(capturedBitmap);


				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);



				progressDialog.dismiss();
				// savedImagePath was cleared by the catch in saveImageInCache, so the screen stays
				// open and the edit can be saved again.
				if (savedImagePath == null) {
					Toast.makeText(FinalEditActivity.this, "Could not save the picture", Toast.LENGTH_SHORT).show();
					return;
				}
				// No extras are sent; the save result stays in the static fields savedImagePath
				// and savedUri.
				Intent intent_share = new Intent(FinalEditActivity.this, ImageShareActivity.class);

				startActivity(intent_share);
				FinalEditActivity.this.finish();
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Drawing the frame touches views, so it happens here on the UI thread rather than
				// in doInBackground.
				capturedBitmap = getMainViewBitmap(fl_image);
				progressDialog = new ProgressDialog(FinalEditActivity.this);
				progressDialog.setTitle("Saving");
				progressDialog.setMessage("Please Wait...");
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		}.execute();
	}


	/**
	 * Last captured frame, set in onPreExecute and read in doInBackground; it is null when the
	 * frame had no visible pixel.
	 */
	public static Bitmap capturedBitmap;



	/**
	 * Returns the smallest crop that contains every pixel with non-zero alpha. For example, in a
	 * 4x3 bitmap whose only visible pixels are (1,1) and (2,1), the bounds become left 1, right 2,
	 * top 1 and bottom 1, giving a 2x1 bitmap. It calls getPixel once per pixel, so a 1080x1200
	 * frame means 1,296,000 calls on the calling thread.
	 */
	Bitmap trimTransparent(Bitmap srcBmp) {
		// Left and top start past the far edge and right and bottom at -1, so they only cross when
		// at least one visible pixel was found.
		int left = srcBmp.getWidth(), top = srcBmp.getHeight(), right = -1, bottom = -1;

		//bounding box of all pixels with non-zero alpha
		for (int y = 0; y < srcBmp.getHeight(); y++) {
			for (int x = 0; x < srcBmp.getWidth(); x++) {
				// Alpha is the top byte of the ARGB int. The shift keeps the sign, so the mask is
				// needed: 0x80FF0000 >> 24 is 0xFFFFFF80, and & 0xFF gives 0x80, which is 128.
				if ((srcBmp.getPixel(x, y) >> 24 & 0xFF) > 0) {
					left = x < left ? x : left;
					if (x > right) {
						right = x;
					}
					top = y < top ? y : top;
					if (y > bottom) {
						bottom = y;
					}
				}
			}
		}
		//null when the bitmap has no visible pixel
		return right >= left && bottom >= top ? Bitmap.createBitmap(srcBmp, left, top, right - left + 1, bottom - top + 1)
				: null;
	}


	/**
	 * Only a RESULT_OK from AddTextActivity adds a text sticker; a cancelled text screen adds
	 * nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {

			if(requestCode ==REQUEST_CODE_ADD_TEXT)
			{

                addTextSticker();
			}

		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();




	}


	/**
	 * One handler serves the toolbar buttons and the effect thumbnails, dispatched by view id.
	 * Each toolbar case shows its own panel and hides the others, so only one panel is open at a
	 * time.
	 */
	@Override
	public void onClick(View view) {


		switch (view.getId()) {



			case R.id.iv_save:
                uploadImage();

				break;


			case R.id.iv_Effect:

				hideStickerControls();

				ll_overlay.setVisibility(View.GONE);
				sb_ThemeOpacity.setVisibility(View.GONE);
				GV_theme.setVisibility(View.GONE);
				hs_Effect.setVisibility(View.VISIBLE);

				findViewById(R.id.stickergallary).setVisibility(View.GONE);

				findViewById(R.id.gradientGallery).setVisibility(View.GONE);

				break;



			case R.id.iv_Overlay:

				hideStickerControls();
				ll_overlay.setVisibility(View.VISIBLE);
				sb_ThemeOpacity.setVisibility(View.VISIBLE);
				GV_theme.setVisibility(View.VISIBLE);

				findViewById(R.id.stickergallary).setVisibility(View.GONE);

				findViewById(R.id.gradientGallery).setVisibility(View.GONE);
				hs_Effect.setVisibility(View.GONE);
				break;

			case R.id.iv_Text:

				hideStickerControls();
				ll_overlay.setVisibility(View.GONE);
				sb_ThemeOpacity.setVisibility(View.GONE);
				GV_theme.setVisibility(View.GONE);

				// The panels are hidden after the start call, and the new text arrives later
				// through onActivityResult.
				startActivityForResult(new Intent(this,
                        AddTextActivity.class), REQUEST_CODE_ADD_TEXT);

				findViewById(R.id.stickergallary).setVisibility(View.GONE);

				findViewById(R.id.gradientGallery).setVisibility(View.GONE);
                hs_Effect.setVisibility(View.GONE);
				break;
			case R.id.iv_Sticker:
				hideStickerControls();

				// The gallery is rebuilt on each tap before it is shown.
				setupStickerView();

				ll_overlay.setVisibility(View.GONE);
				sb_ThemeOpacity.setVisibility(View.GONE);
				GV_theme.setVisibility(View.GONE);

				findViewById(R.id.stickergallary).setVisibility(View.VISIBLE);

				findViewById(R.id.gradientGallery).setVisibility(View.GONE);
				hs_Effect.setVisibility(View.GONE);

				break;


            // The effect cases act on iv_newimage, the displayed image; the save draws fl_image,
            // so the saved file contains whatever that view shows.
            case R.id.ef_original:
                ImageEffects.applyOriginal(iv_newimage);
                break;
            case R.id.ef1:
                ImageEffects.applyEffect1(iv_newimage);
                break;

            case R.id.ef2:
                ImageEffects.applyEffect2(iv_newimage);
                break;

            case R.id.ef3:
                ImageEffects.applyEffect3(iv_newimage);
                break;

            case R.id.ef4:
                ImageEffects.applyEffect4(iv_newimage);
                break;

            case R.id.ef5:
                ImageEffects.applyEffect5(iv_newimage);
                break;

            case R.id.ef6:
                ImageEffects.applyEffect6(iv_newimage);
                break;

            case R.id.ef7:
                ImageEffects.applyEffect7(iv_newimage);
                break;

            case R.id.ef8:
                ImageEffects.applyEffect8(iv_newimage);
                break;

            case R.id.ef9:
                ImageEffects.applyEffect9(iv_newimage);
                break;

            case R.id.ef10:
                ImageEffects.applyEffect10(iv_newimage);
                break;

            case R.id.ef11:
                ImageEffects.applyEffect11(iv_newimage);
                break;


            case R.id.ef12:
                ImageEffects.applyEffect12(iv_newimage);
                break;


            case R.id.ef13:
                ImageEffects.applyEffect13(iv_newimage);
                break;

            case R.id.ef14:
                ImageEffects.applyEffect14(iv_newimage);
                break;

            case R.id.ef15:
                ImageEffects.applyEffect15(iv_newimage);
                break;


            case R.id.ef16:
                ImageEffects.applyEffect16(iv_newimage);
                break;

            case R.id.ef17:
                ImageEffects.applyEffect17(iv_newimage);
                break;

            case R.id.ef18:
                ImageEffects.applyEffect18(iv_newimage);
                break;

            case R.id.ef19:
                ImageEffects.applyEffect19(iv_newimage);
                break;


            case R.id.ef20:
                ImageEffects.applyEffect20(iv_newimage);
                break;

            case R.id.ef21:
                ImageEffects.applyEffect21(iv_newimage);
                break;

            case R.id.ef22:
                ImageEffects.applyEffect22(iv_newimage);
                break;

            default:
                break;


		}
	}

	/**
	 * Sets the layout, takes the picture from EditImageActivity and then builds the views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_edit_final);

		// Must run before initViews and setupViews, which put this bitmap into image views.
		bitmap = EditImageActivity.finalBitmap;

		initViews();

		// Replaces the list that the overlay adapter was built on with a fresh list holding the
		// same ids in the same order. Gallery positions still match the click handler only while
		// both lists come from this one method.
		loadTheme();

		// Runs after initViews because it hides hs_Effect, which initViews assigns.
		setupViews();





	}

	@Override
	protected void onResume() {
		super.onResume();

	}



}

/*
 * Lets the user lay a cropped photo over a background image, fade its edges and opacity, and pass
 * a snapshot of the result on. The background comes from a bundled resource or from a picked image
 * Uri in the launching intent. A camera shot or gallery pick is resized into one shared external
 * file and sent to CropActivity under request 5. The crop result, read from
 * CropActivity.croppedBitmap, becomes a draggable overlay built by addBlurOverlay. Two seek bars
 * then redraw that overlay: one sets its alpha, the other re-blurs its edges from the stored
 * source bitmap. startFinalEdit snapshots the canvas into the static finalBitmap before opening
 * FinalEditActivity.
 */
package com.evsano;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.expertdeveloper.evsano.R;
import com.evsano.utils.AppPaths;
import com.evsano.utils.DragTouchListener;
import com.evsano.utils.ImageResizer;

import java.io.File;
import java.io.IOException;

public class EditImageActivity extends AppCompatActivity {
	
	private ImageView mainImageView;
	public static ImageView cameraGalleryView;
	public static ImageView opacityButton;
	public static Button doneButton;
	public static Button deleteButton;
	private RelativeLayout canvasLayout, canvasContainer, overlayContainer;
	public static RelativeLayout seekLayout;
	/**
	 * Opacity bar with a range of 0 to 255; its value is inverted into the overlay's alpha, so the
	 * start value 125 gives alpha 130.
	 */
	public static SeekBar blurSeek;
	/**
	 * Edge-fade bar whose value is the blur radius handed to applyBlurMask; addBlurOverlay
	 * rescales its range for each new overlay.
	 */
	public static SeekBar sideBlurSeek;
	private RelativeLayout blurLayout;
	private ImageView backImageView;
	public static SharedPreferences prefs;
	private Uri cameraUri, galleryUri;
	/**
	 * Snapshot of the finished canvas, set by startFinalEdit; it is the only thing handed on to
	 * FinalEditActivity, since that intent carries no extras.
	 */
	public static Bitmap finalBitmap;
	/**
	 * The visible, blurred overlay image. Null means no overlay is placed, and the opacity, delete
	 * and back handlers check for that before touching it.
	 */
	public static ImageView blurOverlay = null;
	/**
	 * Screen-scaled crop kept unblurred, so each edge-fade change blurs from this bitmap instead
	 * of building on the previous blurred result.
	 */
	public static Bitmap sourceBitmap;
	
	private LinearLayout footer;
	
	public static TextView tutorialTipOne, tutorialTipTwo, tutorialTipThree,
			tutorialTipFour, tutorialTipFive;
	
	/**
	 * isSeekBarHidden mirrors whether seekLayout is shown, and the opacity button reads it to
	 * decide whether to show or hide the bar.
	 */
	public static Boolean isDefaultState=true, isSeekBarHidden = true;
	
	private SeekBar.OnSeekBarChangeListener sideBlurListener;
	
	/**
	 * Current edge blur radius; 150 matches the edge bar's start value until an overlay sets its
	 * own.
	 */
	private int blurRadius = 150;
	/**
	 * Background image after screen scaling; its size also becomes the size of canvasContainer.
	 */
	private Bitmap currentBitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_image);
		if (savedInstanceState != null) {
			cameraUri = savedInstanceState.getParcelable("cameraUri");
		}
		
		// An empty VM policy replaces any default VM checks, so the file Uri handed to the camera
		// app below is not rejected on newer Android versions.
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		
		mainImageView = (ImageView) findViewById(R.id.image_main);
		
		boolean isFromGallery = getIntent().getBooleanExtra("isFromGallery",false);
		// Without the gallery flag, the extra "position" indexes BackgroundActivity.backgrounds,
		// and it defaults to 0.
		if(!isFromGallery){
			int selectedbgposition = getIntent().getIntExtra("position", 0);
			mainImageView.setImageResource(BackgroundActivity.backgrounds
					.get(selectedbgposition).getImageResId());
		}else {
			// The "uri" extra is parsed and decoded at full size; on IOException the error is
			// logged and no bitmap is set.
			String path = getIntent().getStringExtra("uri");
			Uri uri = Uri.parse(path);
			Bitmap bitmap = null;
			try {
				bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
				mainImageView.setImageBitmap(bitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// FIT_XY stretches the background to the view's bounds and ignores its aspect ratio.
		mainImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		
		cameraGalleryView = (ImageView) findViewById(R.id.camgal);
		opacityButton = (ImageView) findViewById(R.id.opacity);
		doneButton = (Button) findViewById(R.id.done);
		deleteButton = (Button) findViewById(R.id.delete);
		canvasLayout = (RelativeLayout) findViewById(R.id.forcalrel);
		footer = (LinearLayout) findViewById(R.id.footer);
		footer.setVisibility(View.VISIBLE);
		
		blurSeek = (SeekBar) findViewById(R.id.seek);
		blurSeek.setMax(255);
		blurSeek.setProgress(125);
		sideBlurSeek = (SeekBar) findViewById(R.id.sideblur_seek);
		sideBlurSeek.setMax(300);
		sideBlurSeek.setProgress(blurRadius);
		
		canvasContainer = (RelativeLayout) findViewById(R.id.rel);
		overlayContainer = (RelativeLayout) findViewById(R.id.rel1);
		
		seekLayout = (RelativeLayout) findViewById(R.id.seek_rel);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		backImageView = (ImageView) findViewById(R.id.Iv_back_creation);
		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the overlay the same way the delete button does. CLEAR_TOP then brings
				// back an existing BackgroundActivity in the task and removes the screens above
				// it.
				if (blurOverlay != null) {
					blurOverlay.setImageBitmap(null);
					RelativeLayout overlayLayout = (RelativeLayout) blurOverlay
							.getParent();
					overlayLayout.removeAllViews();
					overlayLayout.setOnTouchListener(null);
					blurOverlay = null;
					deleteButton.setVisibility(View.INVISIBLE);
					seekLayout.setVisibility(View.GONE);
					isSeekBarHidden = true;
				}
				Intent mainIntent = new Intent(EditImageActivity.this,
						BackgroundActivity.class);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainIntent);
				EditImageActivity.this.finish();
			}
		});
		
		cameraGalleryView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				seekLayout.setVisibility(View.GONE);
				isSeekBarHidden = true;
				isDefaultState = true;
				
				// Removes the resized copy, the camera output and the temp image before a new
				// pick. Each file is tried by a plain delete, then by its canonical path, then by
				// name in the app's private files folder, and its MediaStore row is removed last.
				try {
					File newFile = new File(Uri
							.parse(Environment.getExternalStorageDirectory()
									+ "/" + AppPaths.RESIZED_IMAGE_NAME).getPath());
					newFile.delete();
					if (newFile.exists()) {
						newFile.getCanonicalFile().delete();
						
						if (newFile.exists()) {
							getApplicationContext().deleteFile(newFile.getName());
						}
					}
					deleteMediaFile(newFile);
					newFile = new File(Uri
							.parse(Environment.getExternalStorageDirectory()
									+ "/" + AppPaths.CAMERA_IMAGE_NAME).getPath());
					newFile.delete();
					if (newFile.exists()) {
						newFile.getCanonicalFile().delete();
						
						if (newFile.exists()) {
							getApplicationContext().deleteFile(newFile.getName());
						}
					}
					deleteMediaFile(newFile);
					newFile = new File(Uri.parse(AppPaths.TEMP_IMAGE_PATH)
							.getPath());
					newFile.delete();
					if (newFile.exists()) {
						newFile.getCanonicalFile().delete();
						
						if (newFile.exists()) {
							getApplicationContext().deleteFile(newFile.getName());
						}
					}
					deleteMediaFile(newFile);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				final Dialog dialog = new Dialog(EditImageActivity.this);
				dialog.setContentView(R.layout.gallery_camera_dialog);
				dialog.setTitle(getResources().getString(R.string.select));
				Button cam = (Button) dialog.findViewById(R.id.cam);
				Button gal = (Button) dialog.findViewById(R.id.gal);
				dialog.show();
				
				cam.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// The camera writes into the fixed CAMERA_IMAGE_NAME file. Its Uri is kept
						// in cameraUri because cropCapturedImage reads that field, not the result
						// intent.
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						File imageFile = new File(
								Environment
										.getExternalStorageDirectory(),
								AppPaths.CAMERA_IMAGE_NAME);
						Uri uri = Uri.fromFile(imageFile);
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								uri);
						cameraUri = uri;
						// Request code 2 routes the camera result to cropCapturedImage.
						startActivityForResult(intent, 2);
						
						dialog.dismiss();
					}
					
					
				});
				gal.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// The picker opens only when external storage is mounted, and the dialog
						// is dismissed either way. Request code 1 routes the result to
						// cropPickedImage.
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							Intent intent = new Intent();
							intent.setType("image/*");
							intent.setAction(Intent.ACTION_PICK);
							startActivityForResult(
									Intent.createChooser(
											intent,
											getApplicationContext()
													.getString(
															R.string.selectfrom)),
									1);
						}
						dialog.dismiss();
					}
				});
			}
		});
		
		opacityButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no overlay placed, only a hint toast shows; otherwise each tap toggles the
				// opacity bar.
				if (blurOverlay == null) {
					Toast.makeText(
							getApplicationContext(),
							getResources()
									.getString(R.string.selectim),
							Toast.LENGTH_SHORT).show();
				} else {
					if (isSeekBarHidden) {
						seekLayout.setVisibility(View.VISIBLE);
						isSeekBarHidden = false;
						isDefaultState = true;
					} else {
						seekLayout.setVisibility(View.GONE);
						isSeekBarHidden = true;
					}
				}
			}
		});
		
		blurSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				// Inverted so the bar reads as transparency: progress 0 gives alpha 255, fully
				// opaque, and progress 255 gives alpha 0, fully clear.
				int alpha = blurSeek.getMax() - progress;
				if (blurOverlay != null) {
					// Up to API 16 the older ImageView.setAlpha(int) sets the same 0 to 255 image
					// alpha; later versions use setImageAlpha.
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
						blurOverlay.setAlpha(alpha);
					} else
						
					{
						blurOverlay.setImageAlpha(alpha);
					}
				}
			}
		});
		
		sideBlurSeek.setOnSeekBarChangeListener(sideBlurListener = new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				// BlurMaskFilter accepts only a positive radius, so progress 0 is drawn with
				// radius 1 and stored as 1.
				if (progress == 0) {
					blurOverlay.setImageBitmap(applyBlurMask(sourceBitmap, 1));
					blurOverlay.setContentDescription("1");
					blurRadius = 1;
				} else {
					
					// When no source bitmap is kept, the crop result from CropActivity is blurred
					// instead, and it is not scaled to the screen here.
					if (sourceBitmap == null) {
						Log.d("Tag", "Null");
						blurOverlay.setImageBitmap(applyBlurMask(
								CropActivity.croppedBitmap, progress));
						
					} else {
						Log.d("Tag", " Not Null");
						blurOverlay.setImageBitmap(applyBlurMask(sourceBitmap,
								progress));
					}
					
					blurRadius = progress;
					
				}
				
			}
		});
		
		deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empties the overlay's wrapper layout by removing its children and clearing its
				// touch listener, then drops the overlay reference and hides the opacity bar. The
				// emptied wrapper stays in overlayContainer.
				if (blurOverlay != null) {
					blurOverlay.setImageBitmap(null);
					RelativeLayout overlayLayout = (RelativeLayout) blurOverlay
							.getParent();
					overlayLayout.removeAllViews();
					overlayLayout.setOnTouchListener(null);
					blurOverlay = null;
					deleteButton.setVisibility(View.INVISIBLE);
					seekLayout.setVisibility(View.GONE);
					isSeekBarHidden = true;
				}
				
			}
		});
		
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startFinalEdit();
			}
		});
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera writes to this Uri while the editor may be recreated.
		outState.putParcelable("cameraUri", cameraUri);
	}
	
	/**
	 * Turns a Uri into a file path. A content Uri is queried for the MediaStore DATA column of its
	 * first row. A Uri that no provider answers, such as a file Uri, gives a null cursor, so its
	 * own path is used instead. The cursor is closed even if reading throws.
	 */
	private String getRealPath(Uri contentUri) {
		String path = null;
		Cursor cursor = getContentResolver().query(contentUri, null, null, null,
				null);
		if (cursor == null) {
			path = contentUri.getPath();
		} else {
			try {
				cursor.moveToFirst();
				int column_index = cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				path = cursor.getString(column_index);
			} finally {
				cursor.close();
			}
		}
		return path;
	}
	
	/**
	 * Handles request 2. The photo at cameraUri is resized into the shared RESIZED_IMAGE_NAME file
	 * using the screen width, and that path goes to CropActivity under request 5, whose result
	 * adds the overlay. resultCode and data are not read.
	 */
	private void cropCapturedImage(int resultCode, Intent data) {
		String realpath = getRealPath(cameraUri);
		String loc = Environment.getExternalStorageDirectory() + "/" + AppPaths.RESIZED_IMAGE_NAME;
		try {
			DisplayMetrics display = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(display);
			int screenWidth = display.widthPixels;
			
			// A resize failure is logged, and the crop screen is not started.
			ImageResizer.resizeImage(realpath,loc,screenWidth);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		Intent intent = new Intent(EditImageActivity.this, CropActivity.class);
		intent.putExtra("uri", loc);
		startActivityForResult(intent, 5);
	}
	
	/**
	 * Removes any MediaStore image row whose DATA column equals the file's path; errors are only
	 * logged.
	 */
	private void deleteMediaFile(File file) {
		try {
			getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					MediaStore.Images.Media.DATA + "=?", new String[] { file.getPath() });
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles request 1 like cropCapturedImage, except that the Uri comes from the picker's result
	 * intent and replaces cameraUri; a resize failure likewise skips the crop screen.
	 */
	private void cropPickedImage(int resultCode, Intent data) {
		cameraUri = data.getData();
		String realpath = getRealPath(cameraUri);
		String loc = Environment.getExternalStorageDirectory() + "/" + AppPaths.RESIZED_IMAGE_NAME;
		try {
			DisplayMetrics display = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(display);
			int screenWidth = display.widthPixels;
			
			ImageResizer.resizeImage(realpath,loc,screenWidth);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		Intent intent = new Intent(EditImageActivity.this, CropActivity.class);
		intent.putExtra("uri", loc);
		startActivityForResult(intent, 5);
	}
	
	/**
	 * Handles request 4 by resizing the image behind galleryUri and making it the background.
	 * Unlike the crop handlers, it carries on after a resize failure and decodes whatever file is
	 * at loc.
	 */
	private void applyCroppedImage(int resultCode, Intent data) {
		String realpath = getRealPath(galleryUri);
		String loc = Environment.getExternalStorageDirectory() + "/" + AppPaths.RESIZED_IMAGE_NAME;
		try {
			DisplayMetrics display = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(display);
			int screenWidth = display.widthPixels;
			
			ImageResizer.resizeImage(realpath,loc,screenWidth);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The decoded file is scaled to the screen, and canvasContainer takes its exact size, so
		// the snapshot in startFinalEdit covers just the image.
		currentBitmap = BitmapFactory.decodeFile(loc);
		currentBitmap = scaleToScreen(currentBitmap);
		mainImageView.setImageBitmap(currentBitmap);
		canvasContainer.setBackgroundColor(Color.TRANSPARENT);
		canvasContainer.setLayoutParams(new LinearLayout.LayoutParams(
				currentBitmap
						.getWidth(),
				currentBitmap.getHeight()));
		seekLayout.setVisibility(View.GONE);
		isSeekBarHidden = true;
		isDefaultState = true;
		
		// Tutorial step: a stored "tut" of 0 advances to 1, while a missing value reads as 9 and
		// leaves the tutorial alone. Here tip four is hidden and only the camera/gallery button
		// stays enabled.
		if (prefs.getInt("tut", 9) == 0) {
			isDefaultState = true;
			tutorialTipOne.setVisibility(View.GONE);
			tutorialTipFour.setVisibility(View.GONE);
			cameraGalleryView.setEnabled(true);
			opacityButton.setEnabled(false);
			deleteButton.setEnabled(false);
			doneButton.setEnabled(false);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("tut", 1);
			editor.commit();
		}
	}
	
	/**
	 * Handles request 3 the same way as applyCroppedImage, but takes the Uri from the result
	 * intent into galleryUri; its tutorial step shows tip four instead of hiding it.
	 */
	private void loadPickedImage(int resultCode, Intent data) {
		galleryUri = data.getData();
		String realpath = getRealPath(galleryUri);
		String loc = Environment.getExternalStorageDirectory() + "/" + AppPaths.RESIZED_IMAGE_NAME;
		try {
			DisplayMetrics display = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(display);
			int screenWidth = display.widthPixels;
			
			ImageResizer.resizeImage(realpath,loc,screenWidth);
		} catch (Exception e) {
			e.printStackTrace();
		}
		currentBitmap = BitmapFactory.decodeFile(loc);
		currentBitmap = scaleToScreen(currentBitmap);
		mainImageView.setImageBitmap(currentBitmap);
		canvasContainer.setBackgroundColor(Color.TRANSPARENT);
		canvasContainer.setLayoutParams(new LinearLayout.LayoutParams(
				currentBitmap
						.getWidth(),
				currentBitmap.getHeight()));
		seekLayout.setVisibility(View.GONE);
		isSeekBarHidden = true;
		isDefaultState = true;
		
		if (prefs.getInt("tut", 9) == 0) {
			isDefaultState = true;
			tutorialTipOne.setVisibility(View.GONE);
			tutorialTipFour.setVisibility(View.VISIBLE);
			cameraGalleryView.setEnabled(true);
			opacityButton.setEnabled(false);
			deleteButton.setEnabled(false);
			doneButton.setEnabled(false);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("tut", 1);
			editor.commit();
		}
		
	}
	
	/**
	 * Hides the opacity bar, snapshots canvasContainer, which holds the background and any
	 * overlays, scales the snapshot to the screen and opens FinalEditActivity.
	 */
	private void startFinalEdit() {
		seekLayout.setVisibility(View.GONE);
		isSeekBarHidden = true;
		isDefaultState = true;
		canvasContainer.setDrawingCacheEnabled(true);
		// The drawing cache exists only while caching is enabled, so the bitmap is built from it
		// before caching is turned off again.
		finalBitmap = Bitmap.createBitmap(canvasContainer.getDrawingCache());
		canvasContainer.setDrawingCacheEnabled(false);
		finalBitmap = scaleToScreen(finalBitmap);
		Intent mainIntent = new Intent(EditImageActivity.this,
				FinalEditActivity.class);
		mainIntent.setAction(Intent.ACTION_MAIN);
		startActivity(mainIntent);
	}
	
	// Copies the bitmap through a blurred rectangle mask so its edges fade out by the given radius.
	Bitmap applyBlurMask(Bitmap bmp, int radius) {
		
		// The mask has the source's size and config, so the final draw lines up with it pixel for
		// pixel.
		Bitmap mask = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(),
				bmp.getConfig());
		
		Canvas canvas = new Canvas(mask);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		
		// For a 1080x810 image and radius 135, the rectangle runs from (135,135) to (945,675), and
		// the blur softens its border by that radius, so coverage falls off toward the bitmap's
		// edges.
		paint.setMaskFilter(new BlurMaskFilter(radius,
				BlurMaskFilter.Blur.NORMAL));
		
		Path path = new Path();
		path.moveTo(radius, radius);
		path.lineTo(canvas.getWidth() - radius, radius);
		path.lineTo(canvas.getWidth() - radius, canvas.getHeight() - radius);
		path.lineTo(radius, canvas.getHeight() - radius);
		path.lineTo(radius, radius);
		path.close();
		
		canvas.drawPath(path, paint);
		
		// SRC_IN keeps the source image only where the mask has alpha, scaled by that alpha, so
		// the soft rectangle becomes the image's fading edge.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		
		canvas.drawBitmap(bmp, 0, 0, paint);
		
		return mask;
	}
	
	
	/**
	 * Builds a new draggable overlay from a crop result and places it in overlayContainer. The
	 * first ImageView holds the unblurred crop invisibly; an INVISIBLE view still takes up its
	 * size in layout. The field is then pointed at a second ImageView that shows the blurred copy
	 * on top at alpha 125.
	 */
	public void addBlurOverlay(Bitmap cropped) {
		
		cropped = scaleToScreen(cropped);
		sourceBitmap = cropped;
		
		blurLayout = new RelativeLayout(getApplicationContext());
		blurOverlay = new ImageView(getApplicationContext());
		blurOverlay.setImageBitmap(cropped);
		blurOverlay.setVisibility(View.INVISIBLE);
		blurLayout.addView(blurOverlay);
		blurOverlay = new ImageView(getApplicationContext());
		// The edge bar's listener is detached while its range is reset, so setMax and setProgress
		// do not trigger a blur; it is reattached once the overlay is drawn.
		sideBlurSeek.setOnSeekBarChangeListener(null);
		int width = cropped.getWidth();
		int height = cropped.getHeight();
		// The range is a third of the shorter side and the start value is half of that: for
		// 1080x810, max is 270 and the radius is 135. A square uses its width.
		if (height < width) {
			sideBlurSeek.setMax(height / 3);
			sideBlurSeek.setProgress((height / 3) / 2);
			blurRadius = (height / 3) / 2;
		} else if (width < height) {
			sideBlurSeek.setMax(width / 3);
			sideBlurSeek.setProgress((width / 3) / 2);
			blurRadius = (width / 3) / 2;
		} else {
			sideBlurSeek.setMax(width / 3);
			sideBlurSeek.setProgress((width / 3) / 2);
			blurRadius = (width / 3) / 2;
		}
		blurOverlay.setImageBitmap(applyBlurMask(cropped, blurRadius));
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
			blurOverlay.setAlpha(125);
		} else {
			blurOverlay.setImageAlpha(125);
		}
		blurLayout.addView(blurOverlay);
		sideBlurSeek.setOnSeekBarChangeListener(sideBlurListener);
		
		blurLayout.setOnTouchListener(new DragTouchListener());
		
		overlayContainer.addView(blurLayout);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Non-OK results, such as a cancelled pick, are ignored. Codes 1 (gallery) and 2 (camera)
		// lead to the crop screen, 3 and 4 load the image as the background, and 5 is the crop
		// result that becomes the overlay. Every handler except 3 logs its exceptions instead of
		// throwing them.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 2:
					try {
						cropCapturedImage(resultCode, data);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					break;
				
				case 3:
					loadPickedImage(resultCode, data);
					break;
				
				case 1:
					try {
						cropPickedImage(resultCode, data);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				
				case 4:
					try {
						applyCroppedImage(resultCode, data);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 5:
					try {
						addBlurOverlay(CropActivity.croppedBitmap);
						
						// Tutorial step: "tut" 1 advances to 2 once an overlay exists, showing tip
						// two and enabling only the opacity button.
						if (prefs.getInt("tut", 9) == 1) {
							tutorialTipOne.setVisibility(View.GONE);
							tutorialTipFour.setVisibility(View.GONE);
							tutorialTipTwo.setVisibility(View.VISIBLE);
							cameraGalleryView.setEnabled(false);
							opacityButton.setEnabled(true);
							deleteButton.setEnabled(false);
							doneButton.setEnabled(false);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putInt("tut", 2);
							editor.commit();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				
			}
		}
	}
	
	// Scales the bitmap to the screen width or to the height left above the tool bar, keeping its aspect ratio.
	Bitmap scaleToScreen(Bitmap bitmap) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		float screenWidth = displayMetrics.widthPixels;
		float screenHeight = displayMetrics.heightPixels;
		// canvasLayout's height is 0 until it has been laid out, so before that the full screen
		// height is the limit.
		float maxHeight = screenHeight - canvasLayout.getHeight();
		float bmpWidth = bitmap.getWidth();
		float bmpHeight = bitmap.getHeight();
		float imageRatio = bmpWidth / bmpHeight;
		float scaleRatio = bmpHeight / bmpWidth;
		// With a 1080x1920 screen and 1600 px free, 2000x1000 becomes 1080x540, 400x300 becomes
		// 1080x810, and 300x600 and 2000x4000 become 800x1600. Images that fit are scaled up as well.
		if (bmpWidth > screenWidth && scaleRatio * screenWidth <= maxHeight) {
			bmpWidth = screenWidth;
			bmpHeight = scaleRatio * bmpWidth;
		} else if (bmpHeight > maxHeight) {
			bmpHeight = maxHeight;
			bmpWidth = imageRatio * bmpHeight;
		} else if (imageRatio > 0.75) {
			bmpWidth = screenWidth;
			bmpHeight = scaleRatio * bmpWidth;
		} else if (scaleRatio > 1.5) {
			bmpHeight = maxHeight;
			bmpWidth = imageRatio * bmpHeight;
		} else {
			bmpWidth = screenWidth;
			bmpHeight = scaleRatio * bmpWidth;
		}
		// The float sizes are truncated to whole pixels, and filtering is off, so scaling samples
		// the nearest pixel.
		return Bitmap.createScaledBitmap(bitmap, (int) bmpWidth,
				(int) bmpHeight, false);
	}
}

/*
 * Composes one styled piece of text. On create it opens a dialog for entering the text. Toolbar
 * icons then toggle panels (size, opacity, texture list) or open dialogs (font grid, colour
 * picker), and seek bars set curve, letter spacing, size, opacity and shadow, all on a single
 * TextArtLibTextArtView. Most panel icons first hide the other panels, then only show a toast
 * while the text is empty. Done renders the view, crops it to its drawn pixels, stores the result
 * in the static trimmedBitmap and finishes with RESULT_OK. Font and texture lists are re-read from
 * asset folders each time their chooser opens.
 */
package com.evsano.stickerandtext;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.expertdeveloper.evsano.R;
import com.evsano.views.HorizontalListView;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class AddTextActivity extends AppCompatActivity implements View.OnClickListener {
    private SeekBar sizeSeekBar, opacitySeekBar, shadowSeekBar;
    private SeekBar curveSeekBar, spacingSeekBar;
    private ImageView backIcon, doneIcon, clearIcon, sizeIcon, opacityIcon, fontIcon, colorIcon, textureIcon, dialogDoneIcon;
    private TextArtLibTextArtView textArtView;
    private HorizontalListView textureList;
    private LinearLayout textSizeContainer, shadowContainer;
    private ArrayList<String> texturePaths;
    private TextureAdapter textureAdapter;
    private Dialog addTextDialog, fontDialog;
    private EditText enterTextField;
    private ArrayList<String> fontPaths;
    private GridView fontGrid;
    private FontAdapter fontAdapter;
    private int textColor;
    /**
     * Raised only by the colour icon and lowered once a picked colour has been applied, so OK in
     * the picker recolours the text only after that icon was pressed.
     */
    private boolean colorPickPending = false;
    /**
     * Max of the spacing seek bar. Progress is divided by 10, so 15 allows letter spacing from 0
     * to 1.5.
     */
    int maxSpacing = 15;
    /**
     * Last applied letter spacing, equal to the spacing bar's progress divided by 10.
     */
    private float letterSpacing = 0;
    /**
     * Raw curve seek bar progress from 0 to 720, where 360 means no curve.
     */
    int curveProgress = 360;
    /**
     * Curve progress minus 360, so from -360 to 360. 0 makes the view draw straight text.
     */
    private int curveAngle = 0;
    /**
     * Static so the caller can read the cropped text image after this activity finishes. It is
     * written only by the done action.
     */
    public static Bitmap trimmedBitmap;
    /**
     * Tiles the bitmap in both directions as the paint's shader, so the texture fills the glyphs
     * instead of the solid text colour. It stays until a click on texture list position 0 clears
     * it.
     */
    private void applyTextureShader(Bitmap bitmap) {
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        textArtView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        textArtView.getPaint().setShader(shader);
    }
    /**
     * Rebuilds fontPaths as "folder/file" strings in the order the asset manager lists them, so
     * grid positions match list indices. On an IOException the list stays empty and the error is
     * only printed.
     */
    private void loadFontPaths(String path) {
        fontPaths = new ArrayList<String>();
        try {
            String[] files = getResources().getAssets().list(path);
            if (files != null) {
                for (String file : files) {
                    fontPaths.add(path + "/" + file);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Same as loadFontPaths but for textures. The texture click listener treats position 0 as "no
     * texture", so the first listed asset is never applied as a shader.
     */
    private void loadTexturePaths(String path) {
        texturePaths = new ArrayList<String>();
        try {
            String[] files = getResources().getAssets().list(path);
            if (files != null) {
                for (String file : files) {
                    texturePaths.add(path + "/" + file);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    // Renders the text view and crops away the transparent margins around the text
    private Bitmap trimmedTextBitmap(){
        // The drawing cache is enabled only around the copy, and the copy becomes source for the
        // pixel scan.
        textArtView.setDrawingCacheEnabled(true);
        Bitmap source= Bitmap.createBitmap(textArtView.getDrawingCache());
        // From KitKat on, the config is forced to ARGB_8888, which has an alpha channel for the
        // transparency test below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            source.setConfig(Bitmap.Config.ARGB_8888);
        }
        textArtView.setDrawingCacheEnabled(false);
        int height = source.getHeight();
        int width = source.getWidth();
        // If no pixel is non-zero, the bounds keep these values and the crop width, width - 2 *
        // width, is negative, which createBitmap rejects with an IllegalArgumentException.
        int left=width,right=width,top=height,bottom=height;

        // Scans every pixel. left/top keep the first non-transparent column/row; right/bottom keep
        // the number of columns/rows after the last one, width - 1 - i or height - 1 - j.
        for(int i=0;i<width;i++){
            for(int j=0;j<height;j++){
                if(source.getPixel(i, j)!=0){
                    if(i<left) left = i;
                    if(width-1-i<right) right = width - 1 - i ;
                    if(j<top) top = j;
                    if(height-1-j<bottom) bottom = height - 1 - j;
                }
            }
        }
        Log.d("Trimed bitmap","left:"+ left+ " right:"+ right + " top:" +top + " bottom:" +bottom);
        // Example: width 200 with opaque pixels only in columns 20 to 149 gives left 20 and right
        // 50, so the crop starts at column 20 and is 200 - 20 - 50 = 130 columns wide.
        Bitmap trimmed = Bitmap.createBitmap(source, left, top, width-left-right, height-top-bottom);
        // The drawing cache leaves out the view's own alpha, which the opacity seek bar sets.
        new Canvas(trimmed).drawColor(Color.argb(Math.round(textArtView.getAlpha() * 255), 0, 0, 0), PorterDuff.Mode.DST_IN);
        return trimmed;
    }
    /**
     * When colorPickPending is set, the picked colour goes to the text. Either way it is stored in
     * textColor, which the shadow seek bar uses.
     */
    private void showColorPicker() {
        // The dialog always starts at white, whatever textColor holds. The selection listener and
        // Cancel do nothing, so Cancel leaves textColor and colorPickPending as they were.
        ColorPickerDialogBuilder.with(this).setTitle("Choose color")
                .initialColor(getResources().getColor(R.color.white))

                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER).density(12)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {
                    }
                })
                .setPositiveButton("ok", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        if (colorPickPending) {
                            textArtView.setTextColor(selectedColor);
                            colorPickPending = false;
                        }
                        textColor = selectedColor;
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .build()
                .show();
    }
    /**
     * Builds a new dialog on each call and rebinds enterTextField and dialogDoneIcon to it. Its
     * done icon is handled in onClick under ivDoneForEnterText.
     */
    private void showTextDialog() {
        addTextDialog = new Dialog(this);
        addTextDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addTextDialog.setContentView(R.layout.dialog_add_text);
        enterTextField = (EditText) addTextDialog.findViewById(R.id.etForEnterText);
        dialogDoneIcon = (ImageView) addTextDialog.findViewById(R.id.ivDoneForEnterText);
        dialogDoneIcon.setOnClickListener(this);
        addTextDialog.show();
    }
    /**
     * Reloads fontPaths before building the adapter. The click listener indexes the same list by
     * position, so the tapped cell's font is the one applied, then the dialog closes.
     */
    private void showFontDialog() {
        fontDialog = new Dialog(this);
        fontDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        fontDialog.setContentView(R.layout.dialog_font);
        fontGrid = (GridView) fontDialog.findViewById(R.id.gvFontList);
        fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Loads a new Typeface from the asset on every pick.
                textArtView.setTypeface(Typeface.createFromAsset(getAssets(), fontPaths.get(position)));
                fontDialog.dismiss();
            }
        });
        loadFontPaths("fonts");
        fontAdapter = new FontAdapter(fontPaths, this);
        fontGrid.setAdapter(fontAdapter);
        fontDialog.show();
    }
    private void bindViews() {
        textSizeContainer = (LinearLayout) findViewById(R.id.ll_textsize);
        backIcon = (ImageView) findViewById(R.id.ivBack);
        backIcon.setOnClickListener(this);
        doneIcon = (ImageView) findViewById(R.id.ivDone);
        doneIcon.setOnClickListener(this);
        textArtView = (TextArtLibTextArtView) findViewById(R.id.tvEnterText);
        clearIcon = (ImageView) findViewById(R.id.ivClearText);
        clearIcon.setOnClickListener(this);
        sizeIcon = (ImageView) findViewById(R.id.ivSize);
        sizeIcon.setOnClickListener(this);
        fontIcon = (ImageView) findViewById(R.id.ivFont);
        fontIcon.setOnClickListener(this);
        opacityIcon = (ImageView) findViewById(R.id.ivOpacity);
        opacityIcon.setOnClickListener(this);
        sizeSeekBar = (SeekBar) findViewById(R.id.sbSize);
        opacitySeekBar = (SeekBar) findViewById(R.id.sbOpacity);
        textureIcon = (ImageView) findViewById(R.id.ivInnerTexture);
        textureIcon.setOnClickListener(this);
        textureList = (HorizontalListView) findViewById(R.id.hlvTexture);
        shadowContainer = (LinearLayout) findViewById(R.id.llShadowContainer);
        shadowSeekBar = (SeekBar) findViewById(R.id.sbTextShadow);
        colorIcon = (ImageView) findViewById(R.id.ivTextColor);
        colorIcon.setOnClickListener(this);
    }
    /**
     * TextView.setLetterSpacing exists only from Lollipop, so on older versions this call just
     * redraws. The value is in ems, e.g. 0.5 adds half the text size between letters.
     */
    public void setLetterSpacing(float letterSpaceProgress){
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            textArtView.setLetterSpacing(letterSpaceProgress);
        textArtView.invalidate();
    }
    /**
     * Stores the signed angle on the view and invalidates, because setCurvingAngle itself does not
     * trigger a redraw.
     */
    public void applyCurve(int progress){
        textArtView.setCurvingAngle(progress);
        textArtView.invalidate();
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.ivDone:
                // Done is refused while the view has no text, so no trim is attempted on an empty
                // view.
                if (textArtView.getText().toString().equals("")) {
                    Toast.makeText(AddTextActivity.this, "Please Add Text First", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The trim reads the view, so it runs on the main thread before the task, behind a
                // non-cancelable progress dialog. The activity finishes only after trimmedBitmap
                // is set.
                new AsyncTask<Void, Void, Void>(){
                    ProgressDialog progressDialog;
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        progressDialog = new ProgressDialog(AddTextActivity.this);
                        progressDialog.setMessage("Please Wait...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        trimmedBitmap = trimmedTextBitmap();
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        progressDialog.dismiss();
                        // RESULT_OK tells the caller that trimmedBitmap now holds the new text
                        // image.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    protected Void doInBackground(Void... params) {

                        return null;
                    }
                }.execute();
                break;
            case R.id.ivClearText:
                showTextDialog();
                break;
            // Unlike the other panels, this action raises colorPickPending before the empty-text
            // check, so the flag can stay set without the picker opening.
            case R.id.ivTextColor:
                opacitySeekBar.setVisibility(View.GONE);
                textSizeContainer.setVisibility(View.GONE);
                textureList.setVisibility(View.GONE);
                shadowContainer.setVisibility(View.GONE);
                colorPickPending = true;
                if (textArtView.getText().toString().equals("")) {
                    Toast.makeText(AddTextActivity.this, "Please Add Text First", Toast.LENGTH_SHORT).show();
                    return;
                }
                showColorPicker();
                break;
            case R.id.ivSize:
                shadowContainer.setVisibility(View.GONE);
                opacitySeekBar.setVisibility(View.GONE);
                textureList.setVisibility(View.GONE);
                if (textArtView.getText().toString().equals("")) {
                    Toast.makeText(AddTextActivity.this, "Please Add Text First", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A second tap on the same icon hides the panel again.
                if (textSizeContainer.getVisibility() == View.VISIBLE)
                    textSizeContainer.setVisibility(View.GONE);
                else
                    textSizeContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.ivFont:
                shadowContainer.setVisibility(View.GONE);
                opacitySeekBar.setVisibility(View.GONE);
                textSizeContainer.setVisibility(View.GONE);
                textureList.setVisibility(View.GONE);
                if (textArtView.getText().toString().equals("")) {
                    Toast.makeText(AddTextActivity.this, "Please Add Text First", Toast.LENGTH_SHORT).show();
                    return;
                }
                showFontDialog();
                break;
            case R.id.ivOpacity:
                shadowContainer.setVisibility(View.GONE);
                textureList.setVisibility(View.GONE);
                textSizeContainer.setVisibility(View.GONE);
                if (textArtView.getText().toString().equals("")) {
                    Toast.makeText(AddTextActivity.this, "Please Add Text First", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (opacitySeekBar.getVisibility() == View.VISIBLE)
                    opacitySeekBar.setVisibility(View.GONE);
                else
                    opacitySeekBar.setVisibility(View.VISIBLE);
                break;
            case R.id.ivInnerTexture:
                textSizeContainer.setVisibility(View.GONE);
                opacitySeekBar.setVisibility(View.GONE);
                shadowContainer.setVisibility(View.GONE);
                if (textArtView.getText().toString().equals("")) {
                    Toast.makeText(AddTextActivity.this, "Please Add Text First", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (textureList.getVisibility() == View.VISIBLE)
                    textureList.setVisibility(View.GONE);
                else {
                    // The texture folder is listed and a new adapter is set every time the list is
                    // shown, not when it is hidden.
                    loadTexturePaths("textture");
                    textureAdapter = new TextureAdapter(texturePaths, this);
                    textureList.setAdapter(textureAdapter);
                    textureList.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ivDoneForEnterText:
                // An empty entry marks the field with an error and keeps the dialog open.
                if (enterTextField.getText().toString().equals("")) {
                    enterTextField.setError("Please Add Text First");
                    return;
                }
                // Replaces any earlier text. Font, colour, size and the other styling stay on the
                // view.
                textArtView.setText(enterTextField.getText().toString());
                addTextDialog.dismiss();
                break;
            default:
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        bindViews();
        colorPickPending = false;
        // Asks for text right away, because the styling actions only show a toast until there is
        // text.
        showTextDialog();
        curveSeekBar = (SeekBar) findViewById(R.id.seekbar_curve);
        // With max 720 starting at 360, the middle of the bar is straight text: progress 0 gives
        // angle -360, 360 gives 0 and 720 gives 360.
        curveSeekBar.setMax(720);
        curveSeekBar.setProgress(360);
        curveSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                curveProgress = progress;
                curveAngle = progress - 360;
                applyCurve(curveAngle);

            }
        });

        spacingSeekBar = (SeekBar) findViewById(R.id.seekbar_spacing);
        // The spacing listener is registered only from Lollipop on. On older versions the bar
        // moves without effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            spacingSeekBar.setMax(maxSpacing);
            spacingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Casting to int truncates. Spacing 1.2 sets progress 1, which fires
                    // onProgressChanged and makes the spacing 0.1.
                    spacingSeekBar.setProgress((int)letterSpacing);

                }
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Example: progress 7 gives letter spacing 0.7.
                    letterSpacing = progress / 10f;
                    setLetterSpacing(letterSpacing);

                }
            });
        }


        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setTextSize(float) treats the progress as scaled pixels, so progress 24 gives
                // 24sp text.
                textArtView.setTextSize(progress);
            }
        });
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress over 255 becomes the view's alpha, e.g. 128 gives about 0.5. Because
                // this is view alpha and not paint alpha, the trim step reapplies it.
                textArtView.setAlpha(progress / 255f);
            }
        });
        textureList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 removes the texture shader. Setting the same text again makes the
                // view draw it once more without the shader.
                if (position == 0) {
                    textArtView.getPaint().setShader(null);
                    textArtView.setText(textArtView.getText().toString());
                } else
                    try {
                        // Opens the asset at the clicked position, decodes it and tiles it as the
                        // shader. An IOException is only printed and leaves the current shader in
                        // place.
                        InputStream texture = getAssets().open(texturePaths.get(position));
                        applyTextureShader(BitmapFactory.decodeStream(texture));
                        texture.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        });
        shadowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Uses the progress as the blur radius with a fixed offset of -1, 1. The colour is
                // textColor, the last colour picked.
                textArtView.setShadowLayer(progress, -1, 1, textColor);
            }
        });
    }


}

/*
 * A BaseAdapter that inflates or reuses a texture_item cell for each asset path in the list and
 * decodes that asset into the cell's ImageView at full size on every getView call. If the asset
 * cannot be opened, only the stack trace is printed, and the cell keeps whatever bitmap a recycled
 * view last showed.
 */
package com.evsano.stickerandtext;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.expertdeveloper.evsano.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * List adapter for texture choices, one cell per asset path showing that texture. It shares the
 * caller's path list.
 */
public class TextureAdapter extends BaseAdapter {
    ArrayList<String> texturePaths;
    Context context;
    public TextureAdapter(ArrayList<String> texturePaths, Context context) {
        this.texturePaths = texturePaths;
        this.context = context;
    }
    @Override
    public int getCount() {
        return texturePaths.size();
    }
    @Override
    public Object getItem(int position) {
        return texturePaths.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.texture_item, parent, false);
        }
        ImageView textureView = (ImageView) convertView.findViewById(R.id.ivTextureListItem);
        try {
            // The path is relative to the app's assets folder, not the file system.
            textureView.setImageBitmap(BitmapFactory.decodeStream(context.getAssets().open(texturePaths.get(position))));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return convertView;
    }
}

/*
 * Feeds a sticker list with drawable resource ids. Each row inflates item_sticker when no recycled
 * view is given, and Glide loads the id at that position into the row's image view. The id list is
 * kept by reference, and item ids are the positions.
 */
package com.evsano.stickerandtext;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.expertdeveloper.evsano.R;

import java.util.ArrayList;

public class StickerAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Integer> stickerIds;

    public StickerAdapter(Context context, ArrayList<Integer> stickerIds) {
        this.context = context;
        this.stickerIds = stickerIds;
    }

    @Override
    public int getCount() {
        return stickerIds.size();
    }

    @Override
    public Object getItem(int position) {
        return stickerIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
         if (view == null) {
             // Passing parent with attachToRoot false keeps the layout's own layout params without
             // adding the row to the parent.
             view = LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false);
         }
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_list_stiker);
        // Glide loads asynchronously and, on a recycled row, cancels any earlier load still
        // pending on the same image view.
        Glide.with(context).load(stickerIds.get(position)).into(imageView);
        return view;
    }
}

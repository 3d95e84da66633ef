/*
 * A BaseAdapter over BackgroundItem objects that inflates item_background cells and fills each
 * with the item's drawable resource. Every call reads the list as it is at that moment, so the
 * cells follow the caller's changes once the view is told the data changed.
 */
package com.evsano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evsano.model.BackgroundItem;
import com.expertdeveloper.evsano.R;

import java.util.ArrayList;

/**
 * Shows each item's drawable in a cell. The list is shared with the caller, not copied.
 */
public class BackgroundAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<BackgroundItem> items;

    public BackgroundAdapter(Context context, ArrayList<BackgroundItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled cell is reused as it is and only its drawable is replaced, so a layout is
        // inflated only when the parent has no view to give back.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_background, parent, false);
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.ivBackground);
        imageView.setImageResource(items.get(position).getImageResId());
        return view;
    }
}

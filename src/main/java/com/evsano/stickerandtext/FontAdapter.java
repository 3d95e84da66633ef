/*
 * Supplies the cells of the font grid from a list of asset paths. Each cell inflates font_item
 * when no recycled view is given and sets its text view's typeface from the path at that position.
 * Item ids are the positions, and the list is kept by reference, not copied.
 */
package com.evsano.stickerandtext;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.expertdeveloper.evsano.R;

import java.util.ArrayList;

public class FontAdapter extends BaseAdapter {
    ArrayList<String> fontPaths;
    Context context;
    public FontAdapter(ArrayList<String> fontPaths, Context context) {
        this.fontPaths = fontPaths;
        this.context = context;
    }
    @Override
    public int getCount() {
        return fontPaths.size();
    }
    @Override
    public Object getItem(int position) {
        return fontPaths.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.font_item, null);
        }
        viewHolder.nameView = (TextView) convertView.findViewById(R.id.tvFontListItem);
        viewHolder.nameView.setTypeface(Typeface.createFromAsset(context.getAssets(), fontPaths.get(position)));
        return convertView;
    }
    private class ViewHolder {
        TextView nameView;
    }
}

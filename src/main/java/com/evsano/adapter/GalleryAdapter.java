/*
 * A RecyclerView adapter over saved picture file paths. Each bind decodes the file at that
 * position into the cell's ImageView at reduced size. A tap hands the holder's current position
 * back to the owning activity, and the path list is read on every bind, so it stays with the
 * caller.
 */
package com.evsano.adapter;

import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evsano.ImageCreationActivity;
import com.expertdeveloper.evsano.R;

import java.util.ArrayList;

/**
 * Grid of saved pictures. A tap opens the picture through ImageCreationActivity.openImageViewer.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    /** Pictures are decoded at a quarter of their size in each direction. */
    private static final int THUMBNAIL_SAMPLE_SIZE = 4;

    private ImageCreationActivity activity;
    private ArrayList<String> imagePaths;

    public GalleryAdapter(ImageCreationActivity activity, ArrayList<String> imagePaths) {
        this.activity = activity;
        this.imagePaths = imagePaths;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_gallery, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = THUMBNAIL_SAMPLE_SIZE;
        // Sampling keeps one pixel in four each way, so a 4000 by 3000 photo decodes to 1000 by
        // 750, a sixteenth of the pixels.
        holder.imageView.setImageBitmap(BitmapFactory.decodeFile(imagePaths.get(position), options));
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time rather than taken from the bind, so the index
                // stays correct after items move; it is RecyclerView.NO_POSITION (-1) while the
                // holder is being removed.
                activity.openImageViewer(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return imagePaths.size();
    }

    /**
     * Caches the ImageView lookup so each bind skips findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.ivGalleryImage);
        }
    }
}

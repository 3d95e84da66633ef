/*
 * A StickerView whose main content is an ImageView, created lazily on the first getMainView call.
 * It offers setters for the image and a free-form owner id.
 */
package com.evsano.stickerandtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public class ImageSticker extends StickerView {

	private ImageView imageView;
	private String ownerId;

	public ImageSticker(Context context, StickerViewListener click) {
		super(context, click);
	}

	/**
	 * The cast needs the current drawable to be a BitmapDrawable, as setImageBitmap produces. Any
	 * other drawable type throws a ClassCastException.
	 */
	public Bitmap getImageBitmap() {
		return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
	}

	@Override
	public View getMainView() {
		if (imageView == null) {
			imageView = new ImageView(getContext());
		}
		return imageView;
	}

	public String getOwnerId() {
		return this.ownerId;
	}

	public void setImageBitmap(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	public void setImageDrawable(Drawable drawable) {
		imageView.setImageDrawable(drawable);
	}

	public void setImageResource(int resId) {
		imageView.setImageResource(resId);
	}

	public void setOwnerId(String id) {
		this.ownerId = id;
	}

}

package com.evsano.model;

/**
 * One drawable offered as a background or an overlay.
 */
public class BackgroundItem {

    private int imageResId;

    public BackgroundItem(int imageResId) {
        this.imageResId = imageResId;
    }

    public int getImageResId() {
        return imageResId;
    }
}

package com.evsano.adapter;

import android.content.Context;

import com.evsano.model.BackgroundItem;

import java.util.ArrayList;

/**
 * The overlay list of the final edit screen, shown the same way as the backgrounds.
 */
public class ThemeAdapter extends BackgroundAdapter {

    public ThemeAdapter(Context context, ArrayList<BackgroundItem> items) {
        super(context, items);
    }
}

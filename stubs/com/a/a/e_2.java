package com.a.a;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for the obfuscated image-loading library that StickerAdapter calls, which no registry
 * serves under this name. It has only those calls: b(context).a(resId).a(imageView) puts the
 * drawable into the view.
 */
public class e_2 {

    private final Context context;
    private int resId;

    private e_2(Context context) {
        this.context = context;
    }

    public static e_2 b(Context context) {
        return new e_2(context);
    }

    public e_2 a(int resId) {
        this.resId = resId;
        return this;
    }

    public void a(ImageView imageView) {
        imageView.setImageDrawable(context.getResources().getDrawable(resId));
    }
}

package com.c.a.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.c.a.c_2;
import com.c.a.e;

/**
 * Stand-in for the obfuscated colour-picker library's dialog builder, which no registry serves
 * under these names. It has only the calls AddTextActivity makes: a dialog offering `density`
 * colour swatches around the colour wheel; a tapped swatch becomes the selected colour, and ok
 * hands it on.
 */
public class b {

    private final Context context;
    private final AlertDialog.Builder builder;
    private int selectedColor;
    private int density = 12;
    private e selectedListener;

    private b(Context context) {
        this.context = context;
        this.builder = new AlertDialog.Builder(context);
    }

    public static b a(Context context) {
        return new b(context);
    }

    public b a(String title) {
        builder.setTitle(title);
        return this;
    }

    public b a(int initialColor) {
        selectedColor = initialColor;
        return this;
    }

    public b a(c_2.a wheelType) {
        return this;
    }

    public b b(int density) {
        this.density = density;
        return this;
    }

    public b a(e listener) {
        selectedListener = listener;
        return this;
    }

    public b a(String text, final a listener) {
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.a(dialog, selectedColor, colors());
            }
        });
        return this;
    }

    public b a(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    private Integer[] colors() {
        Integer[] colors = new Integer[density];
        for (int i = 0; i < density; i++) {
            colors[i] = Color.HSVToColor(new float[]{360f * i / density, 1, 1});
        }
        return colors;
    }

    public AlertDialog a() {
        LinearLayout swatches = new LinearLayout(context);
        int height = (int) (48 * context.getResources().getDisplayMetrics().density);
        for (final Integer color : colors()) {
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedColor = color;
                    selectedListener.a(color);
                }
            });
            swatches.addView(swatch, new LinearLayout.LayoutParams(0, height, 1));
        }
        builder.setView(swatches);
        return builder.create();
    }
}

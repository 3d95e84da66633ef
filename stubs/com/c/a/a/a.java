package com.c.a.a;

import android.content.DialogInterface;

/**
 * Part of the stand-in for the obfuscated colour-picker library (see b): told the chosen colour
 * and every offered colour when the ok button is pressed.
 */
public interface a {
    void a(DialogInterface dialog, int color, Integer[] colors);
}

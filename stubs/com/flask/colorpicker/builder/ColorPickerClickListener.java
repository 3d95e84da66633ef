package com.flask.colorpicker.builder;

import android.content.DialogInterface;

/**
 * Part of the stand-in for the colour-picker library (see ColorPickerDialogBuilder): told the
 * chosen colour and every offered colour when the ok button is pressed.
 */
public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}

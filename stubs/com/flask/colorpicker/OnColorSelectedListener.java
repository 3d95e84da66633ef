package com.flask.colorpicker;

/**
 * Part of the stand-in for the colour-picker library (see builder.ColorPickerDialogBuilder): told
 * each colour the user selects.
 */
public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}

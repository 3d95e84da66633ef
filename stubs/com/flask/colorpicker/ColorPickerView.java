package com.flask.colorpicker;

/**
 * Part of the stand-in for the colour-picker library (see builder.ColorPickerDialogBuilder): the
 * picker's wheel types.
 */
public class ColorPickerView {
    public enum WHEEL_TYPE {
        FLOWER
    }
}

package com.fenbefen.osfordering.data;

/**
 * Holds the listener that a colour picker reports a chosen colour to. SignMainActivity listens;
 * nothing opens a picker.
 */
public class ColorPickerDialog {

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }
}

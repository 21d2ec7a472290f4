// Stand-in for the QuadFlask colour picker (com.flask.colorpicker, not served by any registry): hears the
// positive button of the colour dialog with the chosen colour (allColors holds the one colour picked).
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}

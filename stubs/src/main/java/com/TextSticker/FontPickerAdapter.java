// Stand-in for the com.TextSticker sticker library (not served by any registry): list adapter for a font
// dialog; each row shows a font's name written in that font.
package com.TextSticker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class FontPickerAdapter extends ArrayAdapter<String> {
    private final FontManager fontManager;

    public FontPickerAdapter(Context context, List<String> fonts, FontManager fontManager) {
        super(context, android.R.layout.simple_list_item_1, fonts);
        this.fontManager = fontManager;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTypeface(fontManager.getTypeface(getItem(position)));
        return view;
    }
}

// Stand-in for the com.TextSticker sticker library (not served by any registry): the fonts shipped as .ttf files
// at the root of the app's assets, listed by name (file name without ".ttf"), with their loaded typefaces.
package com.TextSticker;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontManager {
    private final AssetManager assets;
    private final Map<String, Typeface> typefaces = new HashMap<>();

    public FontManager(Resources resources) {
        assets = resources.getAssets();
    }

    public List<String> getFontList() {
        List<String> fonts = new ArrayList<>();
        try {
            for (String file : assets.list("")) {
                if (file.endsWith(".ttf")) {
                    fonts.add(file.substring(0, file.length() - ".ttf".length()));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fonts;
    }

    public Typeface getTypeface(String name) {
        Typeface typeface = typefaces.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(assets, name + ".ttf");
            typefaces.put(name, typeface);
        }
        return typeface;
    }
}

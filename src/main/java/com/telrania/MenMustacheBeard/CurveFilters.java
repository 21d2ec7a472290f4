/*
 * Builds GPUImage tone-curve filters from curve files bundled as assets. Each CurveType names one
 * file in assets/curves.
 */
package com.telrania.MenMustacheBeard;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;

/*
    Colour-curve effects: each CurveType is a Photoshop curve file in assets/curves/<name>.acv
 */
public class CurveFilters {

    /**
     * The declaration order sets the list positions in EffectsAdapter (position = ordinal + 1).
     * Reordering changes which curve an index applies.
     */
    public enum CurveType {
        ACV_FUGU, ACV_DANHUANG, ACV_DANLAN, ACV_AIMEI, ACV_GAOLENG, ACV_HUAIJIU, ACV_JIAOPIAN, ACV_KEAI,
        ACV_LOMO, ACV_MORENJIAQIANG, ACV_NUANXIN, ACV_QINGXIN, ACV_RIXI, ACV_WENNUAN, ACV_CURVES01,
        ACV_CURVES02, ACV_CURVES03, ACV_AQUA, ACV_ARROW, ACV_BERRY, ACV_GREEN, ACV_MIXED, ACV_YELLOW, ACV_ZEEBRA;

        public String getCurveName() {
            // Drops the four-character "ACV_" prefix and lowercases the rest, so ACV_LOMO becomes
            // "lomo".
            return name().substring(4).toLowerCase(Locale.US);
        }
    }

    public static GPUImageFilter createFilter(Context context, CurveType type) throws IOException {
        GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
        // A missing asset throws IOException to the caller. Try-with-resources closes the stream
        // after parsing.
        try (InputStream input = context.getAssets().open("curves/" + type.getCurveName() + ".acv")) {
            filter.setFromCurveFileInputStream(input);
        }
        return filter;
    }
}

package com.telrania.MenMustacheBeard.utils;

import android.content.Context;

public class JpegImageSaver {

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }
}

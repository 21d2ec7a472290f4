package com.telrania.MenMustacheBeard.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
        return activeNetwork != null && activeNetwork.isConnected();
    }

    // The image host named in older json files moved, as in BackgroundsActivity's item lists
    public static String resolveBaseUrl(String baseUrl) {
        return baseUrl.replace("legacy-cdn.example", "cdn.example");
    }
}

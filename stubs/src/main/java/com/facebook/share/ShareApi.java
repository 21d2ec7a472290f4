// Stand-in for the Facebook SDK's ShareApi (facebook-share <= 5.x), which posts as the signed-in user.
// No Facebook sign-in exists here: nobody is signed in, so nothing is posted and the callback, if any, hears an error.
package com.facebook.share;

import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareContent;

public final class ShareApi {
    private ShareApi() {
    }

    public static void share(ShareContent content, FacebookCallback<?> callback) {
        FacebookException error = new FacebookException("no user signed in");
        Log.w("ShareApi", "not shared: " + error.getMessage());
        if (callback != null) callback.onError(error);
    }
}

package com.telrania.MenMustacheBeard.ads;

import android.app.Activity;
import android.view.ViewGroup;

// Native ad slot. The ad service is a stand-in (stubs/) that has no native ads, so no ad is ever had:
// the container stays empty and the listener, which would show the container, is never called.
public class NativeAdLoader {

    private ViewGroup container;

    public NativeAdLoader(Activity activity, ViewGroup container, String adUnitId, NativeAdListener listener) {
        this.container = container;
    }

    public void destroy() {
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
    }
}

package com.telrania.MenMustacheBeard.ads;

/**
 * Callback for code that waits for a native ad to finish loading.
 */
public interface NativeAdListener {
    /**
     * Invoked when native ad is loaded
     */
    void onNativeAdLoaded();
}

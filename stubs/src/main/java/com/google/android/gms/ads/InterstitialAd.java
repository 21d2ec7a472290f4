// Stand-in for AdMob's full-screen InterstitialAd (play-services-ads <= 19). No ad ever loads: isLoaded() is false,
// loadAd reports onAdFailedToLoad to the listener, show() shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private final AdSlot slot = new AdSlot();

    public InterstitialAd(Context context) {
    }

    public String getAdUnitId() {
        return slot.adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        slot.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return slot.adListener;
    }

    public void setAdListener(AdListener adListener) {
        slot.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        slot.load();
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        Log.w("InterstitialAd", "no ad loaded for " + slot.adUnitId + ", nothing to show");
    }
}

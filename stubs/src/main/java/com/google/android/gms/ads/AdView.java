// Stand-in for AdMob's banner AdView. No ad ever loads, so the view stays an empty slot of size 0 and loadAd
// reports onAdFailedToLoad to the listener; pause/resume hold and resume a pending load, destroy drops it.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private final AdSlot slot = new AdSlot();
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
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

    public void pause() {
        slot.hold();
    }

    public void resume() {
        slot.release();
    }

    public void destroy() {
        slot.cancel();
    }
}

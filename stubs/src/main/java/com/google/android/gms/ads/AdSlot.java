// Part of the AdMob stand-in (not an SDK class): the load state of one ad. No ad service can be reached, so every
// load ends, after FAIL_DELAY_MS on the main thread, in onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR) to the listener.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

class AdSlot implements Runnable {
    static final long FAIL_DELAY_MS = 1000;
    private final Handler main = new Handler(Looper.getMainLooper());
    String adUnitId;
    AdListener adListener;
    private boolean loading;

    void load() {
        loading = true;
        main.removeCallbacks(this);
        main.postDelayed(this, FAIL_DELAY_MS);
    }

    void hold() {
        main.removeCallbacks(this);
    }

    void release() {
        if (loading) load();
    }

    void cancel() {
        hold();
        loading = false;
        adListener = null;
    }

    @Override
    public void run() {
        loading = false;
        if (adListener != null) adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
    }
}

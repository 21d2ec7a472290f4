package com.telrania.MenMustacheBeard

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.TextView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

// Full-screen ad step between two jobs. show() shows the interstitial if one is loaded and dismisses when it
// closes; with no ad loaded it dismisses at once, so the caller's OnDismissListener carries on with the job.
class AdDialog(
    context: Context,
    private val loadAfterDismiss: Boolean,
    adUnitId: String?,
    admobAdUnitId: String
) : Dialog(context) {

    private var interstitialAd: InterstitialAd? = InterstitialAd(context)

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(TextView(context).apply { text = "Loading Ad..."; setPadding(48, 48, 48, 48) })
        interstitialAd?.setAdUnitId(adUnitId ?: admobAdUnitId)
        interstitialAd?.setAdListener(object : AdListener() {
            override fun onAdClosed() {
                dismiss()
                if (loadAfterDismiss) loadAd()
            }
        })
        loadAd()
    }

    fun loadAd() {
        val ad = interstitialAd ?: return
        if (!ad.isLoaded) ad.loadAd(AdRequest.Builder().build())
    }

    override fun show() {
        super.show()
        val ad = interstitialAd
        if (ad != null && ad.isLoaded) ad.show() else dismiss()
    }

    fun destroy() {
        interstitialAd = null
        if (isShowing) dismiss()
    }
}

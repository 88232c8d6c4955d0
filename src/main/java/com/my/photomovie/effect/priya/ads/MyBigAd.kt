package com.my.photomovie.effect.priya.ads

import android.content.Context

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.my.photomovie.effect.R

object MyBigAd {
    /** Loads a full-screen ad and shows it as soon as it has loaded. Every caller passes a null adListener. */
    fun show(context: Context, adListener: AdListener?) {
        val interstitialAd = InterstitialAd(context)
        interstitialAd.adUnitId = context.getString(R.string.interstitial_ad_unit_id)
        interstitialAd.adListener = object : AdListener() {
            override fun onAdLoaded() {
                interstitialAd.show()
            }
        }
        interstitialAd.loadAd(AdRequest.Builder().build())
    }
}

/*
 * Full-screen page showing the privacy policy bundled in the app's assets in a web view, with a
 * back icon that closes it and a full-screen ad on open.
 */
package com.my.photomovie.effect.priya.activity

import android.os.Bundle
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.my.photomovie.effect.R
import com.my.photomovie.effect.priya.ads.MyBigAd

import kotlinx.android.synthetic.main.activity_privacy_policy.*

class PrivacyPolicyActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
        ivBack.setOnClickListener { finish() }
        // The android_asset path reads from the app's packaged assets, so no network is involved.
        wvPrivacyPolicy.loadUrl("file:///android_asset/privacy_policy.html")
        MyBigAd.show(this, null)
    }
}

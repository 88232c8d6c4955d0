/*
 * Plays a finished video in a loop and offers ways to share it. The file path arrives in the
 * launching intent's "videoPath" extra; onCreate stores it, starts playback and wires the share
 * buttons, and onResume restarts playback from the same path. A banner and a full-screen ad load
 * on creation. A rate prompt appears on every creation until the user taps its rate button, which
 * saves a flag in private shared preferences. Each app-specific share button targets one package
 * and shows a toast when that app is missing.
 */
package com.my.photomovie.effect.priya.activity

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.my.photomovie.effect.R
import com.my.photomovie.effect.priya.ads.MyBigAd

import java.io.File

import kotlinx.android.synthetic.main.activity_preview.*

class PreviewActivity : AppCompatActivity() {

    lateinit var mAdView: AdView
    // Read again in onResume, which always follows onCreate, so the activity must be started with
    // extras for this to be set.
    lateinit var videoPath: String
    @SuppressLint("CommitPrefEdits")
    override fun onCreate(savedInstanceState: Bundle?) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_preview)
        mAdView = findViewById(R.id.adView)
        mAdView.loadAd(AdRequest.Builder().build())
        MyBigAd.show(this, null)
        val sh = getSharedPreferences("MySharedPref", MODE_PRIVATE)
        // The "no" default means a first launch always prompts; only "Rate us" stores "yes", while
        // "Later" saves nothing and the prompt returns on the next creation.
        if (sh.getString("rate", "no") != "yes") {
            AlertDialog.Builder(this@PreviewActivity)
                .setMessage("Please Rate us 5 Star to improve more")
                .setPositiveButton("Rate us", DialogInterface.OnClickListener { dialog, which ->
                    val editor = sh.edit()
                    // Stores the flag that suppresses the prompt from now on; commit also writes
                    // it synchronously.
                    editor.putString("rate", "yes")
                    editor.apply()
                    editor.commit()
                    // Same store-app link with web fallback as on the home screen.
                    val uri = Uri.parse("market://details?id=" + this@PreviewActivity.packageName)
                    val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                    goToMarket.addFlags(
                        Intent.FLAG_ACTIVITY_NO_HISTORY or
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                    )
                    try {
                        startActivity(goToMarket)
                    } catch (e: ActivityNotFoundException) {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + this@PreviewActivity.packageName)
                            )
                        )
                    }
                })
                .setNegativeButton("Later", null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show()
        }

        val bundle = intent.extras
        if (bundle != null) {
            // When the key is absent, getString yields null and toString turns it into the text
            // "null", which is then used as the path.
            videoPath = bundle.getString("videoPath").toString()
            vvPreview.setVideoURI(Uri.fromFile(File(videoPath)))
            vvPreview.start()
            // Looping is set on the MediaPlayer once it is prepared, so the video restarts by
            // itself when it ends.
            vvPreview.setOnPreparedListener { mp -> mp.isLooping = true }
            ivWhatsapp.setOnClickListener { shareVideoWhatsApp(Uri.fromFile(File(videoPath))) }
            ivFacebook.setOnClickListener { shareVideoFb(Uri.fromFile(File(videoPath))) }
            ivInsta.setOnClickListener { shareVideoInsta(Uri.fromFile(File(videoPath))) }
            // A plain ACTION_SEND with no package, so the system resolves which app receives the
            // video.
            ivMore.setOnClickListener {
                val share = Intent(Intent.ACTION_SEND)
                share.type = "video/*"
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(videoPath)))
                startActivity(share)
            }
        }
    }


    override fun onResume() {
        super.onResume()
        // This also runs right after onCreate, so the first show sets the video twice; on return
        // from a share app, playback restarts from the beginning.
        vvPreview.setVideoURI(Uri.fromFile(File(videoPath)))
        vvPreview.start()
        vvPreview.setOnPreparedListener { mp -> mp.isLooping = true }
    }

    // Sends the file Uri with a read grant and a wildcard type.
    fun shareVideoWhatsApp(uri: Uri) {

        val shareIntent = Intent(Intent.ACTION_SEND)
        // setPackage limits the intent to that one app; when it isn't installed, a toast says so.
        shareIntent.type = "*/*"
        shareIntent.setPackage("com.whatsapp")
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        try {
            startActivity(shareIntent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "WhatsApp is not installed", Toast.LENGTH_SHORT).show()
        }
    }

    fun shareVideoFb(uri: Uri) {

        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "*/*"
        shareIntent.setPackage("com.facebook.katana")
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        try {
            startActivity(shareIntent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "Facebook is not installed", Toast.LENGTH_SHORT).show()
        }
    }

    fun shareVideoInsta(uri: Uri) {

        val shareIntent = Intent(Intent.ACTION_SEND)
        // Uses a video type, unlike the other two app-specific shares, which use a wildcard.
        shareIntent.type = "video/*"

        shareIntent.setPackage("com.instagram.android")
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        try {
            startActivity(shareIntent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "Instagram is not installed", Toast.LENGTH_SHORT).show()
        }
    }
}

/*
 * Home screen that turns up to nine picked photos into framed images for the movie editor. A tap
 * on the video button asks for storage write permission, then opens the photo picker, whose result
 * fills the shared SelectedPhotos list and starts ScreenshotTask. The task empties and recreates
 * two hidden folders, then for each photo renders it into the on-screen layout, saves a capture of
 * that layout and a recompressed copy, and collects the copies' paths in photos. DemoActivity
 * opens only when at least one path was collected. The other buttons open the store page, share a
 * text link or show the privacy policy.
 */
package com.my.photomovie.effect.priya.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.MobileAds
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.my.photomovie.effect.R
import com.my.photomovie.effect.priya.other.BlurBuilder
import com.my.photomovie.effect.priya.other.Utility

import id.zelory.compressor.Compressor

import java.io.File
import java.io.FileOutputStream

import kotlinx.android.synthetic.main.activity_home.*

import me.iwf.photopicker.PhotoPicker

class PhotoChooserActivity : AppCompatActivity() {
    /**
     * Static lists, so they outlive this activity instance and can be read from other screens;
     * requestPhotos clears both before every new pick.
     */
    companion object {
        var photos: ArrayList<String> = ArrayList()
        var SelectedPhotos: ArrayList<String> = ArrayList()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is added, so this runs ahead of
        // super.onCreate and setContentView; the framework throws if it comes later.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        MobileAds.initialize(this, getString(R.string.admob_app_id))

        layoutvideo.setOnClickListener {
            permissionDialog()
        }
        layoutrateus.setOnClickListener {
            // The market scheme opens the store app; when nothing handles it,
            // ActivityNotFoundException is caught and the web page for the same package id opens
            // instead.
            val uri = Uri.parse("market://details?id=" + this@PhotoChooserActivity.packageName)
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            // NO_HISTORY keeps the store screen out of the back stack once the user leaves it.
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
                        Uri.parse("http://play.google.com/store/apps/details?id=" + this@PhotoChooserActivity.packageName)
                    )
                )
            }
        }
        layoutshareApp.setOnClickListener {
            val shareBody =
                "Let me recommend this App \n\nhttp://play.google.com/store/apps/details?id=" + this@PhotoChooserActivity.packageName
            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.type = "text/plain"
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
            startActivity(Intent.createChooser(sharingIntent, "Share via.."))
        }
        layoutPrivacyPolicy.setOnClickListener {
            startActivity(
                Intent(
                    applicationContext,
                    PrivacyPolicyActivity::class.java
                )
            )
        }
    }

    /**
     * The first view gets a blurred copy as a backdrop and the second the sharp bitmap;
     * ScreenshotTask captures both together through rlImage.
     */
    fun setImage(bitmap: Bitmap) {
        imageView.setImageBitmap(BlurBuilder.blur(this, bitmap))
        imageView2.setImageBitmap(bitmap)
    }

    @SuppressLint("StaticFieldLeak")
    inner class ScreenshotTask : AsyncTask<Void?, Void?, Void?>() {
        /**
         * Dot-prefixed folders in the external storage root: dir receives the full-quality
         * captures and comdir the compressed copies whose paths go into photos.
         */
        val dir =
            File(Environment.getExternalStorageDirectory(), ".tempPhotos")
        val comdir =
            File(Environment.getExternalStorageDirectory(), ".PhotoMovieTemp")
        /**
         * Built when the task is constructed, so it is tied to the activity that created the task.
         */
        val dialog: ProgressDialog = ProgressDialog(this@PhotoChooserActivity)

        override fun onPreExecute() {
            super.onPreExecute()
            dialog.setMessage("Creating Photos...")
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            dialog.setCancelable(false)
            dialog.show()
            // Deleting before mkdir makes each run start with empty folders. mkdir returns false
            // when the folder exists or its parent is missing, and that result is only printed.
            Utility.deleteTempFolder(dir)
            Utility.deleteTempFolder(comdir)
            try {
                if (dir.mkdir()) {
                    println("Directory created")
                } else {
                    println("Directory is not created")
                }
                if (comdir.mkdir()) {
                    println("Directory created")
                } else {
                    println("Directory is not created")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        override fun doInBackground(vararg params: Void?): Void? {
            for (i in SelectedPhotos.indices) {
                // Decoding happens on the worker thread; the copy yields a mutable ARGB_8888
                // bitmap.
                val photo = MediaStore.Images.Media.getBitmap(
                    contentResolver,
                    Uri.fromFile(File(SelectedPhotos[i]))
                ).copy(Bitmap.Config.ARGB_8888, true)
                // Rendering the layout has to happen on the UI thread
                runOnUiThread {
                    // Each iteration's block captures its own i and photo. Blocks posted from the
                    // worker go to the main queue in order, ahead of onPostExecute, so photos is
                    // filled before it is checked.
                    setImage(Utility.modifyOrientation(photo, SelectedPhotos[i]))
                    // For i = 2 this gives TEMP_2: the capture goes to .tempPhotos/TEMP_2.png and
                    // photos gets .PhotoMovieTemp/TEMP_2.png.
                    val fileName = "TEMP_" + Integer.toString(i)
                    try {
                        val photoPath = dir.absolutePath + "/" + fileName + ".png"
                        val compressDirPath = comdir.absolutePath
                        // Enabling the drawing cache renders the current layout into a bitmap;
                        // createBitmap copies it before the cache is turned off and released.
                        rlImage.isDrawingCacheEnabled = true
                        val bm = Bitmap.createBitmap(rlImage.drawingCache)
                        rlImage.isDrawingCacheEnabled = false
                        val outputFile = File(photoPath)
                        val outputStream = FileOutputStream(outputFile)
                        // Saved at full quality here; Compressor then re-encodes it at quality 75
                        // into comdir.
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                        outputStream.flush()
                        outputStream.close()
                        Compressor(this@PhotoChooserActivity)
                            .setQuality(75)
                            .setDestinationDirectoryPath(compressDirPath)
                            .compressToFile(File(photoPath))
                        Log.d(
                            compressDirPath,
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath
                        )
                        photos.add(compressDirPath + "/" + fileName + ".png")
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }



            Utility.copyAssets(this@PhotoChooserActivity.applicationContext)
            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            dialog.dismiss()
            // With zero saved copies the dialog just closes and the user stays on this screen.
            if (photos.size > 0) {
                startActivity(
                    Intent(this@PhotoChooserActivity.applicationContext, DemoActivity::class.java)
                )
            }
        }
    }

    private fun takeScreenshot() {
        ScreenshotTask().execute()
    }

    fun permissionDialog() {
        Dexter.withActivity(this)
            .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .withListener(object : MultiplePermissionsListener {
                // Runs once the check finishes, whatever the report says about the grant.
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    requestPhotos()
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: List<PermissionRequest>, token: PermissionToken
                ) {
                    // Continues the system request without showing any rationale first.
                    token.continuePermissionRequest()
                }
            }).check()
    }

    private fun requestPhotos() {
        SelectedPhotos.clear()
        photos.clear()
        // At most nine photos, no camera, no GIFs, no preview; request code 233 is matched in
        // onActivityResult.
        val selection = PhotoPicker.builder()
        selection.setPhotoCount(9)
            .setShowCamera(false)
            .setShowGif(false)
            .setPreviewEnabled(false)
            .start(this@PhotoChooserActivity, 233)
    }

    override fun onActivityResult(
        requestCode: Int, resultCode: Int, data: Intent?
    )
    {
        super.onActivityResult(requestCode, resultCode, data)
        if ((resultCode == RESULT_OK) && (requestCode == 233)) {
            if (data != null) {
                SelectedPhotos.clear()
                // Replaces the list with the file paths the picker returns under
                // "SELECTED_PHOTOS".
                SelectedPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS")
                if (SelectedPhotos.size > 0) {
                    takeScreenshot()
                }
            }
        }
    }
}

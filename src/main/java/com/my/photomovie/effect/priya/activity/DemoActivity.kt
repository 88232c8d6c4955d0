/*
 * Shows the chosen photos flipping in a ViewFlipper and lets the user pick an effect GIF and a
 * coloured frame from two horizontal lists, previewing each in its own ImageView. Tapping Save
 * starts MovieTask, which reads PhotoChooserActivity.photos and the effect and frame fields that
 * the click listeners set. It draws each photo with the frame and then the effect on top into a
 * square bitmap and encodes it into an MP4. When encoding ends it opens PreviewActivity with the
 * file's path. An effect or frame that was never tapped stays null, and that layer is simply not
 * drawn.
 */
package com.my.photomovie.effect.priya.activity

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.my.photomovie.effect.R
import com.my.photomovie.effect.priya.other.EffectAdapter
import com.my.photomovie.effect.priya.other.FrameAdapter
import com.my.photomovie.effect.priya.other.Utility

import java.io.File

import kotlinx.android.synthetic.main.activity_demo.*

import org.jcodec.api.android.AndroidSequenceEncoder

class DemoActivity : AppCompatActivity() {
    companion object {
        /**
         * Side in pixels of the square every photo, frame and effect is stretched to before
         * encoding.
         */
        const val MOVIE_SIZE = 320
        const val FPS = 5
        /**
         * Each photo is repeated FPS * SECONDS_PER_PHOTO = 10 times, so two photos make a
         * 20-frame, four-second movie.
         */
        const val SECONDS_PER_PHOTO = 2
    }

    // The chosen effect GIF's path and frame drawable id.
    var effect: String? = null
    var frame: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature has to come before setContentView, or Android refuses to add the
        // feature.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_demo)

        // One full-size decoded ImageView per photo, stretched with FIT_XY; startFlipping then
        // cycles through them. An undecodable file gives a null bitmap and so an empty page.
        for (path in PhotoChooserActivity.photos) {
            val imageView = ImageView(this)
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            imageView.setImageBitmap(BitmapFactory.decodeFile(path))
            vfPhotos.addView(imageView)
        }
        vfPhotos.startFlipping()

        // listFiles gives null when the folder is missing, so orEmpty yields an empty list.
        // Sorting by path keeps list positions stable between runs.
        val effects = ArrayList(Utility.effectDir.listFiles().orEmpty().map { it.absolutePath }.sorted())
        val effectAdapter = EffectAdapter(this, effects)
        effectAdapter.setClickListner(object : EffectAdapter.OnEffectClick {
            override fun onClick(position: Int) {
                effect = effects[position]
                // Glide plays the whole GIF in ivEffect, while the movie later uses only its first
                // frame.
                Glide.with(this@DemoActivity).asGif().load(effect).into(ivEffect)
            }
        })
        rvEffect.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rvEffect.adapter = effectAdapter

        val frames = arrayListOf(R.drawable.frame_red, R.drawable.frame_green, R.drawable.frame_blue)
        val frameAdapter = FrameAdapter(this, frames)
        frameAdapter.setClickListner(object : FrameAdapter.OnFrameClick {
            override fun onClick(position: Int) {
                frame = frames[position]
                ivFrame.setImageResource(frame!!)
            }
        })
        rvFrame.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rvFrame.adapter = frameAdapter

        // Each tap needs a new MovieTask, since an AsyncTask instance can be executed only once.
        tvSave.setOnClickListener { MovieTask().execute() }
    }

    @SuppressLint("StaticFieldLeak")
    inner class MovieTask : AsyncTask<Void?, Void?, String>() {
        val dialog: ProgressDialog = ProgressDialog(this@DemoActivity)

        override fun onPreExecute() {
            super.onPreExecute()
            dialog.setMessage("Creating Movie...")
            // Not cancelable, so the user can't leave the dialog while the encoder is still
            // writing.
            dialog.setCancelable(false)
            dialog.show()
        }

        override fun doInBackground(vararg params: Void?): String {
            val movie = File(Environment.getExternalStorageDirectory(), "PhotoMovie_" + System.currentTimeMillis() + ".mp4")
            val encoder = AndroidSequenceEncoder.createSequenceEncoder(movie, FPS)
            // The frame and effect bitmaps are decoded once and reused for every photo.
            val frameBitmap = frame?.let { BitmapFactory.decodeResource(resources, it) }
            // Decoding a GIF gives its first frame.
            val effectBitmap = effect?.let { BitmapFactory.decodeFile(it) }
            // With a null source rect, each layer is drawn whole into this rect. Layers are drawn
            // in the order photo, frame, effect, so later ones cover earlier ones wherever they
            // are opaque.
            val rect = Rect(0, 0, MOVIE_SIZE, MOVIE_SIZE)
            for (path in PhotoChooserActivity.photos) {
                // A fresh, fully transparent bitmap for each photo; if the photo cannot be
                // decoded, only the frame and effect are drawn.
                val image = Bitmap.createBitmap(MOVIE_SIZE, MOVIE_SIZE, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(image)
                for (layer in listOf(BitmapFactory.decodeFile(path), frameBitmap, effectBitmap))
                    layer?.let { canvas.drawBitmap(it, null, rect, null) }
                repeat(FPS * SECONDS_PER_PHOTO) { encoder.encodeImage(image) }
            }
            // The movie path is returned only after finish has completed the file.
            encoder.finish()
            return movie.absolutePath
        }

        /**
         * Runs on the main thread after encoding; PreviewActivity reads the path from the
         * "videoPath" extra.
         */
        override fun onPostExecute(videoPath: String) {
            super.onPostExecute(videoPath)
            dialog.dismiss()
            startActivity(Intent(this@DemoActivity, PreviewActivity::class.java).putExtra("videoPath", videoPath))
        }
    }
}

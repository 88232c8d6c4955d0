/*
 * Makes real MP4 files through DemoActivity and checks their frame count and the colours of their
 * first frame. It also checks PreviewActivity: looping playback, restart on resume, a rate prompt
 * remembered in SharedPreferences, and share intents. makeMovie drives the whole path. It writes
 * white photos with photo, copies the effect assets, taps list items, waits for the GIF preview,
 * taps Save, and waits for the background task to open the preview. It then reads the file back
 * with JCodec.
 */
package com.my.photomovie.effect

import android.app.Dialog
import android.content.Intent
import android.graphics.*
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.*
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.my.photomovie.effect.priya.activity.*
import com.my.photomovie.effect.priya.other.Utility
import org.jcodec.api.android.AndroidFrameGrab
import org.jcodec.common.io.NIOUtils
import org.jcodec.containers.mp4.demuxer.MP4Demuxer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MovieTest {
    /**
     * Nothing is written to this path; the preview tests only check the URI and intents built from
     * it.
     */
    private val movie = File(RuntimeEnvironment.getApplication().filesDir, "movie.mp4").path
    private fun preview() = Robolectric.buildActivity(PreviewActivity::class.java,
        Intent().putExtra("videoPath", movie)).setup()

    /** Makes a movie of two white photos with the given effect and frame; returns its first frame. */
    private fun makeMovie(effect: Int?, frame: Int?): Bitmap {
        // Two 32x32 all-white JPEGs, which DemoActivity stretches to 320x320.
        PhotoChooserActivity.photos = arrayListOf("1", "2").mapTo(ArrayList()) { photo("$it.jpg", 32, 32, Color.WHITE, Color.WHITE).path }
        Utility.copyAssets(RuntimeEnvironment.getApplication())
        val demo = Robolectric.buildActivity(DemoActivity::class.java).setup().get()
        // The tests pass effect position 0 and frame position 1 of the sorted lists. setup has
        // already laid out the lists, so the view holders exist.
        effect?.let { demo.findViewById<RecyclerView>(R.id.rvEffect).findViewHolderForAdapterPosition(it)!!.itemView.performClick() }
        frame?.let { demo.findViewById<RecyclerView>(R.id.rvFrame).findViewHolderForAdapterPosition(it)!!.itemView.performClick() }
        // Waits until Glide shows a running GifDrawable in ivEffect before saving.
        if (effect != null) waitFor { (demo.findViewById<ImageView>(R.id.ivEffect).drawable as? GifDrawable)?.takeIf { it.isRunning } }
        demo.findViewById<View>(R.id.tvSave).performClick()
        // MovieTask encodes off the main thread; waitFor keeps idling the main looper so
        // onPostExecute can run and start PreviewActivity.
        val started = waitFor { shadowOf(demo).nextStartedActivity }
        assertEquals(PreviewActivity::class.java.name, started.component!!.className)
        val file = File(started.getStringExtra("videoPath")!!)
        val meta = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(file)).videoTrack.meta
        // 2 photos × 5 fps × 2 seconds = 20 frames.
        assertEquals(2 * DemoActivity.FPS * DemoActivity.SECONDS_PER_PHOTO, meta.totalFrames)
        return AndroidFrameGrab.getFrame(file, 0)
    }

    @Test
    fun savesTheMovieWithEffectAndFrame() {
        val frame = makeMovie(0, 1)
        // Frame 1 is frame_green: the left edge is expected near rgb(0,128,0) and the centre stays
        // the white photo. near allows each channel to differ by up to 59, which absorbs video
        // compression.
        assertTrue(near(Color.rgb(0, 128, 0), frame.getPixel(4, 160)) && near(Color.WHITE, frame.getPixel(160, 160)))
        // The first effect's first GIF frame is expected to cover this point with magenta.
        assertTrue(near(Color.MAGENTA, frame.getPixel(255, 55)))
    }

    @Test
    fun savesThePlainPhotosWithoutEffectOrFrame() {
        val frame = makeMovie(null, null)
        // With no frame or effect drawn, the whole sampled row stays white.
        for (x in listOf(4, 160, 255)) assertTrue(near(Color.WHITE, frame.getPixel(x, 55)))
    }

    @Test
    fun previewPlaysLoopingAndRestartsOnResume() {
        val controller = preview()
        val view = controller.get().findViewById<VideoView>(R.id.vvPreview)
        val video = shadowOf(view)
        assertEquals(Uri.fromFile(File(movie)).toString(), video.videoURIString)
        val player = MediaPlayer()
        // Firing the prepared listener by hand with a new MediaPlayer shows whether the activity
        // turns looping on. After stopPlayback, a pause and resume must leave the video started
        // again.
        video.onPreparedListener.onPrepared(player)
        assertTrue(player.isLooping)
        view.stopPlayback()
        controller.pause().resume()
        assertEquals(ShadowVideoView.START, video.currentVideoState)
    }

    @Test
    fun ratePromptReturnsAfterLaterAndStopsAfterRateUs() {
        // Each preview that is built shows the prompt again until the user rates. Later (negative)
        // leaves it to return, so the second preview makes a new dialog. Rate Us (positive) stores
        // rate = "yes" and opens the store. After that, no new dialog appears, so the latest is
        // still the second.
        fun prompt() = ShadowDialog.getLatestDialog() as AlertDialog
        preview()
        val first = prompt()
        first.getButton(Dialog.BUTTON_NEGATIVE).performClick()
        val activity = preview().get()
        val second = prompt()
        assertNotSame(first, second)
        second.getButton(Dialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("yes", activity.getSharedPreferences("MySharedPref", 0).getString("rate", null))
        assertEquals("market://details?id=com.my.photomovie.effect", shadowOf(activity).nextStartedActivity.dataString)
        preview()
        assertSame(second, prompt())
    }

    @Test
    fun shareButtonsSendTheMovie() {
        val activity = preview().get()
        // Each of the three app buttons targets its app's package and More targets none. Every one
        // sends the movie URI as EXTRA_STREAM. The types are collected to check the last.
        val sent = listOf(R.id.ivWhatsapp to "com.whatsapp", R.id.ivFacebook to "com.facebook.katana", R.id.ivInsta to "com.instagram.android", R.id.ivMore to null).map { (id, app) ->
            activity.findViewById<View>(id).performClick()
            val send = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_SEND, send.action)
            assertEquals(app, send.`package`)
            assertEquals(Uri.fromFile(File(movie)), send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
            send.type
        }
        assertEquals("video/*", sent.last())
        // With no activity registered for those packages, each app button is expected to show a
        // toast ending "is not installed" instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        for (id in listOf(R.id.ivWhatsapp, R.id.ivFacebook, R.id.ivInsta)) {
            activity.findViewById<View>(id).performClick()
            assertTrue(ShadowToast.getTextOfLatestToast().endsWith("is not installed"))
        }
    }
}

package com.my.photomovie.effect

import android.Manifest
import android.content.Intent
import android.graphics.*
import android.media.ExifInterface
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import com.my.photomovie.effect.priya.activity.*
import com.my.photomovie.effect.priya.other.Utility
import me.iwf.photopicker.PhotoPickerActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import java.io.File

/** Writes a JPEG to Pictures, its left half [left] and right half [right], with an EXIF orientation. */
fun photo(name: String, width: Int, height: Int, left: Int, right: Int, orientation: Int = 1): File {
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    for (x in 0 until width) for (y in 0 until height) bitmap.setPixel(x, y, if (x < width / 2) left else right)
    val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name)
    file.parentFile!!.mkdirs()
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
    ExifInterface(file.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "$orientation"); saveAttributes() }
    return file
}

/** Runs the main looper, which the app's worker threads post to, until [done] gives a value. */
fun <T> waitFor(done: () -> T?): T {
    repeat(600) {
        shadowOf(Looper.getMainLooper()).idle()
        done()?.let { return it }
        Thread.sleep(50)
    }
    throw AssertionError("timed out")
}

fun near(expected: Int, actual: Int) = listOf(16, 8, 0).all { Math.abs((expected shr it and 255) - (actual shr it and 255)) < 60 }

/** Lets MediaStore's real getBitmap decode the file, where Robolectric's shadow makes a blank bitmap. */
@Implements(MediaStore.Images.Media::class)
class RealMedia

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealMedia::class])
class PhotosTest {
    private val home = Robolectric.buildActivity(PhotoChooserActivity::class.java).setup().get()

    /** Taps "Make Video" with the permission granted, ticks [ticks] in the picker, then Done or Back. */
    private fun pick(ticks: IntRange, done: Boolean): PhotoPickerActivity {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        home.findViewById<android.view.View>(R.id.layoutvideo).performClick()
        val request = shadowOf(home).nextStartedActivityForResult.intent
        shadowOf(home).clearNextStartedActivities()
        val picker = Robolectric.buildActivity(PhotoPickerActivity::class.java, request).setup().get()
        for (i in ticks) picker.listView.performItemClick(null, i, 0)
        if (done) picker.doneButton.performClick() else picker.onBackPressed()
        shadowOf(home).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        return picker
    }

    @Test
    fun pickedPhotosBecomeCompressedSnapshotsAndTheDemoOpens() {
        photo("a.jpg", 40, 40, Color.RED, Color.RED)
        photo("b.jpg", 100, 50, Color.RED, Color.BLUE, ExifInterface.ORIENTATION_ROTATE_90)
        photo("c.png", 40, 40, Color.GREEN, Color.GREEN)
        pick(0..2, true)
        assertEquals(DemoActivity::class.java.name, waitFor { shadowOf(home).nextStartedActivity }.component!!.className)
        val root = Environment.getExternalStorageDirectory()
        assertEquals((0..2).map { "$root/.PhotoMovieTemp/TEMP_$it.png" }, PhotoChooserActivity.photos)
        for (i in 0..2) assertTrue(File(PhotoChooserActivity.photos[i]).length() < File(root, ".tempPhotos/TEMP_$i.png").length())
        assertEquals(listOf("pink_square.gif", "yellow_dot.gif"), Utility.effectDir.list()!!.sorted())
        // The rotated photo stands upright, red above blue, over its blurred copy, where the edge is smeared.
        val snapshot = BitmapFactory.decodeFile("$root/.tempPhotos/TEMP_1.png")
        val x = snapshot.width / 2
        val y = snapshot.height / 2
        assertTrue(near(Color.RED, snapshot.getPixel(x, y - y / 3)) && near(Color.BLUE, snapshot.getPixel(x, y + y / 3)))
        assertTrue(Color.blue(snapshot.getPixel(4, y - 14)) > 20)
    }

    @Test
    fun cancelledOrEmptyPickStartsNothing() {
        for (i in 0..9) photo("p$i.jpg", 8, 8, Color.RED, Color.RED)
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "x.gif").apply { parentFile!!.mkdirs(); writeText("GIF89a") }
        val picker = pick(0..9, false)
        assertEquals(10, picker.listView.count)
        assertEquals(9, picker.listView.checkedItemCount)
        pick(IntRange.EMPTY, true)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(home).nextStartedActivity)
        assertTrue(PhotoChooserActivity.photos.isEmpty())
    }

    @Test
    fun modifyOrientationTurnsAsTheExifSays() {
        val file = photo("t.jpg", 40, 20, Color.RED, Color.BLUE, ExifInterface.ORIENTATION_ROTATE_90)
        val turned = Utility.modifyOrientation(BitmapFactory.decodeFile(file.path), file.path)
        assertEquals(20, turned.width)
        assertTrue(near(Color.RED, turned.getPixel(10, 5)) && near(Color.BLUE, turned.getPixel(10, 35)))
        val plain = photo("u.jpg", 40, 20, Color.RED, Color.BLUE)
        assertEquals(40, Utility.modifyOrientation(BitmapFactory.decodeFile(plain.path), plain.path).width)
    }
}

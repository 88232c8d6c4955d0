/*
 * Holds helpers that MovieTest also uses, and tests the photo-picking flow from the home screen.
 * photo writes test JPEGs, waitFor polls the main looper, and near compares colours. pick grants
 * storage access, taps Make Video and drives PhotoPickerActivity. It then feeds the picker's
 * result back to the home screen by hand, as the system would. The tests check the temp files the
 * photos become, the copied effects and the start of DemoActivity. They also check that a
 * cancelled or empty pick starts nothing and that a once-denied permission still gets requested.
 */
package com.my.photomovie.effect

import android.Manifest
import android.graphics.*
import android.media.ExifInterface
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import com.my.photomovie.effect.priya.activity.*
import com.karumi.dexter.DexterActivity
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
    // Written after compressing, since the JPEG is saved first; orientation 1 is normal.
    ExifInterface(file.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "$orientation"); saveAttributes() }
    return file
}

/** Idles the main looper until [done] gives a value. */
fun <T> waitFor(done: () -> T?): T {
    // Up to 600 rounds with 50 ms sleeps, about 30 seconds in all. Each round runs pending
    // main-thread work such as AsyncTask callbacks before checking done.
    repeat(600) {
        shadowOf(Looper.getMainLooper()).idle()
        done()?.let { return it }
        Thread.sleep(50)
    }
    throw AssertionError("timed out")
}

/**
 * Compares only the red, green and blue bytes, ignoring alpha, each within 59. For example,
 * rgb(0,128,0) and rgb(20,150,10) count as near.
 */
fun near(expected: Int, actual: Int) = listOf(16, 8, 0).all { Math.abs((expected shr it and 255) - (actual shr it and 255)) < 60 }

/** Lets MediaStore's real getBitmap decode the file, where Robolectric's shadow makes a blank bitmap. */
@Implements(MediaStore.Images.Media::class)
class RealMedia

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealMedia::class])
class PhotosTest {
    private val home = Robolectric.buildActivity(PhotoChooserActivity::class.java).setup().get()

    /** Taps "Make Video" with the permission granted, ticks [ticks] in the picker, then Done or Back. */
    private fun pick(ticks: IntRange, done: Boolean) {
        // clearNextStartedActivities drops every other intent the click started, so later reads of
        // nextStartedActivity see only what follows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        home.findViewById<android.view.View>(R.id.layoutvideo).performClick()
        val request = shadowOf(home).nextStartedActivityForResult.intent
        shadowOf(home).clearNextStartedActivities()
        val picker = Robolectric.buildActivity(PhotoPickerActivity::class.java, request).setup().get()
        // In the multiple-choice list each item click toggles its tick.
        for (i in ticks) picker.listView.performItemClick(null, i, 0)
        if (done) picker.doneButton.performClick() else picker.onBackPressed()
        // Delivers the picker's result code and intent to the home screen, as the system would
        // with onActivityResult.
        shadowOf(home).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    @Test
    fun pickedPhotosBecomeCompressedSnapshotsAndTheDemoOpens() {
        photo("a.jpg", 40, 40, Color.RED, Color.RED)
        // 100x50, red left and blue right, tagged ROTATE_90. Turned upright, red should sit above
        // the middle and blue below it.
        photo("b.jpg", 100, 50, Color.RED, Color.BLUE, ExifInterface.ORIENTATION_ROTATE_90)
        photo("c.png", 40, 40, Color.GREEN, Color.GREEN)
        pick(0..2, true)
        assertEquals(DemoActivity::class.java.name, waitFor { shadowOf(home).nextStartedActivity }.component!!.className)
        val root = Environment.getExternalStorageDirectory()
        // Each pick is expected at .PhotoMovieTemp/TEMP_i.png, smaller than its snapshot in
        // .tempPhotos.
        assertEquals((0..2).map { "$root/.PhotoMovieTemp/TEMP_$it.png" }, PhotoChooserActivity.photos)
        for (i in 0..2) assertTrue(File(PhotoChooserActivity.photos[i]).length() < File(root, ".tempPhotos/TEMP_$i.png").length())
        assertEquals(listOf("pink_square.gif", "yellow_dot.gif"), Utility.effectDir.list()!!.sorted())
        // The rotated photo stands upright over its blurred copy.
        val snapshot = BitmapFactory.decodeFile("$root/.tempPhotos/TEMP_1.png")
        val x = snapshot.width / 2
        val y = snapshot.height / 2
        assertTrue(near(Color.RED, snapshot.getPixel(x, y - y / 3)) && near(Color.BLUE, snapshot.getPixel(x, y + y / 3)))
        // The pixel at column 4, 14 rows above the middle, must hold some blue. The test expects
        // it from the blurred copy, not from the photo's red upper half.
        assertTrue(Color.blue(snapshot.getPixel(4, y - 14)) > 20)
    }

    @Test
    fun cancelledOrEmptyPickStartsNothing() {
        photo("p.jpg", 8, 8, Color.RED, Color.RED)
        // Back leaves the result cancelled, and Done with nothing ticked returns an empty list;
        // neither may open DemoActivity.
        pick(0..0, false)
        pick(IntRange.EMPTY, true)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(home).nextStartedActivity)
        assertTrue(PhotoChooserActivity.photos.isEmpty())
    }

    @Test
    fun deniedOnceTheRequestStillReachesTheSystem() {
        // A rationale flag makes this look like a permission denied once before. DexterActivity is
        // then expected to request it. Granting it and reporting result 0, PERMISSION_GRANTED,
        // must still lead to the picker request.
        shadowOf(home.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
        home.findViewById<android.view.View>(R.id.layoutvideo).performClick()
        val dexter = Robolectric.buildActivity(DexterActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(dexter).lastRequestedPermission
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0))
        assertNotNull(shadowOf(home).nextStartedActivityForResult)
    }
}

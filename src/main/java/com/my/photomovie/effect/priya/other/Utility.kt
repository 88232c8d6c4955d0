package com.my.photomovie.effect.priya.other

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.Environment

import java.io.File

object Utility {
    /** The folder that copyAssets fills with the effect GIFs and DemoActivity lists. */
    val effectDir: File
        get() = File(Environment.getExternalStorageDirectory(), ".PhotoMovieEffects")

    fun deleteTempFolder(dir: File) {
        dir.deleteRecursively()
    }

    /** Turns or flips bitmap as the EXIF orientation of the file at path says. */
    fun modifyOrientation(bitmap: Bitmap, path: String): Bitmap {
        val matrix = Matrix()
        when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.postScale(-1f, 1f)
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> matrix.postScale(1f, -1f)
            ExifInterface.ORIENTATION_TRANSPOSE -> matrix.apply { postRotate(90f); postScale(-1f, 1f) }
            ExifInterface.ORIENTATION_TRANSVERSE -> matrix.apply { postRotate(270f); postScale(-1f, 1f) }
            else -> return bitmap
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /** Copies the effect GIFs from the assets' effects folder to effectDir. */
    fun copyAssets(context: Context) {
        effectDir.mkdirs()
        for (name in context.assets.list("effects")!!) {
            context.assets.open("effects/$name").use { input ->
                File(effectDir, name).outputStream().use { input.copyTo(it) }
            }
        }
    }
}

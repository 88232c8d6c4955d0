/*
 * Small working replacement for the PhotoPicker library, which is not served here. It has only the
 * members the app calls: the builder opens PhotoPickerActivity, which lists the image files in the
 * shared Pictures and DCIM folders and returns the ticked paths as "SELECTED_PHOTOS". It has no
 * camera and no preview.
 */
package me.iwf.photopicker

import android.app.Activity
import android.content.Intent

object PhotoPicker {
    fun builder() = PhotoPickerBuilder()

    class PhotoPickerBuilder {
        private val intent = Intent()

        fun setPhotoCount(photoCount: Int) = apply { intent.putExtra("MAX_COUNT", photoCount) }

        fun setShowGif(showGif: Boolean) = apply { intent.putExtra("SHOW_GIF", showGif) }

        fun setShowCamera(showCamera: Boolean) = this

        fun setPreviewEnabled(previewEnabled: Boolean) = this

        fun start(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(intent.setClass(activity, PhotoPickerActivity::class.java), requestCode)
        }
    }
}

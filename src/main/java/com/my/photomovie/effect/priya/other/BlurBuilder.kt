/*
 * Makes a small blurred copy of a bitmap. The image is first scaled to 64 pixels wide, keeping its
 * aspect ratio. Then each pixel becomes the per-channel mean of the square of up to 9 by 9 pixels
 * around it, cut off at the edges.
 */
package com.my.photomovie.effect.priya.other

import android.content.Context
import android.graphics.Bitmap

object BlurBuilder {
    private const val BITMAP_WIDTH = 64
    private const val BLUR_RADIUS = 4

    /** Returns a blurred, scaled-down copy of image: each pixel the mean of its neighbourhood. */
    fun blur(context: Context, image: Bitmap): Bitmap {
        val width = BITMAP_WIDTH
        // For example, a 100x50 image gives 64x32; max keeps at least one row for very wide
        // images.
        val height = Math.max(1, image.height * width / image.width)
        val pixels = IntArray(width * height)
        Bitmap.createScaledBitmap(image, width, height, true).getPixels(pixels, 0, width, 0, 0, width, height)
        val blurred = IntArray(width * height)
        for (y in 0 until height) for (x in 0 until width) {
            val sums = IntArray(4)
            var n = 0
            // Near the borders the window shrinks, so n is smaller: at a corner it is 5 by 5 = 25.
            for (j in Math.max(0, y - BLUR_RADIUS)..Math.min(height - 1, y + BLUR_RADIUS))
                for (i in Math.max(0, x - BLUR_RADIUS)..Math.min(width - 1, x + BLUR_RADIUS)) {
                    // Shifts 0, 8, 16 and 24 pick the blue, green, red and alpha bytes, each
                    // summed on its own.
                    for (c in 0..3) sums[c] += pixels[j * width + i] shr (c * 8) and 0xFF
                    n++
                }
            blurred[y * width + x] = (0..3).sumOf { (sums[it] / n) shl (it * 8) }
        }
        return Bitmap.createBitmap(blurred, width, height, Bitmap.Config.ARGB_8888)
    }
}

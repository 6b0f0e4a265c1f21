/*
 * Stand-in for the image picker library com.github.dhaval2404.imagepicker (not served here).
 * Called members only. It answers as a device's picker would after the user picks a photo: start()
 * writes a small real image (a solid PNG, cropped square and capped as asked) into the app's files
 * dir and hands it back to the fragment's onActivityResult with the request code and RESULT_OK,
 * posted on the main looper. A write that fails comes back as RESULT_ERROR with its message.
 */
package com.github.dhaval2404.imagepicker

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ImagePicker {

    companion object {
        /** Request code the result comes back with. */
        const val REQUEST_CODE = 4301

        /** Result code of a pick that failed; getError(data) tells why. */
        const val RESULT_ERROR = Activity.RESULT_FIRST_USER

        private const val EXTRA_ERROR = "imagepicker.extra.ERROR"

        /** Side of the picked image before maxResultSize caps it. */
        private const val PICKED_SIDE = 256
        private const val PICKED_HEIGHT = 192

        fun with(fragment: Fragment): Builder = Builder(fragment)

        /** The picked file: the intent's data is its file: Uri. */
        fun getFile(data: Intent?): File? = data?.data?.path?.let { File(it) }

        fun getError(data: Intent?): String =
            data?.getStringExtra(EXTRA_ERROR) ?: "Unknown error"
    }

    class Builder(private val fragment: Fragment) {
        private var cropSquare = false
        private var maxSizeKb = 0
        private var maxWidth = 0
        private var maxHeight = 0

        fun cropSquare(): Builder {
            cropSquare = true
            return this
        }

        /** Largest file size, in KB; 0 keeps no limit. */
        fun compress(maxSize: Int): Builder {
            maxSizeKb = maxSize
            return this
        }

        /** Largest width and height, in px; 0 keeps no limit. */
        fun maxResultSize(width: Int, height: Int): Builder {
            maxWidth = width
            maxHeight = height
            return this
        }

        fun start() {
            val context = fragment.requireContext().applicationContext
            Handler(Looper.getMainLooper()).post {
                val result = Intent()
                val resultCode = try {
                    val file = File(context.filesDir, "IMG_${System.currentTimeMillis()}.png")
                    writeImage(file)
                    result.data = Uri.fromFile(file)
                    Activity.RESULT_OK
                } catch (e: IOException) {
                    result.putExtra(EXTRA_ERROR, e.message ?: e.toString())
                    RESULT_ERROR
                }
                // A picker's answer reaches only a fragment that is still on screen.
                if (fragment.isAdded) {
                    @Suppress("DEPRECATION")
                    fragment.onActivityResult(REQUEST_CODE, resultCode, result)
                }
            }
        }

        private fun writeImage(file: File) {
            var width = PICKED_SIDE
            var height = if (cropSquare) PICKED_SIDE else PICKED_HEIGHT
            if (maxWidth > 0) width = minOf(width, maxWidth)
            if (maxHeight > 0) height = minOf(height, maxHeight)
            if (cropSquare) {
                width = minOf(width, height)
                height = width
            }
            encode(file, width, height)
            // Compress: halve the image until the file fits the size cap.
            while (maxSizeKb > 0 && file.length() > maxSizeKb * 1024L && width > 1 && height > 1) {
                width /= 2
                height /= 2
                encode(file, width, height)
            }
        }

        private fun encode(file: File, width: Int, height: Int) {
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(Color.rgb(0x2A, 0x9D, 0x8F))
            FileOutputStream(file).use { out ->
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw IOException("Could not encode the picked image")
                }
            }
            bitmap.recycle()
        }
    }
}

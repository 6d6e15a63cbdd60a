// Replacement for PictureSelector 2.x: picks images with the system picker and reads its result, written from the app's calls.
package com.luck.picture.lib

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import androidx.fragment.app.Fragment
import com.luck.picture.lib.entity.LocalMedia
import java.io.File

class PictureSelector private constructor(internal val activity: Activity, internal val fragment: Fragment?) {

    fun openGallery(mimeType: Int): PictureSelectionModel = PictureSelectionModel(this, mimeType)

    /** What the last forResult asked for, applied when its result is read. ratio is 0 for no crop. */
    internal class Request(val context: Context, val maxSelectNum: Int, val compress: Boolean, val ratio: Float)

    companion object {
        private const val MAX_SIDE = 1280
        internal var pending: Request? = null

        @JvmStatic
        fun create(activity: Activity) = PictureSelector(activity, null)

        @JvmStatic
        fun create(fragment: Fragment) = PictureSelector(fragment.requireActivity(), fragment)

        @JvmStatic
        fun obtainMultipleResult(data: Intent?): List<LocalMedia> {
            val uris = mutableListOf<Uri>()
            val clip = data?.clipData
            if (clip != null) {
                for (i in 0 until clip.itemCount) uris.add(clip.getItemAt(i).uri)
            } else {
                data?.data?.let { uris.add(it) }
            }
            val request = pending
            // Picks beyond maxSelectNum are dropped here after the user has made them, whereas
            // PictureSelector's own picker stops the user from selecting more than that number.
            return uris.take(request?.maxSelectNum ?: uris.size).mapIndexed { i, uri ->
                LocalMedia(uri.toString()).also { if (request != null && request.compress) compress(request, uri, i, it) }
            }
        }

        /** Writes a scaled-down JPEG copy into the cache dir; on failure the media stays uncompressed. */
        private fun compress(request: Request, uri: Uri, index: Int, media: LocalMedia) {
            try {
                val resolver = request.context.contentResolver
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
                var sample = 1
                while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE) sample *= 2
                val options = BitmapFactory.Options().apply { inSampleSize = sample }
                var bitmap = resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) } ?: return
                if (request.ratio > 0f) bitmap = centerCrop(bitmap, request.ratio)
                val dir = File(request.context.cacheDir, "picture_selector").apply { mkdirs() }
                val file = File(dir, "IMG_${System.currentTimeMillis()}_$index.jpg")
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
                media.compressPath = file.absolutePath
                media.isCompressed = true
            } catch (e: Exception) {
                Log.w("PictureSelector", "compress failed: $uri", e)
            }
        }

        private fun centerCrop(bitmap: Bitmap, ratio: Float): Bitmap {
            val w = minOf(bitmap.width, (bitmap.height * ratio).toInt()).coerceAtLeast(1)
            val h = minOf(bitmap.height, (bitmap.width / ratio).toInt()).coerceAtLeast(1)
            return Bitmap.createBitmap(bitmap, (bitmap.width - w) / 2, (bitmap.height - h) / 2, w, h)
        }
    }
}

// Replacement for Luban: compresses an image file into a target dir off the main thread, written from the app's calls.
package top.zibin.luban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

class Luban private constructor() {

    class Builder internal constructor(private val context: Context) {
        private var path: String? = null
        private var ignoreKb = 100
        private var targetDir: String? = null
        private var listener: OnCompressListener? = null

        fun load(path: String?) = apply { this.path = path }

        /** Files up to this size in KB are handed back as they are. */
        fun ignoreBy(kb: Int) = apply { ignoreKb = kb }

        fun setTargetDir(dir: String?) = apply { targetDir = dir }

        fun setCompressListener(listener: OnCompressListener?) = apply { this.listener = listener }

        fun launch() {
            val main = Handler(Looper.getMainLooper())
            val source = path
            val dir = File(targetDir ?: context.cacheDir.path)
            listener?.onStart()
            Thread {
                try {
                    val file = compress(source ?: throw FileNotFoundException("no image path"), dir)
                    main.post { listener?.onSuccess(file) }
                } catch (e: Throwable) {
                    main.post { listener?.onError(e) }
                }
            }.start()
        }

        private fun compress(path: String, dir: File): File {
            val source = File(path)
            if (!source.isFile) throw FileNotFoundException(path)
            if (source.length() <= ignoreKb * 1024L) return source
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(path, bounds)
            var sample = 1
            // The sample is the largest power of two that still leaves the longer side at least
            // 1280 px, so a 4000 px side decodes at 2000 px; Luban's own engine picks the sample
            // from the aspect ratio and also turns JPEGs by their EXIF orientation, which this
            // code does not.
            while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE) sample *= 2
            val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
                ?: throw IOException("not an image: $path")
            if (!dir.isDirectory && !dir.mkdirs()) throw IOException("cannot create $dir")
            val target = File(dir, "${System.currentTimeMillis()}${(Math.random() * 1000).toInt()}.jpg")
            target.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 60, it) }
            bitmap.recycle()
            return target
        }
    }

    companion object {
        private const val MAX_SIDE = 1280

        @JvmStatic
        fun with(context: Context) = Builder(context)
    }
}

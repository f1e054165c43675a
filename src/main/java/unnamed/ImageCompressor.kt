package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.math.sqrt

/**
 * Shrinks a picture until its encoded size is at most maxSize kilobytes, scaling it down step by
 * step, at most retryCount times; the result is written to the cache and handed to the callback
 * off the main thread. It encodes at quality 100, as the callers save the result again at 100
 * (for PNG that means no zlib compression), so their copy fits too.
 */
class ImageCompressor private constructor(private val context: Context, private val source: File) {
    private var maxKb = 3072
    private var format = Bitmap.CompressFormat.PNG
    private var retries = 4

    fun maxSize(kb: Int) = apply { maxKb = kb }

    fun format(format: Bitmap.CompressFormat) = apply { this.format = format }

    fun retryCount(count: Int) = apply { retries = count }

    fun launch(callback: CompressCallback) {
        BackgroundExecutor.executor.execute {
            callback.onStart()
            try {
                callback.onSuccess(compress())
            } catch (e: Exception) {
                callback.onError(e)
            }
        }
    }

    private fun compress(): File {
        var bitmap = BitmapFactory.decodeFile(source.path)
            ?: throw IllegalArgumentException("not a picture: $source")
        val limit = maxKb * 1024L
        for (attempt in 0..retries) {
            val bytes = ByteArrayOutputStream().also { bitmap.compress(format, 100, it) }.toByteArray()
            if (bytes.size <= limit) {
                val out = File(context.cacheDir, "compress_${System.currentTimeMillis()}.${format.name.lowercase()}")
                out.writeBytes(bytes)
                return out
            }
            val scale = sqrt(limit.toDouble() / bytes.size) * 0.9
            bitmap = Bitmap.createScaledBitmap(
                bitmap, (bitmap.width * scale).toInt().coerceAtLeast(1), (bitmap.height * scale).toInt().coerceAtLeast(1), true
            )
        }
        throw IllegalStateException("still larger than $maxKb KB after $retries steps")
    }

    companion object {
        @JvmStatic
        fun of(context: Context, source: File) = ImageCompressor(context.applicationContext, source)
    }
}

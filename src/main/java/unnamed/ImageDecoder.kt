/*
 * Returns a Rect from (0, 0), so width() and height() give the pixel size; an unreadable file
 * gives -1 for both sides.
 */
package unnamed

import android.graphics.BitmapFactory
import android.graphics.Rect

/**
 * Reads a picture's size without decoding it.
 */
object ImageDecoder {
    fun readInfo(path: String): Rect {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        return Rect(0, 0, options.outWidth, options.outHeight)
    }
}

/*
 * Inserts a MediaStore row named after the current milliseconds, with a PNG or JPEG type, then
 * compresses the bitmap into the stream the resolver opens for that row. If the stream can't be
 * opened or compress returns false, the row is deleted and null is returned, so a failed save
 * leaves no empty entry in the gallery.
 */
package unnamed

import android.content.ContentValues
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import com.blankj.utilcode.util.Utils

/**
 * Saves a picture into the phone's gallery (the Pictures collection of MediaStore).
 */
object ImageFileSaver {
    /** The saved picture's address, or null when it could not be saved. */
    fun saveToGallery(bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int): Uri? {
        val resolver = Utils.getApp().contentResolver
        val png = format == Bitmap.CompressFormat.PNG
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "nxzImg_${System.currentTimeMillis()}.${if (png) "png" else "jpg"}")
            put(MediaStore.Images.Media.MIME_TYPE, if (png) "image/png" else "image/jpeg")
            // The RELATIVE_PATH column exists only from Android Q on, so it is set only there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/PhotoRepair")
            }
        }
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return null
        val saved = resolver.openOutputStream(uri)?.use { bitmap.compress(format, quality, it) } ?: false
        if (!saved) {
            resolver.delete(uri, null, null)
            return null
        }
        return uri
    }
}

package unnamed

import android.content.ContentResolver
import android.net.Uri
import com.blankj.utilcode.util.UriUtils

/**
 * The file behind a picked picture; content the provider gives no path for is copied to the cache.
 */
object UriPathResolver {
    fun resolve(uri: Uri, contentResolver: ContentResolver?): String? = UriUtils.uri2File(uri)?.absolutePath
}

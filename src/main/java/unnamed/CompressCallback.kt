/*
 * Callbacks of ImageCompressor.launch, all called on its background thread.
 */
package unnamed

import java.io.File

interface CompressCallback {
    fun onStart()

    fun onSuccess(file: File)

    fun onError(error: Throwable)
}

package unnamed

/**
 * Where a download is written, and its progress.
 */
interface DownloadListener {
    fun getDirectory(): String

    fun getFileName(): String

    fun onStart()

    fun onProgress(current: Long, total: Long)

    fun onComplete()

    fun onError(code: Int, message: String?)
}

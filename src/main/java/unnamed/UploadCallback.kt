package unnamed

/**
 * What an upload reports. The upload screens read the statuses alike: 0 upload started,
 * 1 upload failed, 2 uploaded, 3 processing, 4 processing failed, 8 not enough coins,
 * 9 cancelled (6 and 7, download started and done, the screens post themselves).
 */
interface UploadCallback {
    /** Status 0. */
    fun onUploadStart()

    /** Status 1, with the server's code and message. */
    fun onUploadFailed(code: Int?, message: String?)

    /** Status 2. */
    fun onUploaded(message: String?)

    /** Status 3. */
    fun onProcessing()

    /** Status 4, with the server's code and message. */
    fun onProcessFailed(code: Int, message: String?)

    /** Status 8: the balance is below the cost. */
    fun onNotEnoughCoins(code: Int, coins: Int?)

    /** Status 9. */
    fun onCancelled(message: String?)

    /** The address of the processed picture. */
    fun onResult(url: String)

    fun onProgress(current: Long, total: Long)

    /** The file failed a check before the upload: 1001 no file, 1002 not a file, 1003 format not
     * accepted, 1004 too large, 1005 a side out of range, 1006 not a format sent as it is. */
    fun onCheckFailed(code: Int)

    /** The server's code of a failed answer (401: the login has expired). */
    fun onErrorCode(code: Int)

    fun onNetworkError()

    /** True when the file can't be read without the storage permission. */
    fun onNeedPermission(need: Boolean)
}

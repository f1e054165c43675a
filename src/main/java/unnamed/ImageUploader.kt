/*
 * Checks the file and its readability on BackgroundExecutor, then posts it with a cost field and
 * any extra form fields through the shared ApiClientHolder client, and turns the server's answer
 * into UploadCallback calls. The volatile cancelled and ended flags are shared by the caller's
 * thread, the executor and the network callback. cancel reports onCancelled only while neither
 * flag is set, and an answer that arrives after a cancel is dropped.
 */
package unnamed

import android.content.Context
import com.dalnonia.network.gson.BaseResult
import com.evvarel.photo.repair.R
import java.io.File
import kotlin.math.max
import kotlin.math.min

/**
 * Checks a picture, uploads it to a photo job's endpoint, where the server processes it, and
 * reports through an UploadCallback. One uploader runs one task at a time; cancel stops it, and a
 * task that has ended (checked, refused or answered) reports no cancel.
 */
class ImageUploader {
    /**
     * Only the task made last is kept, so cancel on the uploader reaches that task and no earlier
     * one.
     */
    private var task: Task? = null

    /**
     * The application context is kept, so a task that outlives its screen does not hold the
     * activity.
     */
    fun createTask(context: Context): Task = Task(context.applicationContext).also { task = it }

    fun cancel() {
        task?.cancel()
    }

    class Task(private val context: Context) {
        @Volatile
        private var cancelled = false
        @Volatile
        private var ended = false
        private var callback: UploadCallback? = null

        fun start(params: UploadParams, callback: UploadCallback) {
            this.callback = callback
            // The callback is stored before the work is queued, so a cancel right after start can
            // already report to it.
            BackgroundExecutor.executor.execute { run(params, callback) }
        }

        fun cancel() {
            if (!cancelled && !ended) {
                cancelled = true
                callback?.onCancelled(context.getString(R.string.cancel_done))
            }
        }

        private fun run(params: UploadParams, callback: UploadCallback) {
            val file = File(params.filePath)
            val check = check(file, params)
            if (check != 0) {
                ended = true
                callback.onCheckFailed(check)
                return
            }
            if (!file.canRead()) {
                ended = true
                callback.onNeedPermission(true)
                return
            }
            // A cancel that came before this point has already sent onCancelled, so run just stops
            // without a second report.
            if (cancelled) return
            callback.onUploadStart()
            // Cost goes in first, so an extraFields entry with the key cost replaces it.
            val fields = mutableMapOf<String, Any>("cost" to params.cost)
            params.extraFields?.let { fields.putAll(it) }
            val client = ApiClientHolder.instance
            client.setBaseUrl("https://image-api.example/", false)
            client.upload(params.url, file.path, fields, object : ResultCallback {
                override fun onResult(result: BaseResult?) {
                    // ended is set before cancelled is read, so a cancel after the answer stays
                    // silent.
                    ended = true
                    if (!cancelled) answer(result, file.length(), callback)
                }

                override fun onError(code: Int, message: String?) {
                    ended = true
                    if (!cancelled) callback.onNetworkError()
                }
            })
        }

        /**
         * A 200 answer reports the whole file as sent, then uploaded, processing and the data's
         * url, in that order. Code 401, code 402 and every other code first go through
         * onErrorCode.
         */
        private fun answer(result: BaseResult?, size: Long, callback: UploadCallback) {
            if (result == null) {
                callback.onUploadFailed(-1, context.getString(R.string.fail_upload))
                return
            }
            val data = result.data as? Map<*, *>
            when (result.code) {
                200 -> {
                    callback.onProgress(size, size)
                    callback.onUploaded(result.message)
                    callback.onProcessing()
                    callback.onResult(data?.get("url").toString())
                }
                401 -> {
                    callback.onErrorCode(result.code)
                    callback.onUploadFailed(result.code, result.message ?: "")
                }
                402 -> {
                    callback.onErrorCode(result.code)
                    callback.onNotEnoughCoins(result.code, (data?.get("coins") as? Number)?.toInt())
                }
                else -> {
                    callback.onErrorCode(result.code)
                    callback.onProcessFailed(result.code, result.message)
                }
            }
        }

        companion object {
            /** 0 when the file may be uploaded as it is, else the check code. */
            fun check(file: File, params: UploadParams): Int {
                if (!file.exists()) return 1001
                if (!file.isFile) return 1002
                val extension = file.extension.lowercase()
                if (extension !in params.formats) return 1003
                if (file.length() > params.maxBytes) return 1004
                val size = ImageDecoder.readInfo(file.path)
                if (max(size.width(), size.height()) > params.maxEdge ||
                    min(size.width(), size.height()) < params.minEdge
                ) return 1005
                if (extension !in params.finalFormats) return 1006
                return 0
            }
        }
    }
}

package com.evvarel.photo.repair.main.cartoon.vm

import com.blankj.utilcode.util.ImageUtils
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evvarel.photo.repair.R
import com.evvarel.photo.repair.mine.model.UserCoinData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.ApiClientHolder
import unnamed.ImageCompressor
import unnamed.ImageUploader
import unnamed.StorageDirs
import unnamed.UploadCallback
import unnamed.UploadParams
import java.io.File
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * ViewModel for managing image cartoon upload operations.
 * Handles image processing, uploading, and error management for cartoon conversion.
 */
class CartoonUploadVM : ViewModel() {

   /**
    * Created on the first uploadImage call and reused after that, including by the re-uploads
    * started from the error handlers below.
    */
   private var uploader: ImageUploader? = null

    /**
     * Set when the user cancels; cleared once the cancellation has been reported.
     */
    internal var isCancelled: Boolean = false

    /**
     * LiveData for successful upload result URL
     */
    val resultUrl = MutableLiveData<String>()

    /**
     * LiveData for error messages
     */
    val errorMessage = MutableLiveData<String>()

    /**
     * LiveData for upload progress percentage
     */
    val progress = MutableLiveData<Int>()

    /**
     * LiveData for current upload status (9 = cancelled)
     */
    val status = MutableLiveData<Int>()

    /**
     * LiveData for error codes
     */
    val errorCode = MutableLiveData<Int>()

    /**
     * LiveData for user coin data
     */
    val coinData = MutableLiveData<UserCoinData>()

    /**
     * LiveData for indicating when processing is complete
     */
    val finished = MutableLiveData<Boolean>()

    /**
     * Predefined cartoon styles supported by the algorithm
     */
    val styles = listOf(
        "anime",
        "3d",
        "handdrawn",
        "sketch",
        "artstyle",
    )

    /**
     * Marks the upload as cancelled and cancels the ongoing upload task.
     */
    fun cancel() {
        // The flag is set before the task is cancelled so that a compression still running reports
        // the cancellation in reupload instead of uploading again.
        isCancelled = true
        uploader?.cancel()
    }

    /**
     * Algorithm type parameter for cartoon conversion
     */
    var algoType = ""

    /**
     *  Consumes user coins, then refreshes the balance.
     */
    fun consumeCoins() {
        CoroutineScope(Dispatchers.IO).launch {
            var params = mutableMapOf<String, Any>()
            params["type"] = 2
            ApiClientHolder.instance.setBaseUrl("https://service.example/", false)

            // The callback re-fetches the balance whether the consumption succeeds or fails.
            ApiClientHolder.instance.post("api/accounts/coinConsume", params, ConsumeCoinsCallback(this@CartoonUploadVM))
        }

    }

    /**
     * Fetches current user coin balance from server.
     */
    fun fetchUserCoins() {
       CoroutineScope(Dispatchers.IO).launch {
           ApiClientHolder.instance.setBaseUrl("https://service.example/", false)
           ApiClientHolder.instance.get("api/accounts/getCoins", LinkedHashMap(), UserCoinsCallback(this@CartoonUploadVM))
       }
    }

    /** Sends a rewritten picture again, unless a cancel came while it was written. */
    internal fun reupload(path: String, context: Context) {
        if (isCancelled) {
            isCancelled = false
            status.postValue(9)
            return
        }
        uploadImage(path, context)
    }

    /**
     * Uploads image for cartoon conversion processing.
     *
     * @param oldPath Path to the original image file
     * @param context Context for resources and error messages
     */
    fun uploadImage(oldPath: String, context: Context) {
         if (uploader == null) {
             uploader = ImageUploader()
         }
            val formats = listOf("png", "jpeg", "jpg", "webp", "tif", "bmp", "heif")
            val finalFormats = listOf("png", "jpeg", "jpg")

            var uploadUrl = ""
            var otherParams : MutableMap<String, Any>? = null
        // Styles in the list go to the face cartoon endpoint with algo_type. Any other algoType
        // goes to sketch stylization with no extra fields.
        if (styles.contains(algoType)) {
            uploadUrl = "api/image/facecartoon"
            otherParams = mutableMapOf()
            otherParams["algo_type"] = algoType

        } else {
            uploadUrl = "/api/image/sketch-stylization"
        }

        // maxBytes is 3 * 1024 * 1024. The 100–2000 edge range matches the rescaling done in the
        // 1005 branch.
        val params = UploadParams(
            filePath = oldPath,
            cost = 20,
            url = uploadUrl,
            maxBytes = 3145728,
            maxEdge = 2000,
            minEdge = 100,
            formats = formats,
            finalFormats = finalFormats,
            extraFields = otherParams

        )

        // Status values posted here are 0 upload started, 3 processing, 2 uploaded, 8 not enough
        // coins, 4 processing failed, 1 upload or compression failed and 9 cancelled.
        uploader?.createTask(context)?.start(params, object : UploadCallback {

            override fun onUploadStart() {
                 status.postValue(0)
            }

            override fun onUploaded(message: String?) {
                status.postValue(2)
            }

            override fun onCheckFailed(code: Int) {
                // Codes 1001–1003 only report a message. Codes 1004–1006 write a new file and upload
                // it again, so the new file goes through the same checks; 1005 reports a picture
                // that no scale fits. Other codes are ignored.
                when (code) {

                    1001 -> {
                        errorMessage.postValue(context.resources.getString(R.string.param_error_notfile))

                    }

                    1002 -> {
                        errorMessage.postValue(context.resources.getString(R.string.param_error_isnotfile))
                    }

                    1003 -> {
                        val errMsg = context.resources.getString(R.string.param_error_format)
                        errorMessage.postValue(errMsg)
                    }

                    // File too large: compress it and upload the result
                    1004 -> {
                        val saved =
                            StorageDirs.imageDir + "/nxzImg_" + System.currentTimeMillis() + ".PNG"
                        // Compression runs asynchronously. ImageSaveCallback writes the result to
                        // saved and uploads it unless the upload was cancelled meanwhile.
                        ImageCompressor.of(context, File(params.filePath))
                            .maxSize(3 * 1024).format(Bitmap.CompressFormat.PNG).retryCount(4)
                            .launch(ImageSaveCallback(this@CartoonUploadVM,saved,context))

                    }
                    // Edge size out of range: rescale and upload again
                    1005 -> {
                        val bitmap = BitmapFactory.decodeFile(params.filePath)
                        val min = min(bitmap.width, bitmap.height)
                        val max = max(bitmap.width, bitmap.height)
                        // For example, 4000x3000 gives a scale of 0.5 and a size of 2000x1500.
                        if (max > 2000 && (min * (2000f / max)).toInt() >= 100) {
                            val scale = 2000f / max
                            val scaledMax = Bitmap.createScaledBitmap(
                                bitmap,
                                (bitmap.width * scale).toInt(),
                                (bitmap.height * scale).toInt(),
                                false
                            )
                            val path =
                                StorageDirs.imageDir + "/nxzImg_" + System.currentTimeMillis() + ".PNG"
                            ImageUtils.save(scaledMax, path, Bitmap.CompressFormat.PNG, 100)
                            reupload(path, context)
                        } else if (min < 100 && (max * (100f / min)).roundToInt() <= 2000) {
                            // For example, 50x400 gives a scale of 2 and a size of 100x800.
                            // Rounded, so that 97x300 becomes 100x309 and not 99x309.
                            val scale = 100f / min
                            val scaledMin = Bitmap.createScaledBitmap(
                                bitmap,
                                (bitmap.width * scale).roundToInt(),
                                (bitmap.height * scale).roundToInt(),
                                false
                            )
                            val path =
                                StorageDirs.imageDir + "/nxzImg_" + System.currentTimeMillis() + ".PNG"
                            ImageUtils.save(scaledMin, path, Bitmap.CompressFormat.PNG, 100)
                            reupload(path, context)
                        } else {
                            // No one scale brings both sides within 100..2000.
                            errorMessage.postValue(context.resources.getString(R.string.param_error_size))
                        }


                    }

                    // Re-save as PNG and upload again
                    1006 -> {
                        // The file is re-encoded as PNG, which is one of finalFormats. Android
                        // ignores the quality value for PNG.
                        val path =
                            StorageDirs.imageDir + "/nxzImg_" + System.currentTimeMillis() + ".PNG"
                        ImageUtils.save(
                            BitmapFactory.decodeFile(params.filePath),
                            path,
                            Bitmap.CompressFormat.PNG,
                            100
                        )
                        reupload(path, context)

                    }


                }

            }

            override fun onProcessFailed(httpCode:Int,message: String?) {
                status.postValue(4)
                errorCode.postValue(httpCode)
                // The server's message is used when present; a null or empty message falls back to
                // the generic text.
                val errorMsg = if (!message.isNullOrEmpty()) message else context.getString(R.string.noface)
                errorMessage.postValue(errorMsg)
            }

            override fun onNetworkError() {
                 val network_error_msg = context.resources.getString(R.string.network_error)
                 val format = network_error_msg
                 val errMsg = String.format(format)
                 errorMessage.postValue(errMsg)
            }

            override fun onProcessing() {
                status.postValue(3)
            }

            override fun onNotEnoughCoins(currentAttemptTimes: Int, errorCode: Int?) {
                status.postValue(8)
            }

            override fun onErrorCode(code: Int) {
                // Only the error code is updated here; status is left unchanged.
                this@CartoonUploadVM.errorCode.postValue(code)
            }

            override fun onProgress(current: Long, total: Long) {
                // Float division keeps fractions below 1 from becoming 0. For example, 512 of 2048
                // gives 25. If total is 0, the result is 0 or Int.MAX_VALUE.
                val percent = ((current / (total * 1.0f)) * 100).toInt()
                progress.postValue(percent)
            }

            override fun onCancelled(reason: String?) {
                // Clears the flag set by cancel() so it does not carry over into the next upload.
                isCancelled = false
                status.postValue(9)
            }

            override fun onResult(url: String) {
                   resultUrl.postValue(url)

            }

            override fun onUploadFailed(httpCode:Int?, message: String?) {
                errorMessage.postValue(message ?: context.getString(R.string.fail_upload))
                status.postValue(1)
                errorCode.postValue(httpCode ?: -1)
            }

            override fun onNeedPermission(retried: Boolean) {
                // A false value posts nothing.
                if (retried) {
                    finished.postValue(retried)
                }

            }
        })
    }

}

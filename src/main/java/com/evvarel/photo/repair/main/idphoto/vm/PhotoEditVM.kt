/*
 * Sends the portrait from a PhotoEditor to the skin-beautify upload service and reports progress
 * through LiveData. beautyClick saves the portrait with its background as a PNG on an IO
 * coroutine. uploadForBeauty then builds an UploadParams request and starts an ImageUploader task,
 * whose callback turns each event into a status code, message, percentage, result code or result
 * path. Input rejected with codes 1004-1006 is rewritten to a new file and sent again through
 * uploadForBeauty. cancelBeauty shares the cancelled flag with that retry path.
 */
package com.evvarel.photo.repair.main.idphoto.vm

import com.blankj.utilcode.util.ImageUtils
import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.evvarel.photo.repair.R
import com.evvarel.photo.repair.main.widget.PhotoEditor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.ImageUploader
import unnamed.UploadParams
import unnamed.UploadCallback
import unnamed.CompressCallback
import unnamed.ImageCompressor
import unnamed.StorageDirs
import java.io.File
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class PhotoEditVM(application: Application) : AndroidViewModel(application) {
    /**
     * One client for the VM's life: each upload and each retry creates a new task from it, and
     * cancelBeauty cancels through it.
     */
    private val beautyClient = ImageUploader()
    val loadingLiveData = MutableLiveData<Boolean>()
    /**
     * Stage codes posted by the callback: 0 upload start, 2 uploaded, 3 processing, 1 upload
     * failed, 4 process failed, 8 not enough coins, 9 cancelled.
     */
    val statusLiveData = MutableLiveData<Int>()
    val errorMessageLiveData = MutableLiveData<String>()
    val progressLiveData = MutableLiveData<Int>()
    /**
     * Filled by onErrorCode, onProcessFailed and onUploadFailed. The last posts -1 when no code is
     * given.
     */
    val resultCodeLiveData = MutableLiveData<Int>()
    val resultPathLiveData = MutableLiveData<String>()
    /**
     * Only cancelBeauty sets this. The 1004 compress callback reads and clears it, and onCancelled
     * clears it, so a cancel affects one run only.
     */
    private var cancelled = false

    fun beautyClick(photoEditor: PhotoEditor) {
        // Saving and uploading run on the IO dispatcher, so the PNG encode stays off the main
        // thread. The callbacks use postValue, which accepts calls from any thread.
        viewModelScope.launch(Dispatchers.IO) {
            uploadForBeauty(saveEditorPortrait(photoEditor))
        }
    }

    fun cancelBeauty() {
        // If nothing is running, the flag stays set until the next 1004 compress success or
        // onCancelled clears it.
        cancelled = true
        beautyClient.cancel()
    }

    /**
     * Each run overwrites the fixed cache.png under imageDir/idphoto, deleting the old copy first.
     * The path is returned without checking the result of the save.
     */
    private fun saveEditorPortrait(photoEditor: PhotoEditor): String {
        val dir = File(StorageDirs.imageDir + "/idphoto")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val file = File(dir, "cache.png")
        if (file.exists()) {
            file.delete()
        }
        val path = file.absolutePath
        ImageUtils.save(photoEditor.portraitAndBg, path, Bitmap.CompressFormat.PNG, 100)
        return path
    }

    /**
     * Each call, the first one and every retry, builds its own request and task, so the file
     * limits are checked again on each new file.
     */
    fun uploadForBeauty(oldPath: String) {
        val app: Application = getApplication()
        // The 128 and MAX_EDGE here are the same bounds the 1005 rescale below works to, so the
        // two places must change together.
        val request = UploadParams(
            oldPath, 0,
            "/api/image/skin-beautify", MAX_SIZE, MAX_EDGE, 128,
            listOf("png", "jpeg", "jpg", "webp", "tif", "bmp", "heif"),
            listOf("png", "jpeg", "jpg")
        )
        val task = beautyClient.createTask(app)
        task.start(
            request,
            object : UploadCallback {
                // Clears the flag, so a cancel made during upload does not also stop a later
                // compress retry.
                override fun onCancelled(taskId: String?) {
                    cancelled = false
                    statusLiveData.postValue(9)
                }

                override fun onUploaded(result: String?) {
                    statusLiveData.postValue(2)
                }

                override fun onResult(resultPath: String) {
                    resultPathLiveData.postValue(resultPath)
                }

                override fun onUploadStart() {
                    statusLiveData.postValue(0)
                }

                override fun onProcessing() {
                    statusLiveData.postValue(3)
                }

                override fun onCheckFailed(paramsCode: Int) {
                    // Codes 1001-1003 only post a message. Codes 1004-1006 write a new file and
                    // call uploadForBeauty again, which sends a fresh request with this same
                    // callback, or 1005 posts a message when no scale fits. Other codes are
                    // ignored.
                    when (paramsCode) {
                        1001 -> {
                            errorMessageLiveData.postValue(
                                app.resources.getString(R.string.param_error_notfile)
                            )
                        }

                        1002 -> {
                            errorMessageLiveData.postValue(
                                app.resources.getString(R.string.param_error_isnotfile)
                            )
                        }

                        1003 -> {
                            errorMessageLiveData.postValue(
                                app.resources.getString(R.string.param_error_format)
                            )
                        }

                        // Compresses the rejected file to PNG with maxSize 3072 and up to 4
                        // retries. It then decodes the result and re-saves it under a timestamped
                        // acmeImg_ name before sending it again.
                        1004 -> {
                            val path = StorageDirs.imageDir + "/acmeImg_" +
                                    System.currentTimeMillis() + ".PNG"
                            // request.filePath is the file the uploader just rejected, so each
                            // retry works from the latest copy.
                            ImageCompressor.of(app, File(request.filePath))
                                .maxSize(3072)
                                .format(Bitmap.CompressFormat.PNG)
                                .retryCount(4)
                                .launch(object : CompressCallback {
                                    override fun onStart() {

                                    }

                                    override fun onSuccess(compressFile: File) {
                                        val src: Bitmap = ImageUtils.getBitmap(compressFile)
                                        ImageUtils.save(src, path, Bitmap.CompressFormat.PNG, 100)
                                        // A cancel made while compressing or saving stops the
                                        // retry. The flag is cleared so the next compression
                                        // goes through.
                                        if (cancelled) {
                                            cancelled = false
                                            statusLiveData.postValue(9)
                                            return
                                        }
                                        uploadForBeauty(path)
                                    }

                                    // Compression failure ends the run with a message only, and no
                                    // status is posted.
                                    override fun onError(e: Throwable) {
                                        errorMessageLiveData.postValue(app.getString(R.string.fail_upload))
                                    }
                                })
                        }

                        1005 -> {
                            // Rescale so both sides fit the request's bounds, 128..MAX_EDGE px,
                            // then retry
                            val bitmap = BitmapFactory.decodeFile(request.filePath)
                            // Example: 6000 x 3000 gives scale 0.833 and 5000 x 2500. 300 x 100
                            // gives scale 1.28 and 384 x 128.
                            val maxBound = max(bitmap.width, bitmap.height)
                            val minBound = min(bitmap.width, bitmap.height)

                            // Shrink branch: taken only when the long side is over MAX_EDGE and
                            // the short side is still at least 128 after scaling. A 6000 x 100
                            // image fails this test (83) and the next one (7680), so it posts
                            // param_error_size. A 1005 for an image already within both bounds
                            // also ends in that message.
                            if (maxBound > MAX_EDGE && (minBound * (MAX_EDGE / maxBound.toFloat())).toInt() >= 128) {
                                val scale = MAX_EDGE / maxBound.toFloat()
                                // Truncation keeps the long side at or below MAX_EDGE.
                                val width = (bitmap.width * scale).toInt()
                                val height = (bitmap.height * scale).toInt()
                                val scaleBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false)
                                val path = StorageDirs.imageDir + "/acmeImg_" +
                                        System.currentTimeMillis() + ".PNG"
                                ImageUtils.save(scaleBitmap, path, Bitmap.CompressFormat.PNG, 100)
                                uploadForBeauty(path)
                            } else if (minBound < 128 && (maxBound * (128 / minBound.toFloat())).roundToInt() <= MAX_EDGE) {
                                // Rounded, so that 97 x 300 becomes 128 x 396 and not 127 x 395.
                                val scale = 128 / minBound.toFloat()
                                val width = (bitmap.width * scale).roundToInt()
                                val height = (bitmap.height * scale).roundToInt()
                                val scaleBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false)
                                val path = StorageDirs.imageDir + "/acmeImg_" +
                                        System.currentTimeMillis() + ".PNG"
                                ImageUtils.save(scaleBitmap, path, Bitmap.CompressFormat.PNG, 100)
                                uploadForBeauty(path)
                            } else {
                                // No one scale brings both sides within 128..MAX_EDGE.
                                errorMessageLiveData.postValue(app.resources.getString(R.string.param_error_size))
                            }
                        }

                        // Re-encodes the same pixels as a PNG at quality 100 with no resizing,
                        // then retries with the copy.
                        1006 -> {
                            val path = StorageDirs.imageDir + "/acmeImg_" +
                                    System.currentTimeMillis() + ".PNG"
                            ImageUtils.save(
                                BitmapFactory.decodeFile(request.filePath),
                                path, Bitmap.CompressFormat.PNG, 100
                            )
                            uploadForBeauty(path)
                        }
                    }
                }

                override fun onNeedPermission(isLoading: Boolean) {
                    // Forwards the flag unchanged, so observers show or hide loading from it.
                    loadingLiveData.postValue(isLoading)
                }

                override fun onProcessFailed(errorCode: Int, errorMsg: String?) {
                    // The status is posted first, then the code and the message.
                    statusLiveData.postValue(4)
                    resultCodeLiveData.postValue(errorCode)
                    // A null or empty message falls back to the network_error string.
                    val message =
                        if (errorMsg.isNullOrEmpty()) app.getString(R.string.network_error)
                        else errorMsg
                    errorMessageLiveData.postValue(message)
                }

                override fun onNetworkError() {
                    val formatString = app.resources.getString(R.string.network_error)
                    // Called with no arguments, format only resolves escapes such as %% in the
                    // resource string.
                    val formatValue = String.format(formatString)
                    errorMessageLiveData.postValue(formatValue)
                }

                override fun onNotEnoughCoins(taskStatus: Int, statusCode: Int?) {
                    // Both arguments are ignored; observers only get status 8.
                    statusLiveData.postValue(8)
                }

                override fun onErrorCode(resultCode: Int) {
                    resultCodeLiveData.postValue(resultCode)
                }

                override fun onProgress(progress: Long, total: Long) {
                    // Integer percent from a float ratio: 512 of 2048 gives 25. A total of 0 gives
                    // NaN or infinity, which toInt turns into 0 or Int.MAX_VALUE.
                    progressLiveData.postValue((progress / (total * 1.0f) * 100).toInt())
                }

                override fun onUploadFailed(errorCode: Int?, errorMsg: String?) {
                    // Only a null message falls back to fail_upload. Unlike onProcessFailed, an
                    // empty one is posted as is.
                    errorMessageLiveData.postValue(errorMsg ?: app.getString(R.string.fail_upload))
                    statusLiveData.postValue(1)
                    resultCodeLiveData.postValue(errorCode ?: -1)
                }
            }
        )

    }

    companion object {
        /**
         * MAX_SIZE is 6,291,456 (binary mega). MAX_EDGE is 5,000 (decimal thousands).
         */
        private const val MAX_SIZE = 6 * 1024 * 1024
        private const val MAX_EDGE = 5 * 1000
    }
}

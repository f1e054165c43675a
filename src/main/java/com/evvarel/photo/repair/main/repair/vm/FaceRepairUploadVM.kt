/*
 * Uploads a picture for face repair through an ImageUploader and turns each uploader callback into
 * LiveData values for the screen: status, progress, message, errorCode, resultUrl and completed.
 * When the uploader's check rejects the file with 1004, 1005 or 1006, the picture is rewritten as
 * a new PNG under StorageDirs.imageDir, by compressing, rescaling or converting it. The new file
 * goes back through reupload, which drops it if a cancel arrived meanwhile. For coins,
 * consumeCoins sends a consumption request whose callback always calls fetchUserCoins, and that
 * reply fills coinData.
 */
package com.evvarel.photo.repair.main.repair.vm

import com.blankj.utilcode.util.ImageUtils
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evvarel.photo.repair.R
import com.evvarel.photo.repair.mine.model.UserCoinData
import java.io.File
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.ApiClientHolder
import unnamed.ImageCompressor
import unnamed.StorageDirs
import unnamed.UploadCallback
import unnamed.UploadParams
import unnamed.ImageUploader

class FaceRepairUploadVM : ViewModel() {
    val resultUrl = MutableLiveData<String>()
    val message = MutableLiveData<String>()
    val progress = MutableLiveData<Int>()
    val status = MutableLiveData<Int>() // 0: upload started, 1: upload or compression failed, 2: uploaded, 3: processing, 4: processing failed, 8: not enough coins, 9: cancelled.
    val errorCode = MutableLiveData<Int>()
    val coinData = MutableLiveData<UserCoinData>()
    /**
     * Created on the first upload and reused after that. Before any upload, cancel only sets the
     * flag.
     */
    private var uploader: ImageUploader? = null
    /**
     * Read by reupload to skip the re-upload of a rewritten picture (compressed, rescaled or
     * converted). It is reset there and in onCancelled, so a cancel affects one run only.
     */
    var cancelled = false
    /**
     * Only onNeedPermission posts here, and only the value true.
     */
    val completed = MutableLiveData<Boolean>()
    /**
     * The flag matters only to a rewritten picture waiting in reupload. The running upload is
     * stopped through the uploader itself.
     */
    fun cancel() {
        cancelled = true
        uploader?.cancel()
    }

    fun consumeCoins() {
        // Runs on a background dispatcher, so every result reaches observers through postValue in
        // the callbacks.
        CoroutineScope(Dispatchers.Default).launch {
            val params = mutableMapOf<String, Any>()
            params["type"] = 1
            // The base URL is set just before each request, so this call goes to this host
            // whatever the shared client held before.
            ApiClientHolder.instance.setBaseUrl("https://api.example/", false)
            ApiClientHolder.instance.post("api/accounts/coinConsume", params, CoinConsumeCallback(this@FaceRepairUploadVM))
        }
    }

    fun fetchUserCoins() {
        CoroutineScope(Dispatchers.Default).launch {
            ApiClientHolder.instance.setBaseUrl("https://api.example/", false)
            ApiClientHolder.instance.get("api/accounts/getCoins", mutableMapOf(), CoinsFetchCallback(this@FaceRepairUploadVM))
        }
    }

    /** Sends a rewritten picture again, unless a cancel came while it was written. */
    internal fun reupload(path: String, context: Context) {
        // Clearing the flag here means one cancel skips only one rewritten picture.
        if (cancelled) {
            cancelled = false
            status.postValue(9)
            return
        }
        upload(path, context)
    }

    fun upload(oldPath: String, context: Context) {
        if (uploader == null) {
            uploader = ImageUploader()
        }
        // suffixes and finalFormats are two separate lists handed to UploadParams. 2048 and 32
        // match the side limits the 1005 branch scales toward.
        val suffixes = listOf("png", "jpeg", "jpg", "webp", "tif", "bmp", "heif")
        val finalFormats = listOf("png", "jpeg", "jpg", "bmp")
        val params = UploadParams(
            oldPath,
            18,
            "api/image/facerepair",
            3 * 1024 * 1024,
            2048,
            32,
            suffixes,
            finalFormats
        )
        // A new task is created per call. The callback captures params and context, so each
        // rewrite reads params.filePath from the run that failed.
        uploader?.createTask(context)?.start(params, object : UploadCallback {
            override fun onCheckFailed(code: Int) {
                when (code) {
                    // Codes 1001 to 1003 only report a message and end the run with no retry.
                    1001 -> message.postValue(context.resources.getString(R.string.param_error_notfile))
                    1002 -> message.postValue(context.resources.getString(R.string.param_error_isnotfile))
                    1003 -> message.postValue(context.resources.getString(R.string.param_error_format))
                    // The compressor writes PNG output. ScaleCallback saves it to a timestamped
                    // PNG path and calls reupload, or posts status 1 on error.
                    1004 -> {
                        // 缩放
                        ImageCompressor.of(context, File(params.filePath))
                            .maxSize(3072)
                            .format(Bitmap.CompressFormat.PNG)
                            .retryCount(4)
                            .launch(
                                ScaleCallback(
                                    this@FaceRepairUploadVM,
                                    "${StorageDirs.imageDir}/nxzImg_${System.currentTimeMillis()}.PNG",
                                    context
                                )
                            )
                    }

                    1005 -> {
                        val bitmap = BitmapFactory.decodeFile(params.filePath)
                        var longSide = max(bitmap.width, bitmap.height)
                        val shortSide = min(bitmap.width, bitmap.height)
                        // The first branch shrinks the long side to 2048 when the short side stays
                        // at least 32. For example, 4000x1000 gives a scale of 0.512 and becomes
                        // 2048x512.
                        if (longSide > 2048 && (shortSide * (2048f / longSide)).toInt() >= 32) {
                            // 长边缩放
                            val scale = 2048.toFloat() / longSide.toFloat()
                            val newBitmap = Bitmap.createScaledBitmap(
                                bitmap,
                                (bitmap.width * scale).toInt(),
                                (bitmap.height * scale).toInt(),
                                false
                            )
                            // Saved as PNG at quality 100 under a millisecond-timestamped name, so
                            // the original file is left untouched.
                            val newPath = "${StorageDirs.imageDir}/nxzImg_${System.currentTimeMillis()}.PNG"
                            ImageUtils.save(
                                newBitmap,
                                newPath,
                                Bitmap.CompressFormat.PNG,
                                100
                            )
                            // reupload turns a pending cancel into status 9 instead of sending the
                            // file.
                            reupload(newPath, context)
                        } else if (shortSide < 32 && (longSide * (32f / shortSide)).toInt() <= 2048) {
                            // 短边扩大
                            val scale = 32.toFloat() / shortSide.toFloat()
                            val newBitmap = Bitmap.createScaledBitmap(
                                bitmap,
                                (bitmap.width * scale).toInt(),
                                (bitmap.height * scale).toInt(),
                                false
                            )
                            val newPath = "${StorageDirs.imageDir}/nxzImg_${System.currentTimeMillis()}.PNG"
                            ImageUtils.save(
                                newBitmap,
                                newPath,
                                Bitmap.CompressFormat.PNG,
                                100
                            )
                            reupload(newPath, context)
                        } else {
                            // No one scale brings both sides within 32..2048.
                            message.postValue(context.resources.getString(R.string.param_error_size))
                        }
                    }

                    // The picture is decoded and saved again as PNG at full quality, with no
                    // change of size, then sent through reupload.
                    1006 -> {
                        // 转 PNG
                        val bitmap = BitmapFactory.decodeFile(params.filePath)
                        val newPath = "${StorageDirs.imageDir}/nxzImg_${System.currentTimeMillis()}.PNG"
                        ImageUtils.save(
                            bitmap,
                            newPath,
                            Bitmap.CompressFormat.PNG,
                            100
                        )
                        reupload(newPath, context)
                    }
                }
            }

            override fun onResult(url: String) {
                resultUrl.postValue(url)
            }

            // Only a true value is forwarded. A false value posts nothing.
            override fun onNeedPermission(uploading: Boolean) {
                if (uploading) {
                    completed.postValue(uploading)
                }
            }

            override fun onUploadStart() {
                status.postValue(0)
            }


            override fun onProcessing() {
                status.postValue(3)
            }

            override fun onErrorCode(code: Int) {
                errorCode.postValue(code)
            }

            // Posts status 4, the code, and the server message. If the message is null or empty,
            // the noface string is shown instead.
            override fun onProcessFailed(code: Int, msg: String?) {
                status.postValue(4)
                errorCode.postValue(code)
                message.postValue(
                    if (msg.isNullOrEmpty()) {
                        context.getString(R.string.noface)
                    } else {
                        msg
                    }
                )
            }

            override fun onNetworkError() {
                message.postValue(
                    String.format(context.resources.getString(R.string.network_error))
                )
            }

            // The current balance passed in is ignored; only status 8 is posted.
            override fun onNotEnoughCoins(code: Int, current: Int?) {
                status.postValue(8)
            }

            override fun onProgress(current: Long, total: Long) {
                // Float division keeps the fraction before truncation. For example, 512 of 2048
                // bytes gives 0.25 × 100 = 25.
                progress.postValue((((current / (total * 1.0f)) * 100).toInt()))
            }

            // Posts the message, status 1 and the code in that order. A null message falls back to
            // fail_upload, and a null code becomes -1.
            override fun onUploadFailed(code: Int?, msg: String?) {
                message.postValue(msg ?: context.getString(R.string.fail_upload))
                status.postValue(1)
                errorCode.postValue(code ?: -1)
            }

            override fun onUploaded(msg: String?) {
                status.postValue(2)
            }

            // Clearing the flag keeps a cancel that already ended this upload from also skipping a
            // later rewritten picture.
            override fun onCancelled(msg: String?) {
                cancelled = false
                status.postValue(9)
            }
        })
    }
}

/*
 * Runs a skin-beautify image upload and a coin-balance refresh, and reports both to the UI through
 * LiveData fields. beautifyImage builds an UploadParams and starts a task on one shared
 * ImageUploader. Its callback turns each outcome into a state code, message, error code, progress
 * percent or result URL. When a pre-upload check fails with code 1004, 1005 or 1006, the picture
 * is compressed, rescaled or re-encoded as PNG under StorageDirs.imageDir, then sent again through
 * reupload, which honours the flag set by cancel(). consumeCoins posts a consume request and, on
 * either outcome, chains to getUserCoins, which parses the balance, stores it on the app's user
 * data and publishes it.
 */
package com.evvarel.photo.repair.main.beauty.vm

import com.blankj.utilcode.util.ImageUtils
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.evvarel.photo.repair.NxzApp
import com.evvarel.photo.repair.R
import com.evvarel.photo.repair.mine.model.UserCoinData
import com.dalnonia.network.gson.BaseResult
import java.io.File
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.ApiClientHolder
import unnamed.ErrorCodes
import unnamed.CompressCallback
import unnamed.ImageCompressor
import unnamed.ResultCallback
import unnamed.StorageDirs
import unnamed.UploadParams
import unnamed.UploadCallback
import unnamed.ImageUploader

class BeautyUploadVM : ViewModel() {

    /**
     * Created on the first beautifyImage call and then kept; while it is null, cancel() only sets
     * the flag.
     */
    private var uploader: ImageUploader? = null
    /**
     * Set by cancel() and cleared by onCancelled or by reupload when it drops a rewritten file, so
     * a later run does not see a stale cancel.
     */
    private var cancelled = false

    /************************ data sources ***************************/
    val url = MutableLiveData<String?>()
    /**
     * Every field is updated with postValue, so it can be set from the Default-dispatcher
     * coroutines and from uploader or compressor callbacks; if several posts land before the main
     * thread runs, observers see only the latest.
     */
    val message = MutableLiveData<String?>()
    val progress = MutableLiveData<Int>()
    /**
     * Holds bare codes from the upload callbacks: 0 on start, 2 after upload, 3 while processing,
     * 1 on upload or compression failure, 4 on processing failure, 8 when coins run short and 9 on
     * cancel.
     */
    val state = MutableLiveData<Int>()
    val errorCode = MutableLiveData<Int?>()
    val coinData = MutableLiveData<UserCoinData?>()
    val finished = MutableLiveData<Boolean>()

    /******************* apply the events ********************/
    fun cancel() {
        // The flag lets reupload drop a rewritten file that finishes after the cancel.
        cancelled = true
        uploader?.cancel()
    }

    fun consumeCoins() {
        // Each call starts its own coroutine, and the base URL is set on the shared client just
        // before the request is sent.
        val scope = CoroutineScope(Dispatchers.Default)
        scope.launch {
            val params = mutableMapOf<String, Any>()
            params["type"] = 5
            ApiClientHolder.instance.setBaseUrl("https://service.example/", false)
            ApiClientHolder.instance.post(
                "api/accounts/coinConsume",
                params,
                CoinConsumeCallback(this@BeautyUploadVM)
            )
        }
    }

    //类 在getCoinsPayOk中调用
    class CoinConsumeCallback(private val vm: BeautyUploadVM) : ResultCallback {
        override fun onResult(result: BaseResult?) {
            vm.getUserCoins()
        }

        override fun onError(code: Int, message: String?) {
            vm.getUserCoins()
        }
    }

    fun getUserCoins() {
        // Sends a GET with empty params, and UserCoinsCallback handles the reply.
        val scope = CoroutineScope(Dispatchers.Default)
        scope.launch {
            ApiClientHolder.instance.setBaseUrl("https://service.example/", false)
            val params = mutableMapOf<String, Any>()
            ApiClientHolder.instance.get(
                "api/accounts/getCoins",
                params, UserCoinsCallback(this@BeautyUploadVM)
            )
        }
    }

    //类  在getUserCoins中调用
    class UserCoinsCallback(private val vm: BeautyUploadVM) : ResultCallback {
        override fun onResult(result: BaseResult?) {
            // Only a non-null successful result is parsed; a null or failed one posts
            // ErrorCodes.fromResult(result) instead.
            if (result != null && result.isSuccess) {
                try {
                    val gson = Gson()
                    // Serializes result.data back to JSON and reads it as UserCoinData, whatever
                    // generic shape the data has after the first parse.
                    val json = gson.toJson(result.data)
                    val data = gson.fromJson(json, UserCoinData::class.java)
                    // The coins are stored and saved on the app's user data before coinData is
                    // posted, so the saved and shown balances agree; if parsing throws, the trace
                    // is printed and nothing is posted.
                    NxzApp.instance?.userData?.coins = data.coins
                    NxzApp.instance?.userData?.let { NxzApp.instance?.saveUserData(it) }
                    vm.coinData.postValue(data)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                vm.errorCode.postValue(ErrorCodes.fromResult(result))
            }
        }

        override fun onError(code: Int, message: String?) {

        }
    }

    /** Sends a rewritten picture again, unless a cancel came while it was written. */
    private fun reupload(path: String, context: Context) {
        // A pending cancel is consumed here, so the next beautifyImage call starts with the flag
        // clear.
        if (cancelled) {
            cancelled = false
            state.postValue(9)
            return
        }
        // Restarts the whole flow with the new path, which may fail a check again and be rewritten
        // once more.
        beautifyImage(path, context)
    }

    fun beautifyImage(oldPath: String, context: Context) {
        // One ImageUploader is kept for the VM's life, so every restart from the retry branches
        // reuses it, and cancel() reaches it.
        if (uploader == null) {
            uploader = ImageUploader()
        }
        val formats = listOf("png", "jpeg", "jpg", "webp", "tif", "bmp", "heif")
        val suffixes = listOf("png", "jpeg", "jpg")
        // The positional values include the 5000 and 128 side bounds that the 1005 branch repeats,
        // so a change to one set must be matched in the other.
        val config = UploadParams(
            oldPath,
            20,
            "/api/image/skin-beautify",
            6 * 1024 * 1024,
            5000,
            128,
            formats,
            suffixes
        )
        // Each call makes a new task on the shared uploader, and its callbacks capture config and
        // context.
        uploader?.createTask(context)?.start(config, object : UploadCallback {

            override fun onCancelled(taskId: String?) {
                cancelled = false
                state.postValue(9)
            }

            override fun onUploaded(taskId: String?) {
                state.postValue(2)
            }

            override fun onResult(url: String) {
                this@BeautyUploadVM.url.postValue(url)
            }

            override fun onUploadStart() {
                state.postValue(0)
            }

            override fun onProcessing() {
                state.postValue(3)
            }

            // Codes 1001 to 1003 only post a message. Codes 1004 to 1006 write a new file and loop
            // back through reupload.
            override fun onCheckFailed(code: Int) {
                when (code) {
                    1001 -> {
                        val res =
                            context.resources.getString(R.string.param_error_notfile)
                        this@BeautyUploadVM.message.postValue(res)
                    }
                    1002 -> {
                        val res = context.resources.getString(R.string.param_error_isnotfile)
                        this@BeautyUploadVM.message.postValue(res)
                    }
                    1003 -> {
                        val res = context.resources.getString(R.string.param_error_format)
                        this@BeautyUploadVM.message.postValue(res)
                    }
                    1004 -> {
                        // Compresses into a PNG under imageDir with maxSize 6144 and 4 retries,
                        // and ImageSaveCallback saves the result at this path and retries.
                        val filePath = StorageDirs.imageDir + "/nxzImg_" + System.currentTimeMillis() + ".PNG"
                        val sourceFile = File(config.filePath)
                        val bitmapSize = 6144
                        val retries = 4
                        val format =
                            Bitmap.CompressFormat.PNG
                        ImageCompressor.of(context, sourceFile).maxSize(bitmapSize)
                            .format(format)
                            .retryCount(retries)
                            .launch(ImageSaveCallback(this@BeautyUploadVM, filePath, context))
                    }
                    1005 -> {
                        val path = config.filePath
                        val bitmap = BitmapFactory.decodeFile(path)
                        val minSide = min(bitmap.width, bitmap.height)
                        val maxSide = max(bitmap.width, bitmap.height)
                        var scaledBitmap: Bitmap? = null
                        // 5000 caps the longer side and 128 is the floor for the shorter side, the
                        // same bounds passed in UploadParams. The rescale that brings both within
                        // them saves a new PNG and restarts the upload with it. Example:
                        // 10000x6000 gives scaling 0.5 and becomes 5000x3000.
                        if (maxSide > 5000 && (minSide * (1f * 5000 / maxSide)).toInt() >= 128) {
                            val scaling = 1f * 5000 / maxSide
                            scaledBitmap = Bitmap.createScaledBitmap(
                                bitmap,
                                (bitmap.width * scaling).toInt(),
                                (bitmap.height * scaling).toInt(),
                                false
                            )
                            val filePath =
                                StorageDirs.imageDir + "/nxzImg_" + System.currentTimeMillis() + ".PNG"
                            ImageUtils.save(
                                scaledBitmap,
                                filePath,
                                Bitmap.CompressFormat.PNG,
                                100
                            )
                            reupload(filePath, context)
                        } else if (minSide < 128 && (maxSide * (1f * 128 / minSide)).roundToInt() <= 5000) {
                            // Example: 64x200 gives scaling 2.0 and becomes 128x400. Rounded, so
                            // that 97x300 becomes 128x396 and not 127x395.
                            val scaling = 1f * 128 / minSide
                            scaledBitmap = Bitmap.createScaledBitmap(
                                bitmap,
                                (bitmap.width * scaling).roundToInt(),
                                (bitmap.height * scaling).roundToInt(),
                                false
                            )
                            val filePath =
                                StorageDirs.imageDir + "/nxzImg_" + System.currentTimeMillis() + ".PNG"
                            ImageUtils.save(
                                scaledBitmap,
                                filePath,
                                Bitmap.CompressFormat.PNG,
                                100
                            )
                            reupload(filePath, context)
                        } else {
                            // No one scaling brings both sides within 128..5000.
                            message.postValue(context.resources.getString(R.string.param_error_size))
                        }
                    }
                    1006 -> {
                        val filePath = StorageDirs.imageDir + "/nxzImg_" + System.currentTimeMillis() + ".PNG"
                        // Decodes the picture and saves the same pixels as PNG at quality 100, a
                        // format in both lists, then retries with that file.
                        val bitmap = BitmapFactory.decodeFile(config.filePath)
                        ImageUtils.save(bitmap, filePath, Bitmap.CompressFormat.PNG, 100)
                        reupload(filePath, context)
                    }
                }
            }

            override fun onNeedPermission(succeed: Boolean) {
                // Only a true value posts finished, and false is ignored.
                if (succeed) {
                    this@BeautyUploadVM.finished.postValue(succeed)
                }
            }

            override fun onProcessFailed(code: Int, message: String?) {
                // State, error code and message are all posted; an empty or null message falls
                // back to the fail_repair string.
                state.postValue(4)
                this@BeautyUploadVM.errorCode.postValue(code)
                val msg = if (message.isNullOrEmpty()) {
                    context.getString(R.string.fail_repair)
                } else {
                    message
                }
                this@BeautyUploadVM.message.postValue(msg)
            }

            override fun onNetworkError() {
                val string = context.resources.getString(R.string.network_error)
                val message = String.format(string)
                this@BeautyUploadVM.message.postValue(message)
            }

            override fun onNotEnoughCoins(progress: Int, taskId: Int?) {
                // The progress and taskId arguments are not used; only state 8 is posted.
                this@BeautyUploadVM.state.postValue(8)
            }

            override fun onErrorCode(errorCode: Int) {
                this@BeautyUploadVM.errorCode.postValue(errorCode)
            }

            override fun onProgress(soFar: Long, total: Long) {
                // Example: 512 of 2048 bytes gives 0.25 × 100 = 25. Because the value is
                // truncated, it reaches 100 only when soFar equals total.
                var p = (soFar / (total * 1.0f) * 100).toInt()
                this@BeautyUploadVM.progress.postValue(p)
            }

            override fun onUploadFailed(errorCode: Int?, message: String?) {
                // The message is posted as received, null included, before state 1 and the error
                // code.
                this@BeautyUploadVM.message.postValue(message)
                this@BeautyUploadVM.state.postValue(1)
                this@BeautyUploadVM.errorCode.postValue(errorCode)
            }
        })
    }

    /**
     * Carries the target path and context from the 1004 branch, because the compressor reports
     * only its own output file.
     */
    class ImageSaveCallback(
        private val vm: BeautyUploadVM,
        private val path: String,
        private val context: Context
    ) : CompressCallback {
        override fun onStart() {
        }

        override fun onSuccess(file: File) {
            // Reads the compressed file and saves it again as PNG at path, so the retried file is
            // always the one named in the 1004 branch.
            val bitmap = ImageUtils.getBitmap(file)

            ImageUtils.save(
                bitmap,
                path,
                Bitmap.CompressFormat.PNG,
                100
            )
            // A cancel that arrives during compression or the save is handled in reupload. The
            // saved file is not uploaded, the flag is reset and state 9 is posted, the same as
            // onCancelled.
            vm.reupload(path, context)
        }


        override fun onError(error: Throwable) {
            // A compression failure posts state 1, the same as an upload failure, but with no
            // message or error code.
            vm.state.postValue(1)
        }
    }

}

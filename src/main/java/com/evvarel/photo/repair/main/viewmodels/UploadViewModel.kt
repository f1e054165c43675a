/*
 * Turns a HandlerType into upload parameters, starts an upload task and maps each of the task's
 * callbacks onto LiveData the screen observes. When the uploader's check rejects a file, the file
 * is rewritten as a new PNG, compressed if too large and otherwise rescaled, and repairImage runs
 * again with the new path. One call may therefore upload several times. cancel sets a flag that
 * the compression path reads after saving. submitRepair charges coins on a background thread, then
 * reads the balance back into the stored user and userUpdateLiveData.
 */
package com.evvarel.photo.repair.main.viewmodels

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.blankj.utilcode.util.ImageUtils
import com.dalnonia.network.gson.BaseResult
import com.evvarel.photo.repair.NxzApp
import com.evvarel.photo.repair.R
import com.evvarel.photo.repair.main.core.model.UserUpdataData
import com.google.gson.Gson
import java.io.File
import unnamed.ApiClientHolder
import unnamed.BackgroundExecutor
import unnamed.CompressCallback
import unnamed.HandlerType
import unnamed.ImageCompressor
import unnamed.ImageUploader
import unnamed.ResultCallback
import unnamed.StorageDirs
import unnamed.UploadCallback
import unnamed.UploadParams

/**
 * The older upload screen's view model: face repair, cartoon or colouring of one picture through
 * the uploader, with the statuses the upload screens read (0 started, 1 upload failed, 2 uploaded,
 * 3 processing, 4 processing failed, 8 not enough coins, 9 cancelled).
 */
class UploadViewModel : ViewModel() {
    val urlLiveData = MutableLiveData<String>()
    val messageLiveData = MutableLiveData<String>()
    val progressLiveData = MutableLiveData<Int>()
    /**
     * Callbacks may run off the main thread, so every LiveData here is set with postValue, never
     * setValue.
     */
    val statusLiveData = MutableLiveData<Int>()
    /**
     * Fed both by the uploader's onErrorCode and by a failed coin read in fetchCoins.
     */
    val errorCodeLiveData = MutableLiveData<Int>()
    /** True when the picture can't be read without the storage permission. */
    val successLiveData = MutableLiveData<Boolean>()
    val userUpdateLiveData = MutableLiveData<UserUpdataData>()
    /**
     * One uploader per view model, so cancel reaches whichever task it is running.
     */
    private val uploader = ImageUploader()
    /** Set by cancel; a compression and its save that end after it report 9 instead of uploading. */
    private var cancelled = false

    fun repairImage(path: String, handlerType: HandlerType, context: Context) {
        val formats = listOf("png", "jpeg", "jpg", "webp", "tif", "bmp", "heif")
        // Only PHOTO_COLOR and FACE_CARTOON have their own settings; every other type, AUTO_BEAUTY
        // and the style jobs included, is sent as face repair. Only the cartoon job adds the
        // algo_type field.
        val params = when (handlerType) {
            HandlerType.PHOTO_COLOR -> UploadParams(path, 60, "api/image/photocolor", 10 * 1024 * 1024, 3000, 32, formats, listOf("png", "jpeg", "jpg", "bmp"))
            HandlerType.FACE_CARTOON -> UploadParams(path, 20, "api/image/facecartoon", 3 * 1024 * 1024, 2000, 100, formats, listOf("png", "jpeg", "jpg"), mapOf("algo_type" to "anime"))
            else -> UploadParams(path, 18, "api/image/facerepair", 3 * 1024 * 1024, 2048, 32, formats, listOf("png", "jpeg", "jpg", "bmp"))
        }
        uploader.createTask(context).start(params, object : UploadCallback {
            override fun onUploadStart() = statusLiveData.postValue(0)
            override fun onUploadFailed(code: Int?, message: String?) = statusLiveData.postValue(1)
            override fun onUploaded(message: String?) = statusLiveData.postValue(2)
            override fun onProcessing() = statusLiveData.postValue(3)
            override fun onProcessFailed(code: Int, message: String?) = statusLiveData.postValue(4)
            override fun onNotEnoughCoins(code: Int, coins: Int?) = statusLiveData.postValue(8)
            override fun onCancelled(message: String?) {
                // Clearing the flag here stops a compression that finishes later from reporting a
                // second 9 for the same cancel.
                cancelled = false
                statusLiveData.postValue(9)
            }
            override fun onResult(url: String) = urlLiveData.postValue(url)
            // The multiplication comes before the division so integer division keeps the percent:
            // 512 of 2048 bytes gives 51200 / 2048 = 25.
            override fun onProgress(current: Long, total: Long) = progressLiveData.postValue((current * 100 / total).toInt())
            override fun onErrorCode(code: Int) = errorCodeLiveData.postValue(code)
            override fun onNeedPermission(need: Boolean) = successLiveData.postValue(need)
            override fun onNetworkError() = messageLiveData.postValue(context.getString(R.string.network_error))

            override fun onCheckFailed(code: Int) {
                when (code) {
                    // Codes 1001 to 1003 only post a message and are not retried.
                    1001 -> messageLiveData.postValue(context.getString(R.string.param_error_notfile))
                    1002 -> messageLiveData.postValue(context.getString(R.string.param_error_isnotfile))
                    1003 -> messageLiveData.postValue(context.getString(R.string.param_error_format))
                    // Too large: compressed to the job's byte limit, written as PNG and sent again.
                    1004 -> ImageCompressor.of(context, File(path))
                        .maxSize(params.maxBytes / 1024)
                        .format(Bitmap.CompressFormat.PNG)
                        .retryCount(4)
                        .launch(object : CompressCallback {
                            override fun onStart() {}

                            // The compressed file is saved again as a new PNG in the image
                            // directory; the timestamp keeps each retry's file name apart.
                            override fun onSuccess(file: File) {
                                val newPath = "${StorageDirs.imageDir}/nxzImg_${System.currentTimeMillis()}.PNG"
                                ImageUtils.save(ImageUtils.getBitmap(file), newPath, Bitmap.CompressFormat.PNG, 100)
                                // The check comes after the save, so a cancel during compression
                                // still leaves the copy on disk but stops its upload.
                                if (cancelled) {
                                    cancelled = false
                                    statusLiveData.postValue(9)
                                    return
                                }
                                // Uploads the smaller copy with the same job; if the uploader
                                // rejects it again, onCheckFailed runs anew for the new path.
                                repairImage(newPath, handlerType, context)
                            }

                            override fun onError(error: Throwable) {}
                        })
                    // A side out of range or a format not sent as it is: fitted into the allowed
                    // sides, written as PNG and sent again.
                    else -> {
                        // The picture is decoded with subsampling to fit within maxEdge on each
                        // side, so only a side that is too short is left to fix.
                        val bitmap = ImageUtils.getBitmap(path, params.maxEdge, params.maxEdge)
                        val shortSide = minOf(bitmap.width, bitmap.height)
                        // A short side below minEdge is scaled up. With minEdge 32, a 20×100
                        // bitmap gives scale 1.6 and becomes 32×160; otherwise the scale is 1 and
                        // the size stays the same.
                        val scale = if (shortSide < params.minEdge) params.minEdge.toFloat() / shortSide else 1f
                        val fitted = ImageUtils.scale(bitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt())
                        val newPath = "${StorageDirs.imageDir}/nxzImg_${System.currentTimeMillis()}.PNG"
                        ImageUtils.save(fitted, newPath, Bitmap.CompressFormat.PNG, 100)
                        repairImage(newPath, handlerType, context)
                    }
                }
            }
        })
    }

    fun cancel() {
        // The flag is set before the uploader is cancelled, so a compression already running sees
        // it when it finishes.
        cancelled = true
        uploader.cancel()
    }

    /** Charges the job's coins, then reads the balance again into userUpdateLiveData. */
    fun submitRepair(handlerType: HandlerType) {
        // The job number sent to the server is 3 for colour, 2 for cartoon and 1 for every other
        // type.
        val type = when (handlerType) {
            HandlerType.PHOTO_COLOR -> 3
            HandlerType.FACE_CARTOON -> 2
            else -> 1
        }
        val client = ApiClientHolder.instance
        // Runs on the shared pool. setBaseUrl re-initialises the shared engine before the post
        // unless ApiClientHolder.server overrides the host.
        BackgroundExecutor.executor.execute {
            client.setBaseUrl("https://image-api.example/", false)
            client.post("api/accounts/coinConsume", mapOf("type" to type), object : ResultCallback {
                // The balance is read again whether the charge succeeded or failed, so the coins
                // shown come from the server either way.
                override fun onResult(result: BaseResult?) = fetchCoins()
                override fun onError(code: Int, message: String?) = fetchCoins()
            })
        }
    }

    private fun fetchCoins() {
        ApiClientHolder.instance.get("api/accounts/getCoins", emptyMap(), object : ResultCallback {
            override fun onResult(result: BaseResult?) {
                if (result != null && result.isSuccess) {
                    val gson = Gson()
                    // data arrives untyped, so it is written back to JSON and read again as
                    // UserUpdataData.
                    val data = gson.fromJson(gson.toJson(result.data), UserUpdataData::class.java)
                    // Only coins are copied onto the stored user, which is then saved. With no app
                    // instance or no user, only the LiveData is posted.
                    NxzApp.instance?.userData?.let {
                        it.coins = data.coins
                        NxzApp.instance?.saveUserData(it)
                    }
                    userUpdateLiveData.postValue(data)
                } else if (result != null) {
                    errorCodeLiveData.postValue(result.code)
                }
            }

            override fun onError(code: Int, message: String?) {
                messageLiveData.postValue(message)
            }
        })
    }
}

/*
 * Uploads a picture for colorizing through ImageUploader and reports each stage through LiveData,
 * beside coin spending and coin balance requests. uploadImage builds fixed UploadParams and starts
 * a task whose callback posts status codes, messages, progress and error codes. When the upload's
 * own checks return 1004, 1005 or 1006, the picture is rewritten as a PNG under
 * StorageDirs.imageDir and sent again through reupload, which calls uploadImage with the new path.
 * The cancelled flag is shared by cancelUpload, the upload callback and reupload, and each of the
 * last two clears it when it posts status 9. CoinConsumeCallback calls fetchUserCoins in both of
 * its branches, and CoinQueryCallback stores the fetched coin count on the app's user data before
 * posting it.
 */
package com.evvarel.photo.repair.main.color.vm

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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.ApiClientHolder
import unnamed.ErrorCodes
import unnamed.CompressCallback
import unnamed.ImageCompressor
import unnamed.ImageUploader
import unnamed.ResultCallback
import unnamed.StorageDirs
import unnamed.UploadCallback
import unnamed.UploadParams

/**
 * Status codes posted to statusCode: 0 upload started, 1 upload or compression failed, 2
 * uploaded, 3 processing, 4 processing failed, 8 not enough coins, 9 cancelled.
 */
class ColorUploadVM : ViewModel() {
    val resultUrl = MutableLiveData<String>()
    val statusCode = MutableLiveData<Int>()
    val messageText = MutableLiveData<String>()
    /**
     * Percent from 0 to 100, computed in onProgress from the counts it receives.
     */
    val progress = MutableLiveData<Int>()
    val errorCode = MutableLiveData<Int>()
    val coinData = MutableLiveData<UserCoinData>()
    /**
     * Only ever posted as true, by onNeedPermission.
     */
    val dialogFlag = MutableLiveData<Boolean>()

    /**
     * Created on the first uploadImage call and kept for later calls, including re-uploads; until
     * then cancelUpload only sets the flag.
     */
    private var uploader: ImageUploader? = null

    // Set by cancelUpload(); the next upload callback resets it and reports status 9
    private var cancelled = false

    /**
     * The flag is set before cancelling the task, so a cancel during a rewrite is still caught
     * when reupload runs afterwards.
     */
    fun cancelUpload() {
        cancelled = true
        uploader?.cancel()
    }

    /**
     * Sends type 3 to the coin consume endpoint; CoinConsumeCallback then refreshes the balance
     * whether the request succeeds or fails.
     */
    fun consumeCoins() {
        CoroutineScope(Dispatchers.Main).launch {
            val params = mutableMapOf<String, Any>("type" to 3)
            ApiClientHolder.instance.setBaseUrl("https://api.example/", false)
            ApiClientHolder.instance.post("api/accounts/coinConsume", params, CoinConsumeCallback(this@ColorUploadVM))
        }
    }

    /**
     * Sends an empty GET; CoinQueryCallback turns the reply into coinData or errorCode.
     */
    fun fetchUserCoins() {
        CoroutineScope(Dispatchers.Main).launch {
            val params = mutableMapOf<String, Any>()
            ApiClientHolder.instance.setBaseUrl("https://api.example/", false)
            ApiClientHolder.instance.get("api/accounts/getCoins", params, CoinQueryCallback(this@ColorUploadVM))
        }
    }

    /** Sends a rewritten picture again, unless a cancel came while it was written. */
    private fun reupload(path: String, context: Context) {
        if (cancelled) {
            cancelled = false
            statusCode.postValue(9)
            return
        }
        uploadImage(path, context)
    }

    fun uploadImage(oldPath: String, context: Context) {
        val perm = listOf("png", "jpeg", "jpg", "bmp")
        val extension = listOf("png", "jpeg", "jpg", "webp", "tif", "bmp", "heif")
        val minWidth = 32
        val maxWidth = 3000
        val path = "api/image/photocolor"
        val mxSize = 10485760
        val sec = 60
        val params = UploadParams(oldPath, sec, path, mxSize, maxWidth, minWidth,
            extension, perm)
        // Each call starts a fresh task from the same uploader, so a re-upload reuses the object
        // that cancelUpload cancels.
        if(uploader == null) uploader = ImageUploader()
        uploader?.createTask(context)?.start(params, object : UploadCallback{
            override fun onProcessing() {
                statusCode.postValue(3)
            }

            override fun onResult(url: String) {
                resultUrl.postValue(url)
            }

            override fun onUploadFailed(code: Int?, text: String?) {
                // A null text falls back to the string resource and a null code is posted as -1.
                messageText.postValue(text ?: context.getString(R.string.fail_upload))
                statusCode.postValue(1)
                errorCode.postValue(code ?: -1)
            }

            override fun onCancelled(url: String?) {
                cancelled = false
                statusCode.postValue(9)
            }

            override fun onProgress(now: Long, sum: Long) {
                // For example, 512 of 2048 gives 0.25 × 100, which is posted as 25.
                val per = (1.0f * now / sum * 100).toInt()
                progress.postValue(per)
            }

            override fun onProcessFailed(code: Int, message: String?) {
                statusCode.postValue(4)
                errorCode.postValue(code)
                // isNullOrEmpty makes an empty message fall back to the resource text too.
                messageText.postValue(if(message.isNullOrEmpty()) context.getString(R.string.oss_uploading_fail) else message)
            }

            // Only status 8 is posted; code and limit are not forwarded.
            override fun onNotEnoughCoins(code: Int, limit: Int?) {
                statusCode.postValue(8)
            }

            override fun onErrorCode(code: Int) {
                errorCode.postValue(code)
            }

            override fun onNeedPermission(uploading: Boolean) {
                // A false value posts nothing, so dialogFlag never changes back to false here.
                if(uploading) dialogFlag.postValue(uploading)
            }

            override fun onUploadStart() {
                statusCode.postValue(0)
            }

            override fun onUploaded(text: String?) {
                statusCode.postValue(2)
            }

            override fun onNetworkError() {
                // A network error only sets the message; no status or error code is posted.
                String.format(context.resources.getString(R.string.network_error)).apply {
                    messageText.postValue(this)
                }
            }

            override fun onCheckFailed(paramErrorCode: Int) {
                // Codes 1001 to 1003 post only a message, with no status code; any code not listed
                // posts nothing.
                when (paramErrorCode) {
                    1001 -> {
                        context.resources.getString(R.string.param_error_notfile)
                            .apply {
                                messageText.postValue(this)
                            }
                    }
                    1002 -> {
                        context.resources.getString(R.string.param_error_isnotfile)
                            .apply {
                                messageText.postValue(this)
                            }
                    }
                    1003 -> {
                        context.resources.getString(R.string.param_error_format)
                            .apply {
                                messageText.postValue(this)
                            }
                    }
                    // The file is compressed to PNG with up to 4 retries. ImageSaveCallback
                    // re-encodes it to savePath and then calls uploadImage again with that path.
                    1004 -> {
                        // The file name uses the current time in milliseconds; ImageSaveCallback
                        // writes the compressed picture to this path.
                        val nameSave = "/nxzImg_${System.currentTimeMillis()}.PNG"
                        val savePath = StorageDirs.imageDir + nameSave
                        ImageCompressor.of(context, File(params.filePath))
                            .maxSize(10 * 1024)
                            .format(Bitmap.CompressFormat.PNG)
                            .retryCount(4)
                            .launch(ImageSaveCallback(this@ColorUploadVM, savePath, context))
                    }
                    1005 -> {
                        // The branch whose factor brings both sides within minWidth..maxWidth runs.
                        // For 6000x4000 and maxWidth 3000 the factor is 0.5, giving 3000x2000. For
                        // 16x100 and minWidth 32 the factor is 2, giving 32x200.
                        val bitmap = BitmapFactory.decodeFile(params.filePath)
                        val maxAxis = max(bitmap.width, bitmap.height)
                        val minAxis = min(bitmap.width, bitmap.height)
                        // The scaled short side must still reach minWidth. For 6000x60 the factor
                        // 0.5 gives a short side of 30, which is below 32, so this branch is
                        // skipped.
                        if (maxAxis > maxWidth && (minAxis * (1.0F * maxWidth / maxAxis)).toInt() >= minWidth) {
                            val percentage = 1.0F * maxWidth / maxAxis
                            // Passing false turns off filtering, so the picture is scaled by
                            // sampling pixels, without blending.
                            val bitmapCpy = Bitmap.createScaledBitmap(
                                bitmap, (bitmap.width * percentage).toInt(), (bitmap.height * percentage).toInt(),
                                false
                            )
                            val nameSave = "/nxzImg_${System.currentTimeMillis()}.PNG"
                            val pathSave = StorageDirs.imageDir + nameSave
                            ImageUtils.save(
                                bitmapCpy, pathSave,
                                Bitmap.CompressFormat.PNG,
                                100
                            )
                            // The rewritten file goes back through uploadImage as oldPath, so it
                            // is checked again like any other file.
                            reupload(pathSave, context)
                        } else if (minAxis < minWidth && (maxAxis * (1.0F * minWidth / minAxis)).toInt() <= maxWidth) {
                            val percentage = 1.0F * minWidth / minAxis
                            val bitmapCpy = Bitmap.createScaledBitmap(
                                bitmap, (bitmap.width * percentage).toInt(), (bitmap.height * percentage).toInt(),
                                false
                            )
                            val nameSave = "/nxzImg_${System.currentTimeMillis()}.PNG"
                            val pathSave = StorageDirs.imageDir + nameSave
                            ImageUtils.save(
                                bitmapCpy, pathSave,
                                Bitmap.CompressFormat.PNG,
                                100
                            )
                            reupload(pathSave, context)
                        } else {
                            // No one factor brings both sides within minWidth..maxWidth.
                            messageText.postValue(context.resources.getString(R.string.param_error_size))
                        }
                    }
                    1006 -> {
                        val now = System.currentTimeMillis()
                        val nameSave = "/nxzImg_" + now + ".PNG"
                        val savePath = StorageDirs.imageDir + nameSave
                        // The picture is decoded and saved again as a PNG at its original size;
                        // PNG ignores the quality value of 100.
                        val bitmap = BitmapFactory.decodeFile(params.filePath)
                        ImageUtils.save(bitmap, savePath, Bitmap.CompressFormat.PNG, 100)
                        reupload(savePath, context)
                    }
                }
            }
        })
    }

    /**
     * Carries the target path and context through compression, so the upload chain can continue
     * once it succeeds.
     */
    class ImageSaveCallback(private val vm: ColorUploadVM, private val path: String,
                            private val context: Context): CompressCallback {
        override fun onStart() { }

        override fun onSuccess(file: File) {
            // The compressor's output is decoded and written again to path, so the file uploaded
            // next is at path, not the returned file.
            val save = ImageUtils.getBitmap(file)
            ImageUtils.save(save, path, Bitmap.CompressFormat.PNG, 100)
            // A cancel requested while compression or the save ran stops the chain in reupload,
            // so no new upload starts from the compressed file.
            vm.reupload(path, context)
        }

        override fun onError(e: Throwable) {
            // Only status 1 is posted: there is no message or error code, and the cancelled flag
            // is left as it was.
            vm.statusCode.postValue(1)
        }
    }

    class CoinConsumeCallback(private val vm: ColorUploadVM) : ResultCallback {
        override fun onResult(result: BaseResult?) {
            vm.fetchUserCoins()
        }

        override fun onError(code: Int, message: String?) {
            vm.fetchUserCoins()
        }
    }

    /**
     * Handles the coin balance reply and updates both the app's stored user data and coinData.
     */
    class CoinQueryCallback(private val vm: ColorUploadVM) : ResultCallback {
        override fun onResult(result: BaseResult?) {
            if(result == null || !result.isSuccess) {
                // A null or failed result is mapped to an error code by ErrorCodes.fromResult, and
                // nothing else is updated.
                ErrorCodes.fromResult(result).apply {
                    vm.errorCode.postValue(this)
                }
                return
            }

            try {
                val gson = Gson()
                // result.data is turned into JSON and read back as UserCoinData, so its fields are
                // bound by name whatever type it arrived as.
                val userCoinData: UserCoinData = gson.fromJson(
                    gson.toJson(result.data),
                    UserCoinData::class.java
                )
                val userData = NxzApp.instance?.userData
                // Without an app instance or user data nothing is saved, but coinData is still
                // posted below.
                if(userData != null) userData.coins = userCoinData.coins
                NxzApp.instance?.run{
                    userData?.let { saveUserData(it) }
                }
                vm.coinData.postValue(userCoinData)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * A failed balance request posts nothing, so observers keep their last values.
         */
        override fun onError(code: Int, message: String?) {

        }
    }
}

/*
 * Prepares an ID photo from a cropped source bitmap and a size spec given as "W*H" pixels, charges
 * coins for it on a server, and writes the results to the gallery. initIdPhoto builds three
 * bitmaps on a background dispatcher and posts them: an exact-size copy, a copy 1500 pixels tall
 * that keeps the aspect ratio, and an 1800 by 1200 print sheet with dashed cut lines. consumeCoins
 * sends a charge request whose callback, on success, saves those bitmaps and then refreshes the
 * coin balance. initIdPhoto's posted values must reach the LiveData before a charge succeeds, or
 * saveIdPhoto skips the images that are still unset.
 */
package com.evvarel.photo.repair.main.idphoto.vm

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.NetworkUtils
import com.google.gson.Gson
import com.evvarel.photo.repair.NxzApp
import com.evvarel.photo.repair.R
import com.evvarel.photo.repair.mine.model.UserCoinData
import com.dalnonia.network.gson.BaseResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.roundToInt
import unnamed.ApiClientHolder
import unnamed.PhotoTemplates
import unnamed.ResultCallback
import unnamed.ErrorCodes
import unnamed.ImageFileSaver

class PhotoSaveVM(application: Application) : AndroidViewModel(application) {

    /**
     * Holds 0 once saveIdPhoto has finished; the negative codes come from the coin request paths.
     */
    val resultCode = MutableLiveData<Int>()

    /**
     * Receives ErrorCodes.fromResult for any server reply that is not a success, from either
     * callback.
     */
    val errorCode = MutableLiveData<Int>()

    val coins = MutableLiveData<Int>()

    val previewBitmap = MutableLiveData<Bitmap>()
    val ratioBitmap = MutableLiveData<Bitmap>()
    val layoutBitmap = MutableLiveData<Bitmap>()

    /**
     * Posted only when getUserCoins is called with checkEnough true; it is true when the balance
     * is at least 40.
     */
    val coinsEnough = MutableLiveData<Boolean>()

    /**
     * Both are read once, when the view model is constructed, so a later change in PhotoTemplates
     * is not seen here.
     */
    private val photoInfo = PhotoTemplates.INSTANCE.selectedSpec
    private val sourceBitmap = PhotoTemplates.INSTANCE.cropBitmap

    /**
     * Print sheet size in pixels; padding is the least free space kept on each side, and margin is
     * the gap between copies.
     */
    private val canvasWidth = 1800
    private val canvasHeight = 1200

    private val padding = 150
    private val margin = 50
    private val borderWidth = 1f

    private val dashPaint = Paint().apply {
        style = Paint.Style.STROKE
        // 线条宽度
        strokeWidth = borderWidth
        // 虚线颜色
        color = application.resources.getColor(R.color.dotted_line)
        // 抗锯齿
        isAntiAlias = true
        // 设置虚线的间隔和点的长度
        pathEffect = DashPathEffect(
            floatArrayOf(10f, 10f),
            0f
        )
    }
    /**
     * Shared across initIdPhoto calls, so it is reset before each layout; otherwise rectangles
     * from an earlier layout would be drawn again.
     */
    private val dashPath = Path()

    /**
     * The success path starts a save and then a balance refresh without the 40 check; each
     * launches its own coroutine, so the refresh can finish before the save.
     */
    class CoinConsumeCallback(private val viewModel: PhotoSaveVM) : ResultCallback {
        override fun onResult(result: BaseResult?) {
            if (result?.isSuccess == true) {
                viewModel.saveIdPhoto()
                viewModel.getUserCoins(false)
            } else {
                viewModel.errorCode.postValue(ErrorCodes.fromResult(result))
            }
        }

        override fun onError(code: Int, message: String?) {
            // -1 reports a request error. consumeCoins posts -2 when there is no network.
            viewModel.resultCode.postValue(-1)
        }
    }

    class UserCoinsCallback(private val viewModel: PhotoSaveVM, private val checkEnough: Boolean) :
        ResultCallback {
        override fun onResult(result: BaseResult?) {
            if (result?.isSuccess == true) {
                try {
                    val gson = Gson()
                    // Converts result.data to UserCoinData by a JSON round trip. A parse failure is
                    // caught, and then no LiveData is updated.
                    val data = gson.fromJson(gson.toJson(result.data), UserCoinData::class.java)
                    // Stores the balance in the app's user data and persists it before posting it;
                    // a null userData makes the !! throw, the catch below absorbs it, and nothing
                    // is posted.
                    NxzApp.instance?.userData?.coins = data.coins
                    NxzApp.instance?.saveUserData(NxzApp.instance?.userData!!)
                    viewModel.coins.postValue(data.coins)
                    if (checkEnough) {
                        // A null balance counts as 0, so it reports not enough.
                        if ((data.coins ?: 0) >= 40) {
                            viewModel.coinsEnough.postValue(true)
                        } else {
                            viewModel.coinsEnough.postValue(false)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                viewModel.errorCode.postValue(ErrorCodes.fromResult(result))
            }
        }

        override fun onError(code: Int, message: String?) {

        }

    }

    /**
     * The connectivity check runs off the main thread; without a connection no request is made and
     * -2 is posted.
     */
    fun consumeCoins() {
        viewModelScope.launch(Dispatchers.Default) {
            if (NetworkUtils.isConnected()) {
                val params = LinkedHashMap<String, Any>()
                params["type"] = 4
                // The base URL is set on the shared client before each call, as getUserCoins also
                // does.
                ApiClientHolder.instance.setBaseUrl("https://api.idphoto.example/", false)
                ApiClientHolder.instance
                    .post("api/accounts/coinConsume", params, CoinConsumeCallback(this@PhotoSaveVM))
            } else {
                resultCode.postValue(-2)
            }
        }
    }

    fun getUserCoins(checkEnough: Boolean) {
        viewModelScope.launch(Dispatchers.Default) {
            ApiClientHolder.instance.setBaseUrl("https://api.idphoto.example/", false)
            ApiClientHolder.instance
                .get(
                    "api/accounts/getCoins",
                    LinkedHashMap<String, Any>(),
                    UserCoinsCallback(this@PhotoSaveVM, checkEnough)
                )
        }
    }

    fun initIdPhoto() {
        viewModelScope.launch(Dispatchers.Default) {
            // pxSize is split at "*" into width and height; without a spec or a source bitmap
            // nothing is posted.
            photoInfo?.pxSize?.split("*")?.let { sizeStrList ->
                val w = (1500f * (sizeStrList[0].toFloat() / sizeStrList[1].toFloat())).roundToInt()
                sourceBitmap?.let { bm ->

                    val previewBm = Bitmap.createScaledBitmap(
                        bm, sizeStrList[0].toInt(), sizeStrList[1].toInt(), true
                    )
                    previewBitmap.postValue(previewBm)

                    ratioBitmap.postValue(
                        Bitmap.createScaledBitmap(
                            bm, w, 1500, true
                        )
                    )

                    // Each cell adds one border pixel per side, e.g. 297 by 415 for "295*413".
                    val singleWidth = sizeStrList[0].toFloat() + borderWidth * 2
                    val singleHeight = sizeStrList[1].toFloat() + borderWidth * 2

                    dashPath.reset()

                    // 判断是否需要旋转90度
                    if (singleHeight + 2 * padding > canvasHeight) {
                        val matrix = Matrix()
                        // Translating centres the unrotated copy, and rotating about the sheet
                        // centre keeps it centred with width and height swapped; e.g. "600*1000"
                        // is moved to (600, 100), and its rotated footprint spans x 400 to 1400
                        // and y 300 to 900.
                        matrix.postTranslate(
                            (canvasWidth - sizeStrList[0].toFloat()) / 2f,
                            (canvasHeight - sizeStrList[1].toFloat()) / 2f
                        )
                        matrix.postRotate(
                            90f,
                            (canvasWidth.toFloat()) / 2,
                            (canvasHeight.toFloat()) / 2
                        )
                        // The cut line uses the swapped size and sits half a stroke outside the
                        // rotated photo.
                        dashPath.addRect(
                            (canvasWidth - sizeStrList[1].toFloat()) / 2f - borderWidth / 2,
                            (canvasHeight - sizeStrList[0].toFloat()) / 2f - borderWidth / 2,
                            (canvasWidth + sizeStrList[1].toFloat()) / 2f + borderWidth / 2,
                            (canvasHeight + sizeStrList[0].toFloat()) / 2f + borderWidth / 2,
                            Path.Direction.CW
                        )
                        // 排版
                        Bitmap
                            .createBitmap(
                                canvasWidth,
                                canvasHeight,
                                Bitmap.Config.ARGB_8888
                            )
                            .apply {
                                val canvas = Canvas(this)
                                canvas.drawColor(Color.WHITE)
                                canvas.drawBitmap(
                                    previewBm,
                                    matrix,
                                    null
                                )
                                canvas.drawPath(dashPath, dashPaint)
                                layoutBitmap.postValue(this)
                            }
                    } else {
                        // 不需要旋转
                        var column = 1
                        // 计算列数
                        while ((column * singleWidth + (column - 1) * margin + padding * 2) < canvasWidth) {
                            column++
                        }
                        // The loop stops at the first count that does not fit below the sheet
                        // width, hence the decrement; for 297-wide cells, 5 columns need 1985, so
                        // 4 remain. If even one cell does not fit, column ends at 0 and the sheet
                        // stays blank.
                        column -= 1
                        // At most four copies across and two down are placed.
                        if (column > 4) {
                            column = 4
                        }

                        var row = 1
                        // 计算行数
                        while ((row * singleHeight + (row - 1) * margin + padding * 2) < canvasHeight) {
                            row++
                        }
                        // Same search for rows: 415-tall cells fit 2 rows in 1180, while 3 would
                        // need 1645, so 2 remain.
                        row -= 1
                        if (row > 2) {
                            row = 2
                        }

                        Bitmap.createBitmap(
                            canvasWidth,
                            canvasHeight,
                            Bitmap.Config.ARGB_8888
                        ).apply {
                            val canvas = Canvas(this)
                            canvas.drawColor(Color.WHITE)

                            // 增加描边
                            var step = singleWidth * column + (column - 1) * margin
                            // The block of cells is centred, e.g. 4 columns of 297 make a
                            // 1338-wide block starting at 231, and two 415-tall rows start at 160.
                            var left = (canvasWidth - step) / 2f
                            for (c in 1..column) {
                                var top =
                                    (canvasHeight - singleHeight * row - (row - 1) * margin) / 2f

                                for (r in 1..row) {
                                    // The stroke is inset by half its width so the 1-pixel line
                                    // covers the cell's outer pixel ring, while the photo is drawn
                                    // one pixel in, inside that ring.
                                    dashPath.addRect(
                                        left + borderWidth / 2,
                                        top + borderWidth / 2,
                                        left + singleWidth - borderWidth / 2,
                                        top + singleHeight - borderWidth / 2,
                                        Path.Direction.CW
                                    )
                                    canvas.drawBitmap(
                                        previewBm,
                                        left + borderWidth,
                                        top + borderWidth,
                                        null
                                    )
                                    top += singleHeight.toFloat() + margin
                                }
                                left += singleWidth.toFloat() + margin
                            }

                            // All cut lines are drawn in one pass after every copy, so they lie on
                            // top of the photos.
                            canvas.drawPath(dashPath, dashPaint)
                            layoutBitmap.postValue(this)
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on the IO dispatcher and reads the current LiveData values in order: exact copy, ratio
     * copy, sheet. An unset image is skipped, and 0 is posted even when none was saved.
     */
    fun saveIdPhoto() {
        viewModelScope.launch(Dispatchers.IO) {
            previewBitmap.value?.let {
                // PNG is lossless, so the quality argument of 100 does not change the output.
                ImageFileSaver.saveToGallery(it, Bitmap.CompressFormat.PNG, 100)
            }
            ratioBitmap.value?.let {
                ImageFileSaver.saveToGallery(it, Bitmap.CompressFormat.PNG, 100)
            }
            layoutBitmap.value?.let {
                ImageFileSaver.saveToGallery(it, Bitmap.CompressFormat.PNG, 100)
            }
            resultCode.postValue(0)
        }

    }
}

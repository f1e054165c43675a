package com.evvarel.photo.repair.main.idphoto.vm

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.hitpaw.Matting
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.roundToInt
import com.blankj.utilcode.util.ImageUtils
import unnamed.ImageDecoder

class CameraVM(application: Application) : AndroidViewModel(application) {

    private var matting: Matting? = null
    var lastUpdateTime = 0L
    val bitmapLiveData = MutableLiveData<Bitmap>()

    fun aiCutout(bitmapPath: String) {
        viewModelScope.launch(Dispatchers.Default) {
            // The Matting instance is made on the first call only and reused after that; onCleared
            // releases it. The lock keeps two calls from each making one.
            synchronized(this@CameraVM) {
                if (matting == null) {
                    val matting = Matting()
                    matting.init(getApplication<Application>().assets, "", false)
                    this@CameraVM.matting = matting
                }
            }
            val picSize = ImageDecoder.readInfo(bitmapPath)
            // MAX_PIXEL is 2048 * 1024 = 2,097,152 pixels; images at or below that are decoded at
            // full size.
            val bitmap = if (picSize.width() * picSize.height() <= MAX_PIXEL) {
                ImageUtils.getBitmap(bitmapPath, picSize.width(), picSize.height())
            } else {
                // Downscale large images by at least a factor of two per side
                var ratio =
                    (picSize.width() * picSize.height() / (2 * MAX_PIXEL).toFloat()).roundToInt()
                // Example: 4000 x 3000 = 12,000,000 px divided by 4,194,304 is about 2.86. Images
                // just over MAX_PIXEL give a quotient near 0.5, so the clamp still halves them.
                if (ratio < 2) {
                    ratio = 2
                }
                ImageUtils.getBitmap(bitmapPath, picSize.width() / ratio, picSize.height() / ratio)
            }
            // Mutable, so the matting can write its mask into it.
            val src = bitmap?.copy(Bitmap.Config.ARGB_8888, true)
            lastUpdateTime = System.currentTimeMillis()
            // Under the lock, so onCleared does not release the instance while it works.
            synchronized(this@CameraVM) { matting?.process(src) }
            src?.let {
                val res = Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(res)
                val paint = Paint()
                paint.strokeWidth = 100f
                paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_ATOP)
                // On the empty canvas DST_ATOP draws `bitmap` unchanged. The second draw then
                // keeps `bitmap`'s colour where it is opaque and takes alpha from `it`.
                canvas.drawBitmap(bitmap, Matrix(), paint)
                canvas.drawBitmap(it, Matrix(), paint)
                // postValue is needed because this runs on Dispatchers.Default, not the main
                // thread.
                bitmapLiveData.postValue(res)
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // A cutout still running holds the lock, so the release waits for it off the main thread.
        Thread { synchronized(this) { matting?.release(); matting = null } }.start()
    }

    companion object {
        private const val MAX_PIXEL = 2048 * 1024L
    }
}

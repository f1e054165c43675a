package com.evvarel.photo.repair.main.cartoon.vm

import com.blankj.utilcode.util.ImageUtils
import android.content.Context
import android.graphics.Bitmap
import unnamed.CompressCallback
import java.io.File

/**
 * File callback for image compression.
 * Reports a pending cancellation, otherwise saves the compressed bitmap to file and triggers upload.
 */
class ImageSaveCallback(private val vm: CartoonUploadVM, private val path: String, private val context: Context): CompressCallback {
    override fun onStart() {

    }

    override fun onSuccess(file: File) {
        // The file is rewritten as PNG at the path the ViewModel chose, then uploaded again
        // through the same checks.
        val bitmap = ImageUtils.getBitmap(file)
        ImageUtils.save(
            bitmap,
            path,
            Bitmap.CompressFormat.PNG,
            100
        )
        // Compression and the save can finish after cancel(). Reporting status 9 here stops a
        // cancelled upload from restarting, and the flag is cleared once reported.
        if (vm.isCancelled) {
            vm.isCancelled = false
            vm.status.postValue(9)
            return
        }
        vm.uploadImage(path,context)
    }

    override fun onError(throwable: Throwable) {
        vm.status.postValue(1)
    }

}

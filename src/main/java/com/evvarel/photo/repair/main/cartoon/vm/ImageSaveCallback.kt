package com.evvarel.photo.repair.main.cartoon.vm

import android.content.Context
import android.graphics.Bitmap
import unnamed.BitmapSaver
import unnamed.FileCallback
import java.io.File

/**
 * File callback for image compression.
 * Reports a pending cancellation, otherwise saves the compressed bitmap to file and triggers upload.
 */
class ImageSaveCallback(private val vm: CartoonUploadVM, private val path: String, private val context: Context): FileCallback {
    override fun onStart() {

    }

    override fun onSaved(file: File) {
        // Compression can finish after cancel(). Reporting status 9 here stops a cancelled upload
        // from restarting, and the flag is cleared once reported.
        if (vm.isCancelled) {
            vm.isCancelled = false
            vm.status.postValue(9)
            return
        }
        // The file is rewritten as PNG at the path the ViewModel chose, then uploaded again
        // through the same checks.
        val bitmap = BitmapSaver.load(file)
        BitmapSaver.save(
            bitmap,
            path,
            Bitmap.CompressFormat.PNG,
            100
        )
        vm.uploadImage(path,context)
    }

    override fun onError(throwable: Throwable) {

    }

}

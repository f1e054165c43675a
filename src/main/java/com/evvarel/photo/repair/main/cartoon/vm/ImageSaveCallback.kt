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
        // Compression and the save can finish after cancel(). reupload then reports status 9,
        // so a cancelled upload does not restart, and clears the flag once reported.
        vm.reupload(path, context)
    }

    override fun onError(throwable: Throwable) {
        vm.status.postValue(1)
    }

}

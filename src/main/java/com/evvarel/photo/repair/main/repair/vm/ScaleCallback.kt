package com.evvarel.photo.repair.main.repair.vm

import com.blankj.utilcode.util.ImageUtils
import android.content.Context
import android.graphics.Bitmap
import java.io.File
import unnamed.CompressCallback

class ScaleCallback(private val vm: FaceRepairUploadVM, private val path: String, private val context: Context) : CompressCallback {
    override fun onStart() {
    }

    override fun onSuccess(file: File) {
        // Re-encodes the compressed file as PNG at the path chosen before scaling.
        ImageUtils.save(
            ImageUtils.getBitmap(file),
            path,
            Bitmap.CompressFormat.PNG,
            100
        )
        // A cancel during compression or the save clears the flag and reports exit (9) instead of
        // uploading.
        vm.reupload(path, context)
    }

    override fun onError(error: Throwable) {
        vm.status.postValue(1)
    }

}

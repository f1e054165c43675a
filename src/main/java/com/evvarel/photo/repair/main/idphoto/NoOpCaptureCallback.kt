/*
 * A capture callback that ignores completed captures, for requests whose output is read elsewhere,
 * such as through an ImageReader.
 */
package com.evvarel.photo.repair.main.idphoto

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult

class NoOpCaptureCallback : CameraCaptureSession.CaptureCallback() {
    override fun onCaptureCompleted(
        session: CameraCaptureSession,
        request: CaptureRequest,
        result: TotalCaptureResult) = Unit
}

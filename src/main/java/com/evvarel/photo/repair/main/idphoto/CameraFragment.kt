/*
 * Runs a Camera2 preview in a TextureView and turns either a still JPEG or a gallery pick into a
 * file path passed to CameraVM.aiCutout; when the view model's bitmapLiveData emits, the result is
 * stored in PhotoTemplates.INSTANCE and PhotoEditActivity is started. onResume starts a background
 * HandlerThread and then opens the camera, either at once or when the surface texture becomes
 * available; onPause closes the camera before stopping that thread. openCamera sizes the preview
 * and an ImageReader for the first camera facing lensFacing, and onOpened schedules startPreview.
 * startPreview builds one session that holds both surfaces, so takePicture can aim a still request
 * at the reader, whose listener posts processImage to the background thread.
 */
package com.evvarel.photo.repair.main.idphoto

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Point
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata.LENS_FACING_BACK
import android.hardware.camera2.CameraMetadata.LENS_FACING_FRONT
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.util.Range
import android.util.Size
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

import com.blankj.utilcode.util.FileIOUtils
import com.evvarel.photo.repair.R
import com.evvarel.photo.repair.main.idphoto.vm.CameraVM
import com.evvarel.photo.repair.main.widget.AutoFitTextureView
import com.dalnonia.base.component.BaseFragment

import unnamed.EventTracker
import unnamed.PermissionHelper
import unnamed.PhotoTemplates
import unnamed.StorageDirs
import unnamed.ToastUtil
import unnamed.UriPathResolver

import java.io.File
import kotlin.math.sign

class CameraFragment : BaseFragment() {
    private lateinit var textureView: AutoFitTextureView
    private lateinit var btnAlbum: LinearLayout
    private lateinit var btnReverse: LinearLayout
    private lateinit var btnTakePicture: ImageButton
    private lateinit var cameraVM: CameraVM

    private var cameraManager: CameraManager? = null
    /**
     * Starts on the front lens; switchCamera flips it, and openCamera only opens a camera whose
     * LENS_FACING equals it.
     */
    private var lensFacing = LENS_FACING_FRONT
    /**
     * A new thread and handler are made on each onResume and cleared on onPause; camera callbacks,
     * the ImageReader listener and processImage all run on this thread.
     */
    private var backgroundThread: HandlerThread? = null
    private var backgroundHandler: Handler? = null
    private var cameraCharacteristics: CameraCharacteristics? = null
    private var imageReader: ImageReader? = null
    /**
     * Both are set in openCamera and feed isRotationSwapped and the JPEG orientation.
     */
    private var sensorOrientation = 0
    private var displayRotation = 0

    /**
     * The aspect ratio of this rectangle is the target that chooseOptimalSize matches preview
     * sizes against.
     */
    private var activeArraySize: Rect? = null
    private var previewSize: Size? = null

    private var cameraDevice: CameraDevice? = null
    private var captureSession: CameraCaptureSession? = null
    /**
     * previewSurface is recreated by each startPreview and released in closeCamera; imageSurface
     * is the current imageReader's surface.
     */
    private var previewSurface: Surface? = null
    private var imageSurface: Surface? = null

    private var previewRequestBuilder: CaptureRequest.Builder? = null
    private var captureRequestBuilder: CaptureRequest.Builder? = null
    /**
     * Shared by the preview and still requests; the still image itself arrives through the
     * ImageReader listener, not this callback.
     */
    private val captureCallback: CameraCaptureSession.CaptureCallback = NoOpCaptureCallback()
    /**
     * Feeds getJpegOrientation as (entry + sensorOrientation + 270) % 360; for ROTATION_0 and a
     * sensor at 270 this is (90 + 270 + 270) % 360 = 270, and with a sensor at 90 it is 90.
     */
    private val orientations = SparseIntArray().apply {
        append(Surface.ROTATION_0, 90)
        append(Surface.ROTATION_90, 0)
        append(Surface.ROTATION_180, 270)
        append(Surface.ROTATION_270, 180)
    }

    companion object {
        fun newInstance(): CameraFragment {
            return CameraFragment()
        }
    }

    /**
     * Handles the gallery pick from pickImage; on success the loading shown here stays up until
     * onRemoveBgResult dismisses it.
     */
    private val pickImageLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.data?.let {
                val uri: Uri = it
                // A picture with no file path is dropped, like a cancelled pick.
                val path = UriPathResolver.resolve(uri, context?.contentResolver) ?: return@let
                showLoading("")
                EventTracker.trackEvent(requireContext(), "IDPhoto", "PhotoSource", "Album")
                cameraVM.aiCutout(path)
            }
        }
        // Runs for every result, including cancellation, to undo the disableButtons call in
        // pickImage.
        enableButtons()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_camera, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        textureView = view.findViewById(R.id.textureView)
        btnAlbum = view.findViewById(R.id.camera_album)
        btnAlbum.setOnClickListener { onAlbumClick(it) }
        btnReverse = view.findViewById(R.id.camera_reverse)
        btnReverse.setOnClickListener { onReverseClick(it) }
        btnTakePicture = view.findViewById(R.id.take_picture)
        btnTakePicture.setOnClickListener { onTakePictureClick(it) }
        initViewModel()
        // Left null if the service is unavailable; openCamera dereferences it with !!.
        cameraManager = activity?.getSystemService(Context.CAMERA_SERVICE) as CameraManager?
    }

    private fun initViewModel() {
        cameraVM = ViewModelProvider(this).get(CameraVM::class.java)
        // Observing with viewLifecycleOwner ties the observer to the view, not to the fragment
        // instance.
        cameraVM.bitmapLiveData.observe(viewLifecycleOwner) { bitmap: Bitmap ->
            onRemoveBgResult(bitmap)
        }
    }

    private fun onRemoveBgResult(bitmap: Bitmap) {
        // 本次请求耗时
        val consumeTime = System.currentTimeMillis() - cameraVM.lastUpdateTime
        EventTracker.trackEvent(requireContext(), "IDPhoto", "RemoveBG", consumeTime)
        dismissLoading()
        // The Intent carries no extras; the bitmap is stored in the shared PhotoTemplates instance
        // before the activity starts.
        PhotoTemplates.INSTANCE.setPreviewBitmap(bitmap)
        activity?.startActivity(Intent(activity, PhotoEditActivity::class.java))
    }

    private fun onAlbumClick(view: View) {
        if (PermissionHelper.requestStoragePermissions(activity)) {
            pickImage()
        }
    }

    private fun pickImage() {
        // Buttons stay disabled until pickImageLauncher receives its result.
        disableButtons()
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        pickImageLauncher.launch(intent)
    }

    private fun onReverseClick(view: View) = switchCamera()

    private fun onTakePictureClick(view: View) {
        // A null cameraDevice means no camera is open, because closeCamera, onDisconnected and
        // onError all clear it.
        if (!PermissionHelper.hasCameraPermission(activity) || cameraDevice == null) {
            ToastUtil.show(activity as FragmentActivity, activity?.resources?.getString(R.string.open_camera_error))
            return
        }
        // Storage is checked because processImage writes the JPEG to a file before the cutout.
        if (!PermissionHelper.hasStoragePermissions(activity)) {
            ToastUtil.show(activity as FragmentActivity, activity?.resources?.getString(R.string.storage_permission_setting_tips))
            return
        }
        takePicture()
    }

    override fun onResume() {
        super.onResume()
        startBackgroundThread()
        // When resuming with a texture that is still alive, the camera opens at once; otherwise
        // the listener waits for it.
        if (textureView.isAvailable) {
            openCamera()
        } else {
            textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                // Size changes are ignored, so the preview size picked in openCamera stays fixed
                // until the camera is reopened.
                override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) = openCamera()
                override fun onSurfaceTextureSizeChanged(
                    surface: SurfaceTexture,
                    width: Int,
                    height: Int
                ) = Unit

                override fun onSurfaceTextureUpdated(surface: SurfaceTexture) = Unit
                // Returning true lets the TextureView release the SurfaceTexture itself.
                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean = true
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The camera closes before the thread stops, while its handler can still take callbacks.
        closeCamera()
        stopBackgroundThread()
    }

    private fun closeCamera() {
        cameraDevice?.close()
        imageReader?.close()
        closeCaptureSession()
        // startPreview makes a new one for the next camera.
        previewSurface?.release()
        // A null cameraDevice is what takePicture and onTakePictureClick check to decide whether a
        // camera is open; takePicture also needs a session.
        cameraDevice = null
    }

    private fun handlerPost(task: Runnable) {
        // Does nothing when no handler exists, that is, outside onResume to onPause.
        backgroundHandler?.post(task)
    }

    private fun startBackgroundThread() {
        backgroundThread = HandlerThread("CameraThread")
        backgroundThread?.start()
        backgroundHandler = Handler(backgroundThread!!.looper)
    }

    private fun stopBackgroundThread() {
        // quitSafely lets messages already due run, and join waits for the thread to end; if
        // interrupted, both fields keep their old values.
        backgroundThread?.quitSafely()
        try {
            backgroundThread?.join()
            backgroundThread = null
            backgroundHandler = null
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    // 设置相机成像宽高，并打开相机
    @SuppressLint("MissingPermission")
    private fun openCamera() {
        // Without CAMERA permission, only a toast is shown and no camera is opened.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED
        ) {
            ToastUtil.show(requireActivity(), context?.resources?.getString(R.string.open_camera_error))
            return
        }
        try {
            // Only the first camera that matches lensFacing and has a stream configuration map is
            // opened; if none matches, nothing is opened.
            for (cameraId in cameraManager!!.cameraIdList) {
                cameraCharacteristics = cameraManager?.getCameraCharacteristics(cameraId)

                if (cameraCharacteristics?.get(CameraCharacteristics.LENS_FACING) != lensFacing) {
                    continue
                }
                // The sensor's mount angle; if it is missing, 0 is used.
                sensorOrientation = cameraCharacteristics!![CameraCharacteristics.SENSOR_ORIENTATION] ?: 0

                // 计算相机预览尺寸
                val windowManager = activity?.windowManager
                val displayPoint = Point()
                val display = windowManager?.defaultDisplay
                display?.getRealSize(displayPoint)
                displayRotation = display?.rotation ?: 0
                var deviceWidth = displayPoint.x; var deviceHeight = displayPoint.y
                // For example, a portrait display of 1080x2400 at ROTATION_0 with a sensor at 90
                // gives 2400x1080, matching the sensor's landscape size lists.
                if (isRotationSwapped(displayRotation, sensorOrientation)) {
                    deviceWidth = displayPoint.y; deviceHeight = displayPoint.x
                }

                activeArraySize = cameraCharacteristics!![
                    CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE]

                // 计算相机成像尺寸
                val configMap =
                    cameraCharacteristics?.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP) ?: continue
                // Picks the TextureView output size that fits inside the swapped display and is
                // closest in aspect ratio to the active array.
                previewSize = chooseOptimalSize(configMap.getOutputSizes(SurfaceTexture::class.java),
                    deviceWidth, deviceHeight, Size(activeArraySize!!.width(), activeArraySize!!.height()))
                // The JPEG size shares the preview's exact aspect ratio, so the still frames the
                // same view as the preview.
                val capSize = chooseMatchingAspectSize(
                    configMap.getOutputSizes(ImageFormat.JPEG), previewSize!!)
                // Up to two images can be held at once; the listener re-posts processImage to the
                // same background handler instead of reading inline.
                imageReader = ImageReader.newInstance(capSize.width, capSize.height, ImageFormat.JPEG, 2)
                imageReader?.setOnImageAvailableListener({ reader: ImageReader ->
                    handlerPost { processImage(reader) }
                }, backgroundHandler)

                // 设置 TextureView 成像方向
                when (resources.configuration.orientation) {
                    // Preview sizes are landscape; in portrait, height and width are passed
                    // swapped so the view keeps the upright ratio.
                    Configuration.ORIENTATION_LANDSCAPE ->
                        textureView.setAspectRatio(previewSize!!.width, previewSize!!.height)
                    else -> textureView.setAspectRatio(previewSize!!.height, previewSize!!.width)
                }
                cameraManager!!.openCamera(cameraId, object : CameraDevice.StateCallback() {
                    override fun onOpened(camera: CameraDevice) {
                        cameraDevice = camera
                        // startPreview runs 100 ms later through handler.postDelayed, not at once
                        // on the camera thread.
                        cameraDevice?.let { handler.postDelayed({ startPreview() }, 100) }
                    }

                    override fun onDisconnected(camera: CameraDevice) {
                        camera.close()
                        cameraDevice = null
                    }

                    // Unlike a disconnect, an error also finishes the hosting activity.
                    override fun onError(camera: CameraDevice, error: Int) {
                        camera.close()
                        cameraDevice = null
                        activity?.finish()
                    }
                }, backgroundHandler)
                // Returning here stops the loop, so at most one camera is opened per call.
                return
            }
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        } catch (e: SecurityException) {
            ToastUtil.show(requireActivity(), context?.resources?.getString(R.string.open_camera_error))
        }
    }

    private fun startPreview() {
        // Any earlier session is closed before a new one is built on fresh surfaces.
        closeCaptureSession()
        val texture = textureView.surfaceTexture
        // Sets the texture's buffer to previewSize so camera frames arrive at the chosen size.
        texture!!.setDefaultBufferSize(previewSize!!.width, previewSize!!.height)
        previewSurface = Surface(texture)
        imageSurface = imageReader?.surface
        // Guards against the camera closing between onOpened and this delayed run.
        if (cameraDevice == null) return
        try {
            previewRequestBuilder =
                cameraDevice?.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
            // The repeating preview targets only previewSurface, so the reader gets a frame only
            // when takePicture sends its still request.
            previewRequestBuilder?.addTarget(previewSurface!!)
            cameraDevice!!.createCaptureSession(mutableListOf(previewSurface, imageSurface), object : CameraCaptureSession.StateCallback() {
                override fun onConfigured(session: CameraCaptureSession) {
                    captureSession = session
                    // 自动控制模式
                    previewRequestBuilder?.set(
                        CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO)
                    // 设置预览帧率范围
                    previewRequestBuilder?.set(
                        CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, chooseFpsRange())
                    try {
                        // Keeps frames streaming into the TextureView until the session is closed.
                        captureSession?.setRepeatingRequest(
                            previewRequestBuilder!!.build(), captureCallback, backgroundHandler)
                    } catch (e: CameraAccessException) {
                        e.printStackTrace()
                    }
                }

                // A failed configuration leaves captureSession null, so takePicture returns
                // without capturing.
                override fun onConfigureFailed(session: CameraCaptureSession) {}
            }, backgroundHandler)
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }
    }

    private fun closeCaptureSession() {
        captureSession?.close()
        captureSession = null
    }

    private fun enableButtons() {
        btnAlbum.isEnabled = true
        btnReverse.isEnabled = true
        btnTakePicture.isEnabled = true
    }

    private fun disableButtons() {
        btnAlbum.isEnabled = false
        btnReverse.isEnabled = false
        btnTakePicture.isEnabled = false
    }

    private fun switchCamera() {
        // Buttons are disabled during the swap and re-enabled as soon as openCamera returns,
        // before the new preview starts.
        disableButtons()
        val oldLensFacing = lensFacing
        lensFacing = if (oldLensFacing == LENS_FACING_BACK) {
            LENS_FACING_FRONT
        } else {
            LENS_FACING_BACK
        }
        closeCamera()
        openCamera()
        enableButtons()
    }

    // 拍摄照片
    private fun takePicture() {
        try {
            // All are needed: the request targets imageSurface on the session configured in
            // startPreview.
            if (cameraDevice == null || imageSurface == null || captureSession == null) return
            // The loading and disabled buttons are undone in processImage, in the catch below, or,
            // after a successful cutout, in onRemoveBgResult.
            showLoading("")
            disableButtons()
            captureRequestBuilder = cameraDevice?.createCaptureRequest(
                CameraDevice.TEMPLATE_STILL_CAPTURE)
            captureRequestBuilder?.addTarget(imageSurface!!)
            // 自动对焦
            captureRequestBuilder?.set(CaptureRequest.CONTROL_AF_MODE,
                CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
            // 设置帧率范围
            captureRequestBuilder?.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,
                chooseFpsRange())
            // Read fresh at capture time, shadowing the field saved in openCamera, so the JPEG
            // follows the current rotation.
            val displayRotation = activity?.windowManager?.defaultDisplay?.rotation ?: 0
            captureRequestBuilder?.set(
                CaptureRequest.JPEG_ORIENTATION,
                getJpegOrientation(displayRotation)
            )
            // Completion is ignored by captureCallback; the image arrives through the ImageReader
            // listener.
            captureSession?.capture(
                captureRequestBuilder!!.build(), captureCallback, backgroundHandler)
        } catch (e: CameraAccessException) {
            e.printStackTrace()
            // On failure, the loading and buttons are restored at once, since no image will
            // arrive.
            dismissLoading()
            enableButtons()
        }
    }

    // 保存图片文件，给 AI 抠图使用
    private fun processImage(reader: ImageReader) {
        // Runs on the background thread; the image must be closed so the reader, limited to two
        // images, can accept more.
        val image = reader.acquireNextImage()
        val buffer = image.planes[0].buffer
        val bytes = ByteArray(buffer.remaining())
        // A JPEG image has a single plane, so plane 0 holds the whole encoded file.
        buffer[bytes]
        // The millisecond timestamp names each capture; takeIf yields null when the write fails.
        val file = File(StorageDirs.imageDir, "idphoto_${System.currentTimeMillis()}.jpg")
            .takeIf { FileIOUtils.writeFileFromBytesByStream(it, bytes) }
        // Closed right after the bytes are copied, before any file work or tracking.
        image.close()
        // If saving fails, no cutout starts, the loading closes and the buttons are re-enabled.
        if (file != null) {
            EventTracker.trackEvent(requireContext(), "IDPhoto", "PhotoSource",
                if (lensFacing == LENS_FACING_FRONT) "Front camera" else "Rear camera")
            cameraVM.aiCutout(file.absolutePath)
        }
        // View updates must run on the main thread, since this method runs on the camera thread.
        activity?.runOnUiThread {
            if (file == null) dismissLoading()
            onCaptureDone()
        }
    }

    /**
     * Buttons come back once the file is handled; the loading stays up until the cutout result
     * arrives.
     */
    private fun onCaptureDone() = enableButtons()

    // 计算图片方向
    private fun getJpegOrientation(deviceOrientation: Int): Int {
        // For devices with orientation of 90, we simply return our mapping from orientations.
        // For devices with orientation of 270, we need to rotate the JPEG 180 degrees.
        return (orientations[deviceOrientation] + sensorOrientation + 270) % 360
    }

    // 计算帧率
    private fun chooseFpsRange(): Range<Int>? {
        // For example, from [15,15], [10,30], [15,30], the first range is taken, then [10,30]
        // replaces it (lower 10 ≤ 15, width 20 > 0), and [15,30] (width 15) does not; the result
        // is [10,30], or null if no range lies within 10–30.
        var range: Range<Int>? = null
        val ranges = cameraCharacteristics?.get(
                CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)
        ranges?.let {
            for (r in it) {
                if (r.lower.toFloat() >= 10 && r.upper.toFloat() <= 30) {
                    if (range == null) range = r
                    else if (r.lower <= 15 && r.upper - r.lower > range!!.upper - range!!.lower)
                        range = r
                }
            }
        }
        return range
    }

    /**
     * True when the display and sensor are a quarter turn apart, for example ROTATION_0 with a
     * sensor at 90 or 270, or ROTATION_90 with a sensor at 0 or 180.
     */
    private fun isRotationSwapped(displayRotation: Int, sensorOrientation: Int): Boolean
        = when (displayRotation) {
            Surface.ROTATION_0, Surface.ROTATION_180 -> sensorOrientation == 90 || sensorOrientation == 270
            Surface.ROTATION_90, Surface.ROTATION_270 -> sensorOrientation == 0 || sensorOrientation == 180
            else -> false
        }

    private fun chooseOptimalSize(choices: Array<Size>, deviceWidth: Int, deviceHeight: Int,
                                  frameSize: Size): Size? {
        // For example, an active array of 4000x3000 gives 1.333; among fitting choices, 1920x1080
        // is 0.444 off and 1440x1080 matches exactly.
        val ratio = frameSize.width.toFloat() / frameSize.height.toFloat()
        var selectSize: Size? = null
        var minRatio = -1f
        choices.filterTo(ArrayList())
            { it.width <= deviceWidth && it.height <= deviceHeight }
            .forEach {
                it?.let {
                    val choiceRatio = Math.abs(it.width.toFloat() / it.height.toFloat() - ratio)
                    // The first exact match in choices order is returned at once; with no exact
                    // match, ties keep the earlier size.
                    if (choiceRatio == 0f) return it
                    if (minRatio == -1f || choiceRatio < minRatio) {
                        selectSize = it
                        minRatio = choiceRatio
                    }
                }
            }

        // Null when no choice fits inside the device size.
        return selectSize
    }

    private fun chooseMatchingAspectSize(choices: Array<Size>, previewSize: Size): Size {
        val suitableSizes = mutableListOf<Size>()
        for (size in choices)
            // Cross-multiplying compares ratios in integers; 4000x3000 against 1440x1080 gives
            // 4000*1080 = 3000*1440 = 4,320,000, so it matches.
            if (size.width * previewSize.height == size.height * previewSize.width)
                suitableSizes.add(size)
        // The comparator puts larger areas first, so index 0 is the largest matching JPEG size.
        suitableSizes.sortWith { o1, o2 -> compareSizesByArea(o1, o2) }
        // With no exact ratio match, it falls back to the first size the camera lists.
        return if (suitableSizes.isNotEmpty()) suitableSizes[0] else choices[0]
    }

    /**
     * Returns the sign of o2's area minus o1's, so a larger o2 sorts it ahead of o1.
     */
    private fun compareSizesByArea(o1: Size, o2: Size) = (o2.width
            * o2.height - o1.width * o1.height).toLong()
            .sign
}

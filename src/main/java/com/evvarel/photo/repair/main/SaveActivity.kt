/*
 * Shows a before/after comparison of a processed photo and saves the result to the gallery.
 * setupContent reads the image paths and flags from the intent and swaps in generated bitmaps for
 * any image that fails to load. It then scales both images to the preview area and hands them to
 * the compare view. The save button is throttled through a shared click timestamp, logs an event
 * for the handler type and checks storage permission. It then writes the processed bitmap as PNG,
 * or shows the failure dialog when a generated bitmap replaced it. The back button may first show
 * a one-time close tip.
 */
package com.evvarel.photo.repair.main

import com.blankj.utilcode.util.ImageUtils
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.blankj.utilcode.util.ToastUtils
import com.evvarel.photo.repair.R
import com.evvarel.photo.repair.main.widget.TpisDilogNoTitle
import com.dalnonia.base.component.BaseActivity
import com.dalnonia.base.dialog.BaseDialog
import unnamed.ClickThrottle
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ScreenUtils
import unnamed.EventTracker
import unnamed.HandlerType
import unnamed.ImageCompareView
import unnamed.ImageFileSaver
import unnamed.PermissionHelper
import com.blankj.utilcode.util.SPUtils
import unnamed.ToastUtil

class SaveActivity : BaseActivity() {

    private lateinit var mBackBtn: ImageButton
    private lateinit var mSaveBtn: TextView
    private lateinit var mTitleTv: TextView
    private lateinit var previewCompareViewBox: ImageCompareView
    /**
     * Built on first use and then reused, so repeated back presses show the same dialog instance.
     */
    private var privacyDialog: TpisDilogNoTitle? = null
    /**
     * Read from the "needsave" extra, defaulting to true; when true a save logs a per-type event,
     * when false it logs History success or failure events instead.
     */
    private var needSave = false
    /**
     * Overwritten from the "handlertype" extra in setupContent and used only to choose which Save
     * event name is logged.
     */
    private var handlerType: HandlerType = HandlerType.FACE_REPAIR

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLightStatusBar(true)
        setContentView(R.layout.activity_save)

        mBackBtn = findViewById(R.id.save_back_btn)
        mSaveBtn = findViewById(R.id.save_to_phone_btn)
        mTitleTv = findViewById(R.id.save_top_title)
        previewCompareViewBox = findViewById(R.id.compare_view)
        setupContent()
    }

    /**
     * Builds a substitute image of the given size, filled with the frambg colour, with the icon
     * scaled to a quarter of the width at its own aspect ratio and centred vertically. The icon
     * sits centred in the left half when hasWatermark is true and in the right half otherwise. For
     * example, width 800 gives an icon 200 wide at x = 200 - 100 = 100, or 500 for the right half.
     */
    private fun createWatermarkedBitmap(width: Int, height: Int, hasWatermark: Boolean): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
        bitmap.eraseColor(resources.getColor(R.color.frambg))
        val watermark = BitmapFactory.decodeResource(resources, R.mipmap.icon_photo_lost)
        val scaledWatermark = Bitmap.createScaledBitmap(
            watermark,
            bitmap.width / 4,
            ((watermark.height * (bitmap.width / 4)).toDouble() / watermark.width).toInt(),
            false
        )
        var x = bitmap.width / 4 - scaledWatermark.width / 2
        if (!hasWatermark) {
            x += bitmap.width / 2
        }

        // The final true tells ImageUtils to recycle the source background bitmap once the icon is
        // drawn; 255 draws the icon fully opaque.
        val container: Bitmap = ImageUtils.addImageWatermark(
            bitmap, scaledWatermark, x, bitmap.height / 2 - scaledWatermark.height / 2, 255,
            true
        )
        return container
    }

    /**
     * Confirming stores fistclose=false so the tip never shows again, then closes the screen;
     * cancelling only dismisses the dialog and stays.
     */
    private fun showPrivacyDialog() {
        if (privacyDialog == null) {
            val title = resources.getString(R.string.tips)
            val content = resources.getString(R.string.closetips)
            val confirm = resources.getString(R.string.ikown)
            privacyDialog = TpisDilogNoTitle(
                title, content, confirm, "", object : TpisDilogNoTitle.OkCancelCallback {
                    override fun onCancel() {
                        privacyDialog?.dismiss()
                    }

                    override fun onOk() {
                        SPUtils.getInstance("nxz").put("fistclose", false)
                        privacyDialog?.dismiss()
                        finish()
                    }
                }
            )
        }
        privacyDialog?.show(supportFragmentManager, "privacy")
    }

    /**
     * Called only when a substitute stands in for the result, since there is then no real image to
     * write.
     */
    private fun showSaveFailedDialog() {
        val dialogView = View.inflate(this, R.layout.dialog_save_fail, null)
        val dialog = BaseDialog.DialogBuilder(this)
            .setContentView(dialogView)
            .setCanceledOnTouchOutside(false)
            .build()
        dialogView.findViewById<TextView>(R.id.btn_save_fail)
            .setOnClickListener { dialog.dismiss() }
        dialog.show()
    }


    private fun setupContent() {

        // Defaults to true, so the close tip keeps appearing until it has been confirmed once.
        val showCloseTips = SPUtils.getInstance("nxz")
            .getBoolean("fistclose", true)
        val isHistory = intent.getBooleanExtra("isHistory", false)
        mBackBtn.setOnClickListener {
            // When opened from history, the back button always closes directly.
            if (showCloseTips && !isHistory) {
                showPrivacyDialog()
            } else {
                finish()
            }
        }
        // The intent must carry "handlertype"; a null here fails the cast to the non-null
        // HandlerType.
        handlerType = intent.getSerializableExtra("handlertype") as HandlerType
        mTitleTv.text = intent.getStringExtra("title")
        // Set whenever the processed image had to be generated, which makes saving show the
        // failure dialog instead of writing a file.
        var repairLost = false
        val oldImagePath = intent.getStringExtra("oldImagePath")
        val newImagePath = intent.getStringExtra("newImagePath")
        var oldImage: Bitmap? = ImageUtils.getBitmap(oldImagePath)
        var newBitmap = BitmapFactory.decodeFile(newImagePath)
        // Available preview width: screen width minus a 20dp margin on each side.
        var previewSize = ScreenUtils.getScreenWidth() - SizeUtils.dp2px(20f) * 2

        // Only the original failed to load, so a left-icon substitute is built whose longer side
        // is 480dp. For example, if 480dp is 960px, a 1200x600 result gives a ratio of 0.8 and a
        // 960x480 substitute.
        if (oldImage == null && newBitmap != null) {
            val ratio =
                (if (newBitmap.width > newBitmap.height) SizeUtils.dp2px(480f)
                    .toFloat() / newBitmap.width else SizeUtils.dp2px(
                    480f
                )
                    .toFloat() / newBitmap.height)
            oldImage = createWatermarkedBitmap(
                (newBitmap.width * ratio).toInt(),
                (newBitmap.height * ratio).toInt(), true
            )
        }

        // Only the result failed, so it is replaced by a right-icon substitute sized from the
        // original the same way, and the repair is marked lost.
        if (oldImage != null && newBitmap == null) {
            val ratio =
                (if (oldImage.width > oldImage.height) SizeUtils.dp2px(480f)
                    .toFloat() / oldImage.width else SizeUtils.dp2px(
                    480f
                )
                    .toFloat() / oldImage.height)
            newBitmap = createWatermarkedBitmap(
                (oldImage.width * ratio).toInt(),
                (oldImage.height * ratio).toInt(), false
            )
            repairLost = true
        }

        // Neither image loaded, so both become previewSize by 480dp substitutes with the icon on
        // opposite sides.
        if (oldImage == null && newBitmap == null) {
            oldImage = createWatermarkedBitmap(previewSize, SizeUtils.dp2px(480f), true)
            newBitmap = createWatermarkedBitmap(previewSize, SizeUtils.dp2px(480f), false)
            repairLost = true
        }

        // Fits the original to the preview width, then caps the height at 480dp and shrinks the
        // width to match. For example, previewSize 1000 and an 800x1200 original give a height of
        // 1500; if 480dp is 960px, the height drops to 960 and the width to 960*800/1200 = 640.
        var previewWidth = oldImage!!.width
        var previewHeight = oldImage.height
        previewHeight = (previewSize * previewHeight.toDouble() / previewWidth).toInt()
        previewWidth = previewSize
        if (previewHeight > SizeUtils.dp2px(480f)) {
            previewHeight = SizeUtils.dp2px(480f)
            previewWidth =
                (previewHeight * oldImage.width.toDouble() / oldImage.height).toInt()
        }
        // Cross-multiplying the sizes compares aspect ratios without division; equal ratios let
        // the result be scaled to exactly the preview size.
        if (oldImage.width * newBitmap.height == oldImage.height * newBitmap.width) {
            newBitmap = Bitmap.createScaledBitmap(
                newBitmap,
                previewWidth,
                previewHeight,
                false
            )
        } else {
            // The ratios differ, so the result keeps its own ratio. It matches the preview width
            // for a portrait original, or the preview height otherwise, and the compare view is
            // told the sizes differ. For example, a 640x960 preview and a 1000x1000 result give
            // 640x640.
            var tempBigWidth = previewWidth;
            var tempBigHeight = previewHeight;
            if (oldImage.width < oldImage.height) {
                tempBigHeight = (previewWidth.toDouble() * newBitmap.height / newBitmap.width).toInt();
            } else {
                tempBigWidth = (previewHeight.toDouble() * newBitmap.width / newBitmap.height).toInt();
            }

            newBitmap = Bitmap.createScaledBitmap(newBitmap, tempBigWidth, tempBigHeight, false)
            previewCompareViewBox.setRatioDifferent(true)
        }

        // Scaled last because the branches above still read the original's unscaled dimensions.
        oldImage =
            Bitmap.createScaledBitmap(oldImage, previewWidth, previewHeight, false)

        previewCompareViewBox.setImages(newBitmap, oldImage, false)




        needSave = intent.getBooleanExtra("needsave", true)
        mSaveBtn.setOnClickListener {
            // Ignore clicks that come within the throttle interval
            if (System.currentTimeMillis() - ClickThrottle.lastClickTime < ClickThrottle.interval) {
                return@setOnClickListener
            }
            if (needSave) {
                // Each listed handler type logs a Save event under its own label; any other type
                // logs nothing.
                when (handlerType) {
                    HandlerType.FACE_REPAIR -> EventTracker.trackEvent(
                        this,
                        "MainFunction",
                        "FaceRepair",
                        "Save"
                    )

                    HandlerType.FACE_CARTOON -> EventTracker.trackEvent(
                        this,
                        "MainFunction",
                        "FaceCartoon",
                        "Save"
                    )

                    HandlerType.PHOTO_COLOR -> EventTracker.trackEvent(
                        this,
                        "MainFunction",
                        "AddColor",
                        "Save"
                    )

                    HandlerType.Face3D -> EventTracker.trackEvent(this, "MainFunction", "Face3D", "Save")
                    HandlerType.HandDrawn -> EventTracker.trackEvent(
                        this,
                        "MainFunction",
                        "HandDrawn",
                        "Save"
                    )

                    HandlerType.PencilStyle -> EventTracker.trackEvent(
                        this,
                        "MainFunction",
                        "PencilStyle",
                        "Save"
                    )

                    HandlerType.FaceArt -> EventTracker.trackEvent(
                        this,
                        "MainFunction",
                        "FaceArt",
                        "Save"
                    )

                    HandlerType.FaceSketch -> EventTracker.trackEvent(
                        this,
                        "MainFunction",
                        "FaceSketch",
                        "Save"
                    )

                    HandlerType.AUTO_BEAUTY -> EventTracker.trackEvent(
                        this,
                        "MainFunction",
                        "FaceBeauty",
                        "Save"
                    )

                    else -> {}
                }

            }
            if (PermissionHelper.requestStoragePermissions(this)) {
                if (repairLost) {
                    showSaveFailedDialog()
                    // History saves, where needsave is false, log their outcome under
                    // OtherFunction instead of a per-type Save event.
                    if (!needSave) {
                        EventTracker.trackEvent(this, "OtherFunction", "History", "SaveFailed")
                    }

                } else {

                    // Writes the preview-sized bitmap, not the file it came from. PNG is lossless,
                    // so the quality of 100 has no effect. A null path means the write failed.
                    val newpath = ImageFileSaver.saveToGallery(
                        newBitmap,
                        Bitmap.CompressFormat.PNG, 100
                    )
                    if (newpath != null) {
                        val dialogView =
                            View.inflate(this, R.layout.dialog_save_success, null)
                        val dialog = BaseDialog.DialogBuilder(this)
                            .setContentView(dialogView)
                            .setCanceledOnTouchOutside(false)
                            .build()
                        dialogView.findViewById<TextView>(R.id.btn_save_success)
                            .setOnClickListener { dialog.dismiss() }
                        dialog.show()
                        if (!needSave) {
                            EventTracker.trackEvent(this, "OtherFunction", "History", "SaveSuccess")
                        }
                    } else {
                        ToastUtils.showShort(
                            resources.getString(R.string.save_fail)
                        )
                        if (!needSave) {
                            EventTracker.trackEvent(this, "OtherFunction", "History", "SaveFailed")
                        }
                    }
                }
            } else {
                requestStoragePermission()
            }
            // Updated after every handled click, including clicks that only led to the permission
            // tip, so the throttle applies to those as well.
            ClickThrottle.lastClickTime = System.currentTimeMillis()
        }

    }

    /**
     * Shows the settings tip as soon as either permission reports that no rationale should be
     * shown, then returns; when both report a rationale, nothing is shown.
     */
    private fun requestStoragePermission() {
        val permissions: Array<String> =
            arrayOf<String>(
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"
            )
        for (permission in permissions) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                ToastUtil.show(
                    this,
                    resources.getString(R.string.storage_permission_setting_tips)
                )
                return
            }
        }
    }
}

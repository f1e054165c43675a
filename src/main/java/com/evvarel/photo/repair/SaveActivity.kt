/*
 * Shows a processing result next to its source image and saves the result to the gallery. initView
 * reads both image paths and replaces any image that fails to load with a black placeholder
 * carrying a lost-photo icon. It sizes the compare view to fit the screen, and it sets repairLost
 * when the result itself had to be replaced. The save click is throttled through the shared
 * ClickThrottle timestamp. It needs storage permission, then either writes a PNG or shows a
 * failure dialog, and needSave decides which analytics events are sent. On the back button, the
 * screen closes at once or first shows a tip dialog whose OK stores "fistclose" as false in the
 * "nxz" preferences.
 */
package com.evvarel.photo.repair

import com.blankj.utilcode.util.ImageUtils
import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.blankj.utilcode.util.ToastUtils
import com.efs.sdk.base.core.util.PackageUtil
import unnamed.ImageCompareView
import unnamed.ImageFileSaver
import com.evvarel.photo.repair.main.widget.TpisDilogNoTitle
import com.dalnonia.base.component.BaseActivity
import com.dalnonia.base.dialog.BaseDialog
import unnamed.ClickThrottle
import com.blankj.utilcode.util.SizeUtils
import unnamed.EventTracker
import unnamed.HandlerType
import unnamed.PermissionHelper
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SPUtils

class SaveActivity : BaseActivity() {
    private lateinit var backButton: ImageButton
    private lateinit var compareView: ImageCompareView
    private lateinit var saveButton: TextView
    private lateinit var titleTextView: TextView
    /**
     * Created on the first back click that needs it and reused for later ones.
     */
    private var privacyDialog: TpisDilogNoTitle? = null

    /**
     * Read from "needsave" at the end of initView. When true, a Save event is sent per mode; when
     * false, History save outcomes are sent instead.
     */
    var needSave: Boolean = false
    var handlerType: HandlerType = HandlerType.FACE_REPAIR

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setLightStatusBar(true)
        setContentView(R.layout.activity_save)
        backButton = findViewById<ImageButton>(R.id.save_back_btn)
        compareView = findViewById<ImageCompareView>(R.id.compare_view)
        saveButton = findViewById<TextView>(R.id.save_to_phone_btn)
        titleTextView = findViewById<TextView>(R.id.save_top_title)
        initView()
    }

    private fun initView() {
        // Read once and captured by the back listener; it defaults to true when nothing has been
        // stored.
        val isFirstClose =
            SPUtils.getInstance("nxz").getBoolean("fistclose", true)
        val isFromHistory = intent.getBooleanExtra("isHistory", false)
        backButton.setOnClickListener { onBackClick(isFirstClose,isFromHistory,this,it) }

        handlerType = intent.getSerializableExtra("handlertype") as HandlerType
        titleTextView.text = when (handlerType) {
            HandlerType.FACE_REPAIR -> titleTextView.resources.getString(R.string.main_repair_text)
            HandlerType.PHOTO_COLOR -> titleTextView.resources.getString(R.string.main_color_text)
            HandlerType.FACE_CARTOON -> titleTextView.resources.getString(R.string.main_cartoon_text)
            else -> ""
        }

        // True when the displayed result is a placeholder. A save click then shows the failure
        // dialog instead of writing a file.
        var repairLost = false
        val oldImagePath = intent.getStringExtra("oldImagePath")
        val newImagePath = intent.getStringExtra("newImagePath")
        var oldBitmap: Bitmap? = ImageUtils.getBitmap(oldImagePath)
        var newBitmap: Bitmap? = BitmapFactory.decodeFile(newImagePath)
        // Preview width is the screen width minus a 20 dp margin on each side.
        var width = ScreenUtils.getScreenWidth() - SizeUtils.dp2px(20f) * 2

        // A missing source becomes a placeholder the size of the result, with the icon in its left
        // half.
        if (oldBitmap == null) {
            oldBitmap = newBitmap?.let { createWatermarkedBitmap(it.width, it.height, true) }
        }

        // A result that fails to load while the source loaded becomes a right-half placeholder of
        // the source's size.
        if (oldBitmap != null && newBitmap == null) {
            newBitmap = createWatermarkedBitmap(oldBitmap.width, oldBitmap.height, false)
            repairLost = true
        }

        // When both fail, each becomes a placeholder of the preview width by 480 dp.
        if (oldBitmap == null && newBitmap == null) {
            oldBitmap = createWatermarkedBitmap(width, SizeUtils.dp2px(480f), true)
            newBitmap = createWatermarkedBitmap(width, SizeUtils.dp2px(480f), false)
            repairLost = true
        }

        // Height keeps the result's aspect ratio at full preview width. Width 1000 px and a
        // 800x1200 result give 1500. At density 3 the 480 dp cap is 1440 px, so height becomes
        // 1440 and width 1440*800/1200 = 960.
        var height = (width * newBitmap!!.height.toDouble() / newBitmap!!.width).toInt()
        val previewContainer = findViewById<View>(R.id.compare_view)

        if (height > SizeUtils.dp2px(480f)) {
            height = SizeUtils.dp2px(480f)
            width = (height * newBitmap!!.width.toDouble() / newBitmap!!.height).toInt()
        }

        // If 142 dp of other content, plus the preview and the navigation bar, would exceed the
        // screen height, the view gets the exact preview size, centred horizontally. Otherwise it
        // gets a box of preview width by 480 dp, centred. The bitmaps are scaled to the computed
        // height in both cases.
        if (SizeUtils.dp2px(142f) + height + getNavigationBarHeight(this) > ScreenUtils.getScreenHeight()) {
            val layoutParams = LinearLayout.LayoutParams(width, height)
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL
            previewContainer.layoutParams = layoutParams
        } else {
            val layoutParams = LinearLayout.LayoutParams(width, SizeUtils.dp2px(480f))
            layoutParams.gravity = Gravity.CENTER
            previewContainer.layoutParams = layoutParams
        }

        // Both images are scaled to the same size so the compare view lines them up, and the
        // result is passed first.
        oldBitmap = Bitmap.createScaledBitmap(oldBitmap!!, width, height, false)
        newBitmap = Bitmap.createScaledBitmap(newBitmap!!, width, height, false)
        compareView.setImages(newBitmap!!, oldBitmap, false)
        needSave = intent.getBooleanExtra("needsave", false)
        saveButton.setOnClickListener { onSaveClick(this,repairLost,newBitmap,it) }
    }

    /**
     * Draws a black RGB_565 canvas of the given size. The lost-photo icon is scaled to a quarter
     * of the width, keeping its aspect ratio, and centred vertically. For width 800 the icon is
     * 200 wide and left is 200-100 = 100, centring it at 200 in the left half; the right variant
     * adds 400, centring it at 600.
     */
    private fun createWatermarkedBitmap(width: Int, height: Int, watermarkLeft: Boolean): Bitmap {
        var watermarkBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565).apply {
            eraseColor(resources.getColor(R.color.black))
        }
        val rawBitmap = BitmapFactory.decodeResource(resources, R.mipmap.icon_photo_lost)
        val scaledWidth = watermarkBitmap!!.width / 4
        val scaledHeight = ((rawBitmap.height * scaledWidth).toDouble() / rawBitmap.width).toInt()
        val scaledBitmap = Bitmap.createScaledBitmap(rawBitmap, scaledWidth, scaledHeight, false)
        val left = watermarkBitmap!!.width / 4 - scaledBitmap.width / 2
        return ImageUtils.addImageWatermark(
            watermarkBitmap,
            scaledBitmap,
            if (watermarkLeft) left else (left + watermarkBitmap!!.width / 2),
            watermarkBitmap!!.height / 2 - scaledBitmap.height / 2,
            255,
            true
        )
    }

    /**
     * Reads the platform dimen "navigation_bar_height". A missing resource leaves -1, and any
     * value under 100 px, including that -1, is returned as 0.
     */
    private fun getNavigationBarHeight(context: Context): Int {
        val resources = context.resources
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        var height = -1
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId)
        }
        return if (height < 100) 0 else height
    }

    private fun onBackClick(isFirstClose: Boolean, isFromHistory: Boolean, context: Context, view: View) {
        // Closes directly once the tip has been acknowledged or when the screen was opened from
        // history; otherwise the tip dialog decides.
        if (!isFirstClose || isFromHistory) {
            finish()
        } else {
            showPrivacyDialog()
        }
    }

    private fun onSaveClick(context: Context, repairLost: Boolean, newBitmap: Bitmap?, view: View) {
        // Uses the same shared throttle timestamp as the repair button on the demo screen.
        if (System.currentTimeMillis() - ClickThrottle.lastClickTime >= ClickThrottle.interval) {
            if (needSave) {
                when (handlerType) {
                    HandlerType.FACE_REPAIR -> EventTracker.trackEvent(context, "MainFunction", "FaceRepair", "Save")
                    HandlerType.PHOTO_COLOR -> EventTracker.trackEvent(context, "MainFunction", "AddColor", "Save")
                    HandlerType.FACE_CARTOON -> EventTracker.trackEvent(context, "MainFunction", "FaceCartoon", "Save")
                    else -> {}
                }
            }

            // Without permission nothing is saved on this click; the request runs and the user has
            // to tap save again.
            if (PermissionHelper.hasStoragePermissions(this)) {
                if (repairLost) {
                    showSaveFailedDialog()
                    if (!needSave) {
                        EventTracker.trackEvent(context, "OtherFunction", "History", "SaveFailed")
                    }
                } else {
                    // Saves as PNG at quality 100; a null URI counts as a failed save.
                    val savedUri = ImageFileSaver.saveToGallery(newBitmap!!, Bitmap.CompressFormat.PNG, 100)
                    if (savedUri != null) {
                        ToastUtils.showShort(resources.getString(R.string.save_success))
                        if (!needSave) {
                            EventTracker.trackEvent(context, "OtherFunction", "History", "SaveSuccess")
                        }
                    } else {
                        ToastUtils.showShort(resources.getString(R.string.save_fail))
                        if (!needSave) {
                            EventTracker.trackEvent(context, "OtherFunction", "History", "SaveFailed")
                        }
                    }
                }
            } else {
                requestStoragePermission()
            }
            ClickThrottle.lastClickTime = System.currentTimeMillis()
        }
    }

    private fun showSaveFailedDialog() {
        val dialogView = View.inflate(this, R.layout.dialog_save_fail, null)
        val dialog = BaseDialog.DialogBuilder(this).setContentView(dialogView).setCancelable(false).build()
        dialogView.findViewById<TextView>(R.id.btn_save_fail).setOnClickListener { view -> dismissDialog(dialog,view) }
        dialog.show()
    }

    private fun dismissDialog(dialog: BaseDialog, view: View) {
        dialog!!.dismiss()
    }

    private fun requestStoragePermission() {
        val permissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        for (permission in permissions) {
            // Settings only once the system was asked before and will not ask again.
            if (PermissionHelper.getPermissionState(this) != 0 && !ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                val dialogView = View.inflate(this, R.layout.dialog_goto_permission_setting, null)
                val dialog = BaseDialog.DialogBuilder(this).setContentView(dialogView).setCancelable(false).build()
                dialogView.findViewById<TextView>(R.id.btn_goto_setting_permission_ok).setOnClickListener { view -> showPermissionSettings(this,dialog,view) }
                dialog.show()
                return
            }
        }
        // The state is recorded before the system prompt so that later calls can take the settings
        // branch above.
        PermissionHelper.savePermissionState(this)
        PermissionHelper.requestStoragePermissions(this)
    }

    private fun showPermissionSettings(context: Context, dialog: BaseDialog, view: View) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", PackageUtil.getPackageName(context), null)
        startActivity(intent)
        // The settings page is started before the dialog is dismissed.
        dialog!!.dismiss()
    }

    private fun showPrivacyDialog() {
        if (privacyDialog == null) {
            privacyDialog = TpisDilogNoTitle(
                resources.getString(R.string.tips),
                resources.getString(R.string.closetips),
                resources.getString(R.string.ikown),
                "",
                object : TpisDilogNoTitle.OkCancelCallback {
                    // Cancel only hides the tip. The flag is unchanged, so the next back click
                    // shows it again.
                    override fun onCancel() {
                        privacyDialog?.dismiss()
                    }

                    override fun onOk() {
                        // Storing false makes the back listener close directly the next time this
                        // screen is opened.
                        SPUtils.getInstance("nxz").put("fistclose", false)
                        privacyDialog?.dismiss()
                        this@SaveActivity.finish()
                    }
                }
            )
        }
        privacyDialog?.show(supportFragmentManager, "privacy")
    }
}

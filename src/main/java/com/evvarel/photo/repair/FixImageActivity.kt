/*
 * Shows a before/after demo for one of three processing modes, lets the user pick a gallery image,
 * and hands its path and the mode to UploadActivity. onCreate binds the views and then calls
 * initData. initData reads the mode from the "handlertype" extra, fills a three-column demo grid,
 * sets the title, logs an open event and shows the first demo pair through onItemClick(0). The
 * repair button is throttled through the shared ClickThrottle.lastClickTime. It either opens the
 * picker or goes through the storage permission request, and a fully granted result also reaches
 * pickImage through onRequestPermissionsResult. Every handler and onItemClick branch on
 * handlerType, so it must be set before any of them run.
 */
package com.evvarel.photo.repair

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.efs.sdk.base.core.util.PackageUtil
import com.evvarel.photo.repair.main.adapter.DemoShowAdapter
import unnamed.ImageCompareView
import com.dalnonia.base.component.BaseActivity
import com.dalnonia.base.dialog.BaseDialog
import unnamed.ClickThrottle
import unnamed.DemoItem
import com.blankj.utilcode.util.SizeUtils
import unnamed.EventTracker
import unnamed.HandlerType
import unnamed.UriPathResolver
import unnamed.PermissionHelper

class FixImageActivity : BaseActivity(), DemoShowAdapter.OnItemClickListener {
    /**
     * Holds the default only until initData overwrites it from the intent extra.
     */
    private var handlerType: HandlerType = HandlerType.FACE_REPAIR

    private lateinit var backButton: ImageButton
    private lateinit var compareView: ImageCompareView
    private lateinit var titleTextView: TextView
    private lateinit var testShowList: RecyclerView
    private lateinit var repairButton: TextView
    private lateinit var scrollView: ScrollView

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setLightStatusBar(true)
        setContentView(R.layout.activity_fixup)
        backButton = findViewById<ImageButton>(R.id.face_repair_back_btn)
        compareView = findViewById<ImageCompareView>(R.id.compare_view)
        titleTextView = findViewById<TextView>(R.id.face_repair_activity_title)
        testShowList = findViewById<RecyclerView>(R.id.face_repair_test_show_recview)
        repairButton = findViewById<TextView>(R.id.face_repair_btn)
        scrollView = findViewById<ScrollView>(R.id.face_repair_scroll_view)
        // Must run after the lateinit views above are bound, because initData uses all of them.
        initData()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initData() {
        // The launching intent must carry a HandlerType under "handlertype", since the unchecked
        // cast accepts nothing else.
        handlerType = intent.getSerializableExtra("handlertype") as HandlerType
        val staggeredGridLayoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        // GAP_HANDLING_NONE keeps items where they were laid out instead of moving them to close
        // gaps between columns.
        staggeredGridLayoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        testShowList.layoutManager = staggeredGridLayoutManager
        // The adapter starts empty and gets its listener before setList, so every row it then
        // binds reports clicks to onItemClick.
        val demoShowAdapter = DemoShowAdapter(ArrayList<DemoItem>())
        demoShowAdapter.setOnItemClickListener(this)
        testShowList.adapter = demoShowAdapter
        demoShowAdapter.setList(buildDemoItems(handlerType))
        backButton.setOnClickListener { closeOnBack(this,it) }
        // Returning true consumes only the finger-up event, so down and move events still reach
        // the ScrollView and it keeps scrolling; a null event yields false.
        scrollView.setOnTouchListener { view, motionEvent -> this.isActionUp(view,motionEvent) }

        repairButton.setOnClickListener { onRepairClick(this,it) }
        when (handlerType) {
            HandlerType.FACE_REPAIR -> {
                titleTextView.text = resources.getString(R.string.main_repair_text)
                EventTracker.trackEvent(this, "MainFunction", "FaceRepair", "Open")
            }
            HandlerType.FACE_CARTOON -> {
                titleTextView.text = resources.getString(R.string.main_cartoon_text)
                EventTracker.trackEvent(this, "MainFunction", "FaceCartoon", "Open")
            }
            HandlerType.PHOTO_COLOR -> {
                titleTextView.text = resources.getString(R.string.main_color_text)
                EventTracker.trackEvent(this, "MainFunction", "AddColor", "Open")
                // Only the colorize mode hides the privacy-policy row; the other modes leave it
                // visible.
                findViewById<LinearLayout>(R.id.rl_privacy_policy).visibility = View.GONE
            }
            else -> {}
        }

        // Runs after handlerType and the title are set, so the compare view opens on position 0 of
        // the current mode.
        onItemClick(0)
    }

    /**
     * Clicks less than ClickThrottle.interval ms after the last recorded click are ignored. With
     * lastClickTime 1000 and an interval of 500, a click at 1300 is dropped and one at 1500
     * passes. SaveActivity reads and writes the same timestamp.
     */
    private fun onRepairClick(context: Context,view: View) {
        if (System.currentTimeMillis() - ClickThrottle.lastClickTime >= ClickThrottle.interval) {
            when (handlerType) {
                HandlerType.FACE_REPAIR -> EventTracker.trackEvent(context, "MainFunction", "FaceRepair", "AddPhoto")
                HandlerType.FACE_CARTOON -> EventTracker.trackEvent(context, "MainFunction", "FaceCartoon", "AddPhoto")
                HandlerType.PHOTO_COLOR -> EventTracker.trackEvent(context, "MainFunction", "AddColor", "AddPhoto")
                else -> {}
            }

            if (PermissionHelper.hasStoragePermissions(this)) {
                pickImage()
            } else {
                requestStoragePermission()
            }
            // Stamped after either path, so a click that only asks for permission also starts a
            // new throttle window.
            ClickThrottle.lastClickTime = System.currentTimeMillis()
        }
    }

    private fun isActionUp(view: View, motionEvent: MotionEvent?): Boolean {
        return motionEvent?.action == MotionEvent.ACTION_UP
    }

    private fun closeOnBack(context: Context, view: View) {
        finish()
    }

    /**
     * The entry order is the position order that onItemClick maps, and in each mode the first
     * entry carries true. Repair thumbnails use the handled images, while cartoon and color
     * thumbnails use the original images.
     */
    private fun buildDemoItems(handlerType: HandlerType): List<DemoItem> {
        val items = mutableListOf<DemoItem>()
        when (handlerType) {
            HandlerType.FACE_REPAIR -> {
                items.add(DemoItem(R.mipmap.repair_handle_demo_1, true))
                items.add(DemoItem(R.mipmap.repair_handle_demo_2, false))
                items.add(DemoItem(R.mipmap.repair_handle_demo_3, false))
            }
            HandlerType.FACE_CARTOON -> {
                items.add(DemoItem(R.mipmap.cartoon_orignal_demo_1, true))
                items.add(DemoItem(R.mipmap.cartoon_orignal_demo_2, false))
                items.add(DemoItem(R.mipmap.cartoon_orignal_demo_3, false))
            }
            HandlerType.PHOTO_COLOR -> {
                items.add(DemoItem(R.mipmap.color_orignal_demo_1, true))
                items.add(DemoItem(R.mipmap.color_orignal_demo_2, false))
                items.add(DemoItem(R.mipmap.color_orignal_demo_3, false))
            }
            else -> {}
        }
        return items
    }

    /**
     * Positions must follow the order built by buildDemoItems for the same mode. Only 0, 1 and 2
     * are mapped. The handleId image is always passed to setImages first.
     */
    override fun onItemClick(position: Int) {
        // Both ids keep 0 unless one of the mode and position branches below matches.
        var handleId = 0
        var originalId = 0
        when (handlerType) {
            HandlerType.FACE_REPAIR -> when (position) {
                0 -> {
                    handleId = R.mipmap.repair_handle_demo_1
                    originalId = R.mipmap.repair_orignal_demo_1
                }
                1 -> {
                    handleId = R.mipmap.repair_handle_demo_2
                    originalId = R.mipmap.repair_orignal_demo_2
                }
                2 -> {
                    handleId = R.mipmap.repair_handle_demo_3
                    originalId = R.mipmap.repair_orignal_demo_3
                }
            }
            HandlerType.FACE_CARTOON -> when (position) {
                0 -> {
                    handleId = R.mipmap.cartoon_handle_demo_1
                    originalId = R.mipmap.cartoon_orignal_demo_1
                }
                1 -> {
                    handleId = R.mipmap.cartoon_handle_demo_2
                    originalId = R.mipmap.cartoon_orignal_demo_2
                }
                2 -> {
                    handleId = R.mipmap.cartoon_handle_demo_3
                    originalId = R.mipmap.cartoon_orignal_demo_3
                }
            }
            HandlerType.PHOTO_COLOR -> when (position) {
                0 -> {
                    handleId = R.mipmap.color_handle_demo_1
                    originalId = R.mipmap.color_orignal_demo_1
                }
                1 -> {
                    handleId = R.mipmap.color_handle_demo_2
                    originalId = R.mipmap.color_orignal_demo_2
                }
                2 -> {
                    handleId = R.mipmap.color_handle_demo_3
                    originalId = R.mipmap.color_orignal_demo_3
                }
            }
            else -> {}
        }
        var handleBitmap =
            BitmapFactory.decodeResource(resources, handleId)
        // Both images are scaled to the same 320x240 dp box in pixels so the compare view overlays
        // equal sizes; at density 3 that is 960x720 px. Filtering is off, so scaling uses
        // nearest-neighbour sampling.
        handleBitmap = Bitmap.createScaledBitmap(handleBitmap, SizeUtils.dp2px(320f), SizeUtils.dp2px(240f), false)
        var originalBitmap =
            BitmapFactory.decodeResource(resources, originalId)
        originalBitmap = Bitmap.createScaledBitmap(originalBitmap, SizeUtils.dp2px(320f), SizeUtils.dp2px(240f), false)
        compareView.setImages(handleBitmap, originalBitmap, true)
    }

    /**
     * Handles only request code 565. An empty grantResults, which Android reports when a request
     * is interrupted, does nothing, so the user has to tap the button again.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 565) {
            if (grantResults.isNotEmpty()) {
                // Maps each index whose grant result is not PERMISSION_GRANTED to its permission
                // name. Only whether the list is empty is used, so pickImage opens only when every
                // permission was granted.
                val deniedPermissions = grantResults.indices
                    .filter { grantResults[it] != PackageManager.PERMISSION_GRANTED }
                    .map { permissions[it] }
                if (deniedPermissions.isEmpty()) {
                    pickImage()
                }
            }
        }
    }

    /**
     * Asks for read and write storage access, either through a dialog that leads to the app's
     * settings page or through the system prompt.
     */
    private fun requestStoragePermission() {
        val permissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        for (permission in permissions) {
            // Once the system was asked before, shows the settings dialog for the first
            // permission whose rationale flag is false, then returns, so at most one dialog opens
            // per call. Otherwise the system is asked, and onRequestPermissionsResult goes on.
            if (PermissionHelper.getPermissionState(this) != 0 && !ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                val dialogView = View.inflate(this, R.layout.dialog_goto_permission_setting, null)
                val dialog = BaseDialog.DialogBuilder(this).setContentView(dialogView).setCancelable(false).build()
                dialogView.findViewById<TextView>(R.id.btn_goto_setting_permission_ok).setOnClickListener { view ->
                    showPermissionSettings(this, dialog, view)
                }
                dialog.show()
                return
            }
        }
        // The state is recorded before the prompt, so later calls take the settings branch above
        // once the system has been asked.
        PermissionHelper.savePermissionState(this)
        PermissionHelper.requestStoragePermissions(this)
    }

    private fun pickImage() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        // Request code 561 is the value onActivityResult matches to recognise the picker's answer.
        startActivityForResult(intent, 561)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, or a result for any other request code, is ignored.
        if (resultCode == RESULT_OK && requestCode == 561) {
            val uri = if (data == null) null else data.data
            // No data, or a URI that cannot be resolved to a path, opens nothing.
            val imagePath = UriPathResolver.resolve(uri ?: return, contentResolver) ?: return
            // UploadActivity gets the resolved path under "imgpath" and the mode under the same
            // "handlertype" key that initData reads.
            val intent = Intent(this, UploadActivity::class.java)
            intent.putExtra("imgpath", imagePath)
            intent.putExtra("handlertype", handlerType)
            startActivity(intent)
        }
    }

    private fun showPermissionSettings(context: Context,dialog: BaseDialog, view: View) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // A "package" URI built from the app's own package name opens its details page in system
        // settings. The dialog is dismissed only after that activity has been started.
        intent.data = Uri.fromParts("package", PackageUtil.getPackageName(context), null)
        startActivity(intent)
        dialog.dismiss()
    }

    companion object
}

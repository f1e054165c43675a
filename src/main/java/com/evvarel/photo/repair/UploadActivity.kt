/*
 * Shows a picked photo and sends it through UploadViewModel for one of three kinds of processing,
 * chosen by the "handlertype" extra, each with its own coin cost. Progress comes back through
 * LiveData. An integer status drives the loading dialog and event tracking. A URL triggers
 * submitRepair and a Glide download, and the result is saved as a PNG and recorded in history
 * before SaveActivity opens and this activity finishes. A not-enough-coins status opens a tip
 * dialog leading to BuyCoinsActivity. Storage permission is asked through PermissionHelper, and a
 * grant under the storage code restarts the repair.
 */
package com.evvarel.photo.repair

import com.blankj.utilcode.util.ImageUtils
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.efs.sdk.base.core.util.PackageUtil
import com.evvarel.photo.repair.main.core.model.UserUpdataData
import com.evvarel.photo.repair.main.widget.LoadingDialog
import com.evvarel.photo.repair.main.widget.TipsDilog
import com.evvarel.photo.repair.main.database.RepairDataBase
import com.evvarel.photo.repair.mine.vm.HistoryViewModel
import com.evvarel.photo.repair.mine.vm.HistoryViewModelProvideFactory
import com.evvarel.photo.repair.main.viewmodels.UploadViewModel
import com.evvarel.photo.repair.main.core.model.HistoryData
import com.evvarel.photo.repair.mine.ui.BuyCoinsActivity
import com.dalnonia.base.component.BaseActivity
import com.dalnonia.base.dialog.BaseDialog
import unnamed.EventTracker
import unnamed.HandlerType
import unnamed.HistoryRepository
import unnamed.ClickThrottle
import unnamed.UriPathResolver
import unnamed.StorageDirs
import unnamed.PermissionHelper

/**
 * The loading dialog's cancel button calls back into onCancel through
 * LoadingDialog.CancelListener.
 */
class UploadActivity : BaseActivity(), LoadingDialog.CancelListener {

    private lateinit var backButton: ImageButton
    private lateinit var uploadTitle: TextView
    private lateinit var reselectButton: TextView
    private lateinit var showImage: ImageView
    private lateinit var confirmButton: TextView

    /**
     * Starts as the "imgpath" extra and is replaced by a reselected picture; it is sent to
     * repairImage and stored as the old path in history and in the SaveActivity extras.
     */
    private lateinit var imagePath: String
    private lateinit var uploadViewModel: UploadViewModel
    private lateinit var loadingDialog: LoadingDialog
    private lateinit var coinsTips: TipsDilog

    /**
     * Set only by status 0. Statuses 7 and 9 subtract it and divide by 1000 with integer division,
     * so a start at 1000 ms and an end at 13500 ms reports 12 seconds.
     */
    private var startTime: Long = 0

    private lateinit var useStateText: TextView
    /**
     * Replaced in initViews from the intent; it picks the title, the coin cost, the event labels
     * and the history tag.
     */
    private var handlerType: HandlerType = HandlerType.FACE_REPAIR

    /**
     * The observers are bound to this activity's lifecycle, so callbacks only run while it is
     * started. They need uploadViewModel, which initViews assigns.
     */
    private fun observeViewModel() {
        uploadViewModel.urlLiveData.observe(this) { url -> onUploadDone(url) }
        uploadViewModel.messageLiveData.observe(this) { message -> onMessage(message) }
        uploadViewModel.progressLiveData.observe(this) { progress -> onUploadStart(progress) }
        uploadViewModel.statusLiveData.observe(this) { status -> onStateChanged(status) }
        uploadViewModel.errorCodeLiveData.observe(this) { code -> onLoginRequired(code) }
        uploadViewModel.successLiveData.observe(this) { success -> onPermissionCheck(success) }
        uploadViewModel.userUpdateLiveData.observe(this) { user -> onUserUpdated(user) }
    }

    /**
     * The dialog is closed before the result is fetched; loadBitmap then reuses statusLiveData to
     * reopen no dialog and only post statuses 6 and 7.
     */
    private fun onUploadDone(url: String) {
        loadingDialog.dismiss()
        uploadViewModel.submitRepair(handlerType)
        loadBitmap(url)
    }

    private fun onMessage(message: String) {
        runOnUiThread { showErrorMessage(message) }
    }

    /**
     * The progress value itself is ignored; every emission just swaps the dialog text to the
     * uploading message.
     */
    private fun onUploadStart(progress: Int?) {
        runOnUiThread { showUploading() }
    }

    private fun onStateChanged(status: Int?) {
        runOnUiThread { handleState(status) }
    }

    /**
     * Only code 401 opens LoginActivity, and this activity stays underneath; every other code,
     * including null, is ignored.
     */
    private fun onLoginRequired(code: Int?) {
        if (code == 401) {
            startActivity(Intent(this, LoginActivity::class.java))
        }
    }

    /**
     * False is ignored. True closes the dialog and asks for storage only when it is missing, under
     * the storage code, so a grant starts the repair again in onRequestPermissionsResult.
     */
    private fun onPermissionCheck(success: Boolean) {
        if (success) {
            loadingDialog.dismiss()
            if (!PermissionHelper.hasStoragePermissions(this)) requestStoragePermission()
        }
    }

    private fun onUserUpdated(user: UserUpdataData) {
        runOnUiThread { updateCoins(user) }
    }

    private fun loadBitmap(img: String) {
        // postValue queues the status, so handleState for 6 and 7 runs later on the main thread
        // rather than inside this call.
        uploadViewModel.statusLiveData.postValue(6)
        val target = object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, glideAnimation: Transition<in Bitmap>?) {
                uploadViewModel.statusLiveData.postValue(7)
                // Each result gets a new name from the current millisecond, so files do not
                // overwrite one another: "nxzImg_" plus the millis plus ".PNG" under
                // StorageDirs.imageDir.
                val newImagePath = StorageDirs.imageDir + "/nxzImg_" + System.currentTimeMillis() + ".PNG"
                ImageUtils.save(resource, newImagePath, Bitmap.CompressFormat.PNG, 100)
                runOnUiThread {
                    // History is written before SaveActivity starts. finish() then removes this
                    // screen, so going back from the saved result skips it.
                    recordHistory(newImagePath, imagePath)
                    startActivity(Intent(this@UploadActivity, SaveActivity::class.java).apply {
                        putExtra("newImagePath", newImagePath)
                        putExtra("oldImagePath", imagePath)
                        putExtra("handlertype", handlerType)
                    })
                    finish()
                }
            }
        }
        Glide.with(this).asBitmap().load(img).into(target)
    }

    private fun initViews() {
        // The caller must pass a HandlerType under "handlertype"; a missing or different extra
        // makes this cast throw.
        handlerType = intent.getSerializableExtra("handlertype") as HandlerType
        uploadViewModel = ViewModelProvider(this).get(UploadViewModel::class.java)
        backButton.setOnClickListener { onBackClick() }
        reselectButton.setOnClickListener { onReselectClick() }
        useStateText.setOnClickListener { onBuyCoinsClick() }
        confirmButton.setOnClickListener { onConfirmClick() }

        // A missing "imgpath" extra becomes the text "null" through toString, not a null
        // reference.
        imagePath = intent.getStringExtra("imgpath").toString()
        Glide.with(this).load(imagePath).into(showImage)

        // The cost shown is 18 for FACE_REPAIR, 20 for FACE_CARTOON and 60 for PHOTO_COLOR. Each
        // of these branches also sets the title and tracks LoadPhoto. Any other type shows 0,
        // keeps the layout's title and tracks nothing.
        val coins = when (handlerType) {
            HandlerType.FACE_REPAIR -> {
                EventTracker.trackEvent(this, "MainFunction", "FaceRepair", "LoadPhoto")
                uploadTitle.text = resources.getString(com.evvarel.photo.repair.R.string.main_repair_text)
                18
            }

            HandlerType.FACE_CARTOON -> {
                EventTracker.trackEvent(this, "MainFunction", "FaceCartoon", "LoadPhoto")
                uploadTitle.text = resources.getString(com.evvarel.photo.repair.R.string.main_cartoon_text)
                20
            }

            HandlerType.PHOTO_COLOR -> {
                EventTracker.trackEvent(this, "MainFunction", "AddColor", "LoadPhoto")
                uploadTitle.text = resources.getString(com.evvarel.photo.repair.R.string.main_color_text)
                60
            }

            else -> 0
        }
        findViewById<TextView>(com.evvarel.photo.repair.R.id.face_repair_upload_use_gold_text).text = getString(com.evvarel.photo.repair.R.string.upload_use_gold_text, coins.toString())

        // This needs NxzApp user data at creation. The message keeps the cost and the balance of
        // that moment even if updateCoins later changes the shown count.
        val needCoinsText = String.format(resources.getString(com.evvarel.photo.repair.R.string.no_coins_text, coins, NxzApp.instance?.userData?.coins!!))
        // The dialog is built once and shown only by status 8. Its OK button closes it, opens
        // BuyCoinsActivity and tracks NoCoinBuy.
        coinsTips = TipsDilog(
            com.evvarel.photo.repair.R.mipmap.tips_fail,
            resources.getString(com.evvarel.photo.repair.R.string.no_coins_title),
            needCoinsText,
            resources.getString(com.evvarel.photo.repair.R.string.pay_coins_btn),
            resources.getString(com.evvarel.photo.repair.R.string.cancel),
            object : TipsDilog.OkCallback {
                override fun onOk() {
                    coinsTips.dismiss()
                    this@UploadActivity.openActivity(BuyCoinsActivity::class.java)
                    EventTracker.trackEvent(this@UploadActivity, "Buy", "Page", "NoCoinBuy")
                }
            }
        )
    }

    // Helper for showing error messages
    private fun showErrorMessage(message: String) {
        loadingDialog.dismiss()
        showToast(message)
    }

    // Helper to show uploading state
    private fun showUploading() {
        loadingDialog.setMessage(resources.getString(com.evvarel.photo.repair.R.string.uploading))
    }

    // Updates the loading dialog and tracks events for each status posted by the view model
    private fun handleState(status: Int?) {
        // Status codes: 0 upload started (clock starts), 1 upload failed, 2 uploaded, 3 repair
        // started, 4 repair failed, 5 repaired, 6 downloading result, 7 result saved, 8 not enough
        // coins, 9 cancelled. Any other value, including null, changes nothing.
        when (status) {
            // This is the only place the clock starts, so the durations reported by 7 and 9 count
            // from the latest status 0.
            0 -> {
                loadingDialog.setMessage(resources.getString(com.evvarel.photo.repair.R.string.start_upload))
                startTime = System.currentTimeMillis()
            }

            2 -> {
                loadingDialog.setMessage(resources.getString(com.evvarel.photo.repair.R.string.ok_upload))
            }

            1 -> {
                loadingDialog.dismiss()
                loadingDialog.setMessage(resources.getString(com.evvarel.photo.repair.R.string.fail_upload))
            }

            3 -> {
                loadingDialog.setMessage(resources.getString(com.evvarel.photo.repair.R.string.start_repair))
            }

            5 -> {
                loadingDialog.setMessage(resources.getString(com.evvarel.photo.repair.R.string.ok_repair))
            }

            4 -> {
                loadingDialog.dismiss()
                loadingDialog.setMessage(resources.getString(com.evvarel.photo.repair.R.string.fail_repair))
                showToast(resources.getString(com.evvarel.photo.repair.R.string.network_error))
            }

            6 -> {
                loadingDialog.setMessage(resources.getString(com.evvarel.photo.repair.R.string.downding))
                when (handlerType) {
                    HandlerType.FACE_REPAIR -> EventTracker.trackEvent(this@UploadActivity, "MainFunction", "FaceRepair", "Success")
                    HandlerType.FACE_CARTOON -> EventTracker.trackEvent(this@UploadActivity, "MainFunction", "FaceCartoon", "Success")
                    HandlerType.PHOTO_COLOR -> EventTracker.trackEvent(this@UploadActivity, "MainFunction", "AddColor", "Success")
                    else -> {}
                }
            }

            7 -> {
                loadingDialog.dismiss()
                loadingDialog.setMessage(resources.getString(com.evvarel.photo.repair.R.string.down_done))
                // The duration is whole seconds since status 0 and is reported under a
                // ProcessingTime label for the handler type.
                val timetaken = (System.currentTimeMillis() - startTime) / 1000
                when (handlerType) {
                    HandlerType.FACE_REPAIR -> EventTracker.trackEvent(this@UploadActivity, "ProcessingTime", "FaceRepair", timetaken)
                    HandlerType.FACE_CARTOON -> EventTracker.trackEvent(this@UploadActivity, "ProcessingTime", "FaceCartoon", timetaken)
                    HandlerType.PHOTO_COLOR -> EventTracker.trackEvent(this@UploadActivity, "ProcessingTime", "AddColor", timetaken)
                    else -> {}
                }
            }

            8 -> {
                loadingDialog.dismiss()
                // The tip dialog is shown under the tag "coninstips" once the loading dialog has
                // been closed.
                coinsTips.show(supportFragmentManager, "coninstips")
                when (handlerType) {
                    HandlerType.FACE_REPAIR -> EventTracker.trackEvent(this@UploadActivity, "MainFunction", "FaceRepair", "NoCoin")
                    HandlerType.FACE_CARTOON -> EventTracker.trackEvent(this@UploadActivity, "MainFunction", "FaceCartoon", "NoCoin")
                    HandlerType.PHOTO_COLOR -> EventTracker.trackEvent(this@UploadActivity, "MainFunction", "AddColor", "NoCoin")
                    else -> {}
                }
            }

            9 -> {
                loadingDialog.dismiss()
                showToast(resources.getString(com.evvarel.photo.repair.R.string.cancel_done))
                // A cancel reports two events: a Cancel event and a ProcessingTime event whose
                // label is the type name prefixed with Cancel, both timed from status 0.
                val timetaken = (System.currentTimeMillis() - startTime) / 1000
                when (handlerType) {
                    HandlerType.FACE_REPAIR -> {
                        EventTracker.trackEvent(this@UploadActivity, "MainFunction", "FaceRepair", "Cancel")
                        EventTracker.trackEvent(this@UploadActivity, "ProcessingTime", "CancelFaceRepair", timetaken)
                    }

                    HandlerType.FACE_CARTOON -> {
                        EventTracker.trackEvent(this@UploadActivity, "MainFunction", "FaceCartoon", "Cancel")
                        EventTracker.trackEvent(this@UploadActivity, "ProcessingTime", "CancelFaceCartoon", timetaken)
                    }

                    HandlerType.PHOTO_COLOR -> {
                        EventTracker.trackEvent(this@UploadActivity, "MainFunction", "AddColor", "Cancel")
                        EventTracker.trackEvent(this@UploadActivity, "ProcessingTime", "CancelAddColor", timetaken)
                    }
                    else -> {}
                }
            }
        }
    }

    private fun recordHistory(newImagePath: String, imagePath: String) {
        // ViewModelProvider keeps one HistoryViewModel per activity store, so the factory only
        // builds the repository the first time.
        val historyViewModel = ViewModelProvider(
            this, HistoryViewModelProvideFactory(
                HistoryRepository(
                    RepairDataBase.Companion.getDatabase(
                        this
                    )
                )
            )
        ).get(HistoryViewModel::class.java)
        // Each entry gets id 0, the user's phone, the new and old paths, a tag of 0, 1 or 2 by
        // handler type, and the current time. Without user data nothing is recorded.
        when (handlerType) {
            HandlerType.FACE_REPAIR -> {
                NxzApp.instance?.userData?.let {
                    historyViewModel.addHistory(
                        HistoryData(0, it.phone!!, newImagePath, imagePath, 0, System.currentTimeMillis())
                    )
                }
            }

            HandlerType.FACE_CARTOON -> {
                NxzApp.instance?.userData?.let {
                    historyViewModel.addHistory(
                        HistoryData(0, it.phone!!, newImagePath, imagePath, 1, System.currentTimeMillis())
                    )
                }
            }

            HandlerType.PHOTO_COLOR -> {
                NxzApp.instance?.userData?.let {
                    historyViewModel.addHistory(
                        HistoryData(0, it.phone!!, newImagePath, imagePath, 2, System.currentTimeMillis())
                    )
                }
            }
            else -> {}
        }
    }

    /**
     * Only the shown number changes; the coin tip text built in initViews keeps its old balance.
     */
    private fun updateCoins(userData: UserUpdataData) {
        useStateText.text = userData.coins.toString()
    }

    private fun onBackClick() {
        finish()
    }

    /**
     * With permission, the picker opens directly. Otherwise only the request is made, and the user
     * taps again after granting.
     */
    private fun onReselectClick() {
        if (PermissionHelper.hasStoragePermissions(this)) {
            pickImage()
        } else {
            // Asked under the pick's code, so the grant does not restart the repair.
            requestStoragePermission(REQUEST_CODE_PICK_IMAGE)
        }
    }

    private fun onBuyCoinsClick() {
        this@UploadActivity.openActivity(BuyCoinsActivity::class.java)
        EventTracker.trackEvent(this@UploadActivity, "Buy", "Page", "SurplusCoin")
    }

    private fun onConfirmClick() {
        // A tap is ignored unless ClickThrottle.interval has passed since the last accepted start.
        // With an interval of 1000 and a last start at 5000, a tap at 5600 does nothing and one at
        // 6000 proceeds.
        if (System.currentTimeMillis() - ClickThrottle.lastClickTime >= ClickThrottle.interval) {
            when (handlerType) {
                HandlerType.FACE_REPAIR ->
                    EventTracker.trackEvent(
                        this,
                        "MainFunction",
                        "FaceRepair",
                        "Start"
                    )

                HandlerType.FACE_CARTOON ->
                    EventTracker.trackEvent(
                        this,
                        "MainFunction",
                        "FaceCartoon",
                        "Start"
                    )

                HandlerType.PHOTO_COLOR ->
                    EventTracker.trackEvent(
                        this,
                        "MainFunction",
                        "AddColor",
                        "Start"
                    )
                else -> {}
            }
            // The dialog is shown before repairImage, so statuses posted by the view model find it
            // open.
            loadingDialog.show(supportFragmentManager, "loading")
            uploadViewModel.repairImage(imagePath, handlerType, this)
            // The timestamp is stamped after the request is started, so the throttle window runs
            // from this accepted tap.
            ClickThrottle.lastClickTime = System.currentTimeMillis()
        }
    }

    private fun pickImage() {
        // The pick result returns in onActivityResult under REQUEST_CODE_PICK_IMAGE.
        val intent = Intent(Intent.ACTION_PICK).apply {
            type = "image/*"
        }
        @Suppress("DEPRECATION")
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE)
    }

    // Shows the settings dialog when the system will not explain the storage permission
    private fun requestStoragePermission(requestCode: Int = REQUEST_CODE_STORAGE_PERMISSIONS) {
        // Both storage permissions are asked together, and the dialog check below covers each of
        // them.
        val permissions = arrayOf(
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
        )
        // Once the system was asked before, the dialog appears if either permission has no
        // rationale to show; otherwise the system is asked.
        val shouldShowDialog = PermissionHelper.getPermissionState(this) != 0 && permissions.any { !ActivityCompat.shouldShowRequestPermissionRationale(this, it) }
        if (shouldShowDialog) {
            showPermissionDialog(this)
        } else {
            PermissionHelper.savePermissionState(this)
            ActivityCompat.requestPermissions(this, permissions, requestCode)
        }
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch; its button is the way out,
     * opening the app's details screen in Settings first.
     */
    private fun showPermissionDialog(activity: Activity) {
        val view = View.inflate(activity, com.evvarel.photo.repair.R.layout.dialog_goto_permission_setting, null)
        val dialog = BaseDialog.DialogBuilder(activity as FragmentActivity).setContentView(view).setCancelable(false).build()
        view.findViewById<TextView>(com.evvarel.photo.repair.R.id.btn_goto_setting_permission_ok).setOnClickListener {
            openAppSettings(activity,dialog)
        }
        dialog.show()
    }

    private fun openAppSettings(activity: Activity,dialog:BaseDialog) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            // The package Uri points the Settings details screen at this app's own entry.
            data = Uri.fromParts("package", PackageUtil.getPackageName(activity), null)
        }
        activity.startActivity(intent)
        dialog.dismiss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed pick keeps the current picture and path.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_PICK_IMAGE -> {
                    // No Uri, or one that cannot be resolved to a path, keeps the last picture.
                    imagePath = UriPathResolver.resolve(data?.data ?: return, contentResolver) ?: return
                    // The preview loads straight from the Uri, while imagePath keeps the resolved
                    // file path used for upload.
                    Glide.with(this).load(data?.data).into(showImage)
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the storage code restarts the repair. A grant asked under the pick code does
        // nothing here, which keeps a reselect from starting processing.
        if (requestCode == REQUEST_CODE_STORAGE_PERMISSIONS) {
            // An empty result array, as from an interrupted request, is ignored. A denial of
            // either permission also leaves the screen idle.
            if (grantResults.isNotEmpty()) {
                val deniedPermissions = grantResults.indices
                    .filter { grantResults[it] != PackageManager.PERMISSION_GRANTED }
                    .map { permissions[it] }
                if (deniedPermissions.isEmpty()) {
                    loadingDialog.show(supportFragmentManager, "loading")
                    uploadViewModel.repairImage(imagePath, handlerType, this)
                }
            }
        }
    }

    /**
     * The dialog stays open showing the canceling text; handleState closes it when a later status
     * such as 9 arrives.
     */
    override fun onCancel() {
        loadingDialog.setMessage(resources.getString(com.evvarel.photo.repair.R.string.canceling))
        uploadViewModel.cancel()
    }

    /**
     * Views must be bound before initViews sets their listeners and text. Creating loadingDialog
     * after the observers is enough, because LiveData only delivers once the activity is started.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLightStatusBar(true)
        setContentView(com.evvarel.photo.repair.R.layout.activity_upload)

        backButton = findViewById(R.id.face_repair_upload_back_btn)
        uploadTitle = findViewById(R.id.face_repair_upload_activity_title)
        reselectButton = findViewById(R.id.face_repair_upload_reselect_btn)
        showImage = findViewById(R.id.face_repair_upload_select_img)
        confirmButton = findViewById(R.id.face_repair_upload_comfim_repair_btn)
        useStateText = findViewById(R.id.face_repair_use_num_text)
        // Without user data the layout's default text stays.
        NxzApp.instance?.userData?.let { useStateText.text = it.coins.toString() }

        initViews()
        observeViewModel()
        loadingDialog = LoadingDialog()
        loadingDialog.setOnBtnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // The balance is read again on resume so the count is current after returning from
        // BuyCoinsActivity.
        NxzApp.instance?.userData?.let { useStateText.text = it.coins.toString() }
    }

    companion object {
        /**
         * Separate request codes keep a picker result apart from a storage grant that should start
         * the repair.
         */
        private const val REQUEST_CODE_PICK_IMAGE = 561
        private const val REQUEST_CODE_STORAGE_PERMISSIONS = 565
    }
}

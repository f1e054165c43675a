/*
 * Shows a photo handed in through the intent and lets the user pick another one with the system
 * image picker. Confirming starts an upload through FaceRepairUploadVM, and a loading dialog stays
 * open while the view model's LiveData streams drive it: numeric status codes change its message,
 * errors close it, and a 401 code opens login. Once a result URL arrives, coins are consumed and
 * Glide downloads the bitmap. The bitmap is saved as a PNG, a history row is added, and
 * SaveActivity opens while this screen finishes. imagePath, startTime and loadingDialog are shared
 * across these callbacks, and initViews must run before observeViewModel because it creates the
 * view model.
 */
package com.evvarel.photo.repair.main.repair;

import com.blankj.utilcode.util.ImageUtils;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.evvarel.photo.repair.NxzApp;
import com.evvarel.photo.repair.R;
import com.evvarel.photo.repair.main.SaveActivity;
import com.evvarel.photo.repair.main.core.model.HistoryData;
import com.evvarel.photo.repair.main.database.RepairDataBase;
import com.evvarel.photo.repair.main.repair.vm.FaceRepairUploadVM;
import com.evvarel.photo.repair.main.widget.BubbleTextView;
import com.evvarel.photo.repair.main.widget.LoadingDialog;
import com.evvarel.photo.repair.main.widget.TipsDilog;
import com.evvarel.photo.repair.mine.model.UserCoinData;
import com.evvarel.photo.repair.mine.model.UserData;
import com.evvarel.photo.repair.mine.ui.BuyCoinsActivity;
import com.evvarel.photo.repair.mine.ui.LoginActivity;
import com.evvarel.photo.repair.mine.vm.HistoryViewModel;
import com.evvarel.photo.repair.mine.vm.HistoryViewModelProvideFactory;
import com.dalnonia.base.component.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import com.bumptech.glide.request.target.SimpleTarget;
import unnamed.ClickThrottle;
import unnamed.EventTracker;
import unnamed.HandlerType;
import unnamed.HistoryRepository;
import unnamed.PermissionHelper;
import unnamed.StorageDirs;
import unnamed.ToastUtil;
import com.bumptech.glide.request.transition.Transition;
import unnamed.UriPathResolver;

public final class FaceRepairUploadActivity extends BaseActivity implements LoadingDialog.CancelListener {

    /**
     * Assigned in initViews; every observer and click handler dereferences it, so it must exist
     * before observeViewModel runs.
     */
    public FaceRepairUploadVM uploadViewModel;

    public LoadingDialog loadingDialog;
    public ImageButton backButton;
    public TextView  uploadTitle;
    public TextView reselectButton;
    public ImageView showImage;
    public TextView  confirmButton;
    public TextView useStateText;
    public TipsDilog coinsTipsDialog;
    /**
     * Starts as the "imgpath" intent extra and is replaced whenever the picker returns a Uri. It
     * is read when the user confirms and again when the result is saved to history and passed on
     * as the old path.
     */
    public String imagePath;
    /**
     * Set when status 0 arrives and read by the status 7 and status 9 branches to report elapsed
     * seconds.
     */
    public long startTime;
    /**
     * registerForActivityResult has to be called before the activity reaches STARTED, so the
     * launcher is registered in the constructor rather than when the picker is opened.
     */
    public final androidx.activity.result.ActivityResultLauncher<android.content.Intent> pickImageLauncher;

    public FaceRepairUploadActivity() {
        FaceRepairUploadActivity activity = this;
        androidx.activity.result.ActivityResultLauncher<android.content.Intent> launcher = registerForActivityResult(
                new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                result -> onImagePicked(activity, result));
        pickImageLauncher = launcher;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLightStatusBar(true);
        setContentView(R.layout.act_face_repair_upload);
        View backView = findViewById(R.id.face_repair_upload_back_btn);
        this.backButton = (ImageButton) backView;
        View titleView = findViewById(R.id.face_repair_upload_activity_title);
        this.uploadTitle = (TextView) titleView;
        View reselectView = findViewById(R.id.face_repair_upload_reselect_btn);
        this.reselectButton = (TextView) reselectView;
        View imageView = findViewById(R.id.face_repair_upload_select_img);
        this.showImage = (ImageView) imageView;
        View confirmView = findViewById(R.id.face_repair_upload_comfim_repair_btn);
        this.confirmButton = (TextView) confirmView;
        View useNumView = findViewById(R.id.face_repair_use_num_text);
        this.useStateText = (TextView) useNumView;
        NxzApp value = NxzApp.Companion.getInstance();
        if (value != null) {
            UserData appUserData = value.getUserData();
            if (appUserData != null) {
                this.useStateText.setText(String.valueOf(appUserData.getCoins()));
            }
        }

        // initViews creates uploadViewModel, which observeViewModel reads at once, so this order
        // cannot be swapped.
        this.initViews();
        this.observeViewModel();
        // Observers registered above get values only once the activity is at least STARTED. This
        // means the dialog built here exists before any handler calls show, dismiss or setMessage
        // on it.
        this.loadingDialog = new LoadingDialog();
        this.loadingDialog.setOnBtnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code, or with an empty results array, are ignored, so the
        // picker stays closed.
        if (requestCode == 565 && grantResults.length != 0) {
            java.util.List<String> deniedPermissions = new ArrayList<String>();
            int idx = 0;
            int length = grantResults.length;
            // Collects every permission whose result is not PERMISSION_GRANTED. The picker
            // opens only when none was denied.
            while (idx < length) {
                int result = grantResults[idx];
                if (result != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permissions[idx]);
                }
                idx++;
            }
            if (deniedPermissions.isEmpty()) {
                openImagePicker();
            } else {
                ToastUtil.INSTANCE.show(this, getResources().getString(R.string.storage_permission_setting_tips));
            }
        }
    }

    @Override
    public void onCancel() {
        // The dialog stays open with a "canceling" message; the status 9 branch of
        // handleRepairStatus is what later dismisses it and reports the cancel.
        this.loadingDialog.setMessage(getResources().getString(R.string.canceling));
        this.uploadViewModel.cancel();
    }

    @Override
    public void onResume() {
        // Refreshes the coin count whenever the screen comes back to the front, for example after
        // BuyCoinsActivity returns.
        super.onResume();
        NxzApp instance = NxzApp.Companion.getInstance();
        if (instance != null) {
            UserData userData = instance.getUserData();
            if (userData != null) {
                useStateText.setText(String.valueOf(userData.getCoins()));
            }
        }
    }

    public final void openImagePicker() {
        // The picked image comes back through pickImageLauncher to onImagePicked.
        Intent intent = new Intent("android.intent.action.PICK");
        intent.setType("image/*");
        pickImageLauncher.launch(intent);
    }

    public final void initViews() {
        uploadViewModel = new ViewModelProvider(this).get(FaceRepairUploadVM.class);
        FaceRepairUploadActivity activity = this;
        backButton.setOnClickListener(v -> onBackClicked(activity, v));
        reselectButton.setOnClickListener(v -> onReselectClicked(activity, v));
        useStateText.setOnClickListener(v -> onBuyCoinsClicked(activity, v));
        confirmButton.setOnClickListener(v -> onConfirmClicked(activity, v));
        // The initial image is whatever path the launching screen put in the "imgpath" extra;
        // Glide shows it directly from that path.
        imagePath = String.valueOf(getIntent().getStringExtra("imgpath"));
        Glide.with(this).load(imagePath).into(showImage);
        EventTracker.INSTANCE.trackEvent(this, "MainFunction", "FaceRepair", "LoadPhoto");
        uploadTitle.setText(getResources().getString(R.string.main_repair_text));
        BubbleTextView bubble = findViewById(R.id.face_repair_upload_use_gold_text);
        // The literal 18 is the format argument of upload_use_gold_text. It is also the first
        // argument of the no-coins text below.
        String bubbleText = getString(R.string.upload_use_gold_text, String.valueOf(18));
        bubble.setMText(bubbleText);
        String noCoinsTitle = getResources().getString(R.string.no_coins_title); // 无币对话框标题
        Resources resources = getResources();
        UserData userData = NxzApp.Companion.getInstance().getUserData();
        // With no user data the count falls back to 0. The text is built only once here, so later
        // coin changes shown in useStateText do not update the dialog's message.
        Object[] args = new Object[]{18, userData == null ? 0 : Objects.requireNonNull(userData.getCoins())};
        String coinHint = resources.getString(R.string.no_coins_text, args); // 无币对话框内容
        Object[] formatArgs = new Object[]{};
        String notEngoughHint = String.format(coinHint, Arrays.copyOf(formatArgs, formatArgs.length));
        String payCoinText = getResources().getString(R.string.pay_coins_btn); // 去充币按钮文字
        String cancelText = getResources().getString(R.string.cancel);
        // Tapping OK closes the tips dialog, opens BuyCoinsActivity and records a "NoCoinBuy"
        // event. The dialog is only shown by the status 8 branch.
        coinsTipsDialog = new TipsDilog(R.mipmap.tips_fail, noCoinsTitle, notEngoughHint, payCoinText, cancelText, new TipsDilog.OkCallback() {
            @Override
            public void onOk() {
                coinsTipsDialog.dismiss();
                openActivity(BuyCoinsActivity.class);
                EventTracker.INSTANCE.trackEvent(FaceRepairUploadActivity.this, "Buy", "Page", "NoCoinBuy");
            }
        });
    }

    /**
     * Posts status 6 first, so the dialog reads "downloading" while Glide fetches the result
     * bitmap asynchronously. postValue is used because these updates may come from a non-main
     * thread.
     */
    public final void processImage(String resultUrl) {
        uploadViewModel.getStatus().postValue(6);
        SimpleTarget<android.graphics.Bitmap> target = new SimpleTarget<android.graphics.Bitmap>() {
            @Override
            public void onResourceReady(android.graphics.Bitmap resource, Transition<? super android.graphics.Bitmap> transition) {
                // Status 7 dismisses the loading dialog and reports the processing time before the
                // file is written.
                uploadViewModel.getStatus().postValue(7);
                // Names the file by the current millisecond inside the app image directory, for
                // example nxzImg_1700000000123.PNG, so each result gets a new file.
                String targetPath = StorageDirs.INSTANCE.getImageDir() + "/nxzImg_" + System.currentTimeMillis() + ".PNG";
                ImageUtils.save(resource, targetPath, android.graphics.Bitmap.CompressFormat.PNG, 100);
                // History insertion and starting SaveActivity are moved onto the UI thread once
                // the bitmap has been written.
                runOnUiThread(() -> openSaveActivity(FaceRepairUploadActivity.this, targetPath));
            }

            private final void openSaveActivity(FaceRepairUploadActivity activity, String filepath) {
                // The history row pairs the new result path with the source image path that is
                // current at this moment.
                insertHistoryRecord(filepath, imagePath);
                Intent intent = new Intent(activity, SaveActivity.class);
                intent.putExtra("newImagePath", filepath);
                intent.putExtra("oldImagePath", imagePath);
                intent.putExtra("handlertype", HandlerType.FACE_REPAIR);
                intent.putExtra("title", activity.getResources().getString(R.string.main_repair_text));
                activity.startActivity(intent);
                // Finishing here keeps Back from SaveActivity from returning to this upload
                // screen.
                activity.finish();
            }
        };
        Glide.with(this).asBitmap().load(resultUrl).into(target);
    }

    public final void observeViewModel() {
        FaceRepairUploadActivity activity = this;
        // Each LiveData stream maps to one static handler. The observers are tied to this
        // activity's lifecycle, so they stop when it is destroyed.
        uploadViewModel.getResultUrl().observe(this, resultUrl -> onResultUrlReceived(activity, resultUrl));
        uploadViewModel.getMessage().observe(this, it2 -> onUploadError(activity, it2));
        uploadViewModel.getProgress().observe(this, progress -> onUploadingStateChanged(activity, progress));
        uploadViewModel.getStatus().observe(this, status -> onRepairStatusChanged(activity, status));
        uploadViewModel.getErrorCode().observe(this, errorCode -> onAuthError(activity, errorCode));
        uploadViewModel.getCompleted().observe(this, need -> onPermissionRequired(activity, need));
        uploadViewModel.getCoinData().observe(this, coinData -> onCoinsUpdated(activity, coinData));
    }

    public static final void onCoinsUpdated(FaceRepairUploadActivity activity, UserCoinData coinData) {
        // LiveData observers already run on the main thread, where runOnUiThread runs the action
        // immediately; the wrapper keeps the update on the UI thread either way.
        activity.runOnUiThread(() -> updateCoinsText(activity, coinData));
    }

    public static final void updateCoinsText(FaceRepairUploadActivity activity, UserCoinData coinData) {
        activity.useStateText.setText(String.valueOf(coinData.getCoins()));
    }

    public static final void onBackClicked(FaceRepairUploadActivity activity, View it2) {
        activity.finish();
    }

    public static final void onReselectClicked(FaceRepairUploadActivity activity, View it2) {
        // When this returns false the picker is not opened here; it may be opened later by
        // onRequestPermissionsResult once the grants come back.
        if (PermissionHelper.INSTANCE.requestStoragePermissions(activity)) {
            activity.openImagePicker();
        }
    }

    public static final void onBuyCoinsClicked(FaceRepairUploadActivity activity, View it2) {
        activity.openActivity(BuyCoinsActivity.class);
        EventTracker.INSTANCE.trackEvent(activity, "Buy", "Page", "SurplusCoin");
    }

    public static final void onConfirmClicked(FaceRepairUploadActivity activity, View it2) {
        // Ignore clicks that come faster than the throttle interval
        if (System.currentTimeMillis() - ClickThrottle.INSTANCE.getLastClickTime() >= ClickThrottle.INSTANCE.getInterval()) {
            EventTracker.INSTANCE.trackEvent(activity, "MainFunction", "FaceRepair", "Start");
            // The dialog is shown before the upload starts so status callbacks have a visible
            // dialog to update. The last-click time is stamped after the upload starts. For
            // example, with a 500 ms interval, taps at 0 ms and 300 ms start only one upload.
            activity.loadingDialog.show(activity.getSupportFragmentManager(), "loading");
            // Uses imagePath as it stands now, so a reselect before confirming changes what gets
            // uploaded.
            activity.uploadViewModel.upload(activity.imagePath, activity);
            ClickThrottle.INSTANCE.setLastClickTime(System.currentTimeMillis());
        }
    }

    public static final void onImagePicked(FaceRepairUploadActivity activity, androidx.activity.result.ActivityResult result) {
        // A cancelled pick, or one with no Uri, keeps the previous image and
        // path.
        if (result.getResultCode() == RESULT_OK && (result.getData() == null ? null : result.getData().getData()) != null) {
            // The picked Uri is shown directly, while the upload uses a resolved file path. If the
            // path cannot be resolved, imagePath becomes an empty string even though the new image
            // is displayed.
            Glide.with(activity).load(result.getData() == null ? null : result.getData().getData()).into(activity.showImage);
            String resolvedPath = UriPathResolver.INSTANCE.resolve(Objects.requireNonNull(result.getData() == null ? null : result.getData().getData()), activity.getContentResolver());
            activity.imagePath = resolvedPath == null ? "" : resolvedPath;
        }
    }

    public static final void onResultUrlReceived(FaceRepairUploadActivity activity, String resultUrl) {
        // From this point the user can no longer cancel. Coins are consumed as soon as a result
        // URL arrives, before the download begins.
        activity.loadingDialog.hideCancelButton();
        activity.uploadViewModel.consumeCoins();
        activity.processImage(resultUrl);
    }

    public static final void onUploadError(FaceRepairUploadActivity activity, String message) {
        activity.runOnUiThread(() -> showErrorAndDismiss(activity, message));
    }

    public static final void showErrorAndDismiss(FaceRepairUploadActivity activity, String message) {
        activity.loadingDialog.dismiss();
        activity.showToast(message);
    }

    /**
     * The progress value itself is ignored; any update only sets the dialog message to
     * "uploading".
     */
    public static final void onUploadingStateChanged(FaceRepairUploadActivity activity, Integer progress) {
        activity.runOnUiThread(() -> showUploadingMessage(activity));
    }

    public static final void showUploadingMessage(FaceRepairUploadActivity activity) {
        activity.loadingDialog.setMessage(activity.getResources().getString(R.string.uploading));
    }

    public static final void onRepairStatusChanged(FaceRepairUploadActivity activity, Integer status) {
        activity.runOnUiThread(() -> handleRepairStatus(status, activity));
    }

    /**
     * A null status matches no branch and changes nothing. Codes 1, 4, 7, 8 and 9 close the
     * loading dialog, and the others only change its message. Code 0 starts the timer that codes 7
     * and 9 read.
     */
    public static final void handleRepairStatus(Integer status, FaceRepairUploadActivity activity) {
        if (status != null && status == 0) {
            activity.loadingDialog.setMessage(activity.getResources().getString(R.string.start_upload));
            activity.startTime = System.currentTimeMillis(); // 任务开始时记录时间
        } else if (status != null && status == 2) {
            activity.loadingDialog.setMessage(activity.getResources().getString(R.string.ok_upload));
        } else if (status != null && status == 1) {
            activity.loadingDialog.dismiss();
            activity.loadingDialog.setMessage(activity.getResources().getString(R.string.fail_upload));
        } else if (status != null && status == 6) {
            activity.loadingDialog.setMessage(activity.getResources().getString(R.string.downding));
            EventTracker.INSTANCE.trackEvent(activity, "MainFunction", "FaceRepair", "Success");
        } else if (status != null && status == 5) {
            activity.loadingDialog.setMessage(activity.getResources().getString(R.string.ok_repair));
        } else if (status != null && status == 3) {
            activity.loadingDialog.setMessage(activity.getResources().getString(R.string.start_repair));
        } else if (status != null && status == 4) {
            // Code 4 ends the repair with a failure message and a "no face" toast.
            activity.loadingDialog.dismiss();
            activity.loadingDialog.setMessage(activity.getResources().getString(R.string.fail_repair));
            activity.showToast(activity.getResources().getString(R.string.noface));
        } else if (status != null && status == 8) {
            activity.loadingDialog.dismiss();
            // Code 8 replaces the loading dialog with the no-coins dialog, from which the user can
            // go to BuyCoinsActivity.
            activity.coinsTipsDialog.show(activity.getSupportFragmentManager(), "coninstips");
            EventTracker.INSTANCE.trackEvent(activity, "MainFunction", "FaceRepair", "NoCoin");
        } else if (status != null && status == 7) {
            // The elapsed time is reported in whole seconds. For example, a startTime of 1,000 ms
            // and an end of 46,900 ms give 45,900 / 1000 = 45, because the fraction is dropped.
            activity.loadingDialog.dismiss();
            activity.loadingDialog.setMessage(activity.getResources().getString(R.string.down_done));
            long endTime = System.currentTimeMillis(); // 任务完成时记录时间
            long duration = (endTime - activity.startTime) / 1000; // 计算耗时（秒）
            EventTracker.INSTANCE.trackEvent(activity, "ProcessingTime", "FaceRepair", duration); // 上报处理时间
        } else if (status != null && status == 9) {
            // Code 9 follows the onCancel path. It closes the dialog, shows a cancel toast and
            // reports both a Cancel event and the elapsed seconds.
            activity.loadingDialog.dismiss();
            activity.showToast(activity.getResources().getString(R.string.cancel_done));
            long endTime = System.currentTimeMillis(); // 任务取消时记录时间
            long duration = (endTime - activity.startTime) / 1000; // 计算耗时（秒）
            EventTracker tracker = EventTracker.INSTANCE;
            tracker.trackEvent(activity, "MainFunction", "FaceRepair", "Cancel"); // 记录取消事件
            tracker.trackEvent(activity, "ProcessingTime", "CancelFaceRepair", duration); // 上报取消时的处理时间
        }
    }

    public static final void onAuthError(FaceRepairUploadActivity activity, Integer errorCode) {
        // Only code 401 reacts. LoginActivity is opened on top, and this screen stays in the back
        // stack.
        if (errorCode != null && errorCode == 401) {
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
        }
    }

    public static final void onPermissionRequired(FaceRepairUploadActivity activity, Boolean need) {
        // Only a true value reacts: it closes the dialog and shows the storage-permission hint,
        // while false does nothing.
        if ((need)) {
            activity.loadingDialog.dismiss();
            ToastUtil.INSTANCE.show(activity, activity.getResources().getString(R.string.storage_permission_setting_tips));
        }
    }

    public final void insertHistoryRecord(String filepath, String imagePath) {
        RepairDataBase database = RepairDataBase.Companion.getDatabase(this);
        HistoryRepository repository = new HistoryRepository(database);
        // ViewModelProvider returns the same HistoryViewModel for this activity on repeat calls,
        // so the factory's repository is used only when the first instance is created.
        HistoryViewModel historyVM = new ViewModelProvider(this, new HistoryViewModelProvideFactory(repository)).get(HistoryViewModel.class);
        NxzApp nxzApp = NxzApp.Companion.getInstance();
        if (nxzApp != null) {
            UserData userData = nxzApp.getUserData();
            // A history row is written only when user data exists. It holds the user's phone, the
            // new result path, the source path and the current time in milliseconds.
            if (userData != null) {
                String phoneNum = Objects.requireNonNull(userData.getPhone());
                long addTime = System.currentTimeMillis();
                HistoryData historyData = new HistoryData(0, phoneNum, filepath, imagePath, 0, addTime);
                historyVM.addHistory(historyData);
            }
        }
    }
}

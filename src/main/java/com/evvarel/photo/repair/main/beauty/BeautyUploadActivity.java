/*
 * Shows a photo and sends it through BeautyUploadVM for beauty processing, then saves the returned
 * result and hands both images to SaveActivity. onCreate binds the views, and initViews creates
 * the view model and wires the buttons; it must run before observeViewModel, which dereferences
 * that view model. The confirm button opens the loading dialog and calls beautifyImage. LiveData
 * observers then update the dialog through numbered states, react to errors and coin changes, and
 * pass the result URL to processImage. That method downloads the bitmap, writes a PNG, records
 * history and finishes the screen. mImagePath is shared by the intent extra, the picker result,
 * the upload, the history row and the SaveActivity extras.
 */
package com.evvarel.photo.repair.main.beauty;

import com.blankj.utilcode.util.ImageUtils;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.evvarel.photo.repair.NxzApp;
import com.evvarel.photo.repair.R;
import com.evvarel.photo.repair.main.SaveActivity;
import com.evvarel.photo.repair.main.beauty.vm.BeautyUploadVM;
import com.evvarel.photo.repair.main.core.model.HistoryData;
import com.evvarel.photo.repair.main.database.RepairDataBase;
import com.evvarel.photo.repair.main.widget.BubbleTextView;
import com.evvarel.photo.repair.main.widget.LoadingDialog;
import com.evvarel.photo.repair.main.widget.TipsDilog;
import com.evvarel.photo.repair.mine.ui.BuyCoinsActivity;
import com.evvarel.photo.repair.mine.ui.LoginActivity;
import com.evvarel.photo.repair.mine.vm.HistoryViewModel;
import com.evvarel.photo.repair.mine.vm.HistoryViewModelProvideFactory;
import com.dalnonia.base.component.BaseActivity;

import java.util.ArrayList;
import java.util.List;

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

/**
 *  自动美颜或者美颜上传界面
 */
public final class BeautyUploadActivity extends BaseActivity implements LoadingDialog.CancelListener {

    public ImageButton mBack;
    public TextView mUploadTitle;
    public TextView mReselectBtn;
    public ImageView mShowImage;
    /**
     * Created in initViews through ViewModelProvider, so it is null until that call and is kept
     * across configuration changes.
     */
    public BeautyUploadVM mUploadViewModel;
    public TextView mConfirmBtn;

    public TextView mUseState;

    /**
     * Built once in initViews and shown only by the state 8 branch.
     */
    public TipsDilog mCoinsTipsDialog;
    /**
     * Set from the "imgpath" extra through String.valueOf, so a missing extra becomes the text
     * "null". A picked image replaces it, or it becomes "" when the URI cannot be resolved to a
     * path.
     */
    public String mImagePath;
    public LoadingDialog mLoadingDialog;
    /**
     * Stamped when state 0 arrives; states 7 and 9 subtract it to get the elapsed seconds they
     * report.
     */
    public long mStartTime;


    /**
     * Registered in a field initializer so registration happens before the activity starts, as the
     * result API requires.
     */
    public final ActivityResultLauncher<Intent> mPickMeidaResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                    if (result.getData()!= null && result.getData().getData() != null) {
                        // The preview loads straight from the content URI, so it still shows the
                        // image when the path lookup below returns null and mImagePath becomes "".
                        Glide.with(this).load(result.getData().getData()).into(mShowImage);
                         String path = UriPathResolver.INSTANCE.resolve(result.getData().getData(), getContentResolver());
                        mImagePath = path !=null ? path :"";
                    }
                }
            });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLightStatusBar(true);
        setContentView(R.layout.act_auto_beauty_upload);
        mBack = findViewById(R.id.beauty_upload_back_btn);
        mUploadTitle = findViewById(R.id.beauty_upload_activity_title);
        mReselectBtn = findViewById(R.id.beauty_upload_reselect_btn);
        mShowImage = findViewById(R.id.beauty_upload_select_img);
        mConfirmBtn = findViewById(R.id.beauty_upload_comfim_repair_btn);

        mUseState = findViewById(R.id.beauty_use_num_text);

        NxzApp nxzApp = NxzApp.Companion.getInstance();
        if (nxzApp != null && nxzApp.getUserData() != null) {
            mUseState.setText(String.valueOf(nxzApp.getUserData().getCoins()));
        }
        initViews();
        observeViewModel();

        // Created after the observers are registered, which is fine because LiveData only delivers
        // once the activity is started, after onCreate returns.
        mLoadingDialog = new LoadingDialog();
        mLoadingDialog.setOnBtnClickListener(this);
    }

    public final void observeViewModel() {

        // A result URL means processing succeeded. Cancel is hidden so the job can no longer be
        // cancelled while coins are consumed and the result is downloaded.
        mUploadViewModel.getUrl().observe(this, url -> {
            mLoadingDialog.hideCancelButton();
            mUploadViewModel.consumeCoins();
            processImage(url);
        });

        mUploadViewModel.getMessage().observe(this, info -> {
            runOnUiThread(() -> {
                mLoadingDialog.dismiss();
                showToast(info);
            });
        });

        // The progress value itself is not shown; each update only sets the fixed uploading text.
        mUploadViewModel.getProgress().observe(this, progress -> {
            runOnUiThread(() -> {
                String uploading = getResources().getString(R.string.uploading);
                mLoadingDialog.setMessage(uploading);
            });

        });

        // States come from the view model, except 6 and 7, which processImage posts itself. Each
        // branch only swaps dialog text, dismisses it or logs events, and an unknown or null state
        // does nothing.
        mUploadViewModel.getState().observe(this, state -> runOnUiThread(() -> {
            if (state != null && state == 0) {
                // upload started
                String startUpload = getResources().getString(R.string.start_upload);
                mLoadingDialog.setMessage(startUpload);
                mStartTime = System.currentTimeMillis();

            } else if (state != null && state == 2) {
                // upload succeeded
                String okUpload = getResources().getString(R.string.ok_upload);
                mLoadingDialog.setMessage(okUpload);

            } else if (state != null && state == 1) {
                // upload failed
                mLoadingDialog.dismiss();
                String failUpload = getResources().getString(R.string.fail_upload);
                mLoadingDialog.setMessage(failUpload);

            } else if (state != null && state == 3) {
                // processing started
                String startRepair = getResources().getString(R.string.start_repair);
                mLoadingDialog.setMessage(startRepair);

            } else if (state != null && state == 5) {
                // processing succeeded
                String okRepair = getResources().getString(R.string.ok_repair);
                mLoadingDialog.setMessage(okRepair);

            } else if (state != null && state == 4) {
                // processing failed
                mLoadingDialog.dismiss();
                String failRepair = getResources().getString(R.string.fail_repair);
                mLoadingDialog.setMessage(failRepair);
                showToast(getResources().getString(R.string.noface));

            } else if (state != null && state == 6) {
                // downloading the result
                String downing = getResources().getString(R.string.downding);
                mLoadingDialog.setMessage(downing);
                EventTracker.INSTANCE.trackEvent(BeautyUploadActivity.this, "MainFunction", "FaceBeauty", "Success");
            } else if (state != null && state == 7) {
                // result downloaded
                mLoadingDialog.dismiss();
                String downloadDone = getResources().getString(R.string.down_done);
                mLoadingDialog.setMessage(downloadDone);

                // Integer division truncates, so a start at 10000 ms and an end at 25500 ms gives
                // 15500 / 1000 = 15 seconds.
                long endTime = (System.currentTimeMillis() - mStartTime) / 1000;
                EventTracker.INSTANCE.trackEvent(BeautyUploadActivity.this, "ProcessingTime", "FaceBeauty", endTime);
            } else if (state != null && state == 8) {
                // not enough coins
                mLoadingDialog.dismiss();
                // Uses the coin dialog text built in initViews, so the balance in its message is
                // the one read at that time.
                mCoinsTipsDialog.show(getSupportFragmentManager(), "coninstips");
                EventTracker.INSTANCE.trackEvent(BeautyUploadActivity.this, "MainFunction", "FaceBeauty", "NoCoin");
            } else if (state != null && state == 9) {
                // cancelled
                mLoadingDialog.dismiss();
                showToast(getResources().getString(R.string.use_have_cancel));
                long endTime = (System.currentTimeMillis() - mStartTime) / 1000;
                EventTracker.INSTANCE.trackEvent(BeautyUploadActivity.this, "MainFunction", "FaceBeauty", "Cancel");
                EventTracker.INSTANCE.trackEvent(BeautyUploadActivity.this, "ProcessingTime", "CancelFaceBeauty", endTime);
            }

        }));

        mUploadViewModel.getErrorCode().observe(this, code -> {
            // An HTTP-style 401 code sends the user to LoginActivity; other codes are ignored
            // here.
            if (code != null && code == 401) {
                startActivity(new Intent(BeautyUploadActivity.this, LoginActivity.class));
            }
        });

        // A true value closes the dialog and shows the storage permission tip.
        mUploadViewModel.getFinished().observe(this, need -> {
            if (need) {
                mLoadingDialog.dismiss();
                ToastUtil.INSTANCE.show(BeautyUploadActivity.this, getResources().getString(R.string.storage_permission_setting_tips));
            }
        });

        // Keeps the balance label in step with coin data the view model publishes, for example
        // after consumeCoins.
        mUploadViewModel.getCoinData().observe(this, coinData -> runOnUiThread(() -> mUseState.setText(String.valueOf(coinData.getCoins()))));

    }

    /**
     * postValue is used instead of setValue because it may be called off the main thread, and the
     * Glide callback below also posts.
     */
    public final void processImage(String url) {
        mUploadViewModel.getState().postValue(6);
        SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                // Saves at quality 100 to "<image dir>/nxzImg_<current millis>.PNG", so each
                // result gets a new file name. The history write and screen change are then done
                // on the UI thread.
                mUploadViewModel.getState().postValue(7);
                String folder = StorageDirs.INSTANCE.getImageDir();
                String newPath = folder + "/nxzImg_" + System.currentTimeMillis() + ".PNG";
                ImageUtils.save(bitmap, newPath, Bitmap.CompressFormat.PNG, 100);
                BeautyUploadActivity.this.runOnUiThread(() -> {

                    // History is written before finish() because saveHistory uses this activity as
                    // the ViewModel owner.
                    saveHistory(newPath, mImagePath);
                    Intent intent = new Intent(BeautyUploadActivity.this, SaveActivity.class);
                    intent.putExtra("newImagePath", newPath);
                    intent.putExtra("oldImagePath", mImagePath);
                    intent.putExtra("handlertype", HandlerType.AUTO_BEAUTY);
                    intent.putExtra("title", getResources().getString(R.string.main_beauty_text));
                    startActivity(intent);
                    finish();
                });
            }
        };
        // Loads the result URL as a Bitmap into the target above. Only the success callback is
        // overridden, so a failed download posts no further state.
        Glide.with(this).asBitmap().load(url).into(target);
    }

    /**
     * 初始化界面控件
     */
    public final void initViews() {
        // Bound to this activity, so the same instance survives rotation while the observers are
        // re-registered.
        mUploadViewModel = new ViewModelProvider(this).get(BeautyUploadVM.class);

        mBack.setOnClickListener(v -> finish());

        mReselectBtn.setOnClickListener(v -> {
            // The picker opens here only when the helper returns true. Otherwise
            // onRequestPermissionsResult opens it after every requested permission is granted.
            if(PermissionHelper.INSTANCE.requestStoragePermissions(this)){
                pickImage();
            }
        });

        mUseState.setOnClickListener(v -> {
            openActivity(BuyCoinsActivity.class);
            EventTracker.INSTANCE.trackEvent(BeautyUploadActivity.this, "Buy", "Page", "SurplusCoin");
        });

        mConfirmBtn.setOnClickListener(v -> {

            ClickThrottle throttle = ClickThrottle.INSTANCE;
            // Drops clicks that come too soon after the last accepted one, and only accepted
            // clicks reset the time. For example, with an interval of 1000 ms and a last click at
            // 5000, a click at 5600 is ignored and one at 6000 goes through.
            if (System.currentTimeMillis() - throttle.getLastClickTime() >= throttle.getInterval()){
                EventTracker.INSTANCE.trackEvent(BeautyUploadActivity.this, "MainFunction", "FaceBeauty", "Start");
                mLoadingDialog.show(getSupportFragmentManager(), "loading");
                mUploadViewModel.beautifyImage(mImagePath, this);
                throttle.setLastClickTime(System.currentTimeMillis());
            }
        });

        // Also runs Glide and the LoadPhoto event for the initial image, before any picker result
        // can replace it.
        mImagePath = String.valueOf(getIntent().getStringExtra("imgpath"));

        Glide.with(this).load(mImagePath).into(mShowImage);
        EventTracker.INSTANCE.trackEvent(this, "MainFunction", "FaceBeauty", "LoadPhoto");

        mUploadTitle.setText(getResources().getString(R.string.main_beauty_text));
        BubbleTextView faceBubbleText = findViewById(R.id.beauty_upload_use_gold_text);
        // The cost of 20 coins is written into the bubble here and into the no-coins message
        // below; both are fixed values, not read from the view model.
        String mMentionText = getString(R.string.upload_use_gold_text, String.valueOf(20));
        faceBubbleText.setMText(mMentionText);
        String title = getResources().getString(R.string.no_coins_title);
        NxzApp app = NxzApp.Companion.getInstance();
        // The balance is read once here, so later coin changes update mUseState but not this
        // dialog message.
        String message = getResources().getString(R.string.no_coins_text,
                20, app.getUserData() == null ? Integer.valueOf(0) : app.getUserData().getCoins());
        message = String.format(message);
        String positButnTxt = getResources().getString(R.string.pay_coins_btn);
        String nagetButnTxt = getResources().getString(R.string.cancel);
        TipsDilog.OkCallback okCallback = new TipsDilog.OkCallback() {
            @Override
            public void onOk() {
                mCoinsTipsDialog.dismiss();
                openActivity(BuyCoinsActivity.class);
                EventTracker.INSTANCE.trackEvent(BeautyUploadActivity.this, "Buy", "Page", "NoCoinBuy");
            }
        };
        // The OK callback dismisses the dialog and opens the coin purchase screen; the negative
        // button gets no callback here.
        mCoinsTipsDialog =  new TipsDilog(R.mipmap.tips_fail,title,message,positButnTxt, nagetButnTxt,okCallback);

    }

    public final void saveHistory(String resultPath, String oriPath) {
        // A new repository and factory are built on every call. ViewModelProvider still returns
        // one HistoryViewModel per activity, and the factory is only used the first time.
        RepairDataBase db = RepairDataBase.Companion.getDatabase(this);
        HistoryRepository repo = new HistoryRepository(db);
        HistoryViewModelProvideFactory factory = new HistoryViewModelProvideFactory(repo);
        HistoryViewModel historyViewModel = new ViewModelProvider(this, factory).get(HistoryViewModel.class);
        NxzApp appInstance = NxzApp.Companion.getInstance();
        // A history row is added only when logged-in user data exists. It is keyed by the user's
        // phone, with id 0, the fixed type value 3 and the current time.
        if(appInstance != null && appInstance.getUserData() != null) {
            String phoneNumb = appInstance.getUserData().getPhone();
            long time = System.currentTimeMillis();
            HistoryData historyData = new HistoryData(0, phoneNumb, resultPath, oriPath, 3, time);
            historyViewModel.addHistory(historyData);
        }

    }

    public final void pickImage(){
        // ACTION_PICK filtered to image MIME types; mPickMeidaResult handles the chosen URI.
        Intent mPickMeidaIntent = new Intent(Intent.ACTION_PICK);
        mPickMeidaIntent.setType("image/*");
        mPickMeidaResult.launch(mPickMeidaIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 0x235 is handled. An empty grant array, as when the request is
        // interrupted, does nothing.
        if (requestCode == 0x235) {

            if ((grantResults.length != 0)) {
                List<String> permissionDenied = new ArrayList<>();
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        permissionDenied.add(permissions[i]);
                    }
                }
                // The picker opens only when no requested permission was denied; any single denial
                // shows the settings tip instead.
                if (permissionDenied.isEmpty()) {
                    pickImage();
                }else{
                    ToastUtil.INSTANCE.show(this, getResources().getString(R.string.storage_permission_setting_tips));
                }
            }
        }
    }

    @Override
    public void onCancel() {
        // Only shows the canceling text. The dialog is closed by the state 9 branch if the view
        // model reports the cancellation.
        mLoadingDialog.setMessage(getResources().getString(R.string.canceling));
        mUploadViewModel.cancel();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the balance on return, for example after buying coins in BuyCoinsActivity.
        NxzApp nxzApp = NxzApp.Companion.getInstance();
        if (nxzApp != null && nxzApp.getUserData() != null) {
            mUseState.setText(String.valueOf(nxzApp.getUserData().getCoins()));
        }
    }


}

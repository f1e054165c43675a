/*
 * Lets the user pick a photo and one of six cartoon styles, sends the photo through the view model
 * for processing, then downloads the result, records it in history and opens the save screen.
 * onCreate binds the views, reads the starting path and style from the intent and derives the
 * tracking key; initViews creates the view model and wires the buttons; observeViewModel then
 * subscribes to its LiveData. Tapping confirm sets the algorithm type and starts the upload.
 * Status codes drive the loading dialog text and event tracking, and a result URL charges coins
 * and starts a Glide bitmap download that ends in openSavePage. styleIndex is the shared state
 * that picks event labels, algorithm type, handler type, title and history type.
 */
package com.evvarel.photo.repair.main.cartoon;

import com.blankj.utilcode.util.ImageUtils;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.evvarel.photo.repair.NxzApp;
import com.evvarel.photo.repair.R;
import com.evvarel.photo.repair.main.SaveActivity;
import com.evvarel.photo.repair.main.cartoon.vm.CartoonUploadVM;
import com.evvarel.photo.repair.main.core.model.HistoryData;
import com.evvarel.photo.repair.main.database.RepairDataBase;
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
import java.util.List;
import java.util.Objects;

import com.bumptech.glide.request.target.SimpleTarget;
import unnamed.ClickThrottle;
import unnamed.EventTracker;
import unnamed.HandlerType;
import unnamed.HistoryRepository;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.transition.Transition;
import unnamed.PermissionHelper;
import unnamed.StorageDirs;
import unnamed.ToastUtil;
import unnamed.UriPathResolver;

public final class CartoonUploadActivity extends BaseActivity implements LoadingDialog.CancelListener {
    public CartoonUploadVM uploadViewModel;
    public LoadingDialog loadingDialog;
    public TipsDilog tipsDialog;
    /**
     * Path of the source image. It starts from the "imgpath" extra through String.valueOf, so a
     * missing extra becomes the text "null". A successful pick replaces it, with "" when the URI
     * cannot be resolved.
     */
    public String imagePath;
    /**
     * Style position 0 to 5. It indexes styleButtonList, the style_full_title array and, for 0 to
     * 4, the view model's style list. It comes from the "selectedIndex" extra (default 0) and
     * later from onStyleClick.
     */
    public int styleIndex;
    /**
     * Tracking label derived from styleIndex by updateEventKey; it has to be refreshed whenever
     * styleIndex changes.
     */
    public String eventKey;
    /**
     * Set when status 0 arrives and read by statuses 7 and 9 to report elapsed whole seconds.
     */
    public long startTime;
    public ImageButton backButton;
    public TextView titleText;
    public TextView reselectButton;
    public ImageView selectedImageView;
    public TextView confirmButton;
    public TextView useStateText;
    /**
     * Holds the six style buttons in the order they are added in onCreate, so list position equals
     * style index.
     */
    public ArrayList<TextView> styleButtonList;
    /**
     * Registered in the constructor, since an activity result launcher has to be registered before
     * the activity is started.
     */
    public final ActivityResultLauncher<Intent> pickImageLauncher;

    /**
     * Routes the picker's result to onImagePicked. The launcher is kept in a final field so
     * openImagePicker can reuse it.
     */
    public CartoonUploadActivity() {
        CartoonUploadActivity activity = this;
        ActivityResultLauncher<Intent> launcher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onImagePicked(activity, result)
        );
        pickImageLauncher = launcher;
    }

    /**
     * A result URL means the server side is done. Cancelling is no longer offered and the coins
     * are charged before the result image is downloaded.
     */
    public static final void onResultUrl(CartoonUploadActivity activity, String it) {
        LoadingDialog dialog = activity.loadingDialog;
        dialog.hideCancelButton();
        CartoonUploadVM viewModel = activity.uploadViewModel;
        viewModel.consumeCoins();
        // loadImageForUpload posts status 6, then fetches the URL as a bitmap.
        activity.loadImageForUpload(it);
    }

    /**
     * Error, progress, status and coin updates all follow this pattern: hop to the UI thread with
     * runOnUiThread, then touch the dialog or views in the matching ...Ui method.
     */
    public static final void onErrorMessage(CartoonUploadActivity activity, String it) {
        activity.runOnUiThread(() -> onErrorMessageUi(activity, it));
    }

    public static final void onErrorMessageUi(CartoonUploadActivity activity, String it) {
        LoadingDialog dialog = activity.loadingDialog;
        dialog.dismiss();
        activity.showToast(it);
    }

    /**
     * The progress value itself is ignored; every update shows the same uploading text.
     */
    public static final void onProgress(CartoonUploadActivity activity, Integer it) {
        activity.runOnUiThread(() -> onProgressUi(activity));
    }

    public static final void onProgressUi(CartoonUploadActivity activity) {
        LoadingDialog dialog = activity.loadingDialog;
        String string = activity.getResources().getString(R.string.uploading);
        dialog.setMessage(string);
    }

    public static final void onStatus(CartoonUploadActivity activity, Integer it) {
        activity.runOnUiThread(() -> onStatusUi(activity, it));
    }

    // Status codes: upload 0 start / 2 ok / 1 fail, repair 3 start / 5 ok / 4 fail,
    // download 6 start / 7 done, 8 not enough coins, 9 cancelled.
    public static final void onStatusUi(CartoonUploadActivity activity, Integer it) {
        String str;
        // Maps the style to the label used only when reporting cancel time in status 9; an index
        // outside 0 to 5 gives "".
        switch (activity.styleIndex) {
            case 0:
                str = "CancelFaceCartoon";
                break;
            case 1:
                str = "CancelFace3D";
                break;
            case 2:
                str = "CancelHandDrawn";
                break;
            case 3:
                str = "CancelPencilStyle";
                break;
            case 4:
                str = "CancelFaceArt";
                break;
            case 5:
                str = "CancelFaceSketch";
                break;
            default:
                str = "";
                break;
        }
        String eventType = str;
        // Each branch checks for null, so a null status falls through every branch and does
        // nothing.
        if (it != null && it.intValue() == 0) {
            LoadingDialog dialog = activity.loadingDialog;
            String string = activity.getResources().getString(R.string.start_upload);
            dialog.setMessage(string);
            // Elapsed time is measured from this point. For example, status 0 at time T and status
            // 7 at T+12500 ms report 12, because the integer division truncates.
            activity.startTime = System.currentTimeMillis();
        } else if (it != null && it.intValue() == 2) {
            LoadingDialog dialog2 = activity.loadingDialog;
            String string2 = activity.getResources().getString(R.string.ok_upload);
            dialog2.setMessage(string2);
        } else if (it != null && it.intValue() == 1) {
            LoadingDialog dialog3 = activity.loadingDialog;
            dialog3.dismiss();
            LoadingDialog dialog4 = activity.loadingDialog;
            String string3 = activity.getResources().getString(R.string.fail_upload);
            dialog4.setMessage(string3);
        } else if (it != null && it.intValue() == 3) {
            LoadingDialog dialog5 = activity.loadingDialog;
            String string4 = activity.getResources().getString(R.string.start_repair);
            dialog5.setMessage(string4);
        } else if (it != null && it.intValue() == 5) {
            LoadingDialog dialog6 = activity.loadingDialog;
            String string5 = activity.getResources().getString(R.string.ok_repair);
            dialog6.setMessage(string5);
        } else if (it != null && it.intValue() == 4) {
            LoadingDialog dialog7 = activity.loadingDialog;
            dialog7.dismiss();
            LoadingDialog dialog8 = activity.loadingDialog;
            String string6 = activity.getResources().getString(R.string.fail_repair);
            dialog8.setMessage(string6);
            activity.showToast(activity.getResources().getString(R.string.noface));
        } else if (it != null && it.intValue() == 6) {
            LoadingDialog dialog9 = activity.loadingDialog;
            String string7 = activity.getResources().getString(R.string.downding);
            dialog9.setMessage(string7);
            // Success is counted when the download starts, which only happens after a result URL
            // has arrived.
            EventTracker.INSTANCE.trackEvent(activity, "MainFunction", activity.eventKey, "Success");
        } else if (it != null && it.intValue() == 7) {
            LoadingDialog dialog10 = activity.loadingDialog;
            dialog10.dismiss();
            LoadingDialog dialog11 = activity.loadingDialog;
            String string8 = activity.getResources().getString(R.string.down_done);
            dialog11.setMessage(string8);
            long processTime = (System.currentTimeMillis() - activity.startTime) / 1000;
            EventTracker.INSTANCE.trackEvent(activity, "ProcessingTime", activity.eventKey, processTime);
        } else if (it != null && it.intValue() == 8) {
            LoadingDialog dialog12 = activity.loadingDialog;
            dialog12.dismiss();
            // The tips dialog was built in initViews; its OK button dismisses it and opens the
            // coin purchase page.
            TipsDilog tipsDilog = activity.tipsDialog;
            tipsDilog.show(activity.getSupportFragmentManager(), "coninstips");
            EventTracker.INSTANCE.trackEvent(activity, "MainFunction", activity.eventKey, "NoCoin");
        } else if (it != null && it.intValue() == 9) {
            LoadingDialog dialog13 = activity.loadingDialog;
            dialog13.dismiss();
            activity.showToast(activity.getResources().getString(R.string.use_have_cancel));
            long processTime = (System.currentTimeMillis() - activity.startTime) / 1000;
            EventTracker.INSTANCE.trackEvent(activity, "MainFunction", activity.eventKey, "Cancel");
            // The cancel outcome is tracked under eventKey, while the elapsed time goes under the
            // Cancel-prefixed label chosen above.
            EventTracker.INSTANCE.trackEvent(activity, "ProcessingTime", eventType, processTime);
        }
    }

    public static final void onErrorCode(CartoonUploadActivity activity, Integer errorCode) {
        // Only 401 is acted on: it opens the login screen on top of this one. Any other code is
        // ignored.
        if (errorCode != null && errorCode.intValue() == 401) {
            activity.startActivity(new Intent(activity, LoginActivity.class));
        }
    }

    public static final void onPermissionNeeded(CartoonUploadActivity activity, Boolean need) {
        // Fed by the view model's finished flag. True dismisses the loading dialog and shows the
        // storage permission hint; false does nothing.
        if (need.booleanValue()) {
            LoadingDialog dialog = activity.loadingDialog;
            dialog.dismiss();
            ToastUtil.INSTANCE.show(activity, activity.getResources().getString(R.string.storage_permission_setting_tips));
        }
    }

    public static final void onCoinData(CartoonUploadActivity activity, UserCoinData it) {
        activity.runOnUiThread(() -> onCoinDataUi(activity, it));
    }

    public static final void onCoinDataUi(CartoonUploadActivity activity, UserCoinData it) {
        TextView textView = activity.useStateText;
        textView.setText(String.valueOf(it.getCoins()));
    }

    public static final void onBackClick(CartoonUploadActivity activity, View it) {
        activity.finish();
    }

    public static final void onReselectClick(CartoonUploadActivity activity, View it) {
        // When the helper reports permission already held, the picker opens at once. Otherwise
        // onRequestPermissionsResult can open it after request code 565 comes back fully granted.
        if (PermissionHelper.INSTANCE.requestStoragePermissions(activity)) {
            activity.openImagePicker();
        }
    }

    public static final void onUseStateClick(CartoonUploadActivity activity, View it) {
        activity.openActivity(BuyCoinsActivity.class);
        EventTracker.INSTANCE.trackEvent(activity, "Buy", "Page", "SurplusCoin");
    }

    public static final void onConfirmClick(CartoonUploadActivity activity, View it) {
        ClickThrottle clickThrottle = ClickThrottle.INSTANCE;
        // Taps within the shared interval of the last accepted tap are dropped, and the time is
        // stamped only after a tap is accepted. With a 1000 ms interval, a second tap 400 ms later
        // does nothing.
        if (System.currentTimeMillis() - clickThrottle.getLastClickTime() >= clickThrottle.getInterval()) {
            EventTracker eventTracker = EventTracker.INSTANCE;
            eventTracker.trackEvent(activity, "MainFunction", activity.eventKey, "Start");
            LoadingDialog dialog = activity.loadingDialog;
            dialog.show(activity.getSupportFragmentManager(), "loading");
            // Style 5 sends an empty algorithm type. Styles 0 to 4 read the view model's style
            // list at styleIndex, so that list needs at least five entries.
            if (activity.styleIndex == 5) {
                activity.uploadViewModel.setAlgoType("");
            } else {
                activity.uploadViewModel.setAlgoType(activity.uploadViewModel.getStyles().get(activity.styleIndex));
            }
            // imagePath can be "" or "null" here if no usable path was resolved; the view model
            // receives it as is.
            activity.uploadViewModel.uploadImage(activity.imagePath, activity);
            clickThrottle.setLastClickTime(System.currentTimeMillis());
        }
    }

    public static final void onStyleClick(CartoonUploadActivity activity, int index, View it) {
        ArrayList<TextView> arrayList = activity.styleButtonList;
        // Clearing every button and then selecting the tapped one keeps exactly one style
        // selected. updateEventKey keeps the tracking label in step with the new index.
        for (TextView childView : arrayList) {
            childView.setSelected(false);
        }
        it.setSelected(true);
        activity.styleIndex = index;
        activity.updateEventKey();
    }

    public static final void onImagePicked(CartoonUploadActivity activity, ActivityResult result) {
        // A cancelled pick, or a result with no URI, keeps the previous
        // image and path.
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            Uri uri = null;
            // Nothing changes unless the result carries a URI; then Glide shows it at once and the
            // path is resolved afterwards.
            if ((data != null ? data.getData() : null) != null) {
                RequestManager manager = Glide.with(activity);
                Intent data1 = result.getData();
                RequestBuilder<Drawable> builder = manager.load(data1 != null ? data1.getData() : null);
                ImageView imageView = activity.selectedImageView;
                builder.into(imageView);
                UriPathResolver resolver = UriPathResolver.INSTANCE;
                Intent data2 = result.getData();
                if (data2 != null) {
                    uri = data2.getData();
                }
                // The URI was checked above, so requireNonNull does not trip here. A null resolved
                // path is stored as "", while the preview already shows the picked image.
                String path = resolver.resolve(Objects.requireNonNull(uri), activity.getContentResolver());
                activity.imagePath = path == null ? "" : path;
            }
        }
    }

    public static final void openSavePage(CartoonUploadActivity activity, String filepath) {
        // The history entry pairs the downloaded result with the source path before this screen
        // closes.
        activity.saveRecord(filepath, activity.imagePath);
        Intent intent = new Intent(activity, SaveActivity.class);
        intent.putExtra("newImagePath", filepath);
        intent.putExtra("oldImagePath", activity.imagePath);
        // Indexes 0 to 4 map to their own handler type; 5 and any other value fall to FaceSketch.
        intent.putExtra("handlertype", activity.styleIndex == 0 ? HandlerType.FACE_CARTOON : activity.styleIndex == 1 ? HandlerType.Face3D : activity.styleIndex == 2 ? HandlerType.HandDrawn : activity.styleIndex == 3 ? HandlerType.PencilStyle : activity.styleIndex == 4 ? HandlerType.FaceArt : HandlerType.FaceSketch);
        String[] titleArray = activity.getResources().getStringArray(R.array.style_full_title);
        // The title array has to hold an entry at styleIndex, so it needs at least six entries for
        // style 5.
        intent.putExtra("title", titleArray[activity.styleIndex]);
        activity.startActivity(intent);
        // Finishing here means going back from the save screen skips this page.
        activity.finish();
    }

    public final void observeViewModel() {
        CartoonUploadVM cartoonUploadVM = this.uploadViewModel;
        CartoonUploadActivity activity = this;
        // Every observer uses this activity as lifecycle owner, so updates arrive only while it is
        // started and stop after it is destroyed.
        cartoonUploadVM.getResultUrl().observe(this, result -> onResultUrl(activity, result));
        cartoonUploadVM.getErrorMessage().observe(this, message -> onErrorMessage(activity, message));
        cartoonUploadVM.getProgress().observe(this, progress -> onProgress(activity, progress));
        cartoonUploadVM.getStatus().observe(this, status -> onStatus(activity, status));
        cartoonUploadVM.getErrorCode().observe(this, errorCode -> onErrorCode(activity, errorCode));
        cartoonUploadVM.getFinished().observe(this, needed -> onPermissionNeeded(activity, needed));
        cartoonUploadVM.getCoinData().observe(this, it -> onCoinData(activity, it));
    }

    public final void loadImageForUpload(String url) {
        CartoonUploadVM cartoonUploadVM = this.uploadViewModel;
        // postValue is used because the later status 7 is posted from Glide's callback; statuses 6
        // and 7 reach onStatus in order through the main thread.
        cartoonUploadVM.getStatus().postValue(6);
        SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                CartoonUploadVM viewModel = uploadViewModel;
                viewModel.getStatus().postValue(7);
                // The file name is the image directory plus "/nxzImg_", the current millis and
                // ".PNG", so results saved at different moments do not overwrite each other; PNG
                // is lossless.
                String filepath = StorageDirs.INSTANCE.getImageDir() + "/nxzImg_" + System.currentTimeMillis() + ".PNG";
                ImageUtils.save(resource, filepath, Bitmap.CompressFormat.PNG, 100);
                CartoonUploadActivity activity = CartoonUploadActivity.this;
                // The file is written inside the Glide callback, and only then is the save screen
                // opened on the UI thread with that path.
                activity.runOnUiThread(() -> openSavePage(activity, filepath));
            }
        };
        // asBitmap makes Glide decode the URL into a Bitmap, so the target receives pixels that
        // can be saved directly.
        Glide.with(this).asBitmap().load(url).into(target);
    }

    public final void initViews() {
        // ViewModelProvider returns the activity-scoped instance, so the view model outlives
        // configuration changes.
        this.uploadViewModel = new ViewModelProvider(this).get(CartoonUploadVM.class);
        CartoonUploadActivity activity = this;
        ImageButton imageButton = this.backButton;
        imageButton.setOnClickListener(v2 -> onBackClick(activity, v2));
        TextView textView = this.reselectButton;
        textView.setOnClickListener(v2 -> onReselectClick(activity, v2));
        TextView textView2 = this.useStateText;
        textView2.setOnClickListener(v2 -> onUseStateClick(activity, v2));
        TextView textView3 = this.confirmButton;
        textView3.setOnClickListener(v2 -> onConfirmClick(activity, v2));
        // Shows the starting image from the intent path before the user picks another.
        RequestBuilder<Drawable> imgReqBuilder = Glide.with(this).load(this.imagePath);
        ImageView imageView = this.selectedImageView;
        imgReqBuilder.into(imageView);
        EventTracker.INSTANCE.trackEvent(this, "MainFunction", this.eventKey, "LoadPhoto");
        TextView textView4 = this.titleText;
        textView4.setText(getResources().getString(R.string.main_cartoon_text));
        BubbleTextView tips = findViewById(R.id.cartoon_upload_use_gold_text);
        Object[] objArr = new Object[1];
        // 20 is the coin cost shown in the bubble; the same 20 and the user's balance (0 when no
        // user data exists) fill the no-coins text below.
        objArr[0] = String.valueOf(20);
        String tipstext = getString(R.string.upload_use_gold_text, objArr);
        tips.setMText(tipstext);
        String title = getResources().getString(R.string.no_coins_title);
        Resources resources = getResources();
        Object[] objArr2 = new Object[2];
        objArr2[0] = 20;
        NxzApp app = NxzApp.Companion.getInstance();
        UserData userData;
        Integer coins;
        if (app != null && (userData = app.getUserData()) != null) {
            coins = userData.getCoins();
        } else {
            coins = 0;
        }
        objArr2[1] = Objects.requireNonNull(coins);
        String string = resources.getString(R.string.no_coins_text, objArr2);
        Object[] objArr3 = new Object[0];
        // The already formatted text goes through String.format again with an empty argument
        // array.
        String format = String.format(string, Arrays.copyOf(objArr3, objArr3.length));
        String paybtn = getResources().getString(R.string.pay_coins_btn);
        String cannelbtn = getResources().getString(R.string.cancel);
        TipsDilog.OkCallback callback = new TipsDilog.OkCallback() {
            @Override
            public void onOk() {
                TipsDilog tipsDilog = CartoonUploadActivity.this.tipsDialog;
                tipsDilog.dismiss();
                CartoonUploadActivity.this.openActivity(BuyCoinsActivity.class);
                EventTracker.INSTANCE.trackEvent(CartoonUploadActivity.this, "Buy", "Page", "NoCoinBuy");
            }
        };
        // The dialog text is built once, with the balance known at this moment; later balance
        // changes update only useStateText.
        this.tipsDialog = new TipsDilog(R.mipmap.tips_fail, title, format, paybtn, cannelbtn, callback);
        ArrayList<TextView> arrayList = this.styleButtonList;
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            ArrayList<TextView> arrayList2 = this.styleButtonList;
            // A per-iteration copy of i is captured, so each listener passes its own position.
            int index = i;
            arrayList2.get(i).setOnClickListener(view -> onStyleClick(activity, index, view));
        }
        ArrayList<TextView> arrayList3 = this.styleButtonList;
        // Preselects the style from the intent; styleIndex must be 0 to 5 here, or get throws.
        arrayList3.get(this.styleIndex).setSelected(true);
    }

    public final void saveRecord(String newImagePath, String oldImagePath) {
        // The history view model is built through a factory wrapping a repository over the app
        // database.
        RepairDataBase database = RepairDataBase.Companion.getDatabase(this);
        HistoryRepository repository = new HistoryRepository(database);
        HistoryViewModelProvideFactory modelFactory = new HistoryViewModelProvideFactory(repository);
        HistoryViewModel viewModel = new ViewModelProvider(this, modelFactory).get(HistoryViewModel.class);
        // History function type: the first style is 1, the others start at 4
        int functype = this.styleIndex == 0 ? 1 : this.styleIndex + 3;
        NxzApp app = NxzApp.Companion.getInstance();
        // A record is written only when the app instance and a user exist; requireNonNull then
        // throws if that user has no phone.
        if (app != null) {
            UserData userData = app.getUserData();
            if (userData != null) {
                String phone = userData.getPhone();
                Objects.requireNonNull(phone);
                long currentTime = System.currentTimeMillis();
                viewModel.addHistory(new HistoryData(0, phone, newImagePath, oldImagePath, functype, currentTime));
            }
        }
    }

    public final void openImagePicker() {
        // A PICK intent limited to image types; the chosen item comes back through
        // pickImageLauncher to onImagePicked.
        Intent selectImgIntent = new Intent("android.intent.action.PICK");
        selectImgIntent.setType("image/*");
        this.pickImageLauncher.launch(selectImgIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLightStatusBar(true);
        setContentView(R.layout.act_cartoon_upload);
        View viewFindViewById = findViewById(R.id.cartoon_upload_back_btn);
        this.backButton = (ImageButton) viewFindViewById;
        View viewFindViewById2 = findViewById(R.id.cartoon_upload_activity_title);
        this.titleText = (TextView) viewFindViewById2;
        View viewFindViewById3 = findViewById(R.id.cartoon_upload_reselect_btn);
        this.reselectButton = (TextView) viewFindViewById3;
        View viewFindViewById4 = findViewById(R.id.cartoon_upload_select_img);
        this.selectedImageView = (ImageView) viewFindViewById4;
        View viewFindViewById5 = findViewById(R.id.cartoon_upload_confirm_repair_btn);
        this.confirmButton = (TextView) viewFindViewById5;
        View viewFindViewById6 = findViewById(R.id.cartoon_use_num_text);
        this.useStateText = (TextView) viewFindViewById6;
        // The order of these adds fixes which button belongs to each style index.
        this.styleButtonList = new ArrayList<>(6);
        this.styleButtonList.add(findViewById(R.id.style_option_0));
        this.styleButtonList.add(findViewById(R.id.style_option_1));
        this.styleButtonList.add(findViewById(R.id.style_option_2));
        this.styleButtonList.add(findViewById(R.id.style_option_3));
        this.styleButtonList.add(findViewById(R.id.style_option_4));
        this.styleButtonList.add(findViewById(R.id.style_option_5));
        // Shows the cached coin balance if user data is present; coin updates from the view model
        // overwrite it later.
        NxzApp app = NxzApp.Companion.getInstance();
        UserData userData = app == null ? null : app.getUserData();
        if (userData != null) {
            TextView textView = this.useStateText;
            textView.setText(String.valueOf(userData.getCoins()));
        }
        this.imagePath = String.valueOf(getIntent().getStringExtra("imgpath"));
        // A missing extra selects style 0.
        this.styleIndex = getIntent().getIntExtra("selectedIndex", 0);
        // updateEventKey runs before initViews because initViews tracks "LoadPhoto" with eventKey.
        // initViews runs before observeViewModel because it creates the view model.
        updateEventKey();
        initViews();
        observeViewModel();
        // Assigned before the activity is started. LiveData only delivers to started owners, so
        // the observers above always find the dialog set.
        this.loadingDialog = new LoadingDialog();
        LoadingDialog loadingDialog = this.loadingDialog;
        loadingDialog.setOnBtnClickListener(this);
    }

    @Override
    public void onResume() {
        // Refreshes the balance on returning, for example from the coin purchase page.
        super.onResume();
        NxzApp app = NxzApp.Companion.getInstance();
        UserData userData = app == null ? null : app.getUserData();
        if (userData != null) {
            TextView textView = this.useStateText;
            textView.setText(String.valueOf(userData.getCoins()));
        }
    }

    @Override
    public void onCancel() {
        // Called from the loading dialog's cancel button. It changes the text to canceling and
        // asks the view model to cancel; the dialog stays open here.
        LoadingDialog loadingDialog = this.loadingDialog;
        String string = getResources().getString(R.string.canceling);
        loadingDialog.setMessage(string);
        CartoonUploadVM cartoonUploadVM = this.uploadViewModel;
        cartoonUploadVM.cancel();
    }

    /**
     * Any index other than 0 to 4 yields "FaceSketch", while the cancel label in onStatusUi gives
     * "" outside 0 to 5.
     */
    public final void updateEventKey() {
        String str;
        int i = this.styleIndex;
        if (i == 0) {
            str = "FaceCartoon";
        } else if (i == 1) {
            str = "Face3D";
        } else if (i == 2) {
            str = "HandDrawn";
        } else if (i == 3) {
            str = "PencilStyle";
        } else if (i == 4) {
            str = "FaceArt";
        } else {
            str = "FaceSketch";
        }
        this.eventKey = str;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 565 is handled, and an empty result array, as after an interrupted
        // request, is ignored.
        if (requestCode == 565 && grantResults.length != 0) {
            List noPermissionList = new ArrayList();
            int size = grantResults.length;
            for (int i = 0; i < size; i++) {
                // The picker opens only if every requested
                // permission was granted.
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    noPermissionList.add(permissions[i]);
                }
            }
            // Collecting the refused permissions means a single refusal shows the settings hint
            // instead of opening the picker.
            if (!noPermissionList.isEmpty()) {
                ToastUtil.INSTANCE.show(this, getResources().getString(R.string.storage_permission_setting_tips));
            } else {
                openImagePicker();
            }
        }
    }
}

/*
 * Shows the cropped ID photo with a multi-photo layout preview, charges coins once, and then
 * writes the finished images and a history record. onCreate runs initViews before bindViewModel,
 * because the observers read isHistory, saveButton, useCoinView and coinsTipsDialog, which
 * initViews sets. On a save click, a screen that is not from history and not yet paid first asks
 * the view model for the balance. Enough coins leads to consumeCoins, and a result code of 0 then
 * writes the files through saveResultFiles. The paymentDone flag makes later clicks call
 * saveIdPhoto directly and stops files and payment events from being produced twice.
 */
package com.evvarel.photo.repair.main.idphoto;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.evvarel.photo.repair.NxzApp;
import com.evvarel.photo.repair.R;
import com.evvarel.photo.repair.main.core.model.HistoryData;
import com.evvarel.photo.repair.main.database.RepairDataBase;
import com.evvarel.photo.repair.main.idphoto.vm.PhotoSaveVM;
import com.evvarel.photo.repair.main.widget.BubbleTextView;
import com.evvarel.photo.repair.main.widget.TipsDilog;
import com.evvarel.photo.repair.mine.model.UserData;
import com.evvarel.photo.repair.mine.ui.BuyCoinsActivity;
import com.evvarel.photo.repair.mine.ui.LoginActivity;
import com.evvarel.photo.repair.mine.vm.HistoryViewModel;
import com.evvarel.photo.repair.mine.vm.HistoryViewModelProvideFactory;
import com.dalnonia.base.component.BaseActivity;
import com.dalnonia.base.dialog.BaseDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import unnamed.HistoryRepository;
import unnamed.PermissionHelper;
import unnamed.ClickThrottle;
import unnamed.CertificateSpec;
import unnamed.PhotoTemplates;
import unnamed.EventTracker;
import unnamed.StorageDirs;
import unnamed.ToastUtil;

/**
 * 照片保存页面，负责展示裁剪后的效果并处理保存逻辑。
 * This class hosts the result preview and handles saving and purchasing flows.
 */
public final class PhotoSaveActivity extends BaseActivity {
   /**
    * 当前证件照规格，描述尺寸与名称。
    * Current certificate spec describing size and name.
    */
   public final CertificateSpec photoInfo = unnamed.PhotoTemplates.INSTANCE.getSelectedSpec();

   /**
    * 原始裁剪后的位图，用于生成结果。
    * Original cropped bitmap used as the source for results.
    */
   public final Bitmap originalBitmap = unnamed.PhotoTemplates.INSTANCE.getCropBitmap();

   /**
    * 保存流程使用的 ViewModel，实现保存与金币校验。
    * ViewModel handling save flow and coin validation.
    */
   public PhotoSaveVM saveViewModel;

   /**
    * 金币不足提示弹窗。
    * Dialog shown when coins are insufficient.
    */
   public TipsDilog coinsTipsDialog;

   /**
    * 保存按钮视图引用。
    * Save button view reference.
    */
   public TextView saveButton;

   /**
    * 金币余额展示的绑定视图。
    * Bound view showing the user's coin balance.
    */
   public TextView useStateView;

   /**
    * 气泡提示视图，说明消耗金币数量。
    * Bubble view indicating coin usage amount.
    */
   public BubbleTextView useCoinView;

   /**
    * 标记页面是否来自历史记录，决定交互模式。
    * Indicates whether this screen was opened from history, adjusting behavior.
    */
   public boolean isHistory;

   /**
    * 标记是否已完成扣费流程。
    * Marks whether the coin deduction flow has completed.
    */
   public boolean paymentDone;

   /**
    * 初始化页面内容，包括视图与 ViewModel。
    * Initialize UI content, including views and the view model.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.act_photo_save);
      initViews();
      bindViewModel();
   }

   /**
    * 其他界面返回后刷新金币数量，确保最新。
    * Refresh coin balance after returning from other screens to ensure accuracy.
    */
   @Override
   public void onResume() {
      super.onResume();
      // In history mode initViews never assigns useStateView, so the refresh is skipped. Otherwise
      // the balance from the app's user data overwrites the label, which covers returning from the
      // coin purchase screen.
      if (!isHistory) {
         NxzApp nxzApp = NxzApp.Companion.getInstance();
         if (nxzApp == null) {
            return;
         }
         UserData userData = nxzApp.getUserData();
         if (userData != null) {
            TextView textView = useStateView;
            textView.setText(String.valueOf(userData.getCoins()));
         }
      }
   }

   /**
    * 显示原图与排版预览位图，根据比例缩放，并展示尺寸信息。
    * Display the original and layout preview bitmaps scaled by ratio, and show size info.
    */
   public final void showPreview(Bitmap preview) {
      if (photoInfo == null) {
         return;
      }
      // The pixel size is read as "width*height". The split uses limit -1, so trailing empty parts
      // are kept, index 0 is taken as the width and index 1 as the height.
      String mSize2 = photoInfo.getPxSize();
      if (mSize2 == null) {
         return;
      }
      List<String> WH = Arrays.asList(mSize2.split("\\*", -1));
      // The ratio is width over height. For "300*400" it is 0.75, so a 600 px wide original view
      // gets a height of 600 / 0.75 = 800 px.
      float ratio = Float.parseFloat(WH.get(0)) / Float.parseFloat(WH.get(1));
      ImageView imgOriginal = findViewById(R.id.iv_digital_photo);
      ViewGroup.LayoutParams layoutParams = imgOriginal.getLayoutParams();
      float newH = layoutParams.width / ratio;
      layoutParams.height = Math.round(newH);
      imgOriginal.setLayoutParams(layoutParams);
      imgOriginal.setImageBitmap(originalBitmap);
      ImageView imvResult = findViewById(R.id.iv_multi_photo);
      layoutParams = imvResult.getLayoutParams();
      // The result view is 1.5 times as wide as it is tall. With newH = 800 it becomes 1200 by 800
      // pixels.
      layoutParams.width = Math.round(1.5F * newH);
      layoutParams.height = Math.round(newH);
      imvResult.setLayoutParams(layoutParams);
      imvResult.setImageBitmap(preview);
      // The HD height is fixed at 1500 pixels and the width follows the ratio. For "300*400" that
      // is 1125 pixels, the same width saveResultFiles uses.
      int hdW = Math.round(1500 * ratio);
      ((TextView) findViewById(R.id.tv_normal_pixel)).setText(getString(R.string.px, photoInfo.getPxSize()));
      ((TextView) findViewById(R.id.tv_height_pixel)).setText(getString(R.string.px, hdW + "*1500"));
      ((TextView) findViewById(R.id.tv_print_size)).setText(getString(R.string.mm, photoInfo.getMmSize()));
   }

   /**
    * 绑定 ViewModel，处理金币检查、登录状态与保存结果等回调。
    * Bind the ViewModel to handle coin checks, login state, and save results.
    */
   public final void bindViewModel() {
      // The provider is scoped to this activity, so repeated calls within its lifetime return the
      // same PhotoSaveVM.
      saveViewModel = new ViewModelProvider(this).get(PhotoSaveVM.class);
      final PhotoSaveActivity activity = this;
      // This fires after getUserCoins(true) from the save click. When coins suffice, the loading
      // indicator stays up until resultCode arrives from consumeCoins. When they don't, loading is
      // hidden and the prepared buy dialog is shown.
      saveViewModel.getCoinsEnough().observe(activity, coinsEnough -> {
         if (coinsEnough) {
            saveViewModel.consumeCoins();
         } else {
            dismissLoading();
            coinsTipsDialog.show(getSupportFragmentManager(), "coninstips");
         }
      });

      // Only code 401 is handled here, and it opens the login screen. All other codes are ignored.
      saveViewModel.getErrorCode().observe(activity, errorCode -> {
         if (errorCode != null && errorCode == 401) {
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
         }
      });

      // Every result clears loading and re-enables the button. Code 0 is success, -1 shows the
      // save-failure toast and -2 the network-error toast. Null or any other value does nothing
      // more.
      saveViewModel.getResultCode().observe(activity, resultCode -> {
         dismissLoading();
         saveButton.setEnabled(true);
         if (resultCode != null && resultCode == 0) {
            showCoinsDialog();
            useCoinView.setVisibility(View.INVISIBLE);
            // The first success after a charge writes the files and sends the payment events.
            // Later successes, reached through saveIdPhoto, only show the success dialog.
            if (!isHistory && !paymentDone) {
               paymentDone = true;
               saveResultFiles();
               String bgColor = activity.getIntent().getStringExtra("bgColor");
               // The bgColor extra is required here. If the launching intent lacks it, a
               // NullPointerException is thrown before any event is tracked.
               Objects.requireNonNull(bgColor);
               boolean cloth = activity.getIntent().getBooleanExtra("cloth", false);
               boolean beauty = activity.getIntent().getBooleanExtra("beauty", false);
               EventTracker tracker = EventTracker.INSTANCE;
               tracker.trackEvent(activity, "IDPhoto", "Payment", bgColor);
               if (cloth) {
                  tracker.trackEvent(activity, "IDPhoto", "Payment", "ClotheYes");
               } else {
                  tracker.trackEvent(activity, "IDPhoto", "Payment", "ClotheNo");
               }
               if (beauty) {
                  tracker.trackEvent(activity, "IDPhoto", "Payment", "FaceBeautyOpen");
               } else {
                  tracker.trackEvent(activity, "IDPhoto", "Payment", "FaceBeautyClose");
               }
               // The last event reports the name of the spec selected at this moment in
               // PhotoTemplates.
               tracker.trackEvent(activity, "IDPhoto", "Payment", PhotoTemplates.INSTANCE.getSelectedSpec().getName());
            }
         } else if (resultCode != null && resultCode == -1) {
            showToast(String.format(getResources().getString(R.string.save_fail)));
         } else if (resultCode != null && resultCode == -2) {
            showToast(String.format(getResources().getString(R.string.network_error)));
         }
      });

      saveViewModel.getLayoutBitmap().observe(activity, bitmap -> showPreview(bitmap));
      saveViewModel.getCoins().observe(activity, coins -> useStateView.setText(String.valueOf(coins)));
      // This is called after all observers are registered, so the layout bitmap and balance it
      // produces reach showPreview and the balance label.
      saveViewModel.initIdPhoto();
   }

   /**
    * 初始化所有视图与点击逻辑，包括购买金币与重拍流程。
    * Initialize all views and click handlers, including purchase and retake flows.
    */
   public final void initViews() {
      final PhotoSaveActivity activity = this;
      ImageButton imbBack = findViewById(R.id.photo_save_back);
      imbBack.setOnClickListener(v -> onBackPressed());
      ((TextView) findViewById(R.id.tv_save_size)).setText(photoInfo != null ? photoInfo.getName() : null);
      useCoinView = findViewById(R.id.tv_idphoto_use_coins);
      isHistory = getIntent().getBooleanExtra("isHistory", false);
      saveButton = findViewById(R.id.btn_idphoto_save);
      saveButton.setOnClickListener(v -> {
         // A click is ignored if it comes within the throttle interval of the last accepted click.
         // The timestamp is updated even when storage permission is refused.
         if(System.currentTimeMillis() - ClickThrottle.INSTANCE.getLastClickTime()>=ClickThrottle.INSTANCE.getInterval()) {
            if (PermissionHelper.INSTANCE.requestStoragePermissions(activity)) {
               showDefaultLoading();
               // History or already-paid screens save straight away and disable the button until
               // resultCode re-enables it. Otherwise only a coin check starts and the button stays
               // enabled.
               if (isHistory || paymentDone) {
                  saveButton.setEnabled(false);
                  saveViewModel.saveIdPhoto();
               } else {
                  saveViewModel.getUserCoins(true);
               }
            } else {
               ToastUtil.INSTANCE.show(activity,getResources().getString(R.string.storage_permission_setting_tips));
            }
            ClickThrottle.INSTANCE.setLastClickTime(System.currentTimeMillis());
         }
      });
      // 40 is the coin cost shown both in the bubble text and in the no-coins dialog message.
      final int MAX_COUNT = 40;
      if (isHistory) {
         useCoinView.setVisibility(View.INVISIBLE);
         findViewById(R.id.tv_idphoto_coins_num).setVisibility(View.GONE);
         findViewById(R.id.photo_save_give_up).setVisibility(View.GONE);
      } else {
         useCoinView.setMText(getString(R.string.upload_use_gold_text, String.valueOf(MAX_COUNT)));
         useStateView = findViewById(R.id.tv_idphoto_coins_num);
         useStateView.setOnClickListener(v -> openActivity(BuyCoinsActivity.class));
         findViewById(R.id.photo_save_give_up).setOnClickListener(v -> showRetakeDialog());
      }
      String title = getResources().getString(R.string.no_coins_title);
      // The balance falls back to 0 when the app instance or user data is missing. The message is
      // built once here, so the dialog keeps showing the balance from creation time even after a
      // purchase.
      Integer coins = 0;
      NxzApp nxzApp = NxzApp.Companion.getInstance();
      if (nxzApp != null) {
         UserData userData = nxzApp.getUserData();
         if (userData != null) {
            coins = userData.getCoins();
         }
      }
      Objects.requireNonNull(coins);
      String msg = String.format(getResources().getString(
                  R.string.no_coins_text, MAX_COUNT, coins));
      String buyBtn = getResources().getString(R.string.pay_coins_btn);
      String cancelBtn = getResources().getString(R.string.cancel);
      // OK dismisses the dialog, opens the purchase screen and logs the buy event.
      coinsTipsDialog = new TipsDilog(R.mipmap.tips_fail, title, msg, buyBtn, cancelBtn, new TipsDilog.OkCallback() {
         @Override
         public void onOk() {
            coinsTipsDialog.dismiss();
            openActivity(BuyCoinsActivity.class);
            EventTracker.INSTANCE.trackEvent(activity, "Buy", "Page", "NoCoinBuy");
         }
      });
   }

   /**
    * 保存高清与普通两种结果图片，并写入历史记录。
    * Save both high-res and normal results, then record them in history.
    */
   public final void saveResultFiles() {
      // Both files go into the image directory as PNGs. Each name carries its own clock read in
      // milliseconds.
      String normalPath = unnamed.StorageDirs.INSTANCE.getImageDir() + "/nxzImg_normal_" + System.currentTimeMillis() + ".PNG";
      String hdPath = unnamed.StorageDirs.INSTANCE.getImageDir() + "/nxzImg_hd_" + System.currentTimeMillis() + ".PNG";
      if (photoInfo != null) {
         String mSize = photoInfo.getPxSize();
         if (mSize != null) {
            List<String> WH = Arrays.asList(mSize.split("\\*", -1));
            // The HD width uses the same formula as showPreview, so the size label matches the
            // written file.
            int hdW = Math.round(1500 * (Float.parseFloat(WH.get(0)) / Float.parseFloat(WH.get(1))));
            Bitmap dstBm = originalBitmap;
            if (dstBm != null) {
               // Here both parts of the pixel size must be whole numbers because of
               // Integer.parseInt. For "300*400" the normal image is 300 by 400 pixels and the HD
               // image is 1125 by 1500.
               Bitmap resultBm = Bitmap.createScaledBitmap(dstBm, Integer.parseInt(WH.get(0)), Integer.parseInt(WH.get(1)), true);
               Bitmap hdResultBm = Bitmap.createScaledBitmap(dstBm, hdW, 1500, true);
               // Try-with-resources closes both streams. An IOException is rethrown unchanged
               // through sneakyThrow, so this method needs no throws clause.
               try (FileOutputStream normalOut = new FileOutputStream(normalPath);
                    FileOutputStream hdOut = new FileOutputStream(hdPath)) {
                  resultBm.compress(Bitmap.CompressFormat.PNG, 100, normalOut);
                  hdResultBm.compress(Bitmap.CompressFormat.PNG, 100, hdOut);
               } catch (IOException e) {
                  throw sneakyThrow(e);
               }
               // Only the two scaled copies are recycled. originalBitmap stays usable because the
               // preview still displays it.
               resultBm.recycle();
               hdResultBm.recycle();
            }
         }
      }
      RepairDataBase repairDataBase = RepairDataBase.Companion.getDatabase(this);
      HistoryRepository repository = new HistoryRepository(repairDataBase);
      HistoryViewModelProvideFactory factory = new HistoryViewModelProvideFactory(repository);
      // A factory is needed because HistoryViewModel is built with the repository on top of the
      // app database.
      HistoryViewModel vm = new ViewModelProvider(this, factory).get(HistoryViewModel.class);
      NxzApp nxzApp = NxzApp.Companion.getInstance();
      if (nxzApp != null) {
         UserData userData = nxzApp.getUserData();
         if (userData != null) {
            // A record is added only when the app instance, user data and photoInfo all exist. The
            // user's phone is stored as the owner key and must be non-null.
            if (photoInfo == null) {
               return;
            }
            String openid = userData.getPhone();
            Objects.requireNonNull(openid);
            // The record holds both file paths, the spec id and the current time.
            vm.addHistory(new HistoryData(0, openid, hdPath, normalPath, photoInfo.getId(), System.currentTimeMillis()));
         }
      }
   }

   /**
    * 弹窗提示用户是否需要重新拍照。
    * Show dialog asking whether to retake the photo.
    */
   public final void showRetakeDialog() {
      View root = View.inflate(this, R.layout.dialog_photo_save_back, null);
      BaseDialog dialog = new BaseDialog.DialogBuilder(this).setContentView(root).build();
      TextView tvCancel = root.findViewById(R.id.btn_save_back_cancel);
      tvCancel.setOnClickListener(v -> dialog.dismiss());
      TextView tvOk = root.findViewById(R.id.btn_save_back_confirm);
      tvOk.setOnClickListener(v -> {
         dialog.dismiss();
               // Confirming opens IDPhotoActivity to retake the photo, while this activity stays
               // on the back stack.
               openActivity(IDPhotoActivity.class);
      });
      dialog.show();
   }

   /**
    * 保存成功后显示提示弹窗。
    * Show the dialog shown after a successful save.
    */
   public final void showCoinsDialog() {
      View root = View.inflate(this, R.layout.dialog_idphoto_save_success, null);
      BaseDialog dialog = new BaseDialog.DialogBuilder(this).setContentView(root).build();
      TextView tvOk = root.findViewById(R.id.btn_idphoto_save_success);
      tvOk.setOnClickListener(v -> dialog.dismiss());
      dialog.show();
   }

   /**
    * 重新抛出受检异常而无需声明。
    * Rethrows a checked exception without declaring it.
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased at runtime, so the original checked exception is thrown as is. The
      // RuntimeException return type lets callers write throw sneakyThrow(e) so the compiler sees
      // the path end.
      throw (T) thrown;
   }
}

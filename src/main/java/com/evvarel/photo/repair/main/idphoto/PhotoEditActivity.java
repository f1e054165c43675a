/*
 * An ID-photo editing screen with three tabs: background colour, clothes and beauty. Each tab acts
 * on a shared PhotoEditor view and shows its own controls. onCreate runs setupViews, then
 * setupViewModel. setupViews creates the editor and the loading dialog before setupTabs registers
 * listeners that use them. The beauty tab asks PhotoEditVM for a processed portrait, and integer
 * status codes drive the loading dialog's messages. The returned image path is loaded with Glide,
 * matted, composited and cached in originalBitmap. The Next button stores the editor's result in
 * PhotoTemplates and opens PhotoSaveActivity with the chosen options as extras.
 */
package com.evvarel.photo.repair.main.idphoto;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.hitpaw.Matting;
import com.evvarel.photo.repair.R;
import com.evvarel.photo.repair.main.idphoto.vm.PhotoEditVM;
import com.evvarel.photo.repair.main.widget.LoadingDialog;
import com.evvarel.photo.repair.main.widget.PhotoEditor;
import com.evvarel.photo.repair.mine.ui.LoginActivity;
import com.dalnonia.base.component.BaseActivity;
import com.dalnonia.base.dialog.BaseDialog;

import com.bumptech.glide.request.target.SimpleTarget;
import unnamed.CertificateSpec;
import unnamed.ClothesPopup;
import unnamed.EventTracker;
import unnamed.PermissionHelper;
import unnamed.PhotoTemplates;
import com.bumptech.glide.request.transition.Transition;
import unnamed.ToastUtil;

public final class PhotoEditActivity extends BaseActivity {

   /**
    * Read once from PhotoTemplates when the activity is constructed; the title and the editor
    * setup both use this spec.
    */
   private final CertificateSpec pageInfo = PhotoTemplates.INSTANCE.getSelectedSpec();
   private PhotoEditor photoEditor;
   private RadioGroup bgGroup;
   private RadioGroup beautyGroup;
   private RadioButton beautyNoneButton;
   private ClothesPopup clothesWindow;
   private PhotoEditVM photoEditVM;
   private LoadingDialog loadingDialog;
   /**
    * Unprocessed preview portrait; choosing no beauty puts this bitmap back into the editor.
    */
   private final Bitmap defaultBitmap = PhotoTemplates.INSTANCE.getPreviewBitmap();
   /**
    * Cached composited beauty result; while it is null, choosing beauty starts a new request
    * through the view model.
    */
   private Bitmap originalBitmap;
   private Bitmap beautyBackup;
   private boolean beautyEnabled;
   /**
    * Set when status 0 arrives; statuses 6 and 9 measure elapsed whole seconds from it.
    */
   private long processStartTime;
   /**
    * Package-private so TabSyncListener can read it. Only tabs 0 and 2 update it, so closing the
    * clothes popup returns to the last background or beauty tab.
    */
   int selectedTab;
   /**
    * Array order fixes the tab positions 0, 1 and 2 that onTabSelected switches on.
    */
   private final int[] tabTitleResIds = new int[]{R.string.background, R.string.clothes, R.string.beauty};
   /**
    * Label of the checked background colour, sent in the EditComplete event and as the "bgColor"
    * extra.
    */
   private String bgColorName = "";

   /**
    * Inflates with no parent; the view becomes the tab's custom view, whose title onTabSelected
    * and onTabUnselected restyle.
    */
   public final View createTabView(int index) {
      View view = LayoutInflater.from(this).inflate(R.layout.tab_photo_edit, null);
      ((TextView) view.findViewById(R.id.tv_photo_edit_tab)).setText(getString(tabTitleResIds[index]));
      return view;
   }

   public final void setupTabs() {
      bgGroup = findViewById(R.id.group_photo_bg);
      beautyGroup = findViewById(R.id.group_photo_beauty);
      beautyNoneButton = findViewById(R.id.rb_beauty_none);
      // Checked before the beauty listener is attached, so this starts the group at no beauty
      // without firing it.
      beautyNoneButton.setChecked(true);
      TabLayout tabLayout = findViewById(R.id.tl_photo_edit);
      // Registered before any tab is added, so the first added tab, which TabLayout selects
      // automatically, gets selected styling and the background mode.
      tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
         @Override
         public void onTabUnselected(TabLayout.Tab tab) {
            if (tab != null) {
               View customView = tab.getCustomView();
               if (customView != null) {
                  TextView title = customView.findViewById(R.id.tv_photo_edit_tab);
                  if (title != null) {
                     title.setTextColor(title.getResources().getColor(R.color.text_gray));
                     title.setTypeface(Typeface.DEFAULT);
                     title.setTextSize(16.0F);
                  }
               }
            }
         }

         @Override
         public void onTabSelected(TabLayout.Tab tab) {
            if (tab != null) {
               View customView = tab.getCustomView();
               if (customView != null) {
                  TextView title = customView.findViewById(R.id.tv_photo_edit_tab);
                  if (title != null) {
                     title.setTextColor(title.getResources().getColor(R.color.text_black));
                     title.setTypeface(Typeface.DEFAULT_BOLD);
                     title.setTextSize(18.0F);
                  }
               }
            }

            Integer position;
            if (tab != null) {
               position = tab.getPosition();
            } else {
               position = null;
            }

            if (position != null && position == 0) {
               photoEditor.setPortraitGestureMode();
               bgGroup.setVisibility(View.VISIBLE);
               beautyGroup.setVisibility(View.GONE);
               beautyBackup = null;
               selectedTab = 0;
            } else if (position != null && position == 1) {
               // Opens the clothes popup without updating selectedTab; TabSyncListener later moves
               // the selection back to the recorded tab.
               photoEditor.setClothesGestureMode();
               clothesWindow.show();
               beautyBackup = null;
            } else if (position != null && position == 2) {
               photoEditor.setNormalMode();
               bgGroup.setVisibility(View.GONE);
               beautyGroup.setVisibility(View.VISIBLE);
               selectedTab = 2;
            }
         }

         @Override
         public void onTabReselected(TabLayout.Tab tab) {
         }
      });
      int count = tabTitleResIds.length;

      for (int index = 0; index < count; ++index) {
         tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(index)));
      }

      // Assigned only after the tabs exist; the automatic selection of tab 0 does not touch
      // clothesWindow.
      ClothesPopup popup = new ClothesPopup(this, tabLayout);
      popup.setEditor(photoEditor);
      // Returns to the previously selected tab once the clothes popup is closed
      popup.setListener(new TabSyncListener(tabLayout, this));
      clothesWindow = popup;

      bgGroup.setOnCheckedChangeListener((group, checkedId) -> {
         switch (checkedId) {
            case R.id.rb_blue:
               bgColorName = "蓝";
               photoEditor.setBgColor(getResources().getColor(R.color.photo_bg_blue));
               break;
            case R.id.rb_gray:
               bgColorName = "灰";
               photoEditor.setBgColor(getResources().getColor(R.color.photo_bg_gray));
               break;
            case R.id.rb_green:
               bgColorName = "青";
               photoEditor.setBgColor(getResources().getColor(R.color.photo_bg_green));
               break;
            case R.id.rb_red:
               bgColorName = "红";
               photoEditor.setBgColor(getResources().getColor(R.color.photo_bg_red));
               break;
            case R.id.rb_white:
               bgColorName = "白";
               photoEditor.setBgColor(getResources().getColor(R.color.white));
               break;
            default:
               break;
         }
      });

      beautyGroup.setOnCheckedChangeListener((group, checkedId) -> {
         switch (checkedId) {
            case R.id.rb_beauty_click:
               // Without storage permission, checking the none button fires this listener again,
               // which puts defaultBitmap back into the editor.
               if (!PermissionHelper.INSTANCE.hasStoragePermissions(this)) {
                  ToastUtil.INSTANCE.show(this, getResources().getString(R.string.storage_permission_setting_tips));
                  beautyNoneButton.setChecked(true);
                  return;
               }
               beautyEnabled = true;
               // The first beauty run shows the loading dialog and asks the view model; later runs
               // reuse the cached composited bitmap.
               if (originalBitmap == null) {
                  loadingDialog.show(getSupportFragmentManager(), "loading");
                  photoEditVM.beautyClick(photoEditor);
               } else {
                  photoEditor.setPortrait(originalBitmap);
               }
               break;
            case R.id.rb_beauty_none:
               beautyEnabled = false;
               if (beautyBackup == null) {
                  beautyBackup = photoEditor.getResultBitmap();
               }
               photoEditor.setPortrait(defaultBitmap);
               break;
            default:
               break;
         }
      });
      ((RadioButton) findViewById(R.id.rb_white)).setChecked(true);
   }

   public final void setupViewModel() {
      photoEditVM = new ViewModelProvider(this).get(PhotoEditVM.class);

      // When this LiveData reports true, the loading dialog closes and the storage-permission hint
      // is shown.
      photoEditVM.getLoadingLiveData().observe(this, need -> {
         if (need) {
            loadingDialog.dismiss();
            ToastUtil.INSTANCE.show(this, getResources().getString(R.string.storage_permission_setting_tips));
         }
      });

      // Progress states of the beauty upload / repair / download flow
      photoEditVM.getStatusLiveData().observe(this, status -> {
         // Branches on statuses 0 to 9, except 8. Statuses 1, 4, 7 and 9 close the dialog, and the
         // others only change its message. Example: status 0 at 10,000 ms and status 6 at 23,500
         // ms log 13 seconds, because integer division truncates.
         if (status != null && status == 0) {
            processStartTime = System.currentTimeMillis();
            loadingDialog.setMessage(getResources().getString(R.string.start_upload));
         } else if (status != null && status == 2) {
            loadingDialog.setMessage(getResources().getString(R.string.ok_upload));
         } else if (status != null && status == 1) {
            loadingDialog.dismiss();
            loadingDialog.setMessage(getResources().getString(R.string.fail_upload));
         } else if (status != null && status == 3) {
            loadingDialog.setMessage(getResources().getString(R.string.start_repair));
         } else if (status != null && status == 5) {
            loadingDialog.setMessage(getResources().getString(R.string.ok_repair));
         } else if (status != null && status == 4) {
            loadingDialog.dismiss();
            loadingDialog.setMessage(getResources().getString(R.string.fail_repair));
            showToast(getResources().getString(R.string.noface));
         } else if (status != null && status == 6) {
            loadingDialog.setMessage(getResources().getString(R.string.downding));
            long seconds = (System.currentTimeMillis() - processStartTime) / 1000L;
            EventTracker.INSTANCE.trackEvent(this, "ProcessingTime", "FaceBeautyIDPhoto", seconds);
         } else if (status != null && status == 7) {
            loadingDialog.dismiss();
            loadingDialog.setMessage(getResources().getString(R.string.down_done));
            // Shows the composited bitmap that loadResultImage stored just before posting 7.
            photoEditor.setPortrait(originalBitmap);
         } else if (status != null && status == 9) {
            loadingDialog.dismiss();
            beautyNoneButton.setChecked(true);
            showToast(getResources().getString(R.string.use_have_cancel));
            long seconds = (System.currentTimeMillis() - processStartTime) / 1000L;
            EventTracker.INSTANCE.trackEvent(this, "ProcessingTime", "CancelFaceBeautyIDPhoto", seconds);
         }
      });

      // Any error closes the dialog, shows the message and rechecks no beauty, which restores the
      // preview portrait.
      photoEditVM.getErrorMessageLiveData().observe(this, message -> {
         loadingDialog.dismiss();
         showToast(message);
         beautyNoneButton.setChecked(true);
      });

      // The progress value is ignored; each update only resets the message to the uploading text.
      photoEditVM.getProgressLiveData().observe(this, progress ->
            loadingDialog.setMessage(getResources().getString(R.string.uploading)));

      photoEditVM.getResultCodeLiveData().observe(this, code -> {
         // Status 401 sends the user to the login screen.
         if (code != null && code == 401) {
            openActivity(LoginActivity.class);
         }
      });

      photoEditVM.getResultPathLiveData().observe(this, path -> {
         // Once a result path arrives, cancelling is no longer offered while the image downloads
         // and is matted.
         loadingDialog.hideCancelButton();
         loadResultImage(path);
      });
   }

   public final void setupViews() {
      // Routed through onBackPressed, so the back button and the system back both ask for
      // confirmation.
      findViewById(R.id.photo_edit_back).setOnClickListener(v -> onBackPressed());
      TextView titleView = findViewById(R.id.photo_edit_title);
      // With no selected spec, the title is set to null, which a TextView shows as empty.
      titleView.setText(pageInfo != null ? pageInfo.getName() : null);
      findViewById(R.id.photo_edit_next).setOnClickListener(v -> {
         // The editor's current result bitmap is handed on through PhotoTemplates rather than the
         // intent.
         PhotoTemplates.INSTANCE.setCropBitmap(photoEditor.getResultBitmap());
         EventTracker tracker = EventTracker.INSTANCE;
         tracker.trackEvent(this, "IDPhoto", "EditComplete", bgColorName);
         if (clothesWindow.getHasClothes()) {
            tracker.trackEvent(this, "IDPhoto", "EditComplete", "ClotheYes");
         } else {
            tracker.trackEvent(this, "IDPhoto", "EditComplete", "ClotheNo");
         }
         if (beautyEnabled) {
            tracker.trackEvent(this, "IDPhoto", "EditComplete", "FaceBeautyOpen");
         } else {
            tracker.trackEvent(this, "IDPhoto", "EditComplete", "FaceBeautyClose");
         }
         Intent intent = new Intent(this, PhotoSaveActivity.class);
         intent.putExtra("bgColor", bgColorName);
         intent.putExtra("cloth", clothesWindow.getHasClothes());
         intent.putExtra("beauty", beautyEnabled);
         startActivity(intent);
      });
      PhotoEditor editor = findViewById(R.id.photo_editor);
      // The editor must be set up and assigned before setupTabs, because its listeners and the
      // initial white selection call it.
      editor.setPhotoInfo(pageInfo, defaultBitmap);
      photoEditor = editor;
      LoadingDialog dialog = new LoadingDialog();
      dialog.setOnBtnClickListener(new LoadingDialog.CancelListener() {
         @Override
         public void onCancel() {
            // Shows the cancelling text and asks the view model to stop; status 9 then closes the
            // dialog and resets beauty.
            loadingDialog.setMessage(dialog.getResources().getString(R.string.canceling));
            photoEditVM.cancelBeauty();
         }
      });
      loadingDialog = dialog;
      // Runs last, after photoEditor and loadingDialog are assigned, since the listeners it
      // registers dereference both.
      setupTabs();
   }

   public final void showExitDialog() {
      View view = View.inflate(this, R.layout.dialog_photo_edit_back, null);
      BaseDialog dialog = new BaseDialog.DialogBuilder(this).setContentView(view).build();
      view.findViewById(R.id.btn_edit_back_cancel).setOnClickListener(v -> dialog.dismiss());
      view.findViewById(R.id.btn_edit_back_confirm).setOnClickListener(v -> {
         dialog.dismiss();
         finish();
      });
      dialog.show();
   }

   /**
    * Back never finishes directly; only the dialog's confirm button calls finish.
    */
   @Override
   public void onBackPressed() {
      showExitDialog();
   }

   public final void loadResultImage(String imagePath) {
      // postValue delivers on the main thread later; the status observer then shows the
      // downloading text and logs the elapsed processing time.
      photoEditVM.getStatusLiveData().postValue(6);
      SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
         @Override
         public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            originalBitmap = resource;
            Matting matting = new Matting();
            matting.init(getAssets(), "", false);
            Bitmap mask;
            if (originalBitmap != null) {
               // Matting works on a separate, mutable copy, so the downloaded pixels stay intact
               // for compositing.
               mask = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
            } else {
               mask = null;
            }
            // The copy, rather than the downloaded image, goes through matting and then serves as
            // the second layer drawn below.
            matting.process(mask);
            if (mask != null) {
               // Keep only the portrait area of the downloaded image
               Bitmap out = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
               Canvas canvas = new Canvas(out);
               Paint paint = new Paint();
               paint.setStrokeWidth(100f);
               // With DST_ATOP, the first draw onto the empty bitmap copies the original. The
               // second draw keeps the original's colour but takes alpha from the matted copy. For
               // example, a pixel with alpha 0 in the copy becomes transparent, and one with alpha
               // 255 keeps the original colour.
               paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
               canvas.drawBitmap(originalBitmap, new Matrix(), paint);
               canvas.drawBitmap(mask, new Matrix(), paint);
               originalBitmap = out;
            }
            // Released after compositing, whether or not a mask was produced.
            matting.release();
            // Signals completion; the observer closes the dialog and shows originalBitmap in the
            // editor.
            photoEditVM.getStatusLiveData().postValue(7);
         }

         @Override
         public void onLoadFailed(Drawable errorDrawable) {
            // The error message closes the loading dialog and turns beauty off.
            photoEditVM.getErrorMessageLiveData().postValue(getString(R.string.fail_repair));
         }
      };
      // Glide decodes the path as a Bitmap and calls the target on the main thread.
      Glide.with(this).asBitmap().load(imagePath).into(target);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_photo_edit);
      // setupViews runs before setupViewModel. photoEditVM is still null when the listeners are
      // registered, and it is only dereferenced on later user events.
      setupViews();
      setupViewModel();
   }
}

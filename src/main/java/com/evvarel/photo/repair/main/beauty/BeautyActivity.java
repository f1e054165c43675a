/*
 * Shows before-and-after beauty demos and lets the user pick a gallery photo for retouching.
 * onCreate binds the views, then setupViews fills a two-column demo list and loads the first demo
 * pair into the compare view. Tapping a demo item swaps the pair shown. The repair button checks
 * storage permission: with it, the gallery opens at once; without it, a dialog asks for it.
 * Permission results under request code 565 open the gallery once every permission is granted. The
 * picked image's file path is then passed to BeautyUploadActivity.
 */
package com.evvarel.photo.repair.main.beauty;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.evvarel.photo.repair.R;
import com.evvarel.photo.repair.main.adapter.DemoShowAdapter;
import com.dalnonia.base.component.BaseActivity;
import com.dalnonia.base.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.List;

import unnamed.ClickThrottle;
import unnamed.DemoItem;
import com.blankj.utilcode.util.SizeUtils;
import unnamed.EventTracker;
import unnamed.ImageCompareView;
import unnamed.PermissionHelper;
import unnamed.ToastUtil;
import unnamed.UriPathResolver;

public final class BeautyActivity extends BaseActivity implements DemoShowAdapter.OnItemClickListener {
    public ImageCompareView previewCompareViewBox;
    public TextView titleView;
    public RecyclerView testShowList;
    public ImageButton backButton;
    public ScrollView scrollView;
    public TextView repairButton;
    /**
     * Registered in the constructor because AndroidX requires launchers to be registered before
     * the activity is created. Its callback turns the picked content Uri into a file path.
     */
    public final ActivityResultLauncher<Intent> pickLauncher;

    public BeautyActivity() {
        super();
        ActivityResultLauncher<Intent> result =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResult resultValue) -> {
                // Only RESULT_OK with a non-null data Uri goes on. Cancelling the gallery or
                // returning no Uri does nothing.
                if (resultValue.getResultCode() == android.app.Activity.RESULT_OK) {
                    if (resultValue.getData() != null && resultValue.getData().getData() != null) {
                        String resolvePath = UriPathResolver.INSTANCE.resolve(resultValue.getData().getData(), getContentResolver());
                        // A picture without a file path opens nothing, like a cancelled pick.
                        if (resolvePath == null) {
                            return;
                        }
                        Intent uploadIntent = new Intent(this, BeautyUploadActivity.class);
                        // The resolved path travels under the extra key "imgpath".
                        uploadIntent.putExtra("imgpath", resolvePath);
                        startActivity(uploadIntent);
                    }
                }
            });
        pickLauncher = result;
    }

    @Override
    public void onItemClick(int position) {
        int resId_left = 0;
        int resId_right = 0;

        // Position 1 selects the second demo pair. Position 0 and any other value fall through to
        // the first pair, so a position of 5 would show demo 1.
        switch (position) {
            case 1:
                resId_left = R.mipmap.beauty_original_demo_2;
                resId_right = R.mipmap.beauty_handle_demo_2;
                break;
            case 0:
            default:
                resId_left = R.mipmap.beauty_original_demo_1;
                resId_right = R.mipmap.beauty_handle_demo_1;
                break;

        }

        Resources resources = this.getResources();
        Bitmap originalBitmap = BitmapFactory.decodeResource(resources, resId_left);
        Bitmap handleBitmap = BitmapFactory.decodeResource(resources, resId_right);

        // Both bitmaps are scaled to the same 320×240 dp size, converted to pixels for the current
        // density (at density 3 that is 960×720 px). This gives the compare view two images of
        // matching size. Filtering is off, so the scaling is not smoothed.
        originalBitmap = Bitmap.createScaledBitmap(originalBitmap, SizeUtils.dp2px(320.0F), SizeUtils.dp2px(240.0F), false);
        handleBitmap = Bitmap.createScaledBitmap(handleBitmap, SizeUtils.dp2px(320.0F), SizeUtils.dp2px(240.0F), false);

        // The processed image is passed first and the original second, the reverse of the decode
        // order above.
        previewCompareViewBox.setImages(handleBitmap, originalBitmap, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLightStatusBar(true);
        setContentView(R.layout.act_auto_beauty);

        this.backButton = findViewById(R.id.beauty_back_btn);
        this.previewCompareViewBox = findViewById(R.id.compare_view);
        this.titleView = findViewById(R.id.beauty_activity_title);
        this.testShowList = findViewById(R.id.beauty_test_show_recview);
        this.repairButton = findViewById(R.id.beauty_btn);
        this.scrollView = findViewById(R.id.beauty_scroll_view);

        // Must run after the findViewById calls, because setupViews and the onItemClick it
        // triggers use every bound field.
        setupViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results for other request codes go only to the superclass. An empty grantResults array,
        // which happens when the request is interrupted, is ignored without a toast.
        if (requestCode == 565) {
            if (!(grantResults.length == 0)) {
                List<String> deniedPermissions = new ArrayList<String>();
                for (int index = 0; index < grantResults.length; index++) {
                    if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                        // permissions and grantResults are parallel arrays, so the same index
                        // names a permission and its result.
                        deniedPermissions.add(permissions[index]);
                    }
                }

                if (deniedPermissions.isEmpty()) {
                    launchGalleryPicker();
                } else {
                    String message = this.getResources().getString(R.string.storage_permission_setting_tips);
                    ToastUtil.INSTANCE.show(this, message);
                }
            }
        }
    }

    /**
     * The list order must match onItemClick: index 0 is demo 1 and index 1 is demo 2.
     */
    public final List<DemoItem> buildDemoItems() {
        List<DemoItem> items = new ArrayList<DemoItem>();
        items.add(new DemoItem(R.mipmap.beauty_handle_demo_1, true));
        items.add(new DemoItem(R.mipmap.beauty_handle_demo_2, false));
        return items;
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupViews() {
        // Setup RecyclerView.
        var layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // Prevent item swapping
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        this.testShowList.setLayoutManager(layoutManager);

        List<DemoItem> items = new ArrayList<DemoItem>();
        // The adapter starts with an empty list and gets its items through setList after it is
        // attached and its click listener is set.
        DemoShowAdapter adapter = new DemoShowAdapter(items);
        adapter.setOnItemClickListener(this);
        this.testShowList.setAdapter(adapter);
        adapter.setList(buildDemoItems());

        this.backButton.setOnClickListener((View it) -> {
            onBackButtonClicked(it);
        });

        this.repairButton.setOnClickListener((View it) -> {
            onRepairButtonClicked(it);
        });

        this.titleView.setText(this.getResources().getString(R.string.main_beauty_text));

        EventTracker.INSTANCE.trackEvent(this, "MainFunction", "FaceBeauty", "Open");
        // Preloads the first demo pair so the compare view is not empty when the screen opens.
        onItemClick(0);
    }

    public final void launchGalleryPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        this.pickLauncher.launch(intent);
    }

    private void onBackButtonClicked(View it) {
        this.finish();
    }

    private void onRepairButtonClicked(View it) {
        ClickThrottle clickThrottle = ClickThrottle.INSTANCE;
        long currentTime = System.currentTimeMillis();
        long lastClickTime = clickThrottle.getLastClickTime();
        long throttleInterval = clickThrottle.getInterval();
        // Clicks that come within the throttle interval of the last accepted click are dropped.
        // For example, with a 500 ms interval and a last click at 1000, a click at 1300 gives 300
        // < 500 and is ignored. The state lives in the ClickThrottle singleton, not in this
        // activity.
        if (currentTime - lastClickTime < throttleInterval) {
            return;
        }
        EventTracker.INSTANCE.trackEvent(this, "MainFunction", "FaceBeauty", "AddPhoto");
        if (PermissionHelper.INSTANCE.hasStoragePermissions(this)) {
            launchGalleryPicker();
        } else {
            showPermissionDialog();
        }

        long currentTimestamp = System.currentTimeMillis();
        // Set only after an accepted click has been handled, so dropped clicks do not extend the
        // window.
        clickThrottle.setLastClickTime(currentTimestamp);
    }

    /**
     * Cancel just closes the dialog. Confirm closes it and asks for the storage permissions. The
     * answer comes back through onRequestPermissionsResult, which opens the gallery if every
     * permission is granted.
     */
    public final void showPermissionDialog() {
        View view = View.inflate(this, R.layout.dialog_storage_permission, null);
        var dialog = new BaseDialog.DialogBuilder(this).setContentView(view).build();

        TextView cancel = view.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener((View it) -> {
            onCancelClick(dialog, it);
        });

        TextView confirm = view.findViewById(R.id.btn_ok);
        confirm.setOnClickListener((View it) -> {
            onRepairConfirmClick(dialog, this, it);
        });

        dialog.show();
    }

    private static void onCancelClick(BaseDialog dialog, View it) {
        dialog.dismiss();
    }

    /**
     * Static, so the activity is passed in explicitly to make the permission request.
     */
    private static void onRepairConfirmClick(BaseDialog dialog, BeautyActivity context, View it) {
        dialog.dismiss();
        PermissionHelper.INSTANCE.requestStoragePermissions(context);
    }
}

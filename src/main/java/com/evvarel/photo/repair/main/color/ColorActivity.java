/*
 * Shows before-and-after colorization demos and sends a gallery photo the user picks on to
 * ColorUploadActivity. onCreate binds the views, then setupViews fills a three-column list of demo
 * items whose clicks reach onItemClick, which loads a pair of demo images into the compare view.
 * The repair button, gated by a shared click throttle, opens the picker at once when storage
 * permissions are held, or else a dialog that requests them. A permission result with code 565
 * reopens the picker only if every permission was granted. The pick result is resolved to a file
 * path and passed on under the "imgpath" extra.
 */
package com.evvarel.photo.repair.main.color;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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

import unnamed.PermissionHelper;
import unnamed.ClickThrottle;
import unnamed.UriPathResolver;
import unnamed.ImageCompareView;
import unnamed.DemoItem;
import unnamed.EventTracker;
import com.blankj.utilcode.util.SizeUtils;
import unnamed.ToastUtil;

//一键上色页
public final class ColorActivity extends BaseActivity implements DemoShowAdapter.OnItemClickListener {

    public TextView titleView;
    public RecyclerView testShowList;
    public TextView repairButton;
    public ScrollView scrollView;
    public ImageButton backButton;
    public ImageCompareView compareView;

    /**
     * Registered in the instance initializer, so it exists before onCreate runs, as the Activity
     * Result API needs registration before the activity is started.
     */
    public final ActivityResultLauncher<Intent> pickImageLauncher;

    {
        ColorActivity activity = ColorActivity.this;
        pickImageLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onImagePicked(activity, result)
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLightStatusBar(true);
        setContentView(R.layout.act_color);

        backButton = findViewById(R.id.color_back_btn);
        compareView = findViewById(R.id.compare_view);
        titleView = findViewById(R.id.color_activity_title);
        testShowList = findViewById(R.id.color_test_show_recview);
        repairButton = findViewById(R.id.color_btn);
        scrollView = findViewById(R.id.color_scroll_view);

        setupViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults array, as when the request is interrupted, is ignored, as is any
        // other request code.
        if (requestCode == 565 && grantResults.length != 0) {
            // Collects each denied permission, so a single refusal shows the settings tip instead
            // of opening the picker.
            List<String> needGrantedPermission = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    needGrantedPermission.add(permissions[i]);
                }
            }
            if (needGrantedPermission.isEmpty()) {
                launchImagePicker();
            } else {
                ToastUtil.INSTANCE.show(
                        this,
                        getResources().getString(R.string.storage_permission_setting_tips)
                );
            }
        }
    }

    @Override
    public void onItemClick(int idx) {
        // These defaults cover an index outside 0..2, which shows the first demo pair.
        int handleImgRes = R.mipmap.color_handle_demo_1;
        int orignalImgRes = R.mipmap.color_orignal_demo_1;
        switch (idx) {
            case 0:
                handleImgRes = R.mipmap.color_handle_demo_1;
                orignalImgRes = R.mipmap.color_orignal_demo_1;
                break;
            case 1:
                handleImgRes = R.mipmap.color_handle_demo_2;
                orignalImgRes = R.mipmap.color_orignal_demo_2;
                break;
            case 2:
                handleImgRes = R.mipmap.color_handle_demo_3;
                orignalImgRes = R.mipmap.color_orignal_demo_3;
                break;
        }
        // Both images are scaled to the same 320 by 240 dp box in pixels, so the compare view gets
        // matching sizes. At density 2.0 that is 640 by 480 pixels. The false flag selects
        // nearest-neighbour scaling.
        Bitmap handleBitmap = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(getResources(), handleImgRes),
                SizeUtils.dp2px(320.0F),
                SizeUtils.dp2px(240.0F),
                false);
        Bitmap orignalBitmap = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(getResources(), orignalImgRes),
                SizeUtils.dp2px(320.0F),
                SizeUtils.dp2px(240.0F),
                false);
        compareView.setImages(handleBitmap, orignalBitmap, true);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupViews() {
        // Three spans in vertical orientation, with gap handling off.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        testShowList.setLayoutManager(layoutManager);

        // The adapter starts empty and gets its items through setList after the click listener is
        // set.
        DemoShowAdapter adapter = new DemoShowAdapter(new ArrayList<>());
        adapter.setOnItemClickListener(this);
        testShowList.setAdapter(adapter);

        adapter.setList(createCompareItems());

        // Each lambda passes this activity explicitly into the private handlers.
        backButton.setOnClickListener(v -> onBackClicked(this, v));
        repairButton.setOnClickListener(v -> onRepairClicked(this, v));
        titleView.setText(getResources().getString(R.string.main_color_text));
        EventTracker.INSTANCE.trackEvent(
                this,
                "MainFunction",
                "AddColor",
                "Open"
        );

        // 默认展示第0个Compare Item
        onItemClick(0);
    }

    public final List<DemoItem> createCompareItems() {
        List<DemoItem> items = new ArrayList<>();
        // The order matches the onItemClick indices 0..2, and each id is that case's original
        // image. Only the first item is flagged true, matching the default onItemClick(0).
        items.add(new DemoItem(R.mipmap.color_orignal_demo_1, true));
        items.add(new DemoItem(R.mipmap.color_orignal_demo_2, false));
        items.add(new DemoItem(R.mipmap.color_orignal_demo_3, false));
        return items;
    }

    private void onBackClicked(ColorActivity activity, View view) {
        activity.finish();
    }

    private void onRepairClicked(ColorActivity activity, View view) {
        // A click counts only if at least the throttle interval has passed since the last accepted
        // click. For example, with an interval of 500 ms, a last click at 1000 and now at 1300,
        // the gap of 300 is too short and the click does nothing.
        long now = System.currentTimeMillis();
        boolean valid = (now - ClickThrottle.INSTANCE.getLastClickTime()) >= ClickThrottle.INSTANCE.getInterval();
        if (valid) {
            EventTracker.INSTANCE.trackEvent(
                    activity,
                    "MainFunction",
                    "AddColor",
                    "AddPhoto"
            );

            if (PermissionHelper.INSTANCE.hasStoragePermissions(activity)) {
                activity.launchImagePicker();
            } else {
                activity.showPermissionDialog();
            }

            // The timestamp is stored only for accepted clicks, after the picker or dialog has
            // been started. Rejected taps therefore do not extend the wait.
            ClickThrottle.INSTANCE.setLastClickTime(System.currentTimeMillis());
        }
    }

    private void onImagePicked(ColorActivity activity, ActivityResult result) {
        // A cancelled pick, or a result that carries no Uri, falls through and does nothing.
        if (result.getResultCode() == Activity.RESULT_OK &&
                result.getData() != null &&
                result.getData().getData() != null) {
            Uri uri = result.getData().getData();
            // The path comes from resolving the Uri through the content resolver, so the next
            // screen receives a file path instead of the Uri.
            String path = UriPathResolver.INSTANCE.resolve(uri, activity.getContentResolver());
            // A picture without a file path opens nothing, like a cancelled pick.
            if (path == null) {
                return;
            }

            Intent colorIntent = new Intent(activity, ColorUploadActivity.class);
            colorIntent.putExtra("imgpath", path);
            activity.startActivity(colorIntent);
        }
    }

    public final void launchImagePicker() {
        Intent intentToGetPic = new Intent(Intent.ACTION_PICK);
        intentToGetPic.setType("image/*");
        pickImageLauncher.launch(intentToGetPic);
    }

    public final void showPermissionDialog() {
        // The dialog is built anew on each call from the storage-permission layout, and its
        // buttons are wired to this instance.
        View view = View.inflate(ColorActivity.this, R.layout.dialog_storage_permission, null);
        BaseDialog dialog = new BaseDialog.DialogBuilder(ColorActivity.this)
                .setContentView(view)
                .build();

        TextView cancelText = view.findViewById(R.id.btn_cancel);
        cancelText.setOnClickListener(v -> dialog.dismiss());

        TextView okText = view.findViewById(R.id.btn_ok);
        // OK closes the dialog before starting the request. The system's answer then reaches
        // onRequestPermissionsResult, and Cancel just closes the dialog without asking.
        okText.setOnClickListener(v -> {
            dialog.dismiss();
            PermissionHelper.INSTANCE.requestStoragePermissions(this);
        });

        dialog.show();
    }
}

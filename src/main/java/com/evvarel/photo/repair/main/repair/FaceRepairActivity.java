/*
 * Shows the face repair screen: a three-column grid of demo thumbnails, a before/after compare
 * view, and a button that opens the gallery. Tapping a thumbnail decodes its original and repaired
 * drawables, scales both to 320x240 dp and hands them to the compare view; setupViews shows the
 * first pair at start. The repair button is throttled and checks storage permission. It either
 * launches the picker or shows a dialog that requests permission, and onRequestPermissionsResult
 * opens the picker only once every requested permission is granted. A picked image is resolved to
 * a file path and passed to FaceRepairUploadActivity.
 */
package com.evvarel.photo.repair.main.repair;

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

import unnamed.ClickThrottle;
import unnamed.DemoItem;
import com.blankj.utilcode.util.SizeUtils;
import unnamed.EventTracker;
import unnamed.ImageCompareView;
import unnamed.PermissionHelper;
import unnamed.ToastUtil;
import unnamed.UriPathResolver;

/**
 * 人脸修复的Activity<br>
 */
public final class FaceRepairActivity extends BaseActivity implements DemoShowAdapter.OnItemClickListener {

    public final ActivityResultLauncher<Intent> pickImageLauncher;

    /**
     * These view fields stay null until onCreate looks them up, so nothing may touch them earlier.
     */
    public ScrollView scrollView;
    public ImageButton mbackBtn;
    public TextView mTitleTextView;
    public TextView mRepairBtn;
    public RecyclerView mTestShowList;
    public ImageCompareView mCompareView;


    // 在类初始化时注册
    public FaceRepairActivity() {
        // registerForActivityResult must be called before the activity reaches STARTED, or it
        // throws IllegalStateException, which is why the launcher is built here and kept in a
        // final field.
        pickImageLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onImagePicked(this, result)
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLightStatusBar(true);
        setContentView(R.layout.act_face_repair);
        mbackBtn = findViewById(R.id.face_repair_back_btn);
        mCompareView = findViewById(R.id.compare_view);
        mTitleTextView = findViewById(R.id.face_repair_activity_title);
        mTestShowList = findViewById(R.id.face_repair_test_show_recview);
        mRepairBtn = findViewById(R.id.face_repair_btn);
        scrollView = findViewById(R.id.face_repair_scroll_view);
        // setupViews reads every view field, so it has to run after all the findViewById lookups
        // above.
        setupViews();
    }

    /**
     * The click handlers are static and take the activity explicitly; the lambdas in setupViews
     * and the constructor pass this to them.
     */
    public static final void onBackClick(FaceRepairActivity activity, View view) {
        activity.finish();
    }

    public static final void onRepairClick(FaceRepairActivity activity, View view) {
        // Ignore clicks that follow the previous one too closely
        ClickThrottle throttle = ClickThrottle.INSTANCE;
        // The timestamp only moves when a click gets through, so taps during the wait do not
        // extend it; with an interval of 500 ms and a last click at 1000, a tap at 1300 is dropped
        // and one at 1500 passes.
        if (System.currentTimeMillis() - throttle.getLastClickTime() >= throttle.getInterval()) {
            EventTracker.INSTANCE.trackEvent(activity, "MainFunction", "FaceRepair", "AddPhoto");
            if (PermissionHelper.INSTANCE.hasStoragePermissions(activity)) {
                activity.launchImagePicker();
            } else {
                activity.showPermissionDialog();
            }

            // Recorded whether the picker or the permission dialog was chosen, so both paths share
            // the same throttle.
            throttle.setLastClickTime(System.currentTimeMillis());
        }
    }

    public static final void onImagePicked(FaceRepairActivity activity, ActivityResult result) {
        // A cancelled pick or a result without an Intent falls through without opening anything.
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            Uri originalUri = result.getData().getData();
            if (originalUri != null) {
                String filePath = UriPathResolver.INSTANCE.resolve(originalUri, activity.getContentResolver());
                // A picture without a file path opens nothing, like a cancelled pick.
                if (filePath == null) {
                    return;
                }
                Intent intent = new Intent(activity, FaceRepairUploadActivity.class);
                // The upload screen receives the resolved file path, not the content Uri, under
                // the key imgpath.
                intent.putExtra("imgpath", filePath);
                activity.startActivity(intent);

            }
        }
    }

    public final void launchImagePicker() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        pickImageLauncher.launch(intent);
    }

    public final void showPermissionDialog() {
        View dialogView = View.inflate(this, R.layout.dialog_storage_permission, null);
        BaseDialog dialog = new BaseDialog.DialogBuilder(this)
                .setContentView(dialogView)
                .build();

        TextView cancelBtn = dialogView.findViewById(R.id.btn_cancel);
        // Cancelling only closes the dialog; no permission is requested and the picker stays
        // closed.
        cancelBtn.setOnClickListener(v -> dialog.dismiss());

        TextView confirmBtn = dialogView.findViewById(R.id.btn_ok);
        confirmBtn.setOnClickListener(v -> {
            dialog.dismiss();
            // The dialog is closed before the request, so only the system prompt remains on
            // screen.
            PermissionHelper.INSTANCE.requestStoragePermissions(this);
        });

        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for request code 565 are handled; any other code is ignored.
        if (requestCode == 565) {
            // An empty grant array, as when the request is interrupted, does nothing at all.
            if (!(grantResults.length == 0)) {
                List<String> deniedPermissions = new ArrayList<>();
                // grantResults is parallel to permissions, so index i names the permission whose
                // result is checked.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions.add(permissions[i]);
                    }
                }

                // With two permissions and one denied, the list holds one entry and the toast
                // appears instead of the picker.
                if (deniedPermissions.isEmpty()) {
                    launchImagePicker();
                } else {
                    ToastUtil.INSTANCE.show(this, getResources().getString(R.string.storage_permission_setting_tips));
                }
            }
        }
    }

    /**
     * List positions 0 to 2 must match the cases in onItemClick, which pair each of these
     * drawables with its counterpart.
     */
    public final List<DemoItem> createDemoItems() {
        List<DemoItem> list = new ArrayList<>();
        list.add(new DemoItem(R.mipmap.repair_handle_demo_1, true));
        list.add(new DemoItem(R.mipmap.repair_handle_demo_2, false));
        list.add(new DemoItem(R.mipmap.repair_handle_demo_3, false));
        return list;
    }

    @Override
    public void onItemClick(int index) {
        // Any index outside 0 to 2 falls back to the first pair, so both IDs are always real
        // drawables before decoding.
        int handleID=0;
        int orignalID=0;
        switch (index){
            case 0:
                orignalID=R.mipmap.repair_orignal_demo_1;
                handleID=R.mipmap.repair_handle_demo_1;
                break;
            case 1:
                orignalID=R.mipmap.repair_orignal_demo_2;
                handleID=R.mipmap.repair_handle_demo_2;
                break;
            case 2:
                orignalID=R.mipmap.repair_orignal_demo_3;
                handleID=R.mipmap.repair_handle_demo_3;
                break;
            default:
                orignalID=R.mipmap.repair_orignal_demo_1;
                handleID=R.mipmap.repair_handle_demo_1;
                break;

        }
        Bitmap handleBitmap = BitmapFactory.decodeResource(getResources(), handleID);

        Bitmap orignalBitmap = BitmapFactory.decodeResource(getResources(),orignalID );
        // Both images are forced to the same 320x240 dp size regardless of their aspect ratio, so
        // the compare view gets matching bitmaps; at a density of 2.0 that is 640x480 pixels,
        // scaled without filtering.
        Bitmap scaledHandle = Bitmap.createScaledBitmap(handleBitmap, SizeUtils.dp2px(320.0F), SizeUtils.dp2px(240.0F), false);
        Bitmap scaledOriginal = Bitmap.createScaledBitmap(orignalBitmap, SizeUtils.dp2px(320.0F), SizeUtils.dp2px(240.0F), false);
        // The repaired image is passed first and the original second.
        mCompareView.setImages(scaledHandle, scaledOriginal, true);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupViews() {
        // Create a StaggeredGridLayoutManager with 3 columns and VERTICAL orientation
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(
                3, // Number of columns
                StaggeredGridLayoutManager.VERTICAL
        );

        // Disable gap handling strategy
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        mTestShowList.setLayoutManager(layoutManager);

        // The listener is attached before the list is filled, so every item is clickable from its
        // first bind.
        DemoShowAdapter adapter = new DemoShowAdapter(new ArrayList<>());
        adapter.setOnItemClickListener(this);
        mTestShowList.setAdapter(adapter);
        List<DemoItem> demoList = createDemoItems();
        adapter.setList(demoList);


        mbackBtn.setOnClickListener(view -> onBackClick(this, view));
        mRepairBtn.setOnClickListener(view -> onRepairClick(this, view));

        mTitleTextView.setText(getResources().getString(R.string.main_repair_text));
        // The Open event is sent on every onCreate, including after recreation.
        EventTracker.INSTANCE.trackEvent(this, "MainFunction", "FaceRepair", "Open");

        // Loading the first pair up front means the compare view is never empty before the user
        // taps a thumbnail.
        onItemClick(0);
    }

}

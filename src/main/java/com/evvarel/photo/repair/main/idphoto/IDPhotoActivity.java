/*
 * Lets the user browse ID photo sizes in five tabbed categories, and makes camera permission a
 * condition for reaching CameraActivity. onCreate wires the back button and binds a ViewPager2 to
 * the TabLayout through TabLayoutMediator. The pager adapter is sized by tabTitles, so tabs and
 * pages stay in step, and an IDPhoto/Click event is logged. openCamera starts CameraActivity when
 * permission is held; otherwise showPermissionDialog either explains and requests the permission,
 * or shows a settings hint toast. The result of request 565 then starts CameraActivity only when
 * every requested permission was granted.
 */
package com.evvarel.photo.repair.main.idphoto;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.evvarel.photo.repair.R;
import com.evvarel.photo.repair.main.adapter.IDPhotoPagerAdapter;
import com.dalnonia.base.component.BaseActivity;
import com.dalnonia.base.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.EventTracker;
import kotlin.jvm.internal.Intrinsics;
import unnamed.PermissionHelper;
import unnamed.ToastUtil;

public final class IDPhotoActivity extends BaseActivity {

    /**
     * Tab labels in display order. Its size sets the page count and configureTab indexes it by
     * position, so adding a title also adds a page.
     */
    public final List<String> tabTitles = Arrays.asList("热门", "常规尺寸", "考试证",
        "证件类", "签证类");

    public static final void onBackClick(IDPhotoActivity idPhotoActivity, View view) {
        Intrinsics.checkNotNullParameter(idPhotoActivity, "this$0");
        idPhotoActivity.onBackPressed();
    }

    /**
     * TabLayoutMediator calls this once per page position. It inflates a fresh custom view for
     * each tab, and that view's tab_idphoto_title TextView is the one TabTextStyleListener later
     * restyles. position stays below tabTitles.size() because the page count equals that size.
     */
    public static final void configureTab(IDPhotoActivity activity, TabLayout.Tab tab, int position) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(tab, "tab");
        View view = View.inflate(activity, R.layout.tab_idphoto_type, null);
        TextView textView = view.findViewById(R.id.tab_idphoto_title);
        tab.setCustomView(view);
        textView.setText(activity.tabTitles.get(position));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_idphoto);
        findViewById(R.id.choose_size_back).setOnClickListener(view -> onBackClick(
            ((IDPhotoActivity)this), view
        ));

        TabLayout tabLayout = findViewById(R.id.tl_idphoto_type);
        // The listener only touches the title inside a tab's custom view, so it depends on
        // configureTab having set that view.
        tabLayout.addOnTabSelectedListener(new TabTextStyleListener());

        ViewPager2 viewPager2 = findViewById(R.id.vp_idphoto_type);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "supportFragmentManager");
        Lifecycle lifecycle = getLifecycle();
        Intrinsics.checkNotNullExpressionValue(lifecycle, "lifecycle");
        // Taking the page count from tabTitles keeps the adapter and the tab labels from drifting
        // apart.
        int tabCount = tabTitles.size();
        viewPager2.setAdapter(new IDPhotoPagerAdapter(supportFragmentManager, lifecycle, tabCount));
        TabLayoutMediator.TabConfigurationStrategy mediator = (TabLayout.Tab tab, int position) -> configureTab(this, tab, position);
        // autoRefresh is false, so tabs are not rebuilt on adapter data changes. smoothScroll is
        // true, so tapping a tab animates the pager to that page.
        new TabLayoutMediator(tabLayout, viewPager2, false, true, mediator).attach();
        
        EventTracker.INSTANCE.trackEvent(this, "IDPhoto", "Click", "N");
    }

    public final void openCamera() {
        // With permission already held, the camera opens at once and no dialog or request happens.
        if (PermissionHelper.INSTANCE.hasCameraPermission(this)) {
            Intent intent = new Intent(this, CameraActivity.class);
            startActivity(intent);
        } else {
            showPermissionDialog();
        }
    }

    /**
     * Runs when the dialog's OK button is tapped. It dismisses the dialog first, then starts the
     * system permission request, whose answer arrives in onRequestPermissionsResult.
     */
    public final static void onDialogConfirm(BaseDialog dialog, IDPhotoActivity activity, View view) {
        Intrinsics.checkNotNullParameter(dialog, "$dialog");
        Intrinsics.checkNotNullParameter(activity, "this$0");
        dialog.dismiss();
        PermissionHelper.INSTANCE.requestCameraPermission(activity);
    }

    public final void showPermissionDialog() {
        // The explanatory dialog appears only when markCameraPermissionAsked returns true.
        // Otherwise the user sees just the settings hint toast and no request is made from here.
        if (PermissionHelper.INSTANCE.markCameraPermissionAsked(this)) {
            View content = View.inflate(this, R.layout.dialog_camera_permission, null);
            // The dialog cannot be cancelled, so the OK button is its only exit, and that button
            // always leads on to the permission request.
            BaseDialog dialog = new BaseDialog.DialogBuilder(this).setContentView(content).setCancelable(false).build();
            content.findViewById(R.id.btn_camera_permission_ok).setOnClickListener(view -> onDialogConfirm(dialog, this, view));
            dialog.show();
        } else {
            ToastUtil.INSTANCE.show(this, getResources().getString(R.string.camera_permission_setting_tips));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 565 is the permission request code
        if (requestCode == 565 && (!(grantResults.length == 0))) {
            List unauthorizedPermissions = new ArrayList();
            for (int i = 0; i < grantResults.length; i++) {
                int result = grantResults[i];
                if (result != PackageManager.PERMISSION_GRANTED) {
                    unauthorizedPermissions.add(permissions[i]);
                }
            }
            // The camera opens only when no permission was denied. For example, results {GRANTED,
            // DENIED} leave one entry, so nothing opens and no toast is shown here.
            if (unauthorizedPermissions.isEmpty()) {
                Intent intent = new Intent(this, CameraActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Restyles the tab's custom view: selected tabs are 18sp, bold, text_black. Unselected tabs
     * are 14sp, regular, text_gray.
     */
    public static final class TabTextStyleListener implements TabLayout.OnTabSelectedListener {

        /**
         * Reselecting a tab keeps the selected styling it already has, so nothing needs changing.
         */
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            // A null tab, or a tab without the custom title view, is left untouched instead of
            // failing.
            if (tab != null) {
                View customView = tab.getCustomView();
                TextView tvTab = customView != null 
                        ? customView.findViewById(R.id.tab_idphoto_title)
                        : null;
                if (tvTab != null) {
                    tvTab.setTextColor(tvTab.getResources().getColor(R.color.text_gray));
                    tvTab.setTypeface(Typeface.DEFAULT);
                    tvTab.setTextSize(14f);
                }
            }
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            if (tab != null) {
                View customView = tab.getCustomView();
                TextView tvTab = customView != null 
                        ? customView.findViewById(R.id.tab_idphoto_title)
                        : null;
                if (tvTab != null) {
                    tvTab.setTextColor(tvTab.getResources().getColor(R.color.text_black));
                    tvTab.setTypeface(Typeface.DEFAULT_BOLD);
                    tvTab.setTextSize(18f);
                }
            }
        }
    }
}

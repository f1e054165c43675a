/*
 * Builds a two-tab bottom bar, swaps the content fragment when a tab is tapped, and may show a
 * privacy consent dialog and an update dialog when the activity is created. onCreate inflates one
 * tab view per slot in tabs and selects the first tab. It shows the consent dialog only while the
 * stored policy state is 0. It then observes the user view model's version check before requesting
 * it, so the answer reaches showVersionDialog. The update dialog leads to a store picker.
 * Declining consent or leaving a forced update closes the activity.
 */
package com.evvarel.photo.repair;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnonia.base.component.BaseActivity;
import com.dalnonia.base.dialog.BaseDialog;
import com.evvarel.photo.repair.main.MainFragment;
import com.evvarel.photo.repair.main.adapter.AppStoreAdapter;
import com.evvarel.photo.repair.mine.MineFragment;
import com.evvarel.photo.repair.mine.model.VersionCheckData;
import com.evvarel.photo.repair.mine.vm.UserViewModel;

import java.util.Arrays;

import unnamed.AppInfo;
import unnamed.PermissionHelper;

/**
 * The start: the home and mine tabs, the privacy consent on first start and the version check.
 * The manifest keeps one instance (singleTask), so the login screen returns to it.
 */
public final class MainActivity extends BaseActivity {
    /**
     * Each row holds one tab's icon pair, indexed by selection: [i][0] is the normal icon and
     * [i][1] the selected one. The rows must line up with tabTitles and tabs.
     */
    private final int[][] tabIcons = {
            {R.mipmap.icon_main_tab_normal, R.mipmap.icon_main_tab_selected},
            {R.mipmap.icon_mine_tab_normal, R.mipmap.icon_mine_tab_selected}};
    private final int[] tabTitles = {R.string.main_tab_etxt, R.string.mine_tab_etxt};
    /**
     * Its length of 2 drives both loops, so adding a tab means growing all three arrays together.
     */
    private final View[] tabs = new View[2];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLightStatusBar(true);
        setContentView(R.layout.activity_main);
        LinearLayout tabBar = findViewById(R.id.main_tab);
        for (int i = 0; i < tabs.length; i++) {
            // The loop variable changes on each pass, so the click lambda captures this per-pass
            // copy instead.
            final int index = i;
            tabs[i] = LayoutInflater.from(this).inflate(R.layout.item_main_tab, tabBar, false);
            // A width of zero with weight 1 splits the bar evenly, giving each of the two tabs
            // half.
            tabs[i].setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            ((TextView) tabs[i].findViewById(R.id.tv_main_tab)).setText(tabTitles[i]);
            tabs[i].setOnClickListener(v -> selectTab(index));
            tabBar.addView(tabs[i]);
        }
        // Puts the first fragment in before any tap, so the container is filled once onCreate
        // ends.
        selectTab(0);
        // Only a stored state of exactly 0 opens the consent dialog; any other value skips it.
        if (PermissionHelper.INSTANCE.getPolicyState(this) == 0) {
            showPolicyDialog();
        }
        UserViewModel userViewModel = new ViewModelProvider(this).get(UserViewModel.class);
        // The observer is attached before the request, so the posted result is delivered to
        // showVersionDialog.
        userViewModel.getVersionCheck().observe(this, this::showVersionDialog);
        userViewModel.requestVersionCheck();
    }

    /**
     * Each switch puts a new fragment in, so the mine tab reads the user again in onResume.
     */
    public final void selectTab(int index) {
        for (int i = 0; i < tabs.length; i++) {
            // For example, selectTab(1) gives tab 0 its normal icon and unselected state, and tab
            // 1 its selected icon and state.
            boolean selected = i == index;
            ((ImageView) tabs[i].findViewById(R.id.iv_main_tab)).setImageResource(tabIcons[i][selected ? 1 : 0]);
            tabs[i].setSelected(selected);
        }
        // Any index other than 0 yields the mine fragment.
        Fragment fragment = index == 0 ? new MainFragment() : new MineFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    private void showPolicyDialog() {
        View view = View.inflate(this, R.layout.dialog_policy, null);
        BaseDialog dialog = new BaseDialog.DialogBuilder(this).setContentView(view)
                .setCanceledOnTouchOutside(false).setCancelable(false).build();
        view.findViewById(R.id.policy_agree_btn).setOnClickListener(v -> {
            // The consent is saved, and the app's initUmeng runs, only on this path.
            PermissionHelper.INSTANCE.savePolicyAccepted(this);
            NxzApp.Companion.getInstance().initUmeng();
            dialog.dismiss();
        });
        view.findViewById(R.id.policy_disagree_btn).setOnClickListener(v -> {
            dialog.dismiss();
            // Declining saves nothing here and closes the activity.
            finish();
        });
        dialog.show();
    }

    private void showVersionDialog(VersionCheckData data) {
        // With null data or no update needed, no dialog is shown.
        if (data == null || !data.getNeedUpdate()) {
            return;
        }
        View view = View.inflate(this, R.layout.dialog_version_update, null);
        BaseDialog dialog = new BaseDialog.DialogBuilder(this).setContentView(view)
                .setCanceledOnTouchOutside(false).setCancelable(!data.getNeedForceUpdate()).build();
        ((TextView) view.findViewById(R.id.tv_newest_version))
                .setText(getString(R.string.new_version_tips, data.getVersionName()));
        View cancel = view.findViewById(R.id.btn_update_cancel);
        View exit = view.findViewById(R.id.btn_update_exit);
        // A forced update shows only the exit button, and any other update only cancel, so exactly
        // one of the two is visible.
        cancel.setVisibility(data.getNeedForceUpdate() ? View.GONE : View.VISIBLE);
        exit.setVisibility(data.getNeedForceUpdate() ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(v -> dialog.dismiss());
        exit.setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });
        // The update dialog stays open, and the store picker is shown above it.
        view.findViewById(R.id.btn_update_now).setOnClickListener(v -> showAppStoreDialog());
        dialog.show();
    }

    private void showAppStoreDialog() {
        View view = View.inflate(this, R.layout.dialog_app_store, null);
        RecyclerView stores = view.findViewById(R.id.rv_app_store);
        stores.setLayoutManager(new LinearLayoutManager(this));
        // Each entry gives the adapter a label, an icon and the package name of a store.
        stores.setAdapter(new AppStoreAdapter(Arrays.asList(
                new AppInfo("华为应用市场", R.mipmap.icon_huawei, "com.huawei.appmarket"),
                new AppInfo("小米应用商店", R.mipmap.icon_miui, "com.xiaomi.market"),
                new AppInfo("OPPO软件商店", R.mipmap.icon_oppo, "com.heytap.market"),
                new AppInfo("vivo应用商店", R.mipmap.icon_vivo, "com.bbk.appstore"))));
        new BaseDialog.DialogBuilder(this).setContentView(view).build().show();
    }
}

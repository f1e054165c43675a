package com.evvarel.photo.repair.main.idphoto;

import com.google.android.material.tabs.TabLayout;

import unnamed.ClothesPopup;

/**
 * Moves the tab bar back to the recorded tab when the clothes popup is confirmed or
 * cancelled.
 */
public final class TabSyncListener implements ClothesPopup.ClothesListener {
    private final TabLayout tabLayout;
    private final PhotoEditActivity activity;

    public TabSyncListener(TabLayout tabLayout, PhotoEditActivity activity) {
        this.tabLayout = tabLayout;
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        // getTabAt returns null for an index out of range, so no tab is selected then.
        TabLayout.Tab tab = tabLayout.getTabAt(activity.selectedTab);
        if (tab != null) {
            tab.select();
        }
    }

    @Override
    public void onCancel() {
        TabLayout.Tab tab = tabLayout.getTabAt(activity.selectedTab);
        if (tab != null) {
            tab.select();
        }
    }
}

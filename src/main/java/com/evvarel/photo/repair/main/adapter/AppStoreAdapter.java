/*
 * Binds each AppInfo to an item_app_store row that shows its icon resource and title. Tapping a
 * row goes through openInMarket, which sends a market VIEW intent aimed at the item's package.
 */
package com.evvarel.photo.repair.main.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evvarel.photo.repair.R;

import java.util.List;

import unnamed.AppInfo;

public final class AppStoreAdapter extends BaseQuickAdapter<AppInfo, BaseViewHolder> {
    
    public AppStoreAdapter(List<AppInfo> data) {
        super(R.layout.item_app_store, data);
    }

    @Override
    public void convert(BaseViewHolder holder, final AppInfo item) {
        holder.setImageResource(R.id.iv_store_icon, item.getIconRes());
        holder.setText(R.id.tv_store_name, item.getTitle());
        // The lambda captures this call's item, so a recycled row always acts on the AppInfo it
        // was last bound to.
        holder.itemView.setOnClickListener((v) -> openInMarket(this, item, v));
    }

    // Opens this app's store page in the market app of the clicked item
    public static final void openInMarket(AppStoreAdapter adapter, AppInfo item, View v) {
        Intent intent = new Intent("android.intent.action.VIEW");
        // The details URI carries this app's own package name, while setPackage limits which app
        // may handle it to the item's package name.
        intent.setData(Uri.parse("market://details?id=" +adapter.getContext().getPackageName()));
        intent.setPackage(item.getPackageName());
        // If no activity in that package resolves the intent, the click does nothing rather than
        // starting it.
        if (intent.resolveActivity(adapter.getContext().getPackageManager()) != null) {
            adapter.getContext().startActivity(intent);
        }
    }
}

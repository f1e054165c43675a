/*
 * Binds each purchase record to an item_buy_history row. The coin count and price go through
 * formatted string resources, and the creation time is shown as a formatted date.
 */
package com.evvarel.photo.repair.mine.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evvarel.photo.repair.R;
import com.evvarel.photo.repair.mine.model.BuyHistoryModel;

import org.jetbrains.annotations.NotNull;

import java.util.Date;
import java.util.List;

import unnamed.DateFormatHelper;

public final class BuyHistoryAdapter extends BaseQuickAdapter<BuyHistoryModel, BaseViewHolder> {

    public BuyHistoryAdapter(@NotNull List<BuyHistoryModel> data) {
        super(R.layout.item_buy_history, data);
    }

    @Override
    public void convert(@NonNull BaseViewHolder baseViewHolder, BuyHistoryModel buyHistoryModel) {
        baseViewHolder.setText(R.id.buy_history_coin_count_tv, getContext().getString(R.string.buy_history_count_text, buyHistoryModel.getOrderCoins()));
        // createTime holds seconds, and multiplying by 1000L gives the milliseconds Date expects;
        // for example, 60 becomes 60000. The L suffix keeps the product in long arithmetic.
        baseViewHolder.setText(R.id.buy_history_date_tv, DateFormatHelper.INSTANCE.format("yyyy年MM月dd HH:mm:ss", new Date(buyHistoryModel.getCreateTime() * 1000L)));
        baseViewHolder.setText(R.id.buy_history_price_tv, getContext().getString(R.string.prices_text, String.valueOf(buyHistoryModel.getOrderPrice())));
    }
}

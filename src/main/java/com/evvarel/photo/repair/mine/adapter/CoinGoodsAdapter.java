/*
 * Lists coin packages and tracks the one the user picked for purchase. Each bound row gets a click
 * listener that moves the highlight and records three values for the chosen package: its id, a
 * product id built from its coin count and price, and its parsed price. Callers read these through
 * the getters. Until the first tap, goodsId comes from the first package, while productId and
 * price keep their constructor defaults.
 */
package com.evvarel.photo.repair.mine.adapter;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvarel.photo.repair.R;
import com.evvarel.photo.repair.mine.model.CoinsBean;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public final class CoinGoodsAdapter extends RecyclerView.Adapter<CoinGoodsAdapter.ViewHolder> {
    public final List<CoinsBean> coins;
    public final Resources resources;
    public String productId;
    public int goodsId;
    /**
     * Defaults to 0, so the first row is drawn selected, matching the goodsId taken from the first
     * package.
     */
    public int selectedPosition;
    public float price;

    public CoinGoodsAdapter(@NotNull List<CoinsBean> list, @NotNull Resources resources) {
        coins = list;
        this.resources = resources;
        goodsId = -1;
        productId = "";
        price = 0.01f;
        // An empty list leaves goodsId at -1.
        if (!(!coins.isEmpty())) {
            return;
        }
        goodsId = coins.get(0).getId();
    }

    public final String getProductId() {
        return productId;
    }

    public final int getGoodsId() {
        return goodsId;
    }

    public final float getPrice() {
        return price;
    }

    @Override
    public void onBindViewHolder(@NotNull ViewHolder viewHolder, @SuppressLint("RecyclerView") int index) {
        CoinsBean bean = coins.get(index);
        viewHolder.getCoinsCountTv().setText(bean.getLicenseType().getCoins());
        viewHolder.getPriceTv().setText(String.format(resources.getString(R.string.price_text), bean.getGoodsPrice()));
        // The listener captures this row's index and bean at bind time; a later rebind of the
        // holder replaces it.
        viewHolder.itemView.setOnClickListener((view) -> onItemClicked(this, index, bean, view));
        viewHolder.itemView.setSelected(selectedPosition == index);
    }

    @Override
    public ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coins, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return coins.size();
    }

    public static final void onItemClicked(CoinGoodsAdapter coinGoodsAdapter, int itemPosition, CoinsBean coinsBean, View view) {
        // The old row is notified before selectedPosition changes, so its rebind clears the
        // highlight. The new row is then rebound as selected.
        coinGoodsAdapter.notifyItemChanged(coinGoodsAdapter.selectedPosition);
        coinGoodsAdapter.selectedPosition = itemPosition;
        coinGoodsAdapter.notifyItemChanged(itemPosition);
        coinGoodsAdapter.goodsId = coinsBean.getId();
        // Joins coin count and price with an underscore; for example, 100 coins at "6.00" gives
        // "100_6.00".
        coinGoodsAdapter.productId = coinsBean.getLicenseType().getCoins() + "_" + coinsBean.getGoodsPrice();
        try {
            // If the price text does not parse, price keeps its previous value, while goodsId and
            // productId already point to the new package.
            coinGoodsAdapter.price = Float.parseFloat(coinsBean.getGoodsPrice());
        } catch (NumberFormatException exception) {
            exception.printStackTrace();
        }
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView coinsCountTv;
        public final TextView priceTv;

        public ViewHolder(@NotNull View view) {
            super(view);
            coinsCountTv = view.findViewById(R.id.buy_coins_count_tv);
            priceTv = view.findViewById(R.id.buy_coins_price_tv);
        }

        public final TextView getCoinsCountTv() {
            return coinsCountTv;
        }

        public final TextView getPriceTv() {
            return priceTv;
        }
    }
}

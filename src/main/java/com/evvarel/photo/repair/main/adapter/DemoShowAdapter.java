/*
 * Shows DemoItem images with rounded corners and keeps a single selection in the items' selected
 * flags. That selection changes either from code through selectPosition or from a tap through
 * selectItem. A tap also reports its position to an optional listener. Both paths rewrite every
 * flag and then redraw all rows, so convert draws the frame only on the selected item.
 */
package com.evvarel.photo.repair.main.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evvarel.photo.repair.R;

import java.util.List;

import unnamed.DemoItem;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.request.RequestOptions;
import kotlin.jvm.internal.Intrinsics;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public final class DemoShowAdapter extends BaseQuickAdapter<DemoItem, BaseViewHolder> {
    public OnItemClickListener itemClickListener;

    public DemoShowAdapter(List<DemoItem> data) {
        super(R.layout.farmview_layout, data);
    }

    @Override
    public void convert(BaseViewHolder holder, final DemoItem item) {
        ImageView ivDemo = holder.getView(R.id.test_item);
        // The 10dp corner radius is converted to pixels so it looks the same at any screen
        // density.
        RoundedCorners roundedCorners = new RoundedCorners(SizeUtils.dp2px(10.0F));
        RequestOptions options = RequestOptions.bitmapTransform(roundedCorners);
        Intrinsics.checkNotNullExpressionValue(options, "bitmapTransform(roundedCorners)");
        Glide.with(getContext()).load(item.getImageRes()).apply(options).into(ivDemo);
        // Both branches set the background because rows are recycled, and a reused view would
        // otherwise keep a previous item's frame.
        if (item.isSelected()) {
            ivDemo.setBackgroundResource(R.drawable.select_frame_bg);
        } else {
            ivDemo.setBackground(null);
        }
        ivDemo.setOnClickListener((v) -> selectItem(this, holder, v));
    }

    public final void setOnItemClickListener(OnItemClickListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.itemClickListener = listener;
    }

    /**
     * Marks only the given index as selected. For example, with size 3 and position 1 the flags
     * become false, true, false. A position outside 0..size-1 clears every flag.
     */
    public final void selectPosition(int position) {
        int count = getData().size();

        for (int i = 0; i < count; i++) {
            getData().get(i).setSelected(i == position);
        }

        notifyDataSetChanged();
    }

    public static final void selectItem(DemoShowAdapter adapter, BaseViewHolder holder, View v) {
        int count = adapter.getData().size();

        for (int i = 0; i < count; i++) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder has no
            // settled position, in which case every item is deselected.
            adapter.getData().get(i).setSelected(i == holder.getAdapterPosition());
        }

        // The listener is optional. It is called after the flags change but before the rows are
        // redrawn, and it receives the same adapter position.
        if (adapter.itemClickListener != null) {
            OnItemClickListener itemClickListener = adapter.itemClickListener;
            itemClickListener.onItemClick(holder.getAdapterPosition());
        }

        adapter.notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}

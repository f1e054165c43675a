/*
 * Binds HistoryData rows to a thumbnail, a title and a time label. The thumbnail is the old image
 * file if it still exists on disk, or a placeholder if not. The title is chosen from the numeric
 * operation type, and the time label is relative to the current day. A row tap is passed to an
 * optional Kotlin callback that receives the row's HistoryData.
 */
package com.evvarel.photo.repair.main.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evvarel.photo.repair.R;
import com.evvarel.photo.repair.main.core.model.HistoryData;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.request.RequestOptions;
import kotlin.jvm.internal.Intrinsics;
import unnamed.PhotoTemplates;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import kotlin.jvm.functions.Function1;
import com.blankj.utilcode.util.TimeUtils;
import kotlin.Unit;

public final class HistoryAdapter extends BaseQuickAdapter<HistoryData, BaseViewHolder> {

    public Function1<? super HistoryData, Unit> itemClickListener;

    public HistoryAdapter(List<HistoryData> data) {
        super(R.layout.history_item, data);
    }

    @Override
    public void convert(BaseViewHolder holder, final HistoryData item) {
        ImageView ivPhoto = holder.getView(R.id.icon_tumb);
        TextView tvStyle = holder.getView(R.id.titletext);
        TextView tvTime = holder.getView(R.id.text_time);
        RoundedCorners roundedCorners = new RoundedCorners(SizeUtils.dp2px(12.0F));
        RequestOptions options = RequestOptions.bitmapTransform(roundedCorners);
        Intrinsics.checkNotNullExpressionValue(options, "bitmapTransform(roundedCorners)");
        // getOldImageUrl is treated as a local file path. A null value makes the File constructor
        // throw NullPointerException.
        if ((new File(item.getOldImageUrl())).exists()) {
            Glide.with(getContext()).load(item.getOldImageUrl()).apply(options).into(ivPhoto);
        } else {
            Glide.with(getContext()).load(R.mipmap.icon_photo_lost).apply(options).into(ivPhoto);
        }
        String[] titles = getContext().getResources().getStringArray(R.array.style_full_title);
        Intrinsics.checkNotNullExpressionValue(titles, "context.resources.getStr\u2026R.array.style_full_title)");
        // Types 0 to 3 map to fixed strings or titles[0], and types 4 to 8 map to titles[type -
        // 3]. For example, 4 gives titles[1] and 8 gives titles[5], so style_full_title needs at
        // least six entries.
        switch (item.getOperationType()) {
            case 0:
                tvStyle.setText(getContext().getString(R.string.main_repair_text));
                break;
            case 1:
                tvStyle.setText(titles[0]);
                break;
            case 2:
                tvStyle.setText(getContext().getString(R.string.main_color_text));
                break;
            case 3:
                tvStyle.setText(getContext().getString(R.string.main_beauty_text));
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                tvStyle.setText(titles[item.getOperationType() - 3]);
                break;
            default:
                // ID photo types: the hundreds select the spec group, the rest is the index in it
                if (item.getOperationType() < 200) {
                    tvStyle.setText(getContext().getString(R.string.idphoto_generate, PhotoTemplates.INSTANCE.getOneInchSpecs().get(item.getOperationType() - 100).getName()));
                } else if (item.getOperationType() < 300) {
                    tvStyle.setText(getContext().getString(R.string.idphoto_generate, PhotoTemplates.INSTANCE.getSmallOneInchSpecs().get(item.getOperationType() - 200).getName()));
                } else if (item.getOperationType() < 400) {
                    tvStyle.setText(getContext().getString(R.string.idphoto_generate, PhotoTemplates.INSTANCE.getExamSpecs().get(item.getOperationType() - 300).getName()));
                } else if (item.getOperationType() < 500) {
                    tvStyle.setText(getContext().getString(R.string.idphoto_generate, PhotoTemplates.INSTANCE.getCertificateSpecs().get(item.getOperationType() - 400).getName()));
                } else {
                    tvStyle.setText(getContext().getString(R.string.idphoto_generate, PhotoTemplates.INSTANCE.getVisaSpecs().get(item.getOperationType() - 500).getName()));
                }
                break;
        }
        long now = System.currentTimeMillis();
        // Local midnight in UTC millis: add the zone's raw offset, round down to a whole day of
        // 86,400,000 ms, then subtract the offset. For example, at +8h, 20:00 UTC is 04:00 local
        // the next day, so the result is 16:00 UTC of the first day. The raw offset excludes
        // daylight saving time.
        long todayStartTime = (now + TimeZone.getDefault().getRawOffset()) / 86400000L * 86400000L - TimeZone.getDefault().getRawOffset();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // After clear(), setting only the year gives 1 January at 00:00:00.000 in the default time
        // zone.
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        long yearStartTime = calendar.getTime().getTime();
        long updateTime = item.getUpdatedAt();
        // Today covers [todayStart, todayStart + 1 day) and yesterday covers the day before it.
        // Both show only the time of day inside a string resource.
        boolean isToday = updateTime >= todayStartTime && updateTime < todayStartTime + 86400000L;
        if (isToday) {
            tvTime.setText(getContext().getResources().getString(R.string.historytoday, TimeUtils.millis2String(item.getUpdatedAt(), "HH:mm")));
        } else {
            boolean isYesterday = updateTime >= todayStartTime - 86400000L && updateTime < todayStartTime;
            if (isYesterday) {
                tvTime.setText(getContext().getResources().getString(R.string.historyyesterday, TimeUtils.millis2String(item.getUpdatedAt(), "HH:mm")));

            } else if (yearStartTime <= updateTime && updateTime < todayStartTime - 86400000L) {
                tvTime.setText(TimeUtils.millis2String(item.getUpdatedAt(), "MM月dd日 HH:mm"));

            } else {
                tvTime.setText(TimeUtils.millis2String(item.getUpdatedAt(), "yyyy年MM月dd日 HH:mm"));
            }
        }

        // The lambda captures this bind's item, so a click reports the HistoryData currently shown
        // in the row.
        holder.itemView.setOnClickListener((v) -> onItemClick(this, item, v));
    }

    public final void setItemClickCallback(Function1<? super HistoryData,
            Unit> callback) {
        this.itemClickListener = callback;
    }

    /**
     * Does nothing when no callback has been set. The Unit result is cast and then discarded.
     */
    public static final void onItemClick(HistoryAdapter adapter, HistoryData item, View v) {
        Function1 listener = adapter.itemClickListener;
        if (listener != null) {
            Unit unit = (Unit) listener.invoke(item);
        }
    }
}

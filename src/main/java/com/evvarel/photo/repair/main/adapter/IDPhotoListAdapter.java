/*
 * Lists CertificateSpec entries as rows showing each entry's name and size in millimetres. A tap
 * stores the clicked spec as the shared selection in PhotoTemplates, then runs an optional
 * callback that takes no arguments. That callback must therefore read the chosen spec from
 * PhotoTemplates.
 */
package com.evvarel.photo.repair.main.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evvarel.photo.repair.R;

import java.util.List;

import unnamed.CertificateSpec;
import kotlin.jvm.functions.Function0;
import unnamed.PhotoTemplates;
import kotlin.Unit;

public final class IDPhotoListAdapter extends BaseQuickAdapter<CertificateSpec,
        BaseViewHolder> {
    public Function0<Unit> clickListener;

    public IDPhotoListAdapter(List<CertificateSpec> data) {
        super(R.layout.item_idphoto_type, data);
    }

    @Override
    public void convert(final BaseViewHolder holder, final CertificateSpec item) {
        holder.setText(R.id.tv_idphoto_name, item.getName());
        // getMmSize is turned into text by string concatenation with the "mm" suffix.
        holder.setText(R.id.tv_idphoto_size, item.getMmSize() + "mm");
        holder.itemView.setOnClickListener((v) -> onPhotoClick(item, this, v));
    }

    public final void setItemClickCallback(Function0<Unit> listener) {
        this.clickListener = listener;
    }

    public static final void onPhotoClick(CertificateSpec item, IDPhotoListAdapter adapter, View v) {
        // The selection is stored before the callback runs, so the callback sees this spec. It is
        // stored even when no callback is set.
        PhotoTemplates.INSTANCE.setSelectedSpec(item);
        Function0 listener = adapter.clickListener;
        if (listener != null) {
            Unit unit = (Unit) listener.invoke();
        }
    }
}

/*
 * Shows a two-option payment chooser anchored to the bottom of the screen. The caller registers a
 * PayMethodListener with setListener. onViewCreated wires the two rows to static handlers that
 * forward each tap to that listener, and onStart styles the dialog window. Neither handler
 * dismisses the dialog.
 */
package com.evvarel.photo.repair.mine.bill;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.evvarel.photo.repair.R;

import org.jetbrains.annotations.NotNull;

public final class PayMethodDialog extends DialogFragment {
    /**
     * Null until setListener is called, so taps before that do nothing.
     */
    public PayMethodListener listener;

    /**
     * Bound to the WeChat row, it calls onFirstOption; the Alipay handler below calls
     * onSecondOption. A null listener ignores the tap.
     */
    public static final void onFirstOptionClick(PayMethodDialog payMethodDialog, View view) {
        PayMethodListener listener = payMethodDialog.listener;
        if (listener != null) {
            listener.onFirstOption();
        }

    }

    /**
     * Same forwarding as onFirstOptionClick, for the second row.
     */
    public static final void onSecondOptionClick(PayMethodDialog payMethodDialog, View view) {
        PayMethodListener listener = payMethodDialog.listener;
        if (listener != null) {
            listener.onSecondOption();
        }

    }

    public final void setListener(@NotNull PayMethodListener selector) {
        listener = selector;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_pay_method, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after the dialog has been created, so its window exists and can be styled
        // here. The window gets a transparent background, the payMethodBottomDialog animation
        // style, bottom gravity and the display's full pixel width.
        Dialog dialog = getDialog();
        assert dialog != null;
        Window win = dialog.getWindow();
        assert win != null;
        win.setBackgroundDrawableResource(R.color.transparent);
        win.setWindowAnimations(R.style.payMethodBottomDialog);
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = getResources().getDisplayMetrics().widthPixels;
        win.setAttributes(params);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PayMethodDialog payMethodDialog = this;
        view.findViewById(R.id.pay_method_wechat_btn).setOnClickListener(v -> onFirstOptionClick(payMethodDialog, v));
        view.findViewById(R.id.pay_method_alipay_btn).setOnClickListener(v -> onSecondOptionClick(payMethodDialog, v));
    }

    /**
     * Implemented by the caller; each method fires once for every tap on its row.
     */
    public interface PayMethodListener {
        void onFirstOption();

        void onSecondOption();
    }
}

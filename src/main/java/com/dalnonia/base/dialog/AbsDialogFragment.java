/*
 * Base dialog fragment whose subclasses supply the content and override hooks for size, dim,
 * gravity, outside-touch cancelling and window animation. The hooks are read at set lifecycle
 * points. onCreateDialog makes the window resize for the soft keyboard, and onCreateView builds
 * the content and passes it to bindView. onViewCreated applies outside-touch cancelling and the
 * animation, and onStart applies a transparent background, size, dim and gravity to the window.
 */
package com.dalnonia.base.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialogFragment;

import kotlin.jvm.internal.Intrinsics;

public abstract class AbsDialogFragment extends AppCompatDialogFragment {

    public abstract void bindView(View view);
    public abstract int getLayoutId();
    public abstract View createContentView();

    /**
     * Defaults to WRAP_CONTENT.
     */
    public int getWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public float getDimAmount() {
        return dimAmount;
    }

    public boolean isCancelableOnTouchOutside() {
        return true;
    }

    public int getAnimationStyle() {
        return 0;
    }

    /**
     * Defaults to Gravity.CENTER.
     */
    public int getGravity() {
        return Gravity.CENTER;
    }

    /**
     * Returned by the default getDimAmount, so a plain subclass dims the screen behind the dialog
     * to 20%.
     */
    public final float dimAmount = 0.2f;

    public AbsDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Intrinsics.checkNotNullExpressionValue(dialog, "super.onCreateDialog(savedInstanceState)");
        Window window = dialog.getWindow();
        Intrinsics.checkNotNull(window);
        // Resizes the dialog window when the soft keyboard opens, rather than letting the keyboard
        // cover it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // A positive layout id is inflated; 0 or a negative id falls back to createContentView,
        // whose result may be null.
        final View view = getLayoutId() > 0 ? inflater.inflate(getLayoutId(), container, false) : null;
        View contentV = view == null ? createContentView() : view;
        // bindView receives whichever view was chosen, so it must cope with a null view.
        bindView(contentV);
        return contentV;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Intrinsics.checkNotNull(dialog);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            // Any non-positive size becomes WRAP_CONTENT; for example MATCH_PARENT (-1) is turned
            // into WRAP_CONTENT (-2), so only an exact pixel size or wrapping can be requested
            // this way.
            params.width = getWidth() > 0 ? getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = getHeight() > 0 ? getHeight() : ViewGroup.LayoutParams.WRAP_CONTENT;
            params.dimAmount = getDimAmount();
            params.gravity = getGravity();
            window.setAttributes(params);
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        final Dialog dialog = getDialog();
        Intrinsics.checkNotNull(dialog);
        dialog.setCanceledOnTouchOutside(isCancelableOnTouchOutside());
        Dialog dialog2 = getDialog();
        Intrinsics.checkNotNull(dialog2);
        // An animation style of 0 or less leaves the window's animation as it is.
        if (dialog2.getWindow() != null && getAnimationStyle() > 0) {
            Dialog dialog3 = getDialog();
            Intrinsics.checkNotNull(dialog3);
            Window window = dialog3.getWindow();
            Intrinsics.checkNotNull(window);
            window.setWindowAnimations(getAnimationStyle());
        }
    }
}

package com.dalnonia.base.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import unnamed.OnDialogClickListener;
import unnamed.Intrinsics;

/**
 * Every setting comes from the Controller, which is saved in the instance state so that a
 * recreated dialog keeps its configuration.
 */
public class BaseDialog extends AbsDialogFragment implements View.OnClickListener {

    public final String controllerKey = "Controller";

    public Controller controller;

    public OnDialogResultListener listener;

    public final Controller getController() {
        return controller;
    }

    @Override
    public int getLayoutId() {
        return getController().getLayoutId();
    }

    @Override
    public int getWidth() {
        return getController().getWidth();
    }

    @Override
    public int getHeight() {
        return getController().getHeight();
    }

    @Override
    public float getDimAmount() {
        return getController().getDimAmount();
    }

    @Override
    public int getGravity() {
        return getController().getGravity();
    }

    @Override
    public boolean isCancelableOnTouchOutside() {
        return getController().isCanceledOnTouchOutside();
    }

    @Override
    public int getAnimationStyle() {
        return getController().getAnimationStyle();
    }

    /**
     * Each id in clickIds gets this dialog as its click listener. A null or empty array wires
     * nothing, and ids not found in the view are skipped.
     */
    @Override
    public void bindView(View view) {
        if (getController().getClickIds() != null) {
            int[] ids = getController().getClickIds();
            Intrinsics.checkNotNull(ids);
            boolean isEnable = ids.length == 0;
            if (!(isEnable ^ true)) {
                return;
            }
            int[] ids2 = getController().getClickIds();
            Intrinsics.checkNotNull(ids2);
            for (int id : ids2) {
                if (view != null) {
                    // The root is made clickable so it consumes taps on itself.
                    view.setClickable(true);
                }
                View findViewById = view != null ? view.findViewById(id) : null;
                if (findViewById != null) {
                    findViewById.setOnClickListener(this);
                }
            }
        }
    }

    @Override
    public View createContentView() {
        return getController().getContentView();
    }

    public BaseDialog() {
        this.controller = new Controller();
    }

    /**
     * Allows state loss so that dismissing after onSaveInstanceState does not throw.
     */
    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }

    public void setCancelableFlag(boolean isCancelable) {
        getController().setCancelable(isCancelable);
    }

    /**
     * commitAllowingStateLoss lets a dialog be shown after the state is saved. Any failure,
     * including a missing fragment manager, is printed, and the dialog is returned without being
     * shown.
     */
    public BaseDialog show() {
        try {
            FragmentManager fragmentManager = getController().getFragmentManager();
            Intrinsics.checkNotNull(fragmentManager);
            fragmentManager
                    .beginTransaction()
                    .add(this, getController().getTag())
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        Intrinsics.checkNotNull(dialog);
        Window window = dialog.getWindow();
        Intrinsics.checkNotNull(window);
        window.getAttributes().windowAnimations = 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (listener != null) {
            OnDialogResultListener onDialogResultListener = listener;
            Intrinsics.checkNotNull(onDialogResultListener);
            onDialogResultListener.onDialogResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        // Throws if clickIds were wired but the controller has no click listener.
        OnDialogClickListener clickListener = getController().getClickListener();
        Intrinsics.checkNotNull(clickListener);
        clickListener.onClick(view, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the controller is restored from controllerKey; a bundle without it throws
        // here.
        if (savedInstanceState != null) {
            Parcelable parcelable = savedInstanceState.getParcelable(controllerKey);
            Intrinsics.checkNotNull(parcelable);
            controller = (Controller) parcelable;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        super.onDismiss(dialog);
        if (getController().getOnDismissListener() != null) {
            DialogInterface.OnDismissListener dismissListener = getController().getOnDismissListener();
            Intrinsics.checkNotNull(dismissListener);
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        outState.putParcelable(controllerKey, controller);
        super.onSaveInstanceState(outState);
    }

    /**
     * Binds to the activity's support fragment manager; build copies the collected settings into
     * the new dialog's controller.
     */
    public static final class DialogBuilder {
        public Controller.Builder builder;

        public DialogBuilder(FragmentActivity activity) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            builder = new Controller.Builder();
            builder.setFragmentManager(activity.getSupportFragmentManager());
        }

        public final DialogBuilder setCanceledOnTouchOutside(boolean isCancel) {
            builder.setCanceledOnTouchOutside(isCancel);
            return this;
        }

        public final DialogBuilder setContentView(View view) {
            builder.setContentView(view);
            return this;
        }

        public final BaseDialog build() {
            BaseDialog dialog = new BaseDialog();
            builder.apply(dialog.getController());
            return dialog;
        }
    }

    /**
     * Called from onActivityResult, and only while a listener is set.
     */
    public interface OnDialogResultListener {
        void onDialogResult(BaseDialog dialog, int requestCode, int resultCode, Intent data);
    }
}

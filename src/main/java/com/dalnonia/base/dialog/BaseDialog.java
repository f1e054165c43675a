/*
 * Dialog fragment whose every layout, size, dim, gravity, cancelling and animation setting is read
 * from a Controller. DialogBuilder collects settings in a Controller.Builder, then build copies
 * them into a new dialog's controller. show adds the fragment to the builder's fragment manager
 * under the controller's tag, allowing state loss. Clicks on the configured view ids go to the
 * controller's click listener. Only the plain settings are saved to, and restored from, the
 * instance state bundle.
 */
package com.dalnonia.base.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import unnamed.OnDialogClickListener;
import kotlin.jvm.internal.Intrinsics;

public class BaseDialog extends AbsDialogFragment implements View.OnClickListener {

    /**
     * Bundle key shared by onSaveInstanceState and onCreate for the saved controller.
     */
    public final String controllerKey = "Controller";

    public Controller controller;

    /**
     * When set, receives every activity result delivered to this fragment, together with the
     * dialog itself.
     */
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

    @Override
    public void bindView(View view) {
        // A null or empty id list leaves the view unbound; otherwise each id found in the view
        // gets this dialog as its click listener, and ids that are not found are skipped.
        if (getController().getClickIds() != null) {
            int[] ids = getController().getClickIds();
            Intrinsics.checkNotNull(ids);
            boolean isEmpty = ids.length == 0;
            if (isEmpty) {
                return;
            }
            int[] ids2 = getController().getClickIds();
            Intrinsics.checkNotNull(ids2);
            for (int id : ids2) {
                if (view != null) {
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
        // A default controller exists from construction, so a dialog recreated by the framework
        // has one before onCreate restores the saved settings.
        this.controller = new Controller();
    }

    @Override
    public void dismiss() {
        // Allowing state loss means dismissing after the activity has saved its state does not
        // throw.
        dismissAllowingStateLoss();
    }

    public void setCancelableFlag(boolean isCancelable) {
        // Only the controller's value changes here; the fragment's own cancelable flag, which
        // build sets, stays as it was.
        getController().setCancelable(isCancelable);
    }

    public BaseDialog show() {
        try {
            FragmentManager fragmentManager = getController().getFragmentManager();
            // With no fragment manager this check throws, but the catch below prints the error, so
            // show never throws and always returns this dialog.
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
        OnDialogClickListener clickListener = getController().getClickListener();
        // A click listener must be set whenever click ids are, or this check throws on the first
        // click.
        Intrinsics.checkNotNull(clickListener);
        clickListener.onClick(view, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            Parcelable parcelable = savedInstanceState.getParcelable(controllerKey);
            // onSaveInstanceState writes this entry every time, so the check only fails for a
            // bundle that was saved by other code.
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
        // Only the parcelled settings survive; the restored controller has a null content view,
        // fragment manager and listeners.
        outState.putParcelable(controllerKey, controller);
        super.onSaveInstanceState(outState);
    }

    public static final class DialogBuilder {
        public Controller.Builder builder;

        public DialogBuilder(FragmentActivity activity) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            builder = new Controller.Builder();
            // The dialog is always shown in the activity's support fragment manager.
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

        public final DialogBuilder setCancelable(boolean isCancelable) {
            builder.setCancelable(isCancelable);
            return this;
        }

        public final BaseDialog build() {
            BaseDialog dialog = new BaseDialog();
            builder.apply(dialog.getController());
            // The fragment's own cancelable flag is what governs back presses, so it is synced
            // with the controller value right after the copy.
            dialog.setCancelable(dialog.getController().isCancelable());
            return dialog;
        }
    }

    public interface OnDialogResultListener {
        void onDialogResult(BaseDialog dialog, int requestCode, int resultCode, Intent data);
    }

    /**
     * The dialog's settings. Only the plain values go into the parcel; the content view, fragment
     * manager and listeners belong to the live screen and are not kept across recreation.
     */
    public static final class Controller implements Parcelable {
        /**
         * 0 means no layout resource, so the dialog shows contentView instead.
         */
        private int layoutId;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private float dimAmount = 0.2f;
        private int gravity = Gravity.CENTER;
        private boolean canceledOnTouchOutside = true;
        private boolean cancelable = true;
        private int animationStyle;
        private int[] clickIds;
        private String tag = "BaseDialog";
        private transient View contentView;
        private transient FragmentManager fragmentManager;
        private transient OnDialogClickListener clickListener;
        private transient DialogInterface.OnDismissListener onDismissListener;

        public Controller() {
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; any new field must be added
         * at the same position in both, or every later value is misread. Booleans travel as 1 or
         * 0.
         */
        Controller(Parcel in) {
            layoutId = in.readInt();
            width = in.readInt();
            height = in.readInt();
            dimAmount = in.readFloat();
            gravity = in.readInt();
            canceledOnTouchOutside = in.readInt() != 0;
            cancelable = in.readInt() != 0;
            animationStyle = in.readInt();
            // writeIntArray stores a null array as a length of -1, so a null clickIds comes back
            // as null.
            clickIds = in.createIntArray();
            tag = in.readString();
        }

        public static final Creator<Controller> CREATOR = new Creator<Controller>() {
            @Override
            public Controller createFromParcel(Parcel in) {
                return new Controller(in);
            }

            @Override
            public Controller[] newArray(int size) {
                return new Controller[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(layoutId);
            dest.writeInt(width);
            dest.writeInt(height);
            dest.writeFloat(dimAmount);
            dest.writeInt(gravity);
            dest.writeInt(canceledOnTouchOutside ? 1 : 0);
            dest.writeInt(cancelable ? 1 : 0);
            dest.writeInt(animationStyle);
            dest.writeIntArray(clickIds);
            dest.writeString(tag);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public int getLayoutId() {
            return layoutId;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public float getDimAmount() {
            return dimAmount;
        }

        public int getGravity() {
            return gravity;
        }

        public boolean isCanceledOnTouchOutside() {
            return canceledOnTouchOutside;
        }

        public boolean isCancelable() {
            return cancelable;
        }

        public void setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
        }

        public int getAnimationStyle() {
            return animationStyle;
        }

        public int[] getClickIds() {
            return clickIds;
        }

        public String getTag() {
            return tag;
        }

        public View getContentView() {
            return contentView;
        }

        public FragmentManager getFragmentManager() {
            return fragmentManager;
        }

        public OnDialogClickListener getClickListener() {
            return clickListener;
        }

        public DialogInterface.OnDismissListener getOnDismissListener() {
            return onDismissListener;
        }

        /**
         * Collects the settings and copies them into a dialog's controller.
         */
        public static final class Builder {
            /**
             * Starts from Controller's defaults, so settings without a setter here, such as width,
             * dim amount and gravity, are copied over unchanged.
             */
            private final Controller values = new Controller();

            public Builder setFragmentManager(FragmentManager fragmentManager) {
                values.fragmentManager = fragmentManager;
                return this;
            }

            public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
                values.canceledOnTouchOutside = canceledOnTouchOutside;
                return this;
            }

            public Builder setContentView(View contentView) {
                values.contentView = contentView;
                return this;
            }

            public Builder setCancelable(boolean cancelable) {
                values.cancelable = cancelable;
                return this;
            }

            /**
             * Overwrites every field of the target, transient ones included; the clickIds array is
             * shared by reference, not copied.
             */
            public void apply(Controller controller) {
                controller.layoutId = values.layoutId;
                controller.width = values.width;
                controller.height = values.height;
                controller.dimAmount = values.dimAmount;
                controller.gravity = values.gravity;
                controller.canceledOnTouchOutside = values.canceledOnTouchOutside;
                controller.cancelable = values.cancelable;
                controller.animationStyle = values.animationStyle;
                controller.clickIds = values.clickIds;
                controller.tag = values.tag;
                controller.contentView = values.contentView;
                controller.fragmentManager = values.fragmentManager;
                controller.clickListener = values.clickListener;
                controller.onDismissListener = values.onDismissListener;
            }
        }
    }
}

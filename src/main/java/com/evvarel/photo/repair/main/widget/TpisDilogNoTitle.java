/*
 * Shows a modal two-button dialog with a title, a message, OK and cancel, and routes both buttons
 * to one OkCancelCallback instead of dismissing by itself. An empty cancel text hides the whole
 * cancel container, leaving a single-button dialog. As in the icon variant, a recreated copy
 * without the callback dismisses itself in onCreate, and onCreateView clears the window background
 * so the layout's own shape shows.
 */
package com.evvarel.photo.repair.main.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.evvarel.photo.repair.R;

import kotlin.jvm.internal.Intrinsics;

public final class TpisDilogNoTitle extends AppCompatDialogFragment {
    public OkCancelCallback callback;
    public String titleText;
    public String text;
    public String okString;
    public String cancelString;
    public TextView textView;
    public TextView titleView;
    public TextView okButton;
    public TextView cancelButton;
    public RelativeLayout cancelLayout;

    /**
     * Every argument must be non-null; use an empty cancelString rather than null to hide the
     * cancel button.
     */
    public TpisDilogNoTitle(String titleText,
                            String text,
                            String okString,
                            String cancelString,
                            OkCancelCallback btnClickListener) {
        super();
        Intrinsics.checkNotNullParameter(titleText, "titleText");
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(okString, "okString");
        // The label passed here only appears in the exception message when cancelString is null.
        Intrinsics.checkNotNullParameter(cancelString, "cancelSring");
        Intrinsics.checkNotNullParameter(btnClickListener, "btnClickListener");
        this.callback = btnClickListener;
        this.titleText = titleText;
        this.text = text;
        this.okString = okString;
        this.cancelString = cancelString;
    }

    /**
     * The fragment manager recreates the dialog through this one, without the callback and texts
     * of the screen that showed it, so that copy closes itself in onCreate.
     */
    public TpisDilogNoTitle() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only an instance built by the no-argument constructor has no callback, so this prevents
        // the button handlers from calling a null callback.
        if (callback == null) {
            dismissAllowingStateLoss();
        }
    }

    //    创建 dialog
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        View rootView;
        Activity activity = getActivity();
        LayoutInflater layoutInflater = activity != null ? activity.getLayoutInflater() : null;
        // Throws at the first lookup if inflation failed; the later lookups rely on rootView being
        // non-null after that check.
        rootView = layoutInflater != null ? layoutInflater.inflate(R.layout.tips_dialog_no_icon, null) : null;

        View findViewById = rootView != null ? rootView.findViewById(R.id.tipsnoicon_titie_text) : null;
        Intrinsics.checkNotNull(findViewById);
        titleView = (TextView) findViewById;
        View findViewById2 = rootView.findViewById(R.id.tipsnoicon_cotent_text);
        Intrinsics.checkNotNull(findViewById2);
        textView = (TextView) findViewById2;

        View findViewById3 = rootView.findViewById(R.id.tipsnoicon_disagree_relayout);
        Intrinsics.checkNotNull(findViewById3);
        cancelLayout = (RelativeLayout) findViewById3;
        View findViewById4 = rootView.findViewById(R.id.tipsnoicon_agree_btn);
        Intrinsics.checkNotNull(findViewById4);
        okButton = (TextView) findViewById4;
        View findViewById5 = rootView.findViewById(R.id.tipsnoicon_disagree_btn);
        Intrinsics.checkNotNull(findViewById5);
        cancelButton = (TextView) findViewById5;

        builder.setView(rootView);
        // With cancelling off, back presses and outside taps cannot close the dialog, so the
        // callback decides every dismissal.
        setCancelable(false);
        TextView textView = titleView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("titleTextView");
            textView = null;
        }
        textView.setText(titleText);
        TextView textView2 = this.textView;
        if (textView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("textTextView");
            textView2 = null;
        }
        textView2.setText(text);
        TextView textView3 = okButton;
        if (textView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("okBtn");
            textView3 = null;
        }
        textView3.setText(okString);
        TextView textView4 = cancelButton;
        if (textView4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cancelBtn");
            textView4 = null;
        }
        textView4.setText(cancelString);
        TextView textView5 = okButton;
        if (textView5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("okBtn");
            textView5 = null;
        }
        textView5.setOnClickListener(v -> onOkClick(this, v));
        TextView textView6 = cancelButton;
        if (textView6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cancelBtn");
            textView6 = null;
        }
        // Both buttons stay wired even when the cancel container is hidden below.
        textView6.setOnClickListener(v -> onCancelClick(this, v));
        // An empty cancel text hides the container with GONE, so it takes up no space, and the
        // cancel button cannot be reached.
        if (cancelString.length() == 0) {
            RelativeLayout relativeLayout = cancelLayout;
            if (relativeLayout == null) {
                Intrinsics.throwUninitializedPropertyAccessException("cancelLayout");
                relativeLayout = null;
            }
            relativeLayout.setVisibility(View.GONE);
        }
        AlertDialog create = builder.create();
        Intrinsics.checkNotNullExpressionValue(create, "builder.create()");
        return create;
    }

    public static final void onOkClick(TpisDilogNoTitle this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // OK does not dismiss here; the caller's onOk must close the dialog if it should go away.
        this$0.callback.onOk();
    }

    public static final void onCancelClick(TpisDilogNoTitle this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // Unlike the icon variant, cancel reports to the callback instead of dismissing, so the
        // callback's onCancel must close the dialog.
        this$0.callback.onCancel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // getDialog is non-null here because the dialog is created before the fragment's
                // view; the transparent background replaces the default dialog frame.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public interface OkCancelCallback {
        void onOk();

        void onCancel();
    }
}

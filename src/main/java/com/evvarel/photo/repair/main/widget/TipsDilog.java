/*
 * Shows a modal confirm dialog with an icon, title, message and an OK button, plus a cancel button
 * that is made visible only when cancel text is given. OK hands control to the caller's
 * OkCallback, which also decides whether to dismiss, while cancel only dismisses without notifying
 * anyone. A copy recreated without that callback dismisses itself in onCreate, and onCreateView
 * makes the dialog window background transparent so the inflated layout's own shape shows.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.evvarel.photo.repair.R;

import kotlin.jvm.internal.Intrinsics;

public final class TipsDilog extends AppCompatDialogFragment {
    /**
     * Set only by the full constructor; onOkClick calls it without a null check, which is why
     * onCreate closes any instance that lacks it.
     */
    public OkCallback callback;
    public String titleText;
    public String text;
    public String okString;
    public String cancelString;
    public int iconRes;
    public TextView textView;
    public TextView titleView;
    public TextView okButton;
    public TextView cancelButton;
    public ImageView iconView;

    /**
     * cancelString may be null, which keeps the cancel button at whatever visibility the layout
     * gives it; iconRes is applied as the icon's background resource.
     */
    public TipsDilog(int iconRes,
                     String titleText,
                     String text,
                     String okString,
                     String cancelString,
                     OkCallback btnClickListener) {
        super();
        Intrinsics.checkNotNullParameter(titleText, "titleText");
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(okString, "okString");
        Intrinsics.checkNotNullParameter(btnClickListener, "btnClickListener");
        this.callback = btnClickListener;
        this.titleText = titleText;
        this.text = text;
        this.okString = okString;
        this.cancelString = cancelString;
        this.iconRes = iconRes;
    }

    /**
     * The fragment manager recreates the dialog through this one, without the callback and texts
     * of the screen that showed it, so that copy closes itself in onCreate.
     */
    public TipsDilog() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only an instance built by the no-argument constructor has no callback at this point.
        if (callback == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireActivity already throws without an activity, so the activity null check below
        // only matters if it changes between the two calls.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

        View rootView;
        Activity activity = getActivity();
        LayoutInflater layoutInflater = activity != null ? activity.getLayoutInflater() : null;
        rootView = layoutInflater != null ? layoutInflater.inflate(R.layout.tips_dailog, null) : null;
        View findViewById = rootView != null ? rootView.findViewById(R.id.tips_titie_text) : null;
        // Throws if the layout could not be inflated or lacks the title view; the remaining
        // lookups rely on rootView being non-null after this check.
        Intrinsics.checkNotNull(findViewById);
        titleView = (TextView) findViewById;
        View findViewById2 = rootView.findViewById(R.id.tips_cotent_text);
        Intrinsics.checkNotNull(findViewById2);
        textView = (TextView) findViewById2;
        View findViewById3 = rootView.findViewById(R.id.title_icon);
        Intrinsics.checkNotNull(findViewById3);
        iconView = (ImageView) findViewById3;
        View findViewById4 = rootView.findViewById(R.id.tips_agree_btn);
        Intrinsics.checkNotNull(findViewById4);
        okButton = (TextView) findViewById4;
        View findViewById5 = rootView.findViewById(R.id.tips_cancel_btn);
        Intrinsics.checkNotNull(findViewById5);
        cancelButton = (TextView) findViewById5;

        // A non-null cancel text is the only signal that turns the cancel button visible.
        if (cancelString != null) {
            TextView cancelView = cancelButton;
            if (cancelView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("cancelBtn");
                cancelView = null;
            }
            cancelView.setVisibility(View.VISIBLE);
        }
        builder.setView(rootView);
        // With cancelling off, back presses and outside taps do not close the dialog, so the
        // buttons are the only way out.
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
        // This runs even when cancelString is null, in which case the button text is cleared.
        textView4.setText(cancelString);

        ImageView imageView = iconView;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("titleIcon");
            imageView = null;
        }
        // Passing 0 as iconRes removes the icon background instead of setting one.
        imageView.setBackgroundResource(iconRes);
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
        textView6.setOnClickListener(v -> onCancelClick(this, v));
        AlertDialog create = builder.create();
        Intrinsics.checkNotNullExpressionValue(create, "builder.create()");
        return create;
    }

    public static final void onOkClick(TipsDilog this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // OK does not dismiss; the callback must close the dialog itself if it should go away.
        this$0.callback.onOk();
    }

    public static final void onCancelClick(TipsDilog this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // Cancel closes the dialog directly and the callback is never told.
        this$0.dismiss();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // A transparent window background removes the default dialog frame; getDialog is
                // non-null here because the dialog fragment creates its dialog before its view.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public interface OkCallback {
        void onOk();
    }
}

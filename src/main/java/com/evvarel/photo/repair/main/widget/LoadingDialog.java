/*
 * Shows a non-cancelable progress dialog whose inflated layout holds a message, a loading image
 * loaded through Glide and a cancel button that starts hidden. A task posted in onCreateDialog
 * makes the button visible after ten seconds. Tapping it hides it again and calls the registered
 * CancelListener. setMessage works before or after creation, since the text is stored and applied
 * when the view appears, but hideCancelButton needs onCreateDialog to have run, as cancelButton is
 * null until then.
 */
package com.evvarel.photo.repair.main.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.bumptech.glide.Glide;
import com.evvarel.photo.repair.R;

import java.util.Objects;

public class LoadingDialog extends AppCompatDialogFragment {

    public TextView messageView;

    public ImageView loadingImage;

    public TextView cancelButton;

    public CancelListener cancelListener;

    public Runnable showCancelRunnable;

    public String message;

    public static final void onCancelClick(@NonNull LoadingDialog loadingDialog, View view) {
        // Hiding the button first takes it off screen before the listener runs, so it cannot be
        // tapped a second time.
        loadingDialog.cancelButton.setVisibility(View.GONE);
        if(loadingDialog.cancelListener != null) {
            loadingDialog.cancelListener.onCancel();
        }
    }

    public static final void showCancelButton(@NonNull LoadingDialog loadingDialog) {
        loadingDialog.cancelButton.setVisibility(View.VISIBLE);
    }

    public final void hideCancelButton() {
        cancelButton.setVisibility(View.GONE);
        // Removing the pending task stops the ten-second post from making the button visible again
        // after it was hidden here.
        if(showCancelRunnable != null) {
            cancelButton.removeCallbacks(showCancelRunnable);
        }
    }

    public void setMessage(@NonNull String msg) {
        // Kept for onCreateDialog when the message view is not found yet.
        message = msg;
        if (messageView != null) {
            messageView.setText(msg);
        }
    }

    /**
     * A screen recreated after a job gets the job's last status again and closes its new dialog,
     * which was never shown and has nothing to close.
     */
    @Override
    public void dismiss() {
        if (getFragmentManager() != null) {
            super.dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        LoadingDialog loadingDialog = this;
        Activity activity = loadingDialog.getActivity();
        LayoutInflater inflater = activity != null ? activity.getLayoutInflater() : null;
        View v = inflater != null ? inflater.inflate(R.layout.loading_dialog, null, true) : null;
        messageView =  v != null ? v.findViewById(R.id.titletext) : null;
        if (messageView != null && message != null) {
            messageView.setText(message);
        }
        loadingImage = v != null ? v.findViewById(R.id.load_image) : null;
        // If inflation failed or the layout lacks this view, requireNonNull throws a
        // NullPointerException here, so creation fails at once.
        Glide.with(loadingDialog).load(R.mipmap.loading_dialog_icon).into(Objects.requireNonNull(loadingImage));
        cancelButton = v != null ? v.findViewById(R.id.cancel_button) : null;
        Objects.requireNonNull(cancelButton);
        cancelButton.setOnClickListener(e -> onCancelClick(loadingDialog, e));
        cancelButton.setVisibility(View.GONE);
        // The delayed task below is kept in showCancelRunnable so that hideCancelButton can cancel
        // it before the ten seconds pass.
        builder.setView(v);
        // Show the cancel button after ten seconds
        v.postDelayed(showCancelRunnable = () -> showCancelButton(loadingDialog), 10000);
        // Back presses and outside taps do not close the dialog; it closes only through dismiss.
        setCancelable(false);
        Dialog dialog = builder.create();
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Dialog dialog = Objects.requireNonNull(getDialog());
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background leaves only the inflated layout's own background
            // visible.
            window.setBackgroundDrawableResource(R.color.transparent);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public interface CancelListener {
        void onCancel();
    }

    public final void setOnBtnClickListener(CancelListener cancelListener) {
        // A null listener is allowed, because onCancelClick checks for null before calling it.
        this.cancelListener = cancelListener;
    }
}

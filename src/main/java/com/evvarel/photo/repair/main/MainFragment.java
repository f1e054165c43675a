/*
 * Home screen fragment that inflates fmt_main and, once the view exists, registers itself as the
 * click listener for six FrameLayout buttons. onClick routes on the clicked view's id. Five of the
 * buttons open their feature activity when the app singleton holds user data, and LoginActivity
 * otherwise. The desktop button skips that check and shows a dialog instead. The dialog's cancel
 * button only dismisses it, while its open button dismisses it, records a tracking event and fires
 * a VIEW intent for a web address.
 */
package com.evvarel.photo.repair.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evvarel.photo.repair.NxzApp;
import com.evvarel.photo.repair.R;
import com.evvarel.photo.repair.main.beauty.BeautyActivity;
import com.evvarel.photo.repair.main.cartoon.CartoonActivity;
import com.evvarel.photo.repair.main.color.ColorActivity;
import com.evvarel.photo.repair.main.idphoto.IDPhotoActivity;
import com.evvarel.photo.repair.main.repair.FaceRepairActivity;
import com.evvarel.photo.repair.mine.ui.LoginActivity;
import com.dalnonia.base.component.BaseFragment;
import com.dalnonia.base.dialog.BaseDialog;

import unnamed.EventTracker;

public final class MainFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Each listed id must exist in fmt_main and be a FrameLayout, or the lookup or cast fails
     * when the view is created.
     */
    public final void setClickListeners(View view) {
        ((FrameLayout) view.findViewById(R.id.main_repair_btn)).setOnClickListener(this);
        ((FrameLayout) view.findViewById(R.id.main_style_btn)).setOnClickListener(this);
        ((FrameLayout) view.findViewById(R.id.main_color_btn)).setOnClickListener(this);
        ((FrameLayout) view.findViewById(R.id.main_beauty_btn)).setOnClickListener(this);
        ((FrameLayout) view.findViewById(R.id.main_id_photo_btn)).setOnClickListener(this);
        ((FrameLayout) view.findViewById(R.id.main_desktop_btn)).setOnClickListener(this);
    }

    /**
     * The dialog content is inflated without a parent and built for the hosting activity.
     * requireContext and requireActivity throw IllegalStateException if the fragment is not
     * attached when this runs.
     */
    public final void showPcDialog() {
        View view = View.inflate(this.requireContext(), R.layout.dialog_goto_browser, null);
        BaseDialog dialog = (new BaseDialog.DialogBuilder(this.requireActivity())).setContentView(view).build();
        // Both handlers are static helpers wrapped in lambdas. The dialog is captured so either
        // button can close it.
        view.findViewById(R.id.btn_browser_cancel)
                .setOnClickListener((v) -> dismissDialog(dialog, v));
        view.findViewById(R.id.btn_browser_open)
                .setOnClickListener((v) -> openPcWebsite(dialog, this, v));
        dialog.show();
    }

    // Every feature except the PC dialog requires a logged-in user
    @Override
    public void onClick(View v) {
        // A null view yields a null id, so no branch below matches and the click is ignored. Each
        // comparison unboxes id, which is why every branch checks for null first.
        Integer id = v != null? v.getId() : null;
        if (id != null && id == R.id.main_repair_btn) {
            // Login gate: a null app instance and a null getUserData are both treated as logged
            // out. For example, with no user data, tapping main_repair_btn opens LoginActivity
            // instead of FaceRepairActivity. The same check repeats in each feature branch below.
            NxzApp instance = NxzApp.Companion.getInstance();
            if ((instance != null? instance.getUserData() : null) == null) {
                startActivity(new Intent(this.getAttachedActivity(), LoginActivity.class));
            } else {
                startActivity(new Intent(this.getAttachedActivity(), FaceRepairActivity.class));
            }
        } else if (id != null && id == R.id.main_desktop_btn) {
            // This is the only branch that does not require user data.
            this.showPcDialog();
        } else if (id != null && id == R.id.main_id_photo_btn) {
            NxzApp instance = NxzApp.Companion.getInstance();
            if ((instance != null? instance.getUserData() : null) == null) {
                startActivity(new Intent(this.getAttachedActivity(), LoginActivity.class));
            } else {
                startActivity(new Intent(this.getAttachedActivity(), IDPhotoActivity.class));
            }
        } else if (id != null && id == R.id.main_style_btn) {
            NxzApp instance = NxzApp.Companion.getInstance();
            if ((instance != null? instance.getUserData() : null) == null) {
                startActivity(new Intent(this.getAttachedActivity(), LoginActivity.class));
            } else {
                startActivity(new Intent(this.getAttachedActivity(), CartoonActivity.class));
            }
        } else if (id != null && id == R.id.main_beauty_btn) {
            NxzApp instance = NxzApp.Companion.getInstance();
            if ((instance != null? instance.getUserData() : null) == null) {
                startActivity(new Intent(this.getAttachedActivity(), LoginActivity.class));
            } else {
                startActivity(new Intent(this.getAttachedActivity(), BeautyActivity.class));
            }
        } else if (id != null && id == R.id.main_color_btn) {
            NxzApp instance = NxzApp.Companion.getInstance();
            if ((instance != null? instance.getUserData() : null) == null) {
                startActivity(new Intent(this.getAttachedActivity(), LoginActivity.class));
            } else {
                startActivity(new Intent(this.getAttachedActivity(), ColorActivity.class));
            }
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent, the root layout_* attributes of fmt_main are not applied; the
        // annotation silences lint's warning about that.
        return inflater.inflate(R.layout.fmt_main, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are attached here, after onCreateView has returned the inflated tree, so each
        // findViewById in setClickListeners searches fmt_main.
        setClickListeners(view);
    }

    /**
     * Cancel handler. The clicked view is unused.
     */
    public static final void dismissDialog(BaseDialog dialog, View v) {
        dialog.dismiss();
    }

    public static final void openPcWebsite(BaseDialog dialog, MainFragment fragment, View v) {
        // The dialog closes first, then the click is tracked. Only after that is the intent
        // started, so the event is logged even if starting the activity fails.
        dialog.dismiss();
        EventTracker tracker = EventTracker.INSTANCE;
        Context context = fragment.requireContext();
        // The three fixed strings are passed as given to EventTracker, and its context comes from
        // requireContext, which throws if the fragment has been detached by the time of the click.
        tracker.trackEvent(context, "OtherFunction", "Click", "PCUrl");
        // The action string is the same as Intent.ACTION_VIEW, so the system picks an app that can
        // display the address.
        fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://cbs.partner.example/go?pid=3867&a=dp")));
    }
}

/*
 * Base screen that hides the action bar, draws under a transparent status bar and wraps every
 * setContentView call in its own layout_activity frame, so subclass layouts always land in the
 * view_content FrameLayout. onCreate must run before any setContentView, because it installs that
 * frame and stores contentLayout. A single loading dialog built with BaseDialog can be requested
 * from any thread and is dismissed when the screen is destroyed. Activity results and back presses
 * are passed down into fragments, including nested child fragments, before the activity handles
 * them itself.
 */
package com.dalnonia.base.component;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.dalnonia.base.dialog.BaseDialog;

import java.util.List;

import com.dalnonia.base.R;

import kotlin.jvm.internal.Intrinsics;
import unnamed.ToastUtil;

public class BaseActivity extends AppCompatActivity {

    /**
     * Bound to the main looper, so work posted here runs on the UI thread whatever thread posts
     * it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FrameLayout contentLayout;

    /**
     * Clears all current children before returning, so each setContentView call replaces the
     * previous content instead of stacking on it; checkNotNull throws if this runs before onCreate
     * has stored the layout.
     */
    public final FrameLayout getContentLayout() {
        Intrinsics.checkNotNull(contentLayout);
        contentLayout.removeAllViewsInLayout();
        return contentLayout;
    }

    /**
     * The most recently built loading dialog; isLoadingShowing checks it so that a second loading
     * dialog is not stacked on a visible one.
     */
    public BaseDialog loadingDialog;

    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * True only when a dialog exists and is currently added to its fragment manager, so a
     * dismissed dialog counts as not showing and the next request builds a fresh one.
     */
    public final boolean isLoadingShowing() {
        if (loadingDialog == null) {
            return false;
        } else {
            Boolean added;
            added = loadingDialog != null ? loadingDialog.isAdded() : null;
            if (added == null) {
                return false;
            }
            added = loadingDialog != null ? loadingDialog.isAdded() : null;
            Intrinsics.checkNotNull(added);
            return added;
        }
    }

    /**
     * Passing true asks for dark status bar icons suited to a light background; when no insets
     * controller is available the call does nothing.
     */
    public final void setLightStatusBar(boolean isLightColor) {
        WindowInsetsControllerCompat windowInsetsController = ViewCompat.getWindowInsetsController(
                getWindow().getDecorView());
        if (windowInsetsController == null) {
            return;
        }
        windowInsetsController.setAppearanceLightStatusBars(isLightColor);
    }

    /**
     * The fullscreen layout flag lets content draw under the status bar, and the transparent
     * colour lets it show through.
     */
    public final void setTransparentStatusBar() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    public final void showLoadingOnUi(String content, boolean cancelable) {
        // runOnUiThread runs the work at once when already on the UI thread and posts it
        // otherwise, so this is callable from background threads.
        runOnUiThread(() -> showLoadingDialog(BaseActivity.this, content, cancelable));
    }

    public final void showDefaultLoading() {
        String string = getString(R.string.loading);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.loading)");
        // The default loading dialog cannot be closed with back, while showLoading(content) passes
        // true and can be.
        showLoadingOnUi(string, false);
    }

    public final void showLoading(String content) {
        Intrinsics.checkNotNullParameter(content, "content");
        showLoadingOnUi(content, true);
    }

    public final void showToastRes(@StringRes int res) {
        String string = getString(res);
        Intrinsics.checkNotNullExpressionValue(string, "getString(resId)");
        showToast(string);
    }

    public final void showToast(String content) {
        // A null message is dropped without showing anything.
        if (content != null) {
            ToastUtil.INSTANCE.show(this, content);
        }
    }

    public final void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    // Forwards the result to the fragment and, recursively, to all of its child fragments.
    public final void dispatchActivityResult(Fragment fragment, int requestCode, int resultCode,
            Intent data) {
        fragment.onActivityResult(requestCode, resultCode, data);
        List<Fragment> fragments = fragment.getChildFragmentManager().getFragments();
        Intrinsics.checkNotNullExpressionValue(fragments, "fragment.childFragmentManager.fragments");
        // Depth-first: each fragment gets the result before its own children do.
        for (Fragment fragments2 : fragments) {
            Intrinsics.checkNotNullExpressionValue(fragments2, "fragments");
            dispatchActivityResult(fragments2, requestCode, resultCode,
                    data);
        }
    }

    public final void openActivity(Class<?> clz) {
        Intrinsics.checkNotNullParameter(clz, "clz");
        startActivity(new Intent(this, clz));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the top-level fragments are visited here; dispatchActivityResult reaches their
        // nested children.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        Intrinsics.checkNotNullExpressionValue(fragments, "supportFragmentManager.fragments");
        for (final Fragment fragments2 : fragments) {
            Intrinsics.checkNotNullExpressionValue(fragments2, "fragments");
            dispatchActivityResult(fragments2, requestCode, resultCode,
                    data);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            Intrinsics.checkNotNullExpressionValue(fragments,
                    "supportFragmentManager.fragments");
            // Fragments are checked from last to first, and the first whose child back stack pops
            // consumes the press; only then is the activity's own back stack tried, and the
            // default finish happens last.
            if (fragments.size() > 0) {
                for (int i = fragments.size() - 1; i >= 0; i--) {
                    Fragment fragment = fragments.get(i);
                    if (fragment.getChildFragmentManager().popBackStackImmediate()) {
                        return;
                    }
                }
            }
            if (getSupportFragmentManager().popBackStackImmediate()) {
                return;
            }
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The action bar and status bar are set up before super.onCreate so the window is styled
        // before any content appears.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        setTransparentStatusBar();
        setLightStatusBar(false);
        super.onCreate(savedInstanceState);
        // Calls the superclass version directly so the outer frame is installed instead of being
        // routed through the overridden setContentView into a layout that does not exist yet.
        super.setContentView(R.layout.layout_activity);
        contentLayout = findViewById(R.id.view_content);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any loading dialog still open so none outlives the screen.
        dismissLoading();
    }

    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater.from(this).inflate(layoutResID, getContentLayout());
        onContentChanged();
    }

    @Override
    public void setContentView(View view) {
        getContentLayout().addView(view);
        onContentChanged();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getContentLayout().addView(view, params);
    }

    public static final void showLoadingDialog(BaseActivity activity, String content, boolean cancelable) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(content, "$content");
        if (activity.isLoadingShowing()) {
            return;
        }
        // A non-empty message is shown as given; null is rejected by the check above, and an empty
        // string falls back to the loading resource text.
        View contentView = View.inflate(activity, R.layout.dialog_loading, null);
        TextView loadingText = contentView.findViewById(R.id.tv_loading);
        loadingText.setText(TextUtils.isEmpty(content) ? activity.getString(R.string.loading) :
                content);
        ImageView loadingIcon = contentView.findViewById(R.id.loading_iv);
        Glide.with(activity).load(R.drawable.loading_icon).into(loadingIcon);
        // The dialog ignores outside touches; back presses close it only when it is cancelable,
        // otherwise it closes only through dismissLoading or onDestroy.
        activity.loadingDialog = new BaseDialog.DialogBuilder(activity)
                .setContentView(contentView)
                .setCanceledOnTouchOutside(false)
                .build();
        if (activity.loadingDialog != null) {
            activity.loadingDialog.setCancelable(cancelable);
        }
        if (activity.loadingDialog != null) {
            activity.loadingDialog.show();
        }
    }
}

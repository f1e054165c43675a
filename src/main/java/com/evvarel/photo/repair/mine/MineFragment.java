/*
 * Drives the "me" tab. Once the view exists, it caches the user panel, the login button and the
 * phone and coin labels, and makes the fragment the click listener of each tappable row. Each time
 * the fragment resumes, it reads the app-wide user data from NxzApp and switches between the login
 * button and the user panel. A login, logout or purchase made in another activity therefore shows
 * when the user comes back. Taps are routed by view id to the feedback, about, history, login,
 * account and coin-purchase activities. bindViews must run before refreshUserState, because
 * refreshUserState dereferences the cached fields.
 */
package com.evvarel.photo.repair.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evvarel.photo.repair.NxzApp;
import com.evvarel.photo.repair.R;
import com.evvarel.photo.repair.mine.model.UserData;
import com.evvarel.photo.repair.mine.ui.AboutActivity;
import com.evvarel.photo.repair.mine.ui.BuyCoinsActivity;
import com.evvarel.photo.repair.mine.ui.FeedbackActivity;
import com.evvarel.photo.repair.mine.ui.HistoryActivity;
import com.evvarel.photo.repair.mine.ui.LoginActivity;
import com.evvarel.photo.repair.mine.ui.LoginoutActivity;
import com.dalnonia.base.component.BaseFragment;

import unnamed.EventTracker;

/**
 * 主界面--我
 */
public final class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Visible only while user data exists; loginBtn is visible in the opposite case.
     */
    public RelativeLayout userRl;
    public TextView loginBtn;
    public TextView phoneTv;
    public TextView coinTv;

    /**
     * Looks up each view inside rootView. Rows that only need a click listener stay local, while
     * the four views that refreshUserState updates are kept in fields.
     */
    public final void bindViews(@NonNull View rootView) {
        LinearLayout feedbackLayout = rootView.findViewById(R.id.mine_feedback_btn);
        feedbackLayout.setOnClickListener(this);
        LinearLayout aboutLayout = rootView.findViewById(R.id.mine_about_btn);
        aboutLayout.setOnClickListener(this);
        LinearLayout recentUsageLayout = rootView.findViewById(R.id.mine_history_btn);
        recentUsageLayout.setOnClickListener(this);
        TextView buyCoinsTextView = rootView.findViewById(R.id.mine_coin_buy_btn);
        buyCoinsTextView.setOnClickListener(this);
        loginBtn = rootView.findViewById(R.id.mine_login_btn);
        loginBtn.setOnClickListener(this);
        userRl = rootView.findViewById(R.id.mine_user_msg_rl);
        phoneTv = rootView.findViewById(R.id.mine_phone_tv);
        coinTv = rootView.findViewById(R.id.mine_coin_tv);
        LinearLayout userManageLayout = rootView.findViewById(R.id.mine_usermanger_layout);
        userManageLayout.setOnClickListener(this);
    }

    /**
     * A missing NxzApp instance is treated the same as missing user data, that is, as logged out.
     * Each label re-reads the instance instead of reusing the first lookup.
     */
    public final void refreshUserState() {
        NxzApp app = NxzApp.Companion.getInstance();
        if ((app != null ? app.getUserData() : null) == null) {
            userRl.setVisibility(View.GONE);
            loginBtn.setVisibility(View.VISIBLE);
        } else {
            userRl.setVisibility(View.VISIBLE);
            loginBtn.setVisibility(View.GONE);
            NxzApp phoneApp = NxzApp.Companion.getInstance();
            UserData phoneData = phoneApp != null ? phoneApp.getUserData() : null;
            phoneTv.setText(phoneData != null ? phoneData.getPhone() : null);
            NxzApp coinApp = NxzApp.Companion.getInstance();
            UserData coinData = coinApp != null ? coinApp.getUserData() : null;
            coinTv.setText(String.valueOf(coinData != null ? coinData.getCoins() : null));
        }
    }

    @Override
    public void onClick(View v) {
        // A null view maps to id 0, which no generated resource id equals, so the tap falls
        // through every branch.
        int viewId = v == null ? 0 : v.getId();
        if (viewId == R.id.mine_feedback_btn) {
            startActivity(new Intent(getContext(), FeedbackActivity.class));
        } else if (viewId == R.id.mine_about_btn) {
            startActivity(new Intent(getContext(), AboutActivity.class));
        } else if (viewId == R.id.mine_history_btn) {
            // History needs a logged-in user; without user data the tap opens the login screen
            // instead.
            NxzApp app = NxzApp.Companion.getInstance();
            if ((app != null ? app.getUserData() : null) == null) {
                startActivity(new Intent(getContext(), LoginActivity.class));
            } else {
                startActivity(new Intent(getContext(), HistoryActivity.class));
            }
        } else if (viewId == R.id.mine_login_btn) {
            Intent loginIntent = new Intent(getContext(), LoginActivity.class);
            startActivity(loginIntent);
        } else if (viewId == R.id.mine_usermanger_layout) {
            Intent loginOutIntent = new Intent(getContext(), LoginoutActivity.class);
            startActivity(loginOutIntent);
        } else if (viewId == R.id.mine_coin_buy_btn) {
            Intent buyCoinsIntent = new Intent(getContext(), BuyCoinsActivity.class);
            startActivity(buyCoinsIntent);
            // The tracking event is sent after the purchase screen is launched. requireContext
            // throws if the fragment is no longer attached.
            EventTracker eventTracker = EventTracker.INSTANCE;
            Context context = requireContext();
            eventTracker.trackEvent(context, "Buy", "Page", "MyPageBuy");
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fmt_mine, null);
    }

    @Override
    public void onResume() {
        // onResume follows onViewCreated in the fragment lifecycle, so the fields are already
        // bound when this refresh runs.
        super.onResume();
        refreshUserState();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }
}

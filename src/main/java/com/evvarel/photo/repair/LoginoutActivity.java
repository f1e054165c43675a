/*
 * Shows the signed-in user's phone number and offers three actions: go back, log out, or open a
 * confirmation dialog. Logging out clears the user data held by the NxzApp instance, closes the
 * screen and shows a toast. The dialog built by showLogoutDialog can only be closed with its own
 * buttons. Its confirm button opens FeedbackActivity and closes this screen.
 */
package com.evvarel.photo.repair;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evvarel.photo.repair.mine.model.UserData;
import com.evvarel.photo.repair.mine.ui.FeedbackActivity;
import com.dalnonia.base.component.BaseActivity;
import com.dalnonia.base.dialog.BaseDialog;

public final class LoginoutActivity extends BaseActivity {
  public final void showLogoutDialog() {
    View view = View.inflate(this, R.layout.dialog_logout, null);

    // Not cancelable, so back presses and outside taps leave it open; only the cancel or confirm
    // button closes it.
    BaseDialog dialog =
        new BaseDialog.DialogBuilder(this)
            .setContentView(view)
            .setCancelable(false)
            .build();

    TextView cancel_btn = view.findViewById(R.id.btn_cancel);
    TextView submit_btn = view.findViewById(R.id.btn_logout_now);
    cancel_btn.setOnClickListener(v -> dialog.dismiss());
    submit_btn.setOnClickListener(v -> {
      // FeedbackActivity is started before finish() so that it is what the user sees after this
      // screen closes.
      openActivity(FeedbackActivity.class);
      finish();
    });
    dialog.show();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_loginout);

    TextView logout_button = findViewById(R.id.login_out_btn);
    logout_button.setOnClickListener(v -> {
      NxzApp app = NxzApp.Companion.getInstance();
      if (app != null) {
        app.clearUserData();
      }
      finish();
      // The toast still works after finish(), because finish() only schedules the close and the
      // activity is still usable during this click.
      showToast(getResources().getString(R.string.loginoutok));
    });

    TextView unregister = findViewById(R.id.loginout_unregister_btn);
    unregister.setOnClickListener(v -> showLogoutDialog());

    ImageButton mBackBt = findViewById(R.id.loginout_back_btn);
    mBackBt.setOnClickListener(v -> finish());

    // If there is no app instance or no user data, the username view keeps whatever text the
    // layout gave it.
    NxzApp app = NxzApp.Companion.getInstance();
    if (app != null) {
      UserData userData = app.getUserData();
      if (userData != null) {
        ((TextView) findViewById(R.id.loginout_username)).setText(userData.getPhone());
      }
    }
  }
}

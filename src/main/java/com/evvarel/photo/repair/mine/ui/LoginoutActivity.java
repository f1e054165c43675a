/*
 * Shows the signed-in account's phone number and offers three actions. Log out clears the user
 * data held by NxzApp and closes the screen, unregister opens a confirmation dialog, and back
 * closes the screen.
 */
package com.evvarel.photo.repair.mine.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evvarel.photo.repair.NxzApp;
import com.evvarel.photo.repair.R;
import com.evvarel.photo.repair.mine.model.UserData;
import com.dalnonia.base.component.BaseActivity;
import com.dalnonia.base.dialog.BaseDialog;

public final class LoginoutActivity extends BaseActivity {
   @Override
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      setContentView(R.layout.activity_loginout);
      findViewById(R.id.login_out_btn).setOnClickListener(view -> {
         NxzApp app = NxzApp.Companion.getInstance();
         if (app != null) {
            app.clearUserData();
         }
         finish();
         showToast(getResources().getString(R.string.loginoutok));
      });
      findViewById(R.id.loginout_unregister_btn).setOnClickListener(view -> showLogoutDialog());
      findViewById(R.id.loginout_back_btn).setOnClickListener(view -> finish());
      // If NxzApp has no instance or no stored user, the username view keeps its layout text.
      NxzApp instance = NxzApp.Companion.getInstance();
      UserData userData = null;
      if (instance != null) {
         userData = instance.getUserData();
      }
      if (userData != null) {
         ((TextView) findViewById(R.id.loginout_username)).setText(userData.getPhone());
      }
   }

   /**
    * The dialog cannot be cancelled, so it closes only through its buttons. Cancel just closes it;
    * the other button opens FeedbackActivity and finishes this screen without clearing any user
    * data here.
    */
   public final void showLogoutDialog() {
      View contentView = View.inflate(this, R.layout.dialog_logout, null);
      BaseDialog dialog = new BaseDialog.DialogBuilder(this)
            .setContentView(contentView)
            .setCancelable(false)
            .build();
      TextView cancel = contentView.findViewById(R.id.btn_cancel);
      TextView feedback = contentView.findViewById(R.id.btn_logout_now);
      cancel.setOnClickListener(view -> dialog.dismiss());
      feedback.setOnClickListener(view -> {
         openActivity(FeedbackActivity.class);
         finish();
      });
      dialog.show();
   }
}

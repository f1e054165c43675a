package com.evvarel.photo.repair.mine.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evvarel.photo.repair.NxzApp;
import com.evvarel.photo.repair.R;
import com.evvarel.photo.repair.mine.model.UserData;
import com.dalnonia.base.component.BaseActivity;
import com.dalnonia.base.dialog.BaseDialog;

/**
 * Account screen that shows the stored phone number, with a logout action and a dialog that leads
 * to feedback.
 */
public final class LoginoutActivity extends BaseActivity {
   @Override
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      setContentView(R.layout.activity_logout_layout);
      ((TextView) findViewById(R.id.logout_confirm)).setOnClickListener(view -> {
         // Clears the user stored on the app instance, then closes the screen.
         NxzApp app = NxzApp.Companion.getInstance();
         if (app != null) {
            app.clearUserData();
         }
         finish();
         showToast(getResources().getString(R.string.logout_confirm));
      });
      ((TextView) findViewById(R.id.nb_logout)).setOnClickListener(view -> showLogoutDialog());
      ((ImageButton) findViewById(R.id.logout_back_btn)).setOnClickListener(view -> finish());
      NxzApp instance = NxzApp.Companion.getInstance();
      UserData userData = null;
      if (instance != null) {
         userData = instance.getUserData();
      }
      // Without stored user data the phone field keeps the text from the layout.
      if (userData != null) {
         ((TextView) findViewById(R.id.logout_phone_text)).setText(userData.getPhone());
      }
   }

   /**
    * This dialog does not log out. Cancel only dismisses it, and feedback opens FeedbackActivity
    * and closes this screen.
    */
   public final void showLogoutDialog() {
      View contentView = View.inflate(this, R.layout.layout_logout_ok_confirm_dialog, null);
      BaseDialog dialog = new BaseDialog.DialogBuilder(this)
            .setContentView(contentView)
            .setCancelable(false)
            .build();
      TextView cancel = contentView.findViewById(R.id.btn_cancel);
      TextView feedback = contentView.findViewById(R.id.feedback_tv);
      cancel.setOnClickListener(view -> dialog.dismiss());
      feedback.setOnClickListener(view -> {
         openActivity(FeedbackActivity.class);
         finish();
      });
      dialog.showDialog();
   }
}

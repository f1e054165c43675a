/*
 * Runs the SMS-code sign-in screen: the user enters a phone number, requests a verification code,
 * and signs in once the agreement box is ticked. Clicks go through onClick, which validates input
 * and calls UserViewModel. Results come back through LiveData observers set up in
 * observeViewModel, which show errors, start the resend countdown, or store the user in NxzApp and
 * move on. setupViews must run before observeViewModel because it creates userViewModel. The
 * countdown executor is shared by startCountdown, its scheduled task and onDestroy.
 */
package com.evvarel.photo.repair.mine.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import com.evvarel.photo.repair.MainActivity;
import com.evvarel.photo.repair.NxzApp;
import com.evvarel.photo.repair.R;
import com.evvarel.photo.repair.mine.model.UserData;
import com.evvarel.photo.repair.mine.vm.UserViewModel;
import com.dalnonia.base.component.BaseActivity;
import com.dalnonia.base.dialog.BaseDialog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import unnamed.EventTracker;
import unnamed.NetworkChecker;
import com.blankj.utilcode.util.RegexUtils;
import unnamed.PrivacyTextHelper;

public final class LoginActivity extends BaseActivity implements View.OnClickListener {
   public UserViewModel userViewModel;
   public EditText phoneEditText;
   public EditText messageEditText;
   public TextView getCodeText;
   public FrameLayout getCodeLayout;
   public CheckBox agreeCheckBox;
   public TextView loginButton;
   /**
    * Single-thread scheduler that drives the resend countdown. It is null when no countdown runs,
    * and both the task (when it ends) and onDestroy set it back to null.
    */
   public ScheduledExecutorService countdownExecutor;

   @Override
   public void onCreate(Bundle bundle) {
      getWindow().setNavigationBarColor(getResources().getColor(R.color.white));
      super.onCreate(bundle);
      setLightStatusBar(true);
      setContentView(R.layout.activity_login);
      phoneEditText = findViewById(R.id.phone_num_text);
      messageEditText = findViewById(R.id.message_num_text);
      getCodeText = findViewById(R.id.get_message_code);
      getCodeLayout = findViewById(R.id.get_message_fl);
      agreeCheckBox = findViewById(R.id.choice_ok);
      loginButton = findViewById(R.id.login_btn);
      // Stays disabled until the text watchers in setupViews see an 11-character phone number and
      // a 6-character code.
      loginButton.setEnabled(false);
      // Order matters: setupViews creates userViewModel, and observeViewModel reads it right away.
      setupViews();
      observeViewModel();
      EventTracker.INSTANCE.trackEvent(this, "MainFunction", "SignIn", "LoginInterface");
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Stops a running countdown so its periodic task is cancelled and posts no more UI updates
      // once the activity is gone.
      if (countdownExecutor != null) {
         countdownExecutor.shutdown();
         countdownExecutor = null;
      }
   }

   /**
    * Counts down from 60 once a second on a background thread and hands each UI change to the main
    * thread. The first run happens at once, so the text shows 59 immediately. The run that drops
    * the count to 0 comes about 59 seconds later; it shuts the executor down and restores the
    * get-code button.
    */
   public final void startCountdown() {
      // Reuses an existing executor; a new one is made only when none is active.
      if (countdownExecutor == null) {
         countdownExecutor = Executors.newScheduledThreadPool(1);
      }
      // Remaining seconds, held in an array so the scheduled task can update it
      final int[] count = {60};
      if (countdownExecutor != null) {
         countdownExecutor.scheduleWithFixedDelay(() -> {
            // Pre-decrement: when count is 1, this tick makes it 0 and ends the countdown instead
            // of showing 0.
            if (--count[0] == 0) {
               if (countdownExecutor != null) {
                  countdownExecutor.shutdown();
               }
               // Cleared so the next startCountdown builds a fresh executor.
               countdownExecutor = null;
               runOnUiThread(this::resetGetCodeButton);
            } else {
               // The array itself is passed, so the UI code reads the value current when it runs
               // on the main thread.
               runOnUiThread(() -> updateCountdownText(count));
            }
         }, 0, 1000, TimeUnit.MILLISECONDS);
      }
   }

   /**
    * Connects the four LiveData streams of userViewModel to UI reactions. Observing with this
    * activity as owner ties each observer to its lifecycle.
    */
   public final void observeViewModel() {
      userViewModel.getCaptchaSuccess().observe(this, msg -> runOnUiThread(this::handleCodeSent));
      userViewModel.getCaptchaError().observe(this, error -> runOnUiThread(() -> handleCodeError(error)));
      userViewModel.getLoginError().observe(this, error -> runOnUiThread(() -> {
         dismissLoading();
         // Reads the current LiveData value rather than the lambda argument. A null value shows
         // nothing, an empty string shows the generic network error, and any other text is shown
         // as is.
         String value = userViewModel.getLoginError().getValue();
         if (value != null) {
            if (TextUtils.isEmpty(value)) {
               showToast(getString(R.string.network_error));
            } else {
               showToast(value);
            }
         }
      }));
      // On a successful login the user is stored in NxzApp before navigating, so later screens
      // such as the logout page can read it.
      userViewModel.getUserData().observe(this, userData -> {
         dismissLoading();
         EventTracker.INSTANCE.trackEvent(this, "MainFunction", "SignIn", "LoginSuccess");
         UserData data = userViewModel.getUserData().getValue();
         if (data != null) {
            NxzApp app = NxzApp.Companion.getInstance();
            if (app != null) {
               app.saveUserData(data);
            }
         }
         runOnUiThread(this::dismissLoading);
         // Only an explicit value of 1 counts as a first registration; null or any other value
         // skips the gift dialog and goes straight to MainActivity.
         Integer isFirstRegister = userData.getIsFirstRegister();
         if (isFirstRegister != null && isFirstRegister == 1) {
            showNewUserDialog(userData.getCoins());
            return;
         }
         openActivity(MainActivity.class);
         finish();
      });
   }

   /**
    * Creates the view model, routes all three clickable views to onClick, and installs the
    * watchers that gate the login button.
    */
   public final void setupViews() {
      userViewModel = new ViewModelProvider(this).get(UserViewModel.class);
      loginButton.setOnClickListener(this);
      getCodeLayout.setOnClickListener(this);
      getCodeText.setOnClickListener(this);
      // Each watcher rechecks both fields, since a change in either can enable or disable login.
      // For example, an 11-character phone with a 5-character code keeps the button disabled until
      // the sixth digit is typed.
      phoneEditText.addTextChangedListener(new TextWatcher() {
         @Override
         public void afterTextChanged(Editable editable) {
            String code = messageEditText.getText().toString();
            loginButton.setEnabled(!String.valueOf(editable).equals("") &&
                    String.valueOf(editable).length() == 11 &&
                    !code.equals("") && code.length() == 6);
         }

         @Override
         public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

         @Override
         public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
      });
      messageEditText.addTextChangedListener(new TextWatcher() {
         @Override
         public void afterTextChanged(Editable anEditable) {
            String phone = phoneEditText.getText().toString();
            loginButton.setEnabled(!phone.equals("") &&
                    phone.length() == 11 &&
                    !String.valueOf(anEditable).equals("") &&
                    String.valueOf(anEditable).length() == 6);
         }

         @Override
         public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
         @Override
         public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
      });

      // Builds the agreement line under the form; the transparent highlight colour hides the tap
      // highlight on its clickable parts.
      TextView policyTv = findViewById(R.id.login_privacy_policy_tv);
      policyTv.setHighlightColor(getResources().getColor(R.color.transparent));
      
      // Privacy policy text with clickable parts
      String privacyText = getString(R.string.privacy_text);
      String privacyPolicyText = getString(R.string.privacy_append_textpart3);
      String userAgreementText = getString(R.string.privacy_append_textpart4);
      
      // Each span starts PolicyActivity with the page address in the "url" extra, which
      // PolicyActivity loads into its WebView.
      ClickableSpan privacySpan = new ClickableSpan() {
         @Override
         public void onClick(@NonNull View widget) {
            Intent intent = new Intent(LoginActivity.this, PolicyActivity.class);
            intent.putExtra("url", "https://www.company.example/app-html5/privacy-policy.html");
            startActivity(intent);
         }
      };
      
      ClickableSpan agreementSpan = new ClickableSpan() {
         @Override
         public void onClick(@NonNull View widget) {
            Intent intent = new Intent(LoginActivity.this, PolicyActivity.class);
            intent.putExtra("url", "https://www.company.example/app-html5/user-agreement.html");
            startActivity(intent);
         }
      };
      
      // Makes privacyPolicyText and userAgreementText in privacyText open the privacy policy and the
      // user agreement in PolicyActivity through its "url" extra.
      PrivacyTextHelper.INSTANCE.applyText(this, privacyText, new PrivacyTextHelper.SpanItem[]{
         new PrivacyTextHelper.SpanItem(privacyPolicyText, R.color.gradient_purple, privacySpan),
         new PrivacyTextHelper.SpanItem(userAgreementText, R.color.gradient_purple, agreementSpan)
      }, policyTv);
   }

   /**
    * Back always opens MainActivity and closes this screen, rather than returning to whatever was
    * below it.
    */
   @Override
   public void onBackPressed() {
      openActivity(MainActivity.class);
      finish();
   }

   @Override
   public void onClick(View view) {
      if (view == null) {
         return;
      }
      if (view.getId() == R.id.login_btn) {
         if (agreeCheckBox.isChecked()) {
            // RegexUtils.isMobileSimple checks the number's format, which the watchers did not
            // check; they only looked at its length.
            if (!RegexUtils.isMobileSimple(phoneEditText.getText().toString())) {
               showToast(getResources().getString(R.string.phoneerror));
            } else if (TextUtils.isEmpty(messageEditText.getText().toString())) {
               showToast(getResources().getString(R.string.input_messagecode));
            } else if (!NetworkChecker.INSTANCE.isNetworkAvailable(this)) {
               showToast(getString(R.string.network_error));
            } else {
               showDefaultLoading();
               userViewModel.loginWithCode(phoneEditText.getText().toString(), messageEditText.getText().toString());
            }
         } else {
            showPrivacyDialog();
         }
      } else if (view.getId() == R.id.get_message_fl || view.getId() == R.id.get_message_code) {
         EventTracker.INSTANCE.trackEvent(this, "MainFunction", "SignIn", "VerificationCode");
         if (!RegexUtils.isMobileSimple(phoneEditText.getText().toString())) {
            showToast(getResources().getString(R.string.phoneerror));
         } else if (NetworkChecker.INSTANCE.isNetworkAvailable(this)) {
            // Both code views are disabled so repeated taps cannot send more requests.
            // handleCodeError or the end of the countdown enables them again.
            getCodeText.setEnabled(false);
            getCodeLayout.setEnabled(false);
            showDefaultLoading();
            userViewModel.sendCaptchaCode(this, phoneEditText.getText().toString());
         } else {
            showToast(getString(R.string.network_error));
         }
      }
   }

   private void resetGetCodeButton() {
      getCodeText.setEnabled(true);
      getCodeLayout.setEnabled(true);
      getCodeText.setText(getResources().getString(R.string.get_messagecode));
   }

   private void updateCountdownText(int[] count) {
      String text = String.format(getResources().getString(R.string.reget_code), count[0]);
      getCodeText.setText(text);
   }

   /**
    * Runs when the code was sent: the code views stay disabled, and the countdown re-enables them
    * when it finishes.
    */
   private void handleCodeSent() {
      dismissLoading();
      showToast(getString(R.string.get_messagecode_success));
      startCountdown();
   }

   private void handleCodeError(String error) {
      dismissLoading();
      getCodeText.setEnabled(true);
      getCodeLayout.setEnabled(true);
      // Null or empty error text falls back to the generic code-error message.
      if (error == null || error.length() == 0) {
         showToast(getString(R.string.code_error_text));
      } else {
         showToast(error);
      }
   }

   /**
    * Shown only on first registration, with coins filling the gift text. Both buttons finish this
    * activity: one opens BuyCoinsActivity, the other opens MainActivity. The dialog cannot be
    * cancelled, so the user must tap one of them.
    */
   public final void showNewUserDialog(Integer coins) {
      View contentView = View.inflate(this, R.layout.dialog_first_gift, null);
      BaseDialog dialog = new BaseDialog.DialogBuilder(this).setContentView(contentView).build();
      TextView coinsTextView = contentView.findViewById(R.id.first_gift_content_tv);
      coinsTextView.setText(getString(R.string.register_gift_tips, coins));
      TextView buyBtn = contentView.findViewById(R.id.btn_gift_buy);
      buyBtn.setOnClickListener(view -> {
         dialog.dismiss();
         openActivity(BuyCoinsActivity.class);
         EventTracker.INSTANCE.trackEvent(this, "Buy", "Page", "NewUser");
         finish();
      });
      TextView skipBtn = contentView.findViewById(R.id.btn_gift_ok);
      skipBtn.setOnClickListener(view -> {
         dialog.dismiss();
         openActivity(MainActivity.class);
         finish();
      });
      dialog.setCancelable(false);
      dialog.setCancelableFlag(false);
      dialog.show();
   }

   /**
    * Shown when login is tapped without the agreement box ticked. Agreeing only ticks the box and
    * does not start login, so the user taps login again; cancel just closes the dialog.
    */
   public final void showPrivacyDialog() {
      View contentView = View.inflate(this, R.layout.dialog_policy, null);
      BaseDialog dialog = new BaseDialog.DialogBuilder(this).setContentView(contentView).build();
      
      TextView tvContent = contentView.findViewById(R.id.policy_content_tv);
      String agreementPrivacyTitle = getString(R.string.agreement_privacy_title);
      String privacyPolicy = getString(R.string.policy_text);
      String userAgreement = getString(R.string.user_agreement);
      
      ClickableSpan privacySpan = new ClickableSpan() {
         @Override
         public void onClick(@NonNull View widget) {
            Intent intent = new Intent(LoginActivity.this, PolicyActivity.class);
            intent.putExtra("url", "https://www.company.example/app-html5/privacy-policy.html");
            startActivity(intent);
         }
      };
      
      ClickableSpan agreementSpan = new ClickableSpan() {
         @Override
         public void onClick(@NonNull View widget) {
            Intent intent = new Intent(LoginActivity.this, PolicyActivity.class);
            intent.putExtra("url", "https://www.company.example/app-html5/user-agreement.html");
            startActivity(intent);
         }
      };
      
      PrivacyTextHelper.INSTANCE.applyText(this, agreementPrivacyTitle, new PrivacyTextHelper.SpanItem[]{
         new PrivacyTextHelper.SpanItem(privacyPolicy, R.color.gradient_purple, privacySpan),
         new PrivacyTextHelper.SpanItem(userAgreement, R.color.gradient_purple, agreementSpan)
      }, tvContent);
      
      TextView cancelTextView = contentView.findViewById(R.id.policy_disagree_btn);
      cancelTextView.setText(getString(R.string.cancel));
      cancelTextView.setOnClickListener(view -> dialog.dismiss());
      
      View confirmView = contentView.findViewById(R.id.policy_agree_btn);
      confirmView.setOnClickListener(view -> {
         agreeCheckBox.setChecked(true);
         dialog.dismiss();
      });
      
      dialog.setCancelable(false);
      dialog.show();
   }
}

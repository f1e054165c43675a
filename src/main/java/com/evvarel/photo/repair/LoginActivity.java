/*
 * Logs a user in with a phone number and an SMS code. onCreate binds the views and disables the
 * login button, and initViews creates the UserViewModel, wires the click handlers and the text
 * watchers. observeViewModel subscribes after that, since it reads mUserViewModel. onClick
 * validates input and network before calling sendCaptchaCode or loginWithCode. The results come
 * back through the view model's LiveData: a code sent starts the countdown, errors become toasts,
 * and user data is saved before the screen closes or shows the new user dialog. The countdown
 * executor is shared by startCountdown and onDestroy.
 */
package com.evvarel.photo.repair;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import com.evvarel.photo.repair.mine.model.UserData;
import com.evvarel.photo.repair.mine.vm.UserViewModel;
import com.evvarel.photo.repair.mine.ui.BuyCoinsActivity;
import com.dalnonia.base.component.BaseActivity;
import com.dalnonia.base.dialog.BaseDialog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import unnamed.EventTracker;
import kotlin.jvm.internal.Ref;
import unnamed.NetworkChecker;
import com.blankj.utilcode.util.RegexUtils;

public final class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText mPhoneEditText;
    private EditText mMessageEditText;
    private TextView mGetCodeText;
    private FrameLayout getCodeFl;
    private CheckBox mCheckBox;
    private TextView mLoginBtn;
    /**
     * Non-null only while a countdown is running; a finished countdown and onDestroy both shut it
     * down and reset it to null.
     */
    private ScheduledExecutorService countdownExecutor;
    private UserViewModel mUserViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLightStatusBar(true);
        setContentView(R.layout.activity_login);
        mPhoneEditText = (EditText) findViewById(R.id.phone_num_text);
        mMessageEditText = (EditText) findViewById(R.id.message_num_text);
        mGetCodeText = (TextView) findViewById(R.id.get_message_code);
        getCodeFl = (FrameLayout) findViewById(R.id.get_message_fl);
        mCheckBox = (CheckBox) findViewById(R.id.choice_ok);
        mLoginBtn = (TextView) findViewById(R.id.login_btn);
        // Stays disabled until the text watchers see an 11-character phone and a 6-character code.
        mLoginBtn.setEnabled(false);
        initViews();
        observeViewModel();
        EventTracker.INSTANCE.trackEvent(LoginActivity.this,"MainFunction", "SignIn", "LoginInterface");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so they no longer post updates to views of a destroyed activity.
        if (countdownExecutor != null) {
            countdownExecutor.shutdown();
            countdownExecutor = null;
        }
    }

    // 60 second countdown before another code can be requested
    private void startCountdown() {
        // Reuses a running executor and creates one only after the field was reset to null.
        if (countdownExecutor == null) {
            countdownExecutor = Executors.newScheduledThreadPool(1);
        }
        // A mutable holder is used because the scheduled lambda must decrement a captured counter.
        Ref.IntRef count = new Ref.IntRef();
        count.element = 60;
        if (countdownExecutor != null) {
            // The first tick runs at once and each later tick one second after the previous one.
            // Traced: the first tick shows 59, and the 60th tick, about 59 seconds later, reaches
            // 0 and restores the button.
            countdownExecutor.scheduleWithFixedDelay(() -> {
                count.element--;
                if (count.element == 0) {
                    if (countdownExecutor != null) {
                        countdownExecutor.shutdown();
                    }
                    // A shut-down executor rejects new tasks, so clearing the field lets the next
                    // startCountdown build a fresh one.
                    countdownExecutor = null;
                    // The task runs on the executor thread, so every view change is posted to the
                    // UI thread.
                    runOnUiThread(() -> {
                        mGetCodeText.setEnabled(true);
                        getCodeFl.setEnabled(true);
                        mGetCodeText.setText(getResources().getString(R.string.get_messagecode));
                    });
                } else {
                    runOnUiThread(() -> {
                        String format = getResources().getString(R.string.reget_code);
                        // Formats reget_code with the remaining seconds, for example 59 on the
                        // first tick.
                        String text = String.format(format, count.element);
                        mGetCodeText.setText(text);
                    });
                }
            }, 0, 1000, TimeUnit.MILLISECONDS);
        }
    }

    private void observeViewModel() {
        UserViewModel viewModel = mUserViewModel;
        // Only hides the loading state here; the get-code controls disabled in onClick stay
        // disabled until the countdown reaches 0.
        viewModel.getCaptchaSuccess().observe(this, msg -> runOnUiThread(() -> {
            dismissLoading();
            showToast(getString(R.string.get_messagecode_success));
            startCountdown();
        }));
        // On failure the get-code controls are enabled again at once. A null or empty message
        // falls back to login_error_text.
        viewModel.getCaptchaError().observe(this, msg -> runOnUiThread(() -> {
            dismissLoading();
            mGetCodeText.setEnabled(true);
            getCodeFl.setEnabled(true);

            if (msg == null || msg.isEmpty()) {
                showToast(getString(R.string.login_error_text));
            } else {
                showToast(msg);
            }
        }));
        viewModel.getLoginError().observe(this, msg -> runOnUiThread(() -> {
            dismissLoading();
            // Reads the LiveData's current value rather than the lambda argument. A null value
            // shows nothing, and an empty one shows code_error_text.
            String text = viewModel.getLoginError().getValue();
            if (text != null) {
                if (TextUtils.isEmpty(text)) {
                    showToast(getString(R.string.code_error_text));
                } else {
                    showToast(text);
                }
            }
        }));
        viewModel.getUserData().observe(this, data -> {
            EventTracker.INSTANCE.trackEvent(LoginActivity.this, "register_success", "", "");
            EventTracker.INSTANCE.trackEvent(LoginActivity.this,"MainFunction", "SignIn", "LoginSuccess");
            UserData loginData = viewModel.getUserData().getValue();
            // The user data is saved only when both the value and the app instance are non-null.
            if (loginData != null) {
                NxzApp instance = NxzApp.Companion.getInstance();
                if (instance!=null){instance.saveUserData(loginData);}
            }
            runOnUiThread(() -> {
                dismissLoading();
            });
            Integer firstRegister = data.getIsFirstRegister();
            // A null isFirstRegister counts as a returning user, so the screen closes at once.
            // Only the value 1 shows the gift dialog, and that dialog finishes the activity
            // itself.
            if (firstRegister != null && firstRegister == 1) {
                showNewUserDialog(data.getCoins());
            } else {
                finish();
            }
        });
    }

    private void initViews() {
        mUserViewModel = new ViewModelProvider(LoginActivity.this).get(UserViewModel.class);
        mLoginBtn.setOnClickListener(LoginActivity.this);
        getCodeFl.setOnClickListener(LoginActivity.this);
        mGetCodeText.setOnClickListener(LoginActivity.this);
        findViewById(R.id.choice_cv).setOnClickListener(LoginActivity.this);
        mPhoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each watcher reads the other field as well, so an edit in either field
                // recomputes the same rule.
                boolean phoneNumText;
                String messageText = mMessageEditText.getText().toString();
                if (String.valueOf(editable).length() == 0) {
                    phoneNumText = true;
                } else {
                    phoneNumText = false;
                }
                boolean messageNumText;
                if (messageText.length() == 0) {
                    messageNumText = true;
                } else {
                    messageNumText = false;
                }
                boolean phoneLen = String.valueOf(editable).length() == 11;
                // The login button is enabled only for a phone of exactly 11 characters and a code
                // of exactly 6. For example, a 10-character phone keeps the button disabled even
                // with a full code. The empty checks are already implied by the length tests.
                mLoginBtn.setEnabled(!phoneNumText && phoneLen && !messageNumText && messageText.length() == 6);
            }
        });
        mMessageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                boolean phoneNumText;
                String messageText = mPhoneEditText.getText().toString();
                if (messageText.length() == 0) {
                    phoneNumText = true;
                } else {
                    phoneNumText = false;
                }
                boolean messageNumText;
                if (String.valueOf(editable).length() == 0) {
                    messageNumText = true;
                } else {
                    messageNumText = false;
                }
                boolean phoneLen = messageText.length() == 11;
                // Same rule as the phone watcher, seen from the code field.
                mLoginBtn.setEnabled(!phoneNumText && phoneLen && !messageNumText && String.valueOf(editable).length() == 6);
            }
        });
        findViewById(R.id.privacy_policy).setOnClickListener(LoginActivity.this);
        findViewById(R.id.user_agreement).setOnClickListener(LoginActivity.this);
    }

    /**
     * coins is the coin count shown in first_gift_content_tv. Back and outside touches are blocked, so the
     * dialog closes only through its buttons, and both finish the activity.
     */
    private void showNewUserDialog(Integer coins) {
        final View view = View.inflate(LoginActivity.this, R.layout.dialog_first_gift, null);
        BaseDialog newUserDialog = new BaseDialog.DialogBuilder(LoginActivity.this)
                .setContentView(view)
                .build();
        TextView giftTextView = view.findViewById(R.id.first_gift_content_tv);
        // register_gift_tips is formatted with the coin count returned at registration.
        giftTextView.setText(getString(R.string.register_gift_tips, coins));
        view.findViewById(R.id.btn_gift_buy).setOnClickListener(v -> {
            newUserDialog.dismiss();
            // Finishing after opening the purchase screen takes login out of the back stack, so
            // Back does not return here.
            openActivity(BuyCoinsActivity.class);
            EventTracker.INSTANCE.trackEvent(LoginActivity.this,"Buy", "Page", "NewUser");
            finish();
        });
        view.findViewById(R.id.btn_gift_ok).setOnClickListener(v -> {
            newUserDialog.dismiss();
            finish();
        });
        newUserDialog.setCancelable(false);
        newUserDialog.setCancelableFlag(false);
        newUserDialog.show();
    }

    private void showPrivacyDialog() {
        final View view = View.inflate(LoginActivity.this, R.layout.dialog_policy, null);
        BaseDialog privacyTipsDialog = new BaseDialog.DialogBuilder(LoginActivity.this)
                .setContentView(view)
                .build();
        TextView textview = view.findViewById(R.id.policy_content_tv);
        String fullString = getString(R.string.agreement_privacy_title);
        String privacyPolicyText = getString(R.string.policy_text);
        String userAgreementText = getString(R.string.user_agreement);
        // Both the policy text and the agreement text must appear inside agreement_privacy_title;
        // each span covers the range from the found index to index plus text length.
        int privacyPolicyIndex = fullString.indexOf(privacyPolicyText);
        int userAgreementIndex = fullString.indexOf(userAgreementText);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(fullString);
        ClickableSpan privacyPolicyClick = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.photorepair.example/app-html5/privacy-policy.html"));
                startActivity(intent);
            }
        };
        ClickableSpan userAgreementClick = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.photorepair.example/app-html5/user-agreement.html"));
                startActivity(intent);
            }
        };
        spannableStringBuilder.setSpan(privacyPolicyClick, privacyPolicyIndex, privacyPolicyIndex + privacyPolicyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(userAgreementClick, userAgreementIndex, userAgreementIndex + userAgreementText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpanPrivacyPolicy = new ForegroundColorSpan(getResources().getColor(R.color.gradient_purple));
        ForegroundColorSpan colorSpanUserAgreement = new ForegroundColorSpan(getResources().getColor(R.color.gradient_purple));
        spannableStringBuilder.setSpan(colorSpanPrivacyPolicy, privacyPolicyIndex, privacyPolicyIndex + privacyPolicyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(colorSpanUserAgreement, userAgreementIndex, userAgreementIndex + userAgreementText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpans would get no taps.
        textview.setMovementMethod(LinkMovementMethod.getInstance());
        textview.setText(spannableStringBuilder);
        TextView disagreeButton = view.findViewById(R.id.policy_disagree_btn);
        disagreeButton.setText(getString(R.string.disagree));
        // Disagreeing only closes the dialog and leaves the consent box unchecked.
        disagreeButton.setOnClickListener(v -> privacyTipsDialog.dismiss());
        view.findViewById(R.id.policy_agree_btn).setOnClickListener(v -> {
            // Agreeing ticks the consent box but does not log in; the user has to press login
            // again.
            mCheckBox.setChecked(true);
            privacyTipsDialog.dismiss();
        });
        privacyTipsDialog.setCancelable(false);
        privacyTipsDialog.show();
    }

    @Override
    public void onClick(View v) {
        // The id is boxed so that a null view gives null and matches no branch.
        Integer id = v != null ? v.getId() : null;
        if (id != null && id == R.id.login_btn) {
            // Without consent the privacy dialog shows instead of a login attempt.
            if (!mCheckBox.isChecked()) {
                showPrivacyDialog();
            } else {
                String phone = mPhoneEditText.getText().toString();

                // Phone input is checked with RegexUtils.isMobileSimple before anything else.
                if (!RegexUtils.isMobileSimple(phone)) {
                    String text = getResources().getString(R.string.phoneerror);
                    showToast(text);
                } else {
                    String code = mMessageEditText.getText().toString();

                    if (TextUtils.isEmpty(code)) {
                        String text = getResources().getString(R.string.input_messagecode);
                        showToast(text);
                    } else {
                        boolean connected = NetworkChecker.INSTANCE.isNetworkAvailable(this);

                        if (!connected) {
                            String networkError = getString(R.string.network_error);
                            showToast(networkError);
                        } else {
                            // The loading state is hidden by the loginError or userData observer,
                            // whichever fires.
                            showDefaultLoading();

                            UserViewModel viewModel = mUserViewModel;
                            String phoneNumber = mPhoneEditText.getText().toString();
                            String inputCode = mMessageEditText.getText().toString();
                            // The fields are read again here, so the values sent are the current
                            // field contents.
                            viewModel.loginWithCode(phoneNumber, inputCode);
                        }
                    }
                }
            }
        } else if ((id != null && id == R.id.get_message_fl) || (id != null && id == R.id.get_message_code)) {
            EventTracker.INSTANCE.trackEvent(LoginActivity.this,"MainFunction", "SignIn", "VerificationCode");
            String phone = mPhoneEditText.getText().toString();

            if (!RegexUtils.isMobileSimple(phone)) {
                String text = getResources().getString(R.string.phoneerror);
                showToast(text);
            } else {
                boolean connected = NetworkChecker.INSTANCE.isNetworkAvailable(this);

                if (!connected) {
                    String networkError = getString(R.string.network_error);
                    showToast(networkError);
                } else {
                    // Both get-code controls are disabled before the request, which blocks a
                    // second request while one is pending. A captcha error or the end of the
                    // countdown enables them again.
                    mGetCodeText.setEnabled(false);
                    getCodeFl.setEnabled(false);
                    showDefaultLoading();

                    mUserViewModel.sendCaptchaCode(LoginActivity.this, mPhoneEditText.getText().toString());
                }
            }
        } else if (id != null && id == R.id.user_agreement) {
            // The agreement and policy links open in an external viewer through ACTION_VIEW, the
            // same pages the dialog's spans open.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.photorepair.example/app-html5/user-agreement.html"));
            startActivity(intent);
        } else if (id != null && id == R.id.privacy_policy) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.photorepair.example/app-html5/privacy-policy.html"));
            startActivity(intent);
        } else if (id != null && id == R.id.choice_cv) {
            // performClick toggles the box as a direct tap would, so the checkbox's own click
            // handling also runs.
            mCheckBox.performClick();
        }
    }
}

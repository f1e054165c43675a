/*
 * Collects an email address and a message, checks them, and sends them as a support ticket in two
 * background steps. The submit handler requires a valid email, a non-blank message and at least 15
 * characters before submitFeedback posts the ticket. Only a successful response leads to
 * uploadTicket, which switches the shared API client's base URL and posts a second,
 * token-authenticated request. Every outcome of that second step shows the same success message
 * and finishes the activity. A failure in the first step keeps the screen open with an error
 * toast.
 */
package com.evvarel.photo.repair.mine.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvarel.photo.repair.R;
import com.dalnonia.base.component.BaseActivity;
import com.dalnonia.network.gson.BaseResult;

import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.ApiClientHolder;
import unnamed.AppInitializer;
import unnamed.BackgroundExecutor;
import unnamed.EmailValidator;
import unnamed.EventTracker;
import unnamed.ResultCallback;
import kotlin.text.StringsKt;

public final class FeedbackActivity extends BaseActivity {

    public EditText emailEt;

    public EditText contentEt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLightStatusBar(true);
        setContentView(R.layout.activity_feedback);
        EventTracker.INSTANCE.trackEvent(FeedbackActivity.this, "OtherFunction", "Feedback", "Open");

        this.emailEt = findViewById(R.id.feedback_email_et);
        this.contentEt = findViewById(R.id.feedback_content_et);
        final TextView lengthWarningTv = findViewById(R.id.feedback_count_tv);
        // Hidden at the start and again on each submit, so it reflects only the current attempt's
        // length check.
        lengthWarningTv.setVisibility(View.GONE);

        findViewById(R.id.feedback_back).setOnClickListener(v -> onBackPressed());

        findViewById(R.id.feedback_submit_btn).setOnClickListener(v -> {
            lengthWarningTv.setVisibility(View.GONE);
            String email = emailEt.getText().toString();
            String content = contentEt.getText().toString();

            final boolean validEmail = EmailValidator.INSTANCE.isValid(email);
            if (!validEmail) {
                showToastRes(R.string.feedback_error_format_text);
                return;
            }

            // Trimming makes a whitespace-only message count as empty, while the length check
            // below uses the untrimmed text.
            final boolean isEmpty = TextUtils.isEmpty(StringsKt.trim(content).toString());
            if (isEmpty) {
                showToastRes(R.string.feedback_content_empty);
                return;
            }

            // Example: a 14-character message shows the length warning instead of a toast, and a
            // 15-character one goes on to submit.
            if (content.length() < 15) {
                lengthWarningTv.setVisibility(View.VISIBLE);
                return;
            }

            // Loading stays up until a callback in submitFeedback or uploadTicketInBackground
            // dismisses it.
            this.showDefaultLoading();
            submitFeedback(email, content);
        });
    }

    public final void submitFeedback(String email, String content) {
        // The shared client's base URL is set on the background thread right before the post.
        // uploadTicket later switches it to another host.
        BackgroundExecutor.INSTANCE.getExecutor().execute(() -> {
            ApiClientHolder.Companion.getInstance().setBaseUrl("https://support.vendor.example/", false);
            // LinkedHashMap keeps the parameters in insertion order.
            final Map<String, Object> params = new LinkedHashMap<>();
            params.put("product_id", 4240);
            params.put("subject", "SampleBrand-Image-Restore");
            params.put("useremail", email);
            params.put("content", content);
            params.put("version", "1.1.8");
            params.put("system", "Android");
            ApiClientHolder.Companion.getInstance().post("api/v1/ticket/feedback", params, new ResultCallback() {
                @Override
                public void onResult(BaseResult response) {
                    // Each callback switches to the UI thread with runOnUiThread before touching
                    // views or showing toasts.
                    runOnUiThread(() -> {
                        if ((response != null) && response.isSuccess()) {
                            EventTracker.INSTANCE.trackEvent(FeedbackActivity.this, "OtherFunction", "Feedback", "Success");
                            // Loading is not dismissed here, because uploadTicket continues the
                            // flow and its callbacks close it.
                            uploadTicket(email);
                        } else {
                            dismissLoading();
                            showToastRes(R.string.feedback_failed_text);
                        }
                    });
                }

                @Override
                public void onError(int code, String message) {
                    runOnUiThread(() -> {
                        dismissLoading();
                        showToastRes(R.string.feedback_failed_text);
                    });
                }
            });
        });
    }

    public final void uploadTicket(String email) {
        BackgroundExecutor.INSTANCE.getExecutor().execute(() -> {
            // The base URL change and the upload run in the same background task, so the upload
            // uses the host set here.
            ApiClientHolder.Companion.getInstance().setBaseUrl("https://integrated.vendor.example/", false);
            uploadTicketInBackground(email);
        });
    }

    private void uploadTicketInBackground(String email) {
        String token = AppInitializer.INSTANCE.getToken();
        // Without a token the upload is skipped, and the user still gets the success message,
        // since the first request was already accepted.
        if (TextUtils.isEmpty(token)) {
            runOnUiThread(() -> {
                dismissLoading();
                showToastRes(R.string.submit_success_text);
                finish();
            });
            return;
        }
        final Map<String, Object> params = new LinkedHashMap<>();
        params.put("product_id", 4240);
        params.put("version", "1.1.8");
        params.put("useremail", email);
        // The response is not inspected; a result and an error end the same way.
        ApiClientHolder.Companion.getInstance().postWithToken("api/v1/ticket/upload", token, params, new ResultCallback() {
            @Override
            public void onResult(BaseResult response) {
                runOnUiThread(() -> {
                    dismissLoading();
                    showToastRes(R.string.submit_success_text);
                    finish();
                });
            }

            @Override
            public void onError(int code, String message) {
                runOnUiThread(() -> {
                    dismissLoading();
                    showToastRes(R.string.submit_success_text);
                    finish();
                });
            }
        });
    }
}

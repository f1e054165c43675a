/*
 * Shows the About screen: a back button, the version text, a tappable website address, and entries
 * that open either the privacy policy and user agreement pages in PolicyActivity or the function
 * and permission detail screens. onCreate inflates the layout and wires each view to one of the
 * static click handlers, which take the activity explicitly. The website line is built as a
 * SpannableStringBuilder whose address part carries a LinkClickableSpan and a blue color.
 */
package com.evvarel.photo.repair.mine.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.dalnonia.base.component.BaseActivity;
import com.evvarel.photo.repair.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AboutActivity extends BaseActivity {

    public static final void onBackClick(AboutActivity activity, View view) {
        activity.onBackPressed();
    }

    /**
     * Passes the page address under the "url" extra, which PolicyActivity must read by that same
     * key; the user agreement handler does the same with its own page.
     */
    public static final void onPrivacyPolicyClick(AboutActivity activity, View view) {
        Intent intent = new Intent(activity, PolicyActivity.class);
        String url = "https://www.company.example/app-html5/privacy-policy.html";
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    public static final void onUserAgreementClick(AboutActivity activity, View view) {
        Intent intent = new Intent(activity, PolicyActivity.class);
        String url = "https://www.company.example/app-html5/user-agreement.html";
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    public static final void onFunctionDetailClick(AboutActivity activity, View view) {
        activity.openActivity(FunctionDetailActivity.class);
    }

    public static final void onPermissionDetailClick(AboutActivity activity, View view) {
        activity.openActivity(PermissionDetailActivity.class);
    }

    @Override
    @SuppressLint(value = { "SetTextI18n" })
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_about);

        this.findViewById(R.id.about_back).setOnClickListener(view -> onBackClick(this, view));

        ((TextView) this.findViewById(R.id.tv_about_version)).setText(this.getString(R.string.newest_version, "1.1.8"));

        ((TextView) this.findViewById(R.id.tv_newest_version)).setText(this.getString(R.string.newest_version, "1.1.8"));

        // The formatted text is searched for the address so that the spans cover only the address;
        // if the website string puts a 9-character prefix before the 28-character address, start
        // is 9 and both spans run from 9 to 37.
        String url = "https://www.company.example/";
        String text = this.getString(R.string.website, url);
        Intrinsics.checkNotNullExpressionValue(text, "getString(R.string.website, url)");
        url = text;
        int start = StringsKt.indexOf(url, "https://www.company.example/", 0, false);
        TextView websiteView = this.findViewById(R.id.tv_website);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, and the
        // transparent highlight keeps a pressed link from showing a colored box.
        websiteView.setMovementMethod(LinkMovementMethod.getInstance());
        websiteView.setHighlightColor(websiteView.getResources().getColor(R.color.transparent));
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append((CharSequence)url);
        LinkClickableSpan span = new LinkClickableSpan("https://www.company.example/", this);
        // Exclusive at both ends, so text later inserted right at the span edges does not join the
        // link.
        int spanFlags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
        builder.setSpan(span, start, start + "https://www.company.example/".length(), spanFlags);
        int linkColor = websiteView.getResources().getColor(R.color.light_blue);
        builder.setSpan(new ForegroundColorSpan(linkColor), start, start + "https://www.company.example/".length(), spanFlags);
        websiteView.setText(builder);

        this.findViewById(R.id.tv_about_privacy).setOnClickListener(view -> onPrivacyPolicyClick(this, view));

        this.findViewById(R.id.tv_about_user_agreement).setOnClickListener(view -> onUserAgreementClick(this, view));

        this.findViewById(R.id.tv_about_function).setOnClickListener(view -> onFunctionDetailClick(this, view));

        this.findViewById(R.id.tv_about_permission).setOnClickListener(view -> onPermissionDetailClick(this, view));

    }
}

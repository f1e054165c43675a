/*
 * Checks the About screen: its two version labels, the clickable website link in its text, and the
 * rows that open the policy, function, permission and back screens. Each test builds its own
 * AboutActivity, and each started activity is read and consumed from the activity's shadow.
 */
package com.evvarel.photo.repair.mine.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.evvarel.photo.repair.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private AboutActivity start() {
        return Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    @Test
    public void bothVersionLabelsShowTheAppVersion() {
        AboutActivity activity = start();
        TextView version = activity.findViewById(R.id.tv_about_version);
        // Both labels use the newest_version string with the version "1.1.8" filled in, so they
        // must show the same text.
        assertEquals(activity.getString(R.string.newest_version, "1.1.8"), version.getText().toString());
        TextView newest = activity.findViewById(R.id.tv_newest_version);
        assertEquals(version.getText().toString(), newest.getText().toString());
    }

    @Test
    public void websiteLinkOpensTheBrowser() {
        AboutActivity activity = start();
        TextView website = activity.findViewById(R.id.tv_website);
        Spanned text = (Spanned) website.getText();
        // The website text must hold exactly one ClickableSpan, and the span must cover exactly
        // the site address.
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        assertEquals("https://www.company.example/",
                text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        // Clicking the span by hand must start an ACTION_VIEW intent whose data is that same
        // address, which lets the system browser handle it.
        spans[0].onClick(website);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.company.example/", intent.getDataString());
    }

    @Test
    public void rowsOpenTheirScreens() {
        AboutActivity activity = start();
        // Privacy and user agreement both open PolicyActivity. The url extra tells them apart, so
        // only its ending is checked.
        activity.findViewById(R.id.tv_about_privacy).performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(PolicyActivity.class.getName(), privacy.getComponent().getClassName());
        assertTrue(privacy.getStringExtra("url").endsWith("privacy-policy.html"));

        activity.findViewById(R.id.tv_about_user_agreement).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("url").endsWith("user-agreement.html"));

        activity.findViewById(R.id.tv_about_function).performClick();
        assertEquals(FunctionDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.tv_about_permission).performClick();
        assertEquals(PermissionDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The back view finishes the screen instead of starting another one.
        activity.findViewById(R.id.about_back).performClick();
        assertTrue(activity.isFinishing());
    }
}

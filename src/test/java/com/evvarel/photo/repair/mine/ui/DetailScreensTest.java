/*
 * Checks PolicyActivity and the two detail screens. PolicyActivity must load the url it is given
 * and use WebView history on a back press before finishing, and both detail screens must finish
 * from their back views. The WebView is checked through its Robolectric shadow, which records
 * loaded urls and goBack calls.
 */
package com.evvarel.photo.repair.mine.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.evvarel.photo.repair.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    @Test
    public void policyLoadsItsUrlAndStepsBackThroughItsHistory() {
        Intent intent = new Intent().putExtra("url", "https://www.company.example/app-html5/privacy-policy.html");
        PolicyActivity activity = Robolectric.buildActivity(PolicyActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.policy_terms_webview);
        // The url extra from the intent must be the page the WebView loads first.
        assertEquals("https://www.company.example/app-html5/privacy-policy.html",
                shadowOf(webView).getLastLoadedUrl());

        // A followed link stays in the WebView's history.
        shadowOf(webView).pushEntryToHistory("https://www.company.example/app-html5/privacy-policy.html");
        // With two entries in the shadow's history, the WebView can go back. The first back press
        // therefore calls goBack once and keeps the screen open.
        shadowOf(webView).pushEntryToHistory("https://www.company.example/other.html");
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // After goBack, the shadow's history holds one entry, so there is nothing left to go back
        // to and the second press finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void detailPagesGoBack() {
        FunctionDetailActivity function = Robolectric.buildActivity(FunctionDetailActivity.class).setup().get();
        function.findViewById(R.id.func_detail_back).performClick();
        assertTrue(function.isFinishing());

        PermissionDetailActivity permission = Robolectric.buildActivity(PermissionDetailActivity.class).setup().get();
        permission.findViewById(R.id.permission_detail_back).performClick();
        assertTrue(permission.isFinishing());
    }
}

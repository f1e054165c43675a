/*
 * Full-screen web page viewer: it hides the action bar, loads the address passed in the "url"
 * extra, and lets back presses step through the page history before the screen closes.
 */
package com.evvarel.photo.repair.mine.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.evvarel.photo.repair.R;

public final class PolicyActivity extends AppCompatActivity {
   public WebView webView;

   @Override
   @SuppressLint("SetJavaScriptEnabled")
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      setContentView(R.layout.act_policy_terms);
      ActionBar supportActionBar = getSupportActionBar();
      if (supportActionBar != null) {
         supportActionBar.hide();
      }
      View webviewView = findViewById(R.id.policy_terms_webview);
      webView = (WebView) webviewView;
      String url = getIntent().getStringExtra("url");
      // Without a "url" extra, nothing is loaded and the WebView stays blank.
      if (url != null) {
         webView.loadUrl(url);
      }
      // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
      // another app.
      webView.setWebViewClient(new WebViewClient());
      WebSettings webSettings = webView.getSettings();
      webSettings.setJavaScriptEnabled(true);
   }

   @Override
   public void onBackPressed() {
      // Navigate back through webview history
      if (webView.canGoBack()) {
         webView.goBack();
      } else {
         super.onBackPressed();
      }
   }
}

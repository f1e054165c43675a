/*
 * A clickable text span that, when tapped, opens its stored address with an ACTION_VIEW intent
 * started from the given AboutActivity, so the system chooses the app that handles it.
 */
package com.evvarel.photo.repair.mine.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class LinkClickableSpan extends ClickableSpan {
    public final String url;
    public final AboutActivity activity;

    public LinkClickableSpan(String url, AboutActivity activity) {
        this.url = url;
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        Intrinsics.checkNotNullParameter(widget, "widget");
        // The widget argument must be non-null; the address itself is parsed as given.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(this.url));
        this.activity.startActivity(intent);
    }
}

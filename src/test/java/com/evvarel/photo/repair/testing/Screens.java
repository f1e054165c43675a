package com.evvarel.photo.repair.testing;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalnonia.base.dialog.BaseDialog;

/**
 * Finds what a screen shows.
 */
public final class Screens {
    private Screens() {
    }

    /** The content of the shown BaseDialog that holds the view, or null. */
    public static View dialogWith(FragmentActivity activity, int viewId) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseDialog && f.getView() != null && f.getView().findViewById(viewId) != null) {
                return f.getView();
            }
        }
        return null;
    }
}

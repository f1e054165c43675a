package com.evvarel.photo.repair.testing;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalnonia.base.dialog.BaseDialog;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts screens and finds what they show.
 */
public final class Screens {
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private Screens() {
    }

    /** Starts the screen; closeAll destroys it. */
    public static <T extends Activity> T open(Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Destroys the screens that open started, so that nothing they scheduled posts into later tests. */
    public static void closeAll() {
        opened.forEach(ActivityController::destroy);
        opened.clear();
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

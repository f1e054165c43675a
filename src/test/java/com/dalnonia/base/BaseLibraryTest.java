/*
 * Runs Robolectric tests of the shared base behaviour through MainActivity, with the test server
 * started once for the class. The tests check three things: setContentView content lands inside
 * contentLayout, back pops a child fragment's back stack before the activity leaves, and
 * LoadingView keeps invalidating itself while the main looper advances.
 */
package com.dalnonia.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dalnonia.base.widget.progress.LoadingView;
import com.evvarel.photo.repair.MainActivity;
import com.evvarel.photo.repair.R;
import com.evvarel.photo.repair.main.MainFragment;
import com.evvarel.photo.repair.testing.Server;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BaseLibraryTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Server.start();
    }

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work queued on the main looper during setup, so the screen is settled before a
        // test inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void screenContentShowsInsideTheSharedFrame() {
        MainActivity activity = start();
        assertTrue(activity.contentLayout.isAttachedToWindow());
        // The same view object reached from the activity and from contentLayout shows the layout
        // was placed inside that frame.
        assertSame(activity.findViewById(R.id.main_tab), activity.contentLayout.findViewById(R.id.main_tab));
        TextView other = new TextView(activity);
        activity.setContentView(other);
        // A later setContentView must also be parented by contentLayout, not by the window's own
        // content view.
        assertSame(activity.contentLayout, other.getParent());
    }

    @Test
    public void backPopsAChildFragmentsBackStackBeforeLeaving() {
        MainActivity activity = start();
        Fragment home = null;
        // The last MainFragment found is kept. If none is attached, home stays null and the test
        // fails at the next line.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment) {
                home = f;
            }
        }
        FragmentManager children = home.getChildFragmentManager();
        children.beginTransaction().add(new Fragment(), "child").addToBackStack(null).commit();
        children.executePendingTransactions();
        // With one child entry on the back stack, back must consume it: the count drops from 1 to
        // 0 and the activity does not finish.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(0, children.getBackStackEntryCount());
    }

    @Test
    public void loadingViewSpins() {
        MainActivity activity = start();
        LoadingView spinner = new LoadingView(activity, Robolectric.buildAttributeSet().build());
        activity.contentLayout.addView(spinner);
        // The flag is cleared after addView, so only invalidations made while the looper advances
        // 300 ms count.
        shadowOf(spinner).clearWasInvalidated();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(shadowOf(spinner).wasInvalidated());
    }
}

/*
 * Drives MainActivity under Robolectric against the StubServer that Server.start returns. It
 * covers the privacy consent dialog on a first start, the home and mine tabs when logged out and
 * logged in, the home tiles that open their screens or the login, the desktop tile's browser
 * dialog, and the update dialog when the server offers a newer release. start() builds the
 * activity through its full lifecycle and then runs the queued main-looper work. Server.login
 * signs an account in, and Server.await waits for results that arrive off the main thread.
 */
package com.evvarel.photo.repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvarel.photo.repair.main.MainFragment;
import com.evvarel.photo.repair.main.beauty.BeautyActivity;
import com.evvarel.photo.repair.main.cartoon.CartoonActivity;
import com.evvarel.photo.repair.main.color.ColorActivity;
import com.evvarel.photo.repair.main.idphoto.IDPhotoActivity;
import com.evvarel.photo.repair.main.repair.FaceRepairActivity;
import com.evvarel.photo.repair.mine.MineFragment;
import com.evvarel.photo.repair.mine.ui.LoginActivity;
import com.evvarel.photo.repair.testing.Screens;
import com.evvarel.photo.repair.testing.Server;
import com.umeng.commonsdk.UMConfigure;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import photoserver.StubServer;
import unnamed.PermissionHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so a test can change the release the server offers and restore it afterwards.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Server.start();
    }

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View tab(MainActivity activity, int index) {
        // Tabs are the children of main_tab by position: 0 opens MainFragment and 1 opens
        // MineFragment.
        return ((LinearLayout) activity.findViewById(R.id.main_tab)).getChildAt(index);
    }

    @Test
    public void firstStartAsksForThePrivacyConsent() {
        MainActivity activity = start();
        View dialog = Screens.dialogWith(activity, R.id.policy_agree_btn);
        assertNotNull(dialog);
        dialog.findViewById(R.id.policy_agree_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Agreeing must store policy state 1 and only then start the full Umeng init.
        assertEquals(1, PermissionHelper.INSTANCE.getPolicyState(activity));
        assertTrue(UMConfigure.isInit());
        assertNull(Screens.dialogWith(activity, R.id.policy_agree_btn));
        // Accepted once, it is not asked again.
        assertNull(Screens.dialogWith(start(), R.id.policy_agree_btn));
    }

    @Test
    public void refusingThePrivacyConsentLeaves() {
        MainActivity activity = start();
        // The click alone finishes the activity and leaves the stored state at 0, so the consent
        // is asked again on the next start.
        Screens.dialogWith(activity, R.id.policy_disagree_btn).findViewById(R.id.policy_disagree_btn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(0, PermissionHelper.INSTANCE.getPolicyState(activity));
    }

    @Test
    public void mineTabShowsFreshUserData() {
        // Clears any user left by an earlier test, so the mine tab starts in its logged-out form
        // with the login button shown.
        NxzApp.Companion.getInstance().clearUserData();
        MainActivity activity = start();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MainFragment);
        tab(activity, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MineFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mine_login_btn).getVisibility());

        // The login happens while the mine tab is already shown, so switching to home and back is
        // what makes the tab read the new user data.
        Server.login("13900000031");
        tab(activity, 0).performClick();
        tab(activity, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.mine_login_btn).getVisibility());
        assertEquals("13900000031", ((TextView) activity.findViewById(R.id.mine_phone_tv)).getText().toString());
    }

    @Test
    public void homeTilesOpenTheirScreensWhenLoggedInAndLoginWhenNot() {
        // tiles and screens pair by index: each tile must open the screen at the same position.
        int[] tiles = {R.id.main_repair_btn, R.id.main_style_btn, R.id.main_color_btn, R.id.main_beauty_btn, R.id.main_id_photo_btn};
        Class<?>[] screens = {FaceRepairActivity.class, CartoonActivity.class, ColorActivity.class, BeautyActivity.class, IDPhotoActivity.class};
        NxzApp.Companion.getInstance().clearUserData();
        MainActivity activity = start();
        for (int tile : tiles) {
            activity.findViewById(tile).performClick();
            // getNextStartedActivity removes the intent it returns, so each tile's assertion sees
            // only the start that tile caused.
            assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        Server.login("13900000032");
        for (int i = 0; i < tiles.length; i++) {
            activity.findViewById(tiles[i]).performClick();
            // Logged in, the same tiles must start their own screens instead of LoginActivity.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // The screen opens.
            Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class), intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void pcTileOpensTheBrowserThroughItsDialog() {
        MainActivity activity = start();
        // The desktop tile opens a dialog first, and only that dialog's button starts the
        // ACTION_VIEW intent for the browser.
        activity.findViewById(R.id.main_desktop_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = Screens.dialogWith(activity, R.id.btn_browser_open);
        dialog.findViewById(R.id.btn_browser_open).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().startsWith("http://cbs.partner.example/"));
    }

    @Test
    public void newerVersionOnTheServerShowsTheUpdateDialog() {
        // 44 is above the 43 the finally block restores. With the third argument true, the dialog
        // must show exit and hide cancel.
        server.releaseVersion(44, "1.1.9", true, "修复问题");
        try {
            MainActivity activity = start();
            // The release check finishes off the main thread, so the test waits until the dialog
            // is attached before reading it.
            Server.await(() -> Screens.dialogWith(activity, R.id.btn_update_now) != null);
            View dialog = Screens.dialogWith(activity, R.id.btn_update_now);
            assertTrue(((TextView) dialog.findViewById(R.id.tv_newest_version)).getText().toString().contains("1.1.9"));
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_update_exit).getVisibility());
            assertEquals(View.GONE, dialog.findViewById(R.id.btn_update_cancel).getVisibility());
            dialog.findViewById(R.id.btn_update_now).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView stores = Screens.dialogWith(activity, R.id.rv_app_store).findViewById(R.id.rv_app_store);
            // Choosing update now must open a second dialog whose store list holds four entries.
            assertEquals(4, stores.getAdapter().getItemCount());
        } finally {
            // Restores the earlier release, so later tests start without an update dialog.
            server.releaseVersion(43, "1.1.8", false, "");
        }
    }
}

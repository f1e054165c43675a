/*
 * Drives the Mine tab of MainActivity and the LoginoutActivity account screen, checking where each
 * row leads and what logging out or removing the account does. The mineTab helper opens
 * MainActivity on its second tab, and opens clicks one row and reports which activity that click
 * started. The stub server is shared and started once for the class. Every test except the first
 * logs in a phone number of its own, so the accounts the tests create on the server never overlap.
 */
package com.evvarel.photo.repair.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvarel.photo.repair.MainActivity;
import com.evvarel.photo.repair.NxzApp;
import com.evvarel.photo.repair.R;
import com.evvarel.photo.repair.mine.ui.AboutActivity;
import com.evvarel.photo.repair.mine.ui.BuyCoinsActivity;
import com.evvarel.photo.repair.mine.ui.FeedbackActivity;
import com.evvarel.photo.repair.mine.ui.HistoryActivity;
import com.evvarel.photo.repair.mine.ui.LoginActivity;
import com.evvarel.photo.repair.mine.ui.LoginoutActivity;
import com.evvarel.photo.repair.testing.Screens;
import com.evvarel.photo.repair.testing.Server;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.HeaderManager;

@RunWith(RobolectricTestRunner.class)
public class MineAndLogoutTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Server.start();
    }

    /**
     * Builds a fresh MainActivity and clicks child 1 of the main_tab bar, which is the second tab.
     * It then idles the main looper so that work the tab switch posts has run before any view is
     * checked.
     */
    private static ActivityController<MainActivity> mineTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((LinearLayout) controller.get().findViewById(R.id.main_tab)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * The shadow's getNextStartedActivity removes the intent it returns. Because of that, each
     * call reports only the activity started by its own click, even when several rows are clicked
     * on the same screen.
     */
    private static String opens(Activity activity, int row) {
        activity.findViewById(row).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void mineTabRowsOpenTheirScreens() {
        // With no user stored, both the login row and the history row must lead to LoginActivity.
        NxzApp.Companion.getInstance().clearUserData();
        MainActivity activity = mineTab().get();
        assertEquals(LoginActivity.class.getName(), opens(activity, R.id.mine_login_btn));
        assertEquals(LoginActivity.class.getName(), opens(activity, R.id.mine_history_btn));

        Server.login("13900000051");
        // The screen is built again after the login because the first MainActivity was set up
        // while logged out.
        activity = mineTab().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mine_user_msg_rl).getVisibility());
        // "20" is the balance the stub server gives a new account. BuyCoinsActivityTest starts
        // from the same 20 and ends at 320 after a 300-coin purchase.
        assertEquals("20", ((TextView) activity.findViewById(R.id.mine_coin_tv)).getText().toString());
        assertEquals(HistoryActivity.class.getName(), opens(activity, R.id.mine_history_btn));
        assertEquals(FeedbackActivity.class.getName(), opens(activity, R.id.mine_feedback_btn));
        assertEquals(AboutActivity.class.getName(), opens(activity, R.id.mine_about_btn));
        assertEquals(LoginoutActivity.class.getName(), opens(activity, R.id.mine_usermanger_layout));
        assertEquals(BuyCoinsActivity.class.getName(), opens(activity, R.id.mine_coin_buy_btn));
    }

    @Test
    public void logoutClearsTheUserAndTheMineTabShowsLoggedOut() {
        Server.login("13900000052");
        ActivityController<MainActivity> main = mineTab();
        LoginoutActivity account = Robolectric.buildActivity(LoginoutActivity.class).setup().get();
        assertEquals("13900000052", ((TextView) account.findViewById(R.id.loginout_username)).getText().toString());
        account.findViewById(R.id.login_out_btn).performClick();
        assertTrue(account.isFinishing());
        // Logging out must clear the stored user and also remove the authorization header, so
        // later requests go out without it.
        assertNull(NxzApp.Companion.getInstance().getUserData());
        assertFalse(HeaderManager.Companion.getInstance().getHeaders().containsKey("authorization"));
        assertEquals(account.getString(R.string.loginoutok), ShadowToast.getTextOfLatestToast());
        // The Mine tab is paused and resumed to act as a return from the account screen. The test
        // expects the resume to redraw the tab in its logged-out state.
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.mine_login_btn).getVisibility());
        assertEquals(View.GONE, main.get().findViewById(R.id.mine_user_msg_rl).getVisibility());
    }

    @Test
    public void accountRemovalDialogLeadsToFeedback() {
        Server.login("13900000053");
        LoginoutActivity account = Robolectric.buildActivity(LoginoutActivity.class).setup().get();
        account.findViewById(R.id.loginout_unregister_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The removal dialog is found by the logout_now button it holds. The Cancel press must
        // dismiss it without closing the account screen.
        View dialog = Screens.dialogWith(account, R.id.btn_logout_now);
        dialog.findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Screens.dialogWith(account, R.id.btn_logout_now));
        assertFalse(account.isFinishing());

        // The dialog is opened a second time, and its confirm button must start FeedbackActivity
        // and finish the account screen.
        account.findViewById(R.id.loginout_unregister_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Screens.dialogWith(account, R.id.btn_logout_now).findViewById(R.id.btn_logout_now).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        assertTrue(account.isFinishing());
    }
}

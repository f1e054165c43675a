/*
 * Drives LoginActivity against the stub server: the button and phone checks, requesting codes and
 * their countdown, the privacy dialog, first and returning logins, and error messages. Each test
 * starts logged out on a LoginActivity opened through Screens, and all login screens are closed
 * after the test. Codes come from the server's lastCode. Toasts are awaited rather than read at
 * once because requests answer asynchronously.
 */
package com.evvarel.photo.repair.mine.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.ComponentName;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evvarel.photo.repair.MainActivity;
import com.evvarel.photo.repair.NxzApp;
import com.evvarel.photo.repair.R;
import com.evvarel.photo.repair.testing.Screens;
import com.evvarel.photo.repair.testing.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import photoserver.StubServer;
import unnamed.ApiClientHolder;
import unnamed.HeaderManager;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private static StubServer server;
    private LoginActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Server.start();
    }

    /** Closes the login screens, whose code countdowns would otherwise post into later tests. */
    @After
    public void closeLogins() {
        Screens.closeAll();
    }

    @Before
    public void open() {
        // User data is cleared before the screen opens, so no test starts logged in.
        NxzApp.Companion.getInstance().clearUserData();
        activity = Screens.open(LoginActivity.class);
    }

    private void type(String phone, String code) {
        ((EditText) activity.findViewById(R.id.phone_num_text)).setText(phone);
        ((EditText) activity.findViewById(R.id.message_num_text)).setText(code);
    }

    private void getCode(String phone) {
        type(phone, "");
        activity.findViewById(R.id.get_message_code).performClick();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private void awaitToast(String text) {
        Server.await(() -> text.equals(toast()));
    }

    @Test
    public void loginButtonNeedsAnElevenDigitPhoneAndASixDigitCode() {
        View login = activity.findViewById(R.id.login_btn);
        type("1390000004", "123456");
        assertFalse(login.isEnabled());
        type("13900000041", "12345");
        assertFalse(login.isEnabled());
        type("13900000041", "123456");
        assertTrue(login.isEnabled());
    }

    @Test
    public void getCodeChecksThePhoneAndCountsDown() {
        // A 10-digit number starting with 2 is refused locally with phoneerror.
        getCode("2390000004");
        assertEquals(activity.getString(R.string.phoneerror), toast());

        getCode("13900000042");
        awaitToast(activity.getString(R.string.get_messagecode_success));
        assertNotNull(server.lastCode("13900000042"));
        TextView getCode = activity.findViewById(R.id.get_message_code);
        // After a successful request, the button text becomes reget_code with 59, the first tick
        // of the countdown, and the button is disabled until it ends.
        Server.await(() -> getCode.getText().toString().equals(activity.getString(R.string.reget_code, 59)));
        assertFalse(getCode.isEnabled());
    }

    @Test
    public void codeAskedAgainWithinTheCountdownShowsTheServersRefusal() {
        getCode("13900000043");
        awaitToast(activity.getString(R.string.get_messagecode_success));
        // A new screen is opened so the button is enabled again. The server then refuses the
        // repeat request for the same phone with code_tip_often, and the button stays usable.
        activity = Screens.open(LoginActivity.class);
        getCode("13900000043");
        awaitToast(activity.getString(R.string.code_tip_often));
        assertTrue(activity.findViewById(R.id.get_message_code).isEnabled());
    }

    @Test
    public void networkDownIsSaidBeforeAnyRequest() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the network_error toast appears and the server never receives a
        // code request, so lastCode stays null.
        shadowOf(manager).setActiveNetworkInfo(null);
        getCode("13900000044");
        assertEquals(activity.getString(R.string.network_error), toast());
        assertNull(server.lastCode("13900000044"));
    }

    @Test
    public void loginWithoutTheAgreementShowsThePrivacyDialogWhoseConfirmTicksIt() {
        // The agreement box is left unticked, so pressing login must bring up the privacy dialog
        // instead of logging in.
        type("13900000045", "123456");
        activity.findViewById(R.id.login_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = Screens.dialogWith(activity, R.id.policy_agree_btn);
        assertNotNull(dialog);
        TextView content = dialog.findViewById(R.id.policy_content_tv);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The dialog text holds two clickable links. The first one must open PolicyActivity on an
        // html page.
        assertEquals(2, links.length);
        links[0].onClick(content);
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(PolicyActivity.class.getName(), policy.getComponent().getClassName());
        assertTrue(policy.getStringExtra("url").endsWith(".html"));

        dialog.findViewById(R.id.policy_agree_btn).performClick();
        assertTrue(((CheckBox) activity.findViewById(R.id.choice_ok)).isChecked());
        // Agreeing only ticks the box. coinsOf returning null shows that no account was created on
        // the server.
        assertNull(server.coinsOf("13900000045"));
    }

    private void login(String phone, String code) {
        type(phone, code);
        ((CheckBox) activity.findViewById(R.id.choice_ok)).setChecked(true);
        activity.findViewById(R.id.login_btn).performClick();
    }

    @Test
    public void firstLoginSavesTheUserAndShowsTheGiftBeforeMainActivity() throws Exception {
        getCode("13900000046");
        awaitToast(activity.getString(R.string.get_messagecode_success));
        login("13900000046", server.lastCode("13900000046"));
        Server.await(() -> Screens.dialogWith(activity, R.id.btn_gift_ok) != null);
        NxzApp app = NxzApp.Companion.getInstance();
        assertEquals("13900000046", app.getUserData().getPhone());
        // The user must be held in memory, stored under userdata in the nxz preferences, and its
        // authorization set as the request header.
        assertTrue(app.getSharedPreferences("nxz", Context.MODE_PRIVATE).getString("userdata", "").contains("13900000046"));
        assertEquals(app.getUserData().getAuthorization(), HeaderManager.Companion.getInstance().getHeaders().get("authorization"));
        Screens.dialogWith(activity, R.id.btn_gift_ok).findViewById(R.id.btn_gift_ok).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // MainActivity is kept to one instance, so this returns to it rather than stacking another.
        ActivityInfo info = activity.getPackageManager().getActivityInfo(new ComponentName(activity, MainActivity.class), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
    }

    @Test
    public void giftBuyOpensBuyCoinsAndAReturningUserGoesStraightToMainActivity() {
        String phone = "13900000047";
        getCode(phone);
        awaitToast(activity.getString(R.string.get_messagecode_success));
        login(phone, server.lastCode(phone));
        // A new phone gets the gift dialog. Its buy button must open BuyCoinsActivity instead of
        // the main screen.
        Server.await(() -> Screens.dialogWith(activity, R.id.btn_gift_buy) != null);
        Screens.dialogWith(activity, R.id.btn_gift_buy).findViewById(R.id.btn_gift_buy).performClick();
        assertEquals(BuyCoinsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The server clock is moved 61 seconds ahead so the second code request for this phone is
        // not refused the way the countdown test shows. The toast is then reset so the earlier
        // success toast cannot satisfy awaitToast.
        server.passTime(61_000);
        activity = Screens.open(LoginActivity.class);
        ShadowToast.reset();
        getCode(phone);
        awaitToast(activity.getString(R.string.get_messagecode_success));
        login(phone, server.lastCode(phone));
        // The account already exists, so this login shows no gift dialog and goes straight to
        // MainActivity.
        Server.await(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongCodeShowsItsMessage() {
        getCode("13900000048");
        awaitToast(activity.getString(R.string.get_messagecode_success));
        // The code is chosen so it can never match. For example, a server code of 482913 gives
        // "000000", and only a server code of "000000" gives "111111".
        String wrong = server.lastCode("13900000048").equals("000000") ? "111111" : "000000";
        login("13900000048", wrong);
        awaitToast("验证码错误");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unreachableServerShowsTheNetworkError() {
        String setting = ApiClientHolder.Companion.getServer();
        // Requests go to a local port where the test expects the connection to fail. The finally
        // block restores the real setting so later tests reach the stub server again.
        ApiClientHolder.Companion.setServer("http://127.0.0.1:9/");
        try {
            login("13900000049", "123456");
            awaitToast(activity.getString(R.string.network_error));
        } finally {
            ApiClientHolder.Companion.setServer(setting);
        }
    }
}

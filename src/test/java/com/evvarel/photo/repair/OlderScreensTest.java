/*
 * Drives the photo and account screens under Robolectric against one StubServer. It covers picking
 * and uploading a photo, saving and showing the result, the code login and its countdown, storage
 * permission requests, the history list, logout and account removal. Each test signs in with its
 * own phone number, so accounts on the shared server do not affect each other. ClickThrottle is
 * reset before each tap, so taps in quick succession are not dropped. Work that finishes off the
 * main thread is waited for with Server.await, and queued main-looper work runs through idle().
 */
package com.evvarel.photo.repair;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evvarel.photo.repair.main.PhotoJobsTest;
import com.evvarel.photo.repair.main.core.model.HistoryData;
import com.evvarel.photo.repair.main.database.RepairDataBase;
import com.evvarel.photo.repair.mine.ui.FeedbackActivity;
import com.evvarel.photo.repair.testing.Photos;
import com.evvarel.photo.repair.testing.Screens;
import com.evvarel.photo.repair.testing.Server;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Executors;

import photoserver.StubServer;
import unnamed.ClickThrottle;
import unnamed.HandlerType;
import unnamed.HistoryRepository;
import unnamed.ImageCompareView;

/** The older version's screens, each started with the extras its code reads. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
    /**
     * The order matters, because the requested permissions are compared as arrays.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static StubServer server;

    /** Closes the login screens, whose code countdowns would otherwise post into later tests. */
    @After
    public void closeLogins() {
        Screens.closeAll();
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // A single server serves the whole class, which is why each test uses a phone number of
        // its own.
        server = Server.start();
    }

    private static void idle() {
        // Runs everything queued on the main looper, such as dialogs shown through fragment
        // transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fixImageShowsTheDemoAndPicksAPhotoForTheUpload() throws Exception {
        // The handler type extra picks the job, here FACE_CARTOON, and is handed on to the upload
        // screen.
        Intent intent = new Intent().putExtra("handlertype", HandlerType.FACE_CARTOON);
        FixImageActivity demo = Robolectric.buildActivity(FixImageActivity.class, intent).setup().get();
        // A non-null after image shows the demo picture has been loaded into the compare view.
        assertNotNull(((ImageCompareView) demo.findViewById(R.id.compare_view)).getAfter());
        // Setting the last click time to 0 makes the throttle treat the next tap as the first, so
        // the click is not dropped.
        ClickThrottle.INSTANCE.setLastClickTime(0);
        demo.findViewById(R.id.face_repair_btn).performClick();
        // Without storage access the system is asked, and its grant opens the gallery.
        assertArrayEquals(STORAGE, shadowOf(demo).getLastRequestedPermission().requestedPermissions);
        Photos.grantStorage();
        // 0 is PackageManager.PERMISSION_GRANTED, so both permissions read as granted once the
        // result is passed in by hand.
        demo.onRequestPermissionsResult(565, STORAGE, new int[]{0, 0});
        // A picture without a file path opens nothing; the gallery pick stays the last start.
        Intent gallery = shadowOf(demo).peekNextStartedActivity();
        // The content URI has no file behind it, so the screen starts nothing for this result.
        shadowOf(demo).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/none/1")));
        File photo = Photos.make("older.png", 300, 240);
        // A real file this time, so the screen can start the upload screen with its path.
        Photos.pick(demo, photo);
        Intent upload = shadowOf(demo).getNextStartedActivity();
        assertEquals(UploadActivity.class.getName(), upload.getComponent().getClassName());
        // The upload screen must receive the picked file's exact path and the handler type it was
        // opened with.
        assertEquals(photo.getPath(), upload.getStringExtra("imgpath"));
        assertEquals(HandlerType.FACE_CARTOON, upload.getSerializableExtra("handlertype"));
    }

    @Test
    public void uploadProcessesChargesSavesAndOpensTheResult() throws Exception {
        // A phone number of its own keeps this account's coins and history apart from the other
        // tests.
        String phone = "13900000101";
        Server.login(phone);
        Photos.grantStorage();
        File photo = Photos.make("older-upload.png", 300, 240);
        Intent intent = new Intent().putExtra("imgpath", photo.getPath()).putExtra("handlertype", HandlerType.PHOTO_COLOR);
        // The balance is set to 60 before the screen opens, so the one PHOTO_COLOR job below
        // brings it from 60 to 0.
        server.setCoins(phone, 60);
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, intent).setup().get();
        ClickThrottle.INSTANCE.setLastClickTime(0);
        upload.findViewById(R.id.face_repair_upload_comfim_repair_btn).performClick();
        // The upload and the processing finish off the main thread, and the screen finishes only
        // after it has started SaveActivity.
        Server.await(upload::isFinishing);
        Intent save = shadowOf(upload).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());
        // The path passed on must name a file that was really written.
        assertTrue(new File(save.getStringExtra("newImagePath")).isFile());
        // The server must charge the job: the balance falls from 60 to 0.
        Server.await(() -> Integer.valueOf(0).equals(server.coinsOf(phone)));
        Server.await(() -> PhotoJobsTest.history(phone).size() == 1);
        // The history row for this job must carry 2 as its operation type.
        assertEquals(2, PhotoJobsTest.history(phone).get(0).getOperationType());
        // The next upload screen shows the server's balance.
        Server.await(() -> Integer.valueOf(0).equals(NxzApp.Companion.getInstance().getUserData().getCoins()));
        UploadActivity next = Robolectric.buildActivity(UploadActivity.class, intent).setup().get();
        // The balance label of a newly opened upload screen must read 0, the server's new balance.
        assertEquals("0", ((TextView) next.findViewById(R.id.face_repair_use_num_text)).getText().toString());

        SaveActivity result = Robolectric.buildActivity(SaveActivity.class, save).setup().get();
        // The result screen loads the saved file as the after picture of its compare view.
        assertNotNull(((ImageCompareView) result.findViewById(R.id.compare_view)).getAfter());
        ClickThrottle.INSTANCE.setLastClickTime(0);
        result.findViewById(R.id.save_to_phone_btn).performClick();
        // Runs the queued save work so the toast exists before it is read.
        idle();
        // The screen says so through blankj's ToastUtils, whose toast carries its own text view.
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals(result.getString(R.string.save_success),
                ((TextView) toast.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aPictureOverTheByteLimitIsCompressedAndProcessedOnce() throws Exception {
        String phone = "13900000106";
        Server.login(phone);
        Photos.grantStorage();
        // Random pixels keep the PNG from compressing well. The assertion below makes sure the
        // file really is over 3 MiB (3,145,728 bytes), so the screen has to shrink it.
        File photo = Photos.noise("older-noise.png", 1100, 1000);
        assertTrue(photo.length() > 3 * 1024 * 1024);
        Intent intent = new Intent().putExtra("imgpath", photo.getPath()).putExtra("handlertype", HandlerType.FACE_REPAIR);
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, intent).setup().get();
        ClickThrottle.INSTANCE.setLastClickTime(0);
        upload.findViewById(R.id.face_repair_upload_comfim_repair_btn).performClick();
        Server.await(upload::isFinishing);
        // Exactly one history row shows the picture was processed once after compressing, not once
        // per attempt.
        Server.await(() -> PhotoJobsTest.history(phone).size() == 1);
        // The account must end with a balance of 2.
        assertEquals(Integer.valueOf(2), server.coinsOf(phone));
    }

    @Test
    public void aCodeAskedTwiceSaysSoAndEnablesTheButton() {
        String phone = "13900000107";
        // Two requests for the same number: the first must succeed and leave the button disabled
        // for the countdown, and the second must get the too-often message with the button enabled
        // again.
        for (int i = 0; i < 2; i++) {
            LoginActivity login = Screens.open(LoginActivity.class);
            ((EditText) login.findViewById(R.id.phone_num_text)).setText(phone);
            login.findViewById(R.id.get_message_code).performClick();
            String expected = login.getString(i == 0 ? R.string.get_messagecode_success : R.string.code_tip_often);
            Server.await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
            // i == 1 is false on the first pass and true on the second, so the button must be
            // disabled after the first request and enabled after the second.
            assertEquals(i == 1, login.findViewById(R.id.get_message_code).isEnabled());
            // Neither outcome may leave the loading view showing.
            assertFalse(login.isLoadingShowing());
        }
    }

    @Test
    public void aWrongCodeDuringTheCountdownKeepsGetCodeWaiting() {
        String phone = "13900000108";
        LoginActivity login = Screens.open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.phone_num_text)).setText(phone);
        login.findViewById(R.id.get_message_code).performClick();
        Server.await(() -> login.getString(R.string.get_messagecode_success).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) login.findViewById(R.id.message_num_text)).setText(server.lastCode(phone).equals("000000") ? "111111" : "000000");
        ((CheckBox) login.findViewById(R.id.choice_ok)).setChecked(true);
        login.findViewById(R.id.login_btn).performClick();
        // Waits for the server's error text to appear as the latest toast.
        Server.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The countdown from the first request is still running, so both the get-code button and
        // its frame must stay disabled after the failed login.
        assertFalse(login.findViewById(R.id.get_message_code).isEnabled());
        assertFalse(login.findViewById(R.id.get_message_fl).isEnabled());
    }

    @Test
    public void saveWithoutStorageAsksTheSystemUntilItWillNotAskAgain() throws Exception {
        File photo = Photos.make("older-save.png", 200, 160);
        Intent intent = new Intent().putExtra("handlertype", HandlerType.FACE_REPAIR).putExtra("newImagePath", photo.getPath());
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
        ShadowActivity screen = shadowOf(save);
        ClickThrottle.INSTANCE.setLastClickTime(0);
        save.findViewById(R.id.save_to_phone_btn).performClick();
        // The first request is kept so the next tap can be shown to make a new one.
        ShadowActivity.PermissionsRequest first = screen.getLastRequestedPermission();
        assertArrayEquals(STORAGE, first.requestedPermissions);
        // Denied once: the system still explains, so it is asked again.
        for (String permission : STORAGE) {
            // Both permissions report that the system still explains them, which means they were
            // denied only once.
            shadowOf(save.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        ClickThrottle.INSTANCE.setLastClickTime(0);
        save.findViewById(R.id.save_to_phone_btn).performClick();
        // A different request object means the screen asked the system again instead of showing
        // its own dialog.
        assertNotSame(first, screen.getLastRequestedPermission());
        idle();
        // No settings dialog may appear while the system can still ask.
        assertNull(Screens.dialogWith(save, R.id.btn_goto_setting_permission_ok));
        // Denied for good: only the settings can grant it.
        shadowOf(save.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], false);
        ClickThrottle.INSTANCE.setLastClickTime(0);
        save.findViewById(R.id.save_to_phone_btn).performClick();
        idle();
        Screens.dialogWith(save, R.id.btn_goto_setting_permission_ok).findViewById(R.id.btn_goto_setting_permission_ok).performClick();
        // The dialog's button must open this app's details page in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, screen.getNextStartedActivity().getAction());
    }

    @Test
    public void historyRowsOpenTheResultScreen() throws Exception {
        String phone = "13900000102";
        Server.login(phone);
        File photo = Photos.make("older-history.png", 100, 100);
        // The repository is built on the app's database, so the history screen reads the same
        // rows.
        HistoryRepository repository = new HistoryRepository(RepairDataBase.Companion.getDatabase(NxzApp.Companion.getInstance()));
        // The insert runs on its own thread, and get() waits for it, so the row exists before the
        // history screen opens.
        Executors.newSingleThreadExecutor().submit(() -> repository.insert(
                new HistoryData(0, phone, photo.getPath(), photo.getPath(), 1, System.currentTimeMillis()))).get();
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.history_list);
        // The list binds its rows after a background read, so the test waits until one row with
        // its title view is shown.
        Server.await(() -> list.getChildCount() == 1 && list.findViewById(R.id.titletext) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent save = shadowOf(history).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());
        // The stored row must open the result screen with FACE_CARTOON as its handler type.
        assertEquals(HandlerType.FACE_CARTOON, save.getSerializableExtra("handlertype"));
    }

    @Test
    public void loginWithCodeShowsTheGiftToANewUser() {
        // Starts logged out, so the code login creates the user data that is checked below.
        NxzApp.Companion.getInstance().clearUserData();
        LoginActivity login = Screens.open(LoginActivity.class);
        String phone = "13900000103";
        ((EditText) login.findViewById(R.id.phone_num_text)).setText(phone);
        login.findViewById(R.id.get_message_code).performClick();
        // The code reaches the server off the main thread; the test waits for it and then types
        // the exact code.
        Server.await(() -> server.lastCode(phone) != null);
        ((EditText) login.findViewById(R.id.message_num_text)).setText(server.lastCode(phone));
        ((CheckBox) login.findViewById(R.id.choice_ok)).setChecked(true);
        login.findViewById(R.id.login_btn).performClick();
        // A new account must get the gift dialog, and by then the app holds the new user's phone.
        Server.await(() -> Screens.dialogWith(login, R.id.btn_gift_ok) != null);
        assertEquals(phone, NxzApp.Companion.getInstance().getUserData().getPhone());
    }

    @Test
    public void logoutAndTheRemovalDialog() {
        Server.login("13900000104");
        LoginoutActivity account = Robolectric.buildActivity(LoginoutActivity.class).setup().get();
        assertEquals("13900000104", ((TextView) account.findViewById(R.id.loginout_username)).getText().toString());
        // The removal button opens a dialog first, and that dialog's button leads to
        // FeedbackActivity.
        account.findViewById(R.id.loginout_unregister_btn).performClick();
        idle();
        Screens.dialogWith(account, R.id.btn_logout_now).findViewById(R.id.btn_logout_now).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());

        // A fresh account screen for the logout, since the first one has already started another
        // screen.
        LoginoutActivity again = Robolectric.buildActivity(LoginoutActivity.class).setup().get();
        again.findViewById(R.id.login_out_btn).performClick();
        assertTrue(again.isFinishing());
        // Logging out finishes the screen and clears the app's user data.
        assertNull(NxzApp.Companion.getInstance().getUserData());
    }

    @Test
    public void unregisterRemovesTheAccountAtTheServer() {
        String phone = "13900000105";
        Server.login(phone);
        UnregisterActivity unregister = Robolectric.buildActivity(UnregisterActivity.class).setup().get();
        View button = unregister.findViewById(R.id.unregister_btn);
        // The removal button stays disabled until the consent checkbox is ticked.
        assertFalse(button.isEnabled());
        ((CheckBox) unregister.findViewById(R.id.unregister_choice_ok)).setChecked(true);
        assertTrue(button.isEnabled());
        button.performClick();
        idle();
        // The warning is a DialogFragment found by its tag, and its agree button sends the removal
        // to the server.
        DialogFragment warning = (DialogFragment) unregister.getSupportFragmentManager().findFragmentByTag("unregister_warn");
        warning.getDialog().findViewById(R.id.tipsnoicon_agree_btn).performClick();
        Server.await(unregister::isFinishing);
        // A null balance means the server no longer knows this phone, so the account is gone there
        // as well as in the app.
        assertNull(server.coinsOf(phone));
        assertNull(NxzApp.Companion.getInstance().getUserData());
        assertEquals(unregister.getString(R.string.unregister_success), ShadowToast.getTextOfLatestToast());
    }
}

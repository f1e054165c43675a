package com.evvarel.photo.repair.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evvarel.photo.repair.NxzApp;
import com.evvarel.photo.repair.mine.model.UserData;
import com.evvarel.photo.repair.mine.vm.UserViewModel;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import photoserver.StubServer;
import unnamed.AppSetup;
import unnamed.HeaderManager;

/**
 * The server stand-in on loopback, started once and named by the app's "server.url" setting,
 * and the waiting that its asynchronous answers need.
 */
public final class Server {
    private static StubServer server;

    private Server() {
    }

    /** Call from @BeforeClass, before the app starts. */
    public static synchronized StubServer start() throws IOException {
        if (server == null) {
            server = StubServer.start();
        }
        System.setProperty(AppSetup.SERVER_PROPERTY, server.url());
        return server;
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs the phone in through the app's own view model and keeps the user as LoginActivity does. */
    public static UserData login(String phone) {
        UserViewModel model = new UserViewModel();
        model.sendCaptchaCode(NxzApp.Companion.getInstance(), phone);
        await(() -> model.getCaptchaSuccess().getValue() != null || model.getCaptchaError().getValue() != null);
        model.loginWithCode(phone, server.lastCode(phone));
        await(() -> model.getUserData().getValue() != null);
        UserData user = model.getUserData().getValue();
        NxzApp.Companion.getInstance().saveUserData(user);
        assertTrue(HeaderManager.Companion.getInstance().getHeaders().containsKey("authorization"));
        return user;
    }
}

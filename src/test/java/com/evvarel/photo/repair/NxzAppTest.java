/*
 * Checks NxzApp's start-up under Robolectric, first with no saved user and then with a user saved
 * in preferences before onCreate runs again. A saved user becomes the current user data, and its
 * authorization becomes a request header through HeaderManager. The full Umeng init runs only once
 * the privacy policy has been accepted, and clearUserData removes the user and empties the
 * headers.
 */
package com.evvarel.photo.repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.HeaderManager;
import unnamed.PermissionHelper;

@RunWith(RobolectricTestRunner.class)
public class NxzAppTest {

    @Test
    public void startsWithoutSavedUser() {
        // Under Robolectric the application context is the NxzApp object, and it must be the same
        // one the static instance returns.
        NxzApp app = ApplicationProvider.getApplicationContext();
        assertSame(app, NxzApp.Companion.getInstance());
        assertNull(app.getUserData());
        assertFalse(HeaderManager.Companion.getInstance().getHeaders().containsKey("authorization"));
        // Umeng's full init waits for the privacy consent.
        assertFalse(UMConfigure.isInit());
    }

    @Test
    public void savedUserIsRestoredAndItsAuthorizationBecomesAHeader() {
        NxzApp app = ApplicationProvider.getApplicationContext();
        // The user is stored as JSON under the key userdata in the nxz preferences. commit writes
        // at once, so the onCreate below reads it.
        app.getSharedPreferences("nxz", Context.MODE_PRIVATE).edit()
                .putString("userdata", "{\"user_id\":7,\"phone\":\"13800138000\",\"coins\":40,\"authorization\":\"tok-7\"}")
                .commit();
        // Accepting the policy before onCreate is what lets the full analytics init run.
        PermissionHelper.INSTANCE.savePolicyAccepted(app);
        // Calling onCreate again makes the app read the saved user and the policy state written
        // above.
        app.onCreate();
        assertEquals("13800138000", app.getUserData().getPhone());
        assertEquals(Integer.valueOf(40), app.getUserData().getCoins());
        assertEquals("tok-7", HeaderManager.Companion.getInstance().getHeaders().get("authorization"));
        assertTrue(UMConfigure.isInit());

        // Clearing must drop both the user data and every header, the authorization included.
        app.clearUserData();
        assertNull(app.getUserData());
        assertTrue(HeaderManager.Companion.getInstance().getHeaders().isEmpty());
    }
}

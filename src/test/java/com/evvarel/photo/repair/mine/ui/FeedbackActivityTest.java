/*
 * Checks the feedback form. A valid submission adds one ticket on the stub server, and that ticket
 * is uploaded only when a user is logged in. Invalid input is refused on screen. The submit helper
 * builds a fresh screen, fills the email and content fields and presses submit. Tests compare
 * ticketCount with its value from before the submission because the shared server keeps tickets
 * from earlier tests.
 */
package com.evvarel.photo.repair.mine.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.evvarel.photo.repair.NxzApp;
import com.evvarel.photo.repair.R;
import com.evvarel.photo.repair.testing.Server;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import photoserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Server.start();
    }

    private FeedbackActivity submit(String email, String content) {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.feedback_email_et)).setText(email);
        ((EditText) activity.findViewById(R.id.feedback_content_et)).setText(content);
        activity.findViewById(R.id.feedback_submit_btn).performClick();
        return activity;
    }

    @Test
    public void feedbackIsStoredAndItsTicketUploaded() {
        Server.login("13900000001");
        int before = server.ticketCount();
        FeedbackActivity activity = submit("user@mail.example", "保存照片后在相册里找不到，请帮忙看看。");
        // Submission is asynchronous, so the test waits for the screen to finish itself before
        // checking the server.
        Server.await(activity::isFinishing);
        assertEquals(before + 1, server.ticketCount());
        assertTrue(server.lastTicketUploaded());
        assertEquals(activity.getString(R.string.submit_success_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackWithoutALoginIsStoredAndTheScreenCloses() {
        NxzApp.Companion.getInstance().clearUserData();
        int before = server.ticketCount();
        FeedbackActivity activity = submit("user@mail.example", "没有登录也能提交反馈，但工单不上传。");
        Server.await(activity::isFinishing);
        assertEquals(before + 1, server.ticketCount());
        // With no user data, the ticket is still counted but lastTicketUploaded is false.
        assertFalse(server.lastTicketUploaded());
        assertEquals(activity.getString(R.string.submit_success_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badInputIsRefusedOnScreen() {
        int before = server.ticketCount();
        // A malformed email is refused with the format message even though the content is long
        // enough.
        FeedbackActivity activity = submit("not-an-email", "这是一条足够长的反馈内容，超过十五个字。");
        assertEquals(activity.getString(R.string.feedback_error_format_text), ShadowToast.getTextOfLatestToast());

        // Content of only spaces counts as empty.
        activity = submit("user@mail.example", "   ");
        assertEquals(activity.getString(R.string.feedback_content_empty), ShadowToast.getTextOfLatestToast());

        // Content that is too short leaves the screen open and shows the character count view.
        // None of the three tries adds a ticket.
        activity = submit("user@mail.example", "太短了");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.feedback_count_tv).getVisibility());
        assertFalse(activity.isFinishing());
        assertEquals(before, server.ticketCount());
    }
}

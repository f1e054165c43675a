/*
 * Tests for the four photo job view models and the face-repair upload screen, run against the stub
 * server. upload and Job.run start a job and wait until it posts either a result URL or a message.
 * Job puts each view model's differently named upload, cancel and LiveData getters behind one
 * shape, so a test can loop over all four. The tests cover local file checks, files the app
 * rewrites and sends again, sizes no scale can fix, the low-coin tip across a recreate, a cancel
 * after a ten-second wait, a cancel during a rewritten picture's save, and a stale authorization
 * header. cancelWhileSaving and saving find the save by scanning every thread's stack.
 */
package com.evvarel.photo.repair.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.blankj.utilcode.util.ImageUtils;

import com.evvarel.photo.repair.NxzApp;
import com.evvarel.photo.repair.R;
import com.evvarel.photo.repair.main.beauty.vm.BeautyUploadVM;
import com.evvarel.photo.repair.main.cartoon.vm.CartoonUploadVM;
import com.evvarel.photo.repair.main.color.vm.ColorUploadVM;
import com.evvarel.photo.repair.main.repair.FaceRepairUploadActivity;
import com.evvarel.photo.repair.main.repair.vm.FaceRepairUploadVM;
import com.evvarel.photo.repair.main.repair.vm.ScaleCallback;
import com.evvarel.photo.repair.main.widget.TipsDilog;
import com.evvarel.photo.repair.mine.ui.BuyCoinsActivity;
import com.evvarel.photo.repair.mine.ui.LoginActivity;
import com.evvarel.photo.repair.testing.Photos;
import com.evvarel.photo.repair.testing.Server;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Consumer;
import java.util.function.Supplier;

import photoserver.StubServer;
import unnamed.BackgroundExecutor;
import unnamed.ClickThrottle;
import unnamed.HeaderManager;

@RunWith(RobolectricTestRunner.class)
public class UploadPipelineTest {
    /**
     * Shared by the tests for setting coins, reading balances, and holding or releasing replies.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Server.start();
    }

    /** Runs the face-repair view model on the file; returns it once it has a result or a message. */
    private static FaceRepairUploadVM upload(String path) {
        FaceRepairUploadVM vm = new FaceRepairUploadVM();
        Context context = ApplicationProvider.getApplicationContext();
        vm.upload(path, context);
        // Either value ends the wait. A refused file shows up as a message with a null result URL.
        Server.await(() -> vm.getResultUrl().getValue() != null || vm.getMessage().getValue() != null);
        return vm;
    }

    /** A photo job's view model, driven as its upload screen drives it. */
    private static final class Job {
        /**
         * The view model's class, which saving uses to match stack frames in it or in its inner
         * classes.
         */
        final Class<?> model;
        final Consumer<String> upload;
        final Runnable cancel;
        final Supplier<String> result;
        final Supplier<String> message;
        /**
         * Status is read as an Integer; the cancel tests expect 9 once a cancelled job has
         * settled.
         */
        final Supplier<Integer> status;

        Job(Class<?> model, Consumer<String> upload, Runnable cancel, Supplier<String> result,
                Supplier<String> message, Supplier<Integer> status) {
            this.model = model;
            this.upload = upload;
            this.cancel = cancel;
            this.result = result;
            this.message = message;
            this.status = status;
        }

        /** Starts the upload of the file; returns once it has a result or a message. */
        Job run(File file) {
            upload.accept(file.getPath());
            // Returns the same Job, so a caller can chain .result.get() or .message.get().
            Server.await(() -> result.get() != null || message.get() != null);
            return this;
        }
    }

    private static Job faceRepair() {
        Context context = ApplicationProvider.getApplicationContext();
        FaceRepairUploadVM vm = new FaceRepairUploadVM();
        // The method references bind the LiveData objects once and read their current values on
        // each get().
        return new Job(vm.getClass(), path -> vm.upload(path, context), vm::cancel, vm.getResultUrl()::getValue,
                vm.getMessage()::getValue, vm.getStatus()::getValue);
    }

    private static Job beauty() {
        Context context = ApplicationProvider.getApplicationContext();
        BeautyUploadVM vm = new BeautyUploadVM();
        return new Job(vm.getClass(), path -> vm.beautifyImage(path, context), vm::cancel, vm.getUrl()::getValue,
                vm.getMessage()::getValue, vm.getState()::getValue);
    }

    private static Job cartoon() {
        Context context = ApplicationProvider.getApplicationContext();
        CartoonUploadVM vm = new CartoonUploadVM();
        return new Job(vm.getClass(), path -> vm.uploadImage(path, context), vm::cancel, vm.getResultUrl()::getValue,
                vm.getErrorMessage()::getValue, vm.getStatus()::getValue);
    }

    private static Job colour() {
        Context context = ApplicationProvider.getApplicationContext();
        ColorUploadVM vm = new ColorUploadVM();
        // Colour's view model names its cancel, message and status members differently, and the
        // Job wrapper hides that.
        return new Job(vm.getClass(), path -> vm.uploadImage(path, context), vm::cancelUpload, vm.getResultUrl()::getValue,
                vm.getMessageText()::getValue, vm.getStatusCode()::getValue);
    }

    @Test
    public void filesFailingTheChecksAreRefusedWithTheirMessages() throws Exception {
        Server.login("13900000071");
        Context context = ApplicationProvider.getApplicationContext();
        // The first three checks each yield their own message: a missing path, a directory and a
        // GIF.
        assertEquals(context.getString(R.string.param_error_notfile), upload("/no/such/file.png").getMessage().getValue());
        File dir = new File(context.getCacheDir(), "folder.png");
        // The directory carries a .png name, so only the not-a-file check can refuse it.
        dir.mkdirs();
        assertEquals(context.getString(R.string.param_error_isnotfile), upload(dir.getPath()).getMessage().getValue());
        File gif = Photos.make("still.gif", 100, 100);
        assertEquals(context.getString(R.string.param_error_format), upload(gif.getPath()).getMessage().getValue());
    }

    @Test
    public void filesTheServerCantTakeAsTheyAreAreFixedAndSentAgain() throws Exception {
        Server.login("13900000072");
        // 1005: a side out of range is rescaled.
        assertNotNull(upload(Photos.make("wide.png", 2600, 300).getPath()).getResultUrl().getValue());
        assertNotNull(upload(Photos.make("thin.png", 200, 20).getPath()).getResultUrl().getValue());
        // A short side scaled up reaches its limit, though 97 * (100 / 97) is a little under 100.
        assertNotNull(cartoon().run(Photos.make("short.png", 300, 97)).result.get());
        // The same short photo goes through the beauty job, not only the cartoon job.
        assertNotNull(beauty().run(Photos.make("short.png", 300, 97)).result.get());
        // 1006: a format not sent as it is goes as PNG.
        assertNotNull(upload(Photos.make("scan.tif", 120, 100).getPath()).getResultUrl().getValue());
        // 1004: a file over 3 MB is compressed.
        File big = new File(ApplicationProvider.<Context>getApplicationContext().getCacheDir(), "big.png");
        // A valid PNG is followed by 3 MB + 10 bytes of seeded noise, so the file starts as a real
        // picture yet exceeds 3 MB. Seed 1 makes the bytes repeatable.
        byte[] noise = new byte[3 * 1024 * 1024 + 10];
        new Random(1).nextBytes(noise);
        byte[] png = java.nio.file.Files.readAllBytes(Photos.make("seed.png", 1200, 900).toPath());
        try (FileOutputStream out = new FileOutputStream(big)) {
            out.write(png);
            out.write(noise);
        }
        assertNotNull(upload(big.getPath()).getResultUrl().getValue());
    }

    @Test
    public void sidesThatNoScaleBringsWithinTheLimitsAreRefusedOnce() throws Exception {
        Server.login("13900000078");
        Context context = ApplicationProvider.getApplicationContext();
        // At 6000 by 20 the sides differ 300 to 1, which the test treats as a shape no single
        // scale fixes.
        File strip = Photos.make("strip.png", 6000, 20);
        for (Job job : Arrays.asList(faceRepair(), beauty(), cartoon(), colour())) {
            // Every job must post the size message and leave its result null.
            assertEquals(context.getString(R.string.param_error_size), job.run(strip).message.get());
            assertNull(job.result.get());
        }
    }

    private static FaceRepairUploadActivity uploadScreen(File photo) {
        Intent intent = new Intent().putExtra("imgpath", photo.getPath());
        FaceRepairUploadActivity activity = Robolectric.buildActivity(FaceRepairUploadActivity.class, intent).setup().get();
        // Clears the recorded last click time, so this confirm click is not measured against an
        // earlier one.
        ClickThrottle.INSTANCE.setLastClickTime(0);
        activity.findViewById(R.id.face_repair_upload_comfim_repair_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void tooFewCoinsShowsTheTipWhoseOkOpensBuyCoins() throws Exception {
        String phone = "13900000073";
        Server.login(phone);
        server.setCoins(phone, 5);
        FaceRepairUploadActivity activity = uploadScreen(Photos.make("few.png", 200, 200));
        // With only 5 coins, the confirm click must lead to a fragment tagged "coninstips".
        Server.await(() -> activity.getSupportFragmentManager().findFragmentByTag("coninstips") != null);
        Fragment tips = activity.getSupportFragmentManager().findFragmentByTag("coninstips");
        assertTrue(tips instanceof TipsDilog);
        ((TipsDilog) tips).getDialog().findViewById(R.id.tips_agree_btn).performClick();
        assertEquals(BuyCoinsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Nothing is charged; the balance stays at 5.
        assertEquals(Integer.valueOf(5), server.coinsOf(phone));
    }

    @Test
    public void theTipStillWorksOnAScreenRecreatedWhileItShowed() throws Exception {
        String phone = "13900000077";
        Server.login(phone);
        server.setCoins(phone, 5);
        Intent intent = new Intent().putExtra("imgpath", Photos.make("turned.png", 200, 200).getPath());
        ActivityController<FaceRepairUploadActivity> screen = Robolectric.buildActivity(FaceRepairUploadActivity.class, intent).setup();
        ClickThrottle.INSTANCE.setLastClickTime(0);
        screen.get().findViewById(R.id.face_repair_upload_comfim_repair_btn).performClick();
        Server.await(() -> screen.get().getSupportFragmentManager().findFragmentByTag("coninstips") != null);
        // The screen is recreated while the tip is showing.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        long tips = screen.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof TipsDilog).count();
        // Exactly one TipsDilog must exist after the recreate, and its OK on the new instance must
        // still open BuyCoinsActivity.
        assertEquals(1, tips);
        ((TipsDilog) screen.get().getSupportFragmentManager().findFragmentByTag("coninstips")).getDialog().findViewById(R.id.tips_agree_btn).performClick();
        assertEquals(BuyCoinsActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelAfterTenSecondsStopsTheJob() throws Exception {
        String phone = "13900000074";
        Server.login(phone);
        // hold keeps the server from answering; the finally block releases it even if an assertion
        // fails, so later requests are not left hanging.
        server.hold();
        try {
            FaceRepairUploadActivity activity = uploadScreen(Photos.make("slow.png", 200, 200));
            // The clock is advanced only once status 0 is reached.
            Server.await(() -> Integer.valueOf(0).equals(activity.uploadViewModel.getStatus().getValue()));
            // Advancing the main looper by 10 seconds runs the delayed work that shows the loading
            // dialog's cancel button.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            View cancel = activity.loadingDialog.getDialog().findViewById(R.id.cancel_button);
            assertEquals(View.VISIBLE, cancel.getVisibility());
            cancel.performClick();
            // After the click, status must reach 9 and the cancel_done toast must show.
            Server.await(() -> Integer.valueOf(9).equals(activity.uploadViewModel.getStatus().getValue()));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(activity.getString(R.string.cancel_done), ShadowToast.getTextOfLatestToast());
        } finally {
            server.release();
        }
        // The server still reports 20 coins after the cancel, so the job was not charged.
        assertEquals(Integer.valueOf(20), server.coinsOf(phone));
    }

    @Test
    public void cancelWhileARewrittenPictureIsSavedStopsTheJob() throws Exception {
        String phone = "13900000076";
        Server.login(phone);
        FaceRepairUploadVM vm = new FaceRepairUploadVM();
        // A 1100 by 1000 noise picture is rewritten before sending, and the wait targets its save
        // inside ScaleCallback.onSuccess.
        vm.upload(Photos.noise("noise.png", 1100, 1000).getPath(), ApplicationProvider.getApplicationContext());
        cancelWhileSaving(ScaleCallback.class, "onSuccess", vm::cancel, vm.getStatus()::getValue);
        assertNull(vm.getResultUrl().getValue());
        // After the cancel settles, the result is null and getCancelled reads false.
        assertFalse(vm.getCancelled());
        // Pictures whose long side is over each job's limit, rescaled in the view model's own callback.
        Job[] jobs = {faceRepair(), beauty(), cartoon(), colour()};
        File wide = Photos.noise("wide.png", 2600, 300);
        // Pictures pair with jobs by index: wide serves face repair and cartoon, wider serves
        // beauty, and widest serves colour. Each is cancelled inside that model's onCheckFailed.
        File[] pictures = {wide, Photos.noise("wider.png", 5200, 150), wide, Photos.noise("widest.png", 3200, 300)};
        for (int i = 0; i < jobs.length; i++) {
            jobs[i].upload.accept(pictures[i].getPath());
            cancelWhileSaving(jobs[i].model, "onCheckFailed", jobs[i].cancel, jobs[i].status);
            assertNull(jobs[i].result.get());
        }
        // Five cancelled jobs leave the server balance at 20.
        assertEquals(Integer.valueOf(20), server.coinsOf(phone));
    }

    /** Cancels while a thread saves a picture in the method, then waits for the job to settle. */
    private static void cancelWhileSaving(Class<?> in, String method, Runnable cancel, Supplier<Integer> status)
            throws InterruptedException {
        // Polls until some thread is inside ImageUtils.save under the named method, then cancels
        // at that moment.
        Server.await(() -> saving(in, method));
        cancel.run();
        // The cast gives access to the pool's active thread count.
        ThreadPoolExecutor background = (ThreadPoolExecutor) BackgroundExecutor.INSTANCE.getExecutor();
        // Waits until the save has ended and no pool thread is busy.
        Server.await(() -> !saving(in, method) && background.getActiveCount() == 0);
        // An upload that follows the save would have started by now.
        Thread.sleep(300);
        // The check runs again after the pause, to catch work started late.
        Server.await(() -> background.getActiveCount() == 0);
        // A job cancelled during the save must settle with status 9.
        assertEquals(Integer.valueOf(9), status.get());
    }

    /** True while a thread is in ImageUtils.save under the method of the class (or its inner classes). */
    private static boolean saving(Class<?> in, String method) {
        // Both frames must appear in the same stack, so a save on another path, or the method
        // without a save, does not match. startsWith also accepts inner classes whose names begin
        // with the class name.
        return Thread.getAllStackTraces().values().stream().anyMatch(stack ->
                Arrays.stream(stack).anyMatch(frame -> frame.getClassName().equals(ImageUtils.class.getName())
                        && frame.getMethodName().equals("save"))
                && Arrays.stream(stack).anyMatch(frame -> frame.getClassName().startsWith(in.getName())
                        && frame.getMethodName().equals(method)));
    }

    @Test
    public void staleLoginLeadsToTheLoginScreen() throws Exception {
        Server.login("13900000075");
        // Replaces the authorization header with "stale" after login, so the confirm must end in a
        // LoginActivity start.
        HeaderManager.Companion.getInstance().addHeader("authorization", "stale");
        FaceRepairUploadActivity activity = uploadScreen(Photos.make("stale.png", 200, 200));
        Server.await(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // Clears the user data once the login screen has been seen.
        NxzApp.Companion.getInstance().clearUserData();
    }
}

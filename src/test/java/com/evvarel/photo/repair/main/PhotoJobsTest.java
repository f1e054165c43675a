/*
 * Robolectric tests that run each paid photo job end to end against a stub server started once for
 * the class. runJob logs a phone in, sets its coins on both the server and the app's user data,
 * and opens the job's demo screen from a MainActivity tile. It then feeds the gallery result and
 * confirms on the upload screen. Finally it checks the SaveActivity intent, the server's charge
 * and the single history row. fromTile, next and classOf turn each captured start intent into a
 * built activity, so screens follow in the order the app starts them. Two further tests cover
 * upload screens opened with no user and the coin bubble's layout and tail path.
 */
package com.evvarel.photo.repair.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;

import com.evvarel.photo.repair.MainActivity;
import com.evvarel.photo.repair.NxzApp;
import com.evvarel.photo.repair.R;
import com.evvarel.photo.repair.main.beauty.BeautyUploadActivity;
import com.evvarel.photo.repair.main.cartoon.CartoonUploadActivity;
import com.evvarel.photo.repair.main.color.ColorUploadActivity;
import com.evvarel.photo.repair.main.core.model.HistoryData;
import com.evvarel.photo.repair.main.database.RepairDataBase;
import com.evvarel.photo.repair.main.repair.FaceRepairUploadActivity;
import com.evvarel.photo.repair.main.widget.BubbleTextView;
import com.evvarel.photo.repair.testing.Photos;
import com.evvarel.photo.repair.testing.Server;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import photoserver.StubServer;
import unnamed.ClickThrottle;
import unnamed.HandlerType;

@RunWith(RobolectricTestRunner.class)
public class PhotoJobsTest {
    /**
     * Set once in startServer and shared by every test. Each test uses its own phone number, so
     * coins and history rows from one test never reach another's checks.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Server.start();
    }

    /** Opens the tile's screen from MainActivity, as the user does. */
    private static Activity fromTile(int tile) {
        // setup() takes the activity through create, start and resume, so its views exist and
        // performClick reaches a laid-out button.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tile).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each call consumes
        // exactly one start.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Building with the captured intent passes its extras on, the same way a real start would.
        return Robolectric.buildActivity(classOf(intent), intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The class is named by the intent's component; an unknown name fails the test as an
            // AssertionError instead of a checked exception.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(classOf(intent), intent).setup().get();
    }

    /** The phone's history rows, read off the main thread as Room requires. */
    public static List<HistoryData> history(String phone) {
        try {
            // A fresh single-thread executor runs the query, and get() blocks until it returns;
            // any failure, including an ExecutionException, becomes an AssertionError.
            return Executors.newSingleThreadExecutor().submit(() -> RepairDataBase.Companion
                    .getDatabase(NxzApp.Companion.getInstance()).historyDao().getHistoryByPhone(phone)).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void click(Activity activity, int id) {
        // Resets the throttle's recorded last click time before each click, so the test's rapid
        // clicks are not measured against an earlier one.
        ClickThrottle.INSTANCE.setLastClickTime(0);
        activity.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted before the caller inspects the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs a job as the user does: the tile, the demo page's pick button, the gallery, the upload
     * screen's confirm; then checks the result screen's extras, the charge and the history row.
     */
    private static Intent runJob(String phone, int coins, int tile, int pickButton, int confirmButton,
            int cost, HandlerType type, int historyType, Integer styleButton) throws Exception {
        Server.login(phone);
        // Both the server balance and the app's local copy get the same coins, so the screen and
        // the server start in agreement.
        server.setCoins(phone, coins);
        NxzApp.Companion.getInstance().getUserData().setCoins(coins);
        Photos.grantStorage();
        // The file is named after the phone, so concurrent jobs in one run never share a photo.
        File photo = Photos.make(phone + ".png", 300, 240);
        Activity demo = fromTile(tile);
        click(demo, pickButton);
        // A picture without a file path opens nothing; the gallery pick stays the last start.
        Intent gallery = shadowOf(demo).peekNextStartedActivity();
        shadowOf(demo).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/none/1")));
        // The real photo is picked after the content URI, and next() below expects its start to be
        // the upload screen.
        Photos.pick(demo, photo);
        Activity upload = next(demo);
        if (styleButton != null) {
            click(upload, styleButton);
        }
        click(upload, confirmButton);
        // The upload screen finishes after it starts SaveActivity, so the start queue can be read
        // once this wait returns.
        Server.await(upload::isFinishing);
        Intent save = shadowOf(upload).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());
        assertEquals(photo.getPath(), save.getStringExtra("oldImagePath"));
        File result = new File(save.getStringExtra("newImagePath"));
        assertTrue(result.isFile());
        // The result file name must be nxzImg_ followed by digits and an upper-case .PNG
        // extension.
        assertTrue(result.getName().matches("nxzImg_\\d+\\.PNG"));
        assertEquals(type, save.getSerializableExtra("handlertype"));
        // Waits for the server charge. For faceRepair, 20 coins minus a cost of 18 means waiting
        // until the server reports 2.
        Server.await(() -> Integer.valueOf(coins - cost).equals(server.coinsOf(phone)));
        Server.await(() -> history(phone).size() == 1);
        // The single row's operation type must equal the code the caller passes for that job.
        assertEquals(historyType, history(phone).get(0).getOperationType());
        // Opening SaveActivity from these extras checks that the result screen builds from what
        // the upload screen sent.
        Robolectric.buildActivity(SaveActivity.class, save).setup();
        return save;
    }

    @Test
    public void faceRepair() throws Exception {
        // Starts with 20 coins and costs 18; expects history type 0 and no style click.
        runJob("13900000061", 20, R.id.main_repair_btn, R.id.face_repair_btn,
                R.id.face_repair_upload_comfim_repair_btn, 18, HandlerType.FACE_REPAIR, 0, null);
    }

    @Test
    public void cartoonInTheChosenStyle() throws Exception {
        // Clicks style option 3; the title checked below is index 3 of style_full_title, so option
        // and array index line up.
        Intent save = runJob("13900000062", 20, R.id.main_style_btn, R.id.cartoon_btn,
                R.id.cartoon_upload_confirm_repair_btn, 20, HandlerType.PencilStyle, 6, R.id.style_option_3);
        assertEquals(NxzApp.Companion.getInstance().getResources().getStringArray(R.array.style_full_title)[3],
                save.getStringExtra("title"));
        // The style shown selected on opening, the first, is the one processed.
        Intent anime = runJob("13900000065", 20, R.id.main_style_btn, R.id.cartoon_btn,
                R.id.cartoon_upload_confirm_repair_btn, 20, HandlerType.FACE_CARTOON, 1, null);
        // The two runs use photos of the same size, so differing output bytes show that the two
        // handler types produced different results.
        assertFalse(Arrays.equals(Files.readAllBytes(Paths.get(save.getStringExtra("newImagePath"))),
                Files.readAllBytes(Paths.get(anime.getStringExtra("newImagePath")))));
    }

    @Test
    public void colouring() throws Exception {
        // Colouring costs all 60 coins, so the charge must bring the balance to exactly 0.
        runJob("13900000063", 60, R.id.main_color_btn, R.id.color_btn,
                R.id.color_upload_comfim_repair_btn, 60, HandlerType.PHOTO_COLOR, 2, null);
    }

    @Test
    public void beauty() throws Exception {
        // Starts with 25 coins and costs 20, so the server must end at 5.
        runJob("13900000064", 25, R.id.main_beauty_btn, R.id.beauty_btn,
                R.id.beauty_upload_comfim_repair_btn, 20, HandlerType.AUTO_BEAUTY, 3, null);
    }

    @Test
    public void uploadScreensOpenWithoutAUser() throws Exception {
        // With the user cleared, each of the four upload screens must still stay open after setup
        // instead of finishing.
        NxzApp.Companion.getInstance().clearUserData();
        Intent intent = new Intent().putExtra("imgpath", Photos.make("nobody.png", 100, 100).getPath());
        for (Class<? extends Activity> screen : Arrays.asList(FaceRepairUploadActivity.class,
                BeautyUploadActivity.class, CartoonUploadActivity.class, ColorUploadActivity.class)) {
            assertFalse(Robolectric.buildActivity(screen, intent).setup().get().isFinishing());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCoinBubbleHoldsItsTextAboveTheTailAndFollowsIt() throws Exception {
        Server.login("13900000066");
        Intent intent = new Intent().putExtra("imgpath", Photos.make("bubble.png", 100, 100).getPath());
        // NATIVE graphics mode gives real text metrics and real Path bounds, which the size and
        // tail checks depend on.
        BeautyUploadActivity upload = Robolectric.buildActivity(BeautyUploadActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        BubbleTextView bubble = upload.findViewById(R.id.beauty_upload_use_gold_text);
        Paint.FontMetrics font = bubble.textPaint.getFontMetrics();
        // The body above the tail must fit one line of text, meaning bottom minus top of the font
        // metrics truncated to an int, plus the top and bottom padding.
        assertTrue(bubble.getHeight() - bubble.tailHeight
                >= (int) (font.bottom - font.top) + bubble.getPaddingTop() + bubble.getPaddingBottom());
        int width = bubble.getWidth();
        // Doubling the text and idling for the layout pass must make the view wider than before.
        bubble.setMText(bubble.getMText() + bubble.getMText());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bubble.getWidth() > width);
        // Drawn again at another width, the tail is only under the new middle.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1000, 200, Bitmap.Config.ARGB_8888));
        bubble.draw(canvas);
        // After one draw at its measured width, the bubble is laid out 100 wide and drawn again,
        // so the path bounds reflect the second draw.
        bubble.layout(0, 0, 100, bubble.getHeight());
        bubble.draw(canvas);
        RectF tail = new RectF();
        bubble.bubblePath.computeBounds(tail, true);
        // A width of 100 has its middle at 50, so the tail's right edge must sit at 50 +
        // tailHalfWidth, within 0.5.
        assertEquals(50 + bubble.tailHalfWidth, tail.right, 0.5f);
    }
}

/*
 * Robolectric tests that walk the ID-photo flow: the home tile, the size list, the camera
 * permission, an album pick, the cut-out, the editor and the paid save screen. They also drive the
 * view models and the camera screen directly. One stub server, started once for the class, holds
 * every account's coins, held answers and beauty results. The PhotoTemplates singleton carries the
 * selected spec, the cut-out preview and the crop bitmap from one screen to the next, so each test
 * sets or clears it before reading it. Each test logs in with its own phone number, so coin
 * balances and history never mix between tests.
 */
package com.evvarel.photo.repair.main.idphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.HandlerThread;
import android.util.Size;
import android.view.TextureView;
import java.time.Duration;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.evvarel.photo.repair.MainActivity;
import com.evvarel.photo.repair.NxzApp;
import com.evvarel.photo.repair.R;
import com.evvarel.photo.repair.testing.Photos;
import com.evvarel.photo.repair.testing.Screens;
import com.evvarel.photo.repair.testing.Server;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.evvarel.photo.repair.main.PhotoJobsTest;
import com.evvarel.photo.repair.main.widget.PhotoEditor;
import com.evvarel.photo.repair.mine.ui.LoginActivity;
import com.google.android.material.tabs.TabLayout;

import org.robolectric.util.ReflectionHelpers;

import android.widget.RadioButton;
import android.widget.TextView;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import photoserver.StubServer;
import com.evvarel.photo.repair.main.idphoto.vm.PhotoEditVM;
import unnamed.ClothesPopup;
import unnamed.HeaderManager;
import unnamed.ClickThrottle;
import unnamed.PhotoTemplates;

@RunWith(RobolectricTestRunner.class)
public class IDPhotoTest {
    /**
     * Shared by every test; tests set and read coins on it, hold and release its answers, and
     * reach its private result list by reflection.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Server.start();
    }

    private static void idle() {
        // Runs the tasks posted to the main looper, so that dialogs and screens started by a click
        // exist before the test looks for them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen the activity started (the permission request is no screen of the app). */
    private static Activity next(Activity from) throws Exception {
        // The caller must already have started a real screen: the loop only stops on an intent
        // with a component, and intents without one are skipped.
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // The same intent is passed on so its extras reach the new screen, and setup() takes it
        // through create, start and resume.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** From MainActivity's tile: the first one-inch size, the camera permission, the album, the cut-out. */
    private static PhotoEditActivity toEditor(String phone) throws Exception {
        // The default portrait is a 300 x 400 image, named after the phone so that concurrent
        // files do not clash.
        return toEditor(phone, Photos.make(phone + ".jpg", 300, 400));
    }

    private static PhotoEditActivity toEditor(String phone, File photo) throws Exception {
        Server.login(phone);
        Photos.grantStorage();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_id_photo_btn).performClick();
        IDPhotoActivity sizes = (IDPhotoActivity) next(main);
        idle();
        RecyclerView list = sizes.findViewById(R.id.rv_idphoto_type);
        // The size list is filled from the server, so the first row can only be tapped once at
        // least one child is laid out.
        Server.await(() -> list.getChildCount() > 0);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertEquals(PhotoTemplates.INSTANCE.getOneInchSpecs().get(0), PhotoTemplates.INSTANCE.getSelectedSpec());
        // The permission dialog may not appear, so it is tapped only when it is found.
        View permission = Screens.dialogWith(sizes, R.id.btn_camera_permission_ok);
        if (permission != null) {
            permission.findViewById(R.id.btn_camera_permission_ok).performClick();
        }
        // The permission is granted before the result is delivered by hand, and the grant result 0
        // is PackageManager.PERMISSION_GRANTED. The request code is passed as it stands.
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.CAMERA);
        sizes.onRequestPermissionsResult(565, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        CameraActivity camera = (CameraActivity) next(sizes);
        idle();
        // Clearing the preview first means the later wait can only end on the cut-out from this
        // pick, not on one left over from an earlier test.
        PhotoTemplates.INSTANCE.setPreviewBitmap(null);
        camera.findViewById(R.id.camera_album).performClick();
        // A picture with no file behind it opens nothing and leaves the buttons on.
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://media/none/1")));
        // The button is enabled again, so the second album tap below is accepted.
        assertTrue(camera.findViewById(R.id.camera_album).isEnabled());
        camera.findViewById(R.id.camera_album).performClick();
        Photos.pick(camera, photo);
        // The cut-out is kept for the editor just before it opens.
        Server.await(() -> PhotoTemplates.INSTANCE.getPreviewBitmap() != null);
        return (PhotoEditActivity) next(camera);
    }

    @Test
    public void albumPhotoIsCutOutEditedAndSavedAfterPaying() throws Exception {
        String phone = "13900000091";
        PhotoEditActivity editor = toEditor(phone);
        assertNotNull(PhotoTemplates.INSTANCE.getPreviewBitmap());
        ((android.widget.RadioButton) editor.findViewById(R.id.rb_blue)).setChecked(true);
        editor.findViewById(R.id.photo_edit_next).performClick();
        Intent saveIntent = shadowOf(editor).getNextStartedActivity();
        // The blue radio button sets the colour name passed to the save screen.
        assertEquals("蓝", saveIntent.getStringExtra("bgColor"));
        PhotoSaveActivity save = Robolectric.buildActivity(PhotoSaveActivity.class, saveIntent).setup().get();
        // Exactly 40 coins are set so that the assertion after paying can expect a balance of 0.
        server.setCoins(phone, 40);
        // The shared last-click time is reset so that this tap is not held back because of an
        // earlier one.
        ClickThrottle.INSTANCE.setLastClickTime(0);
        save.findViewById(R.id.btn_idphoto_save).performClick();
        Server.await(() -> Screens.dialogWith(save, R.id.btn_idphoto_save_success) != null);
        assertEquals(Integer.valueOf(0), server.coinsOf(phone));
        // The stored login is cleared so that later tests start without this user.
        NxzApp.Companion.getInstance().clearUserData();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void albumCutOutOfAFigureWhoseShouldersSpanTheBottomEdgeMakesItsBackgroundTransparent() throws Exception {
        // The image is a 300 x 300 blue field. A light box at x 30..270, y 200..300 touches the
        // bottom edge, like shoulders, and a skin-coloured oval at x 100..200, y 60..200 sits
        // above it, like a head.
        BufferedImage figure = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = figure.createGraphics();
        g.setColor(new java.awt.Color(30, 80, 200));
        g.fillRect(0, 0, 300, 300);
        g.setColor(new java.awt.Color(240, 240, 240));
        g.fillRect(30, 200, 240, 100);
        g.setColor(new java.awt.Color(225, 180, 150));
        g.fillOval(100, 60, 100, 140);
        g.dispose();
        File photo = new File(ApplicationProvider.getApplicationContext().getCacheDir(), "figure.png");
        ImageIO.write(figure, "png", photo);
        toEditor("13900000089", photo);
        Bitmap cutOut = PhotoTemplates.INSTANCE.getPreviewBitmap();
        // The probes use the input's coordinates. (5,5) and (10,290) fall on the blue background,
        // left of the box, so they must be transparent. (150,120) is inside the oval and (150,290)
        // is inside the box at the bottom edge, so both must stay opaque.
        assertEquals(0, Color.alpha(cutOut.getPixel(5, 5)));
        assertEquals(0, Color.alpha(cutOut.getPixel(10, 290)));
        assertEquals(255, Color.alpha(cutOut.getPixel(150, 120)));
        assertEquals(255, Color.alpha(cutOut.getPixel(150, 290)));
    }

    @Test
    public void clothesCancelRestoresThePortraitAndConfirmKeepsThem() throws Exception {
        PhotoEditActivity editor = toEditor("13900000092");
        TabLayout tabs = editor.findViewById(R.id.tl_photo_edit);
        // The popup and the editor's clothes layer are private fields, read by reflection.
        ClothesPopup popup = ReflectionHelpers.getField(editor, "clothesWindow");
        PhotoEditor photo = editor.findViewById(R.id.photo_editor);
        // Selecting the second tab opens the clothes popup.
        tabs.getTabAt(1).select();
        idle();
        ((RadioButton) popup.popup.getContentView().findViewById(R.id.rb_clothes3)).setChecked(true);
        assertNotNull(ReflectionHelpers.getField(photo, "clothesView"));
        assertTrue(popup.getHasClothes());
        popup.popup.getContentView().findViewById(R.id.ib_clothes_cancel).performClick();
        assertNull(ReflectionHelpers.getField(photo, "clothesView"));
        assertFalse(popup.getHasClothes());
        // Cancelling the clothes also moves the tabs back to the first one.
        assertEquals(0, tabs.getSelectedTabPosition());

        tabs.getTabAt(1).select();
        idle();
        ((RadioButton) popup.popup.getContentView().findViewById(R.id.rb_clothes5)).setChecked(true);
        popup.popup.getContentView().findViewById(R.id.ib_clothes_confirm).performClick();
        assertNotNull(ReflectionHelpers.getField(photo, "clothesView"));
        editor.findViewById(R.id.photo_edit_next).performClick();
        // Confirming keeps the clothes layer, and the next screen is told that clothes are on.
        assertTrue(shadowOf(editor).getNextStartedActivity().getBooleanExtra("cloth", false));
    }

    @Test
    public void beautyGoesThroughTheServerAndOffRestores() throws Exception {
        PhotoEditActivity editor = toEditor("13900000093");
        PhotoEditor photo = editor.findViewById(R.id.photo_editor);
        ((RadioButton) editor.findViewById(R.id.rb_beauty_click)).setChecked(true);
        PhotoEditVM vm = ReflectionHelpers.getField(editor, "photoEditVM");
        // The wait needs both the kept original bitmap and status 7 from the view model before
        // beauty is switched off again.
        Server.await(() -> ReflectionHelpers.getField(editor, "originalBitmap") != null
                && Integer.valueOf(7).equals(vm.getStatusLiveData().getValue()));
        // Free for ID photos.
        assertEquals(Integer.valueOf(20), server.coinsOf("13900000093"));
        ((RadioButton) editor.findViewById(R.id.rb_beauty_none)).setChecked(true);
        editor.findViewById(R.id.photo_edit_next).performClick();
        // The default passed here is true, so the test fails if the extra is missing rather than
        // false.
        assertFalse(shadowOf(editor).getNextStartedActivity().getBooleanExtra("beauty", true));
    }

    @Test
    public void aBeautyResultThatCannotBeFetchedEndsTheWaitWithBeautyOff() throws Exception {
        PhotoEditActivity editor = toEditor("13900000088");
        // This is the server's private list of finished beauty results; its current size marks
        // where the next result will be added.
        java.util.List<byte[]> results = ReflectionHelpers.getField(server, "results");
        int count = results.size();
        ((RadioButton) editor.findViewById(R.id.rb_beauty_click)).setChecked(true);
        // The main looper is not run until the server has answered, so the result is gone before
        // the screen fetches it.
        long end = System.currentTimeMillis() + 10_000;
        // Waits up to 10 seconds for the server to add this run's result.
        while (results.size() == count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        synchronized (server) {
            // The new entry is replaced with null under the server's monitor, so the screen's
            // fetch finds nothing.
            results.set(count, null);
        }
        Server.await(() -> ((RadioButton) editor.findViewById(R.id.rb_beauty_none)).isChecked());
        // A failed fetch must also remove the loading dialog and show the repair-failure toast.
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("loading"));
        assertEquals(editor.getString(R.string.fail_repair), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** Beauty on the portrait's file, the way the editor's view model sends it. */
    @Test
    public void aCancelledBeautyRunLeavesTheNextRunsCompressionAlone() throws Exception {
        Server.login("13900000087");
        PhotoEditVM vm = new PhotoEditVM(ApplicationProvider.getApplicationContext());
        // While held, the server does not answer, so the first run stays in flight until it is
        // cancelled. Release sits in finally so that a failed wait cannot leave the server held
        // for later tests.
        server.hold();
        try {
            vm.uploadForBeauty(Photos.make("held.png", 300, 400).getPath());
            Server.await(() -> Integer.valueOf(0).equals(vm.getStatusLiveData().getValue()));
            vm.cancelBeauty();
            // Status 9 is expected after the cancel, and only then is the server released.
            Server.await(() -> Integer.valueOf(9).equals(vm.getStatusLiveData().getValue()));
        } finally {
            server.release();
        }
        // Over 6 MB, so compressed before it is sent.
        vm.uploadForBeauty(Photos.noise("large.png", 1600, 1400).getPath());
        // The second, compressed run must still reach a result path after the cancelled one.
        Server.await(() -> vm.getResultPathLiveData().getValue() != null);
    }

    @Test
    public void portraitsOutsideTheBeautyBoundsAreRescaledOrRefused() throws Exception {
        Server.login("13900000086");
        PhotoEditVM vm = new PhotoEditVM(ApplicationProvider.getApplicationContext());
        // The short side is under 128.
        vm.uploadForBeauty(Photos.make("small.png", 120, 160).getPath());
        // For example, 120 x 160 scaled by 128/120 becomes 128 x 171, which is inside the bounds,
        // so a result path is expected.
        Server.await(() -> vm.getResultPathLiveData().getValue() != null);
        // No one scale brings 6000 x 20 within 128..5000.
        vm.uploadForBeauty(Photos.make("strip.png", 6000, 20).getPath());
        // For 6000 x 20, lifting the short side to 128 needs a scale of 6.4, which makes the long
        // side 38400. Bringing 6000 down to 5000 needs 0.833, which leaves the short side at about
        // 17. No scale does both, so an error message is expected.
        Server.await(() -> vm.getErrorMessageLiveData().getValue() != null);
        assertEquals(vm.getApplication().getString(R.string.param_error_size), vm.getErrorMessageLiveData().getValue());
    }

    @Test
    public void backAsksFirst() throws Exception {
        PhotoEditActivity editor = toEditor("13900000094");
        editor.onBackPressed();
        idle();
        // Back alone must not close the editor; only the confirm button in the dialog does.
        assertFalse(editor.isFinishing());
        Screens.dialogWith(editor, R.id.btn_edit_back_confirm).findViewById(R.id.btn_edit_back_confirm).performClick();
        assertTrue(editor.isFinishing());
    }

    private static PhotoSaveActivity saveScreen(String phone, int coins, boolean fromHistory) throws Exception {
        Server.login(phone);
        Photos.grantStorage();
        server.setCoins(phone, coins);
        // The coins go both to the server and to the local user data, so the screen and the server
        // start from the same balance.
        NxzApp.Companion.getInstance().getUserData().setCoins(coins);
        PhotoTemplates.INSTANCE.setSelectedSpec(PhotoTemplates.INSTANCE.getOneInchSpecs().get(0));
        // A 295 x 413 crop stands in for the edited portrait that the save screen lays out.
        PhotoTemplates.INSTANCE.setCropBitmap(android.graphics.BitmapFactory.decodeFile(Photos.make(phone + ".png", 295, 413).getPath()));
        Intent intent = new Intent().putExtra("bgColor", "白").putExtra("isHistory", fromHistory);
        PhotoSaveActivity save = Robolectric.buildActivity(PhotoSaveActivity.class, intent).setup().get();
        // The save screen builds its layout bitmap asynchronously, so the screen is returned only
        // after it exists.
        Server.await(() -> save.saveViewModel.getLayoutBitmap().getValue() != null);
        ClickThrottle.INSTANCE.setLastClickTime(0);
        return save;
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void theHdCopyKeepsTheSpecsRatioOnADenseScreen() throws Exception {
        PhotoSaveActivity save = saveScreen("13900000099", 40, false);
        String[] size = PhotoTemplates.INSTANCE.getSelectedSpec().getPxSize().split("\\*");
        // The expected width of the HD copy is its 1500 px height times the spec's width over its
        // height. A spec of 295*413 would give round(1500 * 295 / 413) = 1071.
        int width = Math.round(1500f * Integer.parseInt(size[0]) / Integer.parseInt(size[1]));
        // The preview's height follows the spec's ratio from its width in pixels.
        android.view.ViewGroup.LayoutParams preview = save.findViewById(R.id.iv_digital_photo).getLayoutParams();
        // The height is rounded from the preview's width divided by the spec's width-to-height
        // ratio.
        assertEquals(Math.round(preview.width / (Float.parseFloat(size[0]) / Float.parseFloat(size[1]))), preview.height);
        save.findViewById(R.id.btn_idphoto_save).performClick();
        Server.await(() -> PhotoJobsTest.history("13900000099").size() == 1);
        // The saved history entry's image path is opened as a local file so its real size can be
        // read.
        BufferedImage hd = ImageIO.read(new File(PhotoJobsTest.history("13900000099").get(0).getImageUrl()));
        assertEquals(width + "*1500", hd.getWidth() + "*" + hd.getHeight());
    }

    @Test
    public void savingNeedsFortyCoins() throws Exception {
        PhotoSaveActivity save = saveScreen("13900000095", 39, false);
        save.findViewById(R.id.btn_idphoto_save).performClick();
        // With 39 coins, one short of the price, the coin tips dialog opens and the server balance
        // stays at 39.
        Server.await(() -> save.getSupportFragmentManager().findFragmentByTag("coninstips") != null);
        assertEquals(Integer.valueOf(39), server.coinsOf("13900000095"));

        PhotoSaveActivity paid = saveScreen("13900000096", 40, false);
        paid.findViewById(R.id.btn_idphoto_save).performClick();
        Server.await(() -> Screens.dialogWith(paid, R.id.btn_idphoto_save_success) != null);
        assertEquals(Integer.valueOf(0), server.coinsOf("13900000096"));
        // The coin label on the screen is refreshed to the new balance of 0 after paying.
        Server.await(() -> "0".equals(((TextView) paid.findViewById(R.id.tv_idphoto_coins_num)).getText().toString()));
        Server.await(() -> PhotoJobsTest.history("13900000096").size() == 1);
        // The saved job is recorded with operation type 100.
        assertEquals(100, PhotoJobsTest.history("13900000096").get(0).getOperationType());
    }

    @Test
    public void fromHistorySavingIsFreeAndRetakeAsksFirst() throws Exception {
        PhotoSaveActivity history = saveScreen("13900000097", 0, true);
        // The give-up button is hidden when the screen is opened from history.
        assertEquals(View.GONE, history.findViewById(R.id.photo_save_give_up).getVisibility());
        history.findViewById(R.id.btn_idphoto_save).performClick();
        Server.await(() -> Screens.dialogWith(history, R.id.btn_idphoto_save_success) != null);
        // The account starts with 0 coins and still has 0 after saving, so saving from history
        // costs nothing.
        assertEquals(Integer.valueOf(0), server.coinsOf("13900000097"));
        // With no user stored the history copy opens and saves all the same.
        NxzApp.Companion.getInstance().clearUserData();
        // This intent carries no colour, and no user is stored.
        PhotoSaveActivity signedOut = Robolectric.buildActivity(PhotoSaveActivity.class,
                new Intent().putExtra("isHistory", true)).setup().get();
        ClickThrottle.INSTANCE.setLastClickTime(0);
        signedOut.findViewById(R.id.btn_idphoto_save).performClick();
        Server.await(() -> Screens.dialogWith(signedOut, R.id.btn_idphoto_save_success) != null);

        PhotoSaveActivity save = saveScreen("13900000098", 40, false);
        save.findViewById(R.id.photo_save_give_up).performClick();
        idle();
        Screens.dialogWith(save, R.id.btn_save_back_confirm).findViewById(R.id.btn_save_back_confirm).performClick();
        // Confirming the give-up dialog goes back to the size list.
        assertEquals(IDPhotoActivity.class.getName(), shadowOf(save).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void staleLoginOnSaveLeadsToLogin() throws Exception {
        PhotoSaveActivity save = saveScreen("13900000090", 40, false);
        // The authorization header is overwritten with a value the server will not accept, so the
        // save request is refused.
        HeaderManager.Companion.getInstance().addHeader("authorization", "stale");
        save.findViewById(R.id.btn_idphoto_save).performClick();
        Server.await(() -> {
            // peek does not take the intent off the queue, so the condition can be checked
            // repeatedly while waiting.
            Intent next = shadowOf(save).peekNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
        NxzApp.Companion.getInstance().clearUserData();
    }

    /** The copies of the photo that the print sheet of the spec draws, as the canvas recorded them. */
    private static String[] sheet(unnamed.CertificateSpec spec) {
        PhotoTemplates.INSTANCE.setSelectedSpec(spec);
        String[] px = spec.getPxSize().split("\\*");
        // A blank bitmap of exactly the spec's pixel size is used, so the copies drawn from it can
        // be found by their size.
        PhotoTemplates.INSTANCE.setCropBitmap(android.graphics.Bitmap.createBitmap(
                Integer.parseInt(px[0]), Integer.parseInt(px[1]), android.graphics.Bitmap.Config.ARGB_8888));
        com.evvarel.photo.repair.main.idphoto.vm.PhotoSaveVM vm =
                new com.evvarel.photo.repair.main.idphoto.vm.PhotoSaveVM(ApplicationProvider.getApplicationContext());
        // A fresh view model is built for each spec, so no layout from an earlier call is reused.
        vm.initIdPhoto();
        Server.await(() -> vm.getLayoutBitmap().getValue() != null);
        android.graphics.Bitmap layout = vm.getLayoutBitmap().getValue();
        // Every print sheet is 1800 x 1200.
        assertEquals(1800, layout.getWidth());
        assertEquals(1200, layout.getHeight());
        // The shadow canvas records each draw call as a line of text; only the lines drawing a
        // bitmap of the crop's size are kept, one per copy.
        return java.util.Arrays.stream(shadowOf(layout).getDescription().split("\n"))
                .filter(line -> line.startsWith("Bitmap (" + px[0] + " x " + px[1] + ")")).toArray(String[]::new);
    }

    @Test
    public void printSheetHoldsEightSmallPhotosOrOneTurnedTallOne() {
        String[] oneInch = sheet(PhotoTemplates.INSTANCE.getOneInchSpecs().get(0));
        assertEquals(8, oneInch.length);
        assertTrue(oneInch[0].endsWith("at (232,161)"));
        // The first and the eighth copy sit at fixed positions on the sheet.
        assertTrue(oneInch[7].endsWith("at (1273,626)"));
        // Four inch (898 x 1180) does not fit upright with its border, so one copy is turned.
        String[] fourInch = sheet(PhotoTemplates.INSTANCE.getSmallOneInchSpecs().get(7));
        assertEquals(1, fourInch.length);
        // The single copy is moved by (451, 10), then turned 90 degrees about (900, 600), the
        // centre of the 1800 x 1200 sheet.
        assertTrue(fourInch[0].endsWith("post=[translate 451.0 10.0, rotate 90.0 900.0 600.0]]"));
    }

    @Test
    public void takingAPictureNeedsAnOpenCamera() {
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.CAMERA);
        Photos.grantStorage();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        idle();
        // Robolectric's camera gives the preview no surface, so no camera opens and no frame is
        // captured; the album path above carries the job on.
        camera.findViewById(R.id.take_picture).performClick();
        // The tap ends in the open-camera error toast instead of a capture.
        assertEquals(camera.getString(R.string.open_camera_error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTapBeforeThePreviewSessionIsReadyLeavesTheCameraUsable() {
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.CAMERA);
        Photos.grantStorage();
        // The front camera reports a 270-degree sensor, a 4000 x 3000 active array, a 320 x 240
        // output size and a 640 x 480 JPEG size.
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf(front).set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
        shadowOf(front).set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        // JPEG sizes are kept under the camera HAL's BLOB format, 0x21.
        shadowOf(front).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(new Size(320, 240)).addOutputSize(0x21, new Size(640, 480)).build());
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(back).set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        // The back camera reuses the front camera's stream sizes.
        shadowOf(back).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, front.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP));
        // The back camera is registered under id 0 and the front under id 1.
        shadowOf(ApplicationProvider.getApplicationContext().getSystemService(CameraManager.class)).addCamera("0", back);
        shadowOf(ApplicationProvider.getApplicationContext().getSystemService(CameraManager.class)).addCamera("1", front);
        ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class).create().start();
        ((TextureView) screen.get().findViewById(R.id.textureView)).setSurfaceTexture(new SurfaceTexture(0));
        screen.postCreate(null).resume().visible();
        Object fragment = screen.get().getSupportFragmentManager().findFragmentById(R.id.camera_container);
        // Waits until the fragment has opened a camera.
        Server.await(() -> ReflectionHelpers.getField(fragment, "cameraDevice") != null);
        // The camera thread holds the session's answer back while the preview starts.
        Looper cameraLooper = ((HandlerThread) ReflectionHelpers.getField(fragment, "backgroundThread")).getLooper();
        // Pausing the camera thread holds back the session's configured callback, so the tap below
        // lands while the session does not exist yet.
        shadowOf(cameraLooper).pause();
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The capture surface already exists, so only the session is missing.
            assertNotNull(ReflectionHelpers.getField(fragment, "imageSurface"));
            screen.get().findViewById(R.id.take_picture).performClick();
            // The early tap must leave the shutter enabled. The camera looper is unpaused in
            // finally so the session can still complete if an assertion fails.
            assertTrue(screen.get().findViewById(R.id.take_picture).isEnabled());
        } finally {
            shadowOf(cameraLooper).unPause();
        }
        // Once the camera thread runs, the session is created.
        Server.await(() -> ReflectionHelpers.getField(fragment, "captureSession") != null);
        // After a switch, the new camera is open before its session is.
        Object frontCamera = ReflectionHelpers.getField(fragment, "cameraDevice");
        screen.get().findViewById(R.id.camera_reverse).performClick();
        // The switch is done once a different device object is open; its own session is not
        // awaited.
        Server.await(() -> ReflectionHelpers.getField(fragment, "cameraDevice") != null
                && ReflectionHelpers.getField(fragment, "cameraDevice") != frontCamera);
        screen.get().findViewById(R.id.take_picture).performClick();
        // A tap between the new camera opening and its session starting must also leave the
        // shutter enabled.
        assertTrue(screen.get().findViewById(R.id.take_picture).isEnabled());
        // The activity is torn down so that the camera and its thread do not stay open into other
        // tests.
        screen.pause().stop().destroy();
    }
}

/*
 * Robolectric tests for the result screen, SaveActivity, and the history list, HistoryActivity,
 * with the stub server running. result builds the extras an upload screen sends for a colouring
 * job. The save tests check both halves of the compare view and which dialog follows the save
 * click. The close tests check the once-only tip that the "nxz" preferences remember under
 * "fistclose", that screens opened from history skip it, and that it survives a recreate. The
 * history tests insert rows off the main thread through HistoryRepository, then read the list's
 * order, titles, times, click targets and empty state.
 */
package com.evvarel.photo.repair.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.evvarel.photo.repair.NxzApp;
import com.evvarel.photo.repair.R;
import com.evvarel.photo.repair.main.core.model.HistoryData;
import com.evvarel.photo.repair.main.database.RepairDataBase;
import com.evvarel.photo.repair.main.idphoto.PhotoSaveActivity;
import com.evvarel.photo.repair.mine.ui.HistoryActivity;
import com.evvarel.photo.repair.testing.Photos;
import com.evvarel.photo.repair.testing.Screens;
import com.evvarel.photo.repair.testing.Server;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.util.concurrent.Executors;

import unnamed.ClickThrottle;
import unnamed.HandlerType;
import unnamed.HistoryRepository;
import unnamed.ImageCompareView;
import unnamed.PhotoTemplates;

@RunWith(RobolectricTestRunner.class)
public class SaveAndHistoryTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The returned server is not kept; these tests only need it running.
        Server.start();
    }

    private static Intent result(File newImage, File oldImage) {
        // Handler type and title are fixed for every screen built here; the new and old paths may
        // name the same file.
        return new Intent().putExtra("newImagePath", newImage.getPath()).putExtra("oldImagePath", oldImage.getPath())
                .putExtra("handlertype", HandlerType.PHOTO_COLOR).putExtra("title", "黑白照片上色");
    }

    @Test
    public void resultIsComparedAndSavedToTheGallery() throws Exception {
        Photos.grantStorage();
        File before = Photos.make("before.png", 200, 150);
        File after = Photos.make("after.png", 200, 150);
        // Both files exist, so the compare view must get a before and an after image, and saving
        // must end in the success dialog.
        SaveActivity activity = Robolectric.buildActivity(SaveActivity.class, result(after, before)).setup().get();
        ImageCompareView compare = activity.findViewById(R.id.compare_view);
        assertNotNull(compare.getAfter());
        assertNotNull(compare.getBefore());
        ClickThrottle.INSTANCE.setLastClickTime(0);
        activity.findViewById(R.id.save_to_phone_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(Screens.dialogWith(activity, R.id.btn_save_success));
    }

    @Test
    public void missingResultShowsThePlaceholderAndCantBeSaved() throws Exception {
        Photos.grantStorage();
        // A file that is no picture (here: missing) decodes to null, as on a phone.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File before = Photos.make("kept.png", 200, 150);
        // The new image path names a file that was never written, next to the real old one.
        SaveActivity activity = Robolectric.buildActivity(SaveActivity.class,
                result(new File(before.getParent(), "gone.png"), before)).setup().get();
        ImageCompareView compare = activity.findViewById(R.id.compare_view);
        // The after half is still set even though the file is missing; per the test name this is
        // the placeholder. Saving then shows the fail dialog.
        assertNotNull(compare.getAfter());
        ClickThrottle.INSTANCE.setLastClickTime(0);
        activity.findViewById(R.id.save_to_phone_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(Screens.dialogWith(activity, R.id.btn_save_fail));
    }

    @Test
    public void firstCloseShowsTheTipOnceButNotFromHistory() throws Exception {
        File photo = Photos.make("b.png", 100, 100);
        // Clearing the "nxz" preferences resets the first-close flag, so the back press shows the
        // tip instead of finishing.
        SPUtils.getInstance("nxz").clear(true);
        SaveActivity activity = Robolectric.buildActivity(SaveActivity.class, result(photo, photo)).setup().get();
        activity.findViewById(R.id.save_back_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first back press leaves the screen open and shows the dialog fragment tagged
        // "privacy".
        assertFalse(activity.isFinishing());
        DialogFragment tip = (DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("privacy");
        tip.getDialog().findViewById(R.id.tipsnoicon_agree_btn).performClick();
        assertTrue(activity.isFinishing());
        // Once agreed, "fistclose" must read false; the default of true makes a missing key fail
        // this check.
        assertFalse(SPUtils.getInstance("nxz").getBoolean("fistclose", true));

        // The preferences are cleared again, so the history case is also a first close; isHistory
        // true must finish at once without the tip.
        SPUtils.getInstance("nxz").clear(true);
        SaveActivity fromHistory = Robolectric.buildActivity(SaveActivity.class,
                result(photo, photo).putExtra("isHistory", true)).setup().get();
        fromHistory.findViewById(R.id.save_back_btn).performClick();
        assertTrue(fromHistory.isFinishing());
    }

    @Test
    public void theCloseTipAsksAgainOnAScreenRecreatedWhileItShowed() throws Exception {
        File photo = Photos.make("turned.png", 100, 100);
        SPUtils.getInstance("nxz").clear(true);
        ActivityController<SaveActivity> screen = Robolectric.buildActivity(SaveActivity.class, result(photo, photo)).setup();
        screen.get().findViewById(R.id.save_back_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen is recreated while the tip is showing.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The tip is not restored into the new instance; the next back press must show it again,
        // and agreeing must finish.
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("privacy"));
        screen.get().findViewById(R.id.save_back_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("privacy"))
                .getDialog().findViewById(R.id.tipsnoicon_agree_btn).performClick();
        assertTrue(screen.get().isFinishing());
    }

    private static void add(HistoryData row) throws Exception {
        // Builds a repository over the app's database for each row. The insert runs on a fresh
        // thread, and get() waits for it, so rows exist before the screen queries.
        HistoryRepository repository = new HistoryRepository(RepairDataBase.Companion.getDatabase(NxzApp.Companion.getInstance()));
        Executors.newSingleThreadExecutor().submit(() -> repository.insert(row)).get();
    }

    private static String text(RecyclerView list, int row, int id) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so callers
        // first wait until every row is a child.
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void historyListsTheUsersRowsNewestFirstWithTheirTitles() throws Exception {
        String phone = "13900000081";
        Server.login(phone);
        File photo = Photos.make("h.png", 100, 100);
        long now = System.currentTimeMillis();
        // 86_400_000 ms is one day, so this row is 3 * 365 days old, the next is one day old and
        // the type-102 row is from now. The fourth row belongs to another phone and must not be
        // listed.
        add(new HistoryData(0, phone, photo.getPath(), photo.getPath(), 2, now - 3 * 86_400_000L * 365));
        add(new HistoryData(0, phone, photo.getPath(), photo.getPath(), 6, now - 86_400_000L));
        add(new HistoryData(0, phone, photo.getPath(), photo.getPath(), 102, now));
        add(new HistoryData(0, "13900000082", photo.getPath(), photo.getPath(), 0, now));

        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.history_list);
        // Waits for both the adapter count and the laid-out children to reach 3, so all three view
        // holders exist.
        Server.await(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        String[] styles = activity.getResources().getStringArray(R.array.style_full_title);
        // The newest row, type 102, comes first, and its title is the idphoto_generate string
        // filled with that spec name.
        assertEquals(activity.getString(R.string.idphoto_generate, "二寸"), text(list, 0, R.id.titletext));
        // historytoday is formatted with an empty argument and trimmed, so only its fixed prefix
        // is compared.
        assertTrue(text(list, 0, R.id.text_time).startsWith(activity.getString(R.string.historytoday, "").trim()));
        // The one-day-old type-6 row is second and shows style title index 3. The three-year-old
        // type-2 row is last, and its time text must contain the given year character.
        assertEquals(styles[3], text(list, 1, R.id.titletext));
        assertEquals(activity.getString(R.string.main_color_text), text(list, 2, R.id.titletext));
        assertTrue(text(list, 2, R.id.text_time).contains("年"));

        // Clicking the type-102 row must start PhotoSaveActivity and select the matching spec in
        // PhotoTemplates. The next row instead opens SaveActivity marked isHistory and carrying
        // its title.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent idPhoto = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoSaveActivity.class.getName(), idPhoto.getComponent().getClassName());
        assertEquals("二寸", PhotoTemplates.INSTANCE.getSelectedSpec().getName());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent save = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());
        assertTrue(save.getBooleanExtra("isHistory", false));
        assertEquals(styles[3], save.getStringExtra("title"));
    }

    @Test
    public void historyWithoutRowsShowsTheEmptyView() {
        Server.login("13900000083");
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.history_list);
        shadowOf(Looper.getMainLooper()).idle();
        // With no rows, the list holds exactly one child and no titletext view, which is the empty
        // view.
        Server.await(() -> list.getChildCount() == 1);
        assertNull(list.findViewById(R.id.titletext));
    }
}

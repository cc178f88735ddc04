/*
 * Robolectric tests drive the user-theme screens end to end: an editor where media is picked into
 * slots and a theme is saved, a slot list that shows the saved themes, and the lock screen that
 * plays the applied one. Each test builds activities through the helpers at the bottom, feeds
 * picked files back as chooser results, and runs the main looper with idle() so posted work has
 * finished before anything is asserted. setUp makes background tasks run inline and drops the
 * settings and database singletons. Within one test the database carries themes from saveTheme to
 * later screens, and the first saved theme is opened as id 1.
 */
package com.fenlebex.reallocker;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenlebex.reallocker.host.HostLoop;
import com.fenlebex.reallocker.host.HostMediaStore;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserThemeTest {
    /**
     * The temporary folder acts as the phone's storage: HostMediaStore puts picked files in its
     * root, and saved paths and sizes are compared against the files there.
     */
    @Rule public TemporaryFolder phone = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() {
        // Running AsyncTask bodies on the calling thread makes loads and saves finish within the
        // click or setup that started them; the two "leaving" tests swap this for a queue to hold
        // the work back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        HostMediaStore.register();
        app = RuntimeEnvironment.getApplication();
        // Nulling both static instances keeps a store built for an earlier test's application from
        // being reused, so every test starts with no themes and default settings.
        LockSettingsStore.sInstance = null;
        VlockDbHelper.instance = null;
    }

    @Test
    public void listShowsSavedThemesCurrentFirstThenNewest() throws Exception {
        // Three saves give themes 1, 2 and 3; reopening theme 1 and pressing save applies Beach.
        // The expected order is therefore the current theme first, then the rest newest first:
        // Beach, Forest, City.
        saveTheme("Beach");
        saveTheme("City");
        saveTheme("Forest");
        openSettings(1).saveBtn.performClick(); // re-opened theme: the button applies it
        idle();

        UserSlotActivity slots = openSlots();
        assertEquals(3, slots.adapter.getCount());
        assertEquals("Beach", rowLabel(slots, 0));
        // Only the current theme's row shows the status icon, so it is checked on row 0, where
        // Beach sits after being applied.
        assertEquals(View.VISIBLE, slots.adapter.getView(0, null, slots.listView).findViewById(R.id.userSlotItemStatusIcon).getVisibility());
        assertEquals("Forest", rowLabel(slots, 1));
        assertEquals("City", rowLabel(slots, 2));
    }

    @Test
    public void saveWithMissingItemsReportsWhichAndSavesNothing() throws Exception {
        // Id -1 opens the editor for a new theme. Only a photo is picked, so the dialog must name
        // the lock-video and menu-video rules but not the photo rule, and nothing may reach the
        // database.
        UserVideoSettingActivity screen = openSettings(-1);
        pick(screen, screen.photoBtn, HostMediaStore.addImage(phone.getRoot(), "p.png"));
        screen.saveBtn.performClick();

        String message = ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(message.contains(app.getString(R.string.select_at_least_one_lock_video)));
        assertTrue(message.contains(app.getString(R.string.select_at_least_one_menu_video)));
        assertFalse(message.contains(app.getString(R.string.select_at_least_one_photo)));
        assertTrue(VlockDbHelper.getInstance(app).loadAllThemes().isEmpty());
    }

    @Test
    public void saveAndReopenShowsTheSameFiles() throws Exception {
        File dir = phone.getRoot();
        UserVideoSettingActivity screen = openSettings(-1);
        // Two photos are picked and the first is deleted through its icon and the delete popup, so
        // only kept.png should be saved alongside the two videos.
        pick(screen, screen.lockOneImage, HostMediaStore.addVideo(dir, "lock.mp4", 1280, 720));
        pick(screen, screen.menuOneImage, HostMediaStore.addVideo(dir, "menu.mp4", 640, 480));
        pick(screen, screen.photoBtn, HostMediaStore.addImage(dir, "removed.png"));
        pick(screen, screen.photoBtn, HostMediaStore.addImage(dir, "kept.png"));
        // Filling the lock slot hides its empty label.
        assertEquals(View.GONE, screen.lockOneEmptyLabel.getVisibility());
        screen.photoIconContainer.getChildAt(0).performClick();
        screen.deletePopup.getContentView().findViewById(R.id.photoDeletePopupDleteBtn).performClick();
        screen.titleEdit.setText("Mine");
        screen.saveBtn.performClick();
        idle();
        // RESULT_OK is the code the list receives on return; the back-from-save test feeds it to
        // the list to trigger a reload.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        ArrayList<ThemeData> saved = VlockDbHelper.getInstance(app).loadAllThemes();
        assertEquals(1, saved.size());
        assertEquals("Mine", saved.get(0).name);
        ArrayList<String> names = new ArrayList<String>();
        // Each saved file is reduced to "videoId:name". The expected set puts the lock video under
        // 0, the single menu video under both 2 and 3, and the photo under 6, four rows in all;
        // the deleted photo must be absent.
        for (ThemeFile file : saved.get(0).files) {
            names.add(file.videoId + ":" + new File(file.fileName).getName());
            // Only the lock video's row is checked for dimensions, against the 1280 by 720 given
            // to addVideo, and for size, against the real file length.
            if (file.videoId == 0) {
                assertEquals(1280, file.videoWidth);
                assertEquals(720, file.videoHeight);
                assertEquals(new File(dir, "lock.mp4").length(), file.fileSize);
            }
        }
        // The list is the failure message, so a mismatch shows what was actually saved.
        assertTrue(names.toString(), names.contains("0:lock.mp4") && names.contains("2:menu.mp4")
                && names.contains("3:menu.mp4") && names.contains("6:kept.png") && names.size() == 4);

        // Reopening by the stored id must restore the title, the slot paths and the one surviving
        // photo; lockTwoPath stays null because that slot was never filled.
        UserVideoSettingActivity reopened = openSettings(saved.get(0).id);
        assertEquals("Mine", reopened.titleEdit.getText().toString());
        assertEquals(new File(dir, "lock.mp4").getPath(), reopened.lockOnePath);
        assertEquals(new File(dir, "menu.mp4").getPath(), reopened.menuOneShowPath);
        assertNull(reopened.lockTwoPath);
        assertEquals(1, reopened.photoIconContainer.getChildCount());
        assertEquals(new File(dir, "kept.png").getPath(), reopened.photoPaths.get(0));
    }

    @Test
    public void leavingTheEditorBeforeTheThemeLoadsStillShowsItOnReturn() throws Exception {
        saveTheme("Beach");
        // Collecting the runnables instead of running them leaves the editor's load pending while
        // the activity is paused and stopped.
        ArrayList<Runnable> later = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(later::add); // the load has not run yet
        ActivityController<UserVideoSettingActivity> editor = Robolectric.buildActivity(UserVideoSettingActivity.class,
                new Intent(app, UserVideoSettingActivity.class).putExtra("themeID", 1)).setup();
        editor.pause().stop(); // e.g. the picker opens over it
        // The held work runs only while the activity is stopped; after the restart the title must
        // show and the progress bar be gone, so a result that lands while stopped is not lost.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (Runnable r : later) r.run();
        editor.restart().start().resume();
        idle();
        assertEquals("Beach", editor.get().titleEdit.getText().toString());
        assertEquals(View.GONE, editor.get().progressBar.getVisibility());
    }

    @Test
    public void leavingTheListBeforeItLoadsStillShowsItOnReturn() throws Exception {
        saveTheme("Beach");
        ArrayList<Runnable> later = new ArrayList<Runnable>();
        // Same sequence for the list: its load finishes while stopped, and on return the loading
        // flag must be clear and the saved row shown.
        ShadowPausedAsyncTask.overrideExecutor(later::add);
        ActivityController<UserSlotActivity> list = Robolectric.buildActivity(UserSlotActivity.class).setup();
        list.pause().stop();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (Runnable r : later) r.run();
        list.restart().start().resume();
        idle();
        assertFalse(list.get().loading);
        assertEquals("Beach", rowLabel(list.get(), 0));
    }

    @Test
    public void deleteRemovesTheTheme() throws Exception {
        saveTheme("Beach");
        // Theme 1 is the Beach theme saved just above.
        UserVideoSettingActivity screen = openSettings(1);
        screen.deleteBtn.performClick();
        // Only confirming the dialog's positive button deletes; afterwards the editor must be
        // finishing and the database empty.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(VlockDbHelper.getInstance(app).loadAllThemes().isEmpty());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void headerPositionIsIgnoredAndARowOpensItsTheme() throws Exception {
        saveTheme("Beach");
        UserSlotActivity slots = openSlots();
        // Position 0 is the list header, so clicking it must start no activity.
        slots.listView.performItemClick(slots.headerView, 0, 0);
        assertNull(shadowOf(slots).getNextStartedActivityForResult());

        // Position 1 is the first row after the header. It must open the editor with request code
        // 111, theme id 1, and currentUserTheme true, since saving a new theme also applies it.
        slots.listView.performItemClick(null, 1, 0);
        ShadowActivity.IntentForResult opened = shadowOf(slots).getNextStartedActivityForResult();
        assertEquals(111, opened.requestCode);
        assertEquals(1, opened.intent.getIntExtra("themeID", -1));
        assertTrue(opened.intent.getBooleanExtra("currentUserTheme", false));
    }

    @Test
    public void backFromSaveTheListShowsTheNewTheme() throws Exception {
        UserSlotActivity slots = openSlots();
        // With no themes saved, position 1 still opens the editor; the intent the list sent is
        // reused to build the editor, so the new theme starts from the extras the list chose.
        slots.listView.performItemClick(null, 1, 0);
        ShadowActivity.IntentForResult opened = shadowOf(slots).getNextStartedActivityForResult();
        UserVideoSettingActivity screen = Robolectric.buildActivity(UserVideoSettingActivity.class, opened.intent).setup().get();
        File dir = phone.getRoot();
        pick(screen, screen.lockOneImage, HostMediaStore.addVideo(dir, "lock.mp4", 1280, 720));
        pick(screen, screen.menuOneImage, HostMediaStore.addVideo(dir, "menu.mp4", 640, 480));
        pick(screen, screen.photoBtn, HostMediaStore.addImage(dir, "p.png"));
        screen.titleEdit.setText("Mine");
        screen.saveBtn.performClick();
        idle();
        // The editor's result code is delivered to the list explicitly, as the platform would on
        // return; the list must then reload and show Mine in its first row.
        shadowOf(slots).receiveResult(opened.intent, shadowOf(screen).getResultCode(), null);
        idle();
        assertEquals("Mine", rowLabel(slots, 0));
    }

    @Test
    public void savedMenuPairReachesTheLockScreenChainedBehindItsVideo() throws Exception {
        File dir = phone.getRoot();
        UserVideoSettingActivity screen = openSettings(-1);
        pick(screen, screen.lockOneImage, HostMediaStore.addVideo(dir, "lock.mp4", 1280, 720));
        // Menu slot two takes a pair: menuTwoImage gets the menu video and menuTwoImageTwo the
        // video chained behind it.
        pick(screen, screen.menuTwoImage, HostMediaStore.addVideo(dir, "menu.mp4", 640, 480));
        pick(screen, screen.menuTwoImageTwo, HostMediaStore.addVideo(dir, "close.mp4", 640, 480));
        pick(screen, screen.photoBtn, HostMediaStore.addImage(dir, "p.png"));
        screen.saveBtn.performClick(); // saves and applies
        idle();

        // Clearing earlier starts makes getNextStartedActivity return the activity the splash
        // launches, which becomes the lock screen under test.
        shadowOf(app).clearNextStartedActivities();
        Intent start = new Intent(app, SplashActivity.class).putExtra("intent_start_lock", true).putExtra("intent_screen_on", 1);
        Robolectric.buildActivity(SplashActivity.class, start).setup();
        ActivityController<LockScreenAppActivity> lock = Robolectric.buildActivity(LockScreenAppActivity.class, shadowOf(app).getNextStartedActivity());
        final LockScreenAppActivity a = lock.get();
        a.surfaceWatchdogThread = new Thread(); // holds the phone-speed surface watchdog, as LockScreenTest does
        lock.setup();
        // HostLoop.until returns whether the condition came true, so a lock screen that never gets
        // there fails the assertion.
        assertTrue(HostLoop.until(() -> a.dayMode > 0));
        a.msgHandler.sendEmptyMessage(9);
        assertTrue(HostLoop.until(() -> a.menuVideos != null && a.menuVideos.size() > 0));
        // The lock video must be the only normal video, and the single menu entry must carry
        // close.mp4 as its chained file.
        assertEquals(1, a.normalVideos.size());
        assertEquals("lock.mp4", new File(a.normalVideos.get(0).fileName).getName());
        assertEquals(1, a.menuVideos.size());
        assertEquals("close.mp4", new File(a.menuVideos.get(0).chained.fileName).getName());
        // The lock activity is stopped and destroyed so its work ends with this test.
        lock.pause().stop().destroy();
    }

    @Test
    public void buyingASlotEndsNotBoughtWithTheUnpaidStore() throws Exception {
        // One slot product is stored directly, which makes the list show one add footer.
        ThemeInfo slot = new ThemeInfo();
        slot.group = "reallocker.slot01";
        slot.title = "Slot";
        ArrayList<ThemeInfo> slotIaps = new ArrayList<ThemeInfo>();
        slotIaps.add(slot);
        VlockDbHelper.getInstance(app).saveSlotIaps(slotIaps);

        UserSlotActivity slots = openSlots();
        assertEquals(1, slots.listView.getFooterViewsCount());
        // Pressing add with the unpaid store must not leave the slot at status 2; the adapter
        // keeps one row and loading ends.
        slots.footerView.findViewById(R.id.slotFooterAddBtn).performClick();
        idle();

        assertNotEquals(2, VlockDbHelper.getInstance(app).loadSlotIaps()[0].status);
        assertEquals(1, slots.adapter.getCount());
        assertFalse(slots.loading);
    }

    /**
     * saveTheme stores a minimal theme that passes the save checks: one lock video, one menu video
     * in slot two and one photo. File names come from the theme name, so repeated calls never
     * collide in the shared folder.
     */
    private void saveTheme(String name) throws Exception {
        File dir = phone.getRoot();
        UserVideoSettingActivity screen = openSettings(-1);
        pick(screen, screen.lockOneImage, HostMediaStore.addVideo(dir, name + ".mp4", 1280, 720));
        pick(screen, screen.menuTwoImage, HostMediaStore.addVideo(dir, name + "-menu.mp4", 640, 480));
        pick(screen, screen.photoBtn, HostMediaStore.addImage(dir, name + ".png"));
        screen.titleEdit.setText(name);
        screen.saveBtn.performClick();
        idle();
    }

    /** The user taps a slot; the phone's picker answers with the picked file. */
    private void pick(UserVideoSettingActivity screen, View slot, Uri picked) {
        slot.performClick();
        // The app wraps its GET_CONTENT request in a chooser; the inner request under EXTRA_INTENT
        // is checked, and the result is answered to the chooser intent itself.
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        Intent request = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        // The picked Uri travels as the result's data; idle() lets the screen finish handling it
        // before the next pick.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
    }

    /**
     * Pass -1 for a new theme or a saved id to edit one; idle() after setup lets the load apply
     * before the caller reads the fields.
     */
    private UserVideoSettingActivity openSettings(int themeId) {
        Intent intent = new Intent(app, UserVideoSettingActivity.class).putExtra("themeID", themeId);
        UserVideoSettingActivity screen = Robolectric.buildActivity(UserVideoSettingActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    private UserSlotActivity openSlots() {
        UserSlotActivity slots = Robolectric.buildActivity(UserSlotActivity.class).setup().get();
        idle();
        return slots;
    }

    /**
     * Builds a fresh row view for the position from the adapter instead of reading the on-screen
     * list, so no layout pass is needed.
     */
    private static String rowLabel(UserSlotActivity slots, int row) {
        View view = slots.adapter.getView(row, null, slots.listView);
        return ((TextView) view.findViewById(R.id.userSlotItemLabel)).getText().toString();
    }

    /**
     * Runs everything posted to the main looper, including work the app and the host parts post
     * there.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

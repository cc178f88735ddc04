/*
 * Robolectric tests of ThemeGridActivity, StartLockScreen and DownloadMangeService working
 * together. The grid loads the catalogue, and the detail screen reads each theme's state from the
 * bound service and starts downloads, purchases, stops and deletes. The service records the files
 * in VlockDbHelper. setUp resets every static singleton and host replacement, creates one service
 * instance and binds it. runUntil then acts as the system: it hands each startService intent to
 * that same instance, runs the main looper and polls a condition. Most waits end on complete and
 * quiet, so a test goes on only once AsyncTask's pool and the main looper are empty.
 */
package com.fenlebex.reallocker;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;

import com.android.vending.billing.StoreStandIn;
import com.fenlebex.reallocker.host.HostDownloadManager;

import example.themes.ThemeServer;
import com.fenlebex.reallocker.host.HostNetwork;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The theme store through its screens and the download service, with the theme server's
 * in-process replacement, the unpaid store stand-in and the host's DownloadManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostDownloadManager.class, qualifiers = "w360dp-h900dp")
public class ThemeStoreTest {

    private Application app;
    /**
     * The single created service; every start of DownloadMangeService in a test is delivered to
     * this instance.
     */
    private ServiceController<DownloadMangeService> service;
    /**
     * Raised before each startCommand so every start gets a new id.
     */
    private int startId;
    /**
     * Starts of any other service, kept by runUntil; tests check MyService here or expect the list
     * to stay empty.
     */
    private final List<Intent> otherStarts = new ArrayList<Intent>();
    /**
     * Action names of local broadcasts received by the receiver registered in setUp, in arrival
     * order.
     */
    private final List<String> localBroadcasts = new ArrayList<String>();

    @Before
    public void setUp() {
        VlockDbHelper.instance = null;
        LockSettingsStore.sInstance = null;
        // LocalBroadcastManager keeps a static instance; clearing it stops receivers from earlier
        // tests getting this test's broadcasts.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ThemeServer.reset();
        HostNetwork.install();
        HostDownloadManager.reset();
        StoreStandIn.reset();
        // Makes external storage read as mounted for any code that checks its state before writing
        // theme files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        // Creates and binds the service before any screen opens, so the screens' bind calls find
        // it.
        startDownloadService();
        IntentFilter filter = new IntentFilter("com.fenlebex.reallocker.theme.file_download.error");
        filter.addAction("com.fenlebex.reallocker.theme.file.downloadstate.changed");
        // Records only the action, enough for tests to check whether an error or a state change
        // was sent.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                localBroadcasts.add(intent.getAction());
            }
        }, filter);
    }

    // ---- one test per job ----

    @Test
    public void gridShowsTheCatalogueTheServiceFetched() throws Exception {
        ThemeGridActivity grid = openGrid();

        assertEquals(1, VlockDbHelper.getInstance(app).getThemeListFetchDate());
        // Rows are found by theme id: theme 2 is paid, showing the buy label and the sound box,
        // and theme 1 is free, with the box gone.
        ThemeViewHolder paid = row(grid, 2);
        assertEquals("Night City", paid.titleLabel.getText().toString());
        assertEquals("City", paid.categoryLabel.getText().toString());
        assertEquals(app.getString(R.string.buy), paid.priceLabel.getText().toString());
        assertEquals(View.VISIBLE, paid.soundBox.getVisibility());
        final ThemeViewHolder free = row(grid, 1);
        assertEquals(app.getString(R.string.free), free.priceLabel.getText().toString());
        assertEquals(View.GONE, free.soundBox.getVisibility());
        // The photo loads in the background, so the test waits for the drawable instead of
        // asserting it at once.
        runUntil(() -> free.photoView.getDrawable() != null);
    }

    @Test
    public void unpaidStoreLeavesThePaidThemeToBuy() throws Exception {
        ThemeGridActivity grid = openGrid();

        // Waits for the inventory check to set state 2. With no purchase recorded, the item's
        // packageName field is expected to hold the price and iapToken stays null; the price is
        // also stored with its theme id.
        runUntil(() -> grid.themeItemMap.get(2).downloadState == 2);
        assertEquals("$0.99", grid.themeItemMap.get(2).packageName);
        assertNull(grid.themeItemMap.get(2).iapToken);
        ThemeInfo[] iaps = VlockDbHelper.getInstance(app).loadThemeIaps();
        assertEquals(1, iaps.length);
        assertEquals(2, iaps[0].themeId);
        assertEquals("$0.99", iaps[0].price);
    }

    @Test
    public void olderInstalledVersionsAreMarkedAndTheDetailUpdatesThem() throws Exception {
        downloadThroughService(1, "free");
        downloadThroughService(3, "free");
        VlockDbHelper db = VlockDbHelper.getInstance(app);
        for (int themeId : new int[] { 1, 3 }) {   // the server now has a newer version of both
            ThemeData stored = db.loadThemeInfo(themeId);
            // The stored versions are lowered before the grid opens, so the grid's comparison
            // against the catalogue marks both themes with state 10 and shows the update toast.
            stored.version = 0;
            db.saveThemeInfo(stored);
        }

        ThemeGridActivity grid = openGrid();   // the list comes in through ThemeListUpdater
        assertEquals(10, grid.themeItemMap.get(1).downloadState);
        assertEquals(10, grid.themeItemMap.get(3).downloadState);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.update_available)));

        // Only theme 1 is updated through its detail; after reopening, theme 3 still has the mark,
        // so the mark is computed per theme from the stored version.
        StartLockScreen screen = openDetail(click(grid, 1));
        assertEquals(10, screen.themeStatus);
        screen.applyButton.performClick();
        confirm(screen, StartLockScreen.downloadDialogTag);
        runUntil(() -> screen.themeStatus == 3 && quiet());
        assertEquals(1, db.loadThemeInfo(1).version);
        assertTrue(complete(1));
        grid = openGrid();
        assertNotEquals(10, grid.themeItemMap.get(1).downloadState);
        assertEquals(10, grid.themeItemMap.get(3).downloadState);
    }

    @Test
    public void tappingAThemeOpensItsDetailWithItsSku() throws Exception {
        ThemeGridActivity grid = openGrid();

        // The started intent carries the catalogue's theme id, sku, paid flag and sample video URL
        // as extras.
        Intent detail = click(grid, 2);

        assertEquals(StartLockScreen.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("themeID", -1));
        assertEquals("reallocker.theme02", detail.getStringExtra("sku"));
        assertFalse(detail.getBooleanExtra("isFree", true));
        assertEquals("https://themes.example/sample/theme02.mp4", detail.getStringExtra("sampleVideoURL"));
    }

    @Test
    public void previewShowsThePhotoAndTogglesTheVideo() throws Exception {
        StartLockScreen screen = openDetail(1);
        screen.onWindowFocusChanged(true);
        runUntil(() -> screen.previewImage.getDrawable() != null);

        // tap sends raw DOWN and UP events so the view's touch handling runs; each tap swaps the
        // video and the play icon between shown and hidden.
        tap(screen.previewImage);
        assertEquals(View.VISIBLE, screen.videoView.getVisibility());
        assertEquals(View.GONE, screen.playIcon.getVisibility());
        tap(screen.previewImage);
        assertEquals(View.INVISIBLE, screen.videoView.getVisibility());
        assertEquals(View.VISIBLE, screen.playIcon.getVisibility());
    }

    @Test
    public void detailShowsTheDownloadStateFromTheService() throws Exception {
        StartLockScreen free = openDetail(1);
        // A free theme not yet downloaded has state 5 with the download label, apply enabled and
        // stop disabled; an unpaid theme has state 2 with the buy label.
        assertEquals(5, free.themeStatus);
        assertEquals(app.getString(R.string.apply_download), free.applyLabel.getText().toString());
        assertTrue(free.applyButton.isEnabled());
        assertFalse(free.stopButton.isEnabled());

        StartLockScreen paid = openDetail(2);
        assertEquals(2, paid.themeStatus);
        assertEquals(app.getString(R.string.apply_buy), paid.applyLabel.getText().toString());
    }

    @Test
    public void freeThemeDownloadsThroughTheConfirmDialog() throws Exception {
        StartLockScreen screen = openDetail(1);

        screen.applyButton.performClick();
        confirm(screen, StartLockScreen.downloadDialogTag);
        // Waiting for quiet as well as state 3 lets the file and database checks below see the
        // finished writes.
        runUntil(() -> screen.themeStatus == 3 && quiet());

        assertEquals(app.getString(R.string.apply_theme), screen.applyLabel.getText().toString());
        assertEquals(3, VLockUtils.checkThemeExist(app, 1).maxRetries);
        ThemeData saved = VlockDbHelper.getInstance(app).loadThemeInfo(1);
        assertEquals("Morning Lake", saved.name);
        // Theme 1 records four files: the video goes to the themes folder and the images to the
        // private folder.
        assertEquals(4, saved.files.size());
        assertTrue(new File(VLockUtils.getThemesDir(app), "theme01_normal.mp4").exists());
        assertTrue(new File(VLockUtils.getPrivateDir(app), "theme01_01.png").exists());
        assertFalse(localBroadcasts.contains("com.fenlebex.reallocker.theme.file_download.error"));
    }

    @Test
    public void progressReachesTheGridAndTheDetail() throws Exception {
        ThemeGridActivity grid = openGrid();
        Intent open = click(grid, 3);
        StartLockScreen screen = openDetail(open);

        screen.applyButton.performClick();
        confirm(screen, StartLockScreen.downloadDialogTag);
        // The grid and the detail get their progress from the same service, so both must reach
        // state 3 before the status icon is checked.
        runUntil(() -> screen.themeStatus == 3 && grid.themeItemMap.get(3).downloadState == 3 && quiet());

        assertEquals(View.VISIBLE, row(grid, 3).statusIcon.getVisibility());
        // Theme 3's done and total file counts, both zero-padded to two digits.
        assertTrue(screen.downloadStatusDescLabel.getText().toString().startsWith("05 files / 05 files"));
        // Runs one progress update directly; the first and last values, 1500 and 3000, are
        // expected to read as 1 KB and 3 KB.
        new ProgressUpdateTask(new ProgressPollTask(screen), new int[] { 1500, 1, 3000 }).run();
        assertEquals("1 KB / 3 KB", screen.downloadProgressLabel.getText().toString());
    }

    @Test
    public void stopClearsTheThemesDownload() throws Exception {
        StartLockScreen screen = openDetail(1);
        screen.applyButton.performClick();
        confirm(screen, StartLockScreen.downloadDialogTag);
        final DownloadMangeService dms = service.get();
        // Stop is pressed only after the service has registered theme 1's files, so there is a
        // running download to clear.
        runUntil(() -> dms.themeFileMap != null && dms.themeFileMap.containsKey(1));

        screen.stopButton.performClick();
        // Expects state 4 and the clear toast, then waits for the service to drop the theme from
        // runningThemes before checking its maps.
        runUntil(() -> screen.themeStatus == 4 && app.getString(R.string.download_clear_success)
                .equals(ShadowToast.getTextOfLatestToast()));
        runUntil(() -> (dms.runningThemes == null || dms.runningThemes.isEmpty()) && quiet());

        assertFalse(dms.themeFileMap.containsKey(1));
        // themePlayTokens is keyed by the theme id as a string.
        assertFalse(dms.themePlayTokens.containsKey("1"));
        assertEquals(app.getString(R.string.apply_resume), screen.applyLabel.getText().toString());
        assertTrue(localBroadcasts.contains("com.fenlebex.reallocker.theme.file.downloadstate.changed"));
    }

    @Test
    public void deleteRemovesTheDownloadedTheme() throws Exception {
        downloadThroughService(1, "free");
        StartLockScreen screen = openDetail(1);
        assertEquals(3, screen.themeStatus);

        screen.deleteButton.performClick();
        // Deleting asks first, through the notice dialog rather than the download dialog.
        confirm(screen, StartLockScreen.noticeDialogTag);
        runUntil(() -> app.getString(R.string.delete_success).equals(ShadowToast.getTextOfLatestToast()));

        // checkThemeExist gives 5 again, the same value as before any download.
        assertEquals(5, VLockUtils.checkThemeExist(app, 1).maxRetries);
        assertTrue(localBroadcasts.contains("com.fenlebex.reallocker.theme.file.downloadstate.changed"));
    }

    @Test
    public void applySelectsTheDownloadedTheme() throws Exception {
        downloadThroughService(1, "free");
        StartLockScreen screen = openDetail(1);

        // Applying a theme that is already downloaded shows no dialog; the label turns to
        // apply_current and the button is disabled.
        screen.applyButton.performClick();
        runUntil(() -> app.getString(R.string.apply_current).equals(screen.applyLabel.getText().toString()));

        LockSettingsStore prefs = LockSettingsStore.getInstance(app);
        assertEquals(1, prefs.getInt("theme_id", -1));
        // Choosing a store theme also stores using_user_theme as false.
        assertFalse(prefs.getBoolean("using_user_theme", true));
        assertFalse(screen.applyButton.isEnabled());
    }

    @Test
    public void buyingWithTheUnpaidStoreEndsNotBought() throws Exception {
        StartLockScreen screen = openDetail(2);

        screen.applyButton.performClick();
        // busy is set during the click itself; the purchase then runs against the unpaid store and
        // ends with state 2 and no play token.
        assertTrue(screen.busy);
        runUntil(() -> !screen.busy && quiet());

        assertEquals(2, screen.themeStatus);
        assertNull(screen.playToken);
        assertEquals(app.getString(R.string.apply_buy), screen.applyLabel.getText().toString());
    }

    @Test
    public void startButtonTurnsTheLockOnAndOff() throws Exception {
        // A theme id is stored before the grid opens, so the start button is pressed with a theme
        // already chosen.
        LockSettingsStore.getInstance(app).putInt("theme_id", 1);
        ThemeGridActivity grid = openGrid();

        grid.startButton.performClick();
        runUntil(() -> grid.startButton.isSelected());
        assertTrue(LockSettingsStore.getInstance(app).getBoolean("column_enable_service", false));
        // The MyService start is not a download-service start, so runUntil puts it in otherStarts.
        assertEquals(MyService.class.getName(), otherStarts.get(otherStarts.size() - 1).getComponent().getClassName());

        grid.startButton.performClick();
        runUntil(() -> !grid.startButton.isSelected());
        assertFalse(LockSettingsStore.getInstance(app).getBoolean("column_enable_service", true));
    }

    // ---- the rules and branches the jobs rest on ----

    @Test
    public void paidThemeDownloadsWithAPurchaseAndIsRemovedWithoutIt() throws Exception {
        // Records a purchase of theme 2's sku for this app, passing the sku encrypted by
        // AesCipherHelper; the token that comes back is used as the play token.
        String token = StoreStandIn.recordPurchase(app.getPackageName(), "reallocker.theme02",
                AesCipherHelper.encryptText("reallocker.theme02"));
        downloadThroughService(2, token);
        assertEquals(3, VLockUtils.checkThemeExist(app, 2).maxRetries);

        // Once the purchase is cleared, the grid's inventory check removes theme 2's downloaded
        // files, and its state goes back to 5.
        StoreStandIn.reset();
        openGrid();
        runUntil(() -> !complete(2) && quiet());
        assertEquals(5, VLockUtils.checkThemeExist(app, 2).maxRetries);
    }

    @Test
    public void paidThemeWithoutTokenIsNotDownloaded() throws Exception {
        StartLockScreen screen = openDetail(2);
        // Forces state 4, the resume state that stopping leaves; without a play token, resume
        // fails with the toast and no other service is started.
        screen.themeStatus = 4;

        screen.applyButton.performClick();
        confirm(screen, StartLockScreen.downloadDialogTag);
        runUntil(() -> app.getString(R.string.resume_failed).equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(4, screen.themeStatus);
        assertTrue(otherStarts.isEmpty());
    }

    @Test
    public void secondStartOfARunningThemeIsIgnored() throws Exception {
        downloadThroughService(1, "free");
        // once is the number of DOWNLOAD_COMPLETE broadcasts a single theme download sends.
        int once = downloadsCompleted();

        Intent start = startIntent(3, "free");   // theme 3 has the same files as theme 1
        // The same start is sent twice. If both ran, the count would reach three times once;
        // exactly twice once shows that the second start did nothing.
        service.withIntent(start).startCommand(0, ++startId);
        service.withIntent(start).startCommand(0, ++startId);
        runUntil(() -> complete(3) && quiet());

        assertEquals(2 * once, downloadsCompleted());
    }

    @Test
    public void startWithANonNumericThemeIdEndsQuietly() throws Exception {
        downloadThroughService(1, "free");   // theme 1's access token stays in the service's records
        final List<Throwable> crashes = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on background threads land in crashes instead of ending the run; the assert
        // shows the collected list as its message.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // "one" cannot be parsed as a theme id; the rest of the extras match a normal free
            // start.
            service.withIntent(new Intent(app, DownloadMangeService.class).putExtra("themeID", "one")
                    .putExtra("playToken", "free").putExtra("fileNo", "0").putExtra("isFree", true))
                    .startCommand(0, ++startId);
            downloadThroughService(3, "free");   // runs after the start above on the same task queue
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }

        assertTrue(String.valueOf(crashes), crashes.isEmpty());
    }

    @Test
    public void idleServiceStopsItself() throws Exception {
        downloadThroughService(1, "free");

        // Eleven seconds of idle main-looper time with no work leads the service to call stopSelf
        // and clear checkScheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(service.get().checkScheduled);
    }

    @Test
    public void clearMatchesDownloadsByTheIdColumn() throws Exception {
        StartLockScreen screen = openDetail(1);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Queues one download for theme 1 and one for theme 3; clearing for the screen's theme
        // removes only theme 1's, so one pending download is left.
        VLockUtils.enqueueThemeDownload(app, 1, 1, "token", "theme01_normal.mp4");
        VLockUtils.enqueueThemeDownload(app, 3, 1, "token", "theme03_normal.mp4");
        DownloadManager.Query pending = new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_PENDING);

        assertEquals(1, new ClearDownloadTask(screen).removeMatchingDownloads(pending, dm));
        assertEquals(1, dm.query(pending).getCount());
    }

    @Test
    public void archiveWithFoldersIsUnpackedIntoThem() throws Exception {
        File dir = VLockUtils.getPrivateDir(app);
        File zip = new File(dir, "theme09pic.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // A directory entry comes before the file inside it, so the unzip must create pics/ and
        // then write the three bytes there.
        out.putNextEntry(new ZipEntry("pics/"));
        out.putNextEntry(new ZipEntry("pics/theme09_01.png"));
        out.write(new byte[] { 1, 2, 3 });
        out.close();

        assertTrue(VLockUtils.unzipFile(zip.getAbsolutePath(), dir.getAbsolutePath()));
        assertEquals(3, new File(dir, "pics/theme09_01.png").length());
    }

    // ---- host helpers ----

    /** The system's start of the download service, bound as the screens bind it. */
    private void startDownloadService() {
        // Created but not started; starts come later through startCommand.
        service = Robolectric.buildService(DownloadMangeService.class).create();
        // Binding this component returns the same instance's binder, so the screens talk to the
        // service the test starts.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadMangeService.class), service.get().onBind(null));
    }

    /** Runs the main thread and the background work, handing each start of the download service
     *  to the running service as the system would, until done holds. */
    private void runUntil(BooleanSupplier done) throws InterruptedException {
        // A real-time limit of 60 seconds, after which the loop fails with "timed out".
        long deadline = System.currentTimeMillis() + 60000;
        while (true) {
            Intent started;
            // Drains every service start made so far: download-service starts go to the instance,
            // and all others are kept.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if (DownloadMangeService.class.getName().equals(started.getComponent().getClassName()))
                    service.withIntent(started).startCommand(0, ++startId);
                else
                    otherStarts.add(started);
            }
            // Runs posted main-thread work, including AsyncTask results, before the condition is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // The short real sleep gives AsyncTask threads and download threads time to progress
            // between rounds.
            Thread.sleep(10);
        }
    }

    /** No app task is running or waiting on the main thread. */
    private boolean quiet() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // True only when the AsyncTask pool has no running task, its queue is empty and the main
        // looper is idle.
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
    }

    private int downloadsCompleted() {
        int count = 0;
        // Counts every DOWNLOAD_COMPLETE broadcast sent during the test, so the number grows
        // across downloads.
        for (Intent sent : shadowOf(app).getBroadcastIntents())
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(sent.getAction()))
                count++;
        return count;
    }

    /** All the theme's files are recorded as downloaded (read without closing the shared store,
     *  which VLockUtils.checkThemeExist does). */
    private boolean complete(int themeId) {
        ThemeData theme = VlockDbHelper.getInstance(app).loadThemeInfo(themeId);
        // A theme with no stored record or no files counts as incomplete, so a wait on complete
        // also covers the service registering the theme.
        if (theme == null || theme.files == null || theme.files.isEmpty())
            return false;
        for (ThemeFile file : theme.files)
            if (file.fileStatus != ThemeFile.STATUS_DOWNLOADED)
                return false;
        return true;
    }

    private ThemeGridActivity openGrid() throws InterruptedException {
        ThemeGridActivity grid = Robolectric.buildActivity(ThemeGridActivity.class).setup().get();
        // The grid is ready once its load task is cleared, three catalogue rows are laid out and
        // storedThemeJson holds one entry.
        runUntil(() -> grid.loadTask == null && grid.themeAdapter != null && grid.themeAdapter.getCount() == 3
                && grid.themeListView.getChildCount() > 0 && grid.storedThemeJson != null
                && grid.storedThemeJson.length() == 1 && quiet());   // the refreshed list's inventory check is done
        return grid;
    }

    private ThemeViewHolder row(ThemeGridActivity grid, int themeId) {
        // Rows are tagged with their theme id, and the view holder sits under a second tag key.
        View view = grid.themeListView.findViewWithTag(themeId);
        assertNotNull("row of theme " + themeId, view);
        return (ThemeViewHolder) view.getTag(R.id.theme_grid_id_data);
    }

    private Intent click(ThemeGridActivity grid, int themeId) {
        // themeKeys gives a theme's list position; the click passes the theme id as the row id.
        int position = grid.themeKeys.indexOf(themeId);
        grid.themeListView.performItemClick(grid.themeListView.getChildAt(position), position, themeId);
        return shadowOf(grid).getNextStartedActivity();
    }

    private StartLockScreen openDetail(int themeId) throws InterruptedException {
        ThemeGridActivity grid = openGrid();
        return openDetail(click(grid, themeId));
    }

    private StartLockScreen openDetail(Intent intent) throws InterruptedException {
        StartLockScreen screen = Robolectric.buildActivity(StartLockScreen.class, intent).setup().get();
        // The detail is ready once its status check has finished and the progress bar is gone, so
        // the state from the service is shown.
        runUntil(() -> screen.checkStatusTask != null && screen.checkStatusTask.getStatus() == AsyncTask.Status.FINISHED
                && screen.progressBar.getVisibility() == View.GONE);
        return screen;
    }

    private void confirm(StartLockScreen screen, String tag) throws InterruptedException {
        // Runs posted work first so the dialog fragment is shown before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private void tap(View view) {
        // Both events share the down time and hit point (1,1); the UP comes 50 ms later.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private Intent startIntent(int themeId, String playToken) {
        // The theme id goes in as a string, which the non-numeric test relies on; isFree is true
        // only for the token "free".
        return new Intent(app, DownloadMangeService.class).putExtra("themeID", String.valueOf(themeId))
                .putExtra("playToken", playToken).putExtra("fileNo", "0").putExtra("isFree", playToken.equals("free"));
    }

    /** Starts the service the way the detail screen does and waits until the theme is complete. */
    private void downloadThroughService(int themeId, String playToken) throws InterruptedException {
        service.withIntent(startIntent(themeId, playToken)).startCommand(0, ++startId);
        runUntil(() -> complete(themeId) && quiet());
    }
}

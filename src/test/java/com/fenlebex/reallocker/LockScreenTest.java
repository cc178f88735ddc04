/*
 * Robolectric tests that drive the lock screen activity along its real launch path. Each test
 * starts SplashActivity with the lock extras, takes the LockScreenAppActivity intent it started
 * from the application's queue, and builds that activity with the surface watchdog held off. The
 * activity works on its own threads, so tests poll with waitFor, which alternates draining the
 * main looper with short real sleeps, before asserting on fields and views. Theme tests first
 * write a ThemeData row through VlockDbHelper and select it in LockSettingsStore, and only then
 * call startLock. The shared controller field lets tearDown close whichever activity a test left
 * running.
 */
package com.fenlebex.reallocker;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lock screen (issue 5, jobs 1-3 and 9-12), started the way SplashActivity starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    private Application app;
    /**
     * Holds the lock screen under test; stateIsSavedAndRestored swaps in the rebuilt activity here
     * so tearDown destroys the live one and not the one already destroyed.
     */
    private ActivityController<LockScreenAppActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Set before any activity starts, so code that checks storage state during startup sees it
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the stores are process singletons holding the previous test's context
        resetStatic(LockSettingsStore.class, "sInstance");
        resetStatic(VlockDbHelper.class, "instance");
    }

    @After
    public void tearDown() {
        // Some tests destroy the activity themselves, and the isDestroyed check avoids a second
        // destroy; controller stays null in videoInfoRoundTrip, which never starts a screen.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    // Job 1: clock and date on the main page, page dots follow the page, battery text
    @Test
    public void showsClockDateAndPageDots() throws Exception {
        final LockScreenAppActivity a = startLock();
        // The clock text is filled in asynchronously, so it is polled until it reads two digits, a
        // colon and two digits, e.g. 09:41.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                TextView time = (TextView) a.findViewById(R.id.textTime);
                return time != null && time.getText().toString().matches("\\d\\d:\\d\\d");
            }
        });
        assertTrue(((TextView) a.findViewById(R.id.textDate)).getText().length() > 0);

        // With smoothScroll false the page changes at once, so one idle is enough for the page
        // listener. On page 2 the third dot is expected hidden and the first dot selected; on page
        // 1 the second dot is selected.
        a.challengePager.setCurrentItem(2, false);
        idle();
        assertEquals(View.GONE, a.pageDot03.getVisibility());
        assertEquals(R.drawable.page_dot_selected, shadowOf(a.pageDot01.getDrawable()).getCreatedFromResId());
        a.challengePager.setCurrentItem(1, false);
        idle();
        assertEquals(R.drawable.page_dot_selected, shadowOf(a.pageDot02.getDrawable()).getCreatedFromResId());

        // A system broadcast sent on the application context reaches the activity's receiver only
        // once the main looper runs, hence the idle before the asserts.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        idle();
        assertEquals(View.VISIBLE, a.statusText.getVisibility());
        assertEquals(app.getString(R.string.status_battery_low), a.statusText.getText().toString());
        assertEquals(2, a.mediaMode);
    }

    // Job 2: a long swipe on the first page unlocks; a short one goes back to the main page
    @Test
    public void swipeOnFirstPageUnlocks() throws Exception {
        LockScreenAppActivity a = startLock();
        a.challengePager.setCurrentItem(0, false);
        idle();
        // A 10 px swipe stays below swipeThreshold, so the pager is expected back on the main
        // page, index 1, with the activity still running.
        swipe(a.challengePager, 10f);
        idle();
        assertFalse(a.isFinishing());
        assertEquals(1, a.challengePager.getCurrentItem());

        a.challengePager.setCurrentItem(0, false);
        idle();
        // Adding 50 px to swipeThreshold puts the swipe past it whatever the threshold is, so this
        // swipe must finish the activity.
        swipe(a.challengePager, a.challengePager.swipeThreshold + 50f);
        idle();
        assertTrue(a.isFinishing());
    }

    // Job 2: dragging the pager towards page 0 moves the lock image with the finger
    @Test
    public void dragShowsLockImage() throws Exception {
        LockScreenAppActivity a = startLock();
        // beginFakeDrag and fakeDragBy use the ViewPager's own drag handling; a positive offset of
        // half the width pulls towards the previous page, which is page 0 from the main page.
        a.challengePager.beginFakeDrag();
        a.challengePager.fakeDragBy(a.challengePager.getWidth() / 2f);
        idle();
        assertEquals(View.VISIBLE, a.lockImageLayout.getVisibility());
        // At half the width dragged, the launcher drawer is expected near alpha 0.5, within 0.05,
        // so the fade follows the drag fraction.
        assertEquals(0.5f, a.launcherScroll.getAlpha(), 0.05f);
    }

    // Job 3: a picture theme from the database is shown when the screen comes back on
    @Test
    public void themePictureFromDatabaseIsShown() throws Exception {
        // A real 40 x 60 PNG is written to the private directory under the name the theme record
        // points at, so the loaded drawable's bitmap width can be checked against 40.
        File picture = new File(VLockUtils.getPrivateDir(app), "back.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Theme 7 holds one 40 x 60 picture whose menu point, 20, 30, is at its centre.
        saveTheme(7, themeFile(1, "back.png", false, 40, 60, 20, 30));

        final LockScreenAppActivity a = startLock();
        // The background before the restart is kept so the wait can tell when it has been
        // replaced.
        final Object standard = a.drawView.background;
        // screen off and on again: playback is asked for 700 ms after the restart
        controller.pause().stop().restart().start().resume();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.drawView.background != standard && a.drawView.background instanceof BitmapDrawable;
            }
        });
        assertEquals(40, ((BitmapDrawable) a.drawView.background).getBitmap().getWidth());
        // the menu point is scaled to the window, not cut to 0 by int division
        assertEquals((int) (a.windowWidth / 2), a.menuX);
    }

    // Job 3: a video theme picks its video and places the menu point on the scaled video
    @Test
    public void themeVideoIsSizedForTheWindow() throws Exception {
        // A 1920 x 1080 video with its menu point at the centre, 960, 540.
        saveTheme(8, themeFile(2, "clip.mp4", true, 1920, 1080, 960, 540));
        final LockScreenAppActivity a = startLock();
        // Message 9 is posted to msgHandler directly, and the test then waits until wallpaperTask
        // has been set.
        a.msgHandler.sendEmptyMessage(9);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.wallpaperTask != null;
            }
        });
        assertEquals(1, a.normalVideos.size());
        assertEquals("clip.mp4", a.wallpaperTask.videoInfo.filePath);
        // With the menu point at the source centre, menuX should be half the scaled video width,
        // whatever the scale.
        assertEquals(a.wallpaperTask.videoInfo.width / 2, a.menuX);
        assertTrue(a.menuY > 0);
    }

    // Job 9: seven idle seconds hide the drawers; the next touch brings them back
    @Test
    public void idleModeHidesDrawersUntilTouched() throws Exception {
        final LockScreenAppActivity a = startLock();
        // Lowered after the activity starts; it is static, so setUp does not put it back for later
        // tests.
        LockScreenAppActivity.idleSeconds = 5;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.idleMode;
            }
        });
        assertEquals(View.INVISIBLE, a.launcherScroll.getVisibility());
        assertEquals(View.INVISIBLE, a.settingScroll.getVisibility());

        long now = SystemClock.uptimeMillis();
        // An ACTION_DOWN on coverBlockView is what ends idle mode. Afterwards the launcher drawer
        // should be VISIBLE again and the settings drawer back at full alpha.
        a.coverBlockView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50f, 50f, 0));
        idle();
        assertFalse(a.idleMode);
        assertEquals(View.VISIBLE, a.launcherScroll.getVisibility());
        assertEquals(1f, a.settingScroll.getAlpha(), 0.01f);
    }

    // Job 10: BACK + VOL UP + VOL DOWN held 1.5 s closes the lock screen when the switch is on
    @Test
    public void hardKeyComboUnlocks() throws Exception {
        // Stored before startLock, so it is in place whenever the activity reads it; keys are
        // pressed only after emergencyEnabled has become true.
        LockSettingsStore.getInstance(app).putBoolean("column_unlock_hardkey", true);
        final LockScreenAppActivity a = startLock();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.emergencyEnabled;
            }
        });
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // Only key downs are sent, and none is released. The real 1.6 s sleep covers work timed on
        // other threads, and idling the main looper by 1.6 s runs any delayed message posted for
        // the 1.5 s hold.
        Thread.sleep(1600);
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        assertTrue(a.isFinishing());
    }

    // Job 10: the combo does nothing while the switch is off
    @Test
    public void hardKeyComboIgnoredWhenOff() throws Exception {
        LockSettingsStore.getInstance(app).putBoolean("column_unlock_hardkey", false);
        final LockScreenAppActivity a = startLock();
        // Waits until the settings load has finished, so the off value has been read before the
        // combo is tried.
        waitForSettings(a);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        Thread.sleep(1600);
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        assertFalse(a.isFinishing());
    }

    // Job 11: an incoming call closes the lock screen and hands over to the service
    @Test
    public void ringingClosesLockScreen() throws Exception {
        LockScreenAppActivity a = startLock();
        // Robolectric's TelephonyManager shadow tells registered listeners about the new call
        // state; one idle lets the activity react.
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, "123");
        idle();
        assertTrue(a.isFinishing());
        // Started services come out in order. Entries from startup are skipped until one carries
        // start_phone_listener true; null means none did.
        Intent service = shadowOf(app).getNextStartedService();
        while (service != null && !service.getBooleanExtra("start_phone_listener", false)) {
            service = shadowOf(app).getNextStartedService();
        }
        assertNotNull(service);
    }

    // The app's finish broadcast (a full-screen alert) closes the lock screen
    @Test
    public void finishBroadcastClosesLockScreen() throws Exception {
        LockScreenAppActivity a = startLock();
        // Sent through LocalBroadcastManager, so only receivers registered with that manager get
        // it; the idle delivers it.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.fenlebex.reallocker.lockscreen.finish"));
        idle();
        assertTrue(a.isFinishing());
    }

    // Job 12: the media lists survive a save and restore
    @Test
    public void stateIsSavedAndRestored() throws Exception {
        ThemeFile file = themeFile(3, "clip.mp4", true, 1920, 1080, 960, 540);
        // Non-default values make a restore tell apart from a fresh load: they are expected back
        // as startTime 4200 and muted true on the VideoInfo.
        file.menuSyncTime = 4200;
        file.isOneshot = true;
        saveTheme(9, file);
        final LockScreenAppActivity a = startLock();
        a.msgHandler.sendEmptyMessage(9);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.normalVideos != null && a.normalVideos.size() == 1;
            }
        });
        Bundle saved = new Bundle();
        // The state is captured before destroy, as the system does before recreating an activity.
        controller.saveInstanceState(saved);
        controller.pause().stop().destroy();

        // Built from the first controller's intent so the new instance gets the same extras.
        ActivityController<LockScreenAppActivity> again =
                Robolectric.buildActivity(LockScreenAppActivity.class, controller.getIntent());
        controller = again;
        final LockScreenAppActivity b = again.get();
        // Like startLock, this must happen after get() but before create runs onCreate, or the
        // watchdog thread starts.
        holdWatchdog(b);
        // create receives the bundle, but restoreInstanceState is called only after the settings
        // load is done, and the lists are checked after that.
        again.create(saved).start();
        waitForSettings(b);
        again.restoreInstanceState(saved);
        // themeId 9 and the video entry come back from the bundle; menuX 960 is the theme file's
        // own menu point, not a window-scaled value.
        assertEquals(9, b.themeId);
        VideoInfo info = b.normalVideos.get(0);
        assertEquals("clip.mp4", info.fileName);
        assertEquals(4200, info.startTime);
        assertTrue(info.muted);
        assertEquals(960, info.menuX);
    }

    // VideoInfo records keep every field, including a chained follow-up video
    @Test
    public void videoInfoRoundTrip() {
        // Needs no activity: serialize then parse must keep each field, with chained written and
        // read back as a nested record.
        VideoInfo info = new VideoInfo();
        info.fileName = "a.mp4";
        info.videoWidth = 640;
        info.startTime = 1500;
        info.muted = true;
        info.chained = new VideoInfo();
        info.chained.fileName = "b.mp4";
        info.chained.loop = true;
        VideoInfo back = VideoInfo.parse(info.serialize());
        assertEquals(640, back.videoWidth);
        assertEquals(1500, back.startTime);
        assertTrue(back.muted);
        assertEquals("b.mp4", back.chained.fileName);
        assertTrue(back.chained.loop);
    }

    // started as SplashActivity starts it; returns once the clock thread has set day or night
    private LockScreenAppActivity startLock() throws Exception {
        // The same extras SplashActivity is launched with for locking; the splash starts the lock
        // screen, and its intent is picked up from the application's started-activity queue.
        Intent lock = new Intent(app, SplashActivity.class).putExtra("intent_start_lock", true)
                .putExtra("intent_screen_on", 1);
        Robolectric.buildActivity(SplashActivity.class, lock).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        controller = Robolectric.buildActivity(LockScreenAppActivity.class, next);
        final LockScreenAppActivity a = controller.get();
        // Must run after controller.get() has made the instance but before setup() runs onCreate.
        holdWatchdog(a);
        controller.setup();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // dayMode above 0 and a non-zero windowWidth show that both the clock thread and
                // the layout have run.
                return a.dayMode > 0 && a.windowWidth > 0;
            }
        });
        return a;
    }

    /**
     * Every type flag is set, so the file fits whichever of normal, day or night the activity asks
     * for; reversePairFilename is an empty string rather than null.
     */
    private static ThemeFile themeFile(int id, String name, boolean video, int w, int h, int menuX, int menuY) {
        ThemeFile f = new ThemeFile();
        f.videoId = id;
        f.fileName = name;
        f.typeNormal = true;
        f.typeDay = true;
        f.typeNight = true;
        f.isVideo = video;
        f.fileStatus = ThemeFile.STATUS_DOWNLOADED;
        f.videoWidth = w;
        f.videoHeight = h;
        f.menuX = menuX;
        f.menuY = menuY;
        f.fileSize = 1000;
        f.reversePairFilename = "";
        return f;
    }

    /**
     * Writes the theme to the database, then selects it by id in the settings store; both must
     * happen before startLock so the activity finds it when it loads its theme.
     */
    private void saveTheme(int id, ThemeFile file) {
        ThemeData theme = new ThemeData();
        theme.id = id;
        theme.name = "theme" + id;
        theme.version = 1;
        theme.files = new ArrayList<ThemeFile>();
        theme.files.add(file);
        VlockDbHelper.getInstance(app).saveThemeInfo(theme);
        LockSettingsStore.getInstance(app).putInt("theme_id", id);
    }

    /**
     * Both events share one downTime. The up comes 100 ms later at the start x plus distance, with
     * no move events between, so the pager sees a single jump.
     */
    private static void swipe(View pager, float distance) {
        long now = SystemClock.uptimeMillis();
        pager.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 100f, 0));
        pager.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10f + distance, 100f, 0));
    }

    /**
     * Runs main-looper work due within the next 100 ms of looper time; no real time passes.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    // The 2 s surface watchdog (DelayedStartTask) assumes a phone's speed; creating the screen on
    // a loaded host can take longer. A thread already in surfaceWatchdogThread keeps onCreate from
    // starting it.
    private static void holdWatchdog(LockScreenAppActivity a) {
        // Any Thread object will do, and it is never started.
        a.surfaceWatchdogThread = new Thread();
    }

    // the settings task ends by setting the keyguard window flag
    private static void waitForSettings(final LockScreenAppActivity a) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return (a.getWindow().getAttributes().flags & 0x400000) != 0;
            }
        });
    }

    // lets the app's own worker threads and tasks run until the condition holds
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 300 rounds of a 100 ms looper idle plus 30 ms of real sleep, about 9 s real and 30
        // s of looper time, before the final assert fails with its message.
        for (int i = 0; i < 300; i++) {
            idle();
            if (condition.call()) return;
            Thread.sleep(30);
        }
        assertTrue("condition not reached", condition.call());
    }

    private static void resetStatic(Class<?> type, String name) throws Exception {
        // getDeclaredField finds fields of that exact class only, private ones included;
        // setAccessible allows the static to be set to null.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}

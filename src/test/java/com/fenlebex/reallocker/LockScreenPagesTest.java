package com.fenlebex.reallocker;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.TreeMap;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lock screen's pages (issue 5, jobs 4, 5, 6 and 8), started the way SplashActivity starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenPagesTest {

    private Application app;
    private ActivityController<LockScreenAppActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the stores are process singletons holding the previous test's context
        resetStatic(LockSettingsStore.class, "sInstance");
        resetStatic(VlockDbHelper.class, "instance");
    }

    @After
    public void tearDown() {
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    // Job 4: a notification shows in the compact list, a tap expands it, a tap on the expanded
    // row opens it
    @Test
    public void notificationListOpensNotification() throws Exception {
        Intent target = new Intent(app, ThemeGridActivity.class);
        NotificationInfo info = bindServiceWith("New message", PendingIntent.getActivity(app, 0, target, PendingIntent.FLAG_IMMUTABLE), null);
        final LockScreenAppActivity a = startLock();
        final MainSectionFragment f = a.pagerAdapter.listFragment;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return f.infoList.getVisibility() == View.VISIBLE && f.infoList.getChildCount() == 1;
            }
        });
        assertEquals("New message", ((TextView) f.infoList.findViewWithTag("text0")).getText().toString());

        f.infoList.performItemClick(f.infoList.getChildAt(0), 0, f.infoList.getItemIdAtPosition(0));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return f.infoList.getAdapter() == f.listAdapter && f.infoList.getChildCount() == 1;
            }
        });
        assertEquals(View.VISIBLE, f.closeButton.getVisibility());

        tap(f.infoList.getChildAt(0));
        assertTrue(a.isFinishing());
        Intent opened = shadowOf(app).getNextStartedActivity();
        while (opened != null && !ThemeGridActivity.class.getName().equals(opened.getComponent().getClassName())) {
            opened = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(opened);
    }

    // Job 4: the close button collapses the expanded list back to the compact one
    @Test
    public void closeButtonCollapsesList() throws Exception {
        bindServiceWith("Missed call", null, null);
        final LockScreenAppActivity a = startLock();
        final MainSectionFragment f = a.pagerAdapter.listFragment;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return f.infoList.getChildCount() == 1;
            }
        });
        f.infoList.performItemClick(f.infoList.getChildAt(0), 0, f.infoList.getItemIdAtPosition(0));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return f.closeButton.isEnabled() && f.infoList.getAdapter() == f.listAdapter;
            }
        });
        f.closeButton.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return f.infoList.getAdapter() == f.infoAdapter && f.timeText.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, f.closeButton.getVisibility());
        assertFalse(a.isFinishing());
    }

    // Job 4: swiping an expanded row sends its delete intent and removes it from the service
    @Test
    public void swipeDismissesNotification() throws Exception {
        PendingIntent delete = PendingIntent.getBroadcast(app, 1, new Intent("test.deleted"), PendingIntent.FLAG_IMMUTABLE);
        final MyService service = bindService();
        NotificationInfo info = addNotification(service, "Old news", null, delete);
        final LockScreenAppActivity a = startLock();
        final MainSectionFragment f = a.pagerAdapter.listFragment;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return f.infoList.getChildCount() == 1;
            }
        });
        f.infoList.performItemClick(f.infoList.getChildAt(0), 0, f.infoList.getItemIdAtPosition(0));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return f.infoList.getAdapter() == f.listAdapter && f.infoList.getChildCount() == 1;
            }
        });
        View row = f.infoList.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200f, 20f, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 100f, 20f, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, 10f, 20f, 0));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return service.getNotifItems().isEmpty();
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !shadowOf(app).getBroadcastIntents().isEmpty()
                        && "test.deleted".equals(shadowOf(app).getBroadcastIntents().get(0).getAction());
            }
        });
        assertFalse(a.isFinishing());
    }

    // Job 5: pulling the settings drawer opens the quick toggles; Wi-Fi, Bluetooth and ringer
    // switch
    @Test
    public void quickTogglesSwitchDeviceStates() throws Exception {
        LockScreenAppActivity a = startLockWithMenuVideo();
        final MainSectionFragment f = a.pagerAdapter.listFragment;
        a.settingScroll.scrollTo(a.settingScroll.snapThreshold + 1, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return f.functionBoxes.get(0).getParent() != null && f.functionBoxes.get(0).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(app.getString(R.string.switch_phone_functino), f.functionLabel.getText().toString());
        idle(2000);

        WifiManager wifi = (WifiManager) app.getSystemService(WifiManager.class);
        boolean wifiBefore = wifi.isWifiEnabled();
        f.functionBoxes.get(0).findViewById(R.id.imageButton).performClick();
        assertEquals(!wifiBefore, wifi.isWifiEnabled());

        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        boolean btBefore = bluetooth.isEnabled();
        f.functionBoxes.get(1).findViewById(R.id.imageButton).performClick();
        assertEquals(!btBefore, bluetooth.isEnabled());

        AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
        View ringer = f.functionBoxes.get(2).findViewById(R.id.imageButton);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        ringer.setTag(R.id.ringer_mode, AudioManager.RINGER_MODE_SILENT);
        ringer.performClick();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        ringer.performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        ringer.performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
    }

    // Job 5: the toggles stay closed while no menu video is playing (picture mode)
    @Test
    public void quickTogglesNeedMenuVideo() throws Exception {
        LockScreenAppActivity a = startLock();
        final MainSectionFragment f = a.pagerAdapter.listFragment;
        a.settingScroll.scrollTo(a.settingScroll.snapThreshold + 1, 0);
        idle(500);
        Thread.sleep(200);
        idle(500);
        assertNull(f.functionBoxes.get(0).getParent());
        assertFalse(f.lock);
    }

    // Job 6: pulling the launcher drawer shows the favourite apps; a tap starts the app
    @Test
    public void quickLaunchStartsFavouriteApp() throws Exception {
        addFavouriteApp("com.example.notes");
        LockScreenAppActivity a = startLockWithMenuVideo();
        final MainSectionFragment f = showLauncherBoxes(a);
        f.luncherBoxes.get(0).findViewById(R.id.imageButton).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals("com.example.notes", started.getComponent().getPackageName());
        assertTrue(a.returnFromOther);
    }

    // Job 6: with a pattern set, the pattern is asked before the app starts
    @Test
    public void quickLaunchAsksPatternFirst() throws Exception {
        addFavouriteApp("com.example.notes");
        LockSettingsStore.getInstance(app).putBoolean("column_pattern", true);
        LockScreenAppActivity a = startLockWithMenuVideo();
        final MainSectionFragment f = showLauncherBoxes(a);
        f.luncherBoxes.get(0).findViewById(R.id.imageButton).performClick();
        idle(100);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNotNull(a.getFragmentManager().findFragmentByTag("pattern_fragment"));
    }

    // Job 8: a tap on the cinema page enters cinema mode, a double tap leaves it
    @Test
    public void cinemaPageTapAndDoubleTap() throws Exception {
        final LockScreenAppActivity a = startLock();
        final QuickLauncherFragment q = cinemaPage(a);

        tap(q.gestureView);
        assertTrue(q.cinemaMode);
        assertTrue(a.challengePager.stopScroll);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !q.animating;
            }
        });

        doubleTap(q.gestureView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !q.animating;
            }
        });
        assertFalse(q.cinemaMode);
        assertFalse(a.challengePager.stopScroll);
    }

    // Job 8: in cinema mode a drag pans the video; outside it the drag is left to the pager
    @Test
    public void cinemaDragPansVideo() throws Exception {
        final LockScreenAppActivity a = startLock();
        final QuickLauncherFragment q = cinemaPage(a);
        a.isWide = true;
        a.videoContainer.getLayoutParams().width = (int) a.windowWidth * 3;
        a.videoContainer.requestLayout();
        idle(100);

        assertFalse(drag(q.gestureView, -200f));

        tap(q.gestureView);
        assertTrue(q.gestureView.rightSwipeFlag);
        assertTrue(drag(q.gestureView, -200f));
        idle(1000);
        assertTrue(a.videoScrollView.getScrollX() > 0);
    }

    // Job 8: the sound drawer opens, unmute raises the volume, mute sets it back to 0
    @Test
    public void soundDrawerMuteAndUnmute() throws Exception {
        final LockScreenAppActivity a = startLock();
        a.soundControlsEnabled = true;
        final QuickLauncherFragment q = cinemaPage(a);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return q.drawerCloseAnimator != null;
            }
        });
        q.soundHandleButton.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return q.soundOnButton.isEnabled();
            }
        });
        AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
        q.volumeSeekbar.setProgress(40);
        q.soundOnButton.performClick();
        assertTrue(q.volumeSeekbar.isEnabled());
        assertEquals(0.4f, a.volume, 0.01f);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        q.soundOffButton.performClick();
        assertEquals(0f, a.volume, 0.01f);
        assertFalse(q.volumeSeekbar.isEnabled());
    }

    // Job 8: the fit/fill button switches the video between fill and fit while in cinema mode
    @Test
    public void fullscreenButtonTogglesFill() throws Exception {
        final LockScreenAppActivity a = startLock();
        a.isWide = true;
        final QuickLauncherFragment q = cinemaPage(a);
        q.fullscreenButton.performClick();
        assertFalse(a.fillMode);

        tap(q.gestureView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !q.animating;
            }
        });
        q.fullscreenButton.performClick();
        assertTrue(a.fillMode);
        assertTrue(q.gestureView.fullscreen);
        q.fullscreenButton.performClick();
        assertFalse(a.fillMode);
    }

    // started as SplashActivity starts it; returns once the pages are built
    private LockScreenAppActivity startLock() throws Exception {
        Intent lock = new Intent(app, SplashActivity.class).putExtra("intent_start_lock", true)
                .putExtra("intent_screen_on", 1);
        Robolectric.buildActivity(SplashActivity.class, lock).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        controller = Robolectric.buildActivity(LockScreenAppActivity.class, next).setup();
        final LockScreenAppActivity a = controller.get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.windowWidth > 0 && a.pagerAdapter.listFragment != null
                        && a.pagerAdapter.listFragment.slideAnimator != null;
            }
        });
        return a;
    }

    // a video theme whose video carries the menu point, playing in video mode
    private LockScreenAppActivity startLockWithMenuVideo() throws Exception {
        ThemeFile f = new ThemeFile();
        f.videoId = 1;
        f.fileName = "menu.mp4";
        f.typeNormal = true;
        f.typeShowMenu = true;
        f.typeDay = true;
        f.typeNight = true;
        f.isVideo = true;
        f.fileStatus = ThemeFile.STATUS_DOWNLOADED;
        f.videoWidth = 1080;
        f.videoHeight = 1920;
        f.menuX = 540;
        f.menuY = 960;
        f.fileSize = 1000;
        f.reversePairFilename = "";
        ThemeInfo2 theme = new ThemeInfo2();
        theme.id = 5;
        theme.name = "theme5";
        theme.version = 1;
        theme.files = new ArrayList<ThemeFile>();
        theme.files.add(f);
        VlockDbHelper.getInstance(app).saveThemeInfo(theme);
        LockSettingsStore.getInstance(app).putInt("theme_id", 5);
        final LockScreenAppActivity a = startLock();
        dbg = new Callable<String>() { public String call() { return "mode=" + a.mediaMode + " menu=" + a.menuVideos + " normal=" + a.normalVideos + " bat=" + a.batteryOk + " theme=" + a.themeId + " items=" + a.itemListU; } };
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.mediaMode == 1 && a.menuVideos != null && a.menuVideos.size() == 1;
            }
        });
        return a;
    }

    private MainSectionFragment showLauncherBoxes(LockScreenAppActivity a) throws Exception {
        final MainSectionFragment f = a.pagerAdapter.listFragment;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return f.luncherBoxes.size() == 1;
            }
        });
        a.launcherScroll.scrollTo(a.launcherScroll.snapThreshold - 1, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return f.luncherBoxes.get(0).getParent() != null && f.luncherBoxes.get(0).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(app.getString(R.string.open_favaroite_app), f.functionLabel.getText().toString());
        idle(2000);
        return f;
    }

    private QuickLauncherFragment cinemaPage(LockScreenAppActivity a) throws Exception {
        a.challengePager.setCurrentItem(2, false);
        final QuickLauncherFragment q = a.pagerAdapter.settingsFragment;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return q != null && q.gestureView != null && q.gestureView.getWidth() > 0 && q.cinemaEnterSet != null;
            }
        });
        return q;
    }

    private void addFavouriteApp(String packageName) {
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(pkg);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(packageName, packageName + ".Main"));
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launch.getComponent());
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launch.getComponent(),
                new android.content.IntentFilter(Intent.ACTION_MAIN));
        ArrayList<String> apps = new ArrayList<String>();
        apps.add(packageName);
        VlockDbHelper.getInstance(app).saveQuickLauncherApps(apps);
    }

    private MyService bindService() {
        MyService service = Robolectric.buildService(MyService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyService.class), service.onBind(null));
        return service;
    }

    private NotificationInfo bindServiceWith(String text, PendingIntent content, PendingIntent delete) {
        return addNotification(bindService(), text, content, delete);
    }

    private static NotificationInfo addNotification(MyService service, String text, PendingIntent content, PendingIntent delete) {
        NotificationInfo info = new NotificationInfo();
        info.notification = new Notification();
        info.notification.tickerText = text;
        info.notification.when = System.currentTimeMillis();
        info.notification.contentIntent = content;
        info.notification.deleteIntent = delete;
        info.appLabel = "Messages";
        info.extraValues = new ArrayList();
        info.status = 2;
        if (service.notifItems == null) service.notifItems = new TreeMap<Integer, NotificationInfo>();
        service.notifItems.put(info.notification.hashCode(), info);
        return info;
    }

    private static void tap(View view) throws Exception {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50f, 50f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50f, 50f, 0));
        idle(ViewConfiguration.getDoubleTapTimeout() + 50);
    }

    private static void doubleTap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50f, 50f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 50f, 50f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now + 80, now + 80, MotionEvent.ACTION_DOWN, 50f, 50f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now + 80, now + 110, MotionEvent.ACTION_UP, 50f, 50f, 0));
        idle(100);
    }

    // returns whether the view took the drag
    private static boolean drag(View view, float dx) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300f, 300f, 0));
        boolean taken = view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 300f + dx / 2, 300f, 0));
        taken |= view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, 300f + dx, 300f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 300f + dx, 300f, 0));
        return taken;
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    // lets the app's own worker threads and tasks run until the condition holds
    static Callable<String> dbg;
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (dbg != null && i % 20 == 0) System.out.println("DBG " + dbg.call());
            idle(100);
            if (condition.call()) return;
            Thread.sleep(30);
        }
        assertTrue("condition not reached", condition.call());
    }

    private static void resetStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}

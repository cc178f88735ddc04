/*
 * Drives the lock screen under Robolectric, launched through the splash screen, and works its
 * pages with real touch events and clicks: the notification list, the quick-toggle and
 * favourite-app drawers, and the cinema page with its sound and fit/fill controls. Each test first
 * seeds state (a bound notification service, stored favourite apps, a stored video theme), then
 * starts the lock through startLock or startLockWithVideo, then asserts on the activity's and
 * fragments' fields. The app also works on its own threads, so every wait goes through waitFor,
 * which alternates pumping the main looper with short real sleeps until a condition holds.
 */
package com.fenlebex.reallocker;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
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
    /**
     * JUnit makes a new test instance per test, so this is null in any test that never starts the
     * lock.
     */
    private ActivityController<LockScreenAppActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Storage reads as mounted before any activity starts, so code that checks the external
        // storage state finds it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the stores are process singletons holding the previous test's context
        resetStatic(LockSettingsStore.class, "sInstance");
        resetStatic(VlockDbHelper.class, "instance");
    }

    @After
    public void tearDown() {
        // Skipped when no lock was started, or when the activity is already destroyed, so the
        // lifecycle is not driven past destroy a second time.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    // Job 4: a notification shows in the compact list, a tap expands it, a tap on the expanded
    // row opens it
    @Test
    public void notificationListOpensNotification() throws Exception {
        Intent target = new Intent(app, ThemeGridActivity.class);
        // The content intent targets ThemeGridActivity so the test can find it among started
        // activities; FLAG_IMMUTABLE gives the PendingIntent an explicit mutability.
        bindServiceWith("New message", PendingIntent.getActivity(app, 0, target, PendingIntent.FLAG_IMMUTABLE), null);
        final LockScreenAppActivity a = startLock();
        final MainSectionFragment f = a.pagerAdapter.listFragment;
        // The compact list fills asynchronously, so the test waits until it is visible and holds
        // exactly the one notification row.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return f.infoList.getVisibility() == View.VISIBLE && f.infoList.getChildCount() == 1;
            }
        });
        // The row's text view is found by the tag "text0", its tag at position 0.
        assertEquals("New message", ((TextView) f.infoList.findViewWithTag("text0")).getText().toString());

        // Going through the list's item-click path; the wait then expects the adapter to switch to
        // listAdapter, the expanded form, still with one row.
        f.infoList.performItemClick(f.infoList.getChildAt(0), 0, f.infoList.getItemIdAtPosition(0));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return f.infoList.getAdapter() == f.listAdapter && f.infoList.getChildCount() == 1;
            }
        });
        assertEquals(View.VISIBLE, f.closeButton.getVisibility());

        // A touch-event tap, not performItemClick, so the expanded row's own touch handling
        // decides to open the notification.
        tap(f.infoList.getChildAt(0));
        assertTrue(a.isFinishing());
        // Started activities queue on the application shadow; the loop drains entries until one
        // targets ThemeGridActivity, skipping other starts, and the assertion fails if none does.
        Intent opened = shadowOf(app).getNextStartedActivity();
        while (opened != null && !ThemeGridActivity.class.getName().equals(opened.getComponent().getClassName())) {
            opened = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(opened);
    }

    // Job 4: the close button collapses the expanded list back to the compact one
    @Test
    public void closeButtonCollapsesList() throws Exception {
        // No content or delete intent, so the only outcome checked is the collapse, and the
        // activity must stay open.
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
                // The close button's enabled state is waited on too, because a click on a disabled
                // button does nothing.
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
        // A broadcast with its own action, "test.deleted", so the delete intent can be picked out
        // from everything else the app broadcasts.
        PendingIntent delete = PendingIntent.getBroadcast(app, 1, new Intent("test.deleted"), PendingIntent.FLAG_IMMUTABLE);
        // The service is bound before the lock starts, so the lock finds the notification on
        // connect; the test keeps the reference to watch its list empty.
        final MyService service = bindService();
        addNotification(service, "Old news", null, delete);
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
        // Leftward swipe at a fixed height: down at x 200, then moves to 100 and 10 within 40 ms,
        // 190 pixels in all, which the test expects the row to take as a dismissal.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200f, 20f, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 100f, 20f, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, 10f, 20f, 0));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return service.getNotifItems().isEmpty();
            }
        });
        // The delete broadcast is waited on separately from the removal, since each is a distinct
        // result of the swipe.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                    if ("test.deleted".equals(sent.getAction())) return true;
                }
                return false;
            }
        });
        assertFalse(a.isFinishing());
        // the last row gone, the list takes the next swipe again
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !f.scrollLock;
            }
        });
    }

    // Job 5: pulling the settings drawer opens the quick toggles; Wi-Fi, Bluetooth, ringer and
    // flashlight switch
    @Test
    public void quickTogglesSwitchDeviceStates() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
        // Starting from silent gives the ringer a known cycle for the three clicks below: normal,
        // vibrate, then silent again.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // The toggles open only while a menu video plays, so this starts with a stored video
        // theme; 1080 by 1920 is a portrait frame.
        final LockScreenAppActivity a = startLockWithVideo(1080, 1920);
        final MainSectionFragment f = a.pagerAdapter.listFragment;
        // One pixel past snapThreshold opens the settings drawer; showLauncherBoxes opens the
        // launcher drawer at one pixel below its own threshold instead.
        a.settingScroll.scrollTo(a.settingScroll.snapThreshold + 1, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return f.functionBoxes.get(0).getParent() != null && f.functionBoxes.get(0).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(app.getString(R.string.switch_phone_functino), f.functionLabel.getText().toString());
        // Two seconds of looper time let posted work and animations run out before any button is
        // clicked.
        idle(2000);

        WifiManager wifi = (WifiManager) app.getSystemService(WifiManager.class);
        // Each toggle is checked against its state just before the click, so the test holds
        // whatever Wi-Fi or Bluetooth state the shadows start with.
        boolean wifiBefore = wifi.isWifiEnabled();
        f.functionBoxes.get(0).findViewById(R.id.imageButton).performClick();
        assertEquals(!wifiBefore, wifi.isWifiEnabled());

        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        boolean btBefore = bluetooth.isEnabled();
        f.functionBoxes.get(1).findViewById(R.id.imageButton).performClick();
        assertEquals(!btBefore, bluetooth.isEnabled());

        View ringer = f.functionBoxes.get(2).findViewById(R.id.imageButton);
        ringer.performClick();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        ringer.performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        ringer.performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

        final View flash = f.functionBoxes.get(3).findViewById(R.id.imageButton);
        flash.performClick();
        // The flashlight switches over asynchronously; the button turns selected, and the activity
        // must then hold a camera.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return flash.isSelected();
            }
        });
        assertNotNull(a.camera);
    }

    // Job 5: the toggles stay closed while no menu video is playing (picture mode)
    @Test
    public void quickTogglesNeedMenuVideo() throws Exception {
        // No stored video theme, so no menu video plays.
        LockScreenAppActivity a = startLock();
        final MainSectionFragment f = a.pagerAdapter.listFragment;
        a.settingScroll.scrollTo(a.settingScroll.snapThreshold + 1, 0);
        // Idle, real sleep, idle again: both main-looper tasks and worker threads get a chance, so
        // a drawer that would open late still has time to do so before the assertions.
        idle(500);
        Thread.sleep(200);
        idle(500);
        // No parent means the first toggle box was never attached to the drawer.
        assertNull(f.functionBoxes.get(0).getParent());
        assertFalse(f.lock);
    }

    // Job 6: pulling the launcher drawer shows the favourite apps; a tap starts the app
    @Test
    public void quickLaunchStartsFavouriteApp() throws Exception {
        // Installs a fake app with a launcher activity and stores it as the only quick-launcher
        // app.
        addFavouriteApp("com.example.notes");
        LockScreenAppActivity a = startLockWithVideo(1080, 1920);
        final MainSectionFragment f = showLauncherBoxes(a);
        f.luncherBoxes.get(0).findViewById(R.id.imageButton).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals("com.example.notes", started.getComponent().getPackageName());
        // Starting the app from the lock must also set returnFromOther.
        assertTrue(a.returnFromOther);
    }

    // Job 6: with a pattern set, the pattern is asked before the app starts
    @Test
    public void quickLaunchAsksPatternFirst() throws Exception {
        addFavouriteApp("com.example.notes");
        // Written before the lock starts, so the lock reads the pattern setting when it comes up.
        LockSettingsStore.getInstance(app).putBoolean("column_pattern", true);
        LockScreenAppActivity a = startLockWithVideo(1080, 1920);
        final MainSectionFragment f = showLauncherBoxes(a);
        f.luncherBoxes.get(0).findViewById(R.id.imageButton).performClick();
        idle(100);
        // No activity starts yet; the pattern fragment, tagged "pattern_fragment", is shown first.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNotNull(a.getFragmentManager().findFragmentByTag("pattern_fragment"));
    }

    // Job 6: a stored favourite that was uninstalled leaves the others in the launcher; opened
    // again, the launcher opens at the same menu point
    @Test
    public void quickLaunchSkipsUninstalledAndReopensInPlace() throws Exception {
        addFavouriteApp("com.example.notes");
        ArrayList<String> apps = new ArrayList<String>();
        apps.add("com.example.gone");
        apps.add("com.example.notes");
        // Overwrites the stored list with an uninstalled package ahead of the installed one;
        // showLauncherBoxes waits for exactly one box, so the missing package must be skipped.
        VlockDbHelper.getInstance(app).saveQuickLauncherApps(apps);
        LockScreenAppActivity a = startLockWithVideo(1080, 1920);
        final MainSectionFragment f = showLauncherBoxes(a);
        // The menu point is taken on first opening and compared after the drawer is reopened.
        int x = a.menuX;
        int y = a.menuY;
        f.closeButton.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return f.luncherBoxes.get(0).getParent() == null && !f.lock;
            }
        });
        // the drawer is back at rest, as its snap scroll leaves it
        a.launcherScroll.scrollTo(a.launcherScroll.snapThreshold + 1, 0);
        // Reopens the launcher drawer at one pixel below its threshold.
        showLauncherBoxes(a);
        assertEquals(x, a.menuX);
        assertEquals(y, a.menuY);
    }

    // Job 8: with a wide video a tap enters cinema mode, a tap toggles the overlay, a double tap
    // leaves
    @Test
    public void cinemaPageTapAndDoubleTap() throws Exception {
        // A 1920 by 1080 video is wider than tall, which selects the wide cinema path.
        final LockScreenAppActivity a = startLockWithVideo(1920, 1080);
        final QuickLauncherFragment q = cinemaPage(a);

        tap(q.gestureView);
        assertTrue(q.cinemaMode);
        // While in cinema mode the pager stops scrolling, so horizontal gestures stay on this
        // page.
        assertTrue(a.challengePager.stopScroll);
        waitForAnimations(q);
        assertEquals(View.VISIBLE, q.fullscreenText.getVisibility());
        assertEquals(View.GONE, q.tapText.getVisibility());

        tap(q.gestureView);
        waitForAnimations(q);
        assertEquals(View.GONE, q.fullscreenText.getVisibility());

        // Leaving cinema mode must hand scrolling back to the pager and bring back the tap hint.
        doubleTap(q.gestureView);
        waitForAnimations(q);
        assertFalse(q.cinemaMode);
        assertFalse(a.challengePager.stopScroll);
        assertEquals(View.VISIBLE, q.tapText.getVisibility());
    }

    // Job 8: with a tall video a tap fades the page out and a second tap brings it back
    @Test
    public void cinemaPageTallVideoFadesPage() throws Exception {
        final LockScreenAppActivity a = startLock();
        final QuickLauncherFragment q = cinemaPage(a);
        tap(q.gestureView);
        assertTrue(q.cinemaMode);
        // The cover block view is disabled while the tall page is faded; two seconds of looper
        // time let the fade reach alpha 0.
        assertFalse(a.coverBlockView.enabled);
        idle(2000);
        assertEquals(0f, q.root.getAlpha(), 0.01f);

        tap(q.gestureView);
        assertFalse(q.cinemaMode);
        assertEquals(1f, q.root.getAlpha(), 0.01f);
        assertFalse(a.challengePager.stopScroll);
    }

    // Job 8: with a tall video a double tap leaves cinema mode too and brings the page back; a
    // double tap outside cinema mode leaves the taps working
    @Test
    public void cinemaPageTallVideoDoubleTapLeaves() throws Exception {
        final LockScreenAppActivity a = startLock();
        final QuickLauncherFragment q = cinemaPage(a);
        tap(q.gestureView);
        idle(2000);
        doubleTap(q.gestureView);
        waitForAnimations(q);
        assertFalse(q.cinemaMode);
        assertEquals(1f, q.root.getAlpha(), 0.01f);
        assertTrue(a.coverBlockView.enabled);
        assertFalse(a.challengePager.stopScroll);

        // A double tap outside cinema mode must leave no half-finished gesture behind, so a single
        // tap afterwards still enters cinema mode.
        doubleTap(q.gestureView);
        tap(q.gestureView);
        assertTrue(q.cinemaMode);
    }

    // Job 8: before the page's animations are built, taps in wide cinema mode show and hide the
    // overlay directly
    @Test
    public void cinemaPageTapsBeforeAnimationsBuilt() throws Exception {
        final LockScreenAppActivity a = startLockWithVideo(1920, 1080);
        final QuickLauncherFragment q = cinemaPage(a);
        // Clearing the three animator sets gives the state before they are built; the taps below
        // must then set the overlay's visibility at once, with no animation to wait for.
        q.cinemaEnterSet = null;
        q.fullscreenShowSet = null;
        q.fullscreenHideSet = null;
        tap(q.gestureView);
        assertTrue(q.cinemaMode);
        tap(q.gestureView);
        assertEquals(View.VISIBLE, q.fullscreenText.getVisibility());
        tap(q.gestureView);
        assertEquals(View.GONE, q.fullscreenText.getVisibility());
    }

    // Job 8: in cinema mode a drag pans the video; outside it the drag is left to the pager
    @Test
    public void cinemaDragPansVideo() throws Exception {
        final LockScreenAppActivity a = startLockWithVideo(1920, 1080);
        final QuickLauncherFragment q = cinemaPage(a);
        // the prepared wide video is wider than the window
        a.videoContainer.getLayoutParams().width = (int) a.windowWidth * 3;
        a.videoContainer.requestLayout();
        idle(100);

        // Outside cinema mode the gesture view must not consume the drag, which leaves it to the
        // pager.
        assertFalse(drag(q.gestureView, -200f));

        tap(q.gestureView);
        // A leftward finger drag of 200 pixels moves the view to show more of the right side, so
        // scrollX must end above 0.
        assertTrue(drag(q.gestureView, -200f));
        idle(1000);
        assertTrue(a.videoScrollView.getScrollX() > 0);
    }

    // Job 8: the sound drawer opens, unmute raises the volume, mute sets it back to 0
    @Test
    public void soundDrawerMuteAndUnmute() throws Exception {
        final LockScreenAppActivity a = startLock();
        // Turned on before the page opens, so the fragment builds its sound drawer.
        a.soundControlsEnabled = true;
        final QuickLauncherFragment q = cinemaPage(a);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return q.drawerShowAnimator != null;
            }
        });
        q.soundHandleButton.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return q.soundOnButton.isEnabled();
            }
        });
        AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
        // The test expects a progress of 40 to come out as an activity volume of 0.4 once sound is
        // turned on.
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
        final LockScreenAppActivity a = startLockWithVideo(1920, 1080);
        final QuickLauncherFragment q = cinemaPage(a);
        // Outside cinema mode the fit/fill click has no effect: fillMode stays false.
        q.fullscreenButton.performClick();
        assertFalse(a.fillMode);

        tap(q.gestureView);
        waitForAnimations(q);
        assertTrue(q.fullscreenButton.isEnabled());
        q.fullscreenButton.performClick();
        assertTrue(a.fillMode);
        // Fill mode and the gesture view's fullscreen flag switch together on each click.
        assertTrue(q.gestureView.fullscreen);
        q.fullscreenButton.performClick();
        assertFalse(a.fillMode);
        assertFalse(q.gestureView.fullscreen);
    }

    // started as SplashActivity starts it; returns once the pages are built
    private LockScreenAppActivity startLock() throws Exception {
        // The splash is launched with the start-lock and screen-on extras; the intent it starts is
        // taken from the application's queue and used to build the lock, so the lock gets exactly
        // the extras the splash sets.
        Intent lock = new Intent(app, SplashActivity.class).putExtra("intent_start_lock", true)
                .putExtra("intent_screen_on", 1);
        Robolectric.buildActivity(SplashActivity.class, lock).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        controller = Robolectric.buildActivity(LockScreenAppActivity.class, next).setup();
        final LockScreenAppActivity a = controller.get();
        // windowWidth, the list fragment and its slide animator come up after layout and
        // background work, so callers can use all three once this returns.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.windowWidth > 0 && a.pagerAdapter.listFragment != null
                        && a.pagerAdapter.listFragment.slideAnimator != null;
            }
        });
        return a;
    }

    // a video theme whose one video also carries the menu point, playing in video mode
    private LockScreenAppActivity startLockWithVideo(int width, int height) throws Exception {
        // One downloaded video for normal, day, night and menu use; the menu point 540, 960 is the
        // centre of a 1080 by 1920 frame.
        ThemeFile f = new ThemeFile();
        f.videoId = 1;
        f.fileName = "menu.mp4";
        f.typeNormal = true;
        f.typeShowMenu = true;
        f.typeDay = true;
        f.typeNight = true;
        f.isVideo = true;
        f.fileStatus = ThemeFile.STATUS_DOWNLOADED;
        f.videoWidth = width;
        f.videoHeight = height;
        f.menuX = 540;
        f.menuY = 960;
        f.fileSize = 1000;
        f.reversePairFilename = "";
        ThemeData theme = new ThemeData();
        theme.id = 5;
        theme.name = "theme5";
        theme.version = 1;
        theme.files = new ArrayList<ThemeFile>();
        theme.files.add(f);
        // Saved as theme 5 and made the current theme before the lock starts, so the lock loads it
        // on start.
        VlockDbHelper.getInstance(app).saveThemeInfo(theme);
        LockSettingsStore.getInstance(app).putInt("theme_id", 5);
        final LockScreenAppActivity a = startLock();
        // The texture is supplied only once dayMode is above 0.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.dayMode > 0;
            }
        });
        // the video layer's texture comes up, as the window's renderer would bring it
        a.onSurfaceTextureAvailable(new SurfaceTexture(0), (int) a.windowWidth, (int) a.windowHeight);
        // Message 9 goes to the activity's handler after the texture is available; the wait then
        // requires mediaMode 1 with exactly one menu video.
        a.msgHandler.sendEmptyMessage(9);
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
                // Exactly one box, matching the one installed favourite that every caller sets up.
                return f.luncherBoxes.size() == 1;
            }
        });
        a.launcherScroll.scrollTo(a.launcherScroll.snapThreshold - 1, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return f.luncherBoxes.get(0).getParent() != null && f.luncherBoxes.get(0).getVisibility() == View.VISIBLE;
            }
        });
        // The drawer's label must read the open-favourite-app string, which tells it apart from
        // the settings drawer's label.
        assertEquals(app.getString(R.string.open_favaroite_app), f.functionLabel.getText().toString());
        idle(2000);
        return f;
    }

    private QuickLauncherFragment cinemaPage(LockScreenAppActivity a) throws Exception {
        // Jumps to page index 2 with no smooth scroll; the wait requires the gesture view laid out
        // and the cinema-enter animation built.
        a.challengePager.setCurrentItem(2, false);
        final QuickLauncherFragment q = a.pagerAdapter.launcherFragment;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return q != null && q.gestureView != null && q.gestureView.getWidth() > 0 && q.cinemaEnterSet != null;
            }
        });
        return q;
    }

    /**
     * Waits until the page's animating flag clears, so visibility and alpha checks read final
     * values.
     */
    private static void waitForAnimations(final QuickLauncherFragment q) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !q.animating;
            }
        });
    }

    private void addFavouriteApp(String packageName) {
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = packageName;
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(pkg);
        // A launcher-category MAIN activity is registered alongside the package and icon, so the
        // package manager can resolve a launch intent for the app.
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.BLUE));
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        ArrayList<String> apps = new ArrayList<String>();
        apps.add(packageName);
        // Stores a list holding just this package.
        VlockDbHelper.getInstance(app).saveQuickLauncherApps(apps);
    }

    private MyService bindService() {
        MyService service = Robolectric.buildService(MyService.class).create().get();
        // Registers the service's binder for the MyService component, so the activity's bind
        // connects to this same instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyService.class), service.onBind(null));
        return service;
    }

    private void bindServiceWith(String text, PendingIntent content, PendingIntent delete) {
        addNotification(bindService(), text, content, delete);
    }

    /**
     * Entries are keyed by the notification's hashCode, so each new Notification object gets its
     * own entry; the map is created when the service has none yet.
     */
    private static void addNotification(MyService service, String text, PendingIntent content, PendingIntent delete) {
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
    }

    /**
     * Down and up 50 ms apart at one point, then looper time past the double-tap timeout, so a
     * gesture detector settles on a single tap before the next event.
     */
    private static void tap(View view) throws Exception {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50f, 50f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50f, 50f, 0));
        idle(ViewConfiguration.getDoubleTapTimeout() + 50);
    }

    /**
     * The second touch starts 80 ms after the first, well within the double-tap timeout, so the
     * pair reads as one double tap.
     */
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
        // Down at 300, 300, then moves to half of dx and all of dx, then up; only the two moves'
        // results count toward the return value. For dx -200, the moves go to x 200 and 100.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300f, 300f, 0));
        boolean taken = view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 300f + dx / 2, 300f, 0));
        taken |= view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, 300f + dx, 300f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 300f + dx, 300f, 0));
        return taken;
    }

    /**
     * Runs the main-looper tasks that fall due within the next ms of looper time.
     */
    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    // lets the app's own worker threads and tasks run until the condition holds
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 100 rounds, each running 100 ms of looper time and then sleeping 30 ms of real
        // time, so the app's background threads also progress; the final assertion reports the
        // failure with a clear message.
        for (int i = 0; i < 100; i++) {
            idle(100);
            if (condition.call()) return;
            Thread.sleep(30);
        }
        assertTrue("condition not reached", condition.call());
    }

    private static void resetStatic(Class<?> type, String name) throws Exception {
        // Accessibility is forced because the field may be private; being static, it is set
        // through a null receiver.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}

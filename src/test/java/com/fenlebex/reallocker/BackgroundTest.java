/*
 * Robolectric tests of MyService's background behaviour: screen broadcasts, boot, notification
 * forwarding, the call listener and the start button. Each test builds the services and activities
 * itself and reads what they started from the application's shadow queues, which the getNext calls
 * consume in order. Asynchronous work is awaited with HostLoop.until, whose result each test
 * asserts, and main-looper delays are stepped through screen. setUp clears the singletons first,
 * so every test gets a settings store, database helper and broadcast manager built on its own
 * application.
 */
package com.fenlebex.reallocker;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.accessibility.AccessibilityEvent;

import com.fenlebex.reallocker.host.HostLoop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LockSettingsStore store;

    @Before
    public void setUp() throws Exception {
        // singletons keep the context and receivers of an earlier test
        Field lbm = LocalBroadcastManager.class.getDeclaredField("mInstance");
        lbm.setAccessible(true);
        lbm.set(null, null);
        // Cleared so that getInstance, both below and in the code under test, builds fresh
        // instances on this test's application.
        LockSettingsStore.sInstance = null;
        VlockDbHelper.instance = null;
        LockScreenAppActivity.lifecycleState = 3; // no lock screen yet
        store = LockSettingsStore.getInstance(app);
    }

    /**
     * Sends the broadcast, then advances the main looper's clock by ms, running every task due by
     * then; the tests use 1100 ms to see the lock screen start and send screen-on after 500 ms to
     * see it cancelled.
     */
    private void screen(String action, long ms) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void screenOffWithServiceRunningStartsLockScreen() {
        // Only created, with no start command; the assertions show that create alone is enough for
        // it to react to screen broadcasts.
        ServiceController<MyService> service = Robolectric.buildService(MyService.class).create();
        screen(Intent.ACTION_SCREEN_OFF, 1100);
        // Screen off leads to SplashActivity first, which starts LockScreenAppActivity once it is
        // set up.
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        assertEquals(LockScreenAppActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // turned on again within the second: no lock
        screen(Intent.ACTION_SCREEN_OFF, 500);
        screen(Intent.ACTION_SCREEN_ON, 1000);
        assertNull(shadowOf(app).getNextStartedActivity());

        // service gone: its receivers are gone too
        service.destroy();
        // Same 1100 ms as the first case, so the null result can only come from the receivers
        // being gone.
        screen(Intent.ACTION_SCREEN_OFF, 1100);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void bootStartsServiceOnlyWhenEnabled() {
        // Idling for 0 ms runs only tasks already due; with column_enable_service still unset,
        // boot must start nothing.
        screen(Intent.ACTION_BOOT_COMPLETED, 0);
        assertNull(shadowOf(app).getNextStartedService());
        // The same boot broadcast now starts MyService, so the setting is read on each boot and
        // not cached.
        store.putBoolean("column_enable_service", true);
        screen(Intent.ACTION_BOOT_COMPLETED, 0);
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void whitelistedNotificationReachesServiceAndLockScreen() throws Exception {
        // Both conditions for forwarding: the notification switch is on and com.example.chat is on
        // the saved list.
        store.putBoolean("column_notification", true);
        VlockDbHelper.getInstance(app).saveNotifApps(new ArrayList<String>(Arrays.asList("com.example.chat")));
        final MyService service = Robolectric.buildService(MyService.class).create().startCommand(0, 1).get();
        // Starting MyService must in turn start WatchNotificationService; that start is read from
        // the shadow queue, and the service is then built here by hand.
        assertTrue(HostLoop.until(() -> service.notifEnabled));
        assertEquals(WatchNotificationService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        final WatchNotificationService watcher = Robolectric.buildService(WatchNotificationService.class)
                .create().startCommand(0, 1).get();
        // Waits until the watcher has loaded its app list, so the events sent below are filtered
        // against it.
        assertTrue(HostLoop.until(() -> watcher.notifApps != null));

        // Lets the lock activity's bindService to MyService connect to this service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyService.class), service.onBind(null));
        final LockScreenAppActivity lock = Robolectric.buildActivity(LockScreenAppActivity.class).setup().get();
        assertTrue(HostLoop.until(() -> service.screenReceiver.enabled));

        Notification other = new Notification.Builder(app).setContentTitle("ad").build();
        // com.example.other is not on the list, so only the chat notification may arrive: the map
        // must hold exactly one entry, keyed by that notification's hashCode, and the service must
        // hold one item.
        watcher.onAccessibilityEvent(event("com.example.other", other));
        Notification chat = new Notification.Builder(app).setContentTitle("hello").build();
        watcher.onAccessibilityEvent(event("com.example.chat", chat));
        assertTrue(HostLoop.until(() -> lock.notificationMap != null && lock.notificationMap.size() == 1));
        NotificationInfo shown = lock.notificationMap.get(chat.hashCode());
        assertEquals("com.example.chat", shown.packageName);
        assertEquals(1, service.getNotifItems().size());
    }

    @Test
    public void notificationsWithoutDetailAreStored() throws Exception {
        // No start command is given; the three local broadcasts must be received after create
        // alone.
        final MyService service = Robolectric.buildService(MyService.class).create().get();
        for (String action : new String[] {"com.fenlebex.reallocker.watchnotif.BROADCAST",
                "com.fenlebex.reallocker.watchnotif.getsms", "com.fenlebex.reallocker.watchnotif.missedcall"}) {
            // Each action carries only a titled Notification under NOTIFICATION_OBJECT and no
            // other extras, and each must still be stored.
            Notification notification = new Notification.Builder(app).setContentTitle(action).build();
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(action).putExtra("NOTIFICATION_OBJECT", notification));
        }
        assertTrue(HostLoop.until(() -> service.getNotifItems() != null && service.getNotifItems().size() == 3));
    }

    private static AccessibilityEvent event(String packageName, Notification notification) {
        // Builds the event the watcher is fed: a notification state change, with the source
        // package and the Notification as parcelable data.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName(packageName);
        event.setParcelableData(notification);
        return event;
    }

    @Test
    public void callIdleRestartsLockScreen() throws Exception {
        MyService service = Robolectric.buildService(MyService.class).create().get();
        TelephonyManager phone = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        // Order matters here: the phone is ringing, then the listener is started, then the state
        // goes to idle; the splash intent that follows must carry intent_screen_on 0.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        service.onStartCommand(new Intent(app, MyService.class).putExtra("start_phone_listener", true), 0, 1);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // peek leaves the intent queued, so the next line still receives it.
        assertTrue(HostLoop.until(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(0, splash.getIntExtra("intent_screen_on", -1));
    }

    @Test
    public void startButtonStartsAndStopsService() throws Exception {
        // A theme id is stored first, and the grid's load task must finish (loadTask back to null)
        // before the button is used.
        store.putInt("theme_id", 1);
        final ThemeGridActivity grid = Robolectric.buildActivity(ThemeGridActivity.class).setup().get();
        assertTrue(HostLoop.until(() -> grid.loadTask == null));
        // First click: the button is selected, column_enable_service is saved as true and a
        // MyService start is queued.
        grid.startButton.performClick();
        assertTrue(HostLoop.until(() -> grid.startButton.isSelected()));
        assertTrue(store.getBoolean("column_enable_service", false));
        assertTrue(started(MyService.class));

        // Second click reverses it: the setting becomes false, a stop is recorded, no new start is
        // queued, and LockScreenAppActivity is disabled in the package manager.
        grid.startButton.performClick();
        assertTrue(HostLoop.until(() -> !grid.startButton.isSelected()));
        assertTrue(!store.getBoolean("column_enable_service", true));
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The earlier started call consumed the queue up to the first start, so this checks only
        // starts made after it.
        assertTrue(!started(MyService.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, LockScreenAppActivity.class)));
    }

    /**
     * Consumes started-service intents until one matches, so later calls see only newer starts;
     * returns false once the queue is empty.
     */
    private boolean started(Class<?> type) {
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; )
            if (next.getComponent().getClassName().equals(type.getName())) return true;
        return false;
    }
}

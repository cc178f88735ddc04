/*
 * Robolectric tests that drive GlobalSettingActivity through its views and check the results in
 * LockSettingsStore and VlockDbHelper. The covered parts are its switches, its confirmation
 * dialogs and its app-choice lists. setUp clears the static singletons and AppSelectFragment's
 * static app list so each test starts from empty stores, then installs one launchable package.
 * openSettings builds the activity and waits for its background loading to finish. openAppList,
 * listRow and tapApp walk the expandable list and the chooser fragment, and waitFor and idle
 * advance the main looper so posted work runs.
 */
package com.fenlebex.reallocker;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The only package the tests install; tapApp expects its row to read "Chat", the label given
	 * at setup.
	 */
	private static final String CHAT = "org.example.chat";

	private Application app;
	private LockSettingsStore store;

	@Before
	public void setUp() {
		// These statics outlive a single test in the same JVM; nulling them makes getInstance
		// build new ones over this test's application and empty data.
		LockSettingsStore.sInstance = null;
		VlockDbHelper.instance = null;
		// openAppList's wait only checks that this static list is non-null and non-empty, so a
		// list left by an earlier test would end that wait before the new load.
		AppSelectFragment.appList = null;
		app = RuntimeEnvironment.getApplication();
		store = LockSettingsStore.getInstance(app);
		// a launchable app to choose
		PackageInfo chat = new PackageInfo();
		chat.packageName = CHAT;
		chat.applicationInfo = new ApplicationInfo();
		chat.applicationInfo.packageName = CHAT;
		chat.applicationInfo.nonLocalizedLabel = "Chat";
		shadowOf(app.getPackageManager()).installPackage(chat);
		// Installing the package alone does not give it a launcher activity; adding the activity
		// with a MAIN/LAUNCHER filter lets queries for launchable apps find it.
		ComponentName main = new ComponentName(CHAT, CHAT + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
	}

	/**
	 * Polls up to 500 times, each round moving the main looper 20 ms of fake time and sleeping 5
	 * ms of real time so background threads also progress.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(5);
		}
		// After the loop runs out, this final check turns the timeout into a test failure instead
		// of a silent return.
		assertTrue(condition.call());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private GlobalSettingActivity openSettings() throws Exception {
		final GlobalSettingActivity settings = Robolectric.buildActivity(GlobalSettingActivity.class).setup().get();
		// The activity fills these two fields after setup; the tests touch the switches only once
		// both are set, and the idle lets work posted with them run.
		waitFor(() -> settings.lockscreenStartReceiver != null && settings.quickLauncherApps != null);
		idle();
		return settings;
	}

	private static void accessibility(boolean on) {
		// Listing the app's WatchNotificationService component marks its accessibility service
		// enabled, and writing an empty list marks none enabled.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
				on ? "com.fenlebex.reallocker/com.fenlebex.reallocker.WatchNotificationService" : "");
	}

	private static void clickPositive(GlobalSettingActivity settings, String tag) {
		// The dialog is looked up by the tag it was shown under in the support fragment manager; a
		// wrong tag gives null and a NullPointerException on the next line.
		DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag(tag);
		((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The misc list's row (group title or child) showing the text. */
	private static View listRow(GlobalSettingActivity settings, String text) {
		idle();
		// Only rows currently laid out are children, so a row scrolled off screen is not found and
		// null comes back; openAppList scrolls first for that reason.
		for (int i = 0; i < settings.miscListView.getChildCount(); i++) {
			View row = settings.miscListView.getChildAt(i);
			// Group titles and child rows use different label ids, so each row is tried with both;
			// a missing id gives null from findViewById and is skipped.
			for (int id : new int[] { R.id.appNameView, R.id.globalSettingMiscGroupItemLabel }) {
				TextView label = (TextView) row.findViewById(id);
				if (label != null && label.getText().toString().equals(text))
					return row;
			}
		}
		return null;
	}

	/** Opens the app list of group 0 (notification) or 1 (quick launch) and waits for its apps. */
	private AppSelectFragment openAppList(GlobalSettingActivity settings, int group) throws Exception {
		settings.miscListView.expandGroup(group);
		// Scrolling the group to the top keeps its "choose apps" child laid out, so listRow can
		// find it among the children.
		settings.miscListView.setSelectedGroup(group); // scrolled up to it
		// The click shows AppSelectFragment under the tag "pattarn_fragment" in the platform
		// fragment manager, not the support one the dialogs use.
		listRow(settings, app.getString(R.string.label_choose_apps)).performClick();
		// tapApp needs both the static app list and the fragment's checkedPackages in place, so
		// the wait covers both.
		waitFor(() -> AppSelectFragment.appList != null && AppSelectFragment.appList.size() > 0
				&& ((AppSelectFragment) settings.getFragmentManager().findFragmentByTag("pattarn_fragment")).checkedPackages != null);
		idle();
		return (AppSelectFragment) settings.getFragmentManager().findFragmentByTag("pattarn_fragment");
	}

	private static void tapApp(AppSelectFragment list, String packageName) {
		ListView view = list.getListView();
		for (int i = 0; i < AppSelectFragment.appList.size(); i++) {
			if (AppSelectFragment.appList.get(i).packageName.equals(packageName)) {
				// setSelection scrolls row i into view; after idle its child index is i minus the
				// first visible position, e.g. i = 5 with position 3 first gives child 2.
				view.setSelection(i);
				idle();
				View row = view.getChildAt(i - view.getFirstVisiblePosition());
				assertEquals("Chat", ((TextView) row.findViewById(R.id.appNameView)).getText().toString());
				// Passes i both as the position and as the row id.
				view.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError(packageName + " not listed");
	}

	@Test
	public void switchesWriteTheirSettingsShowThemOnReopenAndCloseWithTheLockScreen() throws Exception {
		accessibility(true);
		GlobalSettingActivity settings = openSettings();
		assertFalse(settings.notificationButton.isSelected());
		settings.notificationButton.performClick();
		settings.hardkeyButton.performClick();
		assertTrue(store.getBoolean("column_notification", false));
		assertTrue(store.getBoolean("column_unlock_hardkey", false));

		settings = openSettings();
		assertTrue(settings.notificationButton.isSelected());
		assertTrue(settings.hardkeyButton.isSelected());
		// The store must still hold true after this click, because switching off waits for the
		// dialog's answer.
		settings.hardkeyButton.performClick(); // off asks first
		idle();
		assertTrue(store.getBoolean("column_unlock_hardkey", false));
		clickPositive(settings, "HardkeyConfirmDialogFragment");
		assertFalse(store.getBoolean("column_unlock_hardkey", true));
		// hardkeyOn follows the confirmed value, not the click.
		assertFalse(settings.hardkeyOn);
		settings.notificationButton.performClick();
		assertFalse(store.getBoolean("column_notification", true));

		settings = openSettings();
		assertFalse(settings.notificationButton.isSelected());
		assertFalse(settings.hardkeyButton.isSelected());
		// The settings screen listens for this local broadcast and finishes on it.
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.fenlebex.reallocker.lockscreen.start"));
		idle();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void notificationsSwitchStartsAndStopsTheWatcherOfTheRunningService() throws Exception {
		accessibility(true);
		// The service flag is stored before MyService is created, so the service starts with it
		// set.
		store.putBoolean("column_enable_service", true);
		final MyService service = Robolectric.buildService(MyService.class).create().get();
		GlobalSettingActivity settings = openSettings();
		settings.notificationButton.performClick();
		// The switch reaches the running service, which flips notifEnabled and starts
		// WatchNotificationService; turning it off stops the watcher again.
		waitFor(() -> service.notifEnabled);
		assertEquals(WatchNotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		settings.notificationButton.performClick();
		waitFor(() -> !service.notifEnabled);
		assertEquals(WatchNotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void notificationsOnWithoutAccessibilityOfferItsSettings() throws Exception {
		accessibility(false);
		GlobalSettingActivity settings = openSettings();
		settings.notificationButton.performClick();
		idle();
		// The switch is saved even without accessibility; only then is the dialog offered, whose
		// positive button opens the system accessibility settings.
		assertTrue(store.getBoolean("column_notification", false));
		clickPositive(settings, "Accesibility_dialog");
		assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void chosenNotificationAppIsSavedByPackageNameAndListed() throws Exception {
		GlobalSettingActivity settings = openSettings();
		AppSelectFragment list = openAppList(settings, 0);
		tapApp(list, CHAT);
		// The OK button commits the ticked apps and closes the fragment; the asserts below check
		// the database, the activity's list and the new "Chat" row.
		list.getView().findViewById(R.id.appSelectListOK).performClick();
		idle();

		assertTrue(VlockDbHelper.getInstance(app).loadNotifApps().contains(CHAT));
		assertTrue(settings.notifApps.contains(CHAT));
		assertTrue(settings.getFragmentManager().findFragmentByTag("pattarn_fragment") == null);
		assertNotNull(listRow(settings, "Chat"));
	}

	@Test
	public void quickLaunchListHoldsAtMost28Apps() throws Exception {
		// Stores 28 packages directly, filling the quick-launch list to its limit; these packages
		// are saved but not installed.
		ArrayList<String> full = new ArrayList<String>();
		for (int i = 0; i < 28; i++)
			full.add("org.example.app" + i);
		VlockDbHelper.getInstance(app).saveQuickLauncherApps(full);
		GlobalSettingActivity settings = openSettings();
		AppSelectFragment list = openAppList(settings, 1);
		tapApp(list, CHAT);
		// A 29th pick is refused with the limit toast, so after OK the saved list still has 28
		// entries and no CHAT.
		assertEquals(app.getString(R.string.alart_max_luncher), ShadowToast.getTextOfLatestToast());
		list.getView().findViewById(R.id.appSelectListOK).performClick();
		idle();
		ArrayList<String> saved = VlockDbHelper.getInstance(app).loadQuickLauncherApps();
		assertEquals(28, saved.size());
		assertFalse(saved.contains(CHAT));
	}
}

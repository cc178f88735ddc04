/*
 * Robolectric tests for setting a pattern in GlobalSettingActivity, checking it on the lock
 * screen, and the rescue key used when a pattern is forgotten. draw turns a list of cell indexes
 * into a finger gesture on the LockPatternView inside a KeyguardPatternView, so one helper feeds
 * both the pattern maker in settings and the check on the lock screen. The switch and saved
 * pattern live in LockSettingsStore and the vgesture.kdat file, so setUp clears the store and
 * database singletons first. Lock screen tests start through SplashActivity with column_pattern
 * on, then open the pattern fragment with showPatternFragment.
 */
package com.fenlebex.reallocker;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenlebex.reallocker.util.RescueKeyStore;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PatternLockTest {
	// cells as row * 3 + column: an L down the left side, and a line along the top and down
	static final int[] RIGHT = { 0, 3, 6, 7 };
	/**
	 * Both patterns have four cells, which counts as an attempt; the three-cell draw in the
	 * lockout test is not counted.
	 */
	static final int[] WRONG = { 0, 1, 2, 5 };

	private Application app;
	private LockSettingsStore store;
	private ActivityController<LockScreenAppActivity> lockScreen;

	@Before
	public void setUp() {
		// Both singletons must be null before getInstance so the store is built on this test's
		// application.
		LockSettingsStore.sInstance = null;
		VlockDbHelper.instance = null;
		app = RuntimeEnvironment.getApplication();
		store = LockSettingsStore.getInstance(app);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		if (lockScreen != null && !lockScreen.get().isDestroyed())
			lockScreen.pause().stop().destroy();
	}

	private static void idle() {
		// long enough for a layout frame
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Draws the cells on the grid the way a finger does: down on the first, through the rest, up. */
	static void draw(KeyguardPatternView view, int... cells) {
		LockPatternView grid = view.lockPatternView;
		long t = SystemClock.uptimeMillis();
		// Runs cells.length + 1 times: round 0 is DOWN, middle rounds are MOVE, and the extra last
		// round repeats the final cell as UP. For RIGHT, {0, 3, 6, 7}, that is DOWN at 0, MOVE at
		// 3, 6 and 7, then UP at 7.
		for (int i = 0; i <= cells.length; i++) {
			int cell = cells[Math.min(i, cells.length - 1)];
			// Cell centres sit at 1/6, 3/6 and 5/6 of the grid size; cell 7 is column 1, row 2, so
			// x = width * 3/6 and y = height * 5/6.
			float x = grid.getWidth() * (cell % 3 * 2 + 1) / 6f;
			float y = grid.getHeight() * (cell / 3 * 2 + 1) / 6f;
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Events are 50 ms apart and share downTime t; a single-cell call sends DOWN and UP on
			// the same cell.
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, x, y, 0));
		}
		idle();
	}

	private GlobalSettingActivity openSettings() {
		return Robolectric.buildActivity(GlobalSettingActivity.class).setup().get();
	}

	private KeyguardPatternView makePatternView(GlobalSettingActivity settings) {
		// Clicking the button adds the pattern maker fragment; after an idle its view is the
		// KeyguardPatternView.
		settings.patternButton.performClick();
		idle();
		return (KeyguardPatternView) settings.getFragmentManager().findFragmentByTag("pattarn_fragment").getView();
	}

	/** The lock screen started as SplashActivity starts it, with a pattern set: the unlock kick asks for it. */
	private LockScreenAppActivity lockScreenAskingForPattern(Intent quickApp) throws Exception {
		// Turned on before the splash starts the lock, so the lock screen started next is expected
		// to ask for the pattern.
		store.putBoolean("column_pattern", true);
		Robolectric.buildActivity(SplashActivity.class, new Intent(app, SplashActivity.class)
				.putExtra("intent_start_lock", true).putExtra("intent_screen_on", 1)).setup();
		lockScreen = Robolectric.buildActivity(LockScreenAppActivity.class, shadowOf(app).getNextStartedActivity());
		final LockScreenAppActivity lock = lockScreen.get();
		lock.surfaceWatchdogThread = new Thread(); // holds off the 2 s surface watchdog, which assumes a phone's speed
		lockScreen.setup();
		// Polls up to 300 rounds of a 100 ms idle plus 10 ms real sleep, since showPatternSecurity
		// is not set straight away.
		for (int i = 0; i < 300 && !lock.showPatternSecurity; i++) {
			idle();
			Thread.sleep(10);
		}
		assertTrue(lock.showPatternSecurity);
		// quickApp, which may be null, is the intent expected to start once the right pattern is
		// drawn.
		lock.showPatternFragment(quickApp);
		idle();
		return lock;
	}

	private static KeyguardPatternView patternOn(LockScreenAppActivity lock) {
		return (KeyguardPatternView) lock.getFragmentManager().findFragmentByTag("pattern_fragment").getView();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void patternSetTwiceInSettingsThenUnlocksTheLockScreenAndAnotherDoesNot() throws Exception {
		GlobalSettingActivity settings = openSettings();
		KeyguardPatternView maker = makePatternView(settings);
		maker.onWindowFocusChanged(true); // focus coming back resets the view
		assertEquals(View.VISIBLE, maker.findViewById(R.id.forgot_password_button).getVisibility()); // its cancel
		draw(maker, RIGHT);
		// After the first entry the maker asks for the same pattern again before saving anything.
		assertEquals(app.getString(R.string.kg_reinput_for_confirm), text(maker, R.id.securityMessage));
		draw(maker, RIGHT);

		assertTrue(store.getBoolean("column_pattern", false));
		assertTrue(new File(app.getFilesDir(), "vgesture.kdat").length() > 0);
		assertTrue(settings.patternButton.isSelected());
		assertEquals(app.getString(R.string.rescue_key_alart_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		Intent quickApp = new Intent(Intent.ACTION_MAIN).setClassName("org.example.chat", "org.example.chat.Main");
		LockScreenAppActivity lock = lockScreenAskingForPattern(quickApp);
		KeyguardPatternView unlock = patternOn(lock);
		draw(unlock, WRONG);
		assertEquals(app.getString(R.string.kg_wrong_pattern), text(unlock, R.id.securityMessage));
		assertFalse(lock.isFinishing());
		// Cleared so the next started activity read below is the one the unlock starts.
		shadowOf(app).clearNextStartedActivities();
		draw(unlock, RIGHT);
		assertTrue(lock.isFinishing());
		assertEquals(quickApp.getComponent(), shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void confirmationThatDiffersAsksForTwoNewEntries() {
		GlobalSettingActivity settings = openSettings();
		KeyguardPatternView maker = makePatternView(settings);
		draw(maker, RIGHT);
		// A confirmation that differs throws away both entries; the next two draws are a fresh
		// first entry and its confirmation, so WRONG becomes the saved pattern.
		draw(maker, WRONG);
		assertEquals(app.getString(R.string.kg_reinput_pattern_failed), text(maker, R.id.securityMessage));
		assertFalse(store.getBoolean("column_pattern", false));
		draw(maker, WRONG);
		draw(maker, WRONG);
		assertTrue(store.getBoolean("column_pattern", false));
	}

	@Test
	public void patternSwitchCancelAndBackTurnThePatternOff() {
		GlobalSettingActivity settings = openSettings();
		KeyguardPatternView maker = makePatternView(settings);
		// In the maker the forgot button is the cancel; it should leave the switch off and remove
		// the fragment.
		maker.findViewById(R.id.forgot_password_button).performClick(); // cancel
		idle();
		assertFalse(store.getBoolean("column_pattern", true));
		assertNull(settings.getFragmentManager().findFragmentByTag("pattarn_fragment"));

		makePatternView(settings);
		// BACK while the maker is shown closes only the fragment; the settings activity stays.
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertFalse(store.getBoolean("column_pattern", true));
		assertNull(settings.getFragmentManager().findFragmentByTag("pattarn_fragment"));
		assertFalse(settings.isFinishing());

		store.putBoolean("column_pattern", true);
		settings = openSettings();
		assertTrue(settings.patternButton.isSelected());
		// With a pattern already on, the button turns it off directly without opening the maker.
		settings.patternButton.performClick();
		assertFalse(store.getBoolean("column_pattern", true));
		assertFalse(settings.patternButton.isSelected());
	}

	@Test
	public void fiveWrongPatternsLockInputForThirtySeconds() throws Exception {
		// Saves RIGHT's cells directly as the byte values of a string, without going through
		// settings.
		store.savePattern(LockSettingsStore.stringToPairs(new String(new byte[] { 0, 3, 6, 7 })));
		KeyguardPatternView unlock = patternOn(lockScreenAskingForPattern(null));
		draw(unlock, 0, 1, 2); // three cells: shown wrong, not counted
		for (int i = 0; i < 4; i++)
			draw(unlock, WRONG);
		// Four counted failures still leave the grid enabled; the fifth starts the lockout.
		assertTrue(unlock.lockPatternView.isEnabled());
		draw(unlock, WRONG);

		assertFalse(unlock.lockPatternView.isEnabled());
		assertTrue(store.getLockoutAttemptDeadline() > 0);
		// The countdown string is matched with %d replaced by a digits pattern, so any remaining
		// second count matches.
		assertTrue(text(unlock, R.id.securityMessage).matches(
				app.getString(R.string.kg_too_many_failed_attempts_countdown).replace("%d", "\\d+")));
		assertEquals(View.VISIBLE, unlock.findViewById(R.id.forgot_password_button).getVisibility());
		// 31 s of looper time runs past the 30 s deadline, so the countdown's end runs and input
		// comes back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertTrue(unlock.lockPatternView.isEnabled());
		assertEquals(app.getString(R.string.kg_pattern_instructions), text(unlock, R.id.securityMessage));
	}

	@Test
	public void fallbackPatternIsSavedWithoutFaceUnlockAndANullPatternClearsIt() {
		shadowOf(app).checkActivities(true); // a phone without the face unlock package
		// The two-argument savePattern with true writes the pattern file and sets
		// lockscreen.password_type to 32768.
		store.savePattern(LockSettingsStore.stringToPairs(new String(new byte[] { 0, 3, 6, 7 })), true);
		assertEquals(32768L, store.getLong("lockscreen.password_type", 0));
		assertTrue(new File(app.getFilesDir(), "vgesture.kdat").length() > 0);

		// length() reads 0 whether the file is emptied or removed, so either counts as cleared.
		store.savePattern(null);
		assertEquals(0, new File(app.getFilesDir(), "vgesture.kdat").length());
	}

	@Test
	public void rescueKeyEmailedAfterSettingAPatternOrShownWithoutAMailApp() throws Exception {
		GlobalSettingActivity settings = openSettings();
		// With no mail app installed, confirming the dialog shows the 8-character rescue key in a
		// second dialog.
		settings.setPatternLock(true);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		String key = RescueKeyStore.getSavedRescueKey(app);
		assertEquals(8, key.length());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(key));

		// An activity with an ACTION_SEND text/plain filter gives the package manager a mail app,
		// so the same confirmation now opens a chooser.
		ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addDataType("text/plain");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, send);
		settings.setPatternLock(true);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent in EXTRA_INTENT; its body is the same key as before,
		// between the email_body and email_tail strings.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(app.getString(R.string.email_title), email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(app.getString(R.string.email_body) + key + app.getString(R.string.email_tail),
				email.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void forgottenPatternRescueKeyUnlocksAndAWrongKeyIsRefused() throws Exception {
		// The key is fetched before any dialog appears; it is the value the rescue dialog must
		// accept.
		String key = RescueKeyStore.getRescueKey(app);
		store.savePattern(LockSettingsStore.stringToPairs(new String(new byte[] { 0, 3, 6, 7 })));
		LockScreenAppActivity lock = lockScreenAskingForPattern(null);
		KeyguardPatternView unlock = patternOn(lock);
		// Five counted failures lock input and show the forgot button, which opens the rescue
		// dialog.
		for (int i = 0; i < 5; i++)
			draw(unlock, WRONG);
		unlock.findViewById(R.id.forgot_password_button).performClick();
		idle();

		RescueDialogFragment rescue = (RescueDialogFragment) lock.getSupportFragmentManager().findFragmentByTag("RescueDialog");
		rescue.editText.setText("not the key");
		rescue.getDialog().findViewById(R.id.rdialogOK).performClick();
		// A wrong key only changes the dialog title, and the lock stays.
		assertEquals(app.getString(R.string.rescue_dialog_wrong_key), rescue.titleView.getText().toString());
		assertFalse(lock.isFinishing());
		((Button) rescue.getDialog().findViewById(R.id.rdialogCancel)).performClick();
		idle();
		assertNull(lock.getSupportFragmentManager().findFragmentByTag("RescueDialog"));

		// Reopened directly, since cancel removed the fragment.
		lock.showRescueDialog();
		idle();
		rescue = (RescueDialogFragment) lock.getSupportFragmentManager().findFragmentByTag("RescueDialog");
		rescue.editText.setText(key);
		rescue.getDialog().findViewById(R.id.rdialogOK).performClick();
		// The right key turns the pattern switch off and finishes the lock screen.
		assertFalse(store.getBoolean("column_pattern", true));
		assertTrue(lock.isFinishing());
	}

	@Test
	public void rescueKeyIsSentAgainFromTheSettingsList() {
		String key = RescueKeyStore.getRescueKey(app);
		GlobalSettingActivity settings = openSettings();
		// Group 2 holds the resend row; selecting it scrolls it into view, since only laid-out
		// rows are children of the list.
		settings.miscListView.expandGroup(2);
		settings.miscListView.setSelectedGroup(2); // scrolled up to it
		idle();
		View resend = null;
		// The row is found by its label, because child positions depend on what the list has laid
		// out.
		for (int i = 0; i < settings.miscListView.getChildCount(); i++) {
			View row = settings.miscListView.getChildAt(i);
			TextView label = (TextView) row.findViewById(R.id.appNameView);
			if (label != null && label.getText().toString().equals(app.getString(R.string.recreate_rescue_key_alart_title)))
				resend = row;
		}
		assertNotNull(resend);
		resend.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(key));
		// Resending shows the existing key and does not replace it.
		assertEquals(key, RescueKeyStore.getRescueKey(app));
	}
}

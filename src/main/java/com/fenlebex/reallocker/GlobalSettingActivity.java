/*
 * A settings screen with three image-button switches (notification, pattern lock, hardware-key
 * unlock) and an expandable list of extra settings, whose states live in LockSettingsStore under
 * keys such as "column_notification", "column_pattern" and "column_unlock_hardkey". onCreate binds
 * the views, applies one asset font, attaches listener classes that are given the activity, shows
 * the stored switch states and then starts InitializeSettingsTask. Turning the pattern on goes
 * through a tagged SecurityLockFragment: setPatternEnabled(true) only adds it, and setPatternLock
 * stores the final value and, when on, asks about the rescue key. Saved app lists are announced to
 * a RefreshMessageHandler as message 1 (notification apps) or 2 (quick launcher apps). Most
 * failures are caught and only printed when debugLogging is set.
 */
package com.fenlebex.reallocker;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlebex.reallocker.util.RescueKeyStore;

import java.util.ArrayList;

public class GlobalSettingActivity extends FragmentActivity implements NoticeDialogListener {
	/**
	 * Level 2 or more turns on verbose logging and 1 or more turns on debug logging; with level 1,
	 * debugLogging is true and verboseLogging false.
	 */
	public static int logLevel = AppConfig.logLevel;
	public static boolean verboseLogging = (logLevel > 1);
	public static boolean debugLogging = (logLevel > 0);
	private static boolean debugMode = AppConfig.enabled;

	RelativeLayout rootLayout;
	TextView titleLabel;
	TextView notificationLabel;
	TextView patternLabel;
	TextView hardkeyLabel;
	TextView patternLabel2;
	TextView hardkeyLabel2;
	TextView hardkeyLabel3;
	ImageButton notificationButton;
	ImageButton patternButton;
	ImageButton hardkeyButton;
	ExpandableListView miscListView;

	public ArrayList<String> notifApps;
	public ArrayList<String> quickLauncherApps;
	ArrayList<AppInfo> appItems;
	MiscSettingsListAdapter adapter;

	LockSettingsStore settings;

	Handler handler;

	LockscreenStartReceiver lockscreenStartReceiver;
	VlockDbHelper appListController;

	private boolean pendingFlag = false;
	/**
	 * True while the fragment added by setPatternEnabled(true) is on screen; onPause and the back
	 * key read it to decide whether to remove that fragment.
	 */
	boolean patternFragmentShown = false;

	/**
	 * In-memory copies of the switch states; only notificationOn and patternOn survive a restart
	 * through the instance state bundle.
	 */
	boolean notificationOn = false;
	boolean patternOn = false;
	boolean hardkeyOn = false;
	/**
	 * Read from "column_margin_on" with a default of true, but stays false when reading the stored
	 * settings fails.
	 */
	boolean marginOn = false;

	/**
	 * Tag under which the pattern fragment is added, so hidePatternFragment and both save methods
	 * can find and remove it.
	 */
	private final static String patternFragmentTag = "pattarn_fragment";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.global_setting_layout);

		// Any failure while binding or setting up ends the activity, because the rest of the class
		// assumes these views exist.
		try {
			rootLayout = (RelativeLayout) findViewById(R.id.globalSettingRoot);
			titleLabel = (TextView) findViewById(R.id.globalSettingTitleLabel);
			notificationLabel = (TextView) findViewById(R.id.globalSettingNotificationLabel);
			patternLabel = (TextView) findViewById(R.id.globalSettingPatternLabel);
			patternLabel2 = (TextView) findViewById(R.id.globalSettingPatternLabel2);
			hardkeyLabel = (TextView) findViewById(R.id.globalSettingHardkeyLabel);
			hardkeyLabel2 = (TextView) findViewById(R.id.globalSettingHardkeyLabel2);
			hardkeyLabel3 = (TextView) findViewById(R.id.globalSettingHardkeyLabel3);
			notificationButton = (ImageButton) findViewById(R.id.globalSettingNotificationBtn);
			patternButton = (ImageButton) findViewById(R.id.globalSettingPattenrBtn);
			hardkeyButton = (ImageButton) findViewById(R.id.globalSettingHardkeyBtn);
			miscListView = (ExpandableListView) findViewById(R.id.globalSettingMiscExpandableListView);

			// One font instance is loaded and shared by the labels and the list adapter.
			Typeface yookFont = Typeface.createFromAsset(getAssets(), "fonts/NothingYouCouldDo.ttf");
			titleLabel.setTypeface(yookFont);
			notificationLabel.setTypeface(yookFont);
			patternLabel.setTypeface(yookFont);
			hardkeyLabel.setTypeface(yookFont);
			patternLabel2.setTypeface(yookFont);
			hardkeyLabel2.setTypeface(yookFont);

			adapter = new MiscSettingsListAdapter(this, yookFont, this);
			// No group indicator and a zero divider height, so the adapter's own views draw the
			// whole list.
			miscListView.setGroupIndicator(null);
			miscListView.setDividerHeight(0);
			miscListView.setAdapter(adapter);

			notificationButton.setOnClickListener(new NotificationToggleClickListener(this));
			patternButton.setOnClickListener(new PatternToggleClickListener(this));
			hardkeyButton.setOnClickListener(new HardkeyToggleClickListener(this));
			miscListView.setOnGroupExpandListener(new ExclusiveGroupExpandListener(this));

			createHandler();

			// The store is fetched lazily here and in every writing method, because onDestroy sets
			// it back to null.
			if (settings == null) {
				settings = LockSettingsStore.getInstance(getApplicationContext());
			}

			// If reading the stored values fails, all three switches are shown off instead of
			// ending the activity.
			try {
				boolean notificationIsON = settings.getBoolean("column_notification", false);
				boolean patternIsON = settings.getBoolean("column_pattern", false);
				boolean hardkeyIsON = settings.getBoolean("column_unlock_hardkey", false);
				setNotificationSwitch(notificationIsON);
				setPatternSwitch(patternIsON);
				setHardkeySwitch(hardkeyIsON);
				marginOn = settings.getBoolean("column_margin_on", true);
			} catch (Exception ex) {
				if (debugLogging) {
					ex.printStackTrace();
				}
				setNotificationSwitch(false);
				setPatternSwitch(false);
				setHardkeySwitch(false);
			}
			// The task starts only after the switches show their stored states.
			new InitializeSettingsTask(this).execute(new Void[0]);
		} catch (Exception ex) {
			if (debugLogging) {
				ex.printStackTrace();
			}
			try {
				finish();
			} catch (Exception ex2) {
				if (debugLogging) {
					ex2.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Each key is present only if onSaveInstanceState wrote it; the lists are written only
		// when non-empty, so an empty list leaves the field as it was.
		if (savedInstanceState.containsKey("notifAppList")) {
			notifApps = savedInstanceState.getStringArrayList("notifAppList");
		}
		if (savedInstanceState.containsKey("quickLuncherAppList")) {
			quickLauncherApps = savedInstanceState.getStringArrayList("quickLuncherAppList");
		}
		if (savedInstanceState.containsKey("notificationON")) {
			notificationOn = savedInstanceState.getBoolean("notificationON");
		}
		if (savedInstanceState.containsKey("patternON")) {
			patternOn = savedInstanceState.getBoolean("patternON");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The flag is cleared first; hidePatternFragment then removes the fragment and stores the
		// pattern as off, so a pattern setup left half-done by pausing ends up disabled.
		if (patternFragmentShown) {
			patternFragmentShown = false;
			hidePatternFragment();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.gc();
	}

	@Override
	protected void onDestroy() {
		// Each release sits in its own try so that one failure does not skip the others, and the
		// finally block makes sure super.onDestroy always runs.
		try {
			try {
				if (lockscreenStartReceiver != null) {
					// The receiver was registered with the local broadcast manager, so it is
					// unregistered there too.
					android.support.v4.content.LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(lockscreenStartReceiver);
					lockscreenStartReceiver = null;
				}
			} catch (Exception ex) {
				if (debugLogging) {
					ex.printStackTrace();
				}
			}
			try {
				if (rootLayout != null) {
					VLockUtils.releaseViewTree(rootLayout);
					rootLayout = null;
				}
			} catch (Exception ex) {
				if (debugLogging) {
					ex.printStackTrace();
				}
			}

			try {
				if (appListController != null) {
					appListController.close();
					appListController = null;
				}
			} catch (Exception ex) {
				if (debugLogging) {
					ex.printStackTrace();
				}
			}
			try {
				if (notifApps != null) {
					notifApps.clear();
					notifApps = null;
				}
			} catch (Exception ex) {
				if (debugLogging) {
					ex.printStackTrace();
				}
			}
			try {
				if (quickLauncherApps != null) {
					quickLauncherApps.clear();
					quickLauncherApps = null;
				}
			} catch (Exception ex) {
				if (debugLogging) {
					ex.printStackTrace();
				}
			}
			try {
				if (appItems != null) {
					for (AppInfo ai : appItems) {
					}
					appItems.clear();
					appItems = null;
				}
			} catch (Exception ex) {
				if (debugLogging) {
					ex.printStackTrace();
				}
			}
			titleLabel = null;
			notificationLabel = null;
			patternLabel = null;
			hardkeyLabel = null;
			patternLabel2 = null;
			hardkeyLabel2 = null;
			hardkeyLabel3 = null;
			notificationButton = null;
			patternButton = null;
			hardkeyButton = null;
			miscListView = null;
			adapter = null;
			settings = null;
			handler = null;
		} catch (Exception ex) {
			if (debugLogging) {
				ex.printStackTrace();
			}
		} finally {
			super.onDestroy();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Empty or null lists are not written, so onRestoreInstanceState finds no key for them.
		if (notifApps != null && notifApps.size() > 0) {
			outState.putStringArrayList("notifAppList", notifApps);
		}
		if (quickLauncherApps != null && quickLauncherApps.size() > 0) {
			outState.putStringArrayList("quickLuncherAppList", quickLauncherApps);
		}
		outState.putBoolean("notificationON", notificationOn);
		outState.putBoolean("patternON", patternOn);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the pattern fragment if it is shown, which also stores the pattern as off;
		// otherwise it finishes the activity. Either way the key is consumed, and only an
		// exception lets it fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				if (patternFragmentShown) {
					hidePatternFragment();
				} else {
					finish();
					if (rootLayout != null) {
						VLockUtils.releaseViewTree(rootLayout);
						rootLayout = null;
					}
				}
				return true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sets each AppInfo's check by membership in notifApps; for example, with notifApps ["a","b"]
	 * and items a and c, a is checked and c is cleared. notifApps must be non-null whenever
	 * appItems is.
	 */
	final void updateNotificationAppChecks() {
		if (appItems != null) {
			for (AppInfo ai : appItems) {
				if (notifApps.contains(ai.packageName)) {
					ai.notificationChecked = true;
				} else {
					ai.notificationChecked = false;
				}
			}
		}
	}

	/**
	 * Same as updateNotificationAppChecks, but driven by quickLauncherApps and the quick-launch
	 * flag.
	 */
	final void updateQuickLauncherChecks() {
		if (appItems != null) {
			for (AppInfo ai : appItems) {
				if (quickLauncherApps.contains(ai.packageName)) {
					ai.quickLaunchChecked = true;
				} else {
					ai.quickLaunchChecked = false;
				}
			}
		}
	}

	private void createHandler() {
		handler = new RefreshMessageHandler(this);
	}

	/**
	 * Returns "" when the lookup throws, so callers cannot tell a failed lookup from an empty key.
	 */
	final String getRescueKey() {
		String key;
		try {
			key = RescueKeyStore.getRescueKey(getApplicationContext());
			if (debugLogging) {
				Log.d("GlobalSettingActivity", "getRescueKey = " + key);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			key = "";
		}
		return key;
	}

	/**
	 * Reads the saved key instead of the current one, and falls back to "" in the same way.
	 */
	final String getStoredRescueKey() {
		String key;
		try {
			key = RescueKeyStore.getSavedRescueKey(getApplicationContext());
			if (debugLogging) {
				Log.d("GlobalSettingActivity", "getRescueKey = " + key);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			key = "";
		}
		return key;
	}

	/**
	 * Only changes the look of the switch and writes nothing to storage; onCreate uses it to show
	 * stored values.
	 */
	private void setNotificationSwitch(boolean isON) {
		if (isON) {
			notificationButton.setSelected(true);
			notificationButton.setImageResource(R.drawable.notification_swtich_btn);
		} else {
			notificationButton.setSelected(false);
			notificationButton.setImageResource(R.drawable.default_swtich_btn);
		}
	}

	/**
	 * Writes the new value first. If the store fails, notificationOn is set to the opposite of the
	 * request, a toast is shown and the button is left as it was.
	 */
	final void setNotificationEnabled(boolean isON) {
		boolean isServiceON = false;
		try {
			if (settings == null) {
				settings = LockSettingsStore.getInstance(getApplicationContext());
			}
			isServiceON = settings.getBoolean("column_enable_service", false);
			settings.putBoolean("column_notification", isON);
			notificationOn = isON;
		} catch (Exception ex) {
			if (debugLogging) {
				ex.printStackTrace();
			}
			notificationOn = isON ? false : true;
			Toast.makeText(getApplicationContext(), R.string.error_toast_message, Toast.LENGTH_SHORT).show();
			return;
		}

		try {
			// Turning on still takes effect when the accessibility service is off; the dialog only
			// invites the user to enable it.
			if (isON) {
				if (!(VLockUtils.isAccessibilityServiceEnabled(getApplicationContext()))) {
					showAccessibilityDialog();
				}
				notificationButton.setSelected(true);
				notificationButton.setImageResource(R.drawable.notification_swtich_btn);
			} else {
				notificationButton.setSelected(false);
				notificationButton.setImageResource(R.drawable.default_swtich_btn);
			}
			// Message 1 is sent, on and off alike, only when the lock service setting is on.
			// saveNotificationApps sends the same message.
			if (isServiceON) {
				if (handler == null) {
					createHandler();
				}
				handler.sendEmptyMessage(1);
			}

			// Each change is reported as an analytics event whose label is the requested state;
			// the screen name is cleared again afterwards.
			AnalyticsApp application = (AnalyticsApp) getApplication();
			com.google.android.gms.analytics.Tracker appTracker = application.getTracker(TrackerType.APP_TRACKER);

			appTracker.setScreenName("Global Setting Screen");
			appTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Global setting").setAction("Set notification").setLabel(String.valueOf(isON)).build());
			appTracker.setScreenName(null);
		} catch (Exception ex) {
			if (debugLogging) {
				ex.printStackTrace();
			}
		}
	}

	private void setPatternSwitch(boolean isON) {
		if (isON) {
			patternButton.setSelected(true);
			patternButton.setImageResource(R.drawable.pattern_swtich_btn);
		} else {
			patternButton.setSelected(false);
			patternButton.setImageResource(R.drawable.default_swtich_btn);
		}
	}

	/**
	 * Turning on only shows the pattern fragment and stores nothing; the stored value is written
	 * later by setPatternLock. Turning off stores false and resets the button at once.
	 */
	final void setPatternEnabled(boolean isON) {
		try {
			if (isON) {
				android.app.FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				Fragment f = SecurityLockFragment.newInstance(true);
				ft.add(R.id.globalSettingRoot, f, patternFragmentTag);
				ft.commit();
				patternFragmentShown = true;
			} else {
				try {
					// keeps the RemoteException handler below reachable
					if (false) {
						throw (RemoteException) null;
					}
					if (settings == null) {
						settings = LockSettingsStore.getInstance(getApplicationContext());
					}
					settings.putBoolean("column_pattern", false);
					patternOn = false;
				} catch (RemoteException ex) {
					if (debugLogging) {
						ex.printStackTrace();
					}
					patternOn = true;
					Toast.makeText(getApplicationContext(), R.string.error_toast_message, Toast.LENGTH_SHORT).show();
					return;
				}
				patternButton.setSelected(false);
				patternButton.setImageResource(R.drawable.default_swtich_btn);
			}
			AnalyticsApp application = (AnalyticsApp) getApplication();
			com.google.android.gms.analytics.Tracker appTracker = application.getTracker(TrackerType.APP_TRACKER);

			appTracker.setScreenName("Global Setting Screen");
			appTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Global setting").setAction("Set Lock Pattern").setLabel(String.valueOf(isON)).build());
			appTracker.setScreenName(null);
		} catch (Exception ex) {
			if (debugLogging) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Stores the requested value and clears the fragment flag. On, it lights the button and asks
	 * about the rescue key; off, it calls setPatternEnabled(false), which stores false again and
	 * sends the analytics event.
	 */
	public void setPatternLock(boolean isON) {
		try {
			// keeps the RemoteException handler below reachable
			if (false) {
				throw (RemoteException) null;
			}
			patternFragmentShown = false;

			if (settings == null) {
				settings = LockSettingsStore.getInstance(getApplicationContext());
			}
			settings.putBoolean("column_pattern", isON);
			if (isON) {
				patternButton.setSelected(true);
				patternButton.setImageResource(R.drawable.pattern_swtich_btn);
				patternOn = true;
				showPatternConfirmDialog();
			} else {
				setPatternEnabled(false);
			}
		} catch (RemoteException ex) {
			ex.printStackTrace();
			if (debugLogging) {
				Log.e("GlobalSettingActivity", "Can't save setting" + ex);
			}
			setPatternEnabled(false);
		}
	}

	/**
	 * Both buttons hand the activity to listener classes, which decide what follows the answer.
	 */
	private void showPatternConfirmDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.rescue_key_alart_message).setTitle(R.string.rescue_key_alart_title);
			builder.setPositiveButton(R.string.yes, new SendRescueKeyEmailListener(this));
			builder.setNegativeButton(R.string.no, new NegativeDialogListener(this));
			builder.create().show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Does nothing when no fragment carries the tag, so patternFragmentShown is left unchanged in
	 * that case. After removing the fragment it stores the pattern as off.
	 */
	private void hidePatternFragment() {
		try {
			android.app.FragmentManager fm = getFragmentManager();
			Fragment f = fm.findFragmentByTag(patternFragmentTag);
			if (f != null) {
				FragmentTransaction ft = fm.beginTransaction();
				ft.remove(f);
				ft.commit();
				patternFragmentShown = false;
				setPatternEnabled(false);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void setHardkeySwitch(boolean isON) {
		if (isON) {
			hardkeyButton.setSelected(true);
			hardkeyButton.setImageResource(R.drawable.hardkey_swtich_btn);
		} else {
			hardkeyButton.setSelected(false);
			hardkeyButton.setImageResource(R.drawable.default_swtich_btn);
		}
	}

	/**
	 * Turning on is stored at once. Turning off only opens a confirmation dialog, and the store is
	 * written in onPositiveClick. The analytics event carries the requested state even before that
	 * confirmation.
	 */
	final void setHardkeyEnabled(boolean isON) {
		try {
			if (isON) {
				try {
					if (settings == null) {
						settings = LockSettingsStore.getInstance(getApplicationContext());
					}
					settings.putBoolean("column_unlock_hardkey", true);
				} catch (Exception ex) {
					if (debugLogging) {
						ex.printStackTrace();
					}
					hardkeyOn = false;
					Toast.makeText(getApplicationContext(), R.string.error_toast_message, Toast.LENGTH_SHORT).show();
					return;
				}
				hardkeyButton.setSelected(true);
				hardkeyButton.setImageResource(R.drawable.hardkey_swtich_btn);
				hardkeyOn = true;
			} else {
				showHardkeyDisableDialog();
			}

			AnalyticsApp application = (AnalyticsApp) getApplication();
			com.google.android.gms.analytics.Tracker appTracker = application.getTracker(TrackerType.APP_TRACKER);

			appTracker.setScreenName("Global Setting Screen");
			appTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Global setting").setAction("Set rescue hard key").setLabel(String.valueOf(isON)).build());
			appTracker.setScreenName(null);
		} catch (Exception ex) {
			if (debugLogging) {
				ex.printStackTrace();
			}
		}
	}

	private void showHardkeyDisableDialog() {
		try {
			// This tag must match the one onPositiveClick compares against, or confirming does
			// nothing.
			NoticeDialogFragment df = NoticeDialogFragment.create(this, getString(R.string.hardkey_disable_alart_title), getString(R.string.hardkey_disable_alart_message));
			df.show(getSupportFragmentManager(), "HardkeyConfirmDialogFragment");
		} catch (Exception ex) {
			if (debugLogging) {
				ex.printStackTrace();
			}
		}
	}

	final void showRecreateRescueKeyDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The body is the recreate heading followed by the usual rescue-key message.
			String msg = getString(R.string.recreate_rescue_key_alart_body_head) + getString(R.string.rescue_key_alart_message);
			builder.setMessage(msg).setTitle(R.string.recreate_rescue_key_alart_title);
			builder.setPositiveButton(R.string.yes, new ResendRescueKeyEmailListener(this));
			builder.setNegativeButton(R.string.no, new CancelDialogListener(this));
			builder.create().show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void showRescueKeyDialog(String key) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The key is placed between the dialog message and the email tail string.
			String msg = this.getString(R.string.rescue_key_dialog_message) + key + getString(R.string.email_tail);
			builder.setMessage(msg).setTitle(R.string.rescue_key_alart_title);
			builder.setPositiveButton(R.string.ok, new NeutralDialogListener(this));
			builder.create().show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// lets other classes of the package open the private rescue key dialog
	static void openRescueKeyDialog(GlobalSettingActivity activity, String key) {
		activity.showRescueKeyDialog(key);
	}

	private void showAccessibilityDialog() {
		try {
			// The tag "Accesibility_dialog" is what onPositiveClick compares against to open the
			// accessibility settings.
			NoticeDialogFragment df = NoticeDialogFragment.create(this, getString(R.string.accesibility_dialog_title), getString(R.string.accesibility_dialog_message), null, 1);
			df.show(getSupportFragmentManager(), "Accesibility_dialog");

			AnalyticsApp application = (AnalyticsApp) getApplication();
			com.google.android.gms.analytics.Tracker appTracker = application.getTracker(TrackerType.APP_TRACKER);

			appTracker.setScreenName("Global Setting Screen");
			appTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Global setting").setAction("Show").setLabel("Turn on accessiblity").build());
			appTracker.setScreenName(null);
		} catch (Exception ex) {
			if (debugLogging) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void onPositiveClick(NoticeDialogFragment fragment) {
		try {
			String tag = fragment.getTag();
			// Picks the action by the dialog's tag; a null tag throws and is caught by the outer
			// handler. If the hardkey write fails, a toast is shown and the button stays on.
			if (tag.equals("HardkeyConfirmDialogFragment")) {
				try {
					if (settings == null) {
						settings = LockSettingsStore.getInstance(getApplicationContext());
					}
					settings.putBoolean("column_unlock_hardkey", false);
					hardkeyButton.setSelected(false);
					hardkeyButton.setImageResource(R.drawable.default_swtich_btn);
					hardkeyOn = false;
				} catch (Exception ex) {
					if (debugLogging) {
						ex.printStackTrace();
					}
					if (debugLogging) {
						Log.e("GlobalSettingActivity", "Can't save setting" + ex);
					}
					Toast.makeText(getApplicationContext(), R.string.error_toast_message, Toast.LENGTH_SHORT).show();
				}
			} else if (tag.equals("Accesibility_dialog")) {
				try {
					VLockUtils.openAccessibilitySettings(getApplicationContext());
				} catch (Exception ex) {
					if (debugLogging) {
						ex.printStackTrace();
					}
					if (debugLogging) {
						Log.e("GlobalSettingActivity", "Can't save setting" + ex);
					}
				}
			}
		}

		catch (Exception ex) {
			if (debugLogging) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Declining changes nothing: the hardkey stays on, and the accessibility settings are not
	 * opened.
	 */
	@Override
	public void onNegativeClick(NoticeDialogFragment fragment) {
	}

	/**
	 * Removes the pattern fragment if it is present. With isRequestSave false, only an error toast
	 * is shown and the list stays unchanged. Otherwise it sends message 1, takes the new list and
	 * refreshes the checks.
	 */
	public void saveNotificationApps(ArrayList<String> items, boolean isRequestSave) {
		try {
			android.app.FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			Fragment f = fm.findFragmentByTag(patternFragmentTag);
			if (f != null) {
				ft.remove(f);
				ft.commit();
			}
			if (isRequestSave) {
				if (handler == null) {
					createHandler();
				}
				handler.sendEmptyMessage(1);
				notifApps = items;
				updateNotificationAppChecks();
				// Collapsing and re-expanding group 0 redraws its children with the new checks; a
				// collapsed group is left alone.
				if (miscListView.isGroupExpanded(0)) {
					miscListView.collapseGroup(0);
					miscListView.expandGroup(0, false);
				}
			} else {
				Toast.makeText(getApplicationContext(), R.string.error_on_applist_save, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception ex) {
			if (debugLogging) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Mirrors saveNotificationApps, but sends message 2 and refreshes list group 1 from the quick
	 * launcher list.
	 */
	public void saveQuickLauncherApps(ArrayList<String> items, boolean isRequestSave) {
		try {
			android.app.FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			Fragment f = fm.findFragmentByTag(patternFragmentTag);
			if (f != null) {
				ft.remove(f);
				ft.commit();
			}
			if (isRequestSave) {
				if (handler == null) {
					createHandler();
				}
				handler.sendEmptyMessage(2);
				quickLauncherApps = items;
				updateQuickLauncherChecks();
				if (miscListView.isGroupExpanded(1)) {
					miscListView.collapseGroup(1);
					miscListView.expandGroup(1, false);
				}
			} else {
				Toast.makeText(getApplicationContext(), R.string.error_on_applist_save, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception ex) {
			if (debugLogging) {
				ex.printStackTrace();
			}
		}
	}
}

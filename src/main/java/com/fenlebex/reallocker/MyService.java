/*
 * Runs as a foreground service that keeps the lock screen receivers alive. onCreate posts an
 * ongoing notification and registers one receiver for system screen on/off broadcasts and a local
 * restart action, plus a local receiver for notification broadcasts. onStartCommand acts on two
 * boolean extras: it starts a call-state listener or posts a delayed runnable to show the lock
 * screen. onDestroy undoes each registration in its own try block, so one failure doesn't skip the
 * rest. notifItems maps notification hash codes to items and is handed out only as copies.
 */
package com.fenlebex.reallocker;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.TreeMap;

public class MyService extends Service {
	public static int logLevel = AppConfig.logLevel;
	public static boolean verbose = logLevel > 1;
	public static boolean debug = logLevel > 0;
	private final IBinder binder = new ServiceBinder(this);
	LockScreenReciever screenReceiver;
	ServiceCallStateListener phoneListener;
	LockSettingsStore lockPatternUtils;
	private LocalNotificationReceiver notifReceiver;
	boolean notifEnabled;
	private Handler handler;
	final Runnable showLockRunnable = new AppInitRunner(this);
	TreeMap notifItems;

	/**
	 * Returns a copy so callers can iterate while the service changes its own map, or null when no
	 * map exists.
	 */
	public TreeMap getNotifItems() {
		try {
			if (notifItems != null) {
				return new TreeMap(notifItems);
			}
		} catch (Exception e) {
			if (debug) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public void removeNotifItem(NotificationInfo item) {
		try {
			if (debug) {
				Log.d("MyService", "removeNotifItem ");
			}
			if (notifItems != null) {
				// Matches only an entry keyed by the hash code of this item's notification.
				notifItems.remove(item.notification.hashCode());
			}
		} catch (Exception e) {
			if (debug) {
				e.printStackTrace();
			}
		}

	}

	public void updateNotifService(boolean enable) {
		try {
			if (debug) {
				Log.d("MyService", "startNotif doStart=" + enable);
			}
			// Both flags must be true; otherwise the watcher is stopped, so enable=true while
			// notifEnabled is false still stops it.
			if (notifEnabled && enable) {
				startService(new Intent(this, WatchNotificationService.class));
				if (debug) {
					Log.d("MyService", "startNotif startService");
				}
			} else {
				stopService(new Intent(this, WatchNotificationService.class));
				if (debug) {
					Log.d("MyService", "startNotif stopService");
				}
			}
		} catch (Exception e) {
			if (debug) {
				e.printStackTrace();
			}
		}
	}

	public void loadNotifications() {
		try {
			new ServiceNotifStatusTask(this).execute();
		} catch (Exception e) {
			if (debug) {
				e.printStackTrace();
			}
		}
	}

	public IBinder onBind(Intent intent) {
		if (debug) {
			Log.i("MyService", "onBind");
		}
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (debug) {
			Log.i("MyService", "onCreate");
		}
		try {
			notifEnabled = false;
			Intent notificationIntent = new Intent(this, ThemeGridActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

			Notification notification = new android.support.v4.app.NotificationCompat.Builder(getApplicationContext())
					.setContentTitle(getApplicationContext().getString(R.string.app_name))
					.setContentText(getApplicationContext().getString(R.string.running))
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentIntent(pendingIntent).setOngoing(true).setOnlyAlertOnce(true).setPriority(Notification.PRIORITY_MIN).build();

			// Notification id 1; running in the foreground makes the system less likely to kill
			// the service.
			startForeground(1, notification);
			screenReceiver = new LockScreenReciever();
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			// Screen on/off broadcasts reach only receivers registered at runtime, which is why
			// this is done here.
			this.registerReceiver(screenReceiver, filter);
			android.support.v4.content.LocalBroadcastManager manager = android.support.v4.content.LocalBroadcastManager.getInstance(getApplicationContext());
			
			final IntentFilter lockFilters = new IntentFilter("com.fenlebex.reallocker.theme.restart.lockscreen");
			// The same receiver object is registered with both the system and the local manager,
			// so onDestroy unregisters it from both.
			manager.registerReceiver(screenReceiver, lockFilters);
			// listen for notification broadcasts
			notifReceiver = new LocalNotificationReceiver(this);

			final IntentFilter notifFilters = new IntentFilter("com.fenlebex.reallocker.watchnotif.BROADCAST");
			notifFilters.addAction("com.fenlebex.reallocker.watchnotif.getsms");
			notifFilters.addAction("com.fenlebex.reallocker.watchnotif.missedcall");
			notifFilters.addAction("com.fenlebex.reallocker.notification.refresh");
			manager.registerReceiver(notifReceiver, notifFilters);
		} catch (Exception e) {
			if (debug) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (debug) {
			Log.i("MyService", "onDestroy");
		}
		try {
			if (handler != null) {
				// Drops any pending lock-screen runnable so it doesn't run after the service is
				// gone.
				handler.removeCallbacksAndMessages(null);
				handler = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (screenReceiver != null) {
				this.unregisterReceiver(screenReceiver);
				android.support.v4.content.LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(screenReceiver);
				screenReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (notifReceiver != null) {
				android.support.v4.content.LocalBroadcastManager manager = android.support.v4.content.LocalBroadcastManager.getInstance(getApplicationContext());
				manager.unregisterReceiver(notifReceiver);
				notifReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (lockPatternUtils != null) {
				lockPatternUtils.releaseDb();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// remove phone listener if any
		try {
			// LISTEN_NONE stops call-state callbacks to the listener.
			if (phoneListener != null) {
				((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener,
						PhoneStateListener.LISTEN_NONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		try {
			super.onStart(intent, startId);
			if (debug) {
				Log.i("MyService", "onStart");
			}
			loadNotifications();
		} catch (Exception e) {
			if (debug) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (debug) {
			Log.i("MyService", "onStartCommand");
		}
				// The default implementation calls onStart, which loads notifications; its return
				// value is passed back unchanged.
				int result  = super.onStartCommand(intent, flags, startId);
				if (intent != null) {
					try {
						boolean startPhoneListener = intent.getBooleanExtra("start_phone_listener", false);
						boolean showLockScreen = intent.getBooleanExtra("ACTION_LOCKSCREEN_SHOW", false);
						// If both extras are set, only the phone listener starts.
						if (startPhoneListener) {
							if (phoneListener == null) {
								phoneListener = new ServiceCallStateListener(this);
							}
							// register the listener with the telephony manager
							((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener,
									PhoneStateListener.LISTEN_CALL_STATE);
						} else if (showLockScreen) {
							if (handler == null) {
								handler = new Handler();
							}
							// Shows the lock screen one second later; the handler is created on
							// first use.
							handler.postDelayed(showLockRunnable, 1000);
						}
					} catch (Exception e) {
						if (debug) {
							e.printStackTrace();
						}
					}
				}
				return result;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		if (debug) {
			Log.i("MyService", "onUnbind");
		}
		try {
			if (handler != null) {
				// Cancels pending runnables but keeps the handler, which is reused on the next
				// show request.
				handler.removeCallbacksAndMessages(null);
			}
		} catch (Exception e) {
			if (debug) {
				e.printStackTrace();
			}
		}
		return super.onUnbind(intent);
	}
}

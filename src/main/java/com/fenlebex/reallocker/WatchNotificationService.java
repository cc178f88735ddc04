/*
 * Accessibility service that, while the column_notification setting is on, passes each event's
 * type, parcelable data and package name to a new NotificationForwardTask. extractTexts pulls the
 * setText values out of a notification's content view by reading the RemoteViews action list
 * through reflection and parcel round trips. onCreate reads the setting from LockSettingsStore,
 * onStartCommand starts a LoadNotifSettingsTask for this service, and onDestroy drops the app list
 * and releases the store and the database helper.
 */
package com.fenlebex.reallocker;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RemoteViews;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class WatchNotificationService extends AccessibilityService {

    /*************************************************************
     * Static constants
     *************************************************************/
    public  static int logLevel = AppConfig.logLevel;
    /**
     * A level above 1 enables verbose logging and a level above 0 enables ordinary logging.
     */
    public  static boolean verboseLogEnabled = logLevel> 1;
    public  static boolean logEnabled = logLevel>0;

    /*************************************************************
     * Instance fields
     *************************************************************/
    public int reservedD = 0;
    public int reservedE = 0;
    public int reservedF = 0;
    public int reservedG = 0;
    public int reservedH = 0;
    public int reservedI = 0;
    public int reservedJ = 0;
    public int reservedK = 0;
    public int reservedL = 0;
    public int reservedM = 0;
    public int reservedN = 0;
    public int reservedO = 0;
    public int reservedP = 0;
    public int reservedQ = 0;
    public int reservedR = 0;
    public int reservedS = 0;
    public int reservedT = 0;
    public int reservedU = 0;
    public int reservedV = 0;
    public int reservedW = 0;
    private int reservedC = 0;
    private int reservedDPrivate = 0;

    /*************************************************************
     * Service state
     *************************************************************/
    boolean columnNotificationEnabled = false;
    /**
     * Boxed flag that onCreate sets to false. onServiceConnected sets it to true on the first
     * connection, and onInterrupt resets it.
     */
    Boolean serviceConnected;
    ArrayList notifApps;
    LockSettingsStore preferences;
    VlockDbHelper dataStore;

    /*************************************************************
     * Overriding super class methods
     *************************************************************/

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // The superclass result is returned unchanged, while the settings load runs on a
        // background task.
        int ret = super.onStartCommand(intent, flags, startId);
        (new LoadNotifSettingsTask(this)).execute(new Void[0]);
        return ret;
    }

    final HashMap extractTexts (Notification notification ) {
        // readTextActions catches its own exceptions and returns the map built so far, so a null
        // content view gives an empty map here.
        HashMap map = null;
               try {
                   map = readTextActions(getContentView(notification), notification );
               }
               catch (Exception ignored)
               {

               }

        return map;
    }

    private HashMap readTextActions(RemoteViews views, Notification notification ) {
        // Keys are view ids as Integers, and values are the text sequences set on those views.
        HashMap map = new HashMap();

        ArrayList<Parcelable> actions = null;
        try {
            // getDeclaredField throws rather than returning null when the field is absent, so a
            // RemoteViews class without mActions ends in the catch with an empty map.
            Field f = views.getClass().getDeclaredField("mActions");
            if (f!=null) {
                f.setAccessible(true);
                actions = (ArrayList<Parcelable>) f.get(views);
            }
            if (actions != null) {
                for(Parcelable p : actions) {
                    // Each action is read back from its parcel: tag, view id, method name, value type, value.
                    Parcel parcel = Parcel.obtain();
                    p.writeToParcel(parcel, 0);
                    parcel.setDataPosition(0);
                    // Only actions whose leading int is 2 are read further; any other action is
                    // skipped, and its parcel is recycled.
                    int tag = parcel.readInt();
                    if (tag == 2) {
                        // view ID
                        int viewId = parcel.readInt();
                        String methodName = parcel.readString();
                        if (methodName != null) {
                            if (methodName.equals("setText")) {
                                // The value-type int is read and discarded, so the parcel position
                                // sits at the text for the standard CharSequence creator.
                                parcel.readInt();
                                CharSequence seq = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
                                //addText to hasMap if not already there.
                                if (!map.containsValue(seq)&& !seq.equals(notification.tickerText) )
                                    map.put(viewId, seq);
                            }
                        }
                    }
                    // Every action gets its own parcel from Parcel.obtain, which goes back to the
                    // pool here.
                    parcel.recycle();
                }
                return map;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return map;
    }

	@TargetApi(16)
    private RemoteViews getContentView(final Notification notification) {
        RemoteViews contentView = null;
        try {
            // The expanded view is used when present; otherwise the collapsed contentView is
            // returned, which may itself be null.
            contentView  = (notification.bigContentView == null? notification.contentView : notification.bigContentView);
        }
        catch (Exception ignored)
        {

        }
        return contentView;
    }


    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

        try{
        // Each event starts its own NotificationForwardTask. Any exception, such as a null event
        // field, is swallowed without logging.
        if (columnNotificationEnabled) {
            if (logEnabled) Log.d("VLock:WatchNotificationService", "windowID= " + event.getPackageName() + ": " + event.getWindowId());
            NotificationForwardTask task = new NotificationForwardTask(this);
            task.execute(Integer.valueOf(event.getEventType()),event.getParcelableData(),event.getPackageName());

        }

    }
     catch (Exception ex)
     {
     }

    }


	@Override
	public void onCreate() {
		super.onCreate();
        // The flag is set before the settings read, so onServiceConnected always finds a non-null
        // value to unbox even when that read fails.
        serviceConnected = false;
        try{
		// The store is fetched only if the service doesn't already hold one.
		if (preferences == null)preferences = LockSettingsStore.getInstance(getApplicationContext());
        columnNotificationEnabled = preferences.getBoolean("column_notification",false);
        }
        catch (Exception ex)
        {
            if (logEnabled) ex.printStackTrace();
        }
	}

	@Override
    public void onDestroy()
    {

        try
        {
            // The list is dropped and the store's database released before super.onDestroy;
            // dataStore is closed and cleared only when it is set.
            notifApps = null;
            if (preferences!=null)
            {
                preferences.releaseDb();
            }

            if (dataStore!=null)
            {
                dataStore.close();
                dataStore = null;
            }

        }

        catch (Exception ex)
        {
            if (logEnabled)ex.printStackTrace();
        }
        super.onDestroy();
    }

	@Override
	public void onInterrupt() {
        // Reset so that the next onServiceConnected passes its first-connection check again.
        serviceConnected = false;
	}


	// Callbacks from super class
	@Override
	protected void onServiceConnected() {
        try {
            if (logEnabled) Log.d("VLock:WatchNotificationService","onServiceConnected");
		// Only the first connection after onCreate or onInterrupt sets the flag; repeat calls do
		// nothing but log.
		if (!serviceConnected) {
            new AccessibilityServiceInfo();
            serviceConnected = true;
        }
        }
        catch(Exception ex)
        {
        }
	}


}

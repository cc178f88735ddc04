/*
 * Shows the list of lock-screen themes and turns the lock service on or off. onCreate wires the
 * views and listeners, asks DownloadMangeService to check the theme list and runs
 * ThemeGridStartupTask. After that, each onStart reloads the list from themeStore through
 * loadThemeList, but only once initEnd is true. Theme items are kept in a TreeMap ordered by
 * keyComparator, with themeKeys as a snapshot of its key order; download and version results
 * change an item's downloadState and then refresh the adapter. The items, the version map, the
 * stored JSON and the flags are written in onSaveInstanceState and rebuilt in
 * onRestoreInstanceState under the same keys.
 */
package com.fenlebex.reallocker;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fenlebex.reallocker.billing.InAppPurchaseHelper;
import com.fenlebex.reallocker.util.ImageLoader;
import com.fenlebex.reallocker.billing.InventoryListener;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeGridActivity extends FragmentActivity implements NoticeDialogListener {
    /**
     * A copy of AppConfig.logLevel, taken once at class load.
     */
    public static int logLevel = AppConfig.logLevel;
    /**
     * These flags are computed once at class load, from AppConfig.logLevel: above 0 enables debug
     * logging, above 1 verbose.
     */
    public static boolean verboseLog = logLevel > 1;
    public static boolean debugLog = logLevel > 0;
    private static boolean featureEnabled = AppConfig.enabled;
    static final String TAG = "ThemeGridActivity";
    /**
     * -1 until onStart reads "theme_id" from prefs or a restore supplies "currentThemeID";
     * loadThemeList compares each item id against it.
     */
    int currentThemeId = -1;
    boolean notificationOn;
    boolean serviceOn;
    boolean paused = false;
    /**
     * Display density, set in onCreate and carried across recreation as "mScale".
     */
    float density;

    /**
     * Database helper read by loadThemeList and closed and nulled in onDestroy.
     */
    VlockDbHelper themeStore;
    /**
     * Snapshot of themeItemMap's keys in comparator order; position i matches the saved-state key
     * "themeItems"+i.
     */
    ArrayList<Integer> themeKeys;
    /**
     * Theme id to item, ordered by keyComparator rather than by plain integer order.
     */
    TreeMap<Integer, ThemeItem> themeItemMap;
    /**
     * Built in the constructor with this activity, so it exists before any map that uses it is
     * created.
     */
    Comparator<Integer> keyComparator;

    LockSettingsStore prefs;

    ImageLoader thumbnailLoader;
    InAppPurchaseHelper billingHelper;
    /**
     * Array of objects with "themeID", "price" and "description" that loadThemeList merges into
     * matching items; it is saved as one JSON string.
     */
    JSONArray storedThemeJson;
    ThemeGridBroadcastReceiver downloadReceiver;
    Typeface customTypeface;
    StartButtonTask startTask;
    ThemeGridStartupTask loadTask;
    ThemeListLoadTask checkTask;
    /**
     * Default of 400 pixels, replaced in onCreate by the theme_preview_thumb dimension before the
     * thumbnail loader is built.
     */
    private int thumbSize = 400;
    InAppPurchaseHelper themeOptions;
    /**
     * Boxed flag, also used as the lock in onStart; onCreate sets it to false and a restore can
     * set it back.
     */
    Boolean initEnd = false;
    /**
     * Raw map from theme id to ThemeUpdate, filled by checkUpdateVersion and rebuilt on restore.
     */
    ArrayMap versionCompareMap;
    /**
     * When true, loadThemeList does not give the current theme state 11.
     */
    boolean usingUserTheme = false;
    boolean resetLockType = false;
    RelativeLayout rootLayout;

    InventoryListener statusListener;
    ProgressBar progressBar;
    ThemeGridAdapter themeAdapter;
    TextView titleLabel;
    TextView startLabel;
    ImageButton startButton;
    ImageButton settingButton;
    ListView themeListView;

    /**
     * Both helpers are created with this activity at construction, so they already exist when any
     * lifecycle callback runs.
     */
    public ThemeGridActivity(){
        keyComparator = new CurrentThemeFirstComparator(this);
        statusListener = new InventoryCallback(this) ;
    }

    /**
     * Writes the new state onto the item on the caller's thread, then posts
     * ItemStatusUpdateRunnable to the UI thread with the same id and state. An id that is not in
     * the map is ignored, and a null map throws an exception that is caught here, so nothing
     * happens in either case.
     */
    void updateItemStatus(int statusValue, int targetThemeID) {
        try {
            ThemeItem item = themeItemMap.get(targetThemeID);
            if (item != null) {
                item.downloadState = statusValue;
                runOnUiThread(new ItemStatusUpdateRunnable(this, targetThemeID, statusValue));
            }
        } catch (Exception e) {
            if (debugLog) e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        try{
            // Exceptions from the dialog are caught so that a new intent can never crash the
            // activity.
            handleIntent(intent);
        } catch(Exception e){
            if (debugLog) e.printStackTrace();
        }
    }

    private void handleIntent(Intent intent) {
        // Only the for_choose_app extra is acted on. It shows the dialog tagged
        // choose_app_dialog2, whose positive button in onPositiveClick turns the lock screen off
        // and relaunches home.
        if (intent.getBooleanExtra("for_choose_app", false)) {
            NoticeDialogFragment.newInstance(this, getString(R.string.choose_app2_title),
                    getString(R.string.choose_app2_message), null, 4)
                    .show(getSupportFragmentManager(), "choose_app_dialog2");
        }
    }

    @Override
    protected void onDestroy() {
        if (debugLog) Log.d(TAG, "onDestroy");
        // Each resource is released and its field nulled, so a second pass skips it;
        // super.onDestroy sits in the finally block and runs even if one of the releases throws.
        try{
            if(rootLayout!=null){
                VLockUtils.releaseViewTree(rootLayout);
                rootLayout = null;
            }
            if(themeStore!=null){
                themeStore.close();
                themeStore = null;
            }
            if(downloadReceiver!=null){
                // The receiver is unregistered from LocalBroadcastManager, so download broadcasts
                // stop reaching this activity once it is destroyed.
                LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(downloadReceiver);
                downloadReceiver = null;
            }
            if(themeItemMap!=null && themeKeys!=null) {
                for (int i = 0; i < themeKeys.size(); i++) {
                    ThemeItem item = themeItemMap.get(themeKeys.get(i));
                }
                // The key list and the item map are cleared and dropped together, because saved
                // state and onStart use them as a pair.
                themeKeys.clear();
                themeKeys = null;
                themeItemMap.clear();
                themeItemMap = null;
            }
            if(versionCompareMap!=null){
                for(int i=0;i<versionCompareMap.size();i++){
                    ThemeUpdate item = (ThemeUpdate) versionCompareMap.valueAt(i);
                }
                versionCompareMap.clear();
                versionCompareMap = null;
            }
            settingButton = null;
            titleLabel = null;
            startButton = null;
            progressBar = null;
            themeListView = null;
            startLabel = null;
            themeAdapter = null;
            prefs = null;
        } catch(Exception e){
            if (debugLog) e.printStackTrace();
        } finally {
            super.onDestroy();
        }
    }


    @Override
    protected void onPause() {
        if (debugLog) Log.d(TAG, "onPause");
        super.onPause();
        // Set after super.onPause and cleared in onResume.
        paused = true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Each key is checked first, so a key that is absent leaves the field at the value it
        // already has.
        try{
            if (savedInstanceState.containsKey("mScale"))
                density = savedInstanceState.getFloat("mScale");
            if (savedInstanceState.containsKey("notifOn"))
                notificationOn = savedInstanceState.getBoolean("notifOn");
            if (savedInstanceState.containsKey("serviceOn"))
                serviceOn = savedInstanceState.getBoolean("serviceOn");
            if(savedInstanceState.containsKey("currentThemeID"))
                currentThemeId = savedInstanceState.getInt("currentThemeID");
            if(savedInstanceState.containsKey("initEnd"))
                initEnd = savedInstanceState.getBoolean("initEnd");
            if(savedInstanceState.containsKey("storeJSONArray")){
                String jsonStr = savedInstanceState.getString("storeJSONArray");
                if(jsonStr!=null) {
                    storedThemeJson = new JSONArray(jsonStr);
                }
            }
            // Items are rebuilt from "themeItems0" up to "themeItems"+(size-1), and any missing
            // index is skipped. For example, a saved size of 3 with only indexes 0 and 2 present
            // gives two items. Items with the same id overwrite each other in the map.
            if(savedInstanceState.containsKey("themeKeyListSize")) {
                int retSize = savedInstanceState.getInt("themeKeyListSize");
                if(retSize>0){
                    themeKeys = new ArrayList();
                    // The map gets keyComparator as in loadThemeList, which clears and reuses any
                    // non-null map, so the current theme stays first after a restore.
                    themeItemMap = new TreeMap(keyComparator);
                    for(int i=0;i<retSize;i++) {
                        if(savedInstanceState.containsKey("themeItems"+i)) {
                            String ret = savedInstanceState.getString("themeItems" + i);
                            ThemeItem item = new ThemeItem();
                            item.deserialize(ret);
                            themeItemMap.put(item.id, item);
                        }
                    }
                    // The keys are taken from the map's comparator order, not from the saved
                    // order.
                    themeKeys = new ArrayList(themeItemMap.navigableKeySet());
                }
            }
            if(savedInstanceState.containsKey("versionCompareMapSize")) {
                int mapSize = savedInstanceState.getInt("versionCompareMapSize");
                if(mapSize>0){
                    // Each ThemeUpdate is keyed by its own themeId, matching the keys that
                    // checkUpdateVersion uses.
                    versionCompareMap = new ArrayMap();
                    for(int i=0;i<mapSize;i++) {
                        if(savedInstanceState.containsKey("ThemeCompareObject"+i)) {
                            String ret = savedInstanceState.getString("ThemeCompareObject" + i);
                            ThemeUpdate item = new ThemeUpdate();
                            item.deserialize(ret);
                            versionCompareMap.put(item.themeId, item);
                        }
                    }
                }
            }
        } catch(Exception e){
            if (debugLog) e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (debugLog) Log.d(TAG, "onResume");
        try {
            paused = false;
        } catch(Exception e){
            if (debugLog) e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The whole save is wrapped so that super.onSaveInstanceState below still runs if
        // serializing throws.
        try{
            outState.putFloat("mScale", density);
            outState.putBoolean("notifOn", notificationOn);
            outState.putBoolean("serviceOn", serviceOn);
            outState.putInt("currentThemeID", currentThemeId);
            outState.putBoolean("initEnd", initEnd);
            if(storedThemeJson!=null){
                String jsonStr = storedThemeJson.toString();
                outState.putString("storeJSONArray", jsonStr);
            }
            if(themeItemMap!=null && ( themeItemMap.size() > 0)){
                if(themeKeys!=null && (themeKeys.size()>0)){
                    Integer key;
                    // Items are written by their position in themeKeys, and a null key leaves a
                    // gap that restore skips. The count is written after the loop, so a failure
                    // inside the loop leaves no "themeKeyListSize" and restore rebuilds no items.
                    for(int i=0; i < themeKeys.size(); i++) {
                        key = themeKeys.get(i);
                        if(key!=null) {
                            ThemeItem item = themeItemMap.get(key);
                            outState.putString("themeItems" + i, item.serialize());
                        }
                    }
                    outState.putInt("themeKeyListSize", themeKeys.size());
                }
            }
            if(versionCompareMap != null && versionCompareMap.size() > 0){
                // Indexes follow the ArrayMap's internal order; restore keys the entries by
                // themeId, so the order does not matter.
                for(int i=0; i < versionCompareMap.size(); i++) {
                    ThemeUpdate item = (ThemeUpdate) versionCompareMap.valueAt(i);
                    if(item!=null)
                        outState.putString("ThemeCompareObject" + i, item.serialize());
                }
                outState.putInt("versionCompareMapSize", versionCompareMap.size());
            }
        } catch(Exception e){
            if (debugLog) e.printStackTrace();
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            if (debugLog) Log.d(TAG, "onStart");
            // prefs can be null here after onDestroy nulled it, or on a first start, so the
            // singleton is fetched again.
            if( prefs == null ) {
                prefs = LockSettingsStore.getInstance(getApplicationContext());
            }
            // The theme id and the user-theme flag are read again on every start, so loadThemeList
            // marks whichever theme was chosen while the activity was stopped.
            currentThemeId = prefs.getInt("theme_id", -1);
            usingUserTheme = prefs.getBoolean("using_user_theme", false);
            if (initEnd != null) {
                // Reloading waits for the first load to end; before that, themeAdapter may not
                // exist yet.
                synchronized (initEnd){
                    if (initEnd) {
                        loadThemeList();
                        themeAdapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        if (debugLog) Log.d(TAG, "onStop");
        super.onStop();
        // Only asks the runtime to collect garbage; the collection may not happen.
        System.gc();
    }

    void setAdapterWithFont(Typeface customTypeface){
        // The parameter hides the customTypeface field, so the adapter gets whatever font is
        // passed in, not the stored one.
        themeAdapter = new ThemeGridAdapter(this,customTypeface);
        themeListView.setAdapter(themeAdapter);
    }

    /**
     * Synchronized so that two callers cannot both start a task; any earlier StartButtonTask is
     * cancelled before the new one runs.
     */
    synchronized void startStatusCheck(boolean enable, boolean checkAccessibility){
        try{
            if(startTask!=null)
                startTask.cancel(true);
            startTask = new StartButtonTask(this);
            // Parameter order: index 0 is enable, index 1 is checkAccessibility.
            Boolean[] params = new Boolean[2];
            params[0] = Boolean.valueOf(enable);
            params[1] = Boolean.valueOf(checkAccessibility);
            startTask.execute(params);
        } catch(Exception e){
            if (debugLog) e.printStackTrace();
        }
    }

    // Nothing sets resetLockType yet; when it is set, the lock is turned off through the start
    // button task and the flag is cleared.
    final void loadResetLockTypeStatus(boolean reset){
        // The argument decides whether to act, whatever the field holds; resetting stops the lock
        // through startStatusCheck with both flags false.
        if (reset) {
            resetLockType = false;
            startStatusCheck(false, false);
        }
    }

    /**
     * Returns false only when starting or stopping throws. Enabling starts MyService but does not
     * call setLockScreenEnabled(true); disabling first turns the lock screen off and then stops
     * both services.
     */
    final boolean startVLock(boolean enable, boolean checkPermission) {
        if (debugLog) Log.d(TAG, "startVLock");
        try {
            if (enable) {
                startService(new Intent(getApplicationContext(), MyService.class));
                if( prefs == null ) {
                    prefs = LockSettingsStore.getInstance(getApplicationContext());
                }
           } else {
                VLockUtils.setLockScreenEnabled(getApplicationContext(), false);
                stopService(new Intent(getApplicationContext(), MyService.class));
                stopService(new Intent(getApplicationContext(), WatchNotificationService.class));
            }
        } catch (Exception e) {
            if (debugLog) e.printStackTrace();
            return false;
        }
        if (debugLog) Log.d(TAG, "startVLock finish");
        return true;
    }

    final void loadThemeList(){
        try {
            ThemeItem[] items = themeStore.loadThemeListWithFiles();
            // A null or empty result returns early, so the existing map and keys stay as they were
            // instead of being cleared.
            if (items != null && (items.length > 0)) {

                if (themeItemMap == null) {
                    // The map is created once and then reused, so it keeps the comparator it was
                    // created with.
                    themeItemMap = new TreeMap(keyComparator);
                }
                themeItemMap.clear();
                for (ThemeItem item : items) {
                    // The current theme gets state 11 unless a user theme is in use. Theme id 0 is
                    // marked completed otherwise; when id 0 is also the current theme, the first
                    // branch wins.
                    if( item.id == currentThemeId && !usingUserTheme) {
                        item.downloadState = 11;
                    } else if(item.id == 0){
                        item.downloadState = VLockConstants.THEME_STATUS_COMPLETED;
                    }
                    try{
                        // Description is filled by decrypting creator only when creator is
                        // non-empty and description is null or empty. A decryption failure is
                        // caught and leaves the description as it was, and the loop goes on to put
                        // the item.
                        if(item.creator !=null && item.creator.length() > 0 &&
                        ( item.description == null || item.description.length() <= 0 )){
                            item.description = AesCipherHelper.decrypt(item.creator);
                        }
                    }catch(Exception e){
                        if (debugLog) e.printStackTrace();
                    }
                    themeItemMap.put(item.id, item);
                }
                // Taken after every put, so the snapshot matches the map's final order.
                this.themeKeys = new ArrayList(themeItemMap.navigableKeySet());
                // copy the stored "price" and "description" values onto the matching items
                if(storedThemeJson != null){
                    for(int i=0;i<storedThemeJson.length();i++){
                        try {
                            JSONObject jsonObj = storedThemeJson.getJSONObject(i);
                            if (jsonObj == null) continue;
                            int themeId = jsonObj.optInt("themeID", -1);
                            // Ids that are missing (-1), zero or negative are skipped. For
                            // example, {"themeID":5,"price":"p"} with item 5 present sets
                            // packageName to "p" and fileHash to null, because optString returns
                            // the null fallback when "description" is absent.
                            if (themeId > 0) {
                                ThemeItem themeItem = themeItemMap.get(themeId);
                                if (themeItem != null) {
                                    themeItem.packageName = jsonObj.optString("price", null);
                                    themeItem.fileHash = jsonObj.optString("description", null);
                                }
                            }
                        } catch(JSONException je){
                            if (debugLog) je.printStackTrace();
                        }
                    }
                }
                AnalyticsApp application = (AnalyticsApp) getApplication();
                Tracker t = application.getTracker(TrackerType.APP_TRACKER);
                // The item count is sent as the label of one event; the screen name is cleared
                // afterwards, so later hits on this shared tracker do not carry it.
                t.setScreenName("Theme List Screen");
                t.send(new HitBuilders.EventBuilder().setCategory("THEME List").setAction("Set theme list:num").
                        setLabel(String.valueOf(items.length)).build());
                t.setScreenName(null);
            }
        }catch(Exception e){
            if (debugLog) e.printStackTrace();
        }
    }

    @Override
    public void onPositiveClick(NoticeDialogFragment dialog) {
        // Dispatch is by the tag the dialog was shown with; unknown tags do nothing.
        String tag = dialog.getTag();
        if (tag.equals("choose_app_dialog")) {
            // The lock screen is enabled before home is launched with the for_choose_app extra.
            VLockUtils.setLockScreenEnabled(getApplicationContext(), true);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.putExtra("for_choose_app", true);
            startActivity(intent);
        }
        else if (tag.equals("choose_app_dialog2")) {
            VLockUtils.setLockScreenEnabled(getApplicationContext(), false);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // CLEAR_TASK with NEW_TASK clears the target task before home is launched, this time
            // with the lock screen off.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.putExtra("for_choose_app2", true);
            startActivity(intent);
        }
        else if (tag.equals("clear_default_dialog")) {
            // Passes the dialog's own tag field, then closes this activity.
            VLockUtils.openAppSettings(getApplicationContext(), dialog.tag) ;
            finish();
        }
        else if (tag.equals("set_notification_dialog")) {
            Intent intent = new Intent(this, GlobalSettingActivity.class);
            startActivity(intent);
        }
        else if( tag.equals("external_storage_alert_dialog") ) {
            finish();
        }
    }

    /**
     * The negative button of every dialog is ignored.
     */
    @Override
    public void onNegativeClick(NoticeDialogFragment dialog) {
    }

    void onDownloadBroadcast(Intent intent) {
        // -1 stays the default for every extra that is absent, including the status passed on.
        int retStatus = -1;
        int targetThemeID = intent.getIntExtra("theme_id", -1);
        // The counts are only logged; only theme_id and status affect the result.
        int downloadedCnt = intent.getIntExtra("downloaded",-1);
        int downloadingCnt = intent.getIntExtra("downloadingCnt", -1);
        int totalFiles = intent.getIntExtra("totalFiles", -1);
        int decryptingCnt = intent.getIntExtra("decryptingCnt", -1);
        int status = intent.getIntExtra("status", -1);
        if (debugLog) Log.d(TAG, "BROADCAST_ACTION_DOWNLOADING_FINISHED");
        if (debugLog) Log.d(TAG, "targetThemeID="+targetThemeID);
        if (debugLog) Log.d(TAG, "downloaded="+downloadedCnt);
        if (debugLog) Log.d(TAG, "downloadingCnt="+downloadingCnt);
        if (debugLog) Log.d(TAG, "totalFiles="+totalFiles);
        if (debugLog) Log.d(TAG, "decryptingCnt="+decryptingCnt);
        if (debugLog) Log.d(TAG, "retStatus="+status);
        // Every case, including default, copies status into retStatus, so the value passed on
        // always equals the broadcast status. For example, an intent without "status" sends -1 to
        // updateItemStatus.
        switch (status){
            case VLockConstants.THEME_STATUS_COMPLETED:
                if (debugLog) Log.d(TAG, "CheckStatusTask onPostExecute VLockConstants.THEME_STATUS_COMPLETED");
                retStatus = VLockConstants.THEME_STATUS_COMPLETED;
                break;
            case VLockConstants.THEME_STATUS_DECRYPTING:
                if (debugLog) Log.d(TAG, "CheckStatusTask onPostExecute VLockConstants.THEME_STATUS_DECRYPTING");
                retStatus = VLockConstants.THEME_STATUS_DECRYPTING;
                break;
            case VLockConstants.THEME_STATUS_NOT_EXIST:
                if (debugLog) Log.d(TAG, "CheckStatusTask onPostExecute VLockConstants.THEME_STATUS_NOT_EXIST");
                retStatus = VLockConstants.THEME_STATUS_NOT_EXIST;
                break;
            case VLockConstants.THEME_STATUS_DOWNLOADING:
                if (debugLog) Log.d(TAG, "CheckStatusTask onPostExecute VLockConstants.THEME_STATUS_DOWNLOADING");
                retStatus = VLockConstants.THEME_STATUS_DOWNLOADING;
                break;
            case VLockConstants.THEME_STATUS_INCOMPLETE:
                if (debugLog) Log.d(TAG, "CheckStatusTask onPostExecute VLockConstants.THEME_STATUS_INCOMPLETE");
                retStatus = VLockConstants.THEME_STATUS_INCOMPLETE;
                break;
            default:
                retStatus = status;
        }
        updateItemStatus(retStatus, targetThemeID);
    }

    public void checkUpdateVersion(){
        try{
            // Replaces any earlier map, including one restored from saved state, with a fresh
            // comparison.
            versionCompareMap = VLockUtils.compareThemeVersion(getApplicationContext());
            if(versionCompareMap!=null && versionCompareMap.size() > 0){
                Toast.makeText(getApplicationContext(),R.string.update_available,Toast.LENGTH_LONG).show();
                for(int i=0;i<versionCompareMap.size();i++){
                    // Keys are cast to Integer, matching the themeId keys that restore puts in.
                    int targetThemeID = (Integer) versionCompareMap.keyAt(i);
                    if(debugLog) Log.d(TAG,"checkUpdateVersion targetThemeID="+targetThemeID);
                    // Themes that are not in the list are skipped; matching items get state 10.
                    // The adapter is refreshed even when no item matched.
                    if(themeItemMap!=null && (themeItemMap.size() > 0)){
                        ThemeItem themeItemPtr = themeItemMap.get(targetThemeID);
                        if(themeItemPtr!=null) {
                            if (debugLog)
                                Log.d(TAG, "checkUpdateVersion update item found targetThemeID=" + targetThemeID);
                            themeItemPtr.downloadState = 10;
                        }
                    }
                }
                themeAdapter.notifyDataSetChanged();

            }
        } catch(Exception e){
            if (debugLog) e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (debugLog) Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.theme_grid_layout);
            // The views are looked up before any setter below uses them; a missing id would throw
            // and skip the rest of the setup.
            rootLayout = (RelativeLayout)findViewById(R.id.themeGridRoot);
            settingButton = (ImageButton)findViewById(R.id.themeGridSettingBtn);
            titleLabel = (TextView)findViewById(R.id.themeGridTitleLabel);
            startButton = (ImageButton)findViewById(R.id.themeGridStartBtn);
            progressBar = (ProgressBar)findViewById(R.id.themeGridProgress);
            themeListView = (ListView)findViewById(R.id.themeGridListView);
            startLabel = (TextView)findViewById(R.id.themeGridStartLabel);
            ImageButton themeGridAddBtn = (ImageButton)findViewById(R.id.themeGridAddBtn);
            TextView themeGridAddLabel = (TextView)findViewById(R.id.themeGridAddLabel);
            TextView themeGridSettingLabel = (TextView)findViewById(R.id.themeGridSettingLabel);

            // One font loaded from assets is shared by all four labels.
            customTypeface = Typeface.createFromAsset(getAssets(), "fonts/NothingYouCouldDo.ttf");
            titleLabel.setTypeface(customTypeface);
            startLabel.setTypeface(customTypeface);
            themeGridSettingLabel.setTypeface(customTypeface);
            themeGridAddLabel.setTypeface(customTypeface);
            titleLabel.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            startLabel.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

            // Reset so that onStart does not reload the list before ThemeGridStartupTask has finished
            // loading.
            initEnd = false;
            // Read fresh on every create, so it overwrites nothing yet; onRestoreInstanceState
            // runs later and may replace it.
            density = getResources().getDisplayMetrics().density;
            // Must come before getThumbLoader below, which is built with this size.
            thumbSize = getResources().getDimensionPixelSize(R.dimen.theme_preview_thumb);
            // Each listener gets this activity, so clicks act on its fields and methods.
            settingButton.setOnClickListener(new GlobalSettingsClickListener(this));
            startButton.setOnClickListener(new LockToggleClickListener(this));
            themeListView.setOnItemClickListener(new ThemeItemClickListener(this));
            themeGridAddBtn.setOnClickListener(new UserSlotClickListener(this));

            thumbnailLoader = ThumbnailLoaderHolder.getThumbLoader(this, thumbSize);

            final Intent intent = new Intent(this, DownloadMangeService.class);
            // The service is told to check the theme list in the same intent that starts it.
            intent.putExtra("checkThemeList", true);
            startService(intent);
            // The progress bar is shown while ThemeGridStartupTask loads, in parallel with the service
            // checking the theme list.
            progressBar.setVisibility(View.VISIBLE);
            // The activity is passed twice, once for each of the task's two parameters.
            loadTask = new ThemeGridStartupTask(this, this);
            loadTask.execute();
        } catch(Exception e){
            if (debugLog) e.printStackTrace();
        }
    }
}

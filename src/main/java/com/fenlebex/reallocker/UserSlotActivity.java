/*
 * Shows the user's saved themes in a list with a header and, when themes exist, a footer, reading
 * them from a database helper into a map ordered by a comparator. onCreate looks up the views and
 * starts a LoadThemesTask, and loadSlots fills slotMap and slotKeys with status marks taken from
 * the stored preferences. initListViews attaches the header, the footer and the adapter once, and
 * setLoading shows or hides a blocking overlay that also makes back presses be ignored. onStop
 * cancels an unfinished load and onStart starts it again, while onActivityResult reloads after
 * request 111 and passes results to the billing helper.
 */
package com.fenlebex.reallocker;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeMap;

public class UserSlotActivity extends android.support.v4.app.FragmentActivity {
    /**
     * Copied from AppConfig once, when the class is loaded; level 1 turns on debug logging only,
     * and level 2 or higher also turns on verbose logging.
     */
    public static int logLevel = AppConfig.logLevel;
    public static boolean verboseLogging = UserSlotActivity.logLevel > 1;
    public static boolean debugLogging = UserSlotActivity.logLevel > 0;

    /**
     * Keyed by theme id and ordered by keyComparator; it is created lazily in loadSlots and then
     * cleared and refilled on every call.
     */
    TreeMap slotMap;
    /**
     * Snapshot of the map's keys in comparator order; it is rebuilt only when a load returns at
     * least one theme, so an empty load leaves the previous list in place.
     */
    ArrayList slotKeys;
    UserSlotAdapter adapter;
    ThemeInfo[] slotItems;
    ListView listView;
    ProgressBar progressBar;
    RelativeLayout rootLayout;
    LockScreenReceiver broadcastReceiver;
    View headerView, footerView;
    VlockDbHelper slotManager;
    Typeface typeface;
    com.fenlebex.reallocker.billing.BillingListener iabListener;
    com.fenlebex.reallocker.billing.InAppPurchaseHelper billingHelper;
    boolean paused = false;
    SlotScreenSetupTask startupTask;
    LockSettingsStore prefs;
    static boolean appEnabled = AppConfig.enabled;
    /**
     * -1 means no theme; it changes only when using_user_theme is true, so otherwise it keeps its
     * last value.
     */
    int themeId = -1;
    boolean themeSelected = false;
    int mode = 1;
    String selectedSlot = null;
    String pendingSlot = null;
    View blockView;
    /**
     * Read by onBackPressed to ignore the back key while the overlay is shown.
     */
    boolean loading = false;
    /**
     * null tells onStart that no load is kept and a new one must start.
     */
    LoadThemesTask loadTask;
    int thumbSize = 0;
    AppSetupTask pendingTask;

    public UserSlotActivity() {
        super();

        keyComparator = new SlotComparator(this);
        iabListener = new SlotCallback(this);
    }

    Comparator keyComparator;

    /**
     * The adapter == null guard adds the header and footer only once; onDestroy clears the
     * adapter. The footer exists only when slotItemsExist is true, so list positions are offset by
     * the header alone or by the header plus the footer.
     */
    void initListViews(Typeface typeface, boolean slotItemsExist) {
        if (adapter == null) {
            adapter = new UserSlotAdapter(this, typeface);
            Context c = getApplicationContext();
            LayoutInflater li = LayoutInflater.from(c);

            // Inflated with a null parent, so the root layout params from the XML are not applied.
            headerView = li.inflate(R.layout.user_slot_header, null);
            ImageButton headerBtn = (ImageButton) headerView.findViewById(R.id.slotHeaderBtn);
            TextView headerLabel = (TextView) headerView.findViewById(R.id.slotHeaderLabel);
            headerLabel.setTypeface(typeface);
            headerBtn.setOnClickListener(new SellButtonListener(this));

            if (slotItemsExist) {
                footerView = li.inflate(R.layout.user_slot_footer, null);
                ImageButton footerBtn = (ImageButton) footerView.findViewById(R.id.slotFooterAddBtn);
                TextView footerLabel = (TextView) footerView
                        .findViewById(R.id.slotFooterLabel);
                footerLabel.setTypeface(typeface);
                footerBtn.setOnClickListener(new AddSlotClickListener(this));

                listView.addFooterView(footerView);
            }

            // The header is added before setAdapter, which ListView needs on older platform
            // versions.
            listView.addHeaderView(headerView);
            listView.setAdapter(adapter);
        }
    }

    /**
     * The flag is stored before the views are touched, so it still changes if a view is null and
     * the call throws. In that case pendingTask is not cleared, and the exception is swallowed.
     */
    void setLoading(boolean loading) {
        try {
            this.loading = loading;
            blockView.setVisibility(loading ? View.VISIBLE : View.GONE);
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);

            pendingTask = null;
        } catch (Exception ex) {
            if (debugLogging) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns false only when the view already has a task for the same file, so the caller can
     * skip a duplicate load. Example: if the task is loading "a.png", a request for "b.png"
     * cancels it and returns true, while a request for "a.png" returns false. No task at all, or a
     * task with a null filename, gives true.
     */
    public static boolean cancelPreviousLoad(String filename, ImageView imageView) {
        boolean cancelled = true;
        ThumbnailTask task = getLoadTask(imageView);
        if (task != null) {
            String taskFilename = task.filename;
            if ((taskFilename == null) || (!taskFilename.equals(filename))) {
                task.cancel(true);
            } else {
                cancelled = false;
            }
        }
        return cancelled;
    }

    /**
     * The running task is found through the view's current drawable; a null view, or any drawable
     * that is not a WeakOwnerDrawable, gives null.
     */
    private static ThumbnailTask getLoadTask(ImageView imageView) {
        if (imageView != null) {
            Drawable d = imageView.getDrawable();
            if (d instanceof WeakOwnerDrawable) {
                return ((WeakOwnerDrawable)d).getOwner();
            }
        }
        return null;
    }

    final void loadSlots() {
        try {
            if (slotManager == null) {
                Context context = getApplicationContext();
                slotManager = VlockDbHelper.getInstance(context);
            }

            if (prefs == null) {
                prefs = LockSettingsStore.getInstance(this.getApplicationContext());
            }

            // Missing key defaults to false, so themeSelected is false and themeId keeps its old
            // value.
            boolean usingUserTheme = prefs.getBoolean("using_user_theme",
                    false);

            // themeId is refreshed before the map is filled, so the status 11 marking and
            // keyComparator see the current theme.
            themeSelected = usingUserTheme;
            if (usingUserTheme) {
                themeId = prefs.getInt("theme_id", -1);
            }

            ArrayList slots = slotManager.loadAllThemes();

            // Built with keyComparator, which is created in the constructor, so the map's order
            // and key equality follow that comparator.
            if (slotMap == null) {
                slotMap = new TreeMap(keyComparator);
            }

            slotMap.clear();

            // A null or empty result leaves the map empty, but slotKeys keeps its old contents.
            if (slots != null && slots.size() > 0) {
                Iterator i = slots.iterator();

                while (i.hasNext()) {
                    ThemeData item = (ThemeData)i.next();
                    // the selected theme and the built-in theme (id 0) get fixed states
                    if (themeSelected && item.id == themeId) {
                        item.status = 11;
                    } else if (item.id == 0) {
                        item.status = 3;
                    }
                    // Keys the comparator treats as equal overwrite each other, so the later theme
                    // wins.
                    slotMap.put(item.id, item);
                }

                slotKeys = null;
                slotKeys = new ArrayList(slotMap.navigableKeySet());
            }

        } catch (Exception ex) {
            if (debugLogging) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // A theme saved or deleted in the editor (request 111) reloads the list.
            if (requestCode == 111 && resultCode == RESULT_OK) {
                // loadTask is replaced even if an earlier load is still running, so onStop can
                // cancel only the latest one.
                loadTask = new LoadThemesTask(this);
                loadTask.execute();
            }
            // super.onActivityResult runs only when a billing helper exists and does not handle
            // the result itself.
            if (billingHelper != null) {
                if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
                    super.onActivityResult(requestCode, resultCode, data);
                } else if (debugLogging) {
                    Log.d("UserSlotActivity","onActivityResult handled by IABUtil.");
                }
            }
        } catch (Exception ex) {
            if (debugLogging) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (!loading) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (debugLogging) {
            Log.d("UserSlotActivity","onCreate");
        }
        super.onCreate(savedInstanceState);

        try {
            // All views and thumbSize are set before the load task starts.
            setContentView(R.layout.user_video_slot_layout);

            rootLayout = (RelativeLayout) findViewById(R.id.userVideoSlotRoot);
            TextView label = (TextView) findViewById(R.id.userVideoSlotTitleLabel);
            blockView = findViewById(R.id.blockView);
            blockView.setOnTouchListener(new BlockTouchListener(this));
            progressBar = (ProgressBar) findViewById(R.id.userVideoSlotProgress);
            typeface = Typeface.createFromAsset(getAssets(),
                    "fonts/NothingYouCouldDo.ttf");

            label.setTypeface(typeface);

            listView = (ListView) findViewById(R.id.userVideoSlotListView);
            listView.setOnItemClickListener(new SlotItemClickListener(this));

            Resources res = getResources();
            // Thumbnail edge length in pixels, already scaled for the screen density.
            thumbSize = res.getDimensionPixelSize(R.dimen.slot_image_thumb_size);

            loadTask = new LoadThemesTask(this);
            loadTask.execute();
        } catch (Exception ex) {
            if (debugLogging) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (debugLogging) {
            Log.d("UserSlotActivity","onDestroy");
        }
        // Each release step has its own try, so one failure does not skip the others, and the
        // finally block always calls super.onDestroy.
        try {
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
                try {
                    // Unregisters only when a receiver reference is held; it is then set to null.
                    if (broadcastReceiver != null) {
                        Context appContext = getApplicationContext();
                        LocalBroadcastManager manager = LocalBroadcastManager
                                .getInstance(appContext);
                        manager.unregisterReceiver(broadcastReceiver);
                        broadcastReceiver = null;
                    }
                } catch (Exception ex1) {
                    if (debugLogging) {
                        ex1.printStackTrace();
                    }
                }

                try {
                    if (slotManager != null) {
                        // Closes the database helper and drops it; loadSlots would fetch a new
                        // instance through getInstance.
                        slotManager.close();
                        slotManager = null;
                    }
                } catch (Exception ex1) {
                    if (debugLogging) {
                        ex1.printStackTrace();
                    }
                }

                // A null adapter lets initListViews build the list views again.
                adapter = null;
                prefs = null;

            } catch (Exception ex2) {
                if (debugLogging) {
                    ex2.printStackTrace();
                }
            }
        } catch (Exception ex) {
            if (debugLogging) {
                ex.printStackTrace();
            }
        } finally {
            super.onDestroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    protected void onPause() {
        if (debugLogging) {
            Log.d("UserSlotActivity","onPause");
        }
        super.onPause();

        paused = true;

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        try {
            // Starts a separate thread running a ThreadPriorityRunner on this activity after the
            // state is restored.
            Thread t = new Thread(new ThreadPriorityRunner(this));
            t.start();
        } catch (Exception ex) {
            if (debugLogging) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (debugLogging) {
            Log.d("UserSlotActivity","onResume");
        }

        try {
            paused = false;

            // prefs is fetched lazily here and in loadSlots, whichever runs first.
            if (prefs == null) {
                prefs = LockSettingsStore.getInstance(this.getApplicationContext());
            }
        } catch (Exception ex) {
            if (debugLogging) {
                ex.printStackTrace();
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (debugLogging) {
            Log.d("UserSlotActivity","onStart");
        }

        // startupTask is never set back to null, so the setup task runs only on the first onStart
        // of this instance.
        if (startupTask == null) {
            startupTask = new SlotScreenSetupTask(this);
            startupTask.execute();
        }

        // A load that onStop cancelled before it finished runs again.
        if (loadTask == null) {
            loadTask = new LoadThemesTask(this);
            loadTask.execute();
        }
    }

    @Override
    protected void onStop() {
        if (debugLogging) {
            Log.d("UserSlotActivity","onStop");
        }
        super.onStop();

        try {
            if (progressBar != null) {
                // Only the progress bar is hidden here; the loading flag and blockView are left
                // unchanged.
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Only an unfinished load is cancelled and dropped here; onStart starts it again.
            if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
                // cancel(true) may interrupt the background thread. Setting the field to null
                // makes onStart start a new load.
                loadTask.cancel(true);
                loadTask = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}

/*
 * Shows a checkable list of apps drawn by an AppListAdapter, with a loading spinner until
 * updateLists supplies the data. newInstance stores the type in the arguments, and onCreateView
 * copies it into the static listType, sets the title and wires the save button. onListItemClick
 * then routes taps to one of two adapter toggle methods by that type. onDestroy releases views and
 * the database helper, and onDetach resets the shared static state so the next attach starts from
 * the loading state.
 */
package com.fenlebex.reallocker;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * App list screen where the "type" argument (1 or 2) picks the title and the toggle variant.
 * appList and listType are static, so they are shared by every instance until onDetach clears
 * them.
 */
public class AppSelectFragment extends ListFragment {
    public static int logLevel;
    public static boolean debug;
    public static boolean verbose;
    static int listType;
    static ArrayList<AppInfo> appList;
    static {
        // Set once at class load. A log level of 1 turns on debug only; 2 or more turns on
        // both. debug gates stack trace printing in this class.
        logLevel = AppConfig.logLevel;
        verbose = logLevel > 1;
        debug = logLevel > 0;
        listType = -1;
    }
    AppListAdapter adapter;
    ProgressBar progressBar;
    TextView loadingText;
    VlockDbHelper dbHelper;
    ListView listView;
    /**
     * Raw list of checked package entries, set by updateLists (null becomes an empty list) and
     * cleared on detach.
     */
    ArrayList checkedPackages;

    /**
     * The "type" key is read back in onCreateView with a default of 1. If building the arguments
     * throws, the fragment is still returned without them.
     */
    public static AppSelectFragment newInstance(int listType) {
        AppSelectFragment f = new AppSelectFragment();
        try {
            Bundle args = new Bundle();
            args.putInt("type", listType);
            f.setArguments(args);
            return f;
        } catch (Exception e) {
            if (debug) {
                e.printStackTrace();
            }
            return f;
        }
    }

    /**
     * Null inputs become empty lists, so the adapter never reads null from appList. This must run
     * after onCreateView, because adapter, progressBar and loadingText are dereferenced outside
     * any try, and an earlier call throws to the caller.
     */
    public void updateLists(ArrayList apps, ArrayList checkedPackages) {
        appList = apps == null ? new ArrayList() : apps;
        this.checkedPackages = checkedPackages == null ? new ArrayList() : checkedPackages;
        this.adapter.notifyDataSetChanged();
        this.progressBar.setVisibility(View.GONE);
        this.loadingText.setVisibility(View.GONE);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            view = inflater.inflate(R.layout.appselect_layout, null);
            // A missing key gives type 1. A null getArguments() throws into the catch, which
            // returns the inflated view with nothing below this line wired.
            listType = getArguments().getInt("type", 1);
            this.listView = (ListView) view.findViewById(android.R.id.list);
            TextView titleTxt = (TextView) view.findViewById(R.id.appSelectTitle);
            this.progressBar = (ProgressBar) view.findViewById(R.id.appSelectProgressBar);
            this.loadingText = (TextView) view.findViewById(R.id.appSelectLoadingTxt);
            this.progressBar.setIndeterminate(true);
            // A null appList means no data has arrived yet, so the spinner and loading text
            // stay visible until updateLists.
            if (appList == null) {
                appList = new ArrayList();
                this.progressBar.setVisibility(View.VISIBLE);
                this.loadingText.setVisibility(View.VISIBLE);
            } else {
                this.progressBar.setVisibility(View.GONE);
                this.loadingText.setVisibility(View.GONE);
            }
            this.adapter = new AppListAdapter(this);
            setListAdapter(this.adapter);
            ((Button) view.findViewById(R.id.appSelectListOK)).setOnClickListener(new SaveButtonClickListener(this));
            // Any type other than 1 or 2 keeps the title text from the layout.
            switch (listType) {
                case 1:
                    titleTxt.setText(R.string.app_list_select_notif);
                    return view;
                case 2:
                    titleTxt.setText(R.string.app_list_select_quick);
                    return view;
                default:
                    return view;
            }
        } catch (Exception e) {
            if (debug) {
                e.printStackTrace();
            }
            // On failure this returns whatever was inflated so far, or null if inflation itself
            // threw.
            return view;
        }
    }

    /**
     * Closes the database helper before dropping view references. super.onDestroy still runs if
     * cleanup throws.
     */
    public void onDestroy() {
        try {
            if (this.dbHelper != null) {
                this.dbHelper.close();
                this.dbHelper = null;
            }
            VLockUtils.releaseViewTree(this.listView);
            this.adapter = null;
            this.progressBar = null;
            this.loadingText = null;
            this.dbHelper = null;
            this.listView = null;
        } catch (Exception e) {
            if (debug) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    /**
     * Clearing appList makes the next onCreateView show the spinner and loading text again.
     * Resetting listType to -1 means taps do nothing until a view is created again.
     */
    public void onDetach() {
        super.onDetach();
        try {
            this.checkedPackages = null;
            appList = null;
            listType = -1;
        } catch (Exception e) {
            if (debug) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Types other than 1 and 2, including the -1 reset value, leave the tap with only the
     * ListFragment default handling.
     */
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        try {
            switch (listType) {
                case 1:
                    this.adapter.toggleItem(v, position);
                    break;
                case 2:
                    this.adapter.toggleItem(v, position, getActivity().getApplicationContext());
                    break;
            }
        } catch (Exception e) {
            if (debug) {
                e.printStackTrace();
            }
        }
    }
}

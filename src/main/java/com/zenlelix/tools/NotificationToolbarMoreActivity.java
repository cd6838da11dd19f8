/*
 * Lets the user choose, for each of five notification-toolbar slots, which built-in tool or
 * installed app it shows, and turn the toolbar on or off. onCreate takes the launcher's app list,
 * sorts it and puts five tool entries at the front. It restores the saved semicolon-separated
 * choices into the tab indicator and into selectedTabs, then binds one shared adapter to five list
 * views, each tagged with its slot key. Tapping a row goes through ItemClick, which updates that
 * slot's indicator and selectedTabs and refreshes every list. Done writes the five choices back in
 * slot order and asks the notification service to refresh; Cancel only closes. The enable switch
 * saves its state as soon as it is toggled.
 */
package com.zenlelix.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.analytics.session.SessionTracker;
import com.zenlelix.launcher.AllAppsEntry;
import com.zenlelix.launcher.LauncherAppState;
import com.zenlelix.launcher.LauncherModel;
import com.zenlelix.launcher.IconUtils;
import com.zenlelix.launcher.R;
import com.zenlelix.launcher.setting.preferences.SettingPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class NotificationToolbarMoreActivity extends Activity {
    /**
     * Action of the broadcast sent each time the enable switch is toggled.
     */
    public static String actionToolbarEnableChange = "com.kk.launcher.ACTION_NOTIFICATION_TOOLBAR_ENABLE_CHANGE";

    /**
     * Five tool keys, each ended by ';', in slot order 0 to 4; this is the same shape as the
     * string the Done handler saves.
     */
    public static String defaultTabs = "TAB_ALL_APPS;TAB_WIFI;TAB_DATA;TAB_TORCH;TAB_BOOST;";
    /**
     * Slot keys. Each one is the actionKey of a tool entry made by addTab, a key of selectedTabs
     * and the tag of one of the five lists.
     */
    public static String tabAllApps = "TAB_ALL_APPS";
    public static String tabWifi = "TAB_WIFI";
    public static String tabData = "TAB_DATA";
    public static String tabTorch = "TAB_TORCH";
    public static String tabBoost = "TAB_BOOST";
    Context context;
    private View rootView;
    /**
     * Maps a slot key to its chosen entry's value: a tool's actionKey, or an app's component as
     * flattenToShortString. getView reads it for the radio marks, ItemClick writes it and Done
     * serializes it.
     */
    HashMap<String, String> selectedTabs;
    private ListView tabList1;
    private ListView tabList2;
    private ListView tabList3;
    private ListView tabList4;
    private ListView tabList5;
    /**
     * One adapter serves all five lists, so one notifyDataSetChanged refreshes them all.
     */
    private AppListAdapter adapter;
    /**
     * Sorted launcher apps with the five tool entries at positions 0 to 4.
     */
    private ArrayList<AllAppsEntry> apps;

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the SessionTracker call in onPause so each visible period is reported.
        SessionTracker.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SessionTracker.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        this.rootView = LayoutInflater.from(this.context).inflate(R.layout.notification_toolbar_more, null);
        ViewGroup tabIndicator = (ViewGroup) this.rootView.findViewById(R.id.notification_tabs);
        ViewPager tabPager = (ViewPager) this.rootView.findViewById(R.id.pager);
        // 16dp gap between pager pages, converted to pixels with the screen density.
        tabPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        TabPagerHelper tabPagerHelper = new TabPagerHelper(this.context, tabIndicator, tabPager);
        this.apps = (ArrayList) LauncherAppState.getInstance().getModel().allAppsList.data.clone();
        // Sorting runs before the tool entries are added, so the comparator never moves them off
        // the front.
        Collections.sort(this.apps, LauncherModel.getAppComparator());
        // addTab inserts at index 0, so the last call lands first: positions 0 to 4 end up as All
        // apps, Wi-Fi, Data, Torch, Boost.
        addTab(R.mipmap.ic_launcher_home, R.string.lo_switch_boost, tabBoost);
        addTab(R.drawable.switch_flash_light_state_on, R.string.lo_switch_torch, tabTorch);
        addTab(R.drawable.switch_network_on, R.string.lo_switch_apnswitch, tabData);
        addTab(R.drawable.switch_wifi_on, R.string.switcher_wifi, tabWifi);
        addTab(R.drawable.tool_app, R.string.lo_switch_all_apps, tabAllApps);
        this.selectedTabs = new HashMap();
        // Index i of the saved string is slot i. String.split drops trailing empty strings, so
        // "A;B;C;D;E;" gives five values, and a string of only separators gives an empty array,
        // which the check below skips.
        String[] selectedTabsArray = SettingPrefs.getNotificationToolbarMore(this.context).split(";");
        if (!(selectedTabsArray == null || selectedTabsArray.length <= 0)) {
            // Linear search of apps for the saved value: tool entries match by actionKey, app
            // entries by their flattened component.
            for (int selTabIndex = 0; selTabIndex < selectedTabsArray.length; selTabIndex++) {
                // Find the entry saved for this tab; index 0 when there is none
                int appIndex = 0;
                AllAppsEntry app = null;
                while (appIndex < this.apps.size()) {
                    AllAppsEntry tempApp = this.apps.get(appIndex);
                    if (tempApp != null) {
                        // An entry that has an actionKey is compared only by it; its componentName
                        // is never tried.
                        if (tempApp.actionKey != null) {
                            if (TextUtils.equals(tempApp.actionKey, selectedTabsArray[selTabIndex])) {
                                app = tempApp;
                                break;
                            }
                        } else if (tempApp.componentName != null && TextUtils.equals(tempApp.componentName.flattenToShortString(), selectedTabsArray[selTabIndex])) {
                            app = tempApp;
                            break;
                        }
                    }
                    appIndex++;
                }
                // With no match, for example an app no longer installed, the loop leaves appIndex
                // at apps.size(). It is reset to 0, and app stays null for the helper.
                if (app == null) {
                    appIndex = 0;
                }
                String curAppName;
                int listViewId;
                // The slot index picks the slot key and list: 0 is All apps, 1 Wi-Fi, 2 Data, 3
                // Torch, 4 Boost. At index 5 the loop breaks, so any extra saved values are
                // ignored.
                if (selTabIndex == 0) {
                    curAppName = tabAllApps;
                    listViewId = R.id.notification_tabs1;
                } else if (selTabIndex == 1) {
                    curAppName = tabWifi;
                    listViewId = R.id.notification_tabs2;
                } else if (selTabIndex == 2) {
                    curAppName = tabData;
                    listViewId = R.id.notification_tabs3;
                } else if (selTabIndex == 3) {
                    curAppName = tabTorch;
                    listViewId = R.id.notification_tabs4;
                } else if (selTabIndex == 4) {
                    curAppName = tabBoost;
                    listViewId = R.id.notification_tabs5;
                } else if (selTabIndex <= 4) {
                    curAppName = tabAllApps;
                    listViewId = R.id.notification_tabs1;
                } else {
                    break;
                }
                // Gives the pager helper the matched entry (or null), the id of this slot's list
                // and the entry's position in apps.
                tabPagerHelper.addTab(app, listViewId, appIndex);
                // The raw saved value is kept even when nothing matched, so Done writes it back
                // unchanged unless the user picks another row for that slot.
                this.selectedTabs.put(curAppName, selectedTabsArray[selTabIndex]);
            }
        }
        Switch enableToolbar = (Switch) this.rootView.findViewById(R.id.enable_notification_toolbar);
        if (enableToolbar != null) {
            // The switch is set before the listener is attached, so restoring the saved state does
            // not trigger the service calls.
            enableToolbar.setChecked(SettingPrefs.isNotificationSet(this.context));
            enableToolbar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        // Operation 100 goes to the service when the switch is turned on and 101
                        // when it is turned off, with 9 to NotificationService, which posts the
                        // toolbar after a Done. The preference is saved and the change broadcast
                        // after the service calls.
                        NotificationToolbarMoreActivity.this.startService(new Intent("com.zenlelix.launcher.LauncherService.ACTION_NOTIFICATION").setPackage(getPackageName()).putExtra("extra_tools_notify_operation", 100));
                    } else {
                        NotificationToolbarMoreActivity.this.startService(new Intent("com.zenlelix.launcher.LauncherService.ACTION_NOTIFICATION").setPackage(getPackageName()).putExtra("extra_tools_notify_operation", 101));
                        NotificationToolbarMoreActivity.this.startService(new Intent("com.afast.ACTION_NOTIFICATION").setPackage(getPackageName()).putExtra("extra_tools_notify_operation", 9));
                    }
                    // Saved and broadcast at once rather than on Done, so Cancel does not undo a
                    // toggle.
                    SettingPrefs.setNotificationSet(NotificationToolbarMoreActivity.this.context, isChecked);
                    NotificationToolbarMoreActivity.this.sendBroadcast(new Intent(NotificationToolbarMoreActivity.actionToolbarEnableChange));
                }
            });
        }
        ((Button) this.rootView.findViewById(R.id.done)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Writes the five slot values in slot order 0 to 4, each followed by ';', which is
                // the order onCreate reads. A slot missing from the map comes out as "null",
                // because StringBuffer appends a null String that way. onCreate later matches that
                // value to no entry, so the slot falls back to position 0.
                StringBuffer sb = new StringBuffer();
                sb.append(NotificationToolbarMoreActivity.this.selectedTabs.get(NotificationToolbarMoreActivity.tabAllApps)).append(";").append(NotificationToolbarMoreActivity.this.selectedTabs.get(NotificationToolbarMoreActivity.tabWifi)).append(";").append(NotificationToolbarMoreActivity.this.selectedTabs.get(NotificationToolbarMoreActivity.tabData)).append(";").append(NotificationToolbarMoreActivity.this.selectedTabs.get(NotificationToolbarMoreActivity.tabTorch)).append(";").append(NotificationToolbarMoreActivity.this.selectedTabs.get(NotificationToolbarMoreActivity.tabBoost)).append(";");
                SettingPrefs.setNotificationToolbarMore(NotificationToolbarMoreActivity.this.context, sb.toString());
                // The refresh request is sent only while the toolbar is enabled.
                if (SettingPrefs.isNotificationSet(NotificationToolbarMoreActivity.this.context)) {
                    NotificationToolbarMoreActivity.this.startService(new Intent("com.afast.ACTION_NOTIFICATION").setPackage(getPackageName()).putExtra("extra_tools_notify_operation", 8));
                }
                ((Activity) NotificationToolbarMoreActivity.this.context).finish();
            }
        });
        ((Button) this.rootView.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ((Activity) NotificationToolbarMoreActivity.this.context).finish();
            }
        });
        // The adapter is built once per activity instance over the same apps list the lookups
        // above used.
        if (this.adapter == null) {
            this.adapter = new AppListAdapter(this.apps);
        }
        if (this.adapter != null) {
            // Each list's tag is its slot key: getView uses it through parent.getTag() to find the
            // slot's choice, and ItemClick uses it to find which indicator child to update.
            this.tabList1 = (ListView) this.rootView.findViewById(R.id.notification_tabs1);
            if (this.tabList1 != null) {
                this.tabList1.setTag(tabAllApps);
                this.tabList1.setAdapter(this.adapter);
            }
            this.tabList2 = (ListView) this.rootView.findViewById(R.id.notification_tabs2);
            if (this.tabList2 != null) {
                this.tabList2.setTag(tabWifi);
                this.tabList2.setAdapter(this.adapter);
            }
            this.tabList3 = (ListView) this.rootView.findViewById(R.id.notification_tabs3);
            if (this.tabList3 != null) {
                this.tabList3.setTag(tabData);
                this.tabList3.setAdapter(this.adapter);
            }
            this.tabList4 = (ListView) this.rootView.findViewById(R.id.notification_tabs4);
            if (this.tabList4 != null) {
                this.tabList4.setTag(tabTorch);
                this.tabList4.setAdapter(this.adapter);
            }
            this.tabList5 = (ListView) this.rootView.findViewById(R.id.notification_tabs5);
            if (this.tabList5 != null) {
                this.tabList5.setTag(tabBoost);
                this.tabList5.setAdapter(this.adapter);
            }
        }
        // Runs after every slot has been added to the helper and every list bound.
        tabPagerHelper.applySelections();
        // The root view is shown only after all listeners, adapters and selections are wired.
        setContentView(this.rootView);
    }

    /**
     * Builds a tool entry from an icon and a label. It has an actionKey and no componentName, and
     * it goes to the front of apps.
     */
    private void addTab(int iconRes, int labelRes, String intentString) {
        AllAppsEntry app = new AllAppsEntry();
        app.iconBitmap = IconUtils.createIconBitmap(this.context.getResources().getDrawable(iconRes), this.context);
        app.title = this.context.getResources().getString(labelRes);
        app.actionKey = intentString;
        this.apps.add(0, app);
    }

    /**
     * itemView's parent is one of the five tagged lists, and its own tag is the AllAppsEntry that
     * getView set. A tag that names no slot falls back to indicator child 0.
     */
    public void ItemClick(View itemView) {
        int tabItemIndex = 0;
        // A row's parent is the ListView that was tagged with its slot key in onCreate.
        String curAppName = (String) ((View) itemView.getParent()).getTag();
        if (TextUtils.equals(curAppName, tabAllApps)) {
            tabItemIndex = 0;
        } else if (TextUtils.equals(curAppName, tabWifi)) {
            tabItemIndex = 1;
        } else if (TextUtils.equals(curAppName, tabData)) {
            tabItemIndex = 2;
        } else if (TextUtils.equals(curAppName, tabTorch)) {
            tabItemIndex = 3;
        } else if (TextUtils.equals(curAppName, tabBoost)) {
            tabItemIndex = 4;
        }
        ViewGroup tabIndicator = (ViewGroup) this.rootView.findViewById(R.id.notification_tabs);
        // Child i of the indicator strip is slot i, the same 0 to 4 order used in onCreate.
        View child = tabIndicator.getChildAt(tabItemIndex);
        AllAppsEntry tabApp = (AllAppsEntry) itemView.getTag();
        if (!(child == null || tabApp == null)) {
            ((TextView) child.findViewById(R.id.tab_text)).setText(tabApp.title);
            ((ImageView) child.findViewById(R.id.tab_icon)).setImageBitmap(tabApp.iconBitmap);
            // Same encoding as the lookups in onCreate and getView: actionKey for tools, flattened
            // component for apps.
            String tag = tabApp.actionKey != null ? tabApp.actionKey : tabApp.componentName.flattenToShortString();
            this.selectedTabs.put(curAppName, tag);
        }
        if (this.adapter != null) {
            // Redraws all five lists through the shared adapter so only the new choice shows a
            // checked radio button.
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the slot editor from any context.
     */
    public static void start(Context context) {
        Intent i = new Intent(context, NotificationToolbarMoreActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed when the caller's context is not an Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Rows are the entries of the list passed in; each row carries its entry as its tag and shows
     * a radio mark for the current choice of its list's slot.
     */
    private final class AppListAdapter extends BaseAdapter {
        private ArrayList<AllAppsEntry> items;

        private AppListAdapter(ArrayList<AllAppsEntry> arrayList) {
            this.items = arrayList;
        }

        @Override
        public final int getCount() {
            return this.items.size();
        }

        @Override
        public final Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // Positions double as ids.
            return position;
        }

        // 10dp in pixels
        private int dipToPx(Context context) {
            // Truncates density times 10; at density 2.0 this gives 20 pixels, at 1.5 it gives 15.
            return (int) (context.getResources().getDisplayMetrics().density * 10.0f);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                // Inflated against the parent without attaching it, so the row gets the list's
                // layout params.
                view = NotificationToolbarMoreActivity.this.getLayoutInflater().inflate(R.layout.notification_app_list_item, parent, false);
            } else {
                view = convertView;
            }
            if (this.items != null) {
                AllAppsEntry app = this.items.get(position);
                // ItemClick reads this tag to learn which entry was tapped.
                view.setTag(app);
                ImageView icon = (ImageView) view.findViewById(R.id.iconNotification);
                RadioButton mark = (RadioButton) view.findViewById(R.id.markNotification);
                ((TextView) view.findViewById(R.id.appNameNotification)).setText(app.title);
                // A null or recycled bitmap leaves the icon untouched, so a reused row keeps its
                // previous icon in that case.
                if (!(app.iconBitmap == null || app.iconBitmap.isRecycled())) {
                    icon.setImageBitmap(app.iconBitmap);
                }
                // The list is this row's parent, and its tag names the slot whose choice decides
                // the radio mark.
                String selectedTab = NotificationToolbarMoreActivity.this.selectedTabs.get(parent.getTag());
                // Checked when the slot's stored value equals the entry's actionKey or, for an
                // app, its flattened component.
                if (TextUtils.equals(selectedTab, app.actionKey) || (app.componentName != null && TextUtils.equals(selectedTab, app.componentName.flattenToShortString()))) {
                    mark.setChecked(true);
                } else {
                    mark.setChecked(false);
                }
                // Positions 0 to 3 (All apps, Wi-Fi, Data, Torch) get the shaped background with a
                // 10dp pad. Every other row gets both cleared, because rows are reused and would
                // otherwise keep an earlier row's styling.
                if (position < 4) {
                    icon.setBackgroundResource(R.drawable.notification_icon_shape);
                    int iconPadding = dipToPx(NotificationToolbarMoreActivity.this.context);
                    icon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                } else {
                    icon.setBackgroundResource(0);
                    icon.setPadding(0, 0, 0, 0);
                }
            }
            return view;
        }
    }
}

/*
 * Runs a long-lived, unbound service that hosts three features, each switched on or off by start
 * intents: a notification toolbar of quick switches and app shortcuts, a mode that registers an
 * overlay broadcast receiver and a preference listener, and a foreground keep-alive mode. The
 * toolbar's RemoteViews, its notification and the lists of slot view ids are built once when the
 * toolbar is shown. The click handlers, the network receiver and the torch code share them and
 * repaint through refreshToolbarViews. Each toolbar click comes back into onStartCommand as a
 * PendingIntent carrying an operation code. After every request the service stops itself if all
 * three features are off.
 */
package com.zenlelix.launcher;

import android.util.AnalyticsEvents;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.analytics.session.SessionTracker;
import com.zenlelix.afastwidget.CleanToastView;
import com.zenlelix.cleanupwidget.MemoryFormatter;
import com.zenlelix.cleanupwidget.MemoryInfo;
import com.zenlelix.launcher.setting.preferences.SettingPrefs;
import com.zenlelix.launcher.util.AppUtils;
import com.zenlelix.tools.NotificationToolbarMoreActivity;
import com.zenlelix.tools.ToolsNotifyHandler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class LauncherService extends Service {

    /**
     * Each of these three flags records whether one feature is running; the end of onStartCommand
     * stops the service once all of them are false.
     */
    private boolean notificationActive = false;
    private boolean sidebarActive = false;
    private boolean foregroundActive = false;
    /**
     * Static, so it outlives this instance; set true when operation 300 starts the overlay mode.
     */
    private static boolean sidebarEnabled;
    /**
     * One receiver serves both connectivity changes and the mobile-state broadcast; it is created
     * and registered by operation 100 and unregistered by operation 101.
     */
    private BroadcastReceiver networkReceiver;
    /**
     * Cached switch states that the toolbar icons show; the toggle operations flip these first and
     * then apply them to the system.
     */
    boolean mobileDataOn;
    boolean wifiOn;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager nm;
    private Notification notification;
    private RemoteViews views;
    /**
     * Image view ids of the slots that show the Wi-Fi, data and torch switches, filled by
     * buildToolbarItems so refreshToolbarViews repaints only those slots; a config that lists a
     * switch twice adds two ids.
     */
    private ArrayList<Integer> toolbarWifis=new ArrayList<>();
    private ArrayList<Integer> toolbarDatas=new ArrayList<>();
    private ArrayList<Integer> toolbarTorchs=new ArrayList<>();
    /**
     * The same id is used for posting and cancelling, so each refresh replaces the toolbar
     * notification rather than adding a second one.
     */
    private static int notificationId=110;
    /**
     * Static and created only when null, so one handler is shared by every service instance in the
     * process.
     */
    public static ToolsNotifyHandler toolsHelper;
    /**
     * Held while the torch is lit, and released when the torch is turned off or an error occurs.
     */
    private Camera camera;
    private boolean torchOn;
    /**
     * Default preferences and their listener, kept so operation 301 can unregister the same
     * listener object it registered.
     */
    private SharedPreferences prefs;
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;



    /**
     * Binding is not supported, so every request arrives as a start intent handled in
     * onStartCommand.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Created before super.onCreate and kept across restarts because the field is static.
        if(toolsHelper==null){
            toolsHelper=new ToolsNotifyHandler(this);
        }
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("Test","LauncherService启动");
        // The platform can restart a sticky service with a null intent; then no request is handled
        // and the stop check below is skipped.
        if(intent!=null) {
            final String action = intent.getAction();
            if (action.equals("com.zenlelix.launcher.LauncherService.ACTION_NOTIFICATION")) {
                // 100 shows the toolbar and 101 removes it, while 0 to 6 and 10 come from the
                // PendingIntents built in bindToolbarButtons; a missing extra gives -1, which
                // matches no case.
                final int operation = intent.getIntExtra("extra_tools_notify_operation", -1);
                switch (operation) {
                    case 100:
                        // The guard makes a repeated show request do nothing while the toolbar is
                        // already up.
                        if (!notificationActive) {
                            nm=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            notificationBuilder=new NotificationCompat.Builder(getApplicationContext());
                            notificationBuilder.setAutoCancel(true);
                            notificationBuilder.setOngoing(true);
                            notificationBuilder.setContentText("Hello");
                            notificationBuilder.setContentTitle("Notification");
                            notificationBuilder.setSmallIcon(R.drawable.clearing_status_bar);
                            notificationBuilder.setPriority(Notification.PRIORITY_MAX);
                            // Doubling the current time puts the notification's timestamp far
                            // later than now.
                            notificationBuilder.setWhen(System.currentTimeMillis()*2);
                            // A semicolon-separated list of slot entries, parsed in
                            // buildToolbarItems.
                            String config = SettingPrefs.getNotificationToolbarMore(getApplicationContext());
                            views = new RemoteViews(getPackageName(), R.layout.notify_tools);
                            ArrayList<ToolbarItem> items=new ArrayList<ToolbarItem>();
                            // Items must be built before binding, because buildToolbarItems fills
                            // both the item list and the slot id lists that refreshToolbarViews
                            // later reads.
                            buildToolbarItems(config,items);
                            bindToolbarButtons(items);
                            notificationBuilder.setContent(views);
                            // The notification is built once and kept; refreshToolbarViews edits
                            // views and re-posts this same object.
                            notification = notificationBuilder.build();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                // On Jelly Bean and later, the same views also serve as the
                                // expanded layout, and the search button is bound there to
                                // operation 6 with request code 6.
                                views.setOnClickPendingIntent(R.id.tools_notify_search, PendingIntent.getService(getApplicationContext(), 6, new Intent("com.zenlelix.launcher.LauncherService.ACTION_NOTIFICATION").setPackage(getPackageName()).putExtra("extra_tools_notify_operation", 6), PendingIntent.FLAG_UPDATE_CURRENT));
                                notification.bigContentView = views;
                            }
                            // Keeps the Wi-Fi and data icons in step with the system while the
                            // toolbar is shown.
                            networkReceiver = new BroadcastReceiver() {
                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    if (intent == null) {
                                        return;
                                    }
                                    final String action = intent.getAction();
                                    if (action == null) {
                                        return;
                                    }
                                    // This broadcast carries the new data state as an extra, so no
                                    // system query is needed.
                                    if ("con.lo.launcher.ACTION_MOBILE_STATE".equals(action)) {
                                        mobileDataOn = intent.getBooleanExtra(
                                                "mobile_state", false);
                                        refreshToolbarViews();
                                    } else {
                                        // The data state is read through the hidden API in
                                        // isMobileDataEnabled; any exception skips this refresh
                                        // without a trace.
                                        try {
                                            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                                            connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                                            // The switch follows the Wi-Fi radio, connected or not.
                                            wifiOn = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
                                            mobileDataOn = isMobileDataEnabled();
                                            refreshToolbarViews();
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                            };
                            // One receiver object is registered under two filters, and the single
                            // unregisterReceiver in operation 101 removes both.
                            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                            registerReceiver(networkReceiver, new IntentFilter("con.lo.launcher.ACTION_MOBILE_STATE"));
                            // The torch counts as on only when the device has a flash and this
                            // service still holds a camera whose flash mode is torch; with no held
                            // camera it starts off.
                            boolean isTorchEnable = false;
                            if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)){
                                if(camera!=null){
                                    Camera.Parameters params=camera.getParameters();
                                    if(params!=null&&Camera.Parameters.FLASH_MODE_TORCH.equals(params.getFlashMode())){
                                        isTorchEnable=true;
                                    }else{
                                        isTorchEnable=false;
                                    }
                                }
                            }
                            torchOn=isTorchEnable;
                            mobileDataOn = isMobileDataEnabled();
                            // This is the first post of the notification, through the nm.notify at
                            // the end of refreshToolbarViews.
                            refreshToolbarViews();
                            notificationActive = true;
                        }
                        break;
                    case 101:
                        if (notificationActive) {
                            // Turning the torch off refreshes the views, so do it before cancelling
                            if(torchOn){
                                toggleTorch();
                            }
                            if (nm != null) {
                                nm.cancel(notificationId);
                            }
                            if(networkReceiver!=null){
                                unregisterReceiver(networkReceiver);
                            }
                            // Empty lists make any later refreshToolbarViews call repaint no
                            // slots.
                            if(toolbarWifis!=null){
                                toolbarWifis.clear();
                                toolbarDatas.clear();
                                toolbarTorchs.clear();
                            }
                            notificationActive = false;
                        }
                        break;
                    // The boost slot collapses the shade and then measures memory in the
                    // background, ending in a toast (see CleanupTask).
                    case 0:
                        reportToolbarAction("CLEAN");
                        collapseStatusBar(getApplicationContext());
                        new CleanupTask().execute();
                        break;
                    // The fixed button in slot 5 opens the screen where the toolbar entries are
                    // chosen.
                    case 1:
                        reportToolbarAction("MORE");
                        collapseStatusBar(getApplicationContext());
                        NotificationToolbarMoreActivity.start(getApplicationContext());
                        break;
                    // Operations 5 and 6 both open the launcher; startLauncherWithMode broadcasts
                    // mode 0 for all apps and mode 1 for search.
                    case 5:
                        reportToolbarAction("ALL_APPS");
                        startLauncherWithMode(0);
                        collapseStatusBar(getApplicationContext());
                        break;
                    case 6:
                        reportToolbarAction("SAERCH");
                        startLauncherWithMode(1);
                        collapseStatusBar(getApplicationContext());
                        break;
                    // An app slot sends its flattened component name as an extra; the activity
                    // label is looked up only to report the click.
                    case 10:
                        ComponentName component = ComponentName.unflattenFromString(intent
                                .getStringExtra("extra_tools_notify_com"));
                        String appName=null;
                        try {
                            ActivityInfo activityInfo = getPackageManager().getActivityInfo(component, 0);
                            // If the activity cannot be found, the name stays null and null is
                            // reported as the event type; its launch then only shows a toast.
                            appName=activityInfo.loadLabel(getPackageManager()).toString();
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        reportToolbarAction(appName);
                        collapseStatusBar(getApplicationContext());
                        String compExtra = intent
                                .getStringExtra("extra_tools_notify_com");
                        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
                        // a service context rather than an activity.
                        Intent launchIntent= new Intent(Intent.ACTION_MAIN);
                        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        launchIntent.setComponent(ComponentName.unflattenFromString(compExtra));
                        AppActions.startActivitySafely(getApplicationContext(), launchIntent);
                        break;
                    case 2:
                        reportToolbarAction("WIFI");
                        // The icon is repainted from the flipped cached value right away; the
                        // network receiver reads the real Wi-Fi state again on the next
                        // connectivity broadcast.
                        wifiOn=!wifiOn?true:false;
                        WifiManager wifiManager=(WifiManager) getSystemService(Context.WIFI_SERVICE);
                        wifiManager.setWifiEnabled(wifiOn);
                        refreshToolbarViews();
                        break;
                    case 3:
                        reportToolbarAction("DATA");
                        // Same pattern as Wi-Fi: flip the cache, apply it through AppUtils,
                        // repaint, and let the mobile-state broadcast or connectivity changes
                        // correct it later.
                        mobileDataOn=!mobileDataOn?true:false;
                        AppUtils.setMobileDataEnabled(getApplicationContext(), mobileDataOn);
                        refreshToolbarViews();
                        break;
                    case 4:
                        reportToolbarAction("TORCH");
                        // toggleTorch refreshes on its own when a flash exists; this call still
                        // re-posts the notification on devices without one.
                        toggleTorch();
                        refreshToolbarViews();
                        break;
                }
            }else if(action.equals("com.zenlelix.launcher.LauncherService.ACTION_SIDEBAR")){
                // The overlay and keep-alive requests carry their operation code in the intent
                // flags, not in an extra.
                int operation=intent.getFlags();
                switch (operation){
                    case 300:
                        if(!sidebarActive){
                            // Registered for five overlay actions plus system shutdown; operation
                            // 301 unregisters it.
                            recentsReceiver = new RecentsReceiver();
                            IntentFilter filter = new IntentFilter();
                            filter.addAction("com.zenlelix.launcher.toucher.ACTION_SHOW_OVERLAY");
                            filter.addAction("com.zenlelix.launcher.toucher.ACTION_HIDE_OVERLAY");
                            filter.addAction("com.zenlelix.launcher.toucher.ACTION_HANDLE_HIDE");
                            filter.addAction("com.zenlelix.launcher.toucher.ACTION_HANDLE_SHOW");
                            filter.addAction("com.zenlelix.launcher.toucher.ACTION_TOGGLE_OVERLAY");
                            filter.addAction(Intent.ACTION_SHUTDOWN);
                            registerReceiver(recentsReceiver, filter);
                            prefs = PreferenceManager.getDefaultSharedPreferences(this);
                            // needsRefresh is set before the listener exists, so the first
                            // preference change arrives with it true.
                            markUpdated();
                            // With needsRefresh true on entry and skipCount at 49, each change
                            // decrements skipCount until it reaches 0. In every case the final
                            // markUpdated call leaves needsRefresh true, so only skipCount is
                            // changed by a call. Example: after 3 changes skipCount is 46, and
                            // once 49 changes have arrived it stays at 0.
                            prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                                @Override
                                public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                                    if ((LauncherService.skipCount > 0) && (LauncherService.needsRefresh)) {
                                        LauncherService.needsRefresh = false;
                                        LauncherService.skipCount--;
                                    } else if (!LauncherService.needsRefresh) {
                                        LauncherService.needsRefresh = false;
                                    } else {
                                        LauncherService.needsRefresh = true;
                                    }
                                    if (LauncherService.forceRefresh) {
                                        LauncherService.needsRefresh = true;
                                        LauncherService.forceRefresh = false;
                                    }
                                    LauncherService.markUpdated();
                                }
                            };
                            this.prefs.registerOnSharedPreferenceChangeListener(this.prefsListener);
                            // Both flags are set only after the receiver and listener are
                            // registered, so operation 301 finds something to undo.
                            sidebarEnabled=true;
                            sidebarActive=true;
                        }
                        break;
                    case 301:
                        if(sidebarActive){
                            if(recentsReceiver!=null){
                                unregisterReceiver(recentsReceiver);
                            }
                            // prefs is non-null here because operation 300 assigned it before
                            // setting sidebarActive.
                            prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
                            sidebarActive=false;
                        }
                        break;
                }
            }else if(action.equals("com.zenlelix.launcher.LauncherService.ACTION_NOT_BE_KILL")){
                int operation=intent.getFlags();
                switch (operation){
                    case 200:
                        // An empty foreground notification is posted only below Jelly Bean MR2,
                        // but foregroundActive is set on all versions, so the stop check below
                        // keeps the service alive either way.
                        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR2){
                            startForeground(299, new Notification());
                        }
                        foregroundActive=true;
                        break;
                    case 201:
                        // Passing true also removes the foreground notification.
                        stopForeground(true);
                        foregroundActive=false;
                        break;
                }
            }
            Log.e(">>>>>>>>>>>>>>>>>>"+action,"laucherservice的个数"+notificationActive+sidebarActive+foregroundActive);
            // The service stops only when no feature still needs it, so a stop request for one
            // feature leaves the others running.
            if(!notificationActive&&!sidebarActive&&!foregroundActive){
                this.stopSelf();
            }
        }
        // Defers to Service for the restart mode.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Static and unconditional; called from the preference listener after its own branching.
     */
    public static void markUpdated() {
        needsRefresh = true;
    }

    /**
     * Sends one analytics event whose type entry is the clicked slot's name, or null for an app
     * whose activity could not be found.
     */
    private void reportToolbarAction(String type) {
        HashMap<String, String> eventMap = new HashMap<String, String>();
        eventMap.put("type", type);
        SessionTracker.onEvent(getApplicationContext(),
                AnalyticsEvents.clickNotificationToolbarType, eventMap);
    }

    /**
     * Opens the launcher activity in a new task and then broadcasts the mode, 0 for all apps and 1
     * for search, so a launcher already running can switch to that view.
     */
    private void startLauncherWithMode(int mode) {
        Intent openIntent = new Intent(getApplicationContext(), Launcher.class);
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        openIntent.putExtra("EXTRA_IS_START_ALL_APPS", true);
        Intent broadcastIntent = new Intent("com.zenlelix.launcher.ACTION_ALL_APPS");
        broadcastIntent.putExtra("EXTRA_IS_START_ALL_APPS", mode);
        startActivity(openIntent);
        sendBroadcast(broadcastIntent);
    }

    /**
     * Turns the config string into one ToolbarItem per recognised entry and records which image
     * views show the Wi-Fi, data and torch switches. Example: "wifi;torch" (if those are the tab
     * names) gives a Wi-Fi item in slot 1 and a torch item in slot 2, and it leaves toolbarWifis
     * holding image1 and toolbarTorchs holding image2.
     */
    private void buildToolbarItems(String config, ArrayList<ToolbarItem> items) {
        String[] toolbars = config.split(";");
        // The slot id lists are rebuilt from scratch, so showing the toolbar again never leaves
        // stale ids from an earlier config.
        if(toolbarWifis==null){
            toolbarWifis = new ArrayList<Integer>();
        }else{
            toolbarWifis.clear();
        }
        if(toolbarDatas==null){
            toolbarDatas = new ArrayList<Integer>();
        }else{
            toolbarDatas.clear();
        }
        if(toolbarTorchs==null){
            toolbarTorchs = new ArrayList<Integer>();
        }else{
            toolbarTorchs.clear();
       }
        Resources res=getApplicationContext().getResources();
        // The launcher model supplies the icon cache used to load app icons and titles.
        LauncherModel model=LauncherAppState.getInstance().getModel();
        PackageManager packageManager=getApplicationContext().getPackageManager();
        for (int i = 0; i < toolbars.length; i++) {
            int parentRes=0;
            int imageRes=0;
            int textRes=0;
            // Entry indexes 0 to 3 map to slots 1 to 4 and index 4 maps to slot 6, because slot 5
            // holds the fixed button bound in bindToolbarButtons; entries beyond the fifth keep
            // view ids of 0.
            if(i==0){
                parentRes=R.id.tools_notify_parent1;
                imageRes=R.id.tools_notify_image1;
                textRes=R.id.tools_notify_text1;
            }else if(i==1){
                parentRes=R.id.tools_notify_parent2;
                imageRes=R.id.tools_notify_image2;
                textRes=R.id.tools_notify_text2;
            }else if(i==2){
                parentRes=R.id.tools_notify_parent3;
                imageRes=R.id.tools_notify_image3;
                textRes=R.id.tools_notify_text3;
            }else if(i==3){
                parentRes=R.id.tools_notify_parent4;
                imageRes=R.id.tools_notify_image4;
                textRes=R.id.tools_notify_text4;
            }else if(i==4){
                parentRes=R.id.tools_notify_parent6;
                imageRes=R.id.tools_notify_image6;
                textRes=R.id.tools_notify_text6;
            }
            // Operation codes set here pick the onStartCommand case that handles each click: 5 all
            // apps, 2 Wi-Fi, 3 data, 4 torch, 0 boost and 10 app.
            if (TextUtils.equals(toolbars[i], NotificationToolbarMoreActivity.tabAllApps)) {
                items.add(new ToolbarItem(
                        ((BitmapDrawable) res.getDrawable(R.drawable.tool_app)).getBitmap(),
                        res.getString(R.string.lo_switch_all_apps), 5, toolbars[i],parentRes,imageRes,textRes));
            } else if (TextUtils.equals(toolbars[i], NotificationToolbarMoreActivity.tabWifi)) {
                // Switch slots start with their off icon; refreshToolbarViews paints the real
                // state after binding.
                items.add(new ToolbarItem(
                        ((BitmapDrawable) res.getDrawable(R.drawable.switch_wifi_off)).getBitmap(),
                        res.getString(R.string.switcher_wifi), 2, toolbars[i],parentRes,imageRes,textRes));
                toolbarWifis.add(imageRes);
            } else if (TextUtils.equals(toolbars[i], NotificationToolbarMoreActivity.tabData)) {
                items.add(new ToolbarItem(
                        ((BitmapDrawable) res.getDrawable(R.drawable.switch_network_off)).getBitmap(),
                        res.getString(R.string.lo_switch_apnswitch), 3, toolbars[i],parentRes,imageRes,textRes));
                toolbarDatas.add(imageRes);
            } else if (TextUtils.equals(toolbars[i], NotificationToolbarMoreActivity.tabTorch)) {
                items.add(new ToolbarItem(
                        ((BitmapDrawable) res.getDrawable(R.drawable.switch_flash_light_state_off)).getBitmap(),
                        res.getString(R.string.lo_switch_torch), 4, toolbars[i],parentRes,imageRes,textRes));
                toolbarTorchs.add(imageRes);
            } else if (TextUtils.equals(toolbars[i], NotificationToolbarMoreActivity.tabBoost)) {
                items.add(new ToolbarItem(
                        ((BitmapDrawable) res.getDrawable(R.mipmap.ic_launcher_home)).getBitmap(),
                        res.getString(R.string.lo_switch_boost), 0, toolbars[i],parentRes,imageRes,textRes));
            } else{
                // Any other entry is a flattened ComponentName of an app
                try{
                    // An entry that does not resolve to an activity throws somewhere in this block
                    // and is skipped, so its slot gets no item.
                    ComponentName component = ComponentName.unflattenFromString(toolbars[i]);
                    Intent intent=new Intent();
                    intent.setComponent(component);
                    ResolveInfo resolveInfo=packageManager.resolveActivity(intent, 0);
                    AllAppsEntry appinfo=new AllAppsEntry(packageManager, resolveInfo, model.iconCache, null);
                    items.add(new ToolbarItem(
                            appinfo.iconBitmap,
                            appinfo.title.toString(), 10, toolbars[i],parentRes,imageRes,textRes));
                }catch(Exception e){
                }
           }
        }
    }

    /**
     * Puts each item's icon and label into its slot and binds a click that restarts this service
     * with the item's operation code.
     */
    private void bindToolbarButtons(ArrayList<ToolbarItem> items) {
        // Slot 5 is always bound to operation 1 with request code 10, whatever the config holds.
        views.setOnClickPendingIntent(R.id.tools_notify_parent5, PendingIntent.getService(
                getApplicationContext(), 10,
                new Intent("com.zenlelix.launcher.LauncherService.ACTION_NOTIFICATION").setPackage(getPackageName())
                        .putExtra("extra_tools_notify_operation",
                                1), PendingIntent.FLAG_UPDATE_CURRENT));
        for (ToolbarItem item : items) {
            views.setImageViewBitmap(item.imageViewId, item.icon);
            views.setTextViewText(item.textViewId, item.title);
            // Each slot uses its own parent view id as request code. PendingIntents whose intents
            // differ only in extras would otherwise be treated as one, and FLAG_UPDATE_CURRENT
            // would overwrite one button's operation with another's.
            if(item.operation!=10){
                views.setOnClickPendingIntent(
                        item.parentViewId, PendingIntent.getService(
                                getApplicationContext(), item.parentViewId,
                                new Intent("com.zenlelix.launcher.LauncherService.ACTION_NOTIFICATION").setPackage(getPackageName())
                                        .putExtra("extra_tools_notify_operation",
                                                item.operation), PendingIntent.FLAG_UPDATE_CURRENT));
            }else{
                // App slots also carry their raw config entry, which operation 10 unflattens into
                // the component to launch.
                views.setOnClickPendingIntent(
                        item.parentViewId, PendingIntent.getService(
                                getApplicationContext(), item.parentViewId,
                                new Intent("com.zenlelix.launcher.LauncherService.ACTION_NOTIFICATION").setPackage(getPackageName())
                                        .putExtra("extra_tools_notify_operation",
                                                item.operation).putExtra("extra_tools_notify_com",
                                        item.component), PendingIntent.FLAG_UPDATE_CURRENT));
            }
        }
    }

    /**
     * Repaints every recorded switch slot from the cached torch, data and Wi-Fi flags and re-posts
     * the notification under the same id, which replaces the shown one.
     */
    public final void refreshToolbarViews(){
        // views stays null until operation 100 builds it, so refreshes that come earlier do
        // nothing.
        if(views!=null){
            for (int i = 0; i < toolbarTorchs.size(); i++) {
                if(torchOn){
                    views.setImageViewResource(toolbarTorchs.get(i), R.drawable.switch_flash_light_state_on);
                }else{
                    views.setImageViewResource(toolbarTorchs.get(i), R.drawable.switch_flash_light_state_off);
                }
            }
            for (int i = 0; i < toolbarDatas.size(); i++) {
                if(mobileDataOn){
                    views.setImageViewResource(toolbarDatas.get(i), R.drawable.switch_network_on);
                }else{
                    views.setImageViewResource(toolbarDatas.get(i), R.drawable.switch_network_off);
                }
            }
            for (int i = 0; i < toolbarWifis.size(); i++) {
                if(wifiOn){
                    views.setImageViewResource(toolbarWifis.get(i), R.drawable.switch_wifi_on);
                }else{
                    views.setImageViewResource(toolbarWifis.get(i), R.drawable.switch_wifi_off);
                }
            }
            // nm is set in operation 100 before views, so it is non-null whenever this line runs.
            nm.notify(notificationId, notification);
        }
    }

    /**
     * Lights the torch by opening the camera, setting flash mode to torch and starting preview;
     * turning it off stops preview and releases the camera. Either way torchOn is updated and the
     * toolbar repainted. Any exception releases a held camera and marks the torch off without
     * repainting.
     */
    private void toggleTorch(){
        PackageManager pm= getPackageManager();
        if(pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)){
            try{
                // A camera kept from the lit state is reused, so turning off releases the same
                // camera that turned the torch on.
                if(camera==null){
                    camera=Camera.open();
                 }
                if(torchOn){
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                    torchOn=false;
                }else{
                    final Camera.Parameters param=camera.getParameters();
                    param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(param);
                    camera.startPreview();
                    torchOn=true;
                }
                refreshToolbarViews();
            }catch(Exception e){
                if(camera!=null){
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                    torchOn = false;
                }
            }
        }
    }

    /**
     * Closes the notification shade through the hidden StatusBarManager reached by reflection on
     * the "statusbar" system service; any failure is only logged.
     */
    private static void collapseStatusBar(Context context) {
        try {
            Class<?> statusbarManager = Class
                    .forName("android.app.StatusBarManager");
            Object manager = context.getSystemService("statusbar");
            Method method;
            method = statusbarManager.getMethod("collapsePanels");
            // The method is public on a hidden class, and setAccessible guards against access
            // checks on the reflected call.
            method.setAccessible(true);
            method.invoke(manager);
        } catch (Exception ex) {
            // Older platforms name the hidden method "collapse"
            try {
                Class<?> statusbarManager = Class
                        .forName("android.app.StatusBarManager");
                Object manager = context.getSystemService("statusbar");
                Method method;
                method = statusbarManager.getMethod("collapse");
                method.invoke(manager);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports whether mobile data is switched on, using the hidden
     * ConnectivityManager.getMobileDataEnabled. It returns false when no network operator name is
     * available, below Gingerbread, or when the reflective call fails.
     */
    public final boolean isMobileDataEnabled() {
        boolean enabled = false;
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String operatorName = telManager.getNetworkOperatorName();
        // An empty operator name means there is no network operator, so no mobile data is
        // possible.
        if (operatorName == null || operatorName.length() == 0) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            final ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            Boolean result = null;
            try {
                // Hidden API, read through reflection
                Method method = manager.getClass().getMethod("getMobileDataEnabled",
                        (Class[]) null);
                Object resultObject = method.invoke(manager, (Object[]) null);
                if (resultObject != null) {
                    // The boxed result is parsed from its string form, so only a value reading
                    // "true" (in any case) gives true.
                    result = Boolean.valueOf(resultObject.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failed or null lookup counts as disabled.
            enabled = result != null ? result.booleanValue() : false;
        }
        return enabled;
    }

    /**
     * Set by operation 300 and checked before unregistering in operation 301.
     */
    private RecentsReceiver recentsReceiver;

    /**
     * Static state driven by the preference listener and markUpdated; see the listener for how
     * skipCount counts down.
     */
    public static boolean needsRefresh = true;
    public static int skipCount = 49;
    private static boolean debugLog = false;
    public static boolean forceRefresh = false;

    /**
     * Created on first use and reused by later cleanups, so repeated boosts show through one view.
     */
    private CleanToastView cleanToast;

    /**
     * Receives the overlay actions and system shutdown registered in operation 300.
     */
    public class RecentsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (debugLog) {
                String str = "onReceive " + action;
            }
            if ("com.zenlelix.launcher.toucher.ACTION_SHOW_OVERLAY".equals(action)) {
            } else if ("com.zenlelix.launcher.toucher.ACTION_HIDE_OVERLAY".equals(action)) {
            } else if ("com.zenlelix.launcher.toucher.ACTION_HANDLE_SHOW".equals(action)) {
            } else if ("com.zenlelix.launcher.toucher.ACTION_HANDLE_HIDE".equals(action)) {
            } else if ("com.zenlelix.launcher.toucher.ACTION_TOGGLE_OVERLAY".equals(action)) {
            } else if (Intent.ACTION_SHUTDOWN.equals(action)) {
            } else {
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Everything one toolbar slot needs: the icon and label to show, the operation code to send on
     * click, the raw config entry, and the parent, image and text view ids of the slot.
     */
    final class ToolbarItem {

        private Bitmap icon;
        private String title;
        /**
         * Holds the raw config entry for every item, but only app items (operation 10) send it, as
         * a flattened component name.
         */
        private String component;
        private int operation;
        int imageViewId;
        int parentViewId;
        int textViewId;
        public ToolbarItem(Bitmap icon, String title, int operation, String component,int parentViewId,int imageViewId,int textViewId) {
            this.icon = icon;
            this.title = title;
            this.component = component;
            this.operation = operation;
            this.parentViewId=parentViewId;
            this.imageViewId=imageViewId;
            this.textViewId=textViewId;
        }
    }


    /**
     * Measures used memory and toasts how many megabytes dropped since the last measurement, which
     * is stored in the preferences file "cleanup_widget_pref". onPreExecute must run first because
     * it sets context and the previous value that the other steps read.
     */
    final class CleanupTask extends AsyncTask<Integer, Integer, Integer> {

        String availableText = "";
        Context context;
        long previousUsedMemory;
        String usedText = "";
        long totalMemory = 0;
        long usedMemory = 0;
        boolean started;
        @Override
        protected final Integer doInBackground(Integer... params) {
            return computeMemory();
        }

        @Override
        protected final void onPostExecute(Integer result) {
            super.onPostExecute(result);
            SharedPreferences sp = context.getSharedPreferences("cleanup_widget_pref", Context.MODE_PRIVATE);
            // Shifting by 20 gives whole megabytes before the float conversion. Example: previous
            // 1,610,612,736 bytes is 1536 MB and used 1,468,006,400 bytes is 1400 MB, so released
            // is 136. With no stored value previous is 0, released is negative, and the
            // nothing-to-release message is shown.
            float usedMb = usedMemory>>20;
            float previousUsedMb = previousUsedMemory>>20;
            int released = (int)(previousUsedMb-usedMb);
            if(released<=0){
                if(cleanToast==null){
                    cleanToast=new CleanToastView(context);
                }
                cleanToast.setMessage(getString(R.string.cleaner_widget_toast_have_nothing_to_release, released));
                cleanToast.display();
            }else {
                if(cleanToast==null){
                    cleanToast=new CleanToastView(context);
                }
                cleanToast.setMessage(getString(R.string.cleaner_widget_toast_have_release, released));
                cleanToast.display();
            }
            // The current usage becomes the baseline that the next cleanup compares against.
            sp.edit().putLong("RemainMemorySize", usedMemory).commit();
        }

        @Override
        protected final void onPreExecute() {
            // The context is taken on the main thread before doInBackground, which passes it to
            // MemoryInfo.
            context = getApplicationContext();
            SharedPreferences sharedPreferences = context.getSharedPreferences("cleanup_widget_pref", Context.MODE_PRIVATE);
            previousUsedMemory = sharedPreferences.getLong("RemainMemorySize", 0L);
            started = true;
            super.onPreExecute();
        }

        /**
         * Used memory is the total minus the available memory that MemoryInfo reports after its
         * refresh; the formatted strings are filled as well.
         */
        private Integer computeMemory(){
            MemoryInfo.refresh(getApplicationContext());
            totalMemory = MemoryInfo.getTotalMemory();
            usedMemory = totalMemory - MemoryInfo.getAvailableMemory(context);
            usedText = MemoryFormatter.formatSize(usedMemory);
            availableText = MemoryFormatter.formatSize(MemoryInfo.getAvailableMemory(context));
            return 0;
        }

    }
}

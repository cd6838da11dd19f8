package com.zenlelix.launcher;

import android.accessibilityservice.AccessibilityService;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.zenlelix.accessibility.NotificationAccessibilityService;
import com.zenlelix.afastwidget.AfastWidgetPickActivity;
import com.zenlelix.afastwidget.BatteryWidget;
import com.zenlelix.afastwidget.ClearLoadingWidget;
import com.zenlelix.afastwidget.MemoryCleanerWidget;
import com.zenlelix.afastwidget.PicksWidget;
import com.zenlelix.afastwidget.SearchBarWidget;
import com.zenlelix.afastwidget.UserGuideWidget;
import com.zenlelix.launcher.apps.AppUsageTracker;
import com.zenlelix.launcher.setting.preferences.SettingPrefs;
import com.zenlelix.launcher.util.DesktopUtils;
import com.zenlelix.ad.tigermachine.SlotController;
import com.zenlelix.launcher.theme.store.apppick.AdAppRecommendActivity;
import com.zenlelix.launcher.theme.store.apppick.AdInstallReceiver;
import com.zenlelix.launcher.theme.store.apppick.AppPicksConfigService;
import com.zenlelix.launcher.theme.store.apppick.DeviceInfo;
import com.zenlelix.launcher.util.StoragePaths;
import com.zenlelix.slidingmenu.ViewListPagerAdapter;
import com.zenlelix.switchwidget.SwitchGroupView;
import com.zenlelix.widget.weather.WeatherRequestTask;
import com.zenlelix.widget.weather.Forecast;
import com.zenlelix.widget.weather.LocationFinder;
import com.zenlelix.widget.weather.WeatherService;
import com.zenlelix.widget.weather.WidgetWeatherActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

/**
 * The home screen: the desktop pages, the dock and what opens over them.
 */
public class Launcher extends Activity implements LauncherModel.Callbacks, View.OnClickListener,
        WeatherRequestTask.TaskCallback, WidgetWeatherActivity.WeatherCallback {
    static Workspace sWorkspace;
    /** The launcher's folder on external storage. */
    public static String storagePath;
    /** Set by the provider when it creates the database of a new install. */
    public static boolean isFirstInstall;
    public static boolean isRandomMode;
    /** Whether a folder-cover key is set, as SettingPrefs keeps it. */
    public static boolean hasFolderCoverKey;
    /** The running launcher, while there is one. */
    public static Launcher instance;
    /** The request code of the built-in widget picker. */
    static final int REQUEST_PICK_AFAST_WIDGET = 9;
    /** The desktop's state while an item is dragged. */
    static StateManager stateManager;

    DragLayer dragLayer;
    Workspace workspace;
    CellLayout dock;
    private LinearLayout pageIndicator;
    private LauncherLoadingView loadingView;
    private LauncherModel model;
    ArrayList<AllAppsEntry> apps = new ArrayList<AllAppsEntry>();
    /** The open folder: a pager of folder pages, the tab strip of their titles, its menu and rename bar. */
    View folderView;
    FolderPager folderPager;
    ArrayList<FolderCellLayout> folderPages;
    View folderTitleView;
    View folderMenuButton;
    View folderMenu;
    View folderRenameBar;
    FolderNameEditor folderNameEditor;
    /** The folder's preview that shrinks back into its icon while the folder closes. */
    View folderIconPreview;
    /** The weather place that the desktop shows, null while none is stored. */
    WeatherService.LocationInfo weatherLocation;
    private TextView weatherView;
    private WeatherLocationTask weatherTask;
    private final Handler timerHandler = new Handler();
    /** The WebView user agent that the ad and picks requests send. */
    String userAgent;
    /** The ad offers that LauncherReceiver keeps cached for the desktop, and their count. */
    ArrayList<AdAppRecommendActivity.PickBean> cachedOffers;
    int cachedOfferCount;
    /** The receiver of the launcher's own broadcasts (LAUNCHER_ACTIONS). */
    private final LauncherReceiver launcherReceiver = new LauncherReceiver(this);
    /** The widget ids of the gesture cover widgets. */
    final ArrayList<Integer> gestureWidgetIds = new ArrayList<Integer>();
    /** The top of the desktop: the search bar and the weather as pages of a pager. */
    private ViewPager searchPager;
    private View searchBar;
    private final ArrayList<View> searchPages = new ArrayList<View>();
    /** The launcher's own status bar, shown while the notification bar is hidden, with its signal icon. */
    private View statusBarClone;
    ImageView signalIcon;
    int signalIconRes;
    private SignalStrengthListener signalListener;
    private final AdInstallReceiver adInstallReceiver = new AdInstallReceiver();
    DragController dragController;
    private LauncherAppWidgetHost appWidgetHost;
    /** The item editor while its dialog is open. */
    private ItemEditor itemEditor;
    /** Where the shortcut that a drop asked its app for goes: container, screen, cellX, cellY. */
    private long[] pendingShortcutPlace;
    /** The tip shown when the locked desktop refuses a drag. */
    String errorMessage;
    /** The drawer's layer over the desktop, and the drawer in it. */
    View applicationView;
    AppsSearchView appsSearchView;
    final AppsSearchController appsSearchController = new AppsSearchController();
    private final AllAppsReceiver allAppsReceiver = new AllAppsReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        storagePath = StoragePaths.getLauncherDir();
        model = LauncherAppState.getInstance().getModel();

        setContentView(R.layout.launcher);
        dragLayer = (DragLayer) findViewById(R.id.drag_layer);
        workspace = (Workspace) findViewById(R.id.workspace);
        sWorkspace = workspace;
        Workspace.launcher = this;
        dock = (CellLayout) findViewById(R.id.dock);
        pageIndicator = (LinearLayout) findViewById(R.id.page_indicator);
        pageIndicator.setOnClickListener(new PreviousPageListener(workspace));
        loadingView = (LauncherLoadingView) findViewById(R.id.loading_view);
        setupFolderViews();
        if (SettingPrefs.isFirstRunWelcome(this)) {
            LauncherLoadingTermsView termsView = (LauncherLoadingTermsView) findViewById(R.id.terms_view);
            termsView.setVisibility(View.VISIBLE);
            termsView.setNextView(findViewById(R.id.desktop));
        }
        SlotController slotController = new SlotController();
        slotController.bind(this, new SlotSpinCallback(this), new SlotWheelListener(this));
        findViewById(R.id.tiger_staff).setOnClickListener(new SlotSpinClickListener(this, slotController));
        IntentFilter packageAdded = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageAdded.addDataScheme("package");
        registerReceiver(adInstallReceiver, packageAdded);
        IntentFilter packages = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packages.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packages.addDataScheme("package");
        registerReceiver(model, packages);
        userAgent = DeviceInfo.getUserAgent(this);
        startService(new Intent("com.kk.launcher.ACTION_GET_APP_PICKS_CONFIG", null, this, AppPicksConfigService.class)
                .putExtra("extra_picks_version", PreferenceManager.getDefaultSharedPreferences(this).getInt("extra_picks_version", 0))
                .putExtra("EXTRA_USERAGENT", userAgent));
        dragController = new DragController(this);
        dragController.addDropTarget(workspace);
        workspace.dragController = dragController;
        appWidgetHost = new LauncherAppWidgetHost(this);
        stateManager = new StateManager(workspace);
        errorMessage = getString(R.string.desktop_locked);
        applicationView = findViewById(R.id.all_apps);
        appsSearchView = (AppsSearchView) findViewById(R.id.apps_search_view);
        appsSearchView.registerAppReceiver();
        registerReceiver(allAppsReceiver, new IntentFilter(ACTION_ALL_APPS));
        model.startLoader(this);
        if (getIntent().getBooleanExtra(EXTRA_IS_START_ALL_APPS, false)) {
            showAllApps(false);
        }

        setupSearchBar();
        weatherView.setOnClickListener(v -> {
            WidgetWeatherActivity.setWeatherListener(this);
            WidgetWeatherActivity.launch(this);
        });
        weatherTask = new WeatherLocationTask(this, LocationFinder.getInstance(this));
        timerHandler.post(new StoredWeatherLoader(this));
        timerHandler.postDelayed(this::requestWeather, WEATHER_FIRST_DELAY);
        if (SettingPrefs.isNotificationSet(this)) {
            // The notification toolbar, while it is turned on.
            startService(new Intent("com.zenlelix.launcher.LauncherService.ACTION_NOTIFICATION").setClass(this, LauncherService.class)
                    .putExtra("extra_tools_notify_operation", 100));
        }

        statusBarClone = findViewById(R.id.status_bar_clone);
        signalIcon = (ImageView) findViewById(R.id.signal_icon);
        updateStatusBar();
        signalListener = new SignalStrengthListener(this);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        IntentFilter launcherActions = new IntentFilter();
        for (String action : LAUNCHER_ACTIONS) {
            launcherActions.addAction(action);
        }
        registerReceiver(launcherReceiver, launcherActions);
        // The first load of the ad offers; LauncherReceiver arms the alarm of the next.
        sendBroadcast(new Intent("action_updata_batmobiad"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        timerHandler.post(new PendingTaskRunner(this));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (performLauncherAction(intent)) {
            return;
        }
        if (intent.getBooleanExtra(EXTRA_IS_START_ALL_APPS, false)) {
            showAllApps(false);
            return;
        }
        if (Intent.ACTION_MAIN.equals(intent.getAction()) && isAllAppsOpen()) {
            closeAllApps();
        }
        if (Intent.ACTION_MAIN.equals(intent.getAction()) && workspace.getChildCount() > 0) {
            // Home on the home screen's default page turns the screen off where that is chosen.
            if (hasWindowFocus() && workspace.getCurrentPage() == getDefaultPage()
                    && SettingPrefs.isHomeButtonTurnOffScreen(this)) {
                lockScreen();
            }
            workspace.snapToPage(getDefaultPage());
        }
    }

    /** Turns the screen off through the launcher's device administrator, once the user made it one. */
    void lockScreen() {
        DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
        if (dpm.isAdminActive(new ComponentName(this, DeviceAdminHomeButtonReceiver.class))) {
            dpm.lockNow();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** A long press of the menu key performs the action chosen for it. */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            workspace.performGesture("pref_guesture_long_press_menu_button", SettingPrefs.getLongPressMenuGesture(this));
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        appWidgetHost.startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        appWidgetHost.stopListening();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        model.stopLoader();
        timerHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(adInstallReceiver);
        unregisterReceiver(model);
        unregisterReceiver(allAppsReceiver);
        unregisterReceiver(launcherReceiver);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(signalListener, PhoneStateListener.LISTEN_NONE);
        appsSearchView.unregisterAppReceiver();
        if (instance == this) {
            instance = null;
            stateManager = null;
            sWorkspace = null;
            Workspace.launcher = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The home screen stays; back closes only what is open over it.
        if (folderView.getVisibility() == View.VISIBLE) {
            closeFolder();
        } else if (isAllAppsOpen()) {
            closeAllApps();
        }
    }

    public void bindScreens(ArrayList<Long> screenIds) {
        GridSize grid = LauncherAppState.getInstance().getSettings().getGridSize();
        workspace.bindScreens(screenIds, grid.numColumns, grid.numRows);
        dock.removeAllViews();
        dock.setGridSize(SettingPrefs.getDockIconNum(this), 1);
    }

    public void bindItems(ArrayList<ItemInfo> items) {
        ArrayList<View> outside = new ArrayList<View>();
        for (ItemInfo item : items) {
            View view = createItemView(item);
            if (view == null) {
                continue;
            }
            workspace.appsList.add(item);
            view.setOnLongClickListener(workspace::showQuickMenu);
            CellLayout page = workspace.getScreenWithId(item.screen);
            if (item.container == -101) {
                dock.addViewToCell(view, item.cellX, 0, 1, 1);
            } else if (page != null && (item.cellX + item.spanX > page.getCountX() || item.cellY + item.spanY > page.getCountY())) {
                outside.add(view); // off a grid made smaller: placed once the others are
            } else if (item.container == -100) {
                workspace.addInScreen(view, item.screen, item.cellX, item.cellY, item.spanX, item.spanY);
            }
        }
        for (View view : outside) {
            moveIntoGrid(view, (ItemInfo) view.getTag());
        }
    }

    /**
     * Stores a desktop item that lies off its page's grid on free cells of the grid, from its page
     * on, on a new page where all are full, and shows it there.
     */
    private void moveIntoGrid(View view, ItemInfo item) {
        CellLayout page = workspace.getScreenWithId(item.screen);
        item.spanX = Math.min(item.spanX, page.getCountX());
        item.spanY = Math.min(item.spanY, page.getCountY());
        int[] cell = {0, 0};
        int count = workspace.getChildCount();
        int start = workspace.indexOfChild(page);
        for (int i = 1; !page.findVacantCell(cell, item.spanX, item.spanY); i++) {
            page = i < count ? (CellLayout) workspace.getChildAt((start + i) % count) : workspace.addScreen(
                    LauncherAppState.getLauncherProvider().nextScreenId(), page.getCountX(), page.getCountY());
        }
        item.screen = workspace.getScreenIdForPage(workspace.indexOfChild(page));
        item.cellX = cell[0];
        item.cellY = cell[1];
        if (workspace.getChildCount() > count) {
            ContentValues screen = new ContentValues();
            screen.put("_id", item.screen);
            screen.put("screenRank", count);
            getContentResolver().insert(LauncherModel.SCREENS_URI, screen);
        }
        ContentValues values = new ContentValues();
        item.onAddToDatabase(values);
        LauncherModel.updateItemInDatabase(this, values, item);
        page.addViewToCell(view, item.cellX, item.cellY, item.spanX, item.spanY);
    }

    private View createItemView(ItemInfo item) {
        if (item instanceof AppInfo) {
            return createShortcut((AppInfo) item);
        } else if (item instanceof FolderInfo) {
            FolderIcon icon = FolderIcon.fromXml(this, workspace, (FolderInfo) item);
            icon.setOnClickListener(this);
            return icon;
        } else if (item.itemType == 5) {
            return createAfastWidget((LauncherItemInfo) item);
        } else if (item.itemType == 4) {
            return createAppWidget((LauncherItemInfo) item);
        }
        return null;
    }

    /** Loads the desktop again from the provider, on the grid and in the mode that the settings give now. */
    void reloadDesktop() {
        model.startLoader(this);
    }

    /**
     * Performs a launcher action, the com.zenlelix.launcher://<host> of ShortcutActivity's
     * shortcuts and of the gesture settings; false for one not performed here.
     */
    boolean performLauncherAction(Intent intent) {
        Uri data = intent.getData();
        if (data == null || !getPackageName().equals(data.getScheme())) {
            return false;
        }
        switch (String.valueOf(data.getHost())) {
            case "afast_launcher_all_apps":
                showAllApps(false);
                break;
            case "afast_launcher_default_page":
                workspace.snapToPage(getDefaultPage());
                break;
            case "afast_setting":
                DesktopUtils.showDesktopSettings(this);
                break;
            case "afast_launcher_system_settings":
                DesktopUtils.openSystemSettings(this);
                break;
            case "afast_launcher_search":
                showAllApps(true);
                break;
            case "afast_launcher_voice":
                SearchBarWidget.startVoiceSearch(this);
                break;
            case "afast_launcher_edit_mode":
                pickAfastWidget();
                break;
            case "afast_launcher_toggle_notificationbar":
                SettingPrefs.setHideNotificationBar(this, !SettingPrefs.isHideNotificationBar(this));
                updateStatusBar();
                break;
            case "afast_launcher_expand_otificationbar":
                expandNotificationBar();
                break;
            case "afast_launcher_recent_apps":
                // Only an accessibility service may open the recent apps: the launcher's own, once the user turns it on.
                if (NotificationAccessibilityService.instance != null) {
                    NotificationAccessibilityService.instance.performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
                } else {
                    startActivitySafely(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /** Pulls the notification panel down through the status bar service, as far as Android lets an app. */
    private void expandNotificationBar() {
        Object statusBar = getSystemService("statusbar");
        try {
            statusBar.getClass().getMethod("expandNotificationsPanel").invoke(statusBar);
        } catch (Exception e) {
            // This Android keeps the panel to itself.
        }
    }

    /** With the notification bar hidden, the desktop takes the full screen and shows its own status bar. */
    void updateStatusBar() {
        boolean hide = SettingPrefs.isHideNotificationBar(this);
        if (hide) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        statusBarClone.setVisibility(hide ? View.VISIBLE : View.GONE);
        statusBarClone.setBackgroundResource(SettingPrefs.isTransparentStatusBarClone(this)
                ? android.R.color.transparent : R.color.status_bar_clone_background);
    }

    // ---- the search bar, and the launcher's broadcasts

    /** The actions of LauncherReceiver. */
    static final String[] LAUNCHER_ACTIONS = {"com.zenlelix.launcher.ACTION_TOUCHER_ADD_FAVORITE_APPS",
            "com.zenlelix.launcher.ACTION_TOUCHER_CHANGE_BRIGHTNESS", "com.zenlelix.launcher.ACTION_TOUCHER_BY_UPDATA_BRIGHTNESS",
            "com.zenlelix.launcher.ACTION_HIDE_APPS_CHANGE", Intent.ACTION_WALLPAPER_CHANGED,
            "com.zenlelix.launcher.ACTION_GESTURE_COVER_WIDGET_EVENT", "com.zenlelix.launcher.ACTION_APPLY_THEME",
            "com.zenlelix.launcher.ACTION_HIDE_VIEW", "action_updata_batmobiad", "com.zenlelix.launcher.CHECK_GAME_UPDATE_ACTION"};

    /** The search bar and the weather as the two pages of the desktop's top; the bar's taps and long presses. */
    private void setupSearchBar() {
        searchPager = (ViewPager) findViewById(R.id.search_pager);
        searchBar = findViewById(R.id.search_bar);
        weatherView = (TextView) findViewById(R.id.weather_view);
        searchPages.add(searchBar);
        searchPages.add(weatherView);
        searchPager.setOnPageChangeListener(new SearchPageIndicatorListener(this, (ImageView) findViewById(R.id.search_page_dot_1),
                (ImageView) findViewById(R.id.search_page_dot_2)));
        View icon = searchBar.findViewById(R.id.search_bar_icon);
        searchBar.setOnClickListener(new SearchBarClickListener(this));
        icon.setOnClickListener(new SearchIconClickListener(this));
        searchBar.findViewById(R.id.search_bar_button).setOnClickListener(new SearchButtonClickListener(this));
        icon.setOnLongClickListener(new SearchIconLongClickListener(this));
        searchBar.setOnLongClickListener(new SearchBarLongClickListener(this));
        if (SettingPrefs.isShowSearchBar(this)) {
            searchPager.setAdapter(new ViewListPagerAdapter(searchPages));
        } else {
            hideSearchBar();
        }
    }

    /** The bar: the drawer's app search. */
    void onSearchBarClick() {
        showAllApps(true);
    }

    /** Its icon: a web search. */
    void onSearchIconClick() {
        startActivitySafely(new Intent(Intent.ACTION_WEB_SEARCH));
    }

    /** Its button: a voice search. */
    void onSearchButtonClick() {
        SearchBarWidget.startVoiceSearch(this);
    }

    /** Takes the search bar off the desktop's top; the weather stays there alone. */
    void hideSearchBar() {
        searchPages.remove(searchBar);
        searchPager.removeView(searchBar);
        searchPager.setAdapter(new ViewListPagerAdapter(searchPages));
        findViewById(R.id.search_page_dots).setVisibility(View.GONE);
    }

    /**
     * A new wallpaper. The system draws it behind the desktop, and the only copy the launcher keeps,
     * SettingPrefs' wallpaper colour, is reset before this: nothing else to redo.
     */
    static void onWallpaperChanged() {
    }

    /** Takes the desktop icons of newly hidden apps off (view and row) and puts those of apps shown again back. */
    static void updateHiddenAppIcons(Launcher launcher, ArrayList<ComponentName> remove, ArrayList<ComponentName> recover) {
        for (int page = 0; page < launcher.workspace.getChildCount(); page++) {
            CellLayout layout = (CellLayout) launcher.workspace.getChildAt(page);
            for (int i = layout.getChildCount() - 1; i >= 0; i--) {
                Object tag = layout.getChildAt(i).getTag();
                if (tag instanceof AppInfo && ((AppInfo) tag).intent != null && remove.contains(((AppInfo) tag).intent.getComponent())) {
                    layout.removeViewAt(i);
                    LauncherModel.deleteItemFromDatabase(launcher, (AppInfo) tag);
                }
            }
        }
        for (int i = 0; recover != null && i < recover.size(); i++) {
            launcher.addToDesktop(recover.get(i));
        }
    }

    /** A notice with an OK button; of type 1, OK opens its link (NoticeOkListener). */
    public void showNotice(String title, String message, int type, String link) {
        new AlertDialog.Builder(this, R.style.HoloLightAlertDialog).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.ok, new NoticeOkListener(this, type, link)).show();
    }

    /** The view of a built-in widget row, by its pseudo id; null for an id that names none. */
    public View createAfastWidget(LauncherItemInfo info) {
        BaseWidget widget;
        switch (info.appWidgetId) {
            case 8081:
                widget = new SearchBarWidget(this);
                break;
            case 8082:
                widget = new PicksWidget(this);
                break;
            case 8083:
                widget = new UserGuideWidget(this);
                break;
            case 8084:
                widget = new MemoryCleanerWidget(this);
                break;
            case 8086:
                widget = new BatteryWidget(this);
                break;
            case 8087:
                widget = new ClearLoadingWidget(this);
                break;
            case 8088:
                widget = new BaseWidget(this);
                View.inflate(this, R.layout.widget_digital_clock, widget);
                break;
            case 8089:
                widget = new SwitchGroupView(this, info.appWidgetId);
                break;
            case 8090:
                widget = new BaseWidget(this);
                View.inflate(this, R.layout.widget_analog_clock, widget);
                break;
            default:
                return null;
        }
        widget.setTag(info);
        return widget;
    }

    /** The desktop's add-widget entry: the built-in widget picker, whose pick onActivityResult adds. */
    void pickAfastWidget() {
        startActivityForResult(new Intent(this, AfastWidgetPickActivity.class), REQUEST_PICK_AFAST_WIDGET);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_AFAST_WIDGET && resultCode == RESULT_OK && data != null) {
            addAfastWidget(data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        } else if (requestCode == AppsSelectActivity.REQUEST_CHOOSE_APPS && resultCode == RESULT_OK && data != null) {
            // The apps chosen for the favourites, kept as "p/.A;q/.B;".
            StringBuilder favorites = new StringBuilder();
            for (ComponentName component : data.<ComponentName>getParcelableArrayListExtra(AppsSelectActivity.EXTRA_COMPONENTS)) {
                favorites.append(component.flattenToString()).append(';');
            }
            SettingPrefs.setSideBarFavoriteApp(this, favorites.toString());
        } else if (requestCode == 15 && resultCode == RESULT_OK && itemEditor != null) {
            // A picked picture; a cropper may have written it to the editor's file only.
            itemEditor.onIconPicked(data == null ? null : data.getData());
            itemEditor.dismissEditDialog();
        } else if (requestCode == 16 && resultCode == RESULT_OK && data != null && itemEditor != null) {
            itemEditor.setIconFromBytes(data.getByteArrayExtra("icon"));
            itemEditor.dismissEditDialog();
        } else if (requestCode == REQUEST_CREATE_SHORTCUT && resultCode == RESULT_OK && data != null) {
            addShortcut(data);
        }
    }

    /** Puts a built-in widget on the first free cells of the current page and stores it. */
    private void addAfastWidget(int appWidgetId) {
        LauncherItemInfo info = new LauncherItemInfo();
        info.itemType = 5;
        info.appWidgetId = appWidgetId;
        info.container = -100;
        CellLayout page = workspace.getCurrentCellLayout();
        info.spanX = Math.min(page.getCountX(), appWidgetId == 8086 || appWidgetId == 8087 || appWidgetId == 8090 ? 2 : 4);
        info.spanY = appWidgetId == 8090 ? 2 : 1;
        int[] cell = new int[2];
        View view = createAfastWidget(info);
        if (view == null) {
            return;
        } else if (!page.findVacantCell(cell, info.spanX, info.spanY)) {
            Toast.makeText(this, R.string.out_of_space, Toast.LENGTH_SHORT).show();
            return;
        }
        info.screen = workspace.getScreenIdForPage(workspace.getCurrentPage());
        info.cellX = cell[0];
        info.cellY = cell[1];
        LauncherModel.addItemToDatabase(this, info);
        workspace.addInScreen(view, info.screen, info.cellX, info.cellY, info.spanX, info.spanY);
    }

    public DragLayer getDragLayer() {
        return dragLayer;
    }

    /**
     * Touches on a built-in widget's content. The desktop's paging already sees them through the
     * workspace's interception, so the launcher takes them as they are.
     */
    public static boolean handleTouch(Context context, View view, MotionEvent ev) {
        return false;
    }

    public void bindAllApps(ArrayList<AllAppsEntry> apps) {
        this.apps = apps;
        AppsSearchView.needsReload = true;
        appsSearchView.setApps(apps);
        appsSearchView.hideLoading();
    }

    public void finishBindingItems() {
        workspace.setCurrentPage(getDefaultPage());
        updatePageIndicator();
        loadingView.hide();
        if (performLauncherAction(getIntent())) {
            getIntent().setData(null); // the start intent's action, once: a reload does not repeat it
        }
    }

    private int getDefaultPage() {
        return Math.max(0, Math.min(SettingPrefs.getDefaultHomeScreenPage(this), workspace.getChildCount() - 1));
    }

    /** An icon for a desktop, dock or folder item. */
    View createShortcut(AppInfo info) {
        BubbleTextView view = new BubbleTextView(this);
        view.applyFromAppInfo(info);
        view.setOnClickListener(this);
        return view;
    }

    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof AppInfo) {
            startActivitySafely(((AppInfo) tag).intent);
        } else if (tag instanceof FolderInfo) {
            openFolder((FolderIcon) v);
        }
    }

    private void setupFolderViews() {
        folderView = findViewById(R.id.folder_view);
        folderPager = (FolderPager) findViewById(R.id.folder_pager);
        folderPages = folderPager.pages;
        folderTitleView = findViewById(R.id.tabs);
        ((PagerSlidingTabStrip) folderTitleView).setViewPager(folderPager);
        folderMenu = findViewById(R.id.folder_menu);
        folderMenuButton = findViewById(R.id.folder_menu_button);
        folderMenuButton.setOnClickListener(v -> folderMenu.setVisibility(View.VISIBLE));
        folderRenameBar = findViewById(R.id.folder_name_editor);
        folderNameEditor = (FolderNameEditor) folderRenameBar;
        findViewById(R.id.folder_rename).setOnClickListener(new FolderRenameClickListener(this));
        findViewById(R.id.folder_sort).setOnClickListener(new FolderSortClickListener(this));
        findViewById(R.id.folder_sort_usage).setOnClickListener(new FolderSortByUsageClickListener(this));
    }

    /** Opens the folders of the icon's page (or of the dock) as pages, at the icon's folder. */
    void openFolder(FolderIcon icon) {
        ViewGroup layout = (ViewGroup) icon.getParent();
        int current = 0;
        folderPages.clear();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) == icon) {
                current = folderPages.size();
            }
            if (layout.getChildAt(i) instanceof FolderIcon) {
                folderPages.add(new FolderCellLayout((FolderIcon) layout.getChildAt(i), folderPager));
            }
        }
        folderPager.refreshPages();
        folderPager.setCurrentItem(current, false);
        folderView.setVisibility(View.VISIBLE);
    }

    /** Shrinks the open folder into the icon of the folder it shows; FolderCloseAnimatorListener shows the icon again. */
    void closeFolder() {
        dismissFolderMenu();
        if (folderRenameBar.getVisibility() == View.VISIBLE) {
            folderNameEditor.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        FolderIcon icon = folderPages.get(folderPager.getCurrentItem()).icon;
        ImageView preview = (ImageView) icon.findViewById(R.id.preview_background);
        Rect from = new Rect();
        Rect to = new Rect();
        folderPager.getDrawingRect(from);
        dragLayer.offsetDescendantRectToMyCoords(folderPager, from);
        preview.getDrawingRect(to);
        dragLayer.offsetDescendantRectToMyCoords(preview, to);
        ImageView image = new ImageView(this);
        image.setImageDrawable(preview.getDrawable().getConstantState().newDrawable());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(to.width(), to.height());
        lp.leftMargin = to.left;
        lp.topMargin = to.top;
        folderIconPreview = image;
        dragLayer.addView(image, lp);
        float scale = Math.min(from.width(), from.height()) / (float) Math.max(1, to.width());
        image.setScaleX(scale);
        image.setScaleY(scale);
        image.setTranslationX(from.centerX() - to.centerX());
        image.setTranslationY(from.centerY() - to.centerY());
        icon.setVisibility(View.INVISIBLE);
        folderView.setVisibility(View.GONE);
        image.animate().scaleX(1f).scaleY(1f).translationX(0f).translationY(0f).setDuration(300)
                .setListener(new FolderCloseAnimatorListener(this, (ViewGroup) icon.getParent(), icon));
    }

    void dismissFolderMenu() {
        folderMenu.setVisibility(View.GONE);
    }

    /** Shrinks a folder's icon away; FolderRemoveAnimatorListener then removes it and deletes the folder with its apps. */
    void removeFolder(FolderInfo info) {
        FolderIcon icon = getFolderIcon(info);
        if (icon == null) {
            LauncherModel.deleteFolder(this, info);
        } else {
            icon.animate().scaleX(0f).scaleY(0f).alpha(0f).setDuration(300).setListener(new FolderRemoveAnimatorListener(this, icon, info));
        }
    }

    /** Gives a folder new contents and shows them on its icon; with save, their order is stored too. */
    void updateFolderContents(FolderInfo info, List<AppInfo> contents, boolean save) {
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>(contents);
        info.contents.clear();
        info.contents.addAll(apps);
        if (save) {
            LauncherModel.saveFolderOrder(this, info);
        }
        FolderIcon icon = getFolderIcon(info);
        if (icon != null) {
            icon.updatePreview();
        }
    }

    /** The desktop or dock icon of a folder, or null. */
    private FolderIcon getFolderIcon(FolderInfo info) {
        CellLayout layout = info.container == -101 ? dock : workspace.getScreenWithId(info.screen);
        View view = layout == null ? null : layout.getChildAt(info.cellX, info.cellY);
        return view != null && view.getTag() == info ? (FolderIcon) view : null;
    }

    /** Starts the app an icon names and logs the launch; a missing app only shows a toast. */
    boolean startActivitySafely(Intent intent) {
        if (performLauncherAction(intent)) {
            return true;
        }
        try {
            startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            return false;
        }
        ComponentName component = intent.getComponent();
        if (component != null) {
            AppUsageTracker.getInstance(this).logLaunch(component);
        }
        return true;
    }

    /** Called after another screen of the app has started an activity of another app. */
    public static void onActivityStarted(Context context) {
    }

    /** One dot a page, the current one lit. */
    void updatePageIndicator() {
        int count = workspace.getChildCount();
        while (pageIndicator.getChildCount() < count) {
            ImageView dot = new ImageView(this);
            int pad = (int) (3 * getResources().getDisplayMetrics().density);
            dot.setPadding(pad, 0, pad, 0);
            pageIndicator.addView(dot);
        }
        while (pageIndicator.getChildCount() > count) {
            pageIndicator.removeViewAt(pageIndicator.getChildCount() - 1);
        }
        for (int i = 0; i < count; i++) {
            ((ImageView) pageIndicator.getChildAt(i)).setImageResource(i == workspace.getCurrentPage()
                    ? R.drawable.ic_pageindicator_current : R.drawable.ic_pageindicator_default);
        }
    }

    // ---- desktop weather

    private static final long WEATHER_FIRST_DELAY = 10000L;
    private static final long WEATHER_PERIOD = 30 * 60000L;

    /** Runs WeatherLocationTask now and again every WEATHER_PERIOD while the launcher lives. */
    private void requestWeather() {
        weatherTask.run();
        timerHandler.postDelayed(this::requestWeather, WEATHER_PERIOD);
    }

    /** Fetches url for the desktop weather; the reply comes to onTaskResult with taskId. */
    static void requestData(Launcher launcher, int taskId, String url) {
        WeatherRequestTask task = new WeatherRequestTask();
        task.setCallback(launcher);
        task.setTaskId(taskId);
        task.execute(url);
    }

    /** Shows location's temperature and condition on the desktop, or the bare label with none. */
    static void showWeather(Launcher launcher, WeatherService.LocationInfo location) {
        if (location == null) {
            launcher.weatherView.setText(R.string.weather_no_location);
            launcher.weatherView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            launcher.weatherView.setText(location.getLocality() + " " + location.getTemperature());
            launcher.weatherView.setCompoundDrawablesWithIntrinsicBounds(location.getIcon(), 0, 0, 0);
        }
    }

    /**
     * With no place stored: the country's capital (103), its place (101), then its forecast (102),
     * which is stored as the weather screen stores it and shown.
     */
    public void onTaskResult(String result, int taskId) {
        try {
            if (taskId == 103) {
                String capital = new JSONArray(result).getJSONObject(0).getString("capital");
                requestData(this, 101, WeatherService.getSearchUrl(capital));
            } else if (taskId == 101) {
                weatherLocation = WeatherService.parseLocations(result).get(0);
                requestData(this, 102, WeatherService.getForecastUrl(weatherLocation.getWoeid()));
            } else if (taskId == 102) {
                Forecast forecast = WeatherService.parseForecast(result);
                weatherLocation.setTemperature(forecast.getCondition().temperature
                        + ("C".equals(forecast.getUnits().temperature) ? "\u00b0C" : "\u00b0F"));
                weatherLocation.setIcon(Forecast.getConditionIcons()[Integer.parseInt(forecast.getCondition().code)]);
                WidgetWeatherActivity.saveLastForecast(result, WidgetWeatherActivity.getPreferencesEditor(this));
                WidgetWeatherActivity.saveLocation(weatherLocation, WidgetWeatherActivity.getPreferencesEditor(this));
                showWeather(this, weatherLocation);
            }
        } catch (Exception e) {
            // A reply that does not parse leaves the desktop weather as it was.
        }
    }

    public void onError(Exception ex) {
        // The desktop weather stays as it was; the weather screen can fetch it again.
    }

    /** The place chosen in the weather screen, when it closes. */
    public void onLocationResult(WeatherService.LocationInfo location) {
        weatherLocation = location;
        showWeather(this, location);
    }

    // ---- the all-apps drawer

    static final String ACTION_ALL_APPS = "com.zenlelix.launcher.ACTION_ALL_APPS";
    static final String EXTRA_IS_START_ALL_APPS = "EXTRA_IS_START_ALL_APPS";

    /** ACTION_ALL_APPS opens the drawer: EXTRA_IS_START_ALL_APPS 0 for all apps, 1 for its search. */
    final class AllAppsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            showAllApps(intent.getIntExtra(EXTRA_IS_START_ALL_APPS, 0) == 1);
        }
    }

    /** Whether the drawer shows, and what it does once it has come up. */
    final class AppsSearchController {
        private boolean showing;
        private boolean search;

        void setShowing(boolean showing) {
            this.showing = showing;
        }

        void onShown() {
            appsSearchView.updateRecents();
            if (search) {
                appsSearchView.showKeyboard();
            }
        }
    }

    boolean isAllAppsOpen() {
        return appsSearchController.showing;
    }

    /** Fades the drawer in over the desktop; with search, its keyboard comes up too. */
    void showAllApps(boolean search) {
        appsSearchController.search = search;
        if (isAllAppsOpen()) {
            if (search) {
                appsSearchView.showKeyboard();
            }
            return;
        }
        appsSearchView.setApps(apps);
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(applicationView, View.ALPHA, 0f, 1f).setDuration(220));
        set.addListener(new AllAppsOpenAnimatorListener(this, applicationView, appsSearchView, true));
        dragLayer.post(new AllAppsOpenStarter(this, set));
    }

    void closeAllApps() {
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(applicationView, View.ALPHA, 1f, 0f).setDuration(220));
        set.addListener(new AllAppsCloseAnimatorListener(this, appsSearchView, applicationView));
        dragLayer.post(new AllAppsCloseStarter(this, set));
    }

    /** Shows or hides the desktop under the drawer, as the drawer closes or opens. */
    static void setDesktopVisible(boolean desktopVisible) {
        if (sWorkspace != null) {
            ((View) sWorkspace.getParent()).setVisibility(desktopVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /** Takes the hidden apps off a list of apps. */
    static void filterApps(Context context, List<AllAppsEntry> apps) {
        apps.removeIf(app -> LauncherModel.isHidden(app.componentName));
    }

    /** Takes the apps of the components off a list of apps. */
    static void excludeComponents(List<AllAppsEntry> apps, ArrayList<ComponentName> components) {
        apps.removeIf(app -> components.contains(app.componentName));
    }

    /** Shows the desktop page that holds the app's icon, on it or in a folder on it. */
    void showAppLocation(ComponentName component) {
        for (int page = 0; page < workspace.getChildCount(); page++) {
            CellLayout layout = (CellLayout) workspace.getChildAt(page);
            for (int i = 0; i < layout.getChildCount(); i++) {
                if (holds(layout.getChildAt(i).getTag(), component)) {
                    workspace.snapToPage(page);
                    return;
                }
            }
        }
    }

    private static boolean holds(Object tag, ComponentName component) {
        if (tag instanceof FolderInfo) {
            for (AppInfo app : ((FolderInfo) tag).contents) {
                if (holds(app, component)) {
                    return true;
                }
            }
        }
        return tag instanceof AppInfo && ((AppInfo) tag).intent != null
                && component.equals(((AppInfo) tag).intent.getComponent());
    }

    /** Puts an icon of the app on the first free cell, from the current page on. */
    void addToDesktop(ComponentName component) {
        for (AllAppsEntry app : apps) {
            if (!app.componentName.equals(component)) {
                continue;
            }
            for (int i = 0; i < workspace.getChildCount(); i++) {
                int page = (workspace.getCurrentPage() + i) % workspace.getChildCount();
                int[] cell = {0, 0};
                if (((CellLayout) workspace.getChildAt(page)).findVacantCell(cell, 1, 1)) {
                    addItem(new AppInfo(app), -100, workspace.getScreenIdForPage(page), cell);
                    workspace.snapToPage(page);
                    return;
                }
            }
        }
    }

    /** Stores a new item at its place and shows it there. */
    void addItem(ItemInfo item, long container, long screen, int[] cell) {
        item.container = container;
        item.screen = screen;
        item.cellX = cell[0];
        item.cellY = cell[1];
        LauncherModel.addItemToDatabase(this, item);
        bindItems(new ArrayList<ItemInfo>(Collections.singletonList(item)));
    }

    /** Adds a dropped built-in widget at the target cell. */
    void addAppWidgetFromDrop(LauncherItemInfo item, long container, long screen, int[] targetCell, int[] cell) {
        addItem(item, container, screen, targetCell);
    }

    // ---- dragging

    static DragController getDragController() {
        return instance.dragController;
    }

    boolean isDragAllowed() {
        return !dragController.isDragging();
    }

    /** The desktop is drawn smaller while an item is dragged over it (spring-loaded). */
    static final class StateManager {
        private final Workspace workspace;

        StateManager(Workspace workspace) {
            this.workspace = workspace;
        }

        Animator getStateAnimation(Workspace.State state) {
            float scale = state == Workspace.State.SPRING_LOADED ? 0.9f : 1f;
            return ObjectAnimator.ofPropertyValuesHolder(workspace, PropertyValuesHolder.ofFloat(View.SCALE_X, scale),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, scale)).setDuration(200);
        }

        /** Back to the normal state. */
        void refreshState(boolean animated) {
            if (animated) {
                getStateAnimation(Workspace.State.NORMAL).start();
            } else {
                workspace.setScaleX(1f);
                workspace.setScaleY(1f);
            }
        }
    }

    // ---- desktop items

    /** Where an edited item is. */
    enum ContainerType {
        WORKSPACE
    }

    static final int REQUEST_CREATE_SHORTCUT = 1;
    /** The gestures that an item can be bound to, in the order of R.array.item_gesture_entries. */
    private static final String[] GESTURE_KEYS = {"pref_guesture_swipe_down", "pref_guesture_swipe_up",
            "pref_guesture_pinch_in", "pref_guesture_pinch_out", "pref_guesture_desktop_double_tap",
            "pref_guesture_two_fingers_up", "pref_guesture_two_fingers_down", "pref_guesture_two_fingers_rotate_ccw",
            "pref_guesture_two_fingers_rotate_cw"};

    Workspace getWorkspace() {
        return workspace;
    }

    LauncherAppWidgetHost getAppWidgetHost() {
        return appWidgetHost;
    }

    /** The editor of the item that the view shows; its results 15 and 16 come back to it. */
    ItemEditor getItemEditor(View itemView, ContainerType container) {
        itemEditor = new ItemEditor(this, itemView, LauncherAppState.getInstance().getAppsData(), container);
        return itemEditor;
    }

    void onEditDialogClosed() {
        itemEditor = null;
    }

    /** The view of another app's widget row; none while its id is bound to no provider. */
    private View createAppWidget(LauncherItemInfo item) {
        AppWidgetProviderInfo provider = AppWidgetManager.getInstance(getApplicationContext()).getAppWidgetInfo(item.appWidgetId);
        if (provider == null) {
            return null;
        }
        View view = appWidgetHost.createView(this, item.appWidgetId, provider);
        view.setTag(item);
        return view;
    }

    /** Takes a widget off the desktop. */
    void removeAppWidget(LauncherItemInfo item) {
        View view = workspace.findViewWithTag(item);
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        workspace.appsList.remove(item);
    }

    /** Stores a widget's place and span, after a resize. */
    void updateItem(LauncherItemInfo item) {
        ContentValues values = new ContentValues();
        values.put("cellX", item.cellX);
        values.put("cellY", item.cellY);
        values.put("spanX", item.spanX);
        values.put("spanY", item.spanY);
        LauncherModel.updateItemInDatabase(this, values, item);
    }

    /** Binds a new widget id to a dropped widget's provider and adds the widget at the target cell. */
    void addWidgetItemFromDrop(WidgetItemInfo item, long container, long screen, int[] targetCell, int[] cell) {
        int appWidgetId = appWidgetHost.allocateAppWidgetId();
        if (!AppWidgetManager.getInstance(getApplicationContext()).bindAppWidgetIdIfAllowed(appWidgetId, item.componentName)) {
            appWidgetHost.deleteAppWidgetId(appWidgetId);
            return;
        }
        LauncherItemInfo widget = new LauncherItemInfo();
        widget.itemType = 4;
        widget.appWidgetId = appWidgetId;
        widget.providerName = item.componentName;
        widget.spanX = item.spanX;
        widget.spanY = item.spanY;
        addItem(widget, container, screen, targetCell);
    }

    /** Asks a dropped shortcut's app for its shortcut, which then goes to the target cell. */
    void addComponentFromDrop(ComponentName component, long container, long screen, int[] targetCell) {
        pendingShortcutPlace = new long[] {container, screen, targetCell[0], targetCell[1]};
        IconUtils.startActivityForResultSafely(this, new Intent(Intent.ACTION_CREATE_SHORTCUT).setComponent(component),
                REQUEST_CREATE_SHORTCUT);
    }

    private void addShortcut(Intent data) {
        AppInfo shortcut = new AppInfo();
        shortcut.itemType = 1;
        shortcut.intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        shortcut.title = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        shortcut.setIcon(LauncherAppState.getInstance().getAppsData().getIcon(shortcut.intent));
        addItem(shortcut, pendingShortcutPlace[0], pendingShortcutPlace[1],
                new int[] {(int) pendingShortcutPlace[2], (int) pendingShortcutPlace[3]});
    }

    /** Binds a gesture to the item: the gesture then starts the app (action 6) or the shortcut (7). */
    Dialog createGestureDialog(ItemInfo item) {
        return new AlertDialog.Builder(this, R.style.HoloLightAlertDialog).setTitle(R.string.quickmenu_gesture)
                .setItems(R.array.item_gesture_entries, (dialog, which) -> {
                    String key = GESTURE_KEYS[which];
                    ComponentName component = item.intent.getComponent();
                    if (item.itemType == 0 && component != null) {
                        SettingPrefs.setStringByKey(this, component.getPackageName() + ";" + component.getClassName() + ";"
                                + item.title, key + "_string");
                        SettingPrefs.setPrefString(this, key, "6");
                    } else {
                        SettingPrefs.setShortcutIntent(this, key, item.intent.toUri(0));
                        SettingPrefs.setPrefString(this, key, "7");
                    }
                }).create();
    }
}

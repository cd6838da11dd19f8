/*
 * Loads the launcher activities, the desktop rows and the page list on the loader thread, then
 * posts them to the main thread and binds them through Callbacks. startLoader runs the steps in an
 * order they depend on: the hidden set, the sorted apps, the default layout built from those apps,
 * the rows, then the pages derived from the rows. The static folders map and hiddenApps set are
 * shared across threads, and each is read and written only under a lock on itself. Static helpers
 * write item rows, folder order and page order through the content resolver. As a receiver, each
 * package broadcast is forwarded to the drawer and reloads the app list into the running launcher.
 */
package com.zenlelix.launcher;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenlelix.launcher.setting.preferences.SettingPrefs;
import com.zenlelix.launcher.util.AppUtils;
import com.zenlelix.launcher.util.PinyinHelper;

import java.net.URISyntaxException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

/**
 * Loads the installed apps and the provider's rows on the loader thread and hands them to the
 * launcher on the main thread; writes item changes back to the provider. While the launcher
 * runs, each package added or removed is handed on to the drawer and reloads the apps, which
 * become the list that the launcher hands the drawer when it rebuilds.
 */
public class LauncherModel extends BroadcastReceiver {
    private static final String TAG = "Launcher.Model";
    /**
     * The page table; its rows hold _id and screenRank, are read in rank order by loadScreens and
     * are rewritten as a whole by saveScreens.
     */
    static final Uri SCREENS_URI = Uri.parse("content://com.zenlelix.launcher.settings/workspaceScreens");

    /**
     * Called on the main thread once per load, in the order bindScreens, bindItems, bindAllApps,
     * finishBindingItems.
     */
    public interface Callbacks {
        void bindScreens(ArrayList<Long> screenIds);

        void bindItems(ArrayList<ItemInfo> items);

        void bindAllApps(ArrayList<AllAppsEntry> apps);

        void finishBindingItems();
    }

    public static final class AllAppsList {
        public final ArrayList<AllAppsEntry> data = new ArrayList<AllAppsEntry>();
    }

    /**
     * Holds the latest result of loadAllApps; its contents are swapped under a lock on this
     * object, so readers on other threads should take that lock too.
     */
    public final AllAppsList allAppsList = new AllAppsList();
    public final AppsDataHolder iconCache;
    /** The folders of the last load, by id. */
    static final HashMap<Long, FolderInfo> folders = new HashMap<Long, FolderInfo>();
    /** Components and packages that the hidden-apps and private-folder settings keep off the drawer. */
    static final HashSet<String> hiddenApps = new HashSet<String>();

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because stopLoader and startLoader write it while the posted bind step reads it on
     * the main thread; it only skips binding and does not interrupt a load already running.
     */
    private volatile boolean stopped;

    LauncherModel(Context context, AppsDataHolder iconCache) {
        this.context = context;
        this.iconCache = iconCache;
    }

    /** Loads everything on the loader thread, then binds it through the callbacks. */
    void startLoader(final Callbacks callbacks) {
        // Cleared so that a load started after stopLoader binds again.
        stopped = false;
        LauncherApplication.postToLoader(new Runnable() {
            public void run() {
                // The hidden set is refreshed before anything loads; the changed argument is not
                // read by updateHiddenApps.
                updateHiddenApps(context, null);
                final ArrayList<AllAppsEntry> apps = loadAllApps();
                // Needs the sorted apps from the line above, and runs before loadItems so that
                // rows of a freshly laid out default desktop are read in the same load.
                loadDefaultWorkspace(apps);
                final ArrayList<ItemInfo> items = loadItems();
                // Takes the items because, when no pages are saved, the pages are derived from
                // where desktop items sit.
                final ArrayList<Long> screens = loadScreens(items);
                mainHandler.post(new Runnable() {
                    public void run() {
                        // A stopLoader call after this load began drops its results here.
                        if (stopped) {
                            return;
                        }
                        callbacks.bindScreens(screens);
                        callbacks.bindItems(items);
                        callbacks.bindAllApps(apps);
                        callbacks.finishBindingItems();
                    }
                });
            }
        });
    }

    void stopLoader() {
        stopped = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any action other than ACTION_PACKAGE_ADDED is forwarded as a removal; the package name
        // is the data URI's scheme-specific part, so package:com.example.app yields
        // com.example.app.
        boolean added = Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction());
        context.sendBroadcast(new Intent(added ? "action_add_app_icon" : "action_remove_app_icon")
                .putExtra(added ? "extra_data_add_app_icon" : "extra_data_remove_app_icon", intent.getData().getSchemeSpecificPart()));
        // The reload runs off the main thread; its list only replaces Launcher.instance.apps on
        // the main thread when a launcher exists, and nothing is rebound here.
        LauncherApplication.postToLoader(() -> {
            ArrayList<AllAppsEntry> apps = loadAllApps();
            mainHandler.post(() -> {
                if (Launcher.instance != null) {
                    Launcher.instance.apps = apps;
                }
            });
        });
    }

    /**
     * One entry per activity that answers MAIN with the LAUNCHER category, so a package with two
     * such activities gives two entries.
     */
    private ArrayList<AllAppsEntry> loadAllApps() {
        PackageManager pm = context.getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ArrayList<AllAppsEntry> apps = new ArrayList<AllAppsEntry>();
        for (ResolveInfo info : pm.queryIntentActivities(main, 0)) {
            apps.add(new AllAppsEntry(pm, info, iconCache, null));
        }
        // Sorted before it is stored, so the returned list and allAppsList.data share one order.
        Collections.sort(apps, getAppComparator());
        synchronized (allAppsList) {
            allAppsList.data.clear();
            allAppsList.data.addAll(apps);
        }
        return apps;
    }

    /**
     * On a new database the provider lays out the default desktop; the dock gets the phone,
     * messaging, browser and camera apps, around the all-apps button in the Android mode.
     */
    private void loadDefaultWorkspace(ArrayList<AllAppsEntry> apps) {
        // The result is unused; the call reaches the provider through the content resolver before
        // the provider reference is read below.
        context.getContentResolver().getType(LauncherSettings.Favorites.CONTENT_URI);
        LauncherProvider provider = LauncherAppState.getLauncherProvider();
        // Without a provider reference no default layout is made.
        if (provider == null) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        // Dock candidates in slot order: dialer, messaging, a browser found through a VIEW intent
        // on a bare http URI, and camera; a null intent is skipped by findApp.
        Intent[] dockIntents = {AppUtils.getDialerIntent(pm), AppUtils.getMessagingIntent(pm),
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), AppUtils.getCameraIntent(pm)};
        // Launcher mode "0" leaves no all-apps button; any other value reserves a dock slot for
        // it.
        boolean allAppsButton = !"0".equals(SettingPrefs.getLauncherMode(context));
        HashMap<Integer, AllAppsEntry> dockApps = new HashMap<Integer, AllAppsEntry>();
        for (int i = 0; i < dockIntents.length; i++) {
            AllAppsEntry app = findApp(pm, apps, dockIntents[i]);
            if (app != null) {
                // With the button, the browser and camera move from slots 2 and 3 to 3 and 4,
                // leaving slot 2 free; for example phone 0, messaging 1, browser 3, camera 4.
                dockApps.put(allAppsButton && i >= 2 ? i + 1 : i, app);
            }
        }
        provider.loadDefaultWorkspace(apps, dockApps);
    }

    /**
     * Matches by package only, so when a package has several launcher activities the first in
     * sorted order is used.
     */
    private static AllAppsEntry findApp(PackageManager pm, ArrayList<AllAppsEntry> apps, Intent intent) {
        ResolveInfo info = intent == null ? null : pm.resolveActivity(intent, 0);
        if (info == null || info.activityInfo == null) {
            return null;
        }
        for (AllAppsEntry app : apps) {
            if (app.componentName.getPackageName().equals(info.activityInfo.packageName)) {
                return app;
            }
        }
        return null;
    }

    private ArrayList<ItemInfo> loadItems() {
        ContentResolver resolver = context.getContentResolver();
        PackageManager pm = context.getPackageManager();
        ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
        ArrayList<ItemInfo> inFolders = new ArrayList<ItemInfo>();
        HashMap<Long, FolderInfo> loadedFolders = new HashMap<Long, FolderInfo>();
        Cursor c = resolver.query(LauncherSettings.Favorites.CONTENT_URI, null, null, null, null);
        if (c == null) {
            return items;
        }
        try {
            while (c.moveToNext()) {
                // Types 0 and 1 are apps and shortcuts, 2 folders, 4 and 5 widgets; any other type
                // is skipped.
                int itemType = c.getInt(c.getColumnIndexOrThrow("itemType"));
                ItemInfo item;
                if (itemType == 0 || itemType == 1) {
                    item = loadAppItem(c, pm, itemType);
                } else if (itemType == 2) {
                    FolderInfo folder = new FolderInfo();
                    byte[] icon = c.getBlob(c.getColumnIndexOrThrow("icon"));
                    // A folder with an icon of the user's (iconType 2) shows it instead of its preview.
                    if (c.getInt(c.getColumnIndexOrThrow("iconType")) == 2 && icon != null) {
                        folder.hasCustomIcon = true;
                        folder.customIcon = BitmapFactory.decodeByteArray(icon, 0, icon.length);
                    }
                    item = folder;
                } else if (itemType == 4 || itemType == 5) {
                    LauncherItemInfo widget = new LauncherItemInfo();
                    widget.appWidgetId = c.getInt(c.getColumnIndexOrThrow("appWidgetId"));
                    String provider = c.getString(c.getColumnIndexOrThrow("appWidgetProvider"));
                    widget.providerName = provider == null ? null : ComponentName.unflattenFromString(provider);
                    item = widget;
                } else {
                    continue;
                }
                // loadAppItem gives null for a bad intent or an app that is not installed; such
                // rows are skipped but left in the database.
                if (item == null) {
                    continue;
                }
                item.id = c.getLong(c.getColumnIndexOrThrow("_id"));
                item.itemType = itemType;
                item.container = c.getLong(c.getColumnIndexOrThrow("container"));
                item.screen = c.getLong(c.getColumnIndexOrThrow("screen"));
                item.cellX = c.getInt(c.getColumnIndexOrThrow("cellX"));
                item.cellY = c.getInt(c.getColumnIndexOrThrow("cellY"));
                // Spans below 1 are read as 1, so a stored 0 still takes one cell.
                item.spanX = Math.max(1, c.getInt(c.getColumnIndexOrThrow("spanX")));
                item.spanY = Math.max(1, c.getInt(c.getColumnIndexOrThrow("spanY")));
                // A title the item already has is kept; otherwise the row's title is used.
                if (item.title == null) {
                    item.title = c.getString(c.getColumnIndexOrThrow("title"));
                }
                if (item instanceof FolderInfo) {
                    loadedFolders.put(item.id, (FolderInfo) item);
                }
                (item.container > 0 ? inFolders : items).add(item);
            }
        } finally {
            c.close();
        }
        // Done after the cursor loop because a folder's row may come after its apps' rows; items
        // whose folder was not loaded, or that are not apps, end up neither bound nor in a folder.
        for (ItemInfo item : inFolders) {
            FolderInfo folder = loadedFolders.get(item.container);
            if (folder != null && item instanceof AppInfo) {
                folder.contents.add((AppInfo) item);
            }
        }
        for (FolderInfo folder : loadedFolders.values()) {
            // Row first, then column: (cellX 2, cellY 0) comes before (cellX 0, cellY 1).
            Collections.sort(folder.contents, new Comparator<AppInfo>() {
                public int compare(AppInfo a, AppInfo b) {
                    return a.cellY != b.cellY ? a.cellY - b.cellY : a.cellX - b.cellX;
                }
            });
        }
        // The shared map is replaced as a whole under its lock, so readers see either the old set
        // of folders or the new one.
        synchronized (folders) {
            folders.clear();
            folders.putAll(loadedFolders);
        }
        return items;
    }

    /** An app or shortcut row; null when its app is not installed. */
    private AppInfo loadAppItem(Cursor c, PackageManager pm, int itemType) {
        AppInfo app = new AppInfo();
        try {
            // A row whose intent string cannot be parsed is skipped by returning null.
            app.intent = Intent.parseUri(c.getString(c.getColumnIndexOrThrow("intent")), 0);
        } catch (URISyntaxException e) {
            return null;
        } catch (NullPointerException e) {
            return null;
        }
        int iconType = c.getInt(c.getColumnIndexOrThrow("iconType"));
        byte[] data = c.getBlob(c.getColumnIndexOrThrow("icon"));
        // iconType 1 means a stored bitmap; a shortcut without one tries the resource named by its
        // iconPackage and iconResource columns; anything still missing falls back to the icon
        // cache below.
        if (iconType == 1 && data != null) {
            app.iconBitmap = IconUtils.createIconBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), context);
        } else if (itemType == 1) {
            app.iconBitmap = loadResourceIcon(pm, c.getString(c.getColumnIndexOrThrow("iconPackage")),
                    c.getString(c.getColumnIndexOrThrow("iconResource")));
        }
        if (app.iconBitmap == null) {
            // Only apps (type 0) are checked for installation; a shortcut without an icon still
            // gets an icon from the cache.
            if (itemType == 0 && pm.resolveActivity(app.intent, 0) == null) {
                Log.w(TAG, "not installed: " + app.intent);
                return null;
            }
            app.iconBitmap = iconCache.getIcon(app.intent);
        }
        return app;
    }

    private Bitmap loadResourceIcon(PackageManager pm, String packageName, String resourceName) {
        try {
            Resources res = pm.getResourcesForApplication(packageName);
            // With null type and package, the name must be fully qualified as package:type/name; 0
            // means no such resource.
            int id = res.getIdentifier(resourceName, null, null);
            return id == 0 ? null : IconUtils.createIconBitmap(res.getDrawable(id), context);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The desktop pages in their saved order; a database without saved pages gets those its items
     * use, at least one, and keeps them.
     */
    private ArrayList<Long> loadScreens(ArrayList<ItemInfo> items) {
        ContentResolver resolver = context.getContentResolver();
        ArrayList<Long> screens = new ArrayList<Long>();
        // Sorted by screenRank so the pages come back in their saved order.
        Cursor c = resolver.query(SCREENS_URI, new String[] {"_id"}, null, null, "screenRank");
        if (c != null) {
            while (c.moveToNext()) {
                screens.add(c.getLong(0));
            }
            c.close();
        }
        // Example: no saved pages and desktop items on screens 3 and 1 gives [1, 3], since TreeSet
        // sorts ascending; no desktop items gives [1].
        if (screens.isEmpty()) {
            TreeSet<Long> used = new TreeSet<Long>();
            for (ItemInfo item : items) {
                if (item.container == -100) {
                    used.add(item.screen);
                }
            }
            if (used.isEmpty()) {
                used.add(1L);
            }
            screens.addAll(used);
            saveScreens(context, screens);
            LauncherProvider provider = LauncherAppState.getLauncherProvider();
            // Keeps the provider's highest page id at least as large as the largest page saved
            // here.
            if (provider != null && used.last() > provider.getMaxScreenId()) {
                provider.setMaxScreenId(used.last());
            }
        }
        return screens;
    }

    /** Stores the desktop pages in the given order. */
    static void saveScreens(Context context, List<Long> screens) {
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(SCREENS_URI, null, null);
        for (int i = 0; i < screens.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("_id", screens.get(i));
            values.put("screenRank", i);
            resolver.insert(SCREENS_URI, values);
        }
    }

    /**
     * Titles by the drawer's index letter ("#" for a title without one), then in the order of the
     * current locale, case aside.
     */
    public static Comparator<ItemInfo> getAppComparator() {
        final Collator collator = Collator.getInstance();
        return new Comparator<ItemInfo>() {
            public int compare(ItemInfo a, ItemInfo b) {
                // A null title counts as empty, and surrounding spaces are ignored.
                String ta = a.title == null ? "" : a.title.toString().trim();
                String tb = b.title == null ? "" : b.title.toString().trim();
                // "#" sorts before any letter because its character code is lower, so titles
                // without an index letter come first.
                int byLetter = indexLetter(ta).compareTo(indexLetter(tb));
                return byLetter != 0 ? byLetter : collator.compare(ta, tb);
            }
        };
    }

    private static String indexLetter(String title) {
        String letter = PinyinHelper.getInstance().toIndexLetter(title);
        // Any result that is not only ASCII letters, an empty one included, becomes "#".
        return letter.matches("[a-zA-Z]+") ? letter : "#";
    }

    /** Stores a new item at its place and gives it its id. */
    static void addItemToDatabase(Context context, ItemInfo item) {
        // Needs the provider reference to be set; the id is taken before onAddToDatabase so the
        // item holds it from then on.
        item.id = LauncherAppState.getLauncherProvider().nextItemId();
        ContentValues values = new ContentValues();
        item.onAddToDatabase(values);
        // Put after onAddToDatabase so the new id overrides any _id it wrote.
        values.put("_id", item.id);
        context.getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, values);
    }

    public static void updateItemInDatabase(Context context, ContentValues values, ItemInfo item) {
        // Only the columns in values change, on the row whose id is the item's.
        context.getContentResolver().update(LauncherSettings.Favorites.getContentUri(item.id), values, null, null);
    }

    /** The desktop app among the items that starts the component, or null. */
    static AppInfo findAppInfo(Context context, ComponentName component, List<ItemInfo> items) {
        for (ItemInfo item : items) {
            // Needs an exact component match; items without an intent are skipped and the first
            // match wins.
            if (item instanceof AppInfo && item.intent != null && component.equals(item.intent.getComponent())) {
                return (AppInfo) item;
            }
        }
        return null;
    }

    public static void deleteItemFromDatabase(Context context, ItemInfo item) {
        context.getContentResolver().delete(LauncherSettings.Favorites.getContentUri(item.id), null, null);
    }

    static FolderInfo getFolderById(long id) {
        synchronized (folders) {
            return folders.get(id);
        }
    }

    /** Deletes a folder's row and its apps' rows, and forgets the folder. */
    static void deleteFolder(Context context, FolderInfo folder) {
        String id = String.valueOf(folder.id);
        // One delete removes the folder's row and every row whose container is the folder's id.
        context.getContentResolver().delete(LauncherSettings.Favorites.CONTENT_URI, "_id = ? OR container = ?", new String[] {id, id});
        synchronized (folders) {
            folders.remove(folder.id);
        }
    }

    /** Stores the places of a folder's apps in their order, row by row on the desktop grid. */
    static void saveFolderOrder(Context context, FolderInfo folder) {
        // Uses the desktop grid's column count; with 4 columns, index 5 becomes cellX 1, cellY 1.
        int columns = LauncherAppState.getInstance().getSettings().getGridSize().numColumns;
        for (int i = 0; i < folder.contents.size(); i++) {
            AppInfo app = folder.contents.get(i);
            app.cellX = i % columns;
            app.cellY = i / columns;
            ContentValues values = new ContentValues();
            values.put("cellX", app.cellX);
            values.put("cellY", app.cellY);
            updateItemInDatabase(context, values, app);
        }
    }

    /**
     * Reads the hidden apps and the private folder's apps again, after one of the two lists (of
     * components or packages, each ended by ";") changed.
     */
    public static void updateHiddenApps(Context context, String changed) {
        // Joining with ";" can leave empty pieces: "a;b;" and "c;" give a, b, an empty piece and
        // c, and the empty one is dropped below.
        String apps = SettingPrefs.getHideApps(context) + ";" + SettingPrefs.getPrivateFolderApps(context);
        synchronized (hiddenApps) {
            hiddenApps.clear();
            for (String app : apps.split(";")) {
                if (app.length() > 0) {
                    hiddenApps.add(app);
                }
            }
        }
    }

    /**
     * An entry matches either the flattened component or its whole package, so a package entry
     * hides each of its activities.
     */
    static boolean isHidden(ComponentName component) {
        synchronized (hiddenApps) {
            return hiddenApps.contains(component.flattenToString()) || hiddenApps.contains(component.getPackageName());
        }
    }
}

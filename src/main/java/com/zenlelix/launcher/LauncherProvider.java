/*
 * Backs the launcher's home-screen layout with a SQLite content provider: a favorites table
 * holding desktop items, dock items, folders, shortcuts and widgets, and a workspaceScreens table.
 * onCreate picks the database file from the launcher mode and builds DatabaseHelper, whose
 * constructor opens the file and seeds in-memory id counters that every insert draws on, since
 * insertItem rejects rows without an _id. Query, insert, update and delete map a URI to a table
 * and a where clause through UriParts and then notify observers. When DatabaseHelper.onCreate has
 * flagged a fresh database, loadDefaultWorkspace sorts installed apps into category folders, adds
 * dock items and loads an XML layout.
 */
package com.zenlelix.launcher;

import android.annotation.TargetApi;
import android.app.SearchManager;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Contacts;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.WindowManager;

import com.analytics.session.SessionTracker;
import com.zenlelix.ad.SimCountry;
import com.zenlelix.launcher.setting.preferences.SettingPrefs;
import com.zenlelix.launcher.util.AppUtils;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LauncherProvider extends ContentProvider
{
    /**
     * Set by onUpgrade when an old file gets the workspaceScreens table, then read and reset by
     * consumeDefaultLoadFlag; being static, it survives reopenDatabase building a new helper.
     */
    private static boolean sNeedsDefaultLoad = false;
    /**
     * DatabaseHelper.onCreate notifies this URI right after deleting the widget host, so observers
     * learn that every earlier widget id is gone.
     */
    static final Uri appWidgetResetUri = Uri.parse("content://com.zenlelix.launcher.settings/appWidgetReset");

    /**
     * Rebuilt by each onCreate call; every table operation except the classification query goes
     * through it.
     */
    private DatabaseHelper dbHelper;
    /**
     * Static because DatabaseHelper's constructor passes it to SQLiteOpenHelper, so onCreate has
     * to set it before building the helper.
     */
    private static String dbName = "launcher.db";

    // -----------------------------------------for classify-------------------------------
    private SQLiteDatabase classifyDb ;


    /**
     * Detects a first install when no primary version code is stored and the switch-mode
     * preference was never written, then forces launcher mode "1" and records the event. The
     * stored mode then picks the database file. Registering with LauncherAppState lets
     * classifyAndAddApps reach this instance's query. reopenDatabase calls this again, so the
     * first-install check also repeats there.
     */
    @Override
    public boolean onCreate()
    {
        Context context = getContext();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        int primaryVerCode = sharedPrefs.getInt("key_primary_version", 0);
        SharedPreferences settingSharedPrefs = context.getSharedPreferences("pref_switch_file", Context.MODE_PRIVATE);

        if (primaryVerCode == 0 && !settingSharedPrefs.contains("pref_switch_mode"))
        {
            Log.e("Test", "primaryVersion=0");
            Launcher.isFirstInstall = true;
            SettingPrefs.setLauncherMode(context, "1");
            SettingPrefs.setIosAndroidForStatistics(context, "android");
            SessionTracker.trackEvent(getContext(), android.util.AnalyticsEvents.testAndroidStyleNewInstall);
            Launcher.isRandomMode = false;
            Log.e("Test", "randon=1");
        }

        // Only the exact string "0" selects launcher.db; any other stored mode, including the "1"
        // written above, selects launcher_android.db.
        if (SettingPrefs.getLauncherMode(context).equals("0"))
        {
            dbName = "launcher.db";
        }
        else
        {
            dbName = "launcher_android.db";
        }

        // The helper's constructor opens the file at once, which can run DatabaseHelper.onCreate
        // or onUpgrade before this line returns.
        dbHelper = new DatabaseHelper(context);
        LauncherAppState.setLauncherProvider(this);
        return true;
    }


    /** The file of the launcher mode's layout, as onCreate chose it. */
    public static String getDatabaseName()
    {
        return dbName;
    }


    /**
     * Opens the database of the launcher mode again, as the provider's start does: after a mode
     * switch or a restore.
     */
    synchronized void reopenDatabase()
    {
        // Closing first releases the old file; onCreate then reads the mode again and recomputes
        // dbName, so a changed mode opens the other file.
        dbHelper.close();
        onCreate();
    }


    @Override
    public String getType(Uri uri)
    {
        UriParts uriParts = new UriParts(uri, null, null);
        return TextUtils.isEmpty(uriParts.selection) ?
                "vnd.android.cursor.dir/" + uriParts.table : "vnd.android.cursor.item/" + uriParts.table;
    }


    // --------------------------for classify---------------------------
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        Cursor cursor = null ;
        // The classification store is addressed by the bare string "appclassify.db", as
        // classifyAndAddApps builds it, and is read from its own database, not dbHelper's.
        if (uri.toString().equals("appclassify.db"))
        {
            // The handle is opened lazily through DatabaseManager and kept in the field for later
            // calls.
            if (classifyDb == null)
            {
                DatabaseManager.initializeInstance(getContext());
                classifyDb = DatabaseManager.getInstance().openDatabase("appclassify.db");

            }

            if (classifyDb == null)
            {
                DatabaseManager.initializeInstance(getContext());
                classifyDb = DatabaseManager.getInstance().openDatabase("appclassify.db");
            }

            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("appclassification");
            // Classification lookups get no sort order and no notification URI.
            cursor = builder.query(classifyDb, projection, selection, selectionArgs, null, null, null);
        }
        else
        {
            UriParts uriParts = new UriParts(uri, selection, selectionArgs);
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(uriParts.table);

            // For an id URI, UriParts replaces the where clause with an _id filter and throws if
            // the caller also passed a selection.
            cursor = qb.query(dbHelper.getWritableDatabase(), projection, uriParts.selection, uriParts.selectionArgs, null, null, sortOrder);
            // Observers of this URI receive the changes reported by notifyChange.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor ;
    }


    /**
     * Every row must carry its own _id taken from the helper's counters, because ids are handed
     * out in memory rather than by SQLite. Returns the row id from SQLiteDatabase.insert, which is
     * -1 on failure.
     */
    private static long insertItem(SQLiteDatabase db, String table, ContentValues values)
    {
        if (! values.containsKey("_id"))
        {
            throw new RuntimeException("Error: attempting to add item without specifying an id");
        }
        return db.insert(table, null, values);
    }


    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        // Only a bare table URI is accepted here; an id URI makes UriParts throw
        // IllegalArgumentException.
        UriParts uriParts = new UriParts(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId;

        stampModified(values);
        rowId = insertItem(db, uriParts.table, values);

        // A failed insert returns null and sends no notification; on success the returned URI
        // carries the new row id, for example /favorites/42.
        if (rowId <= 0)
        {
            return null;
        }
        uri = ContentUris.withAppendedId(uri, rowId);
        notifyChange(uri);
        return uri;
    }


    @Override
    public int bulkInsert(Uri uri, ContentValues[] values)
    {
        UriParts uriParts = new UriParts(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // All rows go in one transaction: if any insert fails, the early return skips
        // setTransactionSuccessful, so endTransaction rolls back every row of the batch and 0 is
        // returned without notifying.
        db.beginTransaction();
        try
        {
            for (ContentValues contentValues : values)
            {
                stampModified(contentValues);
                if (insertItem(db, uriParts.table, contentValues) < 0)
                {
                    return 0;
                }
            }
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }

        // Observers are notified once for the whole batch, with the table URI rather than row
        // URIs.
        notifyChange(uri);
        return values.length;
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        UriParts uriParts = new UriParts(uri, selection, selectionArgs);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = db.delete(uriParts.table, uriParts.selection, uriParts.selectionArgs);

        // Notifies only when at least one row went away, so a delete that matches nothing stays
        // silent.
        if (count > 0)
        {
            notifyChange(uri);
        }
        return count;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        UriParts uriParts = new UriParts(uri, selection, selectionArgs);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Every update refreshes the modified time, even when the caller's values touch no layout
        // column.
        stampModified(values);
        int count = db.update(uriParts.table, values, uriParts.selection, uriParts.selectionArgs);
        if (count > 0)
        {
            notifyChange(uri);
        }
        return count;
    }


    private void notifyChange(Uri uri)
    {
        // A caller can add notify=false as a query parameter to suppress the change broadcast; a
        // missing parameter or "true" notifies, and any other value suppresses it as well.
        String notify = uri.getQueryParameter("notify");
        if (notify == null || "true".equals(notify))
        {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }


    /** {modified := current time} */
    private static void stampModified(ContentValues values)
    {
        // Wall-clock milliseconds; the column defaults to 0 for rows never written through this
        // provider.
        values.put("modified", System.currentTimeMillis());
    }


    /**
     * Delegates to the helper's in-memory counter, which its constructor, onCreate or onUpgrade
     * must have initialized.
     */
    public final long nextItemId()
    {
        return dbHelper.nextItemId();
    }


    /**
     * The helper stores id + 1, so after setMaxItemId(10) the next nextItemId returns 12.
     */
    public final void setMaxItemId(long id)
    {
        dbHelper.setMaxItemId(id);
    }


    public final long nextScreenId()
    {
        return dbHelper.nextScreenId();
    }


    /**
     * Unlike setMaxItemId, the id is stored as given, so after setMaxScreenId(5) nextScreenId
     * returns 6.
     */
    public final void setMaxScreenId(long id)
    {
        dbHelper.setMaxScreenId(id);
    }


    /** {@return the "maximum" desktop screen id} */
    public final long getMaxScreenId()
    {
        return dbHelper.getMaxScreenId();
    }


    /**
     * {@return whether the database should be loaded with the "default" preset}
     */
    public final synchronized boolean consumeDefaultLoadFlag()
    {
        final String PREFS_FILE = "com.zenlelix.launcher.prefs";
        final String KEY_FLAG = "UPGRADED_FROM_OLD_DATABASE";
        final boolean createdDb = sNeedsDefaultLoad;

        // The static flag is captured and cleared before the preferences are read, so a second
        // call returns true only while the upgrade preference is still set.
        sNeedsDefaultLoad = false;
        final Context context = getContext();
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        // True when the upgrade preference is set (loadDefaultWorkspace sets it, clearUpgradedFlag
        // removes it), otherwise the captured static flag.
        return prefs.getBoolean(KEY_FLAG, false) ? true : createdDb;
    }

    /** Clears the "upgraded from old database" flag. */
    public final synchronized void clearUpgradedFlag()
    {
        final String PREFS_FILE = "com.zenlelix.launcher.prefs";
        final String KEY_FLAG = "UPGRADED_FROM_OLD_DATABASE";
        final Context context = getContext();
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        // The key is removed only when it is currently true; commit writes synchronously.
        if (prefs.getBoolean(KEY_FLAG, false))
        {
            SharedPreferences.Editor data = prefs.edit();
            data.remove(KEY_FLAG);
            data.commit();
        }
    }

    /**
     * Updates the contentprovider, loads the default workspace from xml
     */
    public final synchronized void loadDefaultWorkspace(final ArrayList<AllAppsEntry> apps, HashMap<Integer, AllAppsEntry> dockApps)
    {
        final String PREFS_FILE = "com.zenlelix.launcher.prefs";
        final String KEY_FLAG = "EMPTY_DATABASE_CREATED";
        final String KEY_FLAG_2 = "UPGRADED_FROM_OLD_DATABASE";

        final Context context = getContext();
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);

        // EMPTY_DATABASE_CREATED is set by DatabaseHelper.onCreate and cleared below, so the
        // default layout loads once per freshly created database file.
        if (prefs.getBoolean(KEY_FLAG, false))
        {
            // Make sure no last position
            if (SettingPrefs.getLauncherMode(getContext()).equals("1"))
            {
                // Category folders are written first, starting at screen 1, then the dock rows,
                // then the rows of the XML layout, all into the same favorites table.
                classifyAndAddApps(apps);

                addDockItems(dbHelper.getWritableDatabase(), dockApps);

                DisplayMetrics metrics = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                windowManager.getDefaultDisplay().getMetrics(metrics);
                final int screenWidth = metrics.widthPixels;
                final int screenHeight = metrics.heightPixels;
                int gridRows = 0;
                try
                {
                    // If the settings or the grid size can't be read, gridRows stays 0 and only
                    // the pixel count chooses the layout.
                    GridSize gridSize = LauncherAppState.getInstance().getSettings().getGridSize();
                    gridRows = gridSize.numRows;

                }
                catch (Exception e)
                {
                }
                // 800 * 480 is 384000 pixels: a 480x800 screen (384000) gets the small layout,
                // while a 720x1280 screen (921600) gets the full one unless the grid has exactly 4
                // rows.
                if ((screenWidth * screenHeight <= 800 * 480) || gridRows == 4)
                {
                    dbHelper.loadWorkspace(dbHelper.getWritableDatabase(), R.xml.default_workspace_small);
                }
                else
                {
                    dbHelper.loadWorkspace(dbHelper.getWritableDatabase(), R.xml.default_workspace);
                }

                // Flips both flags, so this method does nothing more for this file and
                // consumeDefaultLoadFlag now reports true.
                SharedPreferences settingPrefs = dbHelper.context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settingPrefs.edit();
                editor.putBoolean(KEY_FLAG_2, true);
                editor.putBoolean(KEY_FLAG, false);
                editor.commit();
                putDefaultPreferences();
                SettingPrefs.setAndroidStyle(getContext(), true);
            }

            // Checked separately from the mode "1" branch; this branch uses the other pair of
            // layout resources and afterwards applies and stores grid setting 4.
            if (SettingPrefs.getLauncherMode(getContext()).equals("0"))
            {
                classifyAndAddApps(apps);

                addDockItems(dbHelper.getWritableDatabase(), dockApps);

                DisplayMetrics metrics = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                windowManager.getDefaultDisplay().getMetrics(metrics);
                final int screenWidth = metrics.widthPixels;
                final int screenHeight = metrics.heightPixels;
                int gridRows = 0;
                try
                {
                    GridSize gridSize = LauncherAppState.getInstance().getSettings().getGridSize();
                    gridRows = gridSize.numRows;

                }
                catch (Exception e)
                {
                }
                if ((screenWidth * screenHeight <= 800 * 480) || gridRows == 4)
                {
                    dbHelper.loadWorkspace(dbHelper.getWritableDatabase(), R.xml.default_workspace_small_ios);
                }
                else
                {
                    dbHelper.loadWorkspace(dbHelper.getWritableDatabase(), R.xml.default_workspace_ios);
                }

                SharedPreferences settingPrefs = dbHelper.context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settingPrefs.edit();
                editor.putBoolean(KEY_FLAG_2, true);
                editor.putBoolean(KEY_FLAG, false);
                editor.commit();

                // A malformed URI inside applyGridSetting only prints the stack trace; the flags
                // above are already committed, so the load is not repeated.
                try
                {
                    LauncherSetting.applyGridSetting(getContext(), false, 4);
                    SettingPrefs.setGridLayout(getContext(), 4);
                }
                catch (URISyntaxException e)
                {
                    e.printStackTrace();
                }

                putDefaultPreferences();
                SettingPrefs.setAndroidStyle(getContext(), false);
            }
        }
    }

    private void putDefaultPreferences()
    {
        // Overwrites the default shared preferences with fixed values on each call, whatever was
        // stored before; loadDefaultWorkspace calls it right after writing a new layout.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("pref_desktop_hide_desktop_indicator", false);
        editor.putBoolean("pref_desktop_hide_shadow", true);
        editor.putString("pref_desktop_minimum_desktop_number", "1");
        editor.putBoolean("pref_desktop_hide_notification_bar", false);
        editor.putBoolean("pref_desktop_enable_side_bar", true);
        editor.putInt("pref_desktop_icon_label_color", Color.WHITE);
        // ----------------grid setting--------------
        editor.putString("pref_desktop_horizontal_margin", "1");
        editor.putBoolean("pref_desktop_hide_icon_label", false);
        editor.putString("pref_desktop_widget_padding", "0");
        editor.putString("pref_desktop_vertical_margin", "1");
        editor.putBoolean("pref_desktop_transparent_status_bar_clone", false);
        editor.putBoolean("pref_desktop_show_notification", false);

        // -------------------- global setting --------------------

        editor.putString("pref_theme_ui_size_mode", "1");
        editor.putString("pref_theme_select_font", "DEFAULT;NORMAL;system;null;null;");
        editor.putString("pref_theme_scroll_speed", "100");
        editor.putString("pref_theme_screen_orientation", "0");

        editor.putBoolean("Icon_with_uni_style", false);
        editor.putInt("pref_folder_background_color", Color.WHITE);
        editor.putBoolean("pref_show_search_bar", true);
        editor.putString("pref_dock_height", "2");
        editor.putBoolean("pref_dock_enable_dock", true);
        // The dock icon count comes from a mode-specific integer resource; a mode other than "0"
        // or "1" leaves the key untouched.
        if (SettingPrefs.getLauncherMode(getContext()).equals("1"))
        {
            editor.putString("pref_dock_icons", "" + getContext().getResources().getInteger(R.integer.config_dock_num));
        }
        if (SettingPrefs.getLauncherMode(getContext()).equals("0"))
        {
            editor.putString("pref_dock_icons", "" + getContext().getResources().getInteger(R.integer.config_dock_num_ios));
        }
        editor.putString("pref_dock_pages", "1");

        editor.putBoolean("pref_more_missed_call_count", false);
        editor.putBoolean("pref_more_unread_sms_count", false);
        editor.putBoolean("pref_more_unread_whatsapp_count", false);
        editor.putBoolean("pref_more_unread_gmail_count", false);
        editor.putBoolean("pref_more_unread_k9mail_count", false);
        editor.putBoolean("pref_more_unread_samsung_email_count", false);
        editor.putBoolean("pref_key_persistent", true);

        editor.putString("pref_key_folder_preview_background", "1");
        editor.putInt("pref_side_bar_background_color", 1426063360);
        editor.putInt("pref_side_bar_everywhere_background_color", -12763843);
        editor.putInt("pref_folder_icon_label_color", Color.WHITE);
        // commit rather than apply, so the values are written before the caller goes on.
        editor.commit();
    }


    private void addDockItems(SQLiteDatabase db, HashMap<Integer, AllAppsEntry> dockApps)
    {
        // Each entry's key is its dock rank: the row goes to container -101 with cellX = rank and
        // screen = rank + 1000, so rank 2 becomes cellX 2 on screen 1002. An empty map inserts
        // nothing.
        if (!dockApps.isEmpty())
        {
            // One ContentValues is reused and cleared for each entry, so no column leaks from one
            // dock row into the next.
            ContentValues values = new ContentValues();
            Iterator<Map.Entry<Integer, AllAppsEntry>> iter = dockApps.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry<Integer, AllAppsEntry> entry = iter.next();
                int rank = entry.getKey();
                AllAppsEntry dockApp = entry.getValue();

                Intent intent = dockApp.intent;
                values.clear();
                values.put("container", -101);
                values.put("cellY", 0);
                values.put("screen", rank + 1000);
                values.put("cellX", rank);
                values.put("intent", intent.toUri(0));
                values.put("title", dockApp.title.toString());
                values.put("itemType", 0);
                values.put("spanX", 1);
                values.put("spanY", 1);
                values.put("_id", dbHelper.nextItemId());
                insertItem(db, LauncherProvider.DatabaseHelper.TABLE_FAVORITES, values);
            }
        }
    }


    /**
     * Sorts apps into category lists, first by the classification database, then by which apps
     * answer certain intents, then by the system flag, and writes them as desktop folders. In mode
     * "0" it lays out ten folders and an all-apps shortcut cell by cell; in mode "1" it adds one
     * folder.
     */
    private void classifyAndAddApps(ArrayList<AllAppsEntry> apps)
    {
        // Grid rows and columns decide how the mode "0" loop maps a running rank to a screen and a
        // cell; a failure to read them here is not caught.
        GridSize gridSize = LauncherAppState.getInstance().getSettings().getGridSize();
        int gridRows = gridSize.numRows;
        int gridColumns = gridSize.numColumns;
        // This bare string URI is the one query recognises as a request to the classification
        // database.
        Uri classifyUri = Uri.parse("appclassify.db");

        ArrayList<AllAppsEntry> lifeApps = new ArrayList<AllAppsEntry>();
        ArrayList<AllAppsEntry> displayApps = new ArrayList<AllAppsEntry>();
        ArrayList<AllAppsEntry> communicationApps = new ArrayList<AllAppsEntry>();
        ArrayList<AllAppsEntry> audioApps = new ArrayList<AllAppsEntry>();
        ArrayList<AllAppsEntry> socialApps = new ArrayList<AllAppsEntry>();
        ArrayList<AllAppsEntry> photographyApps = new ArrayList<AllAppsEntry>();
        ArrayList<AllAppsEntry> otherApps = new ArrayList<AllAppsEntry>();
        ArrayList<AllAppsEntry> browserApps = new ArrayList<AllAppsEntry>();
        ArrayList<AllAppsEntry> weatherApps = new ArrayList<AllAppsEntry>();
        ArrayList<AllAppsEntry> accessoryApps = new ArrayList<AllAppsEntry>();
        ArrayList<AllAppsEntry> lockScreenApps = new ArrayList<AllAppsEntry>();
        ArrayList<AllAppsEntry> usualApps = new ArrayList<AllAppsEntry>();
        ArrayList<AllAppsEntry> mostUsedApps = new ArrayList<AllAppsEntry>();
        ArrayList<AllAppsEntry> systemApps = new ArrayList<AllAppsEntry>();

        // A null list skips classification, but the intent and system passes below still run, on
        // an empty usualApps.
        if (apps != null)
        {
            for (AllAppsEntry app : apps)
            {
                String pkgName = app.componentName.getPackageName();
                Cursor classification = null;
                try
                {
                    // The lookup goes through the provider instance registered in onCreate; any
                    // exception leaves the cursor null, so the app falls to usualApps.
                    classification = LauncherAppState.getLauncherProvider().query(classifyUri, new String[] { "classification" }, "packagename = ?",
                            new String[] { pkgName }, null);
                }
                catch (Exception e)
                {

                }

                if (classification != null && classification.moveToFirst())
                {

                    // Classification codes map to lists as the switch shows; a code the switch
                    // doesn't list, or a package with no row, goes to usualApps.
                    int category = classification.getInt(0);

                    switch (category)
                    {
                        case 0:
                            lifeApps.add(app);
                            break;
                        case 1:
                        case 10:
                            lockScreenApps.add(app);
                            break;
                        case 2:
                            communicationApps.add(app);
                            break;
                        case 3:
                            audioApps.add(app);
                            break;
                        case 4:
                        case 7:
                            socialApps.add(app);
                            break;
                        case 5:
                            photographyApps.add(app);
                            break;
                        case 6:
                        case 8:
                        case 9:
                        case 12:
                        case 13:
                            otherApps.add(app);
                            break;
                        default:
                            usualApps.add(app);
                            break;
                    }
                }
                else
                {
                    usualApps.add(app);
                }
                // Each cursor is closed before the next app is looked up, so at most one lookup
                // cursor is open.
                if (classification != null)
                {
                    classification.close();
                }
            }

        }

        PackageManager pm = getContext().getPackageManager();

        // Home
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);

        // 获取所以home
        List<ResolveInfo> homeApps = pm.queryIntentActivities(homeIntent, 0);

        // The intent passes below only take apps still in usualApps, so an app placed by the
        // classification database keeps its category. Each pass removes the first matching entry
        // and breaks, so the removal never skips an element and each resolved activity moves at
        // most one app.
        for (int i = 0; i < homeApps.size(); i++)
        {
            for (int j = 0; j < usualApps.size(); j++)
            {
                if (usualApps.get(j).componentName.getPackageName().equals(homeApps.get(i).activityInfo.packageName))
                {
                    lifeApps.add(usualApps.get(j));
                    usualApps.remove(j);
                    break;
                }
            }
        }

        // Browser
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);

        browserIntent.addCategory(Intent.CATEGORY_DEFAULT);

        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);

        Uri dataWithType = Uri.parse("http://");

        browserIntent.setDataAndType(dataWithType, null);

        List<ResolveInfo> browsers = pm.queryIntentActivities(browserIntent, 0);

        if (browsers != null)
        {

            for (int i = 0; i < browsers.size(); i++)
            {
                for (int j = 0; j < usualApps.size(); j++)
                {
                    if (usualApps.get(j).componentName.getPackageName().equals(browsers.get(i).activityInfo.packageName))
                    {
                        socialApps.add(usualApps.get(j));
                        usualApps.remove(j);
                        break;
                    }
                }
            }
        }

        // Theme
        Intent themeIntent = new Intent("com.gau.go.launcherex.theme");
        // 获取所有的桌面主题
        List<ResolveInfo> themeApps = pm.queryIntentActivities(themeIntent, 0);
        // The three theme passes and the gallery pass all move their matches into lifeApps.
        if (themeApps != null)
        {
            for (int i = 0; i < themeApps.size(); i++)
            {
                for (int j = 0; j < usualApps.size(); j++)
                {
                    if (usualApps.get(j).componentName.getPackageName().equals(themeApps.get(i).activityInfo.packageName))
                    {
                        lifeApps.add(usualApps.get(j));
                        usualApps.remove(j);
                        break;
                    }
                }
            }
        }

        // adwTheme
        Intent adwIntent = new Intent("org.adw.launcher.THEMES");
        List<ResolveInfo> adwThemeApps = pm.queryIntentActivities(adwIntent, 0);
        if (adwThemeApps != null)
        {
            for (int i = 0; i < adwThemeApps.size(); i++)
            {
                for (int j = 0; j < usualApps.size(); j++)
                {
                    if (usualApps.get(j).componentName.getPackageName().equals(adwThemeApps.get(i).activityInfo.packageName))
                    {
                        lifeApps.add(usualApps.get(j));
                        usualApps.remove(j);
                        break;
                    }
                }
            }
        }

        // TagkTheme
        Intent launcherThemeIntent = new Intent("com.zenlelix.launcher.themes");
        List<ResolveInfo> launcherThemeApps = pm.queryIntentActivities(launcherThemeIntent, 0);
        if (launcherThemeApps != null)
        {
            for (int i = 0; i < launcherThemeApps.size(); i++)
            {
                for (int j = 0; j < usualApps.size(); j++)
                {
                    if (usualApps.get(j).componentName.getPackageName().equals(launcherThemeApps.get(i).activityInfo.packageName))
                    {
                        lifeApps.add(usualApps.get(j));
                        usualApps.remove(j);
                        break;
                    }
                }
            }
        }

        // Picture
        Intent galleryIntent = new Intent(Intent.ACTION_MAIN);
        String typeAppGallery = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ? Intent.CATEGORY_APP_GALLERY : "";
        galleryIntent.addCategory(typeAppGallery);
        List<ResolveInfo> galleryApps = pm.queryIntentActivities(galleryIntent, 0);
        if (galleryApps != null)
        {
            for (int i = 0; i < galleryApps.size(); i++)
            {
                for (int j = 0; j < usualApps.size(); j++)
                {
                    if (usualApps.get(j).componentName.getPackageName().equals(galleryApps.get(i).activityInfo.packageName))
                    {
                        lifeApps.add(usualApps.get(j));
                        usualApps.remove(j);
                        break;
                    }
                }
            }
        }

        // E-mail
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        List<ResolveInfo> emailApps = pm.queryIntentActivities(emailIntent, 0);
        if (emailApps != null)
        {
            for (int i = 0; i < emailApps.size(); i++)
            {
                for (int j = 0; j < usualApps.size(); j++)
                {
                    if (usualApps.get(j).componentName.getPackageName().equals(emailApps.get(i).activityInfo.packageName))
                    {
                        socialApps.add(usualApps.get(j));
                        usualApps.remove(j);
                        break;
                    }
                }
            }
        }
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        smsIntent.setData(Uri.parse("smsto:"));
        smsIntent.putExtra("", "");
        List<ResolveInfo> smsApps = pm.queryIntentActivities(smsIntent, 0);
        if (smsApps != null)
        {
            for (int i = 0; i < smsApps.size(); i++)
            {
                for (int j = 0; j < usualApps.size(); j++)
                {
                    if (usualApps.get(j).componentName.getPackageName().equals(smsApps.get(i).activityInfo.packageName))
                    {
                        socialApps.add(usualApps.get(j));
                        usualApps.remove(j);
                        break;
                    }
                }
            }
        }

        // -----------system apps
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // GET_UNINSTALLED_PACKAGES also lists packages whose data remains after uninstall; only
        // apps still in usualApps can match them.
        List<ApplicationInfo> installedAppInfo = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (int i = 0; i < installedAppInfo.size(); i++)
        {
            ApplicationInfo installedApp = installedAppInfo.get(i);
            // An updated system app counts as non-system; only apps with FLAG_SYSTEM and without
            // FLAG_UPDATED_SYSTEM_APP move to systemApps.
            boolean isSystemApp = (installedApp.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 ? false : ((installedApp.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ? true : false);
            if (isSystemApp)
            {
                for (int j = 0; j < usualApps.size(); j++)
                {
                    if (usualApps.get(j).componentName.getPackageName().equals(installedAppInfo.get(i).packageName))
                    {
                        systemApps.add(usualApps.get(j));
                        usualApps.remove(j);
                        break;
                    }

                }
            }
        }

        // Folder titles are positions in this string array; addFolder compares titles against
        // entries 2 and 13 to decide whether an empty group still gets a folder.
        String[] folderClassifyName = getContext().getResources().getStringArray(R.array.folder_classify_name);

        ArrayList<AllAppsEntry> appGroup = new ArrayList<AllAppsEntry>();
        // screenId starts at 1 and rank at 0; in mode "0" both are recomputed at each step of the
        // loop.
        long screenId = 1 ;
        int rank = 0;
        if (SettingPrefs.getLauncherMode(getContext()).equals("1"))
        {
            int currentGridRows = 0;
            try
            {
                GridSize currentGridSize = LauncherAppState.getInstance().getSettings().getGridSize();
                currentGridRows = currentGridSize.numRows;

            }
            catch (Exception e)
            {
            }
            // In mode "1" only one folder is added, on screen 1 at cell (1, 3) with a 4-row grid
            // and at (1, 4) otherwise; if the grid size can't be read, currentGridRows stays 0 and
            // the second cell is used.
            if (currentGridRows == 4)
            {
                rank += addFolder(mostUsedApps, screenId, 1, 3, folderClassifyName[13], 13);
            }
            else
            {
                rank += addFolder(mostUsedApps, screenId, 1, 4, folderClassifyName[13], 13);
            }

        }

        if (SettingPrefs.getLauncherMode(getContext()).equals("0"))
        {

            for (int i = 0; i < 11; i++)
            {

                // Rank runs left to right, top to bottom across screens. With a 4x4 grid, rank 17
                // gives screen 17 / 16 + 1 = 2, cellX 17 % 4 = 1 and cellY 17 / 4 - 1 * 4 = 0.
                int screenNumber = rank / (gridRows * gridColumns) + 1 ;
                screenId = screenNumber;
                int cellX = rank % (gridColumns );
                int cellY = rank / (gridColumns ) - (screenNumber - 1) * gridRows;

                // The order of i fixes the order of the folders on the desktop; the last argument
                // of each call is the folderType recorded for that folder.
                if (i == 0)
                {
                    appGroup = audioApps;
                    // addFolder returns -1 when it skips an empty group; with the rank++ at the
                    // end of the pass, rank stays unchanged, so the next folder takes the same
                    // cell.
                    rank += addFolder(appGroup, screenId, cellX, cellY, folderClassifyName[3], 0);

                }
                else if (i == 1)
                {
                    appGroup = lifeApps;
                    rank += addFolder(appGroup, screenId, cellX, cellY, folderClassifyName[0], 1);

                }
                else if (i == 2)
                {
                    appGroup = communicationApps;
                    rank += addFolder(appGroup, screenId, cellX, cellY, folderClassifyName[2], 3);
                }
                else if (i == 3)
                {
                    appGroup = otherApps;
                    rank += addFolder(appGroup, screenId, cellX, cellY, folderClassifyName[6], 4);
                }
                else if (i == 4)
                {
                    appGroup = socialApps;
                    rank += addFolder(appGroup, screenId, cellX, cellY, folderClassifyName[7], 6);
                }
                else if (i == 5)
                {
                    appGroup = photographyApps;
                    rank += addFolder(appGroup, screenId, cellX, cellY, folderClassifyName[5], 8);
                }
                else if (i == 6)
                {
                    appGroup = lockScreenApps;
                    rank += addFolder(appGroup, screenId, cellX, cellY, folderClassifyName[10], 10);
                }
                else if (i == 7)
                {
                    appGroup = usualApps;
                    rank += addFolder(appGroup, screenId, cellX, cellY, folderClassifyName[11], 11);
                }
                else if (i == 8)
                {
                    appGroup = systemApps;
                    rank += addFolder(appGroup, screenId, cellX, cellY, folderClassifyName[12], 12);
                }
                else if (i == 9)
                {
                    appGroup = mostUsedApps;
                    rank += addFolder(appGroup, screenId, cellX, cellY, folderClassifyName[13], 13);
                }
                else if (i == 10)
                {
                    // -----------------add all apps shortcut to desktop
                    String title = getContext().getResources().getString(R.string.shortcut_allapps);
                    // The icon is stored as the full resource name with iconType 0 and this
                    // package, like the shortcuts addShortcut writes.
                    String resName = getContext().getResources().getResourceName(R.drawable.kk_action_all_apps);
                    ContentValues values = new ContentValues();

                    Intent appLauncher = null;
                    try
                    {
                        // If this URI fails to parse, the stack trace is printed and the row is
                        // inserted without an intent column.
                        appLauncher = Intent.parseUri("com.zenlelix.launcher://afast_launcher_all_apps/", 0);
                        appLauncher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        values.put("intent", appLauncher.toUri(0));
                    }
                    catch (URISyntaxException e)
                    {
                        e.printStackTrace();
                    }

                    values.put("container", -100);
                    values.put("spanX", 1);
                    values.put("spanY", 1);
                    values.put("itemType", 1);
                    values.put("_id", dbHelper.nextItemId());
                    // icon from a built-in resource
                    values.put("iconType", 0);
                    values.put("iconPackage", getContext().getPackageName());
                    values.put("title", title);

                    values.put("screen", screenId);
                    values.put("iconResource", resName);

                    values.put("cellX", cellX);
                    values.put("cellY", cellY);

                    insertItem(dbHelper.getWritableDatabase(), LauncherProvider.DatabaseHelper.TABLE_FAVORITES, values);

                }

                rank++;
            }

        }
    }


    /**
     * Writes a folder row at the given desktop cell, then one favorites row per app inside it, and
     * returns -1 only when it skips an empty group, otherwise 0. A group titled with entry 2 or 13
     * of the folder-name array gets a folder even when empty.
     */
    private int addFolder(ArrayList<AllAppsEntry> appGroup, long screenId, int cellX, int cellY, String title, int folderType)
    {
        String[] folderNames = getContext().getResources().getStringArray(R.array.folder_classify_name);
        if (appGroup.size() == 0 && !folderNames[13].equals(title)&&!folderNames[2].equals(title))
        {
            return -1;
        }

        GridSize gridSize = LauncherAppState.getInstance().getSettings().getGridSize();
        int gridColumns = gridSize.numColumns;

        ContentValues values = new ContentValues();
        values.clear();
        values.put("container", -100);
        values.put("screen", screenId);

        values.put("cellX", cellX);
        values.put("cellY", cellY);
        values.put("title", title);

        // addFolderItem sets itemType 2, a 1x1 span and the next _id, and gives -1 if the insert
        // failed, in which case no app rows are written.
        long folderId = dbHelper.addFolderItem(dbHelper.getWritableDatabase(), values);
        SettingPrefs.setFolderCategoryKey(getContext(), folderId, folderType);
        if (folderId != -1)
        {
            // Apps are laid out inside the folder row by row across the grid's column count: with
            // 4 columns, the sixth app (i = 5) lands at cellX 1, cellY 1. Folder children always
            // use screen 0.
            for (int i = 0; i < appGroup.size(); i++)
            {

                AllAppsEntry app = appGroup.get(i);
                values.clear();
                values.put("container", folderId);
                values.put("screen", 0);
                values.put("cellX", i % gridColumns);
                values.put("cellY", i / gridColumns);

                values.put("title", app.title.toString());

                // The intent comes from the entry's shortcut form, whereas dock rows use the
                // entry's own intent field.
                Intent intent = app.makeShortcut().intent;

                values.put("intent", intent.toUri(0));
                values.put("itemType", 0);

                values.put("spanX", 1);
                values.put("spanY", 1);
                values.put("_id", dbHelper.nextItemId());
                insertItem(dbHelper.getWritableDatabase(), LauncherProvider.DatabaseHelper.TABLE_FAVORITES, values);

            }
        }

        return 0;
    }


    /**
     * Joins key=value terms with OR, walking the array from its end, so ("itemType", {1000, 1002,
     * 1001}) gives "itemType=1001 OR itemType=1002 OR itemType=1000". The values are ints, so no
     * quoting is needed.
     */
    static String buildOrEquals(String key, int[] values)
    {
        StringBuilder selectWhere = new StringBuilder();
        for (int i = values.length - 1; i >= 0; i--)
        {
            selectWhere.append(key).append("=").append(values[i]);
            if (i > 0)
            {
                selectWhere.append(" OR ");
            }
        }
        return selectWhere.toString();
    }


    /**
     * Splits a provider URI into the table to use and the where clause to apply.
     */
    static final class UriParts
    {
        public final String table;
        public final String selection;
        public final String[] selectionArgs;

        /**
         * One path segment keeps the caller's selection; two segments turn the second into an _id
         * filter, so favorites/42 gives "_id=42" with no args; any other count is rejected.
         */
        UriParts(Uri uri, String selection, String[] selectionArgs)
        {
            if (uri.getPathSegments().size() == 1)
            {
                // e.g. content://authority/favorites
                this.table = uri.getPathSegments().get(0);
                this.selection = selection;
                this.selectionArgs = selectionArgs;
            }
            else if (uri.getPathSegments().size() == 2)
            {
                // e.g. content://authority/favorites/#
                if (!TextUtils.isEmpty(selection))
                {
                    // A selection can't be combined with an id URI, since the id already fixes the
                    // where clause.
                    throw new UnsupportedOperationException("WHERE clause not supported: " + uri);
                }
                this.table = uri.getPathSegments().get(0);
                this.selection = "_id=" + ContentUris.parseId(uri);
                this.selectionArgs = null;
            }
            else
            {
                throw new IllegalArgumentException("Invalid URI: " + uri);
            }
        }

        /**
         * Used by insert and bulkInsert, which accept only a bare table URI.
         */
        UriParts(Uri uri)
        {
            if (uri.getPathSegments().size() != 1)
            {
                throw new IllegalArgumentException("Invalid URI: " + uri);
            }
            table = uri.getPathSegments().get(0);
            selection = null;
            selectionArgs = null;
        }
    }

    /**
     * Owns the layout database file and the in-memory max item and screen ids. Its create and
     * upgrade hooks set those counters and flag fresh files in preferences, and its load helpers
     * parse XML layouts into favorites rows, each drawing its _id from nextItemId.
     */
    private static final class DatabaseHelper extends SQLiteOpenHelper
    {
        /**
         * onUpgrade walks an older file up to this version step by step and rebuilds both tables
         * if it doesn't reach it.
         */
        private static final int DATABASE_VERSION = 15;

        static final String TABLE_FAVORITES = "favorites";
        static final String TABLE_WORKSPACE_SCREENS = "workspaceScreens";
        /**
         * appWidgetId defaults to -1 for rows that hold no widget.
         */
        private static final String FAVORITES_COLUMNS = "_id INTEGER PRIMARY KEY," + "title TEXT," + "intent TEXT," + "container INTEGER," + "screen INTEGER," + "cellX INTEGER," + "cellY INTEGER," + "spanX INTEGER," + "spanY INTEGER," + "itemType INTEGER," + "appWidgetId INTEGER NOT NULL DEFAULT -1,"
                + "isShortcut INTEGER," + "iconType INTEGER," + "iconPackage TEXT," + "iconResource TEXT," + "icon BLOB," + "uri TEXT," + "displayMode INTEGER," + "appWidgetProvider TEXT," + "modified INTEGER NOT NULL DEFAULT 0";

        private static final String WORKSPACE_SCREENS_COLUMNS = "_id INTEGER," + "screenRank INTEGER," + "modified INTEGER NOT NULL DEFAULT 0";

        private final Context context;
        /**
         * Created before the database is opened, because onCreate deletes this host and upgrade
         * steps allocate widget ids from it.
         */
        private final AppWidgetHost appWidgetHost;

        /**
         * -1 means not yet known; the constructor, onCreate, onUpgrade or loadWorkspace fill these
         * in before ids are handed out.
         */
        private long maxScreenId = -1;
        private long maxItemId = -1;


        DatabaseHelper(Context context)
        {
            // dbName must already hold the mode's file name here, since the file is fixed when the
            // helper is built.
            super(context, dbName, null, DATABASE_VERSION);
            this.context = context;
            appWidgetHost = new AppWidgetHost(context, 1024);

            // In the case where neither onCreate nor onUpgrade gets called,
            // init maxItemId here
            if (maxItemId == -1)
            {
                // getWritableDatabase may run onCreate or onUpgrade first, and those can set the
                // counters, so each query only runs for a value still at -1.
                maxItemId = queryMaxItemId(getWritableDatabase());
            }
            if (maxScreenId == -1)
            {
                SQLiteDatabase db = getWritableDatabase();

                long maxId = -1;
                Cursor c = db.rawQuery("SELECT MAX(_id) FROM " + TABLE_WORKSPACE_SCREENS, null);

                if (c != null && c.moveToNext())
                {
                    maxId = c.getLong(0);
                }

                if (c != null)
                {
                    c.close();
                }

                // Throws only when the query returned no row at all, leaving maxId at -1.
                if (maxId == -1)
                {
                    throw new RuntimeException("Error: could not query max screen id");
                }

                maxScreenId = maxId;
            }
        }


        /** {@return the "maximum" desktop screen id} */
        public final long getMaxScreenId()
        {
            return maxScreenId;
        }


        @Override
        public final void onCreate(SQLiteDatabase db)
        {

            // Fresh counters: the first nextItemId returns 2 and the first nextScreenId returns 1.
            maxItemId = 1;
            maxScreenId = 0;

            db.execSQL("CREATE TABLE " + TABLE_FAVORITES + " (" + FAVORITES_COLUMNS + ");");
            db.execSQL("CREATE TABLE " + TABLE_WORKSPACE_SCREENS + " (" + WORKSPACE_SCREENS_COLUMNS + ");");

            // Database was just created, so wipe any previous widgets
            if (appWidgetHost != null)
            {
                appWidgetHost.deleteHost();
                context.getContentResolver().notifyChange(appWidgetResetUri, null);
            }

            String PREFS_FILE = "com.zenlelix.launcher.prefs";
            String KEY_FLAG = "EMPTY_DATABASE_CREATED";
            String KEY_FLAG_0 = "UPGRADED_FROM_OLD_DATABASE";

            SharedPreferences settingPrefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settingPrefs.edit();
            // These flags make the next loadDefaultWorkspace call load the default layout and keep
            // consumeDefaultLoadFlag from reporting this file as upgraded.
            editor.putBoolean(KEY_FLAG, true);
            editor.putBoolean(KEY_FLAG_0, false);
            editor.commit();

        }


        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // Each step runs when the version so far is below its target; steps that alter tables
            // advance version only on success. The final check drops and recreates both tables
            // whenever version hasn't reached DATABASE_VERSION.
            int version = oldVersion;
            if (version < 3)
            {
                // upgrade 1,2 -> 3 added appWidgetId column
                db.beginTransaction();
                try
                {
                    // Insert new column for holding appWidgetIds
                    db.execSQL("ALTER TABLE favorites " + "ADD COLUMN appWidgetId INTEGER NOT NULL DEFAULT -1;");
                    db.setTransactionSuccessful();
                    version = 3;
                }
                catch (SQLException ex)
                {
                    Log.e("Launcher.LauncherProvider", ex.getMessage(), ex);
                    // Old version remains, which means we wipe old data
                }
                finally
                {
                    db.endTransaction();
                }

                // Convert existing widgets only if table upgrade was
                // successful
                if (version == 3)
                {
                    // Rows carrying the legacy widget item types get real widget ids and itemType
                    // 4.
                    allocateWidgetIds(db);
                }
            }

            if (version < 4)
            {
                version = 4;
            }

            if (version < 6)
            {
                db.beginTransaction();
                try
                {
                    // Adds 1 to the screen of every favorites row, dock and folder rows included,
                    // in its own transaction.
                    db.execSQL("UPDATE " + TABLE_FAVORITES + " SET screen=(screen + 1);");
                    db.setTransactionSuccessful();
                }
                catch (SQLException ex)
                {
                    Log.e("Launcher.LauncherProvider", ex.getMessage(), ex);
                    // Old version remains, which means we wipe old data
                }
                finally
                {
                    db.endTransaction();
                }

                // Update rows affected by the Settings upgrade
                if (upgradeShortcutIntents(db))
                {
                    // Reaching version 6 depends on the contact shortcut rewrite, not on the
                    // screen shift above, whose failure is only logged.
                    version = 6;
                }
            }

            if (version < 7)
            {

                // Runs for every file still below 7, including ones already converted at the
                // version 3 step.
                allocateWidgetIds(db);
                version = 7;
            }

            if (version < 8)
            {

                db.beginTransaction();
                SQLiteStatement stmt = null;
                Cursor c = null;
                try
                {
                    boolean logWarning = false;
                    stmt = db.compileStatement(
                            "UPDATE " + TABLE_FAVORITES + " SET icon=? WHERE _id=?");

                    // Only rows with iconType 1 have their icon blob decoded, passed through
                    // IconUtils.createIconBitmap and written back re-flattened.
                    c = db.rawQuery("SELECT _id, icon FROM favorites WHERE iconType=1", null);

                    final int idIndex = c.getColumnIndexOrThrow("_id");
                    final int iconIndex = c.getColumnIndexOrThrow("icon");

                    while (c.moveToNext())
                    {
                        long id = c.getLong(idIndex);
                        byte[] data = c.getBlob(iconIndex);
                        try
                        {
                            Bitmap bitmap = IconUtils.createIconBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), context);

                            if (bitmap != null)
                            {
                                // The two statement parameters are rebound for each row before
                                // execute runs.
                                stmt.bindLong(2, id);
                                data = ItemInfo.flattenBitmap(bitmap);
                                if (data != null)
                                {
                                    stmt.bindBlob(1, data);
                                    stmt.execute();
                                }
                                if (!bitmap.isRecycled())
                                {
                                    bitmap.recycle();
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            // A row that fails keeps its old blob; the first failure logs a stack
                            // trace, later ones log only the id.
                            if (!logWarning)
                            {
                                Log.e("Launcher.LauncherProvider", "Failed normalizing icon " + id, e);
                            }
                            else
                            {
                                Log.e("Launcher.LauncherProvider", "Also failed normalizing icon " + id);
                            }
                            logWarning = true;
                        }
                    }

                    db.setTransactionSuccessful();
                }
                catch (SQLException ex)
                {
                    // Nothing needed, we'll clean up at the end
                }
                finally
                {
                    db.endTransaction();
                    if (stmt != null)
                    {
                        stmt.close();
                    }
                    if (c != null)
                    {
                        c.close();
                    }
                }
                // Version 8 is reached even when the icon pass failed, because row errors are
                // caught inside the loop and an SQLException by the handler above.
                version = 8;
            }

            if (version < 9)
            {
                // loadWorkspace calls nextItemId, which throws while maxItemId is -1, so the
                // counter is read from the table first.
                if (maxItemId == -1)
                {
                    maxItemId = queryMaxItemId(db);
                }
                // Adds the rows of the update_workspace layout to the rows already present.
                loadWorkspace(db, R.xml.update_workspace);

                version = 9;
            }

            if (version < 12)
            {
                // The contact rewrite runs again here; its result doesn't affect the version.
                upgradeShortcutIntents(db);
                version = 12;
            }

            if (version < 13)
            {
                // Resetting maxScreenId and setting sNeedsDefaultLoad makes the next
                // consumeDefaultLoadFlag call return true.
                maxScreenId = 0;

                // load default workspace
                sNeedsDefaultLoad = true;

                // add WorkspaceScreens table, as version 13 had it: the version 15 step adds its
                // modified column
                String recreateWorkspaceTable = "CREATE TABLE " + TABLE_WORKSPACE_SCREENS + " (_id INTEGER,screenRank INTEGER);";
                db.execSQL(recreateWorkspaceTable);
                version = 13;
            }

            if (version < 14)
            {
                db.beginTransaction();
                try
                {
                    db.execSQL("ALTER TABLE " + TABLE_FAVORITES + " ADD COLUMN appWidgetProvider TEXT;");
                    db.setTransactionSuccessful();
                    version = 14;
                }
                catch (SQLException ex)
                {
                    Log.e("Launcher.LauncherProvider", ex.getMessage(), ex);
                    // Old version remains, which means we wipe old data
                }
                finally
                {
                    db.endTransaction();
                }
            }


            if (version < 15)
            {
                db.beginTransaction();
                try
                {
                    // Adds modified to both tables, so stampModified has a column to write on
                    // upgraded files.
                    db.execSQL("ALTER TABLE " + TABLE_FAVORITES + " ADD COLUMN modified INTEGER NOT NULL DEFAULT 0;");
                    db.execSQL("ALTER TABLE " + TABLE_WORKSPACE_SCREENS + " ADD COLUMN modified INTEGER NOT NULL DEFAULT 0;");
                    db.setTransactionSuccessful();
                    version = 15;
                }
                catch (SQLException ex)
                {
                    Log.e("Launcher.LauncherProvider", ex.getMessage(), ex);
                    // Old version remains, which means we wipe old data
                }
                finally
                {
                    db.endTransaction();
                }
            }

            // onCreate after the drop also resets both counters and sets EMPTY_DATABASE_CREATED,
            // so the default layout gets loaded into the empty tables.
            if (version != DATABASE_VERSION)
            {
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITES);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_WORKSPACE_SCREENS);

                onCreate(db);
            }
        }


        /**
         * Rewrites contact shortcuts, itemType 1 rows whose VIEW or QUICK_CONTACT intent points at
         * a contacts URI, into QUICK_CONTACT intents with NEW_TASK and CLEAR_TASK and the resolved
         * MIME type. Returns false only when the query gives no cursor or an SQLException aborts
         * the transaction; a row that fails to parse is logged and skipped.
         */
        private boolean upgradeShortcutIntents(SQLiteDatabase db)
        {

            String selectWhere = buildOrEquals("itemType", new int[] { 1 });

            Cursor c = null;
            db.beginTransaction();
            try
            {
                c = db.query(TABLE_FAVORITES, new String[] { "_id", "intent" }, selectWhere, null, null, null, null);

                if (c == null)
                {
                    return false;
                }

                final int idIndex = c.getColumnIndex("_id");
                final int intentIndex = c.getColumnIndex("intent");
                String intentStr;

                while (c.moveToNext())
                {
                    long favoriteId = c.getLong(idIndex);
                    intentStr = c.getString(intentIndex);
                    // Rows with no intent or no data URI are left unchanged.
                    if (intentStr == null)
                    {
                        continue;
                    }

                    try
                    {
                        Intent intent = Intent.parseUri(intentStr, 0);
                        Uri uri = intent.getData();

                        if (uri == null)
                        {
                            continue;
                        }

                        String uriStr = uri.toString();

                        if (Intent.ACTION_VIEW.equals(intent.getAction()) || "com.android.contacts.action.QUICK_CONTACT".equals(intent.getAction()))
                        {

                            if (uriStr.startsWith("content://contacts/people/") || uriStr.startsWith("content://com.android.contacts/contacts/lookup/"))
                            {

                                Intent newIntent = new Intent("com.android.contacts.action.QUICK_CONTACT");
                                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                newIntent.putExtra("com.zenlelix.launcher.intent.extra.shortcut.INGORE_LAUNCH_ANIMATION", true);
                                newIntent.setData(uri);
                                // setDataAndType replaces the data set just above and adds the
                                // type that resolveType reports for the URI.
                                newIntent.setDataAndType(uri, newIntent.resolveType(context));

                                ContentValues values = new ContentValues();
                                values.put("intent", newIntent.toUri(0));

                                // The update runs inside the same transaction as the cursor, so
                                // all rewrites commit together.
                                db.update(TABLE_FAVORITES, values, "_id=" + favoriteId, null);
                            }
                        }
                    }
                    catch (RuntimeException ex)
                    {
                        Log.e("Launcher.LauncherProvider", "Problem upgrading shortcut", ex);
                    }
                    catch (URISyntaxException e)
                    {
                        Log.e("Launcher.LauncherProvider", "Problem upgrading shortcut", e);
                    }
                }

                db.setTransactionSuccessful();
            }
            catch (SQLException ex)
            {
                return false;
            }
            finally
            {
                db.endTransaction();
                if (c != null)
                {
                    c.close();
                }
            }

            return true;
        }


        /**
         * Pre-increments, so each returned id is one above the last one handed out; throws while
         * the counter is still negative.
         */
        public final long nextItemId()
        {
            if (maxItemId < 0)
            {
                throw new RuntimeException("Error: max item id was not initialized");
            }
            maxItemId += 1;
            return maxItemId;
        }


        public final void setMaxItemId(long id)
        {
            // Storing id + 1 means the value passed in is itself never returned by nextItemId.
            maxItemId = id + 1;
        }


        /**
         * Reads MAX(_id) from favorites; throws if the query returns no row, leaving -1.
         */
        private static long queryMaxItemId(SQLiteDatabase db)
        {
            long id = -1;
            Cursor c = db.rawQuery("SELECT MAX(_id) FROM favorites", null);

            if (c != null && c.moveToNext())
            {
                id = c.getLong(0);
            }

            if (c != null)
            {
                c.close();
            }

            if (id == -1)
            {
                throw new RuntimeException("Error: could not query max item id");
            }

            return id;
        }


        public final long nextScreenId()
        {
            if (maxScreenId < 0)
            {
                throw new RuntimeException("Error: max screen id was not initialized");
            }
            maxScreenId += 1;
            return maxScreenId;
        }


        public final void setMaxScreenId(long id)
        {
            this.maxScreenId = id;
        }

        /**
         * Allocates a new widget id and, on JB and higher, bind widget for special system widgets.
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        private void allocateWidgetIds(SQLiteDatabase db)
        {
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);

            // Only rows with these three legacy item types are converted.
            String query = buildOrEquals("itemType", new int[] { 1000, 1002, 1001 });

            db.beginTransaction();
            Cursor c = null;
            try
            {
                c = db.query(TABLE_FAVORITES, new String[] { "_id", "itemType", }, query, null, null, null, null);

                ContentValues values = new ContentValues();
                while (c != null && c.moveToNext())
                {
                    long favoriteId = c.getLong(0);
                    int favoriteType = c.getInt(1);
                    // Allocate and update database with new widget id
                    try
                    {
                        // Each row gets a fresh id from the helper's host; a RuntimeException for
                        // one row is logged and the loop moves on to the next.
                        int appWidgetId = appWidgetHost.allocateAppWidgetId();
                        values.clear();
                        values.put("itemType", 4);
                        values.put("appWidgetId", appWidgetId);

                        // Original widgets can either be
                        // 2x2 or 4x1 (search widget)
                        if (favoriteType == 1001)
                        {
                            values.put("spanX", 4);
                            values.put("spanY", 1);
                        }
                        else
                        {
                            values.put("spanX", 2);
                            values.put("spanY", 2);
                        }

                        db.update(LauncherProvider.DatabaseHelper.TABLE_FAVORITES, values, "_id=" + favoriteId, null);

                        // Binding happens only on API 16 and above, with a fixed provider per
                        // legacy type; the search row binds whatever findGlobalSearchWidget
                        // returns.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        {
                            if (favoriteType == 1000)
                            {
                                ComponentName cn = new ComponentName("com.android.alarmclock", "com.android.alarmclock.AnalogAppWidgetProvider");
                                widgetManager.bindAppWidgetIdIfAllowed(appWidgetId, cn);
                            }
                            else if (favoriteType == 1002)
                            {
                                ComponentName cn = new ComponentName("com.android.camera", "com.android.camera.PhotoAppWidgetProvider");
                                widgetManager.bindAppWidgetIdIfAllowed(appWidgetId, cn);
                            }
                            else if (favoriteType == 1001)
                            {
                                ComponentName cn = findGlobalSearchWidget();
                                widgetManager.bindAppWidgetIdIfAllowed(appWidgetId, cn);
                            }
                        }
                    }
                    catch (RuntimeException ex)
                    {
                        Log.e("Launcher.LauncherProvider", "Problem allocating appWidgetId", ex);
                    }
                }

                db.setTransactionSuccessful();
            }
            catch (SQLException ex)
            {
            }
            finally
            {
                db.endTransaction();
                if (c != null)
                {
                    c.close();
                }
            }

            // Re-reads the max item id after the conversion, so later ids start above every row in
            // the file.
            maxItemId = queryMaxItemId(db);
        }

        // ------------------------xml parse-------
        private static final void skipToStartTag(XmlPullParser parser, String tag) throws XmlPullParserException, IOException
        {
            // Skips text, comments and other events up to the first start tag; reaching the end of
            // the document first, or meeting a tag with another name, throws.
            int type;
            while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT)
            {
                ;
            }
            if (type != XmlPullParser.START_TAG)
            {
                throw new XmlPullParserException("No start tag found");
            }
            if (!parser.getName().equals(tag))
            {
                throw new XmlPullParserException("Unexpected start tag: found " + parser.getName() + ", expected " + tag);
            }
        }


        /**
         * Parses a workspace XML resource into favorites rows and returns how many top-level items
         * were added, counting those added by included files. The first XmlPullParserException,
         * IOException or RuntimeException stops parsing, keeps the rows already inserted and
         * returns the count so far.
         */
        private int loadWorkspace(SQLiteDatabase db, int workspaceResourceId)
        {
            final Context context = this.context;
            // The SIM country decides which country-tagged shortcuts are kept.
            final String simCountry = SimCountry.getSimCountry(context);
            int counter = 0;

            // One launcher intent is shared by every favorite in this load; addFavoriteItem sets
            // its component and flags before serializing it each time.
            final Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            ContentValues values = new ContentValues();
            PackageManager pm = context.getPackageManager();


            // try-with-resources closes the parser even when a nested include or a bad tag ends
            // the load early.
            try (XmlResourceParser parser = context.getResources().getXml(workspaceResourceId))
            {
                AttributeSet attrs = Xml.asAttributeSet(parser);
                skipToStartTag(parser, "favorites");

                // The loop ends at the end tag at the depth of <favorites>, so only its content is
                // read.
                final int depth = parser.getDepth();

                int type;

                while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT)
                {
                    if (type != XmlPullParser.START_TAG)
                    {
                        continue;
                    }

                    boolean added = false;
                    final String name = parser.getName();

                    if ("include".equals(name))
                    {
                        // An include names another workspace resource through its workspace
                        // attribute; its rows go into the same database through a recursive call.
                        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Include);
                        final int resId = a.getResourceId(R.styleable.Include_workspace, 0);
                        // An include of the resource currently being loaded is skipped.
                        if (resId != 0 && resId != workspaceResourceId)
                        {
                            counter += loadWorkspace(db, resId);
                            // the max item id is read again, with the included rows
                            this.maxItemId = queryMaxItemId(db);
                        }
                        a.recycle();
                        continue;
                    }

                    final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Favorite);

                    // Items default to container -100, which the desktop folders in
                    // classifyAndAddApps also use; dock rows use -101.
                    long container = -100;
                    if (a.hasValue(2))
                    {
                        container = Long.valueOf(a.getString(R.styleable.Favorite_container));
                    }

                    String country = null;
                    if (a.hasValue(11))
                    {
                        country = a.getString(R.styleable.Favorite_country);
                    }
                    String screen = a.getString(R.styleable.Favorite_screen);
                    String x = a.getString(R.styleable.Favorite_x);
                    String y = a.getString(R.styleable.Favorite_y);

                    values.clear();
                    values.put("container", container);
                    // Screen, x and y are the strings read from the XML; SQLite's integer column
                    // affinity stores numeric text as numbers.
                    values.put("cellY", y);
                    if ("allapps".equals(name))
                    {
                        // the all apps button sits in the middle of the dock
                        int allAppsCellX = context.getResources().getInteger(R.integer.config_dock_num) / 2;
                        values.put("screen", screen);
                        values.put("cellX", allAppsCellX);
                    }
                    else
                    {
                        values.put("screen", screen);
                        values.put("cellX", x);
                    }

                    // favorite, shortcut, allapps and folder report success by a non-negative id;
                    // the widget tags return a boolean.
                    if ("favorite".equals(name))
                    {
                        long id = addFavoriteItem(db, values, a, pm, intent);
                        added = (id >= 0) ? true : false;
                    }
                    else if ("search".equals(name))
                    {
                        ComponentName cn = findGlobalSearchWidget();
                        added = addWidget(db, values, cn, 4, 1, null);
                    }
                    else if ("clock".equals(name))
                    {
                        ComponentName cn = new ComponentName("com.android.alarmclock", "com.android.alarmclock.AnalogAppWidgetProvider");
                        added = addWidget(db, values, cn, 2, 2, null);
                    }
                    else if ("appwidget".equals(name))
                    {
                        added = addAppWidget(parser, attrs, db, values, a, pm);
                    }
                    else if ("afastwidget".equals(name))
                    {
                        added = addAfastWidget(db, values, a);
                    }
                    else if ("shortcut".equals(name))
                    {
                        // A shortcut is kept when it has no country, matches the SIM country, or
                        // is tagged "other" while the SIM country is neither "us" nor "in";
                        // addShortcut then applies its own country test.
                        if (country == null || country.equals(simCountry) || ("other".equals(country) && !simCountry.equals("us") && !simCountry.equals("in")))
                        {
                            long id = addShortcut(db, values, a);
                            added = (id >= 0) ? true : false;
                        }
                    }
                    else if ("allapps".equals(name))
                    {
                        long id = addShortcut(db, values, a);
                        added = (id >= 0) ? true : false;
                    }
                    else if ("folder".equals(name))
                    {
                        String title;
                        // -1 means the folder has no title resource, so the default folder name is
                        // used.
                        int titleResId = a.getResourceId(R.styleable.Favorite_title, -1);
                        if (titleResId != -1)
                        {
                            title = context.getResources().getString(titleResId);
                        }
                        else
                        {
                            title = context.getResources().getString(R.string.folder_name);
                        }
                        values.put("title", title);
                        long folderId = addFolderItem(db, values);
                        added = folderId >= 0;

                        ArrayList<Long> folderItems = new ArrayList<Long>();

                        int folderDepth = parser.getDepth();
                        // Children are read up to the folder's own end tag; anything but favorite
                        // or shortcut, or any child of a folder whose insert failed, throws and
                        // ends the whole load.
                        while ((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > folderDepth)
                        {
                            if (type != XmlPullParser.START_TAG)
                            {
                                continue;
                            }
                            final String childName = parser.getName();
                            TypedArray ar = context.obtainStyledAttributes(attrs, R.styleable.Favorite);
                            values.clear();
                            values.put("container", folderId);
                            if ("favorite".equals(childName) && folderId >= 0)
                            {
                                long id = addFavoriteItem(db, values, ar, pm, intent);
                                if (id >= 0)
                                {
                                    folderItems.add(id);
                                }
                            }
                            else if ("shortcut".equals(childName) && folderId >= 0)
                            {
                                long id = addShortcut(db, values, ar);
                                if (id >= 0)
                                {
                                    folderItems.add(id);
                                }
                            }
                            else
                            {
                                throw new RuntimeException("Folders can " + "contain only shortcuts");
                            }
                            ar.recycle();
                        }
                        // A folder left with fewer than two children is removed together with its
                        // single child, if any, and isn't counted; the deletes use the table and
                        // _id filter that UriParts derives from the content URI.
                        if (folderItems.size() < 2 && folderId >= 0)
                        {
                            // Delete the folder
                            Uri folderUri = LauncherSettings.Favorites.getContentUri(folderId);
                            UriParts folderParts = new UriParts(folderUri, null, null);
                            db.delete(folderParts.table, folderParts.selection, folderParts.selectionArgs);
                            // If there is a single item, delete it too
                            if (folderItems.size() > 0)
                            {
                                Uri itemUri = LauncherSettings.Favorites.getContentUri(folderItems.get(0));
                                UriParts itemParts = new UriParts(itemUri, null, null);
                                db.delete(itemParts.table, itemParts.selection, itemParts.selectionArgs);
                            }
                            added = false;
                        }
                    }

                    if (added)
                    {
                        ++counter;
                    }
                    a.recycle();
                }
            }
            catch (XmlPullParserException e)
            {
                // Ignore
            }
            catch (IOException e)
            {
                // Ignore
            }
            catch (RuntimeException e)
            {
                // Ignore
            }

            // Update the max item id after we load an xml
            if (maxItemId == -1)
            {
                // Only fills the counter when it is still unset; a set counter is left where
                // nextItemId advanced it.
                maxItemId = DatabaseHelper.queryMaxItemId(db);
            }
            return counter;
        }


        /**
         * Adds a launcher shortcut for an activity named in the XML and returns its new id, or -1.
         * The component is tried as given, then with the package's canonical name; for dock rows
         * (container -101) a missing app is replaced by whatever handles a matching generic
         * intent.
         */
        private long addFavoriteItem(SQLiteDatabase db, ContentValues values, TypedArray a, PackageManager packageManager, Intent intent)
        {
            String packageName = a.getString(R.styleable.Favorite_packageName);
            String className = a.getString(R.styleable.Favorite_className);

            long id = -1;
            ComponentName cn = null;
            try
            {
                ActivityInfo info;
                try
                {
                    cn = new ComponentName(packageName, className);
                    info = packageManager.getActivityInfo(cn, 0);
                }
                catch (PackageManager.NameNotFoundException e1)
                {
                    try
                    {
                        String[] packages = packageManager.currentToCanonicalPackageNames(new String[] { packageName });
                        cn = new ComponentName(packages[0], className);
                        info = packageManager.getActivityInfo(cn, 0);
                    }
                    catch (PackageManager.NameNotFoundException e2)
                    {
                        // values.get returns the Long put by loadWorkspace; concatenating it with
                        // "" turns it into text such as "-101" before parsing.
                        if (Integer.parseInt(values.get("container") + "") == -101)
                        {
                            // hotseat: add missing favorites (Phone, Contacts, Message, Browser, Camera, Gmail)
                            PackageManager pm = context.getPackageManager();
                            Intent fallbackIntent = null;
                            info = null;

                            ResolveInfo resolveInfo = null;
                            // Only the six package names below have fallbacks; any other missing
                            // dock package leaves info null, the ComponentName line throws, and
                            // the outer catch returns -1.
                            if (packageName.equals("com.android.dialer"))
                            {
                                fallbackIntent = AppUtils.getDialerIntent(pm);
                                // save
                                ComponentName componentName = fallbackIntent.getComponent();
                                if (componentName != null)
                                {
                                    // The chosen component is saved in "package;class;" form
                                    // through SettingPrefs.
                                    SettingPrefs.setMissedCallDockDefault(context, componentName.getPackageName() + ";" + componentName.getClassName() + ";");
                                }
                            }
                            else if (packageName.equals("com.android.contacts"))
                            {
                                fallbackIntent = new Intent(Intent.ACTION_VIEW);
                                fallbackIntent.setData(Contacts.People.CONTENT_URI);
                            }
                            else if (packageName.equals("com.android.mms"))
                            {
                                fallbackIntent = AppUtils.getMessagingIntent(pm);
                                // save
                                ComponentName componentName = fallbackIntent.getComponent();
                                if (componentName != null)
                                {
                                    SettingPrefs.setUnreadSmsDockDefault(context, componentName.getPackageName() + ";" + componentName.getClassName() + ";");
                                }
                            }
                            else if (packageName.equals("com.android.browser"))
                            {

                                fallbackIntent = new Intent(Intent.ACTION_VIEW);

                                fallbackIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                fallbackIntent.addCategory(Intent.CATEGORY_BROWSABLE);

                                Uri dataWithType = Uri.parse("http://");

                                fallbackIntent.setDataAndType(dataWithType, null);
                            }
                            else if (packageName.equals("com.android.camera"))
                            {
                                fallbackIntent = AppUtils.getCameraIntent(pm);
                            }
                            else if (packageName.equals("com.google.android.gm"))
                            {
                                fallbackIntent = AppUtils.getEmailIntent(pm);
                            }
                            if (fallbackIntent != null)
                            {
                                resolveInfo = pm.resolveActivity(fallbackIntent, 0);
                                // A result from the "android" package, the platform's own chooser,
                                // is not taken; the first entry of the full match list is used
                                // instead.
                                if (!resolveInfo.activityInfo.packageName.equals("android"))
                                {
                                    info = resolveInfo.activityInfo;
                                }
                                else
                                {
                                    List<ResolveInfo> activities = pm.queryIntentActivities(fallbackIntent, 0);
                                    if (activities != null)
                                    {
                                        info = activities.get(0).activityInfo;
                                    }
                                }
                            }
                            cn = new ComponentName(info.packageName, info.name);
                        }
                        else
                        {
                            // For non-dock rows a missing app sets info to null, so loadLabel
                            // below throws and the outer catch returns -1 before any id is drawn.
                            info = null;
                        }
                    }
                }

                // The shared intent's component and flags are overwritten on each call, so no
                // state carries from one favorite to the next.
                intent.setComponent(cn);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                values.put("intent", intent.toUri(0));
                String title = info.loadLabel(packageManager).toString();
                values.put("title", title);
                values.put("itemType", 0);
                values.put("spanX", 1);
                values.put("spanY", 1);
                // The id is drawn before the insert; a failed insert returns -1 but the counter
                // stays advanced.
                id = nextItemId();
                values.put("_id", id);
                if (insertItem(db, LauncherProvider.DatabaseHelper.TABLE_FAVORITES, values) < 0)
                {
                    id = -1;
                }
            }
            catch (Exception e)
            {
            }
            return id;
        }


        /**
         * Inserts a folder row (itemType 2, span 1x1) with the caller's container, screen, cell
         * and title, and returns its id, or -1 when the insert gives a row id of 0 or less.
         */
        private long addFolderItem(SQLiteDatabase db, ContentValues values)
        {
            values.put("itemType", 2);
            values.put("spanX", 1);
            values.put("spanY", 1);
            long id = nextItemId();
            values.put("_id", id);
            return insertItem(db, LauncherProvider.DatabaseHelper.TABLE_FAVORITES, values) <= 0 ? -1 : id;
        }

        /** Finds an installed widget provider from the package of the global search activity. */
        private ComponentName findGlobalSearchWidget()
        {
            ComponentName cn = null;

            SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
            try
            {
                // Both an Exception and an Error from the search service leave cn null, and the
                // method then returns null.
                cn = searchManager.getGlobalSearchActivity();
            }
            catch (Exception e)
            {

            }
            catch (Error e)
            {

            }
            if (cn == null)
            {
                return null;
            }

            String searchWidgetPkg = cn.getPackageName();
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            List<AppWidgetProviderInfo> widgets = appWidgetManager.getInstalledProviders();

            if (widgets == null)
            {
                return null;
            }
            final int size = widgets.size();
            // The first installed provider in that package wins; list order decides when the
            // package offers several.
            for (int i = 0; i < size; ++i)
            {
                cn = widgets.get(i).provider;
                if (cn != null && cn.getPackageName().equals(searchWidgetPkg))
                {

                    return cn;
                }
            }

            return null;
        }


        /**
         * Adds an itemType 5 row whose span and appWidgetId come straight from the XML, 0 when
         * missing, without allocating anything from the widget host. Returns true unless a
         * RuntimeException occurs, such as an uninitialized id counter.
         */
        private boolean addAfastWidget(SQLiteDatabase db, ContentValues values, TypedArray a) throws XmlPullParserException, IOException
        {
            boolean added = false;
            int spanX = a.getInt(R.styleable.Favorite_spanX, 0);
            int spanY = a.getInt(R.styleable.Favorite_spanY, 0);
            int appWidgetId = a.getInt(R.styleable.Favorite_appWidgetId, 0);

            try
            {
                values.put("itemType", 5);
                values.put("spanX", spanX);
                values.put("spanY", spanY);
                values.put("appWidgetId", appWidgetId);

                values.put("_id", nextItemId());
                insertItem(db, LauncherProvider.DatabaseHelper.TABLE_FAVORITES, values);
                added = true;
            }
            catch (RuntimeException ex)
            {
                Log.e("Launcher.LauncherProvider", "Problem allocating appWidgetId", ex);
            }
            return added;
        }


        /**
         * Checks that the named receiver exists, retrying with the canonical package name, then
         * gathers nested extra children into a Bundle and hands them to addWidget. Returns false
         * when the package or class attribute is missing or neither name resolves.
         */
        private boolean addAppWidget(XmlResourceParser parser, AttributeSet attrs, SQLiteDatabase db, ContentValues values, TypedArray a, PackageManager packageManager) throws XmlPullParserException, IOException
        {
            boolean added = false;

            String packageName = a.getString(R.styleable.Favorite_packageName);
            String className = a.getString(R.styleable.Favorite_className);
            if (packageName == null || className == null)
            {
                return false;
            }

            boolean hasPackage = true;
            ComponentName cn = new ComponentName(packageName, className);
            try
            {
                packageManager.getReceiverInfo(cn, 0);
            }
            catch (Exception e)
            {
                String[] packages = packageManager.currentToCanonicalPackageNames(new String[] { packageName });
                cn = new ComponentName(packages[0], className);
                try
                {
                    packageManager.getReceiverInfo(cn, 0);
                }
                catch (Exception e1)
                {
                    hasPackage = false;
                }
            }

            if (hasPackage)
            {
                int spanX = a.getInt(R.styleable.Favorite_spanX, 0);
                int spanY = a.getInt(R.styleable.Favorite_spanY, 0);

                Bundle extras = new Bundle();

                int widgetDepth = parser.getDepth();
                int widgetType;
                // Reads up to the widget's own end tag; an extra missing its key or value, or any
                // other child tag, throws and ends the whole workspace load.
                while ((widgetType = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > widgetDepth)
                {
                    if (widgetType != XmlPullParser.START_TAG)
                    {
                        continue;
                    }

                    TypedArray extra = context.obtainStyledAttributes(attrs, R.styleable.Extra);

                    final String childName = parser.getName();
                    if ("extra".equals(childName))
                    {
                        String key = extra.getString(R.styleable.Extra_key);
                        String value = extra.getString(R.styleable.Extra_value);
                        if (key != null && value != null)
                        {
                            extras.putString(key, value);
                        }
                        else
                        {
                            throw new RuntimeException("Widget extras must have a key and value");
                        }
                    }
                    else
                    {
                        throw new RuntimeException("Widgets can contain only extras");
                    }
                    extra.recycle();
                }

                added = addWidget(db, values, cn, spanX, spanY, extras);
            }
            return added;
        }


        /**
         * Allocates a widget id from the helper's host, inserts an itemType 4 row with that id and
         * the flattened provider name, and on API 16+ asks AppWidgetManager to bind it. Non-empty
         * extras are broadcast to the provider along with the id. A null provider, as
         * findGlobalSearchWidget can return, throws at flattenToString; the catch logs it and
         * false is returned.
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        private boolean addWidget(SQLiteDatabase db, ContentValues values, ComponentName cn, int spanX, int spanY, Bundle extras)
        {
            boolean added = false;

            final AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);

            try
            {
                final int appWidgetId = appWidgetHost.allocateAppWidgetId();

                values.put("itemType", 4);
                values.put("spanX", spanX);
                values.put("spanY", spanY);
                values.put("appWidgetId", appWidgetId);
                values.put("appWidgetProvider", cn.flattenToString());

                values.put("_id", nextItemId());
                insertItem(db, LauncherProvider.DatabaseHelper.TABLE_FAVORITES, values);
                // added becomes true once insertItem returns, whatever row id it gave; a later
                // bind or broadcast failure doesn't reset it.
                added = true;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    widgetManager.bindAppWidgetIdIfAllowed(appWidgetId, cn);
                }

                if (extras != null && !extras.isEmpty())
                {
                    Intent intent = new Intent("com.android.launcher.action.APPWIDGET_DEFAULT_WORKSPACE_CONFIGURE");
                    intent.setComponent(cn);
                    intent.putExtras(extras);
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    context.sendBroadcast(intent);
                }
            }
            catch (RuntimeException ex)
            {
                Log.e("Launcher.LauncherProvider", "Problem allocating appWidgetId", ex);
            }

            return added;
        }


        /**
         * Adds a shortcut from the XML's uri, icon and title attributes and returns its id, or -1.
         * Both resources must be set and the uri must parse.
         */
        private long addShortcut(SQLiteDatabase db, ContentValues values, TypedArray a)
        {
            long id = -1;
            Resources r = context.getResources();
            Intent intent;
            int iconResId, titleResId;
            String uri = null;

            iconResId = a.getResourceId(R.styleable.Favorite_icon, 0);
            titleResId = a.getResourceId(R.styleable.Favorite_title, 0);
            try
            {
                uri = a.getString(R.styleable.Favorite_uri);
                intent = Intent.parseUri(uri, 0);
                if (iconResId == 0 || titleResId == 0)
                {
                    return id;
                }
            }
            catch (URISyntaxException e)
            {
                return id;
            }

            try
            {
                String country = a.getString(R.styleable.Favorite_country);
                // A country other than the SIM country, "us", "in" or "other" drops the shortcut;
                // an exception during the check keeps it.
                if (country != null && !TextUtils.equals(country, SimCountry.getSimCountry(context)) && !TextUtils.equals(country, "us") && !TextUtils.equals(country, "in") && !TextUtils.equals(country, "other"))
                {
                    return id;
                }
            }
            catch (Exception e)
            {

            }

            id = nextItemId();
            // setFlags replaces any flags parsed from the uri with NEW_TASK alone.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            values.put("intent", intent.toUri(0));
            values.put("title", r.getString(titleResId));
            values.put("itemType", 1);
            values.put("spanX", 1);
            values.put("spanY", 1);
            values.put("iconType", 0);
            values.put("iconPackage", context.getPackageName());
            // iconType 0 with this package and the full resource name marks the icon as one of
            // this app's own resources.
            values.put("iconResource", r.getResourceName(iconResId));
            values.put("_id", id);

            if (insertItem(db, LauncherProvider.DatabaseHelper.TABLE_FAVORITES, values) < 0)
            {
                id = -1;
            }
            return id;
        }

    }

}

/*
 * Records app launches in a local SQLite database and turns the stored counts into orderings for
 * the launcher. Launches are first buffered in two parallel in-memory lists, one of components and
 * one of hours of day; logLaunch or saveLaunches snapshot and clear them, then write each entry in
 * a background task through recordFavorite, which keeps a count and last access time per
 * component, and recordMostUse, which keeps a count per component and hour. getRankComparator and
 * getRecentComponents read the favourite table and also merge launches still pending. Package
 * removal deletes rows from both tables in the background.
 */
package com.zenlelix.launcher.apps;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import com.zenlelix.launcher.AppInfo;
import com.zenlelix.launcher.LauncherModel;
import com.zenlelix.launcher.setting.preferences.SettingPrefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppUsageTracker {
    private static AppUsageTracker instance;

    private Context context;
    private SortDbHelper dbHelper;

    /**
     * Parallel to pendingHours: entry i of each describes one launch, and both are cleared
     * together when a flush snapshots them.
     */
    private List<ComponentName> pendingComponents = new ArrayList<ComponentName>();
    private List<Integer> pendingHours = new ArrayList<Integer>();

    private int count = 0;

    /* User favourite app management tools */

    public static final class FavoriteEntry
    {
        public int id;

        public String componentName;
        public String packageName;
        public int installed;

        public int count;
        public int lastAccess;
    }

    public static final class MostUseEntry
    {
        public int id;

        public String componentName;
        public String packageName;

        public int count;
        public int timeFrame;
    }

    /**
     * Creates the tracker on the first call with that context and its database helper; every later
     * call returns the same object and ignores its argument.
     */
    public static AppUsageTracker getInstance( Context ctxt )
    {
        if( instance == null )
        {
            instance = new AppUsageTracker( ctxt );
        }
        return instance;
    }

    private AppUsageTracker(Context ctxt)
    {
        this.context = ctxt;
        this.dbHelper = new SortDbHelper( ctxt );
    }

    /**
     * Looks up the favourite row by flattened component name; with no row it inserts count 1,
     * installed 1 and the current time, otherwise it writes count+1 and a new lastAccess. Returns
     * true on a successful insert or update, and false if anything throws, since the exception is
     * swallowed.
     */
    private boolean recordFavorite(String componentName, String packageName) {
        Cursor c = null;
        try {
            SQLiteDatabase sqldb = this.dbHelper.getWritableDatabase();
            c = sqldb.query("favorite", null, "componentname=?", new String[] {componentName}, null, null, null);

            FavoriteEntry fe = null;
            // Only the first matching row is read; a null or empty cursor leaves fe null, which
            // selects the insert branch.
            if (c != null && c.moveToFirst()) {
                int idxId = c.getColumnIndex("_id");
                int idxComponentName = c.getColumnIndex("componentname");
                int idxPackage = c.getColumnIndex("package");
                int idxInstalled = c.getColumnIndex("installed");
                int idxCount = c.getColumnIndex("count");
                int idxLastaccess = c.getColumnIndex("lastAccess");

                fe = new FavoriteEntry();
                fe.id = c.getInt(idxId);
                fe.componentName = c.getString(idxComponentName);
                fe.packageName = c.getString(idxPackage);
                fe.count = c.getInt(idxCount);
                fe.installed = c.getInt(idxInstalled);
                fe.lastAccess = c.getInt(idxLastaccess);
            }

            ContentValues values = new ContentValues();
            int rc = 0;
            if (fe == null) {
                values.put("componentname", componentName);
                values.put("package", packageName);
                values.put("installed", 1);
                values.put("count", 1);
                values.put("lastAccess", System.currentTimeMillis());
                // insert returns -1 on failure, so any other row id counts as success.
                rc = this.dbHelper.getWritableDatabase().insert("favorite", null, values) != -1L ? 1 : 0;
            } else {
                values.put("count", fe.count + 1);
                values.put("lastAccess", System.currentTimeMillis());
                rc = this.dbHelper.getWritableDatabase().update("favorite", values, "_id=?",
                        new String[] { fe.id + "" }) >= 0 ? 1 : 0;
            }
            return rc != 0;
        } catch (Exception e) {
        } finally {
            // The close is wrapped because c stays null if getWritableDatabase or query throws.
            try{ c.close(); }catch( Exception ee ){}
        }
        return false;
    }

    /**
     * Same insert-or-increment pattern as recordFavorite, but keyed on component name and
     * timeFrame together, so one component has a separate count for each timeFrame value; the
     * callers pass the hour of day, 0 to 23. Returns false when any step throws.
     */
    private boolean recordMostUse(String componentName , String packageName , int timeFrame)
    {
        boolean succeeded = false;
        Cursor cur = null;

        try
        {
            MostUseEntry me = null;

            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            cur = db.query( MostUseTable.TABLE_NAME , null, "componentname=? and timeFrame=?", new String[]{componentName, timeFrame+""}, null, null, null);

            if( cur != null && cur.moveToFirst() )
            {
                int indexId                 = cur.getColumnIndex( MostUseTable._ID );
                int indxComponentName       = cur.getColumnIndex( MostUseTable.COMPONENT_NAME );
                int indexPackageName        = cur.getColumnIndex( MostUseTable.PACKAGE_NAME );
                int indexCount              = cur.getColumnIndex( MostUseTable.COUNT );
                int indexTimeFrame          = cur.getColumnIndex( MostUseTable.TIME_FRAME );

                me = new MostUseEntry();
                me.id            = cur.getInt( indexId );
                me.componentName = cur.getString( indxComponentName );
                me.count         = cur.getInt( indexCount );
                me.packageName   = cur.getString( indexPackageName );
                me.timeFrame     = cur.getInt( indexTimeFrame );
            }

            ContentValues values = new ContentValues();
            if( me == null )
            {
                values.put(MostUseTable.COMPONENT_NAME, componentName);
                values.put( MostUseTable.PACKAGE_NAME , packageName );
                values.put(MostUseTable.COUNT, 1);
                values.put( MostUseTable.TIME_FRAME , timeFrame );
                long rows = this.dbHelper.getWritableDatabase().insert( MostUseTable.TABLE_NAME , null , values );
                succeeded = rows != -1;
            }
            else
            {
                //increment
                values.put( MostUseTable.COUNT , me.count+1 );
                int rows = this.dbHelper.getWritableDatabase().update( MostUseTable.TABLE_NAME , values , "_id=?" , new String[]{ me.id+"" } );
                succeeded = rows >= 0;
            }

        }
        catch( Exception e ){}
        finally
        {
            try{ cur.close(); }catch( Exception ee ){}
        }

        return succeeded;
    }


    /**
     * Set to true by each background flush once its writes have finished.
     */
    public boolean saved = false;

    /**
     * Opens sort_favorite.db at schema version 1; the framework calls onCreate on first open and
     * onUpgrade when the version number rises.
     */
    final class SortDbHelper extends SQLiteOpenHelper
    {
        public SortDbHelper(Context context) {
            super( context, "sort_favorite.db", null, 1);
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            // Column names here must match the FavoriteTable and MostUseTable constants and the
            // literals used in recordFavorite.
            db.execSQL("create table if not exists favorite (_id integer not null primary key autoincrement, componentname text not null, package text not null, installed int not null, count int not null, lastAccess int not null );");

            try {
                db.execSQL("create table if not exists mostuse (_id integer not null primary key autoincrement, componentname text not null, package text not null, timeFrame int not null, count int not null );");
            } catch (Exception e) {
                e.printStackTrace();
            }
            createIndexes(db);
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade discards all stored counts: both tables are dropped and rebuilt empty.
            db.execSQL("DROP TABLE IF EXISTS favorite");
            db.execSQL("DROP TABLE IF EXISTS mostuse");
            onCreate(db);
            // createIndexes uses IF NOT EXISTS, so this second call after onCreate adds nothing
            // further.
            createIndexes(db);
        }

        private static void createIndexes(SQLiteDatabase db) {
            db.execSQL( String.format( "CREATE INDEX IF NOT EXISTS index_component_name on %s (%s);", FavoriteTable.TABLE_NAME , FavoriteTable.COMPONENT_NAME ) );
            db.execSQL( String.format( "CREATE INDEX IF NOT EXISTS index_component_name on %s (%s);", MostUseTable.TABLE_NAME , MostUseTable.COMPONENT_NAME ) );
        }

    }

    /**
     * Column name constants for the favourite table used by the queries below; they must stay
     * equal to the names in the create statement.
     */
    class FavoriteTable
    {
        final static String TABLE_NAME = "favorite";

        final static String _ID = "_id";

        final static String COMPONENT_NAME = "componentname";
        final static String PACKAGE_NAME = "package";
        final static String INSTALLED = "installed";
        final static String COUNT = "count";
        final static String LAST_ACCESS = "lastAccess";
    }

    class MostUseTable
    {
        final static String TABLE_NAME = "mostuse";

        final static String _ID = "_id";
        final static String COMPONENT_NAME = "componentname";
        final static String PACKAGE_NAME = "package";
        final static String COUNT = "count";
        final static String TIME_FRAME = "timeFrame";
    }

    /**
     * Queues one launch with the current hour and flushes only when more than two are pending,
     * that is on the third launch queued since the last flush; until then the launch lives only in
     * memory, though getRecentComponents and the ranking already include it.
     */
    public final void logLaunch( ComponentName componentName )
    {
        count++;

        pendingComponents.add( componentName );

        pendingHours.add( Calendar.getInstance().get( Calendar.HOUR_OF_DAY ) );

        if( pendingComponents.size() > 2 )
        {
            new AsyncTask< Object , Void , Object >(){

                List<ComponentName> names;
                List<Integer> hours;

                @Override
                protected void onPreExecute()
                {
                    // onPreExecute runs on the thread that calls execute, before the background
                    // work, so the snapshot and clear finish before logLaunch returns and later
                    // launches go into fresh lists.
                    names   = new ArrayList<ComponentName>( pendingComponents );
                    hours   = new ArrayList<Integer>( pendingHours );

                    pendingComponents.clear();
                    pendingHours.clear();
                }

                @Override
                protected Object doInBackground( Object... params )
                {
                    // Both records use the flattened component string as key, and hours.get(i)
                    // pairs each component with the hour recorded at its launch.
                    for( int i = 0; i < names.size(); i++ )
                    {
                        ComponentName cnn = names.get( i );

                        recordFavorite( cnn.flattenToString() , cnn.getPackageName() );
                        recordMostUse( cnn.flattenToString() , cnn.getPackageName() , hours.get(i) );
                    }

                    saved = true;

                    return null;
                }
            }.execute();
        }
    }

    /**
     * Flushes whatever is pending, however many entries there are. SettingPrefs.setClearRecentTime
     * is called after the writes finish.
     */
    public final void saveLaunches()
    {
        count++;

        pendingHours.add( Calendar.getInstance().get( Calendar.HOUR_OF_DAY ) );

        // An empty snapshot still starts the task, so the clear-recent time is stored even when
        // nothing was written.
        new AsyncTask< Object , Void , Object >(){

            List<ComponentName> names;
            List<Integer> hours;

            @Override
            protected void onPreExecute()
            {
                names   = new ArrayList<ComponentName>( pendingComponents );
                hours   = new ArrayList<Integer>( pendingHours );

                pendingComponents.clear();
                pendingHours.clear();
            }

            @Override
            protected void onPostExecute( Object param )
            {
                SettingPrefs.setClearRecentTime( context );
            }

            @Override
            protected Object doInBackground( Object... params )
            {
                for( int i = 0; i < names.size(); i++ )
                {
                    ComponentName cnn = names.get( i );

                    recordFavorite( cnn.flattenToString() , cnn.getPackageName() );
                    recordMostUse( cnn.flattenToString() , cnn.getPackageName() , hours.get(i) );
                }

                saved = true;

                return null;
            }
        }.execute();
    }

    /**
     * Deletes the package's rows from both tables but reports only the favourite deletions: true
     * when at least one favourite row was removed, false when none matched or an exception was
     * swallowed.
     */
    public final boolean removePackageFavorites( String packageName )
    {
        try
        {
            int rows = this.dbHelper.getWritableDatabase().delete( FavoriteTable.TABLE_NAME, FavoriteTable.PACKAGE_NAME+"=?", new String[]{packageName});
            this.dbHelper.getWritableDatabase().delete(MostUseTable.TABLE_NAME, MostUseTable.PACKAGE_NAME + "=?", new String[]{packageName});
            return rows > 0;
        }
        catch( Exception e ){}

        return false;
    }

    /**
     * Returns true only when at least one most-use row for the package was deleted.
     */
    public final boolean removePackageMostUse( String packageName )
    {
        try
        {
            int rows = this.dbHelper.getWritableDatabase().delete( MostUseTable.TABLE_NAME , MostUseTable.PACKAGE_NAME+"=?" , new String[]{packageName} );
            return rows > 0;
        }
        catch( Exception e ){}

        return false;
    }

    /**
     * Runs both deletions on a background thread and returns at once, discarding their results.
     */
    public final void removePackage(final String packageName)
    {
        new AsyncTask< Object , Void , Object >()
        {
            @Override
            protected Object doInBackground( Object... params )
            {
                removePackageFavorites( packageName );
                removePackageMostUse( packageName );

                return null;
            }
        }.execute();
    }

    /**
     * Loads flattened component names ordered by stored count ascending, then merges launches that
     * are still pending. A new component is put at the front of the list with count 1. A known
     * component has its count raised and is swapped toward the end while its count exceeds that
     * of the entry after it, so the list stays in ascending order.
     */
    private List<String> loadRankedComponents()
    {
        final List<String> sortedComponentList = new ArrayList<String>();
        final Map<String,Integer> map = new HashMap<String,Integer>();

        Cursor c = null;

        try
        {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            // Rows come back in ascending count, so a larger index means more launches; on an
            // exception the list keeps whatever rows were read before it.
            c = db.query( FavoriteTable.TABLE_NAME, new String[]{ FavoriteTable.COMPONENT_NAME , FavoriteTable.COUNT } , null , null , null , null , FavoriteTable.COUNT + " ASC" );

            int compNameCol = c.getColumnIndex( FavoriteTable.COMPONENT_NAME );
            int countCol = c.getColumnIndex( FavoriteTable.COUNT );
            if( c != null && c.moveToFirst() )
            {
                do
                {
                    sortedComponentList.add( c.getString(compNameCol) );
                    map.put( c.getString(compNameCol) , c.getInt(countCol) );
                }
                while( c.moveToNext() );
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        finally
        {
            try{ c.close(); }catch( Exception ee ){}
        }

        if( pendingComponents.size() > 0 )
        {
            // For example, stored A=1, B=1, C=5 give [A, B, C]; a pending A raises A to 2, which
            // exceeds B's 1, so A and B swap and the walk stops at C, giving [B, A, C]; a pending
            // new D then yields [D, B, A, C] with D=1.
            for( int i = 0; i < pendingComponents.size(); i++ )
            {
                String flatName = pendingComponents.get(i).flattenToString();

                int index = sortedComponentList.indexOf( flatName );

                // A component seen only in pending launches gets count 1, the lowest possible, so
                // it goes first; a second pending launch of it takes the increment branch.
                if( index == -1 )
                {
                    //create new
                    List<String> newList = new ArrayList<String>();
                    newList.add( flatName );
                    newList.addAll( sortedComponentList );

                    sortedComponentList.clear();
                    sortedComponentList.addAll( newList );

                    newList.clear();

                    map.put( flatName , 1 );
                }
                else
                {
                    //increment and sort
                    int newCount = map.get( flatName );
                    newCount++;
                    map.put( flatName , newCount );

                    // Moves the raised entry rightwards one swap at a time and stops at the first
                    // entry whose count is equal or larger, so entries with equal counts keep
                    // their order.
                    for( int ii = index +1; ii < sortedComponentList.size(); ii++ )
                    {
                        String componentName = sortedComponentList.get( ii );
                        int thisCount = map.get( componentName );
                        if( newCount > thisCount )
                        {
                            sortedComponentList.set( index , componentName );
                            sortedComponentList.set( ii , flatName );
                            index   = ii;
                        }
                        else break;
                    }
                }
            }
        }

        return sortedComponentList;
    }

    /**
     * Returns up to five flattened component names, the pending launches first (newest first),
     * followed by stored favourites ordered by most recent access.
     *
     * @param lastAccess Int time in millisFrom(1970) value as a string
     * @return the recent component names without duplicates
     */
    public final List<String> getRecentComponents( String lastAccess )
    {
        Cursor c = null;

        List<String> storedComponents = new ArrayList<String>();

        try
        {
            // The lastAccess bound is passed as a string argument; only rows whose stored
            // lastAccess is greater are read, newest first.
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            c = db.query( FavoriteTable.TABLE_NAME, new String[]{ FavoriteTable.COMPONENT_NAME }
                    , FavoriteTable.LAST_ACCESS+">?" , new String[]{lastAccess}
                    , null , null, FavoriteTable.LAST_ACCESS + " DESC" );

            int compNameCol = c.getColumnIndex( FavoriteTable.COMPONENT_NAME );
            if( c != null && c.moveToFirst() )
            {
                do
                {
                    storedComponents.add(c.getString(compNameCol));
                }
                while( c.moveToNext() );
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                c.close();
            }
            catch( Exception ee )
            {}
        }

        List<String> recentComponents = new ArrayList<String>();

        if( pendingComponents.size() > 0 )
        {
            // Pending launches are walked from the end so the latest launch comes first.
            for (int i = pendingComponents.size()-1; i>= 0; i--)
            {
                recentComponents.add(pendingComponents.get(i).flattenToString());
            }
        }
        recentComponents.addAll( storedComponents );

        //Remove duplicates
        List<String> finalList = new ArrayList<String>();
        // Keeps the first occurrence of each name and stops at five; for example pending [X, Y]
        // and stored [Y, Z] give [Y, X, Z].
        for( int i = 0; i < recentComponents.size(); i++ )
        {
            String s = recentComponents.get(i);
            if( !finalList.contains(s) )
            {
                if( finalList.size() < 5 ) finalList.add(s);
                else break;
            }
        }

        return finalList;
    }

    public final Comparator<AppInfo> getRankComparator()
    {
        // The ranking is loaded once here, including the launches pending at this moment, and the
        // returned comparator keeps using that snapshot.
        final List<String> rankedComponents = loadRankedComponents();

        return new Comparator<AppInfo>(){

            @Override
            public int compare( AppInfo object1 , AppInfo object2 )
            {
                // The list holds flattened component names.
                String comp1 = object1.intent.getComponent() == null ? null : object1.intent.getComponent().flattenToString();
                String comp2 = object2.intent.getComponent() == null ? null : object2.intent.getComponent().flattenToString();

                // indexOf gives -1 for a component absent from the ranking or a null component, so
                // such apps sort after every ranked one, and two unranked apps tie; a higher
                // index, meaning a higher count, sorts first. For example with [D, B, A, C], C
                // comes before B.
                int index1 = rankedComponents.indexOf( comp1 );
                int index2 = rankedComponents.indexOf( comp2 );

                if( index1 > index2 ) return -1;
                else if( index1 < index2 ) return 1;

                //otherwise return default compare
                return LauncherModel.getAppComparator().compare( object1 , object2 );
            }
        };
    }

}

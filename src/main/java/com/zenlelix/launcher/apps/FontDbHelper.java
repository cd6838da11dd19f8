package com.zenlelix.launcher.apps;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper for "font.db", version 1, holding UserFontsTable.
 */
public final class FontDbHelper
  extends SQLiteOpenHelper
{
  public FontDbHelper(Context context)
  {
    super(context, "font.db", null, 1);
  }

  @Override
  public final void onCreate(SQLiteDatabase database)
  {
    try
    {
      // FontScanner.scanFonts runs before the table is created. Only SQLException is swallowed, so
      // other exceptions from either step still propagate.
      FontScanner.scanFonts();
      database.execSQL("CREATE TABLE IF NOT EXISTS UserFontsTable(_id INTEGER PRIMARY KEY,pkgName VARCHAR,appName NVARCHAR,FontName VARCHAR,path VARCHAR)");
      return;
    } catch (SQLException ignore) { }
  }

  @Override
  public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
  {
    // Re-runs onCreate; IF NOT EXISTS keeps an existing table and its rows.
    onCreate(database);
  }
}

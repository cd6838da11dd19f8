package com.zenlelix.launcher.apps;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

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
      // The table keeps a row, by file name and path, for each font file that FontScanner.scanFonts
      // finds. Only SQLException is swallowed, so other exceptions still propagate.
      database.execSQL("CREATE TABLE IF NOT EXISTS UserFontsTable(_id INTEGER PRIMARY KEY,pkgName VARCHAR,appName NVARCHAR,FontName VARCHAR,path VARCHAR)");
      for (String path : FontScanner.scanFonts())
      {
        ContentValues values = new ContentValues();
        values.put("FontName", new File(path).getName());
        values.put("path", path);
        database.insert("UserFontsTable", null, values);
      }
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

package com.zenlelix.launcher;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * One row of the favorites table: an item on the desktop, in the dock or in a folder.
 */
public class ItemInfo {
    public long id = -1;
    /** 0 application, 1 shortcut, 2 folder, 4 app widget, 5 built-in widget. */
    public int itemType;
    /** -100 desktop, -101 dock, or the id of the folder that holds the item. */
    public long container = -1;
    public long screen = -1;
    public int cellX = -1;
    public int cellY = -1;
    public int spanX = 1;
    public int spanY = 1;
    public CharSequence title;
    public Intent intent;

    public Intent getIntent() {
        return intent;
    }

    /** The values that place this item, as the provider stores them. */
    void onAddToDatabase(ContentValues values) {
        values.put("itemType", itemType);
        values.put("container", container);
        values.put("screen", screen);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        values.put("spanX", spanX);
        values.put("spanY", spanY);
        if (title != null) {
            values.put("title", title.toString());
        }
        if (intent != null) {
            values.put("intent", intent.toUri(0));
        }
    }

    /**
     * The bitmap as PNG bytes for the icon column, or null when it cannot be written.
     */
    static byte[] flattenBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(bitmap.getWidth() * bitmap.getHeight() * 4);
        return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? out.toByteArray() : null;
    }
}

/*
 * Builds the grid cells for a list of themes, reusing recycled cells and setting every view in
 * them on each call. getView picks the preview from one of three sources. If the item has a
 * preview file, it is decoded once and kept in a map by path. Otherwise the theme package's app
 * icon is used, or the launcher icon when that package is not installed. The decoded bitmaps are
 * shared across calls until release recycles them and empties the map; after that, getView decodes
 * them again.
 */
package com.zenlelix.launcher.theme.store;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlelix.launcher.R;
import com.zenlelix.launcher.theme.store.model.StoreItem;

import java.util.HashMap;
import java.util.List;

/**
 * Grid cells of themes: the preview (the downloaded one, else the theme app's icon, else the
 * launcher's), the name, the new or hot tag and a mark on the theme in use.
 */
public final class ThemeAdapter extends BaseAdapter {
    private final Context context;
    private final List<StoreItem> items;
    /**
     * Keyed by file path, so items with the same preview path share one bitmap. The map may hold
     * null when a file could not be decoded.
     */
    private final HashMap<String, Bitmap> previews = new HashMap<String, Bitmap>();

    public ThemeAdapter(Context context, List<StoreItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell still shows its previous item, which is why each view below is set on
        // every call rather than only on inflate.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.theme_grid_item, parent, false);
        }
        StoreItem item = items.get(position);
        ImageView preview = (ImageView) convertView.findViewById(R.id.theme_preview);
        if (item.previewPath != null) {
            Bitmap bitmap = previews.get(item.previewPath);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeFile(item.previewPath);
                previews.put(item.previewPath, bitmap);
            }
            preview.setImageBitmap(bitmap);
        } else {
            try {
                // getApplicationIcon throws NameNotFoundException when the package is not
                // installed, which leads to the launcher icon.
                preview.setImageDrawable(context.getPackageManager().getApplicationIcon(item.packageName));
            } catch (PackageManager.NameNotFoundException e) {
                preview.setImageResource(R.mipmap.ic_launcher_home);
            }
        }
        ((TextView) convertView.findViewById(R.id.theme_name)).setText(item.name);
        TextView tag = (TextView) convertView.findViewById(R.id.theme_tag);
        // Only 1 and 2 show the tag. For example, 2 shows the hot text, 1 shows the new text, and
        // 0 or 3 hides it.
        tag.setVisibility(item.newHotTag == 1 || item.newHotTag == 2 ? View.VISIBLE : View.GONE);
        tag.setText(item.newHotTag == 2 ? R.string.theme_tag_hot : R.string.theme_tag_new);
        convertView.findViewById(R.id.theme_selected).setVisibility(item.selected ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /** Frees the decoded previews. */
    public void release() {
        // Values may be null, so they are checked before recycling.
        for (Bitmap bitmap : previews.values()) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        previews.clear();
    }
}

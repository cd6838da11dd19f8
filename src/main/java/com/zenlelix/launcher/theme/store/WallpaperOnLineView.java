/*
 * Shows the online catalogue's wallpapers by their local thumbnails. It refreshes when the
 * catalogue finishes loading, and each preview carries the record at the tapped position.
 */
package com.zenlelix.launcher.theme.store;

import android.content.Context;
import android.content.Intent;

import com.zenlelix.launcher.theme.store.config.WpaperConfigService;
import com.zenlelix.launcher.theme.store.model.StoreRecord;

import java.util.ArrayList;
import java.util.List;

/** The online wallpapers of the catalogue; shown again once it has loaded. */
public class WallpaperOnLineView extends WallpaperGridView {
    private List<StoreRecord> records = new ArrayList<StoreRecord>();

    public WallpaperOnLineView(Context context) {
        super(context);
    }

    @Override
    protected void onTabCreate(android.os.Bundle arguments) {
        super.onTabCreate(arguments);
        // Setting the listener replaces any earlier one on the shared service. If the catalogue is
        // already loaded, refresh is posted at once.
        WpaperConfigService.getInstance(getContext()).setListener(this::refresh);
    }

    @Override
    protected List<String> loadThumbnails() {
        // The records are replaced together with the thumbnails, so a position in getPreviewIntent
        // indexes the same list the grid shows.
        records = WpaperConfigService.getInstance(getContext()).getRecords();
        List<String> thumbnails = new ArrayList<String>();
        for (StoreRecord record : records) {
            thumbnails.add(record.thumbPath);
        }
        return thumbnails;
    }

    @Override
    protected Intent getPreviewIntent(int position) {
        return new Intent(getContext(), WallpaperViewPagerActivity.class).putExtra("wallpaper_data", records.get(position));
    }
}

/*
 * Lists the images in the local wallpaper folder, sorted by name. Each preview is opened by the
 * file name without its extension.
 */
package com.zenlelix.launcher.theme.store;

import android.content.Context;
import android.content.Intent;

import com.zenlelix.launcher.theme.store.util.WallpaperUtil;

import java.io.File;
import java.util.List;

/** The wallpapers kept on the device (those downloaded from the store). */
public class WallpaperLocalView extends WallpaperGridView {

    public WallpaperLocalView(Context context) {
        super(context);
    }

    @Override
    protected List<String> loadThumbnails() {
        return WallpaperUtil.getImagePaths();
    }

    @Override
    protected Intent getPreviewIntent(int position) {
        String name = new File(thumbnails.get(position)).getName();
        // For example, "sea.jpg" gives "sea". getImagePaths keeps only names with a dot after the
        // first character, so lastIndexOf finds one.
        return new Intent(getContext(), WallpaperViewPagerActivity.class).putExtra("fileName", name.substring(0, name.lastIndexOf('.')));
    }
}

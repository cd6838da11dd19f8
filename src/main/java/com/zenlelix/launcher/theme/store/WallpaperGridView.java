/*
 * Base for the wallpaper tabs. Subclasses supply the thumbnail file paths and the preview intent
 * for a position. onTabCreate must run first, because it builds the adapter and binds it to the
 * grid; refresh uses that adapter. Showing the tab reloads the shared thumbnails list in place and
 * notifies the adapter. A tap starts the preview for a result, and a RESULT_OK reply whose "order"
 * extra is "finish" finishes the host activity. The context must be an Activity, and its results
 * must be passed to onTabActivityResult.
 */
package com.zenlelix.launcher.theme.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.zenlelix.launcher.R;
import com.zenlelix.launcher.theme.store.util.WallpaperUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A wallpaper tab: a grid of thumbnails; a tap opens the preview, and when the preview sets or
 * crops the wallpaper ("order" = "finish") the store closes too.
 */
abstract class WallpaperGridView extends TabView implements AdapterView.OnItemClickListener {
    /**
     * Subclasses read this list to map a tapped position back to its wallpaper.
     */
    protected final List<String> thumbnails = new ArrayList<String>();
    private BaseAdapter adapter;

    WallpaperGridView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.theme_list_view, this, true);
    }

    /** The thumbnail files of the wallpapers to show. */
    protected abstract List<String> loadThumbnails();

    /** The preview of the wallpaper at position. */
    protected abstract Intent getPreviewIntent(int position);

    @Override
    protected void onTabCreate(android.os.Bundle arguments) {
        // Each cell is this many pixels square. The sample size is the image width divided by it:
        // a 1080-wide image with size 200 is decoded at 1/5.
        final int size = getResources().getDimensionPixelSize(R.dimen.wallpaper_thumb_size);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return thumbnails.size();
            }

            @Override
            public Object getItem(int position) {
                return thumbnails.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The thumbnail is decoded again on every getView, since nothing caches it.
                ImageView view = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                view.setLayoutParams(new AbsListView.LayoutParams(size, size));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setImageBitmap(WallpaperUtil.decodeThumbnail(thumbnails.get(position), size));
                return view;
            }
        };
        GridView grid = (GridView) findViewById(R.id.grid_view);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
    }

    @Override
    protected void onTabShown() {
        refresh();
    }

    @Override
    public void refresh() {
        // The list is updated in place because the adapter reads this same list object.
        thumbnails.clear();
        thumbnails.addAll(loadThumbnails());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((Activity) getContext()).startActivityForResult(getPreviewIntent(position), 2);
    }

    @Override
    protected void onTabActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null && "finish".equals(data.getStringExtra("order"))) {
            ((Activity) getContext()).finish();
        }
    }
}

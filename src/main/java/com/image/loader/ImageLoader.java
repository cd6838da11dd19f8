package com.image.loader;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.zenlelix.launcher.setting.preferences.SettingPrefs;

/** Loads images into views; hands the work on to Picasso. Web addresses go through the server setting. */
public final class ImageLoader {
    private final Context context;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader get(Context context) {
        return new ImageLoader(context);
    }

    public ImageRequest load(Uri uri) {
        Uri source = Uri.parse(SettingPrefs.serverUrl(context, uri.toString()));
        return new ImageRequest(Picasso.with(context).load(source), source);
    }
}

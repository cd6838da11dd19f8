/*
 * Wraps the Picasso RequestCreator and the resolved source Uri that ImageLoader.load builds. The
 * placeholder methods change that same creator in place and return this for chaining, and into
 * starts the load, so placeholders must be set before into is called.
 */
package com.image.loader;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.RequestCreator;

/** One image to load: its placeholder and the view it goes into. */
public final class ImageRequest {
    private final RequestCreator request;
    private final Uri source;

    ImageRequest(RequestCreator request, Uri source) {
        this.request = request;
        this.source = source;
    }

    public ImageRequest withoutPlaceholder() {
        request.noPlaceholder();
        return this;
    }

    public ImageRequest placeholder(Drawable drawable) {
        request.placeholder(drawable);
        return this;
    }

    public void into(ImageView view) {
        request.into(view);
    }

    /**
     * Picasso's Callback is forwarded one for one to the listener, which is called without a null
     * check, so it must not be null.
     */
    public void into(ImageView view, final ImageLoadListener listener) {
        request.into(view, new Callback() {
            @Override
            public void onSuccess() {
                listener.onLoadSuccess();
            }

            @Override
            public void onError() {
                listener.onLoadError();
            }
        });
    }

    /** Where the image is loaded from. */
    public Uri getSource() {
        return source;
    }
}

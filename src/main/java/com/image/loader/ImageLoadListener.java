package com.image.loader;

/** Told when an image has loaded into its view, or could not. */
public interface ImageLoadListener {
    void onLoadSuccess();

    void onLoadError();
}

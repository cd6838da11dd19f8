package com.zenlelix.launcher.theme.store;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.zenlelix.launcher.R;
import com.zenlelix.launcher.theme.store.util.WallpaperUtil;
import com.zenlelix.photoview.PhotoView;

import java.io.IOException;

/**
 * Crops a wallpaper: the image can be zoomed and moved in the frame, and "set" makes the part in
 * the frame the wallpaper; the result carries "order" = "finish".
 */
public class WallpaperCropperActivity extends Activity {
    private PhotoView photoView;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_cropper);
        photoView = (PhotoView) findViewById(R.id.crop_view);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        bitmap = WallpaperUtil.decodeThumbnail(getIntent().getData().getPath(), metrics.widthPixels * 2);
        photoView.setImageBitmap(bitmap);
        findViewById(R.id.crop_set).setOnClickListener(v -> setCropped());
    }

    private void setCropped() {
        if (bitmap == null) {
            return;
        }
        // The image part in the view: the view's bounds mapped back through the zoom.
        RectF shown = photoView.getController().getDisplayRect();
        float scale = shown.width() / bitmap.getWidth();
        int left = (int) Math.max(0, -shown.left / scale);
        int top = (int) Math.max(0, -shown.top / scale);
        int width = (int) Math.min(bitmap.getWidth() - left, photoView.getWidth() / scale);
        int height = (int) Math.min(bitmap.getHeight() - top, photoView.getHeight() / scale);
        try {
            WallpaperManager.getInstance(this).setBitmap(Bitmap.createBitmap(bitmap, left, top, Math.max(1, width), Math.max(1, height)));
        } catch (IOException e) {
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("order", "finish"));
        finish();
    }
}

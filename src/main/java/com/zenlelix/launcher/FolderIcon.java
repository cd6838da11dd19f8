/*
 * Shows a closed desktop folder as a title and a preview bitmap. fromXml inflates the layout,
 * binds its preview and title views, tags the view with the FolderInfo and draws the first
 * preview. updatePreview is called again whenever the folder's order or contents change, as
 * FolderCellLayout.commitChanges does. The preview is either the folder's custom bitmap or a
 * translucent rounded plate with up to four app icons in a 2×2 grid. getPreviewDrawable wraps
 * whatever bitmap is currently shown.
 */
package com.zenlelix.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A closed folder on the desktop: a preview of its first apps, and its title.
 */
public class FolderIcon extends LinearLayout {
    FolderInfo info;
    private ImageView preview;
    private TextView titleView;

    public FolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    static FolderIcon fromXml(Launcher launcher, ViewGroup parent, FolderInfo info) {
        // attachToRoot is false, so the caller decides where and with which layout params the icon
        // is added.
        FolderIcon icon = (FolderIcon) LayoutInflater.from(launcher).inflate(R.layout.folder_icon, parent, false);
        icon.preview = (ImageView) icon.findViewById(R.id.preview_background);
        icon.titleView = (TextView) icon.findViewById(R.id.folder_icon_name);
        icon.info = info;
        // The tag is the FolderInfo, which DragController reads back through getTag as the dragged
        // item's info.
        icon.setTag(info);
        icon.setTitle(info.title);
        icon.updatePreview();
        return icon;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /** The preview the icon shows. */
    AppIconDrawable getPreviewDrawable(Launcher launcher) {
        // The cast expects the drawable that updatePreview set through setImageBitmap.
        return new AppIconDrawable(((BitmapDrawable) preview.getDrawable()).getBitmap());
    }

    /** Draws up to four of the folder's app icons, two by two, on a rounded plate; or its own icon. */
    void updatePreview() {
        // A custom icon replaces the drawn preview entirely.
        if (info.hasCustomIcon) {
            preview.setImageBitmap(info.customIcon);
            return;
        }
        int size = IconUtils.getIconSize(getContext());
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColor(0x66FFFFFF);
        canvas.drawRoundRect(new RectF(0, 0, size, size), size / 5f, size / 5f, paint);
        // This restores full opacity, so the app icons are not drawn with the plate's
        // translucency.
        paint.setAlpha(255);
        int pad = size / 10;
        // For size 100: pad=10 and cell=35, giving slots at left/top 10 and 55, with
        // 10+35+10+35+10=100.
        int cell = (size - 3 * pad) / 2;
        for (int i = 0; i < Math.min(4, info.contents.size()); i++) {
            Bitmap icon = info.contents.get(i).iconBitmap;
            // An app without a bitmap leaves its slot empty; the other apps keep their positions
            // by index.
            if (icon != null) {
                int left = pad + (i % 2) * (cell + pad);
                int top = pad + (i / 2) * (cell + pad);
                canvas.drawBitmap(icon, null, new Rect(left, top, left + cell, top + cell), paint);
            }
        }
        preview.setImageBitmap(bitmap);
    }
}

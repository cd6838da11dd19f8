package com.zenlelix.launcher;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * An app icon with its title below it, as the desktop, the dock and the folders show it.
 */
public class BubbleTextView extends TextView {
    /** Set on the cells of the drawer's recents row. */
    private boolean recent;

    public BubbleTextView(Context context) {
        this(context, null);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setShadowLayer(2f, 0f, 1f, 0xB0000000);
        int pad = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, 0);
        setCompoundDrawablePadding(pad);
    }

    void applyFromAppInfo(AppInfo info) {
        setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(), info.iconBitmap), null, null);
        setText(info.title);
        setTag(info);
    }

    /** Shows a drawer entry; the blank entry of a short row shows nothing. */
    void applyFromEntry(AllAppsEntry info) {
        setCompoundDrawablesWithIntrinsicBounds(null, info.iconBitmap == null ? null
                : new BitmapDrawable(getResources(), info.iconBitmap), null, null);
        setText(info.title);
        setTag(info);
    }

    void setRecent(boolean recent) {
        this.recent = recent;
    }

    boolean isRecent() {
        return recent;
    }
}

package com.zenlelix.launcher.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlelix.launcher.R;

/**
 * The menu that a long press opens over an icon: a list of items, each an icon and a title. A tap
 * on an item closes the menu and tells the listener its id.
 */
public class QuickMenu {

    public interface QuickMenuListener {
        /** source is the view the menu opened for, extra what the menu was made with. */
        void onItemClick(int id, View source, Object extra);
    }

    private final Context context;
    private final Object extra;
    private final Rect anchorRect;
    private final View anchor;
    private final QuickMenuListener listener;
    private final LinearLayout items;
    private final PopupWindow popup;

    public QuickMenu(Context context, Object extra, Rect anchorRect, View anchor, QuickMenuListener listener) {
        this.context = context;
        this.extra = extra;
        this.anchorRect = new Rect(anchorRect);
        this.anchor = anchor;
        this.listener = listener;
        items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        items.setBackgroundColor(0xEE303030);
        popup = new PopupWindow(items, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(R.style.QuickActionAboveAnimation);
    }

    /** Adds an item; the item's view gets the id, so that a tap reports it. */
    public void addItem(final int id, int iconRes, int titleRes) {
        TextView item = new TextView(context);
        item.setId(id);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        item.setPadding(pad, pad, pad, pad);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setTextColor(Color.WHITE);
        item.setTextSize(14);
        item.setCompoundDrawablePadding(pad);
        item.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        item.setText(titleRes);
        item.setOnClickListener(v -> {
            dismiss();
            listener.onItemClick(id, anchor, extra);
        });
        items.addView(item);
    }

    /** Opens the menu above the anchor, or below it where there is no room above, within the screen's width. */
    public void show() {
        items.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int height = items.getMeasuredHeight();
        int y = anchorRect.top >= height ? anchorRect.top - height : anchorRect.bottom;
        int x = Math.max(0, Math.min(anchorRect.left, context.getResources().getDisplayMetrics().widthPixels - items.getMeasuredWidth()));
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    public void dismiss() {
        popup.dismiss();
    }
}

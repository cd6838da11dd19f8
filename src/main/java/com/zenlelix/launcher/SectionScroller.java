/*
 * Holds one 80 dp square popup with a white letter on a dark backdrop, reused on each call;
 * scrollToLetter moves or opens it over the anchor and schedules its dismissal.
 */
package com.zenlelix.launcher;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Shows the letter that the drawer's list jumped to, large, over the list for a moment.
 */
final class SectionScroller {
    private final View anchor;
    private final TextView letterView;
    private final PopupWindow popup;
    private final Runnable hide;

    SectionScroller(Context context, AppsSearchView anchor) {
        this.anchor = anchor;
        float density = context.getResources().getDisplayMetrics().density;
        letterView = new TextView(context);
        letterView.setTextSize(40);
        letterView.setTextColor(Color.WHITE);
        letterView.setGravity(Gravity.CENTER);
        letterView.setBackgroundColor(0xCC000000);
        popup = new PopupWindow(letterView, (int) (80 * density), (int) (80 * density));
        hide = popup::dismiss;
    }

    /** Shows the letter centred on the point xy of the drawer. */
    void scrollToLetter(int[] xy, String letter) {
        letterView.setText(letter);
        // Without a window token the popup cannot be shown, so only the text is updated.
        if (anchor.getWindowToken() == null) {
            return;
        }
        int x = xy[0] - popup.getWidth() / 2;
        int y = xy[1] - popup.getHeight() / 2;
        if (popup.isShowing()) {
            // -1 keeps the current width and height.
            popup.update(x, y, -1, -1);
        } else {
            popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        }
        // The pending hide is dropped before reposting, so the popup stays up until 600 ms after
        // the last letter.
        anchor.removeCallbacks(hide);
        anchor.postDelayed(hide, 600);
    }
}

/*
 * A centred, evenly padded text tab whose text colour and background come from state-aware
 * resources, so its selected look follows the view's state.
 */
package com.zenlelix.launcher.theme.store;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.zenlelix.launcher.R;

/** One tab of a ThemeTab strip: its name, marked while selected. */
public final class ThemeTabItem extends TextView {

    public ThemeTabItem(Context context, int indicatorId, String name) {
        super(context);
        setText(name);
        setGravity(Gravity.CENTER);
        // The same padding is applied to all four sides.
        int padding = getResources().getDimensionPixelSize(R.dimen.theme_tab_padding);
        setPadding(padding, padding, padding, padding);
        setTextColor(getResources().getColorStateList(R.color.theme_tab_text));
        setBackgroundResource(R.drawable.theme_tab_item_background);
    }
}

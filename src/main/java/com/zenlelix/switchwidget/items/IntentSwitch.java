/*
 * Base for stateless switches. It keeps a title resource, an icon resource and an intent, and
 * always shows the same title and icon. What a tap does with the intent is left to each subclass's
 * activate.
 */
package com.zenlelix.switchwidget.items;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.zenlelix.switchwidget.SwitchItem;

/** A switch with no state of its own: a tap sends one intent. */
abstract class IntentSwitch extends SwitchItem {
    private final int titleRes;
    private final int iconRes;
    /**
     * Package-visible so that subclasses can start it in activate.
     */
    final Intent intent;

    IntentSwitch(Activity activity, int titleRes, int iconRes, Intent intent) {
        super(activity);
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.intent = intent;
    }

    @Override
    public String getTitle() {
        return getContext().getString(titleRes);
    }

    @Override
    public void bindTo(ImageView imageView) {
        imageView.setImageResource(iconRes);
    }

    /**
     * Nothing is registered or bound here, so release has nothing to undo.
     */
    @Override
    public void release() {
    }
}

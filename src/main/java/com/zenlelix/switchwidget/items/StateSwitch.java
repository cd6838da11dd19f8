package com.zenlelix.switchwidget.items;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.Settings;
import android.widget.ImageView;

import com.zenlelix.switchwidget.SwitchItem;

/**
 * A switch of a device setting. Its icon shows the setting's state (state 0 is off, its title
 * dimmed), and a tap moves the setting to its next state.
 */
public abstract class StateSwitch extends SwitchItem {
    private final int titleRes;
    private final int[] icons;
    private ImageView imageView;
    private boolean listening;
    private final BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    StateSwitch(Activity activity, int titleRes, int... icons) {
        super(activity);
        this.titleRes = titleRes;
        this.icons = icons;
    }

    /** The setting's state now, from 0 to the number of icons less one. */
    abstract int getState();

    abstract void setState(int state);

    /** The broadcast that tells of a change made elsewhere, or null. */
    String getChangeAction() {
        return null;
    }

    @Override
    public String getTitle() {
        return getContext().getString(titleRes);
    }

    @Override
    public void bindTo(ImageView imageView) {
        this.imageView = imageView;
        refresh();
        if (getChangeAction() != null && !listening) {
            getContext().registerReceiver(changeReceiver, new IntentFilter(getChangeAction()));
            listening = true;
        }
    }

    @Override
    public void release() {
        if (listening) {
            getContext().unregisterReceiver(changeReceiver);
            listening = false;
        }
        imageView = null;
    }

    @Override
    public void activate() {
        setState((getState() + 1) % icons.length);
        refresh();
    }

    final void refresh() {
        int state = getState();
        setType(state == 0 ? 0 : 1);
        updateAlpha(state, getType());
        if (imageView != null) {
            imageView.setImageResource(icons[state]);
        }
    }

    /** Writes a system setting; without the right to, opens the screen that grants it. */
    final void putSystemInt(String key, int value) {
        try {
            Settings.System.putInt(getContext().getContentResolver(), key, value);
        } catch (SecurityException e) {
            getContext().startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + getContext().getPackageName())));
        }
    }
}

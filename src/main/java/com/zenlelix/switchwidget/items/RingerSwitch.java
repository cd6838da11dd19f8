package com.zenlelix.switchwidget.items;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import com.zenlelix.launcher.R;

/** The ringer: silent, vibrate, normal (the AudioManager ringer modes 0, 1, 2), in turn. */
public final class RingerSwitch extends StateSwitch {

    public RingerSwitch(Activity activity) {
        super(activity, R.string.switcher_ringer, R.drawable.switch_ringer_silent, R.drawable.switch_ringer_vibrate,
                R.drawable.switch_ringer_normal);
    }

    private AudioManager audio() {
        return (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    int getState() {
        return audio().getRingerMode();
    }

    @Override
    void setState(int state) {
        try {
            audio().setRingerMode(state);
        } catch (SecurityException e) {
            // silent needs the do-not-disturb access, which the user has not given
            e.printStackTrace();
        }
    }

    @Override
    String getChangeAction() {
        return AudioManager.RINGER_MODE_CHANGED_ACTION;
    }
}

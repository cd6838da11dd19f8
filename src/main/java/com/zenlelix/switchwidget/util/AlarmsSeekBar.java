/*
 * A volume bar for the alarm stream; VolumeSeekBar does all the reading, writing and following of
 * the volume.
 */
package com.zenlelix.switchwidget.util;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;

/** The alarm volume. */
public class AlarmsSeekBar extends VolumeSeekBar {

    public AlarmsSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs, AudioManager.STREAM_ALARM);
    }
}

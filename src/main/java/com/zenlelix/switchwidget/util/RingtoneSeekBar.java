/*
 * A VolumeSeekBar tied to the ringtone stream by its constructor.
 */
package com.zenlelix.switchwidget.util;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;

/** The ringtone volume. */
public class RingtoneSeekBar extends VolumeSeekBar {

    public RingtoneSeekBar(Context context, AttributeSet attrs) {
        // The layout attributes pass through unchanged, together with STREAM_RING.
        super(context, attrs, AudioManager.STREAM_RING);
    }
}

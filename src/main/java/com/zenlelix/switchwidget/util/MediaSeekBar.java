/*
 * A VolumeSeekBar tied to the music stream by its constructor.
 */
package com.zenlelix.switchwidget.util;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;

/** The music volume. */
public class MediaSeekBar extends VolumeSeekBar {

    public MediaSeekBar(Context context, AttributeSet attrs) {
        // The layout attributes pass through unchanged, together with STREAM_MUSIC.
        super(context, attrs, AudioManager.STREAM_MUSIC);
    }
}

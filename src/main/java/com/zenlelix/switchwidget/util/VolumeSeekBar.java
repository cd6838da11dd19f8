/*
 * Ties a seek bar to one audio stream. At construction it takes the stream's maximum and current
 * volume, listens to its own changes and registers for volume broadcasts. User moves write the
 * volume, and each broadcast sets the bar to the stream's current level, so changes made elsewhere
 * show. The receiver stays registered on the context until release is called.
 */
package com.zenlelix.switchwidget.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.widget.SeekBar;

/** A bar that shows and sets the volume of one audio stream. */
public abstract class VolumeSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    private final int stream;
    private final AudioManager audio;
    private final BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any stream's volume change lands here, and the bar simply rereads its own stream.
            setProgress(audio.getStreamVolume(stream));
        }
    };

    VolumeSeekBar(Context context, AttributeSet attrs, int stream) {
        super(context, attrs);
        this.stream = stream;
        audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Example: a stream with 15 steps gives a bar from 0 to 15, one position per volume step.
        setMax(audio.getStreamMaxVolume(stream));
        setProgress(audio.getStreamVolume(stream));
        setOnSeekBarChangeListener(this);
        context.registerReceiver(volumeReceiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress from the receiver also calls this method with fromUser false; this check
        // keeps such calls from writing the volume back.
        if (fromUser) {
            // Flags 0 show no volume panel and play no sound.
            audio.setStreamVolume(stream, progress, 0);
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /** Stops following the volume. */
    public void release() {
        getContext().unregisterReceiver(volumeReceiver);
    }
}

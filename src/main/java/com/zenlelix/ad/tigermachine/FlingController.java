/*
 * Turns a programmatic scroll or a vertical fling into a stream of integer offset deltas for a
 * ScrollCallback. A Scroller holds the motion, and a Handler bound to the creating thread's looper
 * steps it one message at a time, reporting each change through onScroll. When a fling message
 * finds the scroller finished, it calls onJustify and switches to the stop message. When that one
 * finishes, onFinished fires, but only if startScroll had set running.
 */
package com.zenlelix.ad.tigermachine;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

public final class FlingController {
    private int lastY;
    private boolean running;
    private GestureDetector.SimpleOnGestureListener gestureListener =
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public final boolean onScroll(MotionEvent first, MotionEvent second, float distanceX, float distanceY) {
                    return true;
                }

                @Override
                public final boolean onFling(MotionEvent first, MotionEvent second, float velocityX, float velocityY) {
                    lastY = 0;
                    // Only the y axis moves, from 0 with bounds of ±Integer.MAX_VALUE, so friction
                    // alone ends it; velocity is negated so that, with delta taken as lastY -
                    // currY, a downward fling yields positive deltas.
                    scroller.fling(0, lastY, 0, (int) - velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
                    scheduleMessage(flingMessage);
                    return true;
                }
            };
    private Scroller scroller;
    private ScrollCallback listener;

    private final int flingMessage = 0;
    private final int stopMessage = 1;
    // Steps the scroller and reports each offset change until it finishes
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            scroller.computeScrollOffset();
            int currY = scroller.getCurrY();
            // Positions run from 0 toward minus the distance, so lastY - currY is positive for a
            // positive distance: startScroll(100, 0) reports deltas summing to 100 over 400 ms.
            int delta = lastY - currY;
            lastY = currY;
            if (delta != 0) {
                listener.onScroll(delta);
            }

            // True only once the current position equals the final one; forcing finished then lets
            // the branch below treat the motion as done.
            if (Math.abs(currY - scroller.getFinalY()) <= 0) {
                scroller.getFinalY();
                scroller.forceFinished(true);
            }

            if (!scroller.isFinished()) {
                handler.sendEmptyMessage(message.what);
            } else if (message.what == flingMessage) {
                listener.onJustify();
                // The stop message replaces any pending fling message, so a scroll started inside
                // onJustify runs under it and ends in onFinished without another onJustify.
                scheduleMessage(stopMessage);
            } else {
                onFlingEnded();
            }

        }
    };
    private GestureDetector gestureDetector;
    private Context context;

    public FlingController(Context context, ScrollCallback callback) {
        this.gestureDetector = new GestureDetector(context, gestureListener);
        this.gestureDetector.setIsLongpressEnabled(false);
        this.scroller = new Scroller(context);
        this.listener = callback;
        this.context = context;
    }

    public final void startScroll(int distance, int duration) {
        // Any running motion is cut short and lastY reset, so deltas for the new run start from 0;
        // a duration of 0 falls back to 400 ms.
        scroller.forceFinished(true);
        lastY = 0;
        scroller.startScroll(0, 0, 0, -distance, duration != 0 ? duration : 400);
        scheduleMessage(flingMessage);
        if (!running) {
            running = true;
            listener.onStarted();
        }
    }

    public final void stop() {
        scroller.forceFinished(true);
    }

    private void scheduleMessage(int messageType) {
        // Clearing both kinds keeps a single message in flight, so two loops never step the
        // scroller at once.
        handler.removeMessages(flingMessage);
        handler.removeMessages(stopMessage);
        handler.sendEmptyMessage(messageType);
    }

    final void onFlingEnded() {
        if (running) {
            listener.onFinished();
            running = false;
        }

    }

    public interface ScrollCallback {
        void onStarted();

        void onScroll(int distance);

        void onFinished();

        void onJustify();
    }
}

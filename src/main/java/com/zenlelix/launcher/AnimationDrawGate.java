/*
 * Holds a value animation at its start until the window has actually drawn, so that drawing, not
 * the clock, moves it on. A static frame counter is shared by every gate; trackFrames feeds it,
 * through a draw listener where one exists. Each gate records the counter and the time at its
 * first update and compares against them later. Tracking must be on, through trackFrames or
 * setFrameTracking, before a gate acts, and a gate detaches itself once more than one frame has
 * been drawn.
 */
package com.zenlelix.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;

/*
 * Monitors an animation against the number of frames actually drawn. While no
 * frame has been drawn the animation is held at its start; after a single frame
 * it is moved on to 16 ms once.
 */
public final class AnimationDrawGate extends AnimatorListenerAdapter implements
		ValueAnimator.AnimatorUpdateListener {
	private long startFrame;
	private long startTime;
	private View view;
	/**
	 * Set once the jump to 16 ms has been made, so it happens at most once per gate.
	 */
	private boolean skipped;
	/**
	 * Guards against re-entry, because setCurrentPlayTime sends further update callbacks to this
	 * listener.
	 */
	private boolean inUpdate;

	/**
	 * Time window in milliseconds in which a gate may hold or nudge the animation: 1000 where draw
	 * listeners exist, 100 otherwise.
	 */
	private static final int frameLimit = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? 1000
			: 100;
	private static long frameCount;
	private static boolean frameTracking;

	public AnimationDrawGate(ValueAnimator animator, View view) {
		startTime = -1L;
		this.view = view;
		animator.addUpdateListener(this);
	}

	public AnimationDrawGate(ViewPropertyAnimator animator, View view) {
		startTime = -1L;
		this.view = view;
		animator.setListener(this);
	}

	public final void onAnimationStart(Animator animator) {
		ValueAnimator valueAnimator = (ValueAnimator) animator;
		valueAnimator.addUpdateListener(this);
		onAnimationUpdate(valueAnimator);
	}

	public static void setFrameTracking(boolean frameTracking) {
		AnimationDrawGate.frameTracking = frameTracking;
	}

	private static ViewTreeObserver.OnDrawListener drawListener;

	public static void trackFrames(View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			if (drawListener != null) {
				view.getViewTreeObserver().removeOnDrawListener(drawListener);
			}
			drawListener = new ViewTreeObserver.OnDrawListener() {
				private long createdTime = System.currentTimeMillis();

				public void onDraw() {
					++AnimationDrawGate.frameCount;
				}
			};
			view.getViewTreeObserver().addOnDrawListener(drawListener);
		} else {
			// Without draw listeners the counter only moves when this method is called.
			++frameCount;
		}
		frameTracking = true;
	}

	public final void onAnimationUpdate(final ValueAnimator animator) {
		long currentTime = System.currentTimeMillis();
		if (startTime == -1L) {
			startTime = currentTime;
			startFrame = frameCount;
		}
		if (!inUpdate && frameTracking
				&& (animator.getCurrentPlayTime() < animator.getDuration())) {
			inUpdate = true;
			long framesDrawn = frameCount - startFrame;
			// Example with a 1000 ms window: an update 40 ms after start with no frame drawn
			// repaints the root view and rewinds to 0, while the same update after one drawn frame
			// jumps to 16 ms.
			if ((framesDrawn == 0L) && (currentTime < (startTime + frameLimit))) {
				view.getRootView().invalidate();
				animator.setCurrentPlayTime(0L);
			} else {
				if ((framesDrawn == 1L) && (currentTime < (startTime + frameLimit))
						&& (!skipped)) {
					if (currentTime > startTime + 16L) {
						animator.setCurrentPlayTime(16L);
						skipped = true;
					}
				} else if (framesDrawn > 1L) {
					// The removal is posted so it runs after the current update callback has
					// returned.
					view.post(new Runnable() {
						public void run() {
							animator.removeUpdateListener(AnimationDrawGate.this);
						}
					});
				}
			}
			inUpdate = false;
		}
	}
}

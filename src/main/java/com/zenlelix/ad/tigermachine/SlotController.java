/*
 * Wires the slot-machine screen. bind must run first: inside the activity's framework view it
 * finds the lever BallView and the status image, loads the shake animation and prepares three
 * WheelViews with image adapters. startSpin logs an analytics event. Unless the static isSpinning
 * flag is set, it then scrolls the three wheels by different item counts and durations, pulls the
 * lever and shakes the status image. This class reads isSpinning but never writes it.
 */
package com.zenlelix.ad.tigermachine;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.analytics.session.SessionTracker;
import com.zenlelix.launcher.R;

import android.util.AnalyticsEvents;

import java.lang.ref.WeakReference;

public final class SlotController {
	public static boolean isSpinning = false;
	
	private BallView staffView = null;
	private ImageView statusView = null;
	
	private SpinCallback callback;
	private WheelListener listener;
	private View frameworkView = null;
	private WeakReference<Activity> activityRef;
	private View contentView = null;
	private Animation shakeAnimation = null;

	public final void bind(Activity activity, SpinCallback activityCallback, WheelListener wheelListener) {
		callback = activityCallback;
		listener = wheelListener;

		activityRef = new WeakReference<Activity>(activity);
		// If the framework view is absent, none of the views, the animation or the wheels are set
		// up.
		frameworkView = this.activityRef.get().findViewById(R.id.tigerGame_framework);
		if (frameworkView != null) {
			staffView = (BallView)frameworkView.findViewById(R.id.tiger_staff);
			contentView = frameworkView.findViewById(R.id.tiger_content);
			statusView = (ImageView)frameworkView.findViewById(R.id.pwd_status);
			
			shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.tiger_goodluck_shake);
			
			setupSlot(R.id.slot_1);
			setupSlot(R.id.slot_2);
			setupSlot(R.id.slot_3);
		}
	}

	public final void startSpin(Context context) {
        SessionTracker.trackEvent(context, AnalyticsEvents.clickLuckySlotClickStart);
        if (!isSpinning) {
            // The third wheel gets the largest item count and longest duration, and it alone
            // carries the listener and spin callback (see setupSlot).
            spinSlot(R.id.slot_1, 11, 1500);
            spinSlot(R.id.slot_2, 32, 2500);
            spinSlot(R.id.slot_3, 53, 4500);
            // 自定义动画效果的表现~~~
            staffView.startAnimation();
            statusView.startAnimation(shakeAnimation);
        }
	}

	private void setupSlot(int idSlot) {
		WheelView slot = findSlot(idSlot);
		slot.setAdapter(new ImageWheelAdapter(activityRef.get()));
		slot.setupItems();

		// Only the third wheel reports to the listener and callback.
		if (idSlot == R.id.slot_3) {
			slot.setWheelListener(listener);
			slot.setSpinCallback(callback);
		}

		slot.finishSetup();
		slot.setEnabled(false); // Disallow manual spin
	}

	/**
	 * Looks the id up in the whole activity rather than inside frameworkView.
	 */
	private WheelView findSlot(int idSlot) {
		return (WheelView)activityRef.get().findViewById(idSlot);
	}

	private void spinSlot(int idSlot, int itemCount, int duration) {
		findSlot(idSlot).scroll(itemCount, duration);
	}
}

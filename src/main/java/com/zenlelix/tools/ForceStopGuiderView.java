/*
 * Shows a small floating tip above other apps through the window manager and removes it after a
 * delay, on touch, on Back, or when a hide broadcast arrives. The constructor builds the window
 * layout parameters and the fade animation. show() adds the view with those parameters and then
 * posts message 1; handling that message marks the tip shown and starts the fade, and the fade
 * calls hide() when it ends or is cancelled. Every removal path checks and clears the shared shown
 * flag, so removeView is attempted only while that flag is set. The constructor registers a
 * receiver on the given context, and release() unregisters it.
 */
package com.zenlelix.tools;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenlelix.launcher.R;

/**
 * 停止服务引导View
 */
public class ForceStopGuiderView extends FrameLayout {
	private View rootView;
	private TextView tipView;
	private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
	private WindowManager windowManager;
	private AnimatorSet fadeAnimator;
	/**
	 * Set when message 1 is handled and cleared by whichever removal path removes the view first;
	 * each removal path checks it before calling removeView.
	 */
	private boolean shown;
	/**
	 * Built with no looper argument, so it runs on the looper of the thread that constructs this
	 * view.
	 */
	private Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			case 1: // show
				shown = true;
				// A previous fade can leave the tip at alpha 0, so it is made opaque again before
				// the new fade starts.
				tipView.setAlpha(1.0f);
				fadeAnimator.start();
				break;
			case 2: // hide
				break;
			}
		}
	};
	/**
	 * Lets another component remove the tip by broadcasting the action, as HibernateActivity does
	 * in onResume.
	 */
	private BroadcastReceiver hideReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if ("com.afast.ACTION_HIDE_FORCE_STOP".equals(intent.getAction())) {
				if (windowManager != null) {
					if (shown) {
						try {
							windowManager.removeView(ForceStopGuiderView.this);
							shown = false;
						} catch (Exception e) {
						}
					}
				}
			}
		}
	};

	public ForceStopGuiderView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		rootView = LayoutInflater.from(context).inflate(R.layout.force_stop_guider, this);
		tipView = (TextView) findViewById(R.id.tv_stop_task_tip);
		tipView.setOnTouchListener(new OnTouchListener() {
			@Override
			public final boolean onTouch(View view, MotionEvent event) {
				if (shown) {
					windowManager.removeView(ForceStopGuiderView.this);
					shown = false;
				}
				// Returning false leaves the touch unconsumed, so the tip is removed on the first
				// touch event without blocking the view's normal handling.
				return false;
			}
		});
		tipView.setOnHoverListener(new OnHoverListener() {
			@Override
			public final boolean onHover(View view, MotionEvent event) {
				return false;
			}
		});
		tipView.setOnKeyListener(new OnKeyListener() {
			@Override
			public final boolean onKey(View view, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if(shown) {
						try {
							windowManager.removeView(ForceStopGuiderView.this);
							shown = false;
						} catch (Exception e) {
						}
					}
				}
				return false;
			}
		});
		// The window manager is taken from the application context, so the floating window does
		// not depend on any single activity.
		windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		layoutParams.format = PixelFormat.TRANSPARENT;
		// FLAG_NOT_TOUCH_MODAL together with FLAG_NOT_FOCUSABLE lets touches outside the tip pass
		// through to the windows beneath it.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		final Display defaultDisplay = windowManager.getDefaultDisplay();
		final DisplayMetrics metrics = new DisplayMetrics();
		defaultDisplay.getMetrics(metrics);
		// The offsets are measured from the top-left corner because of the gravity. For example, a
		// width of 720 gives x = 102.
		layoutParams.x = metrics.widthPixels / 7;
		// Height 800 gives y = 228, height 1280 gives y = 320, and height 1920 gives y = 640 + 100
		// = 740.
		if (metrics.heightPixels <= 800) {
			layoutParams.y = (int) (metrics.heightPixels / 3.5);
		} else if (metrics.heightPixels <= 1280) {
			layoutParams.y = metrics.heightPixels / 4;
		} else {
			layoutParams.y = metrics.heightPixels / 3 + 100;
		}
		fadeAnimator = new AnimatorSet();
		fadeAnimator.setDuration(1000);
		Animator alphaAnimator = ObjectAnimator.ofFloat(tipView, "alpha", new float[] { 1, 0f });
		fadeAnimator.playTogether(alphaAnimator);
		// The tip stays fully visible for five seconds and then fades out over one second.
		fadeAnimator.setStartDelay(5000);
		fadeAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public final void onAnimationStart(Animator animation) {
			}

			@Override
			public final void onAnimationRepeat(Animator animation) {
			}

			@Override
			public final void onAnimationEnd(Animator animation) {
				hide();
			}

			@Override
			public final void onAnimationCancel(Animator animation) {
				// Cancelling an AnimatorSet also reports an end, so hide() can run twice here; the
				// shown check makes the second call do nothing.
				hide();
			}
		});
		// The receiver is registered on the constructor's context, which getContext() returns, so
		// release() unregisters it from that same context.
		context.registerReceiver(hideReceiver, new IntentFilter("com.afast.ACTION_HIDE_FORCE_STOP"));
	}

	public ForceStopGuiderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public ForceStopGuiderView(Context context) {
		this(context, null);
	}

	public final void show() {
		// Removing the tip first avoids adding the same view to the window manager twice. Dropping
		// any pending message 1 stops a stale show from restarting the fade.
		if (shown) {
			windowManager.removeView(this);
			handler.removeMessages(1);
			shown = false;
		}
		// shown is already false at this point, so the hide() calls triggered by cancelling the
		// fade leave the new window in place.
		fadeAnimator.cancel();
		// The show message is handled later on the handler's looper. It marks the view shown and
		// starts the fade, so it is sent only once addView has succeeded.
		try {
			windowManager.addView(this, layoutParams);
			handler.sendEmptyMessage(1);
		} catch (Exception e) {
		}
	}
	
	/** Unregisters the hide receiver that the constructor registered; the owner calls it on destroy. */
	public final void release() {
		getContext().unregisterReceiver(hideReceiver);
	}

    public final void hide() {
        if (shown) {
            handler.sendEmptyMessage(2);
            try {
                windowManager.removeView(this);
                shown = false;
            } catch (Exception e) {
            }
        }
    }
}

/*
 * Shows a short animated message in a full-screen, non-touchable system alert window and then
 * takes it away. display clears any earlier showing, queues SHOW and attaches the view to the
 * WindowManager. SHOW plays the enter animation, whose end schedules HIDE 1500 ms later; HIDE
 * plays the exit animation, whose end hides the children and sends REMOVE to detach the window.
 * Below API 17, Animations loaded from resources are used; from 17 up, AnimatorSets built in the
 * constructor scale and fade the root layout and text. The visible flag, shared by display, show
 * and REMOVE, guards each removeView.
 */
package com.zenlelix.afastwidget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlelix.launcher.R;
import com.zenlelix.tools.NotificationService;

public class CleanToastView extends FrameLayout {
    /**
     * Message codes for the handler below, which runs them on the thread that created the view.
     */
    private static final int MSG_SHOW = 1;
    private static final int MSG_HIDE = 2;
    private static final int MSG_REMOVE = 3;
    private View contentView;
    private LinearLayout rootLayout;
    private TextView messageView;
    private ImageView iconView;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private Handler handler;
    private Animation enterAnimation;
    private Animation exitAnimation;
    private AnimatorSet enterAnimatorSet;
    private AnimatorSet exitAnimatorSet;
    /**
     * Set by show and cleared once the view is removed from the window; display and REMOVE test it
     * before calling removeView.
     */
    private boolean visible;

    public CleanToastView(Context context) {
        this(context, null);
    }

    public CleanToastView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CleanToastView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_SHOW:
                        show();
                        break;

                    case MSG_HIDE:
                        hide();
                        break;

                    case MSG_REMOVE:
                        // Only a shown toast is removed, and a SHOW still queued is dropped so it
                        // cannot animate a detached view.
                        if (visible) {
                            windowManager.removeView(CleanToastView.this);
                            handler.removeMessages(MSG_SHOW);
                            visible = false;
                        }
                        break;
                }
            }
        };
        contentView = LayoutInflater.from(context).inflate(
                R.layout.clean_toast_layout, this);
        messageView = (TextView) contentView.findViewById(R.id.message_textview);
        rootLayout = (LinearLayout) contentView.findViewById(R.id.root_layout);
        iconView = (ImageView) contentView.findViewById(R.id.toast_iv);
        // Children start gone so nothing appears before the enter animation; show makes all three
        // visible.
        messageView.setVisibility(View.GONE);
        rootLayout.setVisibility(View.GONE);
        iconView.setVisibility(View.GONE);

        enterAnimatorSet = new AnimatorSet();
        exitAnimatorSet = new AnimatorSet();
        // From API 17 up, one showing takes about 1000 ms in, 1500 ms held and 1000 ms out.
        enterAnimatorSet.setDuration(1000);
        exitAnimatorSet.setDuration(1000);
        // Below API 17 the resource animations are used and both AnimatorSets are left with no
        // animators.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            enterAnimation = AnimationUtils.loadAnimation(getContext(),
                    R.anim.cleaner_toast_enter);
            exitAnimation = AnimationUtils.loadAnimation(getContext(),
                    R.anim.cleaner_toast_exit);
        } else {
            // The root layout and the text grow from half size to full while fading in, all six
            // animators playing together.
            ObjectAnimator enterLLObj1 = ObjectAnimator.ofFloat(rootLayout,
                    "alpha", new float[]{0, 1});
            ObjectAnimator enterLLObj2 = ObjectAnimator.ofFloat(rootLayout,
                    "scaleX", new float[]{0.5f, 1});
            ObjectAnimator enterLLObj3 = ObjectAnimator.ofFloat(rootLayout,
                    "scaleY", new float[]{0.5f, 1});
            ObjectAnimator enterTVObj1 = ObjectAnimator.ofFloat(messageView,
                    "alpha", new float[]{0, 1});
            ObjectAnimator enterTVObj2 = ObjectAnimator.ofFloat(messageView,
                    "scaleX", new float[]{0.5f, 1});
            ObjectAnimator enterTVObj3 = ObjectAnimator.ofFloat(messageView,
                    "scaleY", new float[]{0.5f, 1});
            enterAnimatorSet.playTogether(enterLLObj1, enterLLObj2, enterLLObj3, enterTVObj1, enterTVObj2, enterTVObj3);

            // The exit set mirrors the enter set, shrinking to half size while fading out.
            ObjectAnimator exitlLObj1 = ObjectAnimator.ofFloat(rootLayout,
                    "alpha", new float[]{1, 0});
            ObjectAnimator exitlLObj2 = ObjectAnimator.ofFloat(rootLayout,
                    "scaleX", new float[]{1, 0.5f});
            ObjectAnimator exitlLObj3 = ObjectAnimator.ofFloat(rootLayout,
                    "scaleY", new float[]{1, 0.5f});
            ObjectAnimator exitTVObj1 = ObjectAnimator.ofFloat(messageView,
                    "alpha", new float[]{1, 0});
            ObjectAnimator exitTVObj2 = ObjectAnimator.ofFloat(messageView,
                    "scaleX", new float[]{1, 0.5f});
            ObjectAnimator exitTVObj3 = ObjectAnimator.ofFloat(messageView,
                    "scaleY", new float[]{1, 0.5f});
            exitAnimatorSet.playTogether(exitlLObj1, exitlLObj2, exitlLObj3, exitTVObj1, exitTVObj2, exitTVObj3);

        }

        windowManager = (WindowManager) context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // TYPE_SYSTEM_ALERT needs the system alert window permission; without it addView throws
        // and display drops the queued SHOW.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.format = PixelFormat.TRANSPARENT;
        // Touches pass through to whatever lies beneath and the window takes no focus, so the
        // toast never blocks input.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.TOP;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    public final void show() {
        messageView.setVisibility(View.VISIBLE);
        rootLayout.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The listener is set right after startAnimation; it still receives the end, since the
            // animation only runs on later frames.
            rootLayout.startAnimation(enterAnimation);
            enterAnimation.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The message stays up 1500 ms after the enter animation ends before HIDE
                    // starts the exit.
                    handler.sendEmptyMessageDelayed(MSG_HIDE, 1500);

                }
            });
        } else {
            // The last show's listener goes, so each show schedules one hide.
            enterAnimatorSet.removeAllListeners();
            enterAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    handler.sendEmptyMessageDelayed(MSG_HIDE, 1500);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancelled entry still schedules the hide, so a toast cut short on the way
                    // in does not stay on screen.
                    handler.sendEmptyMessageDelayed(MSG_HIDE, 1500);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            enterAnimatorSet.start();
        }
        // Set at once rather than when the animation ends, so a display or REMOVE that comes right
        // after still removes the window.
        visible = true;
    }

    /**
     * Runs from the HIDE message; the exit's end hides all three children and queues REMOVE
     * instead of removing at once, so the window is detached after the animation callback returns.
     */
    public final void hide() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            rootLayout.startAnimation(exitAnimation);
            exitAnimation.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    messageView.setVisibility(View.INVISIBLE);
                    rootLayout.setVisibility(View.INVISIBLE);
                    iconView.setVisibility(View.INVISIBLE);
                    handler.sendEmptyMessage(MSG_REMOVE);
                    // Below API 17 the launcher is brought to the front after every hide.
                    NotificationService.bringLauncherToFront(getContext());

                }
            });
        } else {
            // The last hide's listener goes, so each hide posts one removal.
            exitAnimatorSet.removeAllListeners();
            exitAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    messageView.setVisibility(View.INVISIBLE);
                    rootLayout.setVisibility(View.INVISIBLE);
                    iconView.setVisibility(View.INVISIBLE);
                    handler.sendEmptyMessage(MSG_REMOVE);
                    // From API 17 on, only releases before Lollipop bring the launcher to the
                    // front.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        NotificationService.bringLauncherToFront(getContext());
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            exitAnimatorSet.start();
        }
    }

    /**
     * Sets the text for the current or next showing; the text view stays hidden until show runs.
     */
    public final void setMessage(String message) {
        messageView.setText(message);
    }

    /**
     * A toast already showing is detached and its pending messages dropped before it is shown
     * again. SHOW is queued before addView, but it runs on a later message, after the view is
     * attached; where the window is refused, SHOW is dropped and nothing is shown.
     */
    public final void display() {
        // A new showing also clears any queued HIDE or REMOVE, so a timer left over from the
        // earlier showing cannot cut this one short.
        if (visible) {
            windowManager.removeView(CleanToastView.this);
            handler.removeMessages(MSG_SHOW);
            handler.removeMessages(MSG_HIDE);
            handler.removeMessages(MSG_REMOVE);
            visible = false;
        }
        handler.sendEmptyMessage(MSG_SHOW);
        try {
            windowManager.addView(this, layoutParams);
        } catch (Exception e) {
            // A view already in its window keeps it; one that is in none stays unshown.
            if (getParent() == null) {
                handler.removeMessages(MSG_SHOW);
            }
        }
    }

}

/*
 * Shows a two-step setup guide as a system alert window that neither takes focus nor receives
 * touches, then fades it out and removes it. configure must run before show, because show adds the
 * view using the window manager and parameters that configure creates. show queues a start message
 * and adds the window. The handler then starts a fade that waits ten seconds and lasts one second,
 * and the fade's end posts a remove message. While the view is attached, a hide broadcast can
 * remove it early; both removal paths share the attached flag and drop any queued start message.
 */
package com.zenlelix.launcher.wizard;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlelix.launcher.R;

public final class GuideOverlay extends FrameLayout {
    /**
     * Wait before the fade begins, in milliseconds: 10 * 1000 = 10 000, that is ten seconds.
     */
    private static final int DELAY = 10 * 1000;
    private static final int DURATION = 1000;

    private static final int ACTION_SHOW = 1;
    private static final int ACTION_REMOVE = 2;

    /**
     * Broadcast action that makes HideReceiver remove the overlay early; it is registered only
     * while the view is attached.
     */
    private static final String ACTION_GUIDERVIEW_HIDE = "com.afast.ACTION_GUIDERVIEW_HIDE";

    private Context context;

    private View guideView;

    private android.animation.AnimatorSet animator;

    /** guideView各个组件的引用 */
    private ImageView step1Image;

    private ImageView step2Image;

    private TextView step1Text;

    private TextView step2Text;

    /** stepView的包装布局 */
    private LinearLayout step1Container;
    private LinearLayout step2Container;

    private int windowWidth;
    private int windowHeight;

    private int step1Width;
    private int step2Width;

    private int step2Offset;

    private int step1MarginLeft;
    private int step1MarginTop;
    private int anchorX;
    private int anchorY;
    private int stepBaseHeight;

    /**
     * True only after addView succeeded and until a removal path runs; it keeps show from adding
     * the view twice and removal from removing a view that is not in the window.
     */
    private boolean attached;

    private WindowManager.LayoutParams layoutParams;

    private WindowManager windowManager;

    private int stepOffsetY;

    private BroadcastReceiver hideReceiver;

    /**
     * Created with no looper argument, so it binds to the looper of the thread that constructs
     * this view; show and the animation end post here rather than acting directly.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ACTION_SHOW:
                    startAnimation();
                    break;
                case ACTION_REMOVE:
                    if (attached) {
                        try {
                            // Failures from removeView are ignored, and attached is still cleared
                            // so a later show can add the view again; the queued start message is
                            // dropped so a removed overlay does not begin a new fade.
                            windowManager.removeView(GuideOverlay.this);
                        } catch (Exception e) {
                        }
                        handler.removeMessages(ACTION_SHOW);
                        attached = false;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stores the window size and step geometry that onMeasure reads, and builds the window
     * parameters that show uses, so it must run before show. text2ViewH becomes step2Offset, the
     * extra height under the second step's text.
     */
    public void configure(final Context context, final int windowW, final int windowH, final int step1X,
                          final int step1Y, final int step1W, final int stepH, final int step2W,
                          final int text2ViewH, final int anchorX,final int anchorY, final int offsetY) {
        // 1.获取windowManager
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // 2.wm参数
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // Keys and touches go to the windows beneath, so the guide never blocks the screen it
        // points at.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // These overwrite the MATCH_PARENT values above, so the window is exactly windowW by
        // windowH.
        layoutParams.width = windowW;
        layoutParams.height = windowH;

        this.windowWidth = windowW;
        this.windowHeight = windowH;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.stepBaseHeight = stepH;
        this.step1Width = step1W;

        this.step1MarginLeft = step1X;
        this.step1MarginTop = step1Y;

        this.step2Offset = text2ViewH;
        this.step2Width = step2W;

        this.stepOffsetY = offsetY;
    }

    /**
     * Inflates the guide layout into this view, fills the two tip texts and builds the fade;
     * nothing is shown until configure and show run.
     */
    public GuideOverlay(final Context context, final String launcherName) {
        super(context, null, 0);
        this.context = context;
        guideView = LayoutInflater.from(context).inflate(R.layout.wizard_guide_window, this, true);
        step1Image = (ImageView) findViewById(R.id.guide_step1);
        step2Image = (ImageView)findViewById(R.id.guide_step2);

        step1Container = (LinearLayout) findViewById(R.id.guide_step1_view);
        step2Container = (LinearLayout)findViewById(R.id.guide_step2_view);

        step1Text = (TextView) findViewById(R.id.guide_step1_text);
        step2Text = (TextView) findViewById(R.id.guide_step2_text);

        // Below API 17 the two texts get different messages than on newer releases; on newer
        // releases a null launcherName is replaced by a fixed literal.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            step2Text.setText(context.getString(R.string.wizard_tips_check));
            step1Text.setText(String.format(context.getString(R.string.wizard_tips_apus_then),"AFast"));
        } else {
            if (launcherName != null) {
                step2Text.setText(String.format(context.getString(R.string.wizard_tips_always_then), launcherName));
            } else {
                step2Text.setText(String.format(context.getString(R.string.wizard_tips_always_then), "Alway"));
            }
            step1Text.setText(String.format(context.getString(R.string.wizard_tips_apus_first),"AFast"));
        }


        // 3.消失动画
        animator = new AnimatorSet();
        // The set's duration applies to its child, so the alpha fade runs for one second after the
        // ten-second start delay.
        animator.setDuration(DURATION);
        Animator disappear = ObjectAnimator.ofFloat(guideView,"alpha" ,1f, 0f);
        animator.playTogether(disappear);
        animator.setStartDelay(DELAY);
    }

    /**
     * Places the two step containers and the two images from the values given to configure.
     * super.onMeasure must run first, because the text heights and image width read below come
     * from that pass.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 1.计算guideView的宽高
        // token的高度 = 描述文字view的高度 + 分隔距离stepBaseHeight
        RelativeLayout.LayoutParams step1Params = (RelativeLayout.LayoutParams) step1Container.getLayoutParams();
        int stepTextViewH = step1Text.getMeasuredHeight();
        step1Params.width = step1Width;
        step1Params.height = stepTextViewH + stepBaseHeight;
        step1Params.leftMargin = step1Image.getMeasuredWidth() + step1MarginLeft;
        // step1阴影部分的偏移
        step1Params.topMargin = step1MarginTop + 32 + stepOffsetY ;
        // On API 19, and below API 17, the formula changes: with step1MarginTop 100, stepOffsetY
        // 20 and text height 40, the top margin is 100 + 32 + 20 = 152 normally but 100 + 20 - 40
        // = 80 here.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT <Build.VERSION_CODES.JELLY_BEAN_MR1){ // 4.4及17以下版本单独校正
            step1Params.topMargin = step1MarginTop + stepOffsetY - stepTextViewH;
        }
        step1Container.setLayoutParams(step1Params);

        RelativeLayout.LayoutParams step2Params = (RelativeLayout.LayoutParams) step2Container.getLayoutParams();
        step2Params.width = step2Width;
        step2Params.height = step2Text.getMeasuredHeight() + step2Offset;
        // 2. 确定guideView的位置
        step2Params.topMargin = windowHeight - step2Params.height;
        step2Params.leftMargin = 50;
        step2Container.setLayoutParams(step2Params);

        // 3.确定image的位置
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Below API 17 the images swap places: step1Image goes to the bottom, at windowHeight
            // - step2Offset, and step2Image takes the first container's top margin and left
            // offset.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) step1Image.getLayoutParams();
            layoutParams.topMargin = windowHeight - step2Offset;
            step1Image.setLayoutParams(layoutParams);
            layoutParams = (RelativeLayout.LayoutParams) step2Image.getLayoutParams();
            layoutParams.topMargin = step1Params.topMargin ;
            layoutParams.leftMargin = step1MarginLeft;

            step2Image.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) step1Image.getLayoutParams();
            layoutParams.topMargin = step1Params.topMargin ;
            layoutParams.leftMargin = step1MarginLeft;
            step1Image.setLayoutParams(layoutParams);
            layoutParams = (RelativeLayout.LayoutParams) step2Image .getLayoutParams();
            layoutParams.topMargin = windowHeight - step2Offset;

            step2Image.setLayoutParams(layoutParams);
        }


    }

    /**
     * Restarts the fade from full opacity and arranges for the overlay to be removed when the fade
     * ends; the handler calls it after show.
     */
    public void startAnimation() {
        // Cancelling first lets a repeat call restart from full opacity and the full delay; the
        // earlier run's listener goes first, so its end does not remove the overlay shown now.
        animator.removeAllListeners();
        animator.cancel();
        guideView.setAlpha(1f);

        animator.start();

        // Adding the listener after start still catches the end, because the ten-second start
        // delay keeps the set from finishing within this call.
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // 动画执行完后页面消失
                handler.sendEmptyMessage(ACTION_REMOVE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    /**
     * Does nothing while attached. The start message is only queued, so the fade begins when the
     * handler's looper next runs, not inside this call.
     */
    public void show() {
        if (!attached) {
            handler.sendEmptyMessage(ACTION_SHOW);
            // 接着显示引导token
            try {
                windowManager.addView(this, layoutParams);
                attached = true;
            } catch (Exception e) {
                // If addView fails, attached stays false so a later show can retry; the queued
                // fade still runs, and its remove message then finds nothing to remove.
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers a fresh HideReceiver on the application context each time the view enters a
     * window, first unregistering any earlier receiver and ignoring that failure.
     */
    @Override
    protected void onAttachedToWindow() {
        if (null != hideReceiver) {
            try {
                context.getApplicationContext().unregisterReceiver(hideReceiver);
            } catch (Exception e) {
            } finally {
                hideReceiver = new HideReceiver();
                try {
                    context.getApplicationContext().registerReceiver(hideReceiver, new IntentFilter(ACTION_GUIDERVIEW_HIDE));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            hideReceiver = new HideReceiver();
            try {
                context.getApplicationContext().registerReceiver(hideReceiver, new IntentFilter(ACTION_GUIDERVIEW_HIDE));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering here means the hide broadcast has no effect while the overlay is off
        // screen.
        if (null != hideReceiver) {
            try {
                context.getApplicationContext().unregisterReceiver(hideReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                hideReceiver = null;
            }
        }
        super.onDetachedFromWindow();
    }

    /**
     * Removes the overlay early, using the same steps as the handler's remove case; the fade keeps
     * running, and its later remove message finds attached false.
     */
    final class HideReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_GUIDERVIEW_HIDE.equals(intent.getAction())) {
                if (attached) {
                    try {
                        windowManager.removeView(GuideOverlay.this);
                    } catch (Exception e) {
                    }
                    handler.removeMessages(ACTION_SHOW);
                    attached = false;
                }
            }
        }
    }
}

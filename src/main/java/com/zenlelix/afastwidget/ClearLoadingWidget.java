/*
 * Shows device memory usage as a percentage, in text and as the fill of a clipped image, and runs
 * an animated cleanup when the widget is tapped. refreshProgress computes usage from MemoryInfo
 * and stores it under "cleanup_widget_pref". ClearScanTask reads those values back, counts the
 * display down to zero, rescans memory off the main thread, counts up to the new usage, then
 * floats a snapshot of the logo upward and toasts the amount released. dispatchTouchEvent records
 * the touch-down position that the task later uses to place that snapshot. The static isCleaning
 * flag blocks new taps until the floating animation ends or hideView runs.
 */
package com.zenlelix.afastwidget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.drawable.ClipDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import android.util.AnalyticsEvents;
import com.analytics.session.SessionTracker;
import com.zenlelix.cleanupwidget.MemoryInfo;
import com.zenlelix.launcher.BaseWidget;
import com.zenlelix.launcher.DragLayer;
import com.zenlelix.launcher.Launcher;
import com.zenlelix.launcher.R;
import com.zenlelix.launcher.widget.ClearProgressTextView;

public final class ClearLoadingWidget extends BaseWidget {
    private ImageView progressIcon;
    /**
     * Tracks progressIcon's current drawable. It is re-read after every swap between the min, mid
     * and full images so that setLevel always reaches the image actually shown.
     */
    private ClipDrawable clipDrawable;
    /**
     * Static, so a cleanup started in one instance makes every instance ignore taps. It is set in
     * ClearScanTask.onPreExecute and cleared by hideView or at the end of showAnimation.
     */
    private static boolean isCleaning = false;
    private ClearProgressTextView progressText;
    private ImageView logoView;
    public AnimationSet fadeAnimation;

    private DragLayer dragLayer;
    /**
     * Touch-down position in this view's own coordinates, captured in dispatchTouchEvent before a
     * click starts the task.
     */
    private int touchX;
    private int touchY;
    /**
     * Distance from the logo's top-left corner to the touch point, so subtracting it from the
     * touch gives the logo's corner.
     */
    private int iconOffsetY;
    private int iconOffsetX;
    /**
     * Raw screen coordinate of the touch minus its local coordinate, which is this view's offset
     * on screen.
     */
    private int rawDeltaX;
    private int rawDeltaY;
    private Bitmap snapshot;
    private ImageView flyingIcon;
    Context context;
    View contentView;
    /**
     * Time the last delayed refresh was scheduled; the starting value of -1 makes the first
     * visible change always schedule one.
     */
    private long lastShownTime = -1;
    private Handler handler = new Handler();
    private Runnable refreshTask = new Runnable() {
        public void run() {
            ClearLoadingWidget.this.refreshProgress();
        }
    };

    public ClearLoadingWidget(Context context) {
        super(context);
        this.context = context;
        // The context must be a Launcher, because this widget needs its drag layer; the click
        // handler also casts the context to Activity.
        dragLayer = ((Launcher) context).getDragLayer();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.clear_loading, null);
        addView(view);
        contentView = view.findViewById(R.id.clear_view);
        progressIcon = (ImageView) view.findViewById(R.id.iv_progress);
        // The layout's progress image must hold a ClipDrawable, or this cast throws.
        clipDrawable = (ClipDrawable) progressIcon.getDrawable();

        progressText = (ClearProgressTextView)findViewById(R.id.clear_progress);
        logoView = (ImageView)findViewById(R.id.afast_logo);
        logoView.setVisibility(View.VISIBLE);
        view.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (!ClearLoadingWidget.isCleaning) {
                    Runnable animation = new Runnable() {
                        public void run() {
                            Animation animDown = AnimationUtils.loadAnimation(ClearLoadingWidget.this.context, R.anim.menu_customize_icon_down);
                            animDown.setFillAfter(true);
                            animDown.setAnimationListener(new Animation.AnimationListener() {

                                public void onAnimationStart(Animation ani) {

                                }

                                public void onAnimationRepeat(Animation ani) {

                                }

                                public void onAnimationEnd(Animation ani) {
                                    Animation animUp = AnimationUtils.loadAnimation(ClearLoadingWidget.this.context, R.anim.menu_customize_icon_up);
                                    animUp.setFillAfter(true);
                                    contentView.startAnimation(animUp);
                                }

                            });
                            contentView.startAnimation(animDown);
                        }
                    };
                    // Any failure in reaching the window's handler is swallowed, so only the press
                    // animation is lost and startClean still runs.
                    try {
                    	((Activity)ClearLoadingWidget.this.context).getWindow().getDecorView().getHandler().removeCallbacks(animation);
                        ((Activity)ClearLoadingWidget.this.context).getWindow().getDecorView().getHandler().postDelayed(animation, 100);
                    } catch (Exception e) {
                        
                    }
                    startClean();
                }

            }
        });
    }

    public boolean onTouchEvent(MotionEvent ev) {
    	
        // Launcher.handleTouch is given every touch before the default handling, whose result
        // alone is returned.
        Launcher.handleTouch(context, contentView, ev);
        return super.onTouchEvent(ev);
    }

    public static boolean isCleaning() {
        return isCleaning;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // When visible, one refresh is scheduled 1 s later, at most once per 5 s. Shown at t=0 and
        // again at t=3000 ms schedules once; shown again at t=6000 schedules again. When hidden,
        // any pending refresh is cancelled.
        if (visibility == VISIBLE) {
            long now = System.currentTimeMillis();
            if (now - lastShownTime > 5000) {
                if (handler != null && refreshTask != null) {
                    handler.postDelayed(refreshTask, 1000);
                }
                lastShownTime = now;
            }
        } else {
            if (handler != null && refreshTask != null) {
                handler.removeCallbacks(refreshTask);
            }
        }
        super.onWindowVisibilityChanged(visibility);

    }

    @Override
    protected void onAttachedToWindow() {
        // Refreshes on attach, separately from the delayed refresh that visibility changes
        // schedule.
        refreshProgress();
        super.onAttachedToWindow();
    }

    public void refreshProgress() {
        long totalSize = MemoryInfo.getTotalMemory();
        long freeSize = MemoryInfo.getAvailableMemory(context);
        long usedSize = totalSize - freeSize;
        // Used fraction from 0 to 1. A total of 0 gives NaN, which Math.round turns into 0.
        float progress = (float) usedSize / (float) totalSize;

        progressText.setProgress(Math.round(progress * 100));

        // Picks the image by rounded percentage: 50 or less uses min, 51 to 85 uses mid, above 85
        // uses full. ClearScanTask's step runnable swaps at the same boundaries.
        if (Math.round(progress * 100) <= 50) {
            progressIcon.setImageDrawable(getResources().getDrawable(R.drawable.clip_loading_min));
            clipDrawable = (ClipDrawable) progressIcon.getDrawable();
        } else if (Math.round(progress * 100) > 50 && Math.round(progress * 100) <= 85) {
            progressIcon.setImageDrawable(getResources().getDrawable(R.drawable.clip_loading_mid));
            clipDrawable = (ClipDrawable) progressIcon.getDrawable();
        } else if (Math.round(progress * 100) > 85) {
            progressIcon.setImageDrawable(getResources().getDrawable(R.drawable.clip_loading_full));
            clipDrawable = (ClipDrawable) progressIcon.getDrawable();
        }
        if (clipDrawable != null) {
            // Maps the percentage onto ClipDrawable levels 1800 to 8200 out of 10000, so 0% still
            // shows a sliver. For example, 40% gives (18 + 25.6) * 100 = 4360.
            clipDrawable.setLevel((int) ((18.0 + (0.64 * Math.round(progress * 100))) * 100));
            // These stored values become ClearScanTask's count-down start and the baseline for the
            // released amount.
            SharedPreferences sharedPrefs = context.getSharedPreferences("cleanup_widget_pref", Context.MODE_PRIVATE);
            Editor editor = sharedPrefs.edit();
            editor.putLong("RemainMemorySize", usedSize).commit();
            editor = sharedPrefs.edit();
            editor.putFloat("progress", progress).commit();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = (int) ev.getX();
                touchY = (int) ev.getY();
                // Counts the logo's position inside its FrameLayout parent plus the parent's
                // position in this view.
                iconOffsetY = touchY - logoView.getTop() - ((FrameLayout) logoView.getParent()).getTop();
                iconOffsetX = touchX - logoView.getLeft() - ((FrameLayout) logoView.getParent()).getLeft();
                // Example: a touch at x=120, with the logo 20 px into a parent that is 10 px from
                // the left, gives iconOffsetX 90. A raw x of 320 gives rawDeltaX 200, so the
                // snapshot is placed at 120 - 90 + 200 = 230.
                rawDeltaX = (int) (ev.getRawX() - touchX);
                rawDeltaY = (int) (ev.getRawY() - touchY);
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reveals the logo snapshot and moves it 400 px up while fading it out over 1 s, then hides it
     * and accepts taps again. flyingIcon must already exist, which ClearScanTask.onPreExecute
     * ensures.
     */
    public void showAnimation() {
        flyingIcon.setVisibility(View.VISIBLE);
        flyingIcon.setAlpha(1.0f);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -400);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeAnimation = new AnimationSet(true);
        fadeAnimation.addAnimation(translateAnimation);
        fadeAnimation.addAnimation(alphaAnimation);
        fadeAnimation.setDuration(1000);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                hideView();
                isCleaning = false;
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }

        });
        flyingIcon.startAnimation(fadeAnimation);
    }

    public void hideView() {
        if (flyingIcon != null && flyingIcon.getParent() != null) {
            flyingIcon.setVisibility(View.GONE);
        }
        isCleaning = false;

    }

    /**
     * AsyncTask.execute runs onPreExecute synchronously on this thread before doInBackground
     * starts.
     */
    protected final void startClean() {
        SessionTracker.trackEvent(getContext(), AnalyticsEvents.clickCleaner);
        new ClearScanTask().execute(new Integer[0]);
    }

    final class ClearScanTask extends AsyncTask {
        /**
         * Holds the stored fraction at first; the step runnable later overwrites it with the
         * current step as a whole percentage.
         */
        float savedProgress;
        Runnable runnable;
        long savedUsedSize;
        private int countUp;
        private int countDown;
        /**
         * Stays -1 until onPostExecute sets the new used fraction.
         */
        float newProgress;
        String usedText = "", freeText = "";
        /**
         * Written by memoryScan on the background thread and read on the main thread once the scan
         * has finished.
         */
        private long total = 0;
        private long used = 0;

        @Override
        protected Object doInBackground(Object ... params) {
            return memoryScan();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            SharedPreferences sharedPrefs = ClearLoadingWidget.this.context.getSharedPreferences(
            		"cleanup_widget_pref", 
            		Context.MODE_PRIVATE);
            Editor edit = sharedPrefs.edit();
            // A total of 0 yields NaN here, which rounds to zero steps of counting up.
            newProgress = (float) this.used / (float) this.total;
            edit.putFloat("progress", newProgress).commit();
            // Once the count-down has reached 0 the step runnable stops without reposting, so it is
            // posted again, in place of any step still pending; before that it counts up by itself.
            if (ClearLoadingWidget.this.clipDrawable != null && runnable != null && this.countDown == 0) {
                progressIcon.removeCallbacks(runnable);
                progressIcon.postDelayed(runnable, 20);
            }
            edit = sharedPrefs.edit();
            edit.putLong("RemainMemorySize", this.used).commit();
        }

        @Override
        protected void onPreExecute() {
            SharedPreferences sharedPrefs = ClearLoadingWidget.this.context.getSharedPreferences(
            		"cleanup_widget_pref", 
            		Context.MODE_PRIVATE);
            // With the default of 0, there is no count-down, and the released amount comes out
            // zero or negative.
            savedProgress = sharedPrefs.getFloat("progress", 0.0f);
            savedUsedSize = sharedPrefs.getLong("RemainMemorySize", 0);
            isCleaning = true;

            // clear and init snapshot bitmap
            logoView.setDrawingCacheEnabled(true);
            // The cache is copied before it is destroyed, so the snapshot outlives it.
            snapshot = Bitmap.createBitmap(logoView.getDrawingCache());
            logoView.destroyDrawingCache();
            // init imageView
            if (flyingIcon == null) {
                // Created once with the application context and reused across cleanups; it is
                // added to the drag layer only while it has no parent.
                flyingIcon = new ImageView(context.getApplicationContext());
            }
            flyingIcon.setImageBitmap(snapshot);
            DragLayer.LayoutParams lp = new DragLayer.LayoutParams(0, 0);
            lp.width = snapshot.getWidth();
            lp.height = snapshot.getHeight();

            // place the snapshot over the logo on the drag layer
            lp.x = touchX - iconOffsetX + rawDeltaX;
            lp.y = touchY - iconOffsetY + rawDeltaY;
            lp.customPosition = true;
            flyingIcon.setLayoutParams(lp);
            if (flyingIcon.getParent() == null) {
                dragLayer.addView(flyingIcon);
            }
            // Stays invisible until showAnimation reveals it after the count-up.
            flyingIcon.setVisibility(View.INVISIBLE);

            // Rounded stored percentage; for example, 0.734 becomes 73 steps down.
            this.countDown = Math.round(savedProgress * 100);
            this.countUp = 0;
            newProgress = -1;

            // Without a clip drawable no step runnable is created, so the count animation, toast
            // and floating snapshot are all skipped.
            if (ClearLoadingWidget.this.clipDrawable != null) {
                // Count the level down, then up to the new usage once the scan is done
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Each step moves one percent every 20 ms, so 73 steps down take about 1.5
                        // s after the initial 600 ms delay.
                        if (ClearScanTask.this.countDown > 0) {
                            // Counting down switches to mid on reaching 85 and to min on
                            // reaching 50, and counting up below to mid on 51 and full on 86, as
                            // refreshProgress picks them.
                            if (ClearScanTask.this.countDown == 51) {
                                progressIcon.setImageDrawable(getResources().getDrawable(R.drawable.clip_loading_min));
                                clipDrawable = (ClipDrawable) progressIcon.getDrawable();
                            }
                            if (ClearScanTask.this.countDown == 86) {
                                progressIcon.setImageDrawable(getResources().getDrawable(R.drawable.clip_loading_mid));
                                clipDrawable = (ClipDrawable) progressIcon.getDrawable();
                            }
                            ClearScanTask.this.countDown--;
                            savedProgress = ClearScanTask.this.countDown;
                            clipDrawable.setLevel((int) ((18.0 + (0.64 * ClearScanTask.this.countDown)) * 100));
                            progressText.setProgress(ClearScanTask.this.countDown);
                            progressIcon.postDelayed(this, 20);
                        } else if (newProgress != -1) {
                            if (ClearScanTask.this.countUp < Math.round(newProgress * 100)) {
                                ClearScanTask.this.countUp++;
                                savedProgress = ClearScanTask.this.countUp;
                                if (ClearScanTask.this.countUp == 51) {
                                    progressIcon.setImageDrawable(getResources().getDrawable(R.drawable.clip_loading_mid));
                                    clipDrawable = (ClipDrawable) progressIcon.getDrawable();
                                }
                                if (ClearScanTask.this.countUp == 86) {
                                    progressIcon.setImageDrawable(getResources().getDrawable(R.drawable.clip_loading_full));
                                    clipDrawable = (ClipDrawable) progressIcon.getDrawable();
                                }
                                clipDrawable.setLevel((int) ((18.0 + (0.64 * ClearScanTask.this.countUp)) * 100));
                                progressText.setProgress(ClearScanTask.this.countUp);
                                progressIcon.postDelayed(this, 20);
                            } else {
                                // released amount in megabytes: previous usage minus current usage
                                float size = ClearScanTask.this.used >> 20;
                                // Example: 1536 MiB used before and 1331 MiB now reports 205.
                                int releasedSize = (int) ((ClearScanTask.this.savedUsedSize >> 20) - size);
                                showAnimation();
                                if (releasedSize <= 0) {
                                    Toast.makeText(context,
                                        R.string.cleaner_widget_toast_have_nothing_to_release,
                                        Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context,
                                        context.getString(R.string.cleaner_widget_toast_have_release,
                                            Integer.valueOf(releasedSize)),
                                        Toast.LENGTH_SHORT).show();
                                }
                                // Ends the sequence; nothing further is posted after the toast.
                                progressIcon.removeCallbacks(this);
                            }
                        }
                    }
                };
                progressIcon.postDelayed(runnable, 600);
            }
            super.onPreExecute();
        }

        /**
         * Refreshes MemoryInfo before reading, so total and used reflect memory after the refresh.
         */
        private Integer memoryScan() {
            MemoryInfo.refresh(ClearLoadingWidget.this.context);
            total = MemoryInfo.getTotalMemory();
            used = total - MemoryInfo.getAvailableMemory(ClearLoadingWidget.this.context);
            return 0;
        }
    }

}

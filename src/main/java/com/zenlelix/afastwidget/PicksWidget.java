/*
 * Shows four app shortcut icons chosen from a list read from the raw XML resource picks_config,
 * plus a button that opens the full list in PicksShowAllActivity. The constructor parses the
 * config into the shared items list. rotateTask then picks a random start and loads four
 * consecutive items, each through an IconLoadTask that sets the icon off the main thread and wires
 * the click that opens the app. Attach, window focus and screen on/off broadcasts post or cancel
 * rotateTask. rotationTicks counts those posts, so a fresh set is drawn only when the counter is
 * below zero, as it starts and as detach leaves it, or above 20.
 */
package com.zenlelix.afastwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zenlelix.launcher.BaseWidget;
import com.zenlelix.launcher.LauncherSetting;
import com.zenlelix.launcher.R;
import com.zenlelix.launcher.StringLookup;
import com.zenlelix.launcher.util.AppUtils;
import com.zenlelix.launcher.widget.IconDrawable;
import com.zenlelix.launcher.widget.RecyclingImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class PicksWidget extends BaseWidget {

    /**
     * Counts posts of rotateTask from focus gain and screen on; -1 means nothing has been drawn
     * since construction or detach. rotateTask redraws only below 0 or above 20 and then resets it
     * to 0, so after a redraw the 21st later increment brings the next one.
     */
    private int rotationTicks = -1;
    private RecyclingImageView pickImageView1, pickImageView2, pickImageView3, pickImageView4;
    private Animation pickAnimation;
    private ImageView downButton;
    Context context;
    /**
     * Static, so all instances share one list, and each constructor replaces it with a freshly
     * parsed one; rotateTask indexes it 1-based.
     */
    private static ArrayList<PicksItem> items = null;
    /**
     * 1-based index of the previous random start, kept so the next start differs from it.
     */
    private int lastPickIndex = 0;
    /**
     * 1-based cursor over the four items of one redraw; it wraps from size+1 back to 1.
     */
    private int currentIndex = 0;
    private Handler handler = new Handler();
    private Runnable rotateTask = new Runnable() {

        public void run() {
            // Every post reaches here, but only a counter outside 0..20 redraws, so the delayed
            // self-post at the end of this block redraws again only if the counter has since
            // passed 20 or been reset to -1.
            if ((rotationTicks < 0) || (rotationTicks > 20)) {
                rotationTicks = 0;

                // Clears any pressed tint left by touchFeedbackListener before the new icons go
                // in.
                pickImageView1.setColorFilter(null);
                pickImageView2.setColorFilter(null);
                pickImageView3.setColorFilter(null);
                pickImageView4.setColorFilter(null);

                Random random = new Random();
                // Random start in 1..size; nextInt needs a positive bound, so items must hold at
                // least one entry here.
                int next = random.nextInt(items.size()) + 1;

                // Avoids repeating the previous start by stepping back one and wrapping 1 to size.
                // With 5 items and last start 3, a roll of 3 becomes 2; with last start 1, a roll
                // of 1 becomes 5. With a single item the start stays 1.
                if (next == lastPickIndex) {
                    if (next == 1)
                        next = items.size();
                    else next--;
                }
                lastPickIndex = currentIndex = next;
                // Fills the four views with consecutive items from the start, wrapping past the
                // end: with 5 items and start 4 they show items 4, 5, 1, 2. Fewer than four items
                // repeat, so 2 items from start 1 give 1, 2, 1, 2.
                for (int i = 1; i <= 4; i++) {
                    if (currentIndex == items.size() + 1)
                        currentIndex = 1;

                    PicksItem item = items.get(currentIndex - 1);
                    String iconName = item.iconName;
                    String pkgName = item.pkgName;

                    if (i == 1)
                        startIconLoad(pickImageView1, iconName, pkgName);
                    else if (i == 2)
                        startIconLoad(pickImageView2, iconName, pkgName);
                    else if (i == 3)
                        startIconLoad(pickImageView3, iconName, pkgName);
                    else if (i == 4)
                        startIconLoad(pickImageView4, iconName, pkgName);
                    currentIndex++;
                }
                pickImageView1.startAnimation(pickAnimation);
                pickImageView2.startAnimation(pickAnimation);
                pickImageView3.startAnimation(pickAnimation);
                pickImageView4.startAnimation(pickAnimation);
                // Schedules the next run 20 seconds on; screen off, focus loss and detach remove
                // it.
                handler.postDelayed(rotateTask, 20000);
            }
        }
    };

    /**
     * Registered in onAttachedToWindow for both screen actions: screen off cancels pending runs,
     * and screen on counts one more post and runs rotateTask.
     */
    BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        
        public void onReceive(Context context, android.content.Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                if (handler != null && rotateTask != null) {
                    handler.removeCallbacks(rotateTask);
                }
            }
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                if (handler != null && rotateTask != null) {
                    ++rotationTicks;
                    handler.post(rotateTask);
                }
            }
        }

    };

    /**
     * One <data> entry of picks_config, filled field by field in parseConfig; rotateTask reads
     * iconName and pkgName.
     */
    public static final class PicksItem {
        public String title;
        public String iconName;
        public String pkgName;
        public String marketUrl;
        public String summaryName;
    }

    public PicksWidget(Context context) {
        super(context);

        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.picks_widget, this);

        // A fresh list, so the shared items hold only this parse's entries.
        items = new ArrayList<PicksItem>();

        pickImageView1 = (RecyclingImageView) findViewById(R.id.img_1);
        pickImageView2 = (RecyclingImageView) findViewById(R.id.img_2);
        pickImageView3 = (RecyclingImageView) findViewById(R.id.img_3);
        pickImageView4 = (RecyclingImageView) findViewById(R.id.img_4);
        downButton = (ImageView) findViewById(R.id.img_down_onclick_5);
        pickImageView1.setOnTouchListener(touchFeedbackListener);
        pickImageView2.setOnTouchListener(touchFeedbackListener);
        pickImageView3.setOnTouchListener(touchFeedbackListener);
        pickImageView4.setOnTouchListener(touchFeedbackListener);

        downButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PicksShowAllActivity.launch(context);
                LauncherSetting.trackEvent("clickOutsideItem", "downbutton");
            }
        });

        pickAnimation = AnimationUtils.loadAnimation(this.context, R.anim.picks_anim);

        // run() is called directly, so the config is parsed synchronously in the constructor and
        // items is filled before the view can be attached.
        new Runnable() {

            public void run() {
                parseConfig(context, items);
            }
        }.run();
    }

    /**
     * Static and shared by every view it is set on: a press darkens the view through a colour
     * matrix, and a release restores it.
     */
    public static final View.OnTouchListener touchFeedbackListener = new View.OnTouchListener() {

        // Each row keeps its own channel, and the last column subtracts 50 from red, green and
        // blue, leaving alpha unchanged.
        final float[] pressedMatrix = {
                // R, G, B, A, Const
                1, 0, 0, 0, -50, 0, 1, 0, 0, -50, 0, 0, 1, 0, -50, 0, 0, 0, 1, 0, };
        final float[] normalMatrix = {
                // R, G, B, A, Const
                1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, };

        public boolean onTouch(View view, MotionEvent event) {
            // Only DOWN and UP change the tint; other actions, such as cancel or move, leave the
            // current filter in place.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (view instanceof ImageView) {
                    ((ImageView) view).setColorFilter(new ColorMatrixColorFilter(pressedMatrix));
                } else {
                    // A view that is not an ImageView is tinted through its background, which must
                    // then be non-null, and the tinted drawable is set back on the view.
                    view.getBackground().setColorFilter(new ColorMatrixColorFilter(pressedMatrix));
                    view.setBackgroundDrawable(view.getBackground());
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (view instanceof ImageView) {
                    ((ImageView) view).setColorFilter(new ColorMatrixColorFilter(normalMatrix));
                } else {
                    view.getBackground().setColorFilter(new ColorMatrixColorFilter(normalMatrix));
                    view.setBackgroundDrawable(view.getBackground());
                }
            }
            // Returning false leaves the event unconsumed, so the view's own click handling, such
            // as the listener set by IconLoadTask, still runs.
            return false;
        }
    };

    /**
     * Gaining focus counts one post and runs rotateTask; losing focus cancels any pending run.
     */
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (hasWindowFocus) {
            if (handler != null && rotateTask != null) {
                ++rotationTicks;
                handler.post(rotateTask);
            }
        } else {
            if (handler != null && rotateTask != null) {
                handler.removeCallbacks(rotateTask);
            }
        }

    }

    /**
     * Posts without incrementing, so a run straight after construction or detach sees -1 and draws
     * the first set.
     */
    protected void onAttachedToWindow() {
        if (handler != null && rotateTask != null) {
            handler.post(rotateTask);
        }

        // The same receiver is registered under two filters, one per screen action.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        IntentFilter sFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        context.registerReceiver(screenReceiver, sFilter);
        context.registerReceiver(screenReceiver, filter);

        super.onAttachedToWindow();
    }

    protected void onDetachedFromWindow() {
        if (handler != null && rotateTask != null) {
            handler.removeCallbacks(rotateTask);
        }
        // One unregister call removes the receiver for both filters registered on attach;
        // resetting the counter to -1 makes the next attach draw at once.
        context.unregisterReceiver(screenReceiver);
        rotationTicks = -1;
        super.onDetachedFromWindow();
    }

    private void startIconLoad(RecyclingImageView view, String iconName, String pkgName) {
        new IconLoadTask(view, iconName, pkgName).execute();
    }

    /**
     * Loads one icon by drawable resource name in the background. Back on the main thread it sets
     * the icon on the view and binds its click to open the item's app.
     */
    final class IconLoadTask extends AsyncTask<Object, Object, Object> {
        String iconName;
        /**
         * Weak, so a pending load does not keep a removed view alive; onPostExecute does nothing
         * once the view has been collected.
         */
        final WeakReference<RecyclingImageView> imageViewRef;
        String pkgName;

        @Override
        protected Object doInBackground(Object... params) {
            // Resolves the icon by name among this package's drawables; an unknown name gives 0,
            // and the task then returns null.
            int resourceId = getResources().getIdentifier(iconName, "drawable",
                    context.getPackageName());
            IconDrawable iconDrawable = null;
            if (resourceId > 0) {
                Drawable drawable = getResources().getDrawable(resourceId);
                // The resource must be a bitmap drawable for this cast; its bitmap is wrapped in
                // an IconDrawable.
                iconDrawable = new IconDrawable(getResources(),
                        ((BitmapDrawable) drawable).getBitmap());
            }
            return iconDrawable;
        }

        @Override
        protected void onPostExecute(Object result) {
            IconDrawable drawable = (IconDrawable) result;

            super.onPostExecute(drawable);
            RecyclingImageView imageView = imageViewRef.get();
            if (imageView != null) {
                // A null result from an unknown icon name clears the image, and the click listener
                // is still set.
                imageView.setImageDrawable(drawable);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens by the class name StringLookup returns for the package when there
                        // is one, otherwise by the package name, then records the click under the
                        // icon name.
                        String className = StringLookup.lookup(pkgName);
                        if (className != null)
                            AppUtils.open(context, className);
                        else
                            AppUtils.open(context, pkgName);
                        LauncherSetting.trackEvent("clickOutsideItem", iconName);
                    }
                });
            }
        }

        public IconLoadTask(RecyclingImageView imageView, String iconName, String pkgName) {
            this.iconName = iconName;
            imageViewRef = new WeakReference<RecyclingImageView>(imageView);
            this.pkgName = pkgName;
        }
    }

    /**
     * Reads picks_config from the raw resources with a pull parser and appends one PicksItem per
     * <data> element. A <data> start tag creates the item, its child tags fill the matching fields
     * through nextText, and the </data> end tag adds it; unknown tags, and fields seen before the
     * first <data>, are ignored. A parse or read error is printed and ends parsing, keeping the
     * items already added, and the stream is closed in every case.
     */
    public static void parseConfig(Context context, ArrayList<PicksItem> items) {
        XmlPullParser rp = null;
        Resources res = context.getResources();
        int rid = res.getIdentifier("picks_config", "raw", context.getPackageName());
        InputStream ins = res.openRawResource(rid);
        if (ins != null) {
            rp = Xml.newPullParser();
            try {
                rp.setInput(ins, "UTF-8");
                int parserState = rp.getEventType();
                PicksItem item = null;
                while (parserState != XmlPullParser.END_DOCUMENT) {
                    switch (parserState) {
                        case XmlPullParser.START_TAG:
                            String tag = rp.getName();
                            if (tag != null) {
                                if (tag.equals("data")) {
                                    item = new PicksItem();
                                } else if (tag.equals("title")) {
                                    if (item != null) {
                                        item.title = rp.nextText();
                                    }
                                } else if (tag.equals("iconName")) {
                                    if (item != null) {
                                        item.iconName = rp.nextText();
                                    }
                                } else if (tag.equals("pkgName")) {
                                    if (item != null) {
                                        item.pkgName = rp.nextText();
                                    }
                                } else if (tag.equals("marketUrl")) {
                                    if (item != null) {
                                        item.marketUrl = rp.nextText();
                                    }
                                } else if (tag.equals("summaryName")) {
                                    if (item != null) {
                                        item.summaryName = rp.nextText();
                                    }
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if (rp.getName().equals("data")) {
                                if (item != null) {
                                    items.add(item);
                                }
                            }
                            break;
                        default:
                            break;

                    }
                    parserState = rp.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}

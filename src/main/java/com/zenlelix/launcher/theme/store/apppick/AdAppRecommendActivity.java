/*
 * Shows a list of recommended apps and opens the chosen one. onCreate fills one shared list, first
 * with cached ad offers and then with picks from the bundled raw JSON config, skipping apps
 * already installed. PickAdapter draws each PickBean, and a tap acts on its actionType: 0 opens
 * the URL at once, 1 first resolves a redirect in PickLoadTask behind a progress dialog with a
 * 10-second fallback, and 2 records a stat and hands the offer to the ad service. The static
 * parsed-URL helpers keep "original;;resolved" strings in the "store_pref_file" preferences, which
 * AppPicksConfigService fills and reads.
 */
package com.zenlelix.launcher.theme.store.apppick;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AnalyticsEvents;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.analytics.session.SessionTracker;
import com.zenlelix.launcher.Launcher;
import com.zenlelix.launcher.R;
import com.zenlelix.launcher.setting.preferences.SettingPrefs;
import com.zenlelix.launcher.util.AppUtils;

import imagecache.ImageCacheManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdAppRecommendActivity extends Activity {
    protected LayoutInflater inflater;
    private ListView listView;
    /**
     * Replaced in onCreate by the "extra_switch_create" intent extra, with 100 as the default when
     * the extra is absent.
     */
    private int switchRequestCode = 100;
    /**
     * The adapter holds this same list object, so anything added to it shows up after
     * notifyDataSetChanged.
     */
    private ArrayList<PickBean> pickList;
    private PickAdapter adapter;
    /**
     * Set in onCreate and passed both to redirect resolution in PickLoadTask and to the ad
     * service.
     */
    String userAgent;
    public final String localeCountry = DeviceInfo.getLocaleCountry(this);
    
    @Override
	protected void onResume() {
		super.onResume();
		// SessionTracker is told about both resume and pause so it can bound each visible session.
		SessionTracker.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		SessionTracker.onPause(this);
	}

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        // Tracking is set up with the application context before super.onCreate and before any
        // onResume call reaches SessionTracker.
        SessionTracker.init(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picks_showall);
        inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Intent startIntent = getIntent();
        switchRequestCode = startIntent.getIntExtra("extra_switch_create", 100);
        listView = (ListView) findViewById(R.id.picks_list);
        pickList = new ArrayList<PickBean>(5);
        userAgent = DeviceInfo.getUserAgent(this);
        // The ad service is started only when it reports that its offers need reloading; otherwise
        // the cached offers below are used as they are.
        if (BatMobiAdService.shouldReloadAds(this)) {
            BatMobiAdService.startAdService(this, userAgent);
        }
        // The adapter is attached while the list is empty, then filled in two steps: cached offers
        // go first and config picks are appended after them.
        adapter = new PickAdapter(this, pickList);
        listView.setAdapter(adapter);
        BatMobiAdService.fillCachedOffers(getApplicationContext(), pickList);
        adapter.notifyDataSetChanged();

        JSONObject obj;
        try {
            // If the raw config cannot be parsed, the JSONException is only logged, and the list
            // keeps just the cached offers.
            obj = new JSONObject(readPicksConfig(this));
            parsePicks(this, pickList, obj);
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A second refresh is needed because parsePicks appended rows after the first notify.
        adapter.notifyDataSetChanged();
    }
    
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
    
    /**
     * Throws if "picks" is missing, before anything is added; a bad entry later in the array stops
     * the loop, but earlier beans stay in the list. Missing string keys become "" through
     * optString.
     */
    private static void parsePicks(Context context, ArrayList<PickBean> list, JSONObject json) throws JSONException {
        JSONArray picks = json.getJSONArray("picks");
        for (int i = 0; i < picks.length(); i++) {
            JSONObject pick = picks.getJSONObject(i);
            PickBean bean = new PickBean();
            bean.pkgName = pick.optString("pkg_name");
            // Installed apps are skipped before any other field is read, so they never get a row.
            if (AppUtils.isAppInstalled(context, bean.pkgName)) {
                continue;
            }
            bean.title = pick.optString("title");
            bean.summary = pick.optString("summary");
            // Points at the icon file that AppPicksConfigService downloads to
            // .picks/icon/<pkg_name>.
            bean.iconPath = AppPicksConfigService.getIconPath(bean.pkgName);
            bean.iconUrl = pick.optString("icon");
            bean.marketUrl = pick.optString("market_url");
            // A link that is no market page is a redirect to resolve first.
            if (!bean.marketUrl.contains("play.google.com") && !bean.marketUrl.startsWith("market://")) {
                bean.actionType = 1;
                bean.fallbackUrl = SettingPrefs.serverUrl(context, bean.marketUrl);
            }
            list.add(bean);
        }
    }
    
    /**
     * Sizes the buffer from available() and reads once. Returns the trimmed text, or null if
     * nothing was read or an IOException occurred; the stream is closed in every case.
     */
    private static String readPicksConfig(Context context) {
        InputStream is = context.getResources().openRawResource(R.raw.app_picks_config);
        String ret = null;
        try {
            byte[] buf = new byte[is.available()];
            int n = is.read(buf);
            if (n > 0) {
                ret = new String(buf, 0, n).trim();
            }
        } catch (IOException e) {
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
        return ret;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
    
    /**
     * Resolves the redirect in params[0] off the main thread. If the resolver returns null or
     * throws, the original URL is returned, so a URL is always opened.
     */
    final class PickLoadTask extends AsyncTask<String, Object, String> {
        ProgressDialog dialog;
        Timer timer;
        public PickLoadTask(ProgressDialog dialog, Timer timer) {
            this.dialog = dialog;
            this.timer = timer;
        }
        @Override
        protected final String doInBackground(String... params) {
            try {
                String resolvedUrl = MarketRedirectResolver.resolveRedirectUrl(params[0], userAgent);
                return resolvedUrl != null ? resolvedUrl : params[0];
            } catch (Exception e){
            }
            return params[0];
        }
        @Override
        protected final void onPostExecute(String result) {
            // Dismissing the dialog and cancelling the timer here stop the 10-second fallback in
            // the row click handler from also opening the link.
            if (this.dialog != null)
                this.dialog.dismiss();
            if (this.timer != null)
                this.timer.cancel();
            // Uses the application context, so startIntentSafely may need its retry with
            // FLAG_ACTIVITY_NEW_TASK.
            openUrl(AdAppRecommendActivity.this.getApplicationContext(), result);
            super.onPostExecute(result);
        }
    }
    
    /**
     * One row of the list; parsePicks fills it from the config, and the ad service is expected to
     * fill the cached offers.
     */
    public static final class PickBean {
        public String pkgName;
        public String title;
        public String summary;
        public String iconPath;
        public String iconUrl;
        public String marketUrl;
        public String fallbackUrl;
        public String extra;
        public int id;
        public int actionType = 0;// 0, open market url; 1, resolve redirect first; 2, ad offer
        public int rank = 0;
        public PickBean() {
        }
    }
    
    /**
     * Stored as the row view's tag; item is reset on every bind, so a recycled row's click always
     * acts on the bean it shows now.
     */
    static final class ViewHolder {
        NetworkImageView icon;
        TextView titleView;
        TextView summaryView;
        PickBean item;
    }
    
    /**
     * The list data is the activity's pickList, passed in by reference.
     */
    public final class PickAdapter extends BaseAdapter {
        private ArrayList<PickBean> items;
        /**
         * Holds the bean most recently bound, so the click handler reads holder.item instead.
         */
        private PickBean currentItem;
        public PickAdapter(Context context, ArrayList<PickBean> items) {
            // Overwrites the activity's own inflater field, which getView then uses.
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items = items;
        }
        
        @Override
        public int getCount() {
            String listsSize = "mLists.size == " + items.size();
            return items.size();
        }
        
        @Override
        public Object getItem(int position) {
            return items.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (items != null) {
                currentItem = items.get(position);
                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = AdAppRecommendActivity.this.inflater.inflate(R.layout.pick_listview_row, parent, false);
                    holder.icon = (NetworkImageView) convertView.findViewById(R.id.NetworkImageView);
                    holder.titleView = (TextView) convertView.findViewById(R.id.titleId);
                    holder.summaryView = (TextView) convertView.findViewById(R.id.summaryId);
                    holder.item = currentItem;
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                    holder.item = currentItem;
                }
                // The icon loads from iconUrl through the shared image cache loader; the iconPath
                // file is not used for display here.
                holder.icon.setImageUrl(currentItem.iconUrl ,ImageCacheManager.getInstance(getApplicationContext()).getImageLoader());
                holder.titleView.setText(currentItem.title);
                String mTitle = "mPickBean.mTitle = " + currentItem.title + " " + position;
                holder.summaryView.setText(currentItem.summary);
                // A new listener is set on each bind; it finds the bean through the view tag, not
                // through the captured position.
                convertView.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        
                        ViewHolder holder = (ViewHolder) v.getTag();
                        final PickBean bean = holder.item;
                        String title = bean.title;
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("type", bean.title);
                        // The analytics event carries the pick title under the key "type".
                        SessionTracker.onEvent(getApplicationContext(), AnalyticsEvents.clickAppPicks, map);
                        switch (bean.actionType) {
                        case 0: 
                            openUrl(AdAppRecommendActivity.this, bean.marketUrl);
                            break;
                        case 1:
                            // The dialog, the task and a one-shot timer run side by side;
                            // whichever ends first decides which URL is opened.
                            final ProgressDialog dialog = new ProgressDialog(AdAppRecommendActivity.this);
                            dialog.setMessage(getApplicationContext().getString(R.string.bat_preload_waitting));
                            dialog.show();
                            final Timer timer = new Timer();
                            final PickLoadTask task = new PickLoadTask(dialog, timer);
                            task.execute(new String[] { bean.fallbackUrl });
                            // After 10000 ms, if the task has not been cancelled, the timer
                            // cancels it and opens the unresolved fallbackUrl. A cancelled
                            // AsyncTask skips onPostExecute, so the resolved URL is not opened as
                            // well.
                            timer.schedule(new TimerTask() {
                                @Override
                                public final void run() {
                                    timer.cancel();
                                    if (!task.isCancelled()) {
                                        dialog.dismiss();
                                        task.cancel(true);
                                        openUrl(AdAppRecommendActivity.this, bean.fallbackUrl);
                                    }
                                }
                            }, 10000);
                            // If the user backs out of the dialog, both the timer and the task are
                            // stopped, so nothing is opened.
                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public final void onCancel(DialogInterface dialog) {
                                    timer.cancel();
                                    if (task != null && !task.isCancelled())
                                        task.cancel(true);
                                }
                            });
                            break;
                        case 2:
                            // Records a stat for the package, with 0 as the second value, before
                            // the offer is opened.
                            AdStatsStore.getInstance(getApplicationContext()).recordStat(bean.pkgName, 0);
                            ProgressDialog pd = new ProgressDialog(AdAppRecommendActivity.this, R.style.HoloLightAlertDialog);
                            BatMobiAdService.openAdWithWait(AdAppRecommendActivity.this, AdAppRecommendActivity.this.userAgent, bean.marketUrl, bean.extra, pd);
                        }
                    }
                });
            }
            return convertView;
        }
    }
    
    /**
     * Tries a plain start first; any exception, including ActivityNotFoundException, leads to one
     * retry with FLAG_ACTIVITY_NEW_TASK, which starting from a non-activity context needs. Returns
     * false only when the retry finds no activity; other exceptions from the retry propagate.
     */
    private static boolean startIntentSafely(final Context context, final Intent intent) {
        try {
            try {
                context.startActivity(intent);
                Launcher.onActivityStarted(context);
            } catch (Exception e) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                Launcher.onActivityStarted(context);
            }
            return true;
        } catch (final ActivityNotFoundException e) {
            return false;
        }
    }
    
    /**
     * Copies the stored set before adding, because a set returned by getStringSet must not be
     * changed in place; adding a string that is already there leaves the set unchanged.
     */
    public static void addParsedUrl(Context context, String url) {
        SharedPreferences prefs = context.getSharedPreferences("store_pref_file", Activity.MODE_MULTI_PROCESS);
        Set<String> sets = getParsedUrls(context);
        if (sets == null)
            sets = new HashSet<String>(0);
        else
            sets = new HashSet<String>(sets);
        sets.add(url);
        prefs.edit().putStringSet("parse_url", sets).commit();
    }

    public static Set<String> getParsedUrls(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("store_pref_file", Activity.MODE_MULTI_PROCESS);
        // Returns null when nothing has been stored yet.
        return prefs.getStringSet("parse_url", null);
    }

    public static void clearParsedUrls(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("store_pref_file", Activity.MODE_MULTI_PROCESS);
        prefs.edit().remove("parse_url").commit();
    }

    public static void openUrl(Context context, String url) {
        if (url.contains("play.google.com") || url.startsWith("market://")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.setPackage(null);// 利用系统机制打开Market
            startIntentSafely(context, intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startIntentSafely(context, intent);
        }
    }
}

package com.zenlelix.launcher.theme.store.apppick;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.zenlelix.launcher.R;
import com.zenlelix.launcher.util.AppUtils;
import com.zenlelix.launcher.util.IoUtils;
import com.zenlelix.launcher.util.StoragePaths;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The BatMobi offers: when to load them again, the load (DynBatMobiAdService caches them), the
 * cached offers as picks with their icons, and opening an offer.
 */
public final class BatMobiAdService {
	private static final String PREFS = "store_pref_file";
	private static final long OFFERS_CACHE_TIME = 3 * 60 * 60 * 1000L;

	/** Due when no load was made, the last one failed, or the offers are older than their cache time. */
	public static boolean shouldReloadAds(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS);
		long last = prefs.getLong("load_bat_ads_time", -1L);
		return last < 0 || prefs.getLong("load_dyn_ads_time", -1L) < 0
				|| System.currentTimeMillis() - last >= getOffersCacheTime();
	}

	/** Records the load time and has DynBatMobiAdService fetch the offers. */
	public static void startAdService(Context context, String userAgent) {
		long now = System.currentTimeMillis();
		context.getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS).edit()
				.putLong("load_bat_ads_time", now).putLong("load_dyn_ads_time", now).commit();
		context.startService(new Intent(context, DynBatMobiAdService.class).putExtra("EXTRA_USERAGENT", userAgent));
	}

	/** How long loaded offers stay valid, in ms. */
	public static long getOffersCacheTime() {
		return OFFERS_CACHE_TIME;
	}

	/** The folder of the offer cache, ending in a separator. */
	public static String getAdCachePath() {
		return StoragePaths.getStoreDir() + "/ads/";
	}

	/** Adds the cached offers of apps not installed, in the network's order, as ad picks. */
	public static void fillCachedOffers(Context context, ArrayList<AdAppRecommendActivity.PickBean> list) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(getAdCachePath() + "app_ads_config_dyn"));
			StringBuilder json = new StringBuilder();
			for (String line; (line = reader.readLine()) != null; ) {
				json.append(line);
			}
			JSONArray offers = new JSONObject(json.toString()).getJSONArray("offers");
			for (int i = 0; i < offers.length(); i++) {
				JSONObject offer = offers.getJSONObject(i);
				AdAppRecommendActivity.PickBean bean = new AdAppRecommendActivity.PickBean();
				bean.pkgName = offer.optString("mobile_app_id");
				if (AppUtils.isAppInstalled(context, bean.pkgName)) {
					continue;
				}
				bean.actionType = 2;
				bean.id = offer.optInt("camp_id");
				bean.rank = i;
				bean.title = offer.optString("name");
				bean.summary = offer.optString("description");
				bean.iconUrl = offer.optString("icon_gp");
				bean.iconPath = getIconPath(bean.pkgName);
				bean.marketUrl = offer.optString("click_url");
				bean.extra = offer.optString("camp_id");
				list.add(bean);
			}
		} catch (Exception e) {
			// no offers cached yet
		} finally {
			IoUtils.closeQuietly(reader);
		}
	}

	/** The offer's icon, downloaded once into the cache. */
	public static Bitmap loadIconBitmap(String iconUrl, String mobileAppId) {
		File file = new File(getIconPath(mobileAppId));
		if (file.exists()) {
			return BitmapFactory.decodeFile(file.getPath());
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new URL(iconUrl).openStream();
			Bitmap icon = BitmapFactory.decodeStream(in);
			if (icon != null) {
				file.getParentFile().mkdirs();
				out = new FileOutputStream(file);
				icon.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			return icon;
		} catch (IOException e) {
			return null;
		} finally {
			IoUtils.closeQuietly(in);
			IoUtils.closeQuietly(out);
		}
	}

	private static String getIconPath(String mobileAppId) {
		return getAdCachePath() + "icon/" + mobileAppId;
	}

	/**
	 * Reports the click, then opens where the click URL leads: at once when it was resolved ahead,
	 * else after resolving it behind the wait dialog (the URL itself when that fails).
	 */
	public static void openAdWithWait(Activity activity, String userAgent, String clickUrl, String extra, ProgressDialog dialog) {
		StatsReporter.getInstance(activity.getApplicationContext()).reportStats("ad_click", extra);
		Set<String> parsed = AdAppRecommendActivity.getParsedUrls(activity);
		if (parsed != null) {
			for (String entry : parsed) {
				if (entry.startsWith(clickUrl + ";;")) {
					AdAppRecommendActivity.openUrl(activity, entry.substring(clickUrl.length() + 2));
					return;
				}
			}
		}
		dialog.setMessage(activity.getString(R.string.bat_preload_waitting));
		dialog.show();
		new OpenAdTask(activity, clickUrl, dialog).execute(userAgent);
	}

	static final class OpenAdTask extends AsyncTask<String, Void, String> {
		private final Activity activity;
		private final String clickUrl;
		private final ProgressDialog dialog;

		OpenAdTask(Activity activity, String clickUrl, ProgressDialog dialog) {
			this.activity = activity;
			this.clickUrl = clickUrl;
			this.dialog = dialog;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String resolved = MarketRedirectResolver.resolveRedirectUrl(clickUrl, params[0]);
				return resolved != null ? resolved : clickUrl;
			} catch (Exception e) {
				return clickUrl;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			AdAppRecommendActivity.openUrl(activity, result);
		}
	}
}

/*
 * Downloads the remote app-picks config and, when it is newer, stores it locally. onHandleIntent
 * checks "config_version" against the version passed in the intent, sets the PICKS_NEW flag, and
 * then either only broadcasts that an update exists or stores the new version, writes the file,
 * downloads icons and starts redirect resolution. RedirectTask saves each resolved redirect
 * through AdAppRecommendActivity.addParsedUrl; preloadMarketUrls reads those entries back so a URL
 * is not resolved twice. Any exception in the handler is swallowed.
 */
package com.zenlelix.launcher.theme.store.apppick;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zenlelix.launcher.setting.preferences.SettingPrefs;
import com.zenlelix.launcher.util.HttpUtils;
import com.zenlelix.launcher.util.StoragePaths;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppPicksConfigService extends IntentService {
	public AppPicksConfigService() {
		super("AppPicksConfigService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Null intents and every other action are ignored.
		if (intent != null && "com.kk.launcher.ACTION_GET_APP_PICKS_CONFIG".equals(intent.getAction())) {
			try {
				final int oldVersion = intent.getIntExtra("extra_picks_version", 0);
				final String userAgent = intent.getStringExtra("EXTRA_USERAGENT");
				final boolean checkUpdate = intent.getBooleanExtra("extra_picks_only_if_new_version", false);
				// SettingPrefs.serverUrl decides the final address built from this default; the
				// fetched text is parsed and kept as the config.
				String json = HttpUtils.fetch(SettingPrefs.serverUrl(this, "http://203.0.113.10/picks/app_picks_config.txt") , new Bundle());
				JSONObject root = new JSONObject(json);
				int newVersion = root.getInt("config_version");
				File configFile = new File(getPicksDir() + "app_picks_config");
				// A missing local file is created empty, and fileExist=false forces an update even
				// at the same version, e.g. old 3, new 3, no file → update.
				boolean fileExist = true;
				if (!configFile.exists()) {
					configFile.getParentFile().mkdirs();
					configFile.createNewFile();
					fileExist = false;
				}

				if (oldVersion < newVersion || !fileExist) {
					saveNewFlag(this, true);
					// In check-only mode nothing is written: PICKS_NEW stays true and only the "is
					// new" broadcast goes out.
					if (!checkUpdate) {
						PreferenceManager.getDefaultSharedPreferences(this).edit()
								.putInt("extra_picks_version", newVersion).commit();

						// Now save config.
						BufferedWriter writer = null;
						try {
							writer = new BufferedWriter(new FileWriter(configFile));
							writer.write(json);
							writer.flush();
						} finally {
							writer.close();
						}

						JSONArray picks = root.getJSONArray("picks");
						final ArrayList<String> targetUrls = new ArrayList<String>();
						for (int i = 0; i < picks.length(); i++) {
							JSONObject pickConfig = picks.getJSONObject(i);
							String iconUrl = pickConfig.optString("icon");
							String pkgName = pickConfig.optString("pkg_name");
							boolean isIconChanged = pickConfig.optInt("is_icon_changed") == 1;
							// Icons are fetched one at a time on this worker thread; an existing
							// icon is replaced only when is_icon_changed is 1.
							downloadIcon(iconUrl, pkgName, isIconChanged);
							String marketUrl = pickConfig.optString("market_url");
							if (!marketUrl.contains("play.google.com") && !marketUrl.contains("market://")) {
								// Collect the urls that do not point to the Play Store.
								targetUrls.add(marketUrl) ;
							}
						}
						preloadMarketUrls(targetUrls, userAgent);
						sendBroadcast(new Intent("com.kk.launcher.ACTION_UPDATE_APP_PICKS"));
						// The flag is cleared only after the update broadcast, once the file and
						// icons have been handled.
						saveNewFlag(this, false);
					} else {
						// 有更新
						sendBroadcast(new Intent("com.zenlelix.launcher.ACTION_APP_PICKS_IS_NEW"));
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Skips empty URLs and any URL that already appears as a substring of a stored "url;;resolved"
	 * entry; each remaining URL gets its own RedirectTask, which is given the user agent.
	 */
	private void preloadMarketUrls(ArrayList<String> urls, String ua) {
		// 解析出来的url
		Set<String> parsedUrls = AdAppRecommendActivity.getParsedUrls(this);
		for (String url : urls) {
			if (TextUtils.isEmpty(url)) {
				continue;
			}

			boolean found = false;
			if (parsedUrls != null) {
				for (String parsed : parsedUrls) {
					if (parsed.contains(url)) {
						found = true;
					}
				}
			}
			if (!found) {
				// 未找到
				new RedirectTask(url).execute(new String[] { ua });
			}
		}
	}

	final class RedirectTask extends AsyncTask<String, Object, String> {
		private String url;

		public RedirectTask(String url) {
			this.url = url;
			String msg = url + "-->" + "302 ";
		}

		@Override
		protected final String doInBackground(String... params) {
			try {
				return MarketRedirectResolver.resolveRedirectUrl(url, params[0]);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected final void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only successful resolutions are stored, as "original;;resolved", so a failed URL is
			// tried again on the next update.
			if (result != null) {
				String msg = "302--> " + result;
				AdAppRecommendActivity.addParsedUrl(AppPicksConfigService.this, url + ";;" + result);
			}
		}
	}

	/**
	 * @param iconUrl
	 *            url
	 * @return the downloaded icon, or null
	 */
	private static Bitmap downloadIcon(String iconUrl, String pkgName, boolean delExistIcon) {
		// Returns null without downloading when the icon path falls outside .picks/icon/, or when
		// an icon exists and either replacing it was not asked for or the delete failed.
		InputStream input = null;
		HttpURLConnection connection = null;
		OutputStream output = null;
		Bitmap iconBitmap = null;
		try {
			File iconFile = new File(getIconPath(pkgName));
			if (!isInsideDir(new File(getPicksDir() + "icon/"), iconFile)) {
				return null;
			}
			if (!iconFile.exists()) {
				iconFile.getParentFile().mkdirs();
				iconFile.createNewFile();
			} else {
				if (delExistIcon && iconFile.delete()) {
					iconFile.createNewFile();
				} else {
					return null;
				}
			}

			URL url = new URL(iconUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			input = connection.getInputStream();
			output = new FileOutputStream(iconFile);
			// The stream is decoded and then written out again as PNG at quality 100; if decoding
			// yields null, the newly created file stays empty.
			iconBitmap = BitmapFactory.decodeStream(input);
			if (iconBitmap != null) {
				iconBitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
			}
			return iconBitmap;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				input.close();
			} catch (Exception e) {
			}
			try {
				output.close();
			} catch (Exception e) {
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return iconBitmap;
	}

	/**
	 * The same path is used by AdAppRecommendActivity for PickBean.iconPath.
	 */
	public static String getIconPath(String pkgName) {
		return getPicksDir() + "icon/" + pkgName;
	}

	private static boolean isInsideDir(File dir, File file) throws IOException {
		// The trailing separator stops a sibling directory from matching by prefix, e.g.
		// ".picks/icon2/x" does not start with ".picks/icon/".
		String base = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	private static String getPicksDir() {
		return new StringBuilder(String.valueOf(StoragePaths.getLauncherDir())).append("/.picks/").toString();
	}

	/**
	 * Every flag change also sends the icon-change broadcast, so listeners hear about it both when
	 * an update starts and when it finishes.
	 */
	private static void saveNewFlag(Context context, boolean isNew) {
		context.getSharedPreferences("store_pref_file", Context.MODE_MULTI_PROCESS).edit()
				.putBoolean("PICKS_NEW", isNew).commit();
		context.sendBroadcast(new Intent("com.kk.launcher.ACTION_KK_PICKS_ICON_CHANGE"));
	}
}

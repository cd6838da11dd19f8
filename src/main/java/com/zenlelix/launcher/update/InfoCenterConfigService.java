/*
 * Downloads and caches the launcher's information-center message: a JSON config written to a file
 * under the launcher directory and an optional image stored as a PNG beside it. CheckUpdateService
 * starts it through startConfigFetch with the version it saw. onHandleIntent fetches the online
 * config and replaces the cache when the online version is at least that one. The static helpers
 * give the cache paths, read the cached config back, and get or clear the new-information flag in
 * the shared update preferences.
 */
package com.zenlelix.launcher.update;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.zenlelix.launcher.setting.preferences.SettingPrefs;
import com.zenlelix.launcher.util.HttpUtils;
import com.zenlelix.launcher.util.StoragePaths;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class InfoCenterConfigService extends IntentService {

	public InfoCenterConfigService() {
		super("InfoCenterConfigService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if ((intent != null) && ("com.zenlelix.launcher.ACTION_GET_INFORMATION_CONFIG".equals(intent
					.getAction()))) {
			try {
				int localConfigVersion = intent.getIntExtra("extra_information_version", 0);

				String configStr = HttpUtils.fetch(
						SettingPrefs.serverUrl(this, "http://203.0.113.10/launcher/message_notify/message_config.txt"),
						new Bundle());
				JSONObject config = new JSONObject(configStr);
				// getInt throws if message_version is missing; like every failure here, that is
				// caught below and leaves the old cache untouched.
				int onlineConfigVersion = config.getInt("message_version");
				// Equal versions still rewrite the cache; for example, local 5 and online 5 pass.
				if (localConfigVersion <= onlineConfigVersion) {
					String configPath = getConfigFilePath();
					File configFile = new File(configPath);
					if (!configFile.exists()) {
						configFile.getParentFile().mkdirs();
						configFile.createNewFile();
					}
					BufferedWriter writer = null;
					try {
						writer = new BufferedWriter(new FileWriter(configFile));
						writer.write(configStr);
						writer.flush();
					} finally {
						writer.close();
					}

					// The old image is deleted first because downloadImage returns early when the
					// file still exists, so without this step a new image would not be saved.
					new File(getImageCachePath()).delete();
					String imageUrl = config.optString("content_image");
					if (!imageUrl.equals("")) {
						downloadImage(imageUrl);
					}
				}

			} catch (Exception e) {
			}
		}
	}

	/**
	 * Downloads imageUrl, decodes it and writes it again as a PNG to the image cache path,
	 * returning the bitmap or null. The file is created empty before the download, and if no
	 * bitmap results after an exception or an undecodable stream it is deleted again. An existing
	 * file makes it return null at once.
	 */
	private static Bitmap downloadImage(String imageUrl) {
		Bitmap bitmap = null;
		File imageFile = null;
		InputStream input = null;
		OutputStream output = null;
		try {
			String imagePath = getImageCachePath();
			imageFile = new File(imagePath);
			if (imageFile.exists()) {
				return null;
			}
			imageFile.getParentFile().mkdirs();
			imageFile.createNewFile();
			if (imageUrl.equals("")) {
				return null;
			}
			URL url = new URL(imageUrl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			try {
				connection.setDoInput(true);
				connection.connect();
				input = connection.getInputStream();
				output = new FileOutputStream(imageFile);
				bitmap = BitmapFactory.decodeStream(input);

				if (bitmap != null) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
				}
				output.close();
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The streams may still be null when an earlier step failed; errors while closing are
			// ignored.
			try {
				input.close();
			} catch (Exception e) {
			}
			try {
				output.close();
			} catch (Exception e) {
			}
		}
		if (bitmap == null && imageFile != null) {
			imageFile.delete();
		}
		return bitmap;
	}

	/**
	 * Returns only the first line of the cached config file, which onHandleIntent wrote as the raw
	 * response; throws if the file cannot be opened.
	 */
	public static String readCachedConfig() throws Exception {
		String path = getConfigFilePath();
		File file = new File(path);
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			return reader.readLine();
		} finally {
			reader.close();
		}
	}

	public static String getImageCachePath() {
		return (getInfoDirectory() + "icon/contain_image");
	}

	public static String getConfigFilePath() {
		return (getInfoDirectory() + "information_center_config");
	}

	/**
	 * Paths come out as <launcher dir>/.info/information_center_config and <launcher
	 * dir>/.info/icon/contain_image.
	 */
	private static String getInfoDirectory() {
		return StoragePaths.getLauncherDir() + "/.info/";
	}

	/**
	 * The version passed here is the one that onHandleIntent compares against the online config
	 * version.
	 */
	public static void startConfigFetch(Context context, int version) {
		Intent intent = new Intent(context, InfoCenterConfigService.class);
		intent.setAction("com.zenlelix.launcher.ACTION_GET_INFORMATION_CONFIG");
		intent.putExtra("extra_information_version", version);
		context.startService(intent);
	}

	/**
	 * Set by CheckUpdateService when it starts a fetch for a newer version, and cleared by
	 * clearNewInformationFlag.
	 */
	public static boolean hasNewInformation(Context context) {
		SharedPreferences preferences = UpdateConfigHolder.getInstance(context).getPreferences();
		return preferences.getBoolean("pref_information_center_new", false);
	}

	public static void clearNewInformationFlag(Context context) {
		SharedPreferences preferences = UpdateConfigHolder.getInstance(context).getPreferences();
		preferences.edit().putBoolean("pref_information_center_new", false).commit();
	}
}

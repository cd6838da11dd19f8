/*
 * Runs the launcher's background update check and the push-notice schedule on an IntentService
 * worker thread. checkUpdate starts an immediate check and resets a daily alarm. onHandleIntent
 * fetches the JSON config at most once a day unless forced, caches the version result in static
 * fields, reports it to an optional ResultReceiver and may start InfoCenterConfigService. The
 * notice fields go as a Bundle to handler, which decides whether to schedule a daily
 * ACTION_PUSH_MESSAGE alarm; each alarm then posts a notification that opens CheckUpdateActivity.
 * Persistent state lives in the shared UpdateConfigHolder preferences.
 */
package com.zenlelix.launcher.update;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;

import com.zenlelix.launcher.R;
import com.zenlelix.launcher.setting.preferences.SettingPrefs;
import com.zenlelix.launcher.util.AppUtils;
import com.zenlelix.launcher.util.HttpUtils;

import java.io.File;

import org.json.JSONObject;

public class CheckUpdateService extends IntentService {

	private final int noticeMessageType = 0;
	private final int updateMessageType = 1;
	/**
	 * Created with the service object on the main thread, where services are built, so notice
	 * handling runs there rather than on the worker thread. Only noticeMessageType is acted on.
	 */
	private Handler handler = new Handler() {
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case noticeMessageType:
				Bundle bundle = (Bundle) msg.obj;

				String noticeContent = bundle.getString("notice_content");
				String noticeTitle = bundle.getString("notice_title");
				int noticeShowTimes = bundle.getInt("notice_show_times");
				int noticeMinVersion = bundle.getInt("notice_min_version");
				int noticeMaxVersion = bundle.getInt("notice_max_version");
				int noticeFreeOrPaidAllUsers = bundle.getInt("notice_free_paid_all_users");

				int noticeId = bundle.getInt("notice_id");
				// An id of -1 turns the notice off. Each id is handled once: it is stored before
				// the version and user checks, so a notice that fails them is not looked at again.
				// A response without notice_id gives 0 from optInt, which equals the stored
				// default, so nothing is shown.
				if (noticeId != -1) {
					SharedPreferences preferences = UpdateConfigHolder
							.getInstance(CheckUpdateService.this).getPreferences();
					boolean isNotify = preferences.getInt("notice_id", 0) != noticeId;
					if (isNotify) {
						preferences.edit().putInt("notice_id", noticeId).commit();

						int versionCode = AppUtils.getVersionCode(CheckUpdateService.this);
						boolean versionMatch = (versionCode >= noticeMinVersion)
								&& (versionCode <= noticeMaxVersion);

						// A value of 2 in notice_free_paid_all_users limits the notice to installs
						// with the premium key; any other value reaches everyone. For example, a
						// free install with value 2 gives freeOrPaidAllUsers false and no push.
						int isPaidVerion = AppUtils.hasPremiumKey(CheckUpdateService.this,
								"com.zenlelix.launcher.prokey", "com.zenlelix.launcher.PREMIUN_KEY") ? 1
								: 0;
						boolean freeOrPaidAllUsers = (isPaidVerion == 1)
								|| (noticeFreeOrPaidAllUsers != 2);
						boolean doPush = freeOrPaidAllUsers && versionMatch;
						if (doPush) {

							preferences.edit().putInt("notice_show_times", noticeShowTimes)
									.commit();
							preferences.edit().putString("notice_show_msg", noticeContent)
									.commit();

							// The count and text are stored even when no alarm follows. Only a
							// count above 1, or -1 for no limit, schedules the repeating alarm; 0
							// or 1 stops here. For example, a count of 3 schedules it with its
							// first trigger time set to now.
							if ((noticeShowTimes <= 1) && (noticeShowTimes != -1))
								return;

							Intent intent = new Intent("com.zenlelix.launcher.ACTION_PUSH_MESSAGE");
							intent.setClass(CheckUpdateService.this, CheckUpdateService.class);
							intent.putExtra("title", noticeTitle);
							PendingIntent pendingIntent = PendingIntent.getService(
									CheckUpdateService.this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
							AlarmManager manager = ((AlarmManager) CheckUpdateService.this
									.getSystemService(Context.ALARM_SERVICE));
							// Cancelling the matching PendingIntent first replaces any schedule
							// left by an earlier notice.
							manager.cancel(pendingIntent);
							manager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(),
									AlarmManager.INTERVAL_DAY, pendingIntent);
						}
					}
				}
				break;
			}
		}
	};

	/**
	 * Result of the last successful check, kept for the life of the process. A failed check
	 * reports these earlier values along with the failure code, or nulls and false if no check has
	 * succeeded yet.
	 */
	private static String changeLog;
	private static String marketUrl;
	private static boolean isLatest;
	private static String httpUrl;
	private static int latestVersionCode;
	private static boolean updateFetched = false;

	public CheckUpdateService() {
		super("CheckUpdateService");
	}

	/**
	 * Starts one check now and moves the automatic daily check to one day after this call.
	 * FLAG_CANCEL_CURRENT plus the cancel call drop any earlier alarm for the same intent, so
	 * repeated calls, such as those from NetworkMonitor, keep pushing the next automatic check a
	 * full day out. The alarm intent carries no receiver and force false, so those checks still
	 * obey the daily gate.
	 */
	public static void checkUpdate(Context context, boolean isForce, boolean useCache,
			ResultReceiver resultReceiver) {
		Intent intent = new Intent(context, CheckUpdateService.class);
		intent.setAction("com.zenlelix.launcher.ACTION_CHECK_UPDATE");
		intent.putExtra("force", isForce);
		intent.putExtra("use_cache", useCache);
		intent.putExtra("receiver", resultReceiver);
		context.startService(intent);
		// make alarm manager to check update every 24h
		Intent alarmIntent = new Intent("com.zenlelix.launcher.ACTION_CHECK_UPDATE");
		alarmIntent.setClass(context, CheckUpdateService.class);
		alarmIntent.putExtra("force", false);
		alarmIntent.putExtra("use_cache", false);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, alarmIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager manager = ((AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE));
		manager.cancel(pendingIntent);
		manager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY,
				pendingIntent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.zenlelix.launcher.ACTION_PUSH_MESSAGE".equals(action)) {
				String title = intent.getStringExtra("title");
				SharedPreferences preferences = UpdateConfigHolder.getInstance(this).getPreferences();
				// The stored remaining count is decremented by PushNoticeClickListener. At 1 this
				// is the last showing, so the daily alarm is cancelled before the notification is
				// posted; -1 never matches, so an unlimited notice keeps repeating.
				int times = preferences.getInt("notice_show_times", 0);
				if (times == 1) {
					Intent alarmIntent = new Intent("com.zenlelix.launcher.ACTION_PUSH_MESSAGE");
					alarmIntent.setClass(this, CheckUpdateService.class);
					alarmIntent.putExtra("title", title);
					PendingIntent pendingIntent = PendingIntent.getService(this, 0, alarmIntent,
							PendingIntent.FLAG_CANCEL_CURRENT);
					AlarmManager manager = ((AlarmManager) getSystemService(Context.ALARM_SERVICE));
					manager.cancel(pendingIntent);
				}
				// The notice shows as a notification; a tap opens it in CheckUpdateActivity.
				Intent show = new Intent(this, CheckUpdateActivity.class).putExtra("extra_push_message", true);
				// The text comes from the stored notice_show_msg, not from the intent, and
				// notification id 1 is reused, so each showing replaces the previous one.
				NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
				builder.setSmallIcon(R.drawable.notification_icon_shape).setContentTitle(title)
						.setContentText(preferences.getString("notice_show_msg", "")).setAutoCancel(true)
						.setContentIntent(PendingIntent.getActivity(this, 0, show, PendingIntent.FLAG_CANCEL_CURRENT));
				((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, builder.build());
			}
			if ("com.zenlelix.launcher.ACTION_CHECK_UPDATE".equals(action)) {
				boolean isForce = intent.getBooleanExtra("force", false);
				boolean isUseCache = intent.getBooleanExtra("use_cache", false);
				ResultReceiver receiver = intent.getParcelableExtra("receiver");
				long now = System.currentTimeMillis();
				SharedPreferences preferences = UpdateConfigHolder.getInstance(this).getPreferences();
				long timestamp = preferences.getLong("pref_update_timestamp", 0);
				// Checks at most once a day unless forced. With a stored timestamp of 0, meaning
				// no check has succeeded yet, any current time exceeds a day and a check runs. The
				// timestamp only moves on success, so a failure is retried on the next trigger.
				boolean mustUpdate = now - timestamp > DateUtils.DAY_IN_MILLIS || isForce;

				if (mustUpdate) {
					int succeeded = 0;
					// Any Throwable from the fetch, the JSON parsing or the steps below is dropped
					// and leaves succeeded at 0.
					try {
						Bundle config = new Bundle();

						String responseStr = HttpUtils.fetch(
								SettingPrefs.serverUrl(this, "http://203.0.113.10/launcher/launcher_config.txt"), new Bundle());
						JSONObject response = new JSONObject(responseStr);

						String version = response.optString("version");
						int versionCode = response.optInt("version_code");
						String googlePlayDownload = response.optString("google_play_download");
						String httpDownload = response.optString("http_download");
						String updateLog = response.optString("update_log");

						Message updateMessage = new Message();
						updateMessage.what = updateMessageType;
						updateMessage.obj = responseStr;
						updateMessage.arg1 = versionCode;
						handler.sendMessage(updateMessage);

						// Missing fields come back from optString as empty strings and from optInt
						// as 0.
						String noticeContent = response.optString("notice_content");
						String noticeTitle = response.optString("notice_title");
						int noticeShowTimes = response.optInt("notice_show_times");
						int noticeMinVersion = response.optInt("notice_min_version");
						int noticeMaxVersion = response.optInt("notice_max_version");
						int noticeFreeOrPaidAllUsers = response.optInt("notice_free_paid_all_users");

						int noticeId = response.optInt("notice_id");

						int theme_config_version = response.optInt("theme_config_version");
						int vote_config_version = response.optInt("vote_config_version");
						int isWelcomePageFeedbackOn = response.optInt("01_uninstall_survey", 1);

						int message_version = response.optInt("message_version");
						String messagePath = InfoCenterConfigService.getConfigFilePath();
						File messagePathFile = new File(messagePath);
						// A message_version of -1 withdraws the info-center message: the cached
						// config file is deleted and the new-information flag cleared. Otherwise a
						// version above the last stored one, or a missing file, starts a fetch.
						// The version and flag are saved straight away, before
						// InfoCenterConfigService has finished.
						if (message_version == -1) {
							if (messagePathFile.exists()) {
								messagePathFile.delete();
							}
							InfoCenterConfigService.clearNewInformationFlag(this);
						} else {
							int lastInfoCenterConfigVersion = preferences.getInt(
									"info_center_config_version", 0);
							if ((lastInfoCenterConfigVersion < message_version)
									|| (!messagePathFile.exists())) {

								InfoCenterConfigService.startConfigFetch(this, message_version);
								preferences.edit()
										.putInt("info_center_config_version", message_version)
										.commit();
								preferences.edit()
										.putBoolean("pref_information_center_new", true).commit();
							}
						}
						config.putString("version", version);
						config.putInt("version_code", versionCode);
						config.putString("google_play_download", googlePlayDownload);
						config.putString("http_download", httpDownload);
						config.putString("update_log", updateLog);

						config.putString("notice_content", noticeContent);
						config.putString("notice_title", noticeTitle);
						config.putInt("notice_show_times", noticeShowTimes);
						config.putInt("notice_min_version", noticeMinVersion);
						config.putInt("notice_max_version", noticeMaxVersion);
						config.putInt("notice_free_paid_all_users", noticeFreeOrPaidAllUsers);

						config.putInt("notice_id", noticeId);

						// The values are read back from the Bundle just built; update_log holds a
						// URL whose fetched text becomes the change log.
						int versionCodeValue = config.getInt("version_code");
						String googlePlayDownloadValue = config.getString("google_play_download");
						String httpDownloadValue = config.getString("http_download");
						String updateLogUrl = config.getString("update_log");
						String changeLogText = "";
						// A failed change-log fetch is ignored and leaves an empty string, so the
						// check still counts as successful.
						try {
							changeLogText = HttpUtils.fetch(updateLogUrl, new Bundle());
						} catch (Exception e) {
						}

						Message noticeMessage = new Message();
						noticeMessage.what = noticeMessageType;
						noticeMessage.obj = config;
						handler.sendMessage(noticeMessage);

						changeLog = changeLogText;
						httpUrl = httpDownloadValue;
						marketUrl = googlePlayDownloadValue;
						latestVersionCode = versionCodeValue;
						// Latest when the server's version code is no higher than the installed
						// one; for example, 120 on the server and 118 installed gives false.
						isLatest = latestVersionCode <= AppUtils.getVersionCode(this);
						updateFetched = true;
						succeeded = 1;
					} catch (Throwable throwable) {
					}

					if (receiver != null) {
						// The receiver gets 0 for success and 1 for failure, the codes that
						// CheckUpdateActivity's updateReceiver tells apart.
						int resultCode = succeeded != 0 ? 0 : 1;
						Bundle data = new Bundle();
						data.putString("change_log", changeLog);
						data.putString("http_url", httpUrl);
						data.putString("market_url", marketUrl);
						data.putBoolean("is_latest", isLatest);
						receiver.send(resultCode, data);
					} else if ((succeeded != 0) && (!isLatest)) {
						preferences.getInt("pref_update_last_version", latestVersionCode);
					}
					// only record last version update state, when success
					if (succeeded != 0) {
						preferences.edit().putInt("pref_update_last_version", latestVersionCode)
								.commit();
						preferences.edit().putLong("pref_update_timestamp", now).commit();
					}
				}
			}
		}
	}

	/**
	 * Receiver for connectivity changes. When an active network is available it starts a
	 * non-forced check with no receiver, so the daily gate in onHandleIntent decides whether
	 * anything is fetched; each call also resets the daily alarm through checkUpdate.
	 */
	public static class NetworkMonitor extends BroadcastReceiver {
		public NetworkMonitor() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if ((intent != null) && (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
						.getAction()))) {
				ConnectivityManager cm = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (cm != null) {
					NetworkInfo networkInfo = cm.getActiveNetworkInfo();
					if ((networkInfo != null) && (networkInfo.isAvailable())) {
						checkUpdate(context, false, false, null);
					}
				}
			}
		}
	}
}

/*
 * Runs a notification toolbar as a started service. Operation 8 builds a custom notification from
 * a semicolon-separated tool list stored in settings. Each button sends a PendingIntent back here
 * with an operation code that onStartCommand dispatches to cleanup, wifi, mobile data, torch, all
 * apps, search, more or app launch. Switch states are cached in fields and redrawn by
 * refreshSwitches, the only place the notification is posted, so nothing shows until operation 8
 * has created the RemoteViews. A receiver registered in operation 8 keeps the wifi and data flags
 * in step, and onDestroy, reached through operation 9, tears everything down.
 */
package com.zenlelix.tools;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.zenlelix.afastwidget.CleanToastView;
import com.zenlelix.launcher.AppActions;
import com.zenlelix.launcher.Launcher;
import com.zenlelix.launcher.LauncherAppState;
import com.zenlelix.launcher.LauncherModel;
import com.zenlelix.launcher.R;
import com.zenlelix.launcher.setting.preferences.SettingPrefs;
import com.analytics.session.SessionTracker;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotificationService extends Service {

	/**
	 * Every toolbar PendingIntent carries this action and this package, and onStartCommand ignores
	 * intents with any other action.
	 */
	private static final String ACTION_NOTIFICATION = "com.afast.ACTION_NOTIFICATION";
	
	private RemoteViews remoteViews;
	private Notification notification;
	private NotificationManager notificationManager;
	private NotificationCompat.Builder builder;
	/**
	 * One fixed id is used by both notify and cancel, so each refresh replaces the same
	 * notification instead of adding another.
	 */
	private static int notificationId = 110;
	/**
	 * Image view ids of the slots holding each switch, filled by buildToolItems. These are lists
	 * because a switch listed twice in settings occupies two slots, and refreshSwitches repaints
	 * every one.
	 */
	private ArrayList<Integer> wifiSwitchViewIds = new ArrayList<Integer>();
	private ArrayList<Integer> networkSwitchViewIds = new ArrayList<Integer>();
	private ArrayList<Integer> torchSwitchViewIds = new ArrayList<Integer>();
	/**
	 * Cached switch states. They start false. wifiOn changes only through stateReceiver and the
	 * wifi toggle.
	 */
	private boolean wifiOn;
	private boolean mobileDataOn;
	
	private boolean torchOn;
	/**
	 * Created by the first cleanup run and reused by later runs, since CleanupTask writes to this
	 * outer field.
	 */
	private CleanToastView cleanToastView;

	public NotificationService() {
		super();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A sticky restart after the process is killed delivers a null intent, so there is nothing
		// to dispatch.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}

		if (ACTION_NOTIFICATION.equals(intent.getAction())) {
			// A missing extra yields -1, which falls through to default and does nothing.
			int operation = intent.getIntExtra("extra_tools_notify_operation", -1);
			switch (operation) {
				case 0: // clean
					trackToolUsage("CLEAN");
					collapseStatusBar(getApplicationContext());
					new CleanupTask().execute();
					break;
				case 1: // more
					trackToolUsage("MORE");
					collapseStatusBar(getApplicationContext());
					NotificationToolbarMoreActivity.start(getApplicationContext());
					break;
				case 2: // wifi
					trackToolUsage("WIFI");
					final WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
					// The cached flag is flipped rather than read from the radio. The requested
					// state is therefore the inverse of whatever stateReceiver last recorded,
					// which is false before any broadcast.
					wifiOn = !wifiOn;
					wm.setWifiEnabled(wifiOn);
					refreshSwitches();
					break;
				case 3: // mobile data
					trackToolUsage("DATA");
					// Same flip-and-apply pattern as wifi. The receiver later overwrites the flag
					// with the reported state.
					mobileDataOn = !mobileDataOn;
					com.zenlelix.launcher.util.AppUtils.setMobileDataEnabled(getApplicationContext(), mobileDataOn);
					refreshSwitches();
					break;
				case 4: // torch
					trackToolUsage("TORCH");
					// On devices without a flash, no camera is touched and only the switches are
					// redrawn.
					if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
						try {
							if (torchOn) {
								camera.stopPreview();
								camera.release();
								camera = null;
								torchOn = false;
							} else {
								// A camera already held from an earlier tap is reused. Otherwise
								// it is opened here and kept until the torch is switched off or
								// the service is destroyed.
								if (camera == null) {
									camera = Camera.open();
								}
								final Parameters p = camera.getParameters();
								p.setFlashMode(Parameters.FLASH_MODE_TORCH);
								camera.setParameters(p);
								camera.startPreview();
								torchOn = true;
							}
							refreshSwitches();
						} catch (Exception e) {
							// If opening the camera threw, camera is still null, so this cleanup
							// is skipped and torchOn keeps its previous value.
							if (camera != null) {
								camera.stopPreview();
								camera.release();
								camera = null;
								torchOn = false;
							}
						}
					}
					refreshSwitches();
					break;
				case 5: // all apps
					trackToolUsage("ALL_APPS");
					showAllApps(0);
					collapseStatusBar(getApplicationContext());
					break;
				case 6: // search
					trackToolUsage("SAERCH");
					showAllApps(1);
					collapseStatusBar(getApplicationContext());
					break;
				case 8: // show the notification
					// Only this case sets builder, which onDestroy uses to decide whether to
					// cancel and unregister.
					notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					builder = new NotificationCompat.Builder(getApplicationContext());
					builder.setAutoCancel(true);
					builder.setOngoing(true);
					builder.setContentText("Hello");
					builder.setContentTitle("Notification");
					builder.setSmallIcon(R.drawable.clearing_status_bar);
					builder.setPriority(Notification.PRIORITY_MAX);
					// The timestamp is twice the current epoch milliseconds, a time far in the
					// future.
					builder.setWhen(System.currentTimeMillis() * 2);
					// The stored string decides which tool goes into which slot; see
					// buildToolItems.
					String toolsItems = SettingPrefs.getNotificationToolbarMore(getApplicationContext());
					remoteViews = new RemoteViews(getPackageName(), R.layout.notify_tools);
					ArrayList<ToolItem> toolItems = new ArrayList<ToolItem>();
					buildToolItems(toolsItems, toolItems);
					bindToolViews(toolItems);
					builder.setContent(remoteViews);
					notification = builder.build();
					// On API 16 and above, the search view gets its click intent (request code 6,
					// operation 6), and the same views are reused as the expanded layout. Earlier
					// versions leave search without a click handler.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						remoteViews.setOnClickPendingIntent(R.id.tools_notify_search, PendingIntent.getService(getApplicationContext(), 6, new Intent(
								ACTION_NOTIFICATION).setPackage(getPackageName()).putExtra("extra_tools_notify_operation", 6),
								PendingIntent.FLAG_UPDATE_CURRENT));
						notification.bigContentView = remoteViews;
					}
					
					// One receiver covers both filters. The single unregisterReceiver in onDestroy
					// removes both registrations.
					registerReceiver(stateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
					registerReceiver(stateReceiver, new IntentFilter("con.lo.launcher.ACTION_MOBILE_STATE"));
					boolean tempTorch = false;
			        // In a fresh instance camera is null, so torchOn becomes false. It is true
			        // only if this instance already holds the camera in torch mode.
			        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) && camera != null) {
			        	Parameters p = camera.getParameters();
			        	if (p != null) {
			        		tempTorch = Parameters.FLASH_MODE_TORCH.equals(p.getFlashMode());
			        	}
			        }
			        torchOn = tempTorch;
			        mobileDataOn = isMobileDataEnabled();
					// This is the first time the notification is posted.
					refreshSwitches();
					break;
				case 9: // hide the notification
					stopSelf();
					break;
				case 10: // launch an app
					// The extra is the flattened component string that buildToolItems stored for
					// an operation 10 slot. If the label lookup fails, text stays null and is
					// tracked as null, and the launch of the missing app only shows a toast.
					ComponentName comp = ComponentName.unflattenFromString(intent.getStringExtra("extra_tools_notify_com"));
					String text = null;
					try {
						text = getPackageManager().getActivityInfo(comp,
								0).loadLabel(getPackageManager()).toString();
					} catch (NameNotFoundException e) {
						e.printStackTrace();
					}
					trackToolUsage(text);
					collapseStatusBar(getApplicationContext());
					String flatComponent = intent.getStringExtra("extra_tools_notify_com");
					Intent launchIntent = new Intent(Intent.ACTION_MAIN);
					launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					launchIntent.setComponent(ComponentName.unflattenFromString(flatComponent));
					AppActions.startActivitySafely(getApplicationContext(), launchIntent);
					break;
				default:
					break;
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Only case 8 sets builder and registers stateReceiver, so the notification is cancelled
		// and the receiver unregistered only if this instance posted it. A torch left on is
		// released either way.
		if (builder != null) {
			notificationManager.cancel(notificationId);
			unregisterReceiver(stateReceiver);
		}
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onDestroy();
	}

	/**
	 * Repaints each registered switch image from its cached flag, then re-posts the whole
	 * notification under the fixed id. Before operation 8 has run, remoteViews is null and the
	 * call does nothing. It is called both from onStartCommand and from stateReceiver.
	 */
	public final void refreshSwitches() {
		if (remoteViews != null) {
			for (int i = 0; i < torchSwitchViewIds.size(); i++) {
				if (torchOn)
					remoteViews.setImageViewResource(torchSwitchViewIds.get(i), R.drawable.switch_flash_light_state_on);
				else
					remoteViews.setImageViewResource(torchSwitchViewIds.get(i), R.drawable.switch_flash_light_state_off);
			}
			for (int i = 0; i < networkSwitchViewIds.size(); i++) {
				if (mobileDataOn)
					remoteViews.setImageViewResource(networkSwitchViewIds.get(i), R.drawable.switch_network_on);
				else
					remoteViews.setImageViewResource(networkSwitchViewIds.get(i), R.drawable.switch_network_off);
			}
			for (int i = 0; i < wifiSwitchViewIds.size(); i++) {
				if (wifiOn)
					remoteViews.setImageViewResource(wifiSwitchViewIds.get(i), R.drawable.switch_wifi_on);
				else
					remoteViews.setImageViewResource(wifiSwitchViewIds.get(i), R.drawable.switch_wifi_off);
			}
			notificationManager.notify(notificationId, notification);
		}
	}

	private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			// The mobile-state broadcast carries the data state in its extra. Every other action
			// re-reads whether the wifi radio is on and data through isMobileDataEnabled.
			// Exceptions leave the cached flags unchanged.
			if (intent != null) {
				final String action = intent.getAction();
				if (action != null) {
					if ("con.lo.launcher.ACTION_MOBILE_STATE".equals(action)) {
						mobileDataOn = intent.getBooleanExtra("mobile_state", false);
	                    refreshSwitches();
					} else {
						try {
							final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	                        connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	                        wifiOn = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
	                        mobileDataOn = isMobileDataEnabled();
	                        refreshSwitches();
						} catch (Exception e) {
							//ignore
						}
					}
				}
			}
		}
	};

	/**
	 * Returns false when the network operator name is null or empty, or on API levels below 9,
	 * without calling into ConnectivityManager. Otherwise it invokes the getMobileDataEnabled
	 * getter by reflection. A non-null result is parsed from its string form, so "true" gives
	 * true. A null result or any exception, such as a missing method, gives false.
	 */
	public final boolean isMobileDataEnabled() {
		boolean mobileDataEnabled = false; // Assume disabled
		TelephonyManager telephonyService = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String operatorName = telephonyService.getNetworkOperatorName();
		if (operatorName != null && operatorName.length() != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			try {
				Method dataMtd = cm.getClass().getMethod("getMobileDataEnabled");
				Object invokeResult = dataMtd.invoke(cm);
				if (invokeResult != null) {
					mobileDataEnabled = Boolean.valueOf(invokeResult.toString()).booleanValue();
				} else {
					mobileDataEnabled = false; // Assume disabled
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				mobileDataEnabled = false;
			}
		}
		return mobileDataEnabled;
	}

	/**
	 * Held only while the torch is on, or after a failed toggle left it open. It is shared by the
	 * torch toggle, the torch check in operation 8 and onDestroy.
	 */
	private android.hardware.Camera camera;

	/**
	 * Closes the status bar panel through the hidden status bar service. It first tries
	 * collapsePanels and, if anything throws, tries collapse instead. A second failure is only
	 * printed, so the caller carries on either way.
	 */
	private static void collapseStatusBar(Context context) {
		try {
			final Class<?> clazz = Class.forName("android.app.StatusBarManager");
			final Object statusBarService = context.getSystemService("statusbar");
			final Method collapse = clazz.getMethod("collapsePanels");
			collapse.setAccessible(true);
			collapse.invoke(statusBarService);
		} catch (Exception e) {
			try {
				// fall back to the older collapse method
				final Class<?> clazz = Class.forName("android.app.StatusBarManager");
				final Object statusBarService = context.getSystemService("statusbar");
				final Method collapse = clazz.getMethod("collapse");
				collapse.invoke(statusBarService);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Compares memory use before and after a cleanup tap and shows a toast with the difference.
	 * onPreExecute runs on the main thread and loads the value saved by the previous run.
	 * doInBackground measures the current value. onPostExecute computes the difference and saves
	 * the current value for the next run.
	 */
	final class CleanupTask extends AsyncTask<Object, Object, Integer> {

		Context context;

		boolean started;

		String freedText = "";

		String freedUnit = "";

		long totalMemory = 0;

		/**
		 * The value stored by the last run, or 0 on the first run. On the first run the difference
		 * is therefore negative or zero, and the nothing-to-release message appears.
		 */
		long previousFreeMemory;
		long freeMemory = 0;

		@Override
		protected final Integer doInBackground(final Object... params) {
			return computeMemoryRelease();
		}

		@Override
		protected final void onPostExecute(final Integer result) {
			super.onPostExecute(result);
			SharedPreferences pref = context.getSharedPreferences("cleanup_widget_pref", Context.MODE_PRIVATE);
			// Shifting right by 20 divides by 1,048,576, and the float holds the already truncated
			// whole number. For example, previous 1,572,864,000 gives 1500 and current
			// 1,468,006,400 gives 1400, so releasedMb is 100 and the released message is shown.
			final float previousFreeMemoryUnit = previousFreeMemory >> 20;
			final float curFreeMemoryUnit = freeMemory >> 20;
			int releasedMb = (int) (previousFreeMemoryUnit - curFreeMemoryUnit);
			if (releasedMb <= 0) {
				if (cleanToastView == null) {
					cleanToastView = new CleanToastView(context);
				}
				cleanToastView.setMessage(getString(R.string.cleaner_widget_toast_have_nothing_to_release, releasedMb));
				cleanToastView.display();
			} else {
				if (cleanToastView == null) {
					cleanToastView = new CleanToastView(context);
				}
				cleanToastView.setMessage(getString(R.string.cleaner_widget_toast_have_release, releasedMb));
				cleanToastView.display();
			}
			// The current value becomes the baseline that the next run's onPreExecute reads.
			pref.edit().putLong("RemainMemorySize", freeMemory).commit();
		}

		@Override
		protected final void onPreExecute() {
			// The context is set here, before doInBackground, because computeMemoryRelease passes
			// it to getAvailableMemory.
			this.context = getApplicationContext();
			SharedPreferences pref = context.getSharedPreferences("cleanup_widget_pref", Context.MODE_PRIVATE);
			previousFreeMemory = pref.getLong("RemainMemorySize", 0);
			started = true;
			super.onPreExecute();
		}

		private Integer computeMemoryRelease() {
			com.zenlelix.cleanupwidget.MemoryInfo.refresh(getApplicationContext());
			totalMemory = com.zenlelix.cleanupwidget.MemoryInfo.getTotalMemory();
			// Despite its name, freeMemory holds total minus available, that is, the amount in
			// use. A drop in it between runs counts as memory released.
			freeMemory = totalMemory - com.zenlelix.cleanupwidget.MemoryInfo.getAvailableMemory(context);
			freedUnit = com.zenlelix.cleanupwidget.MemoryFormatter.formatSize(freeMemory);
			freedText = com.zenlelix.cleanupwidget.MemoryFormatter.formatSize(com.zenlelix.cleanupwidget.MemoryInfo.getAvailableMemory(context));
			
			return 0;
		}

	}

	/**
	 * @param type 0 for all apps, 1 for search
	 */
	private void showAllApps(int type) {
		// The activity gets a boolean flag under the key, while the broadcast carries the int type
		// under the same key name. The activity is started before the broadcast is sent.
		final Intent intent = new Intent(getApplicationContext(), Launcher.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("EXTRA_IS_START_ALL_APPS", true);
		final Intent allAppsIntent = new Intent("com.zenlelix.launcher.ACTION_ALL_APPS");
		allAppsIntent.putExtra("EXTRA_IS_START_ALL_APPS", type);
		startActivity(intent);
		sendBroadcast(allAppsIntent);
	}

	/**
	 * Starts Launcher only when the top task belongs to another app that answers the home intent
	 * and Launcher.instance is set. It returns early if there is no running task or if this
	 * launcher's own package is on top. Exceptions from the loop are swallowed.
	 */
	public static void bringLauncherToFront(Context context) {
		if (context != null) {
			final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			final Intent intent = new Intent(context, Launcher.class);
			// Only the single most recent task is requested, and its base activity's package is
			// taken as the foreground app.
			final List<RunningTaskInfo> appTask = am.getRunningTasks(1);
			final Intent homeIntent = new Intent();
			homeIntent.setAction(Intent.ACTION_MAIN);
			homeIntent.addCategory(Intent.CATEGORY_HOME);
			final PackageManager pm = context.getPackageManager();
			final List<ResolveInfo> homes = pm.queryIntentActivities(homeIntent, 0);
			String curPackageName;
			if (appTask.size() > 0) {
				curPackageName = appTask.get(0).baseActivity.getPackageName();
			} else {
				return;
			}
			if ("com.zenlelix.launcher".equals(curPackageName)) {// 當前為launcher app
				return;
			}
			try {
				for (final ResolveInfo res : homes) {
					if (Launcher.instance != null) {
						if (res.activityInfo.packageName.equals(curPackageName)) {
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.getApplicationContext().startActivity(intent);
							break;
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Slot 5 is always bound to More (operation 1, request code 10), whatever the settings list
	 * contains. The other slots come from toolItems, each with its icon, label and click intent.
	 */
	private void bindToolViews(ArrayList<ToolItem> toolItems) {
		// 绑定"More"到第5个小工具位置
		remoteViews.setOnClickPendingIntent(R.id.tools_notify_parent5, PendingIntent.getService(getApplicationContext(), 10,
				new Intent(ACTION_NOTIFICATION).setPackage(getPackageName()).putExtra("extra_tools_notify_operation", 1),
				PendingIntent.FLAG_UPDATE_CURRENT));

		for (ToolItem item : toolItems) {
			remoteViews.setImageViewBitmap(item.imageViewId, item.icon);
			remoteViews.setTextViewText(item.textViewId, item.label);
			if (item.operation != 10) {
				// PendingIntents that differ only in extras count as the same one, so each slot
				// uses its parent view id as the request code. This keeps FLAG_UPDATE_CURRENT from
				// overwriting one slot's operation with another's.
				remoteViews.setOnClickPendingIntent(item.parentViewId, PendingIntent.getService(getApplicationContext(), item.parentViewId, new Intent(ACTION_NOTIFICATION).setPackage(getPackageName()).putExtra(
						"extra_tools_notify_operation", item.operation), PendingIntent.FLAG_UPDATE_CURRENT));
			} else {
				// Operation 10 also carries the flattened component string, which onStartCommand
				// reads back to launch that app.
				remoteViews.setOnClickPendingIntent(item.parentViewId, PendingIntent.getService(getApplicationContext(), item.parentViewId, new Intent(ACTION_NOTIFICATION).setPackage(getPackageName()).putExtra(
						"extra_tools_notify_operation", item.operation).putExtra("extra_tools_notify_com", item.componentName),
						PendingIntent.FLAG_UPDATE_CURRENT));
			}

		}

	}

	/**
	 * Pairs one slot's layout ids with its icon, label and operation code. The code matches the
	 * switch cases in onStartCommand, and componentName is used only by operation 10.
	 */
	final class ToolItem {
		Bitmap icon;
		String label;
		int operation;
		String componentName;

		int parentViewId;
		int imageViewId;
		int textViewId;

		public ToolItem(Bitmap icon, String label, int operation, String componentName, int parentViewId, int imageViewId, int textViewId) {
			super();
			this.icon = icon;
			this.label = label;
			this.componentName = componentName;
			this.operation = operation;
			this.parentViewId = parentViewId;
			this.imageViewId = imageViewId;
			this.textViewId = textViewId;
		}
	}

	/**
	 * Splits the settings string on ';' and fills toolItems in order, resetting the three
	 * switch-id lists first so they only hold the current layout's views. Each entry that matches
	 * a known tab becomes a built-in tool with its off-state icon. Any other entry is treated as a
	 * flattened component and resolved to an app icon and title, and any exception there skips
	 * that entry.
	 */
	private void buildToolItems(String toolsItems, ArrayList<ToolItem> toolItems) {
		String[] toolItemsStrings = toolsItems.split(";");
		if (wifiSwitchViewIds == null) {
			wifiSwitchViewIds = new ArrayList<Integer>();
		} else {
			wifiSwitchViewIds.clear();
		}
		if (networkSwitchViewIds == null) {
			networkSwitchViewIds = new ArrayList<Integer>();
		} else {
			networkSwitchViewIds.clear();
		}
		if (torchSwitchViewIds == null) {
			torchSwitchViewIds = new ArrayList<Integer>();
		} else {
			torchSwitchViewIds.clear();
		}
		Resources resources = getApplicationContext().getResources();
		LauncherModel model = LauncherAppState.getInstance().getModel();
		model.allAppsList.data.clone();
		PackageManager pm = getApplicationContext().getPackageManager();
		for (int j = 0; j < toolItemsStrings.length; j++) {
			ToolItem tempItem = null;
			int parentId = 0, imageViewId = 0, textViewId = 0;
			// Entries 0 to 3 map to slots 1 to 4, and entry 4 maps to slot 6 because slot 5 is
			// reserved for More. Entries beyond the fifth keep ids of 0.
			if (j == 0) {
				parentId = R.id.tools_notify_parent1;
				imageViewId = R.id.tools_notify_image1;
				textViewId = R.id.tools_notify_text1;
			} else if (j == 1) {
				parentId = R.id.tools_notify_parent2;
				imageViewId = R.id.tools_notify_image2;
				textViewId = R.id.tools_notify_text2;
			} else if (j == 2) {
				parentId = R.id.tools_notify_parent3;
				imageViewId = R.id.tools_notify_image3;
				textViewId = R.id.tools_notify_text3;
			} else if (j == 3) {
				parentId = R.id.tools_notify_parent4;
				imageViewId = R.id.tools_notify_image4;
				textViewId = R.id.tools_notify_text4;
			} else if (j == 4) {
				parentId = R.id.tools_notify_parent6;
				imageViewId = R.id.tools_notify_image6;
				textViewId = R.id.tools_notify_text6;
			}
			if (TextUtils.equals(toolItemsStrings[j], NotificationToolbarMoreActivity.tabAllApps)) {
				tempItem = new ToolItem(((BitmapDrawable) resources.getDrawable(R.drawable.tool_app)).getBitmap(), resources.getString(R.string.lo_switch_all_apps),
						5, toolItemsStrings[j], parentId, imageViewId, textViewId);
			} else if (TextUtils.equals(toolItemsStrings[j], NotificationToolbarMoreActivity.tabWifi)) {
				tempItem = new ToolItem(((BitmapDrawable) resources.getDrawable(R.drawable.switch_wifi_off)).getBitmap(), resources.getString(R.string.switcher_wifi),
						2, toolItemsStrings[j], parentId, imageViewId, textViewId);
				// The image view id is recorded so that refreshSwitches can swap this icon to
				// match the wifi state.
				wifiSwitchViewIds.add(imageViewId);
			} else if (TextUtils.equals(toolItemsStrings[j], NotificationToolbarMoreActivity.tabData)) {
				tempItem = new ToolItem(((BitmapDrawable) resources.getDrawable(R.drawable.switch_network_off)).getBitmap(), resources.getString(R.string.lo_switch_apnswitch),
						3, toolItemsStrings[j], parentId, imageViewId, textViewId);
				networkSwitchViewIds.add(imageViewId);
			} else if (TextUtils.equals(toolItemsStrings[j], NotificationToolbarMoreActivity.tabTorch)) {
				tempItem = new ToolItem(((BitmapDrawable) resources.getDrawable(R.drawable.switch_flash_light_state_off)).getBitmap(), resources.getString(R.string.lo_switch_torch),
						4, toolItemsStrings[j], parentId, imageViewId, textViewId);
				torchSwitchViewIds.add(imageViewId);
			} else if (TextUtils.equals(toolItemsStrings[j], NotificationToolbarMoreActivity.tabBoost)) {
				tempItem = new ToolItem(((BitmapDrawable) resources.getDrawable(R.mipmap.ic_launcher_home)).getBitmap(), resources.getString(R.string.lo_switch_boost),
						0, toolItemsStrings[j], parentId, imageViewId, textViewId);

			} else {
				try {
					ComponentName comp = ComponentName.unflattenFromString(toolItemsStrings[j]);
					Intent appIntent = new Intent();
					appIntent.setComponent(comp);
					ResolveInfo resolveInfo = pm.resolveActivity(appIntent, 0);
					// The icon and title come from the launcher model's icon cache through this
					// entry object rather than straight from the package manager.
					com.zenlelix.launcher.AllAppsEntry item = new com.zenlelix.launcher.AllAppsEntry(pm, resolveInfo, model.iconCache, null);
					tempItem = new ToolItem(item.iconBitmap, item.title.toString(), 10, toolItemsStrings[j], parentId, imageViewId, textViewId);
				} catch (Exception e) {
				}
			}
			if (tempItem != null) {
				toolItems.add(tempItem);
			}
		}
	}

	/**
	 * Sends one analytics click event per tool tap, with the tool name under "type". For app
	 * launches the name is the app label, which may be null.
	 */
	private void trackToolUsage(final String type) {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		SessionTracker.onEvent(getApplicationContext(), android.util.AnalyticsEvents.clickNotificationToolbarType, params);
	}
}

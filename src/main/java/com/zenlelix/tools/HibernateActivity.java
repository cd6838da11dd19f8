/*
 * Lists installed apps in two pinned sections: apps with running processes, which can be checked,
 * and apps that are not running. It then opens the system details page of each checked app so the
 * user can stop it. onResume clears the lists and starts a thread that reads installed
 * applications and running processes; the thread posts the finished lists to LoadHandler, which
 * swaps them in and attaches the adapter on the UI thread. ItemAdapter reads listItems directly
 * and writes checkbox state back into each AppItem, and the hibernate button reads those flags
 * from runningApps. The static hibernating flag is set when the settings pages are launched and
 * cleared in onResume and onDestroy.
 */
package com.zenlelix.tools;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.session.SessionTracker;
import com.zenlelix.accessibility.NotificationAccessibilityService;
import com.zenlelix.launcher.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HibernateActivity extends Activity {
	/**
	 * Static, so other classes can read it without an instance. It is true from the launch of the
	 * settings pages until this activity resumes or is destroyed.
	 */
	public static boolean hibernating = false;
	private PackageManager packageManager;
	/**
	 * runningApps holds the checkable rows and idleApps the non-running rows; listItems holds both
	 * sets plus the two headers, in display order.
	 */
	private List<AppItem> runningApps = new ArrayList<AppItem>();
	private List<AppItem> idleApps = new ArrayList<AppItem>();
	private List<AppItem> listItems = new ArrayList<AppItem>();
	private Button hibernateButton;
	private List<ApplicationInfo> installedApps;
	private ActivityManager activityManager;
	private ItemAdapter adapter;
	private String runningLabel;
	private String hibernateLabel;
	private PinnedSectionListView listView;
	private ProgressBar progressBar;
	private Handler handler;
	/**
	 * Loaded from preferences with a default of true. Only the path for Android versions below 16
	 * reads it or clears it.
	 */
	private boolean firstOpen;
	private ForceStopGuiderView forceStopGuide;

	/**
	 * kind 0 is an app row and kind 1 is a section header. state 0 marks the running section and
	 * state 1 the idle section. checked is changed only for running app rows, through their
	 * checkbox.
	 */
	final class AppItem {
		String packageName;
		String label;
		Drawable icon;
		int state;
		int kind;
		boolean checked;

		public AppItem(ApplicationInfo appInfo, int state) {
			packageName = appInfo.packageName;
			// Label and icon are loaded through packageManager, which must be assigned before any
			// app row is built; onCreate assigns it before onResume starts the loader thread.
			label = appInfo.loadLabel(packageManager).toString();
			icon = appInfo.loadIcon(packageManager);
			kind = 0;
			this.state = state;
		}

		public AppItem(String label, int state) {
			this.state = state;
			this.label = label;
			kind = 1;
		}
	}

	/**
	 * Created on the UI thread in onCreate. The loader thread fills lists of its own and hands them
	 * over here, so the adapter's lists change and the adapter is attached on the UI thread only.
	 */
	final class LoadHandler extends Handler {
		public final void handleMessage(Message message) {
			switch (message.what) {
			case 1:
				// The array always has the order running, idle, items, matching how the loader
				// thread fills it. The lists replace the old references rather than being copied.
				List<AppItem>[] lists = (List<AppItem>[]) message.obj;
				runningApps = lists[0];
				idleApps = lists[1];
				listItems = lists[2];
				progressBar.setVisibility(View.INVISIBLE);
				// The lists are swapped before the adapter is attached, so the first layout pass
				// already sees the new data.
				listView.setAdapter(adapter);
				break;
			default:
				break;
			}
			super.handleMessage(message);
		}
	}

	/**
	 * The two view types are the two item kinds, and only kind 1 (headers) is reported as pinned.
	 */
	final class ItemAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionAdapter {

		private LayoutInflater inflater;
		public final int[] colors = new int[] { R.color.orange_light, R.color.green_light, R.color.blue_light, R.color.red_light };

		public ItemAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so each branch sets icon, notice and checkbox visibility itself
			// rather than relying on the inflated defaults.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.hibernate_list_item, null);
			}
			final AppItem item = listItems.get(position);
			ImageView icon = (ImageView)convertView.findViewById(R.id.app_icon);
			TextView name = (TextView)convertView.findViewById(R.id.app_name);
			final CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.item_check);
			RelativeLayout checkLayout = (RelativeLayout) convertView.findViewById(R.id.item_check_layout);
			ImageView notice = ((ImageView) convertView.findViewById(R.id.hibernate_notice));
			name.setText(item.label);
			if (item.kind == 1) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(HibernateActivity.this);
				icon.setVisibility(View.INVISIBLE);
				notice.setVisibility(View.VISIBLE);
				checkBox.setVisibility(View.INVISIBLE);
				builder.setTitle(getString(R.string.hibernate_notice));
				builder.setPositiveButton(getString(R.string.hibernate_notice_get), null);
				// The header's state picks the dialog text: state 0 explains the running section
				// and state 1 explains the idle section.
				if (item.state == 0) {
					builder.setMessage(getString(R.string.hibernate_running_notice));
				} else if (item.state == 1) {
					builder.setMessage(getString(R.string.hibernate_no_running_notice));
				}
				checkLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						builder.create().show();
					}
				});
				// The background colour is chosen by state modulo four, so state 0 is orange_light
				// and state 1 is green_light.
				convertView.setBackgroundColor(getResources().getColor(colors[item.state % colors.length]));
			} else {
				icon.setImageDrawable(item.icon);
				notice.setVisibility(View.INVISIBLE);
				// Idle apps get no checkbox and so can never be selected for hibernation.
				if (item.state == 1) {
					checkBox.setVisibility(View.INVISIBLE);
				} else {
					checkBox.setVisibility(View.VISIBLE);
					checkBox.setChecked(item.checked);
					checkBox.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CheckBox box = (CheckBox)v;
							// The flag is stored on the AppItem rather than the view, so it
							// survives row recycling and is what the hibernate button reads.
							item.checked = box.isChecked();
						}
					});
				}
				checkLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The whole row area toggles the box, but only on rows where the box is
						// shown, that is running apps.
						if (checkBox.getVisibility() == View.VISIBLE) {
							checkBox.toggle();
							item.checked = checkBox.isChecked();
						}
					}
				});
			}
			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return listItems.get(position).kind;
		}

		@Override
		public boolean isPinnedViewType(int type) {
			return type == 1;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		SessionTracker.onPause(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.battery_hibernate);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getResources().getString(R.string.battery_hibernate));
		}
		progressBar = (ProgressBar)findViewById(R.id.progressbar);
		// Created on the UI thread here, before onResume's loader thread can post to it.
		handler = new LoadHandler();
		firstOpen = getSharedPreferences("com.zenlelix.launcher.prefs", Context.MODE_PRIVATE).getBoolean("first_open_hibernate_key", true);
		listView = (PinnedSectionListView) findViewById(R.id.hibernate_list);
		adapter = new ItemAdapter(this);
		hibernateButton = (Button) findViewById(R.id.hibernate);
		forceStopGuide = new ForceStopGuiderView(getApplicationContext());
		packageManager = getPackageManager();
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		listView.init();
		runningLabel = getResources().getString(R.string.running_app);
		hibernateLabel = getResources().getString(R.string.hibernate_app);
		hibernateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean hasChecked = false;
				// Only runningApps is scanned because idle rows cannot be checked.
				for (int i = 0; i < runningApps.size(); i++) {
					if (runningApps.get(i).checked) {
						hasChecked = true;
					}
				}
				if (!hasChecked) {
					Toast.makeText(HibernateActivity.this.getApplicationContext(), HibernateActivity.this.getString(R.string.please_select), 1000).show();
				} else {
					// below API 16, go to the app settings page
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						// On the first use, a help dialog is shown and the apps are launched only
						// from its positive button. The preference is cleared as soon as the
						// dialog appears, so later clicks skip the dialog even if this one was
						// dismissed.
						if (firstOpen) {
							new AlertDialog.Builder(HibernateActivity.this).setTitle(HibernateActivity.this.getString(R.string.start_hibernate_help)).setMessage(HibernateActivity.this.getString(R.string.start_hibernate_details_bellow_android4_2)).setPositiveButton(HibernateActivity.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									HibernateActivity.hibernating = true;
									for (int i = 0; i < runningApps.size(); i++) {
										final AppItem app = runningApps.get(i);
										if (app.checked) {
											// One details page is started per checked app.
											// FLAG_ACTIVITY_NEW_TASK lets each page start its own
											// task, and FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS keeps
											// those pages out of the recents list.
											Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", app.packageName, null));
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
											startActivity(intent);
										}
									}
									// The floating tip is shown after the pages are launched, so
									// it appears over the settings screen.
									forceStopGuide.show();
								}
							}).create().show();
							SharedPreferences sharedPreferences = HibernateActivity.this.getSharedPreferences("com.zenlelix.launcher.prefs", Context.MODE_PRIVATE);
							sharedPreferences.edit().putBoolean("first_open_hibernate_key", false).commit();
							firstOpen = false;
						} else {
							HibernateActivity.hibernating = true;
							for (int i = 0; i < runningApps.size(); i++) {
								final AppItem app = runningApps.get(i);
								if (app.checked) {
									Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", app.packageName, null));
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
									startActivity(intent);
								}
							}
							forceStopGuide.show();
						}
						// API 16 and above, use the accessibility service
					} else {
						// When the accessibility service reports it is running, the pages are
						// launched without the tip. Otherwise the user either opens accessibility
						// settings or takes the manual path, which shows the tip.
						if (NotificationAccessibilityService.isRunning) {
							HibernateActivity.hibernating = true;
							for (int i = 0; i < runningApps.size(); i++) {
								final AppItem app = runningApps.get(i);
								if (app.checked) {
									Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", app.packageName, null));
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
									startActivity(intent);
								}
							}
						} else {
							AlertDialog dialog = new AlertDialog.Builder(HibernateActivity.this).setTitle(HibernateActivity.this.getString(R.string.start_service)).setMessage(HibernateActivity.this.getString(R.string.start_service_details)).setPositiveButton(HibernateActivity.this.getString(R.string.auto), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
								}
							}).setNegativeButton(HibernateActivity.this.getString(R.string.manually), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									HibernateActivity.hibernating = true;
									for (int i = 0; i < runningApps.size(); i++) {
										final AppItem app = runningApps.get(i);
										if (app.checked) {
											Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", app.packageName, null));
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
											startActivity(intent);
										}
									}
									forceStopGuide.show();
								}
							}).create();
							dialog.show();
						}
					}
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		hibernating = false;
		// Unregisters the receiver that the tip's constructor registered when the tip was created
		// in onCreate.
		forceStopGuide.release();
		super.onDestroy();
	}

	private static boolean isHibernatable(ApplicationInfo applicationInfo) {
		// True for apps the user installed and for system apps that have been updated. A
		// preinstalled system app that was never updated has FLAG_SYSTEM without
		// FLAG_UPDATED_SYSTEM_APP, so it returns false.
		return (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 || (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
	}

	@Override
	protected void onResume() {
		runningApps.clear();
		listItems.clear();
		idleApps.clear();
		// The lists are emptied and the adapter is notified right away, so stale rows disappear
		// while the new data loads.
		adapter.notifyDataSetChanged();
		progressBar.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The thread fills its own lists and never touches the adapter's lists, which
				// change only in LoadHandler.
				List<AppItem> running = new ArrayList<AppItem>();
				List<AppItem> idle = new ArrayList<AppItem>();
				List<AppItem> items = new ArrayList<AppItem>();
				// GET_UNINSTALLED_PACKAGES also returns packages that were uninstalled but kept
				// their data.
				installedApps = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
				Map<String, ApplicationInfo> appMap = new HashMap<String, ApplicationInfo>();
				List<String> installedAppPackageNames = new ArrayList<String>();
				// get all installed app info.
				for (ApplicationInfo appInfo : installedApps) {
					appMap.put(appInfo.packageName, appInfo);
					installedAppPackageNames.add(appInfo.packageName);
				}
				// remove launcher
				installedAppPackageNames.remove("com.zenlelix.launcher");
				appMap.remove("com.zenlelix.launcher");
				// get running processes
				List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
				List<String> runningPackageNames = new ArrayList<String>();
				Map<String, List<ActivityManager.RunningAppProcessInfo>> runningProcessMap = new HashMap<String, List<ActivityManager.RunningAppProcessInfo>>();
				for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
					for (String packageName : processInfo.pkgList) {
						try {
							String ownPackageName = packageManager.getPackageInfo(getPackageName(), 0).packageName;
							// don't hibernate ourself
							if (!packageName.equals(ownPackageName)) {
								if (!runningProcessMap.containsKey(packageName)) {
									List<ActivityManager.RunningAppProcessInfo> infoList = new ArrayList<ActivityManager.RunningAppProcessInfo>();
									infoList.add(processInfo);
									runningProcessMap.put(packageName, infoList);
								} else {
									runningProcessMap.get(packageName).add(processInfo);
								}
								// A package found in several processes is added more than once
								// here; the set below removes the repeats, but it does not keep
								// the original order.
								runningPackageNames.add(packageName);
								// remove running app
								installedAppPackageNames.remove(packageName);
							}
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
				// puts into Set then puts into List will remove duplicate items
				Set<String> tempSet = new HashSet<String>(runningPackageNames);
				runningPackageNames.clear();
				runningPackageNames.addAll(tempSet);
				// get running items hibernatable app
				for (String packageName : runningPackageNames) {
					// Packages missing from appMap, such as the launcher removed above, are
					// skipped.
					ApplicationInfo appInfo = appMap.get(packageName);
					if (appInfo != null) {
						boolean canHibernateItem = isHibernatable(appInfo);
						List<ActivityManager.RunningAppProcessInfo> processInfoList = runningProcessMap.get(packageName);
						if (canHibernateItem && !processInfoList.isEmpty()) {
							running.add(new AppItem(appInfo, 0));
						}
					}
				}
				// get idle items hibernatable app
				for (String packageName : installedAppPackageNames) {
					ApplicationInfo appInfo = appMap.get(packageName);
					if (appInfo != null && isHibernatable(appInfo)) {
						idle.add(new AppItem(appInfo, 1));
					}
				}
				// Headers frame each section. For example, two running apps and three idle apps
				// give seven items: header 0, two running rows, header 1, and three idle rows.
				items.add(new AppItem(runningLabel, 0));
				items.addAll(running);
				items.add(new AppItem(hibernateLabel, 1));
				items.addAll(idle);
				// The lists are handed to the UI thread in one message, so the swap in LoadHandler
				// happens in a single step.
				Message message = handler.obtainMessage();
				message.what = 1;
				message.obj = new List[] { running, idle, items };
				handler.sendMessage(message);
			}
		}).start();
		// Coming back here ends the hibernation pass, and the broadcast removes any tip that is
		// still showing over other apps.
		hibernating = false;
		sendBroadcast(new Intent("com.afast.ACTION_HIDE_FORCE_STOP"));
		super.onResume();
		SessionTracker.onResume(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}

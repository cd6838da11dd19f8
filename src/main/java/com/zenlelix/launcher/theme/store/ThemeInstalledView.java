/*
 * Builds the grid of installed themes: a built-in default at position 0, followed by every package
 * that answers one of five theme intents or categories, without duplicate packages. Tapping an
 * entry opens a choice dialog to apply, share, rate or uninstall it. Applying runs on a Handler:
 * if the theme package names a wallpaper drawable, that wallpaper is set first and the step is
 * posted again 500 ms later, then the apply broadcast is sent, the selected flags are moved, and
 * the icon cache directory is cleared. currentPackage and packageIndex link these steps, and
 * onTabCreate must run before a theme is applied because it creates the Handler.
 */
package com.zenlelix.launcher.theme.store;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenlelix.launcher.AppActions;
import com.zenlelix.launcher.IconUtils;
import com.zenlelix.launcher.LauncherApplication;
import com.zenlelix.launcher.R;
import com.zenlelix.launcher.dialog.ChoiceDialog;
import com.zenlelix.launcher.theme.store.model.StoreItem;
import com.zenlelix.launcher.util.AppUtils;
import com.zenlelix.launcher.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A {@link TabView} that lists the installed themes and lets the user apply,
 * share, rate or uninstall them.
 */
public class ThemeInstalledView extends TabView implements
		AdapterView.OnItemClickListener {

	/**
	 * True until the first onTabShown builds the list and adapter; later refreshes go through
	 * refresh.
	 */
	private boolean needsLoad;
	private GridView gridView;
	private ThemeAdapter adapter;
	private List<StoreItem> themes;
	/**
	 * Package of the theme in use; read by isCurrentPackage to set the selected flags and by
	 * applyTheme to tell whether the target package differs.
	 */
	String currentPackage;
	/**
	 * Package name to list position, filled alongside themes; applyTheme uses it to find the entry
	 * whose selected flag must be cleared.
	 */
	private HashMap<String, Integer> packageIndex;
	/**
	 * Set between the wallpaper step and its delayed retry, so that applyThemeResources skips
	 * setting the wallpaper a second time.
	 */
	private boolean applyPending = false;
	private Handler handler;
	private ProgressDialog progressDialog;

	public ThemeInstalledView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		needsLoad = true;
		initView();
	}

	public ThemeInstalledView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		needsLoad = true;
		initView();
	}

	public ThemeInstalledView(Context context) {
		super(context);
		this.context = context;
		needsLoad = true;
		initView();
	}

	Context context;

	private void initView() {
		// Attaches the layout as this view's child; the grid inside it is looked up later in
		// onTabCreate.
		View view = LayoutInflater.from(context).inflate(
				R.layout.theme_list_view, this, true);
	}

	@Override
	protected final void onTabCreate(android.os.Bundle arguments) {
		super.onTabCreate(arguments);
		gridView = (GridView) findViewById(R.id.grid_view);
		gridView.setOnItemClickListener(this);
		packageIndex = new HashMap<String, Integer>();
		// applyTheme posts its delayed work here, so no theme can be applied before onTabCreate
		// has run.
		handler = new Handler() {

			@Override
			public final void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
			}
		};
	}

	@Override
	public final void setCurrentPackage(String pkg) {
		currentPackage = pkg;
		if (currentPackage == null) {
			currentPackage = context.getPackageName();
		}
		super.setCurrentPackage(pkg);
	}

	@Override
	protected final void onTabShown() {
		super.onTabShown();
		// Builds the list and adapter only on the first showing; a previous adapter is released
		// before it is replaced.
		if (needsLoad) {
			loadThemes();
			if (adapter != null) {
				adapter.release();
			}
			adapter = new ThemeAdapter(context, themes);
			gridView.setAdapter(adapter);

			needsLoad = false;
		}
	}

	@Override
	protected final void onTabHidden() {
		super.onTabHidden();
	}

	/**
	 * Refills the existing list and map in place, so an adapter that was given this list sees the
	 * new content.
	 */
	private void loadThemes() {
		if (themes != null) {
			themes.clear();
		} else {
			themes = new ArrayList<StoreItem>();
		}
		if (packageIndex == null) {
			packageIndex = new HashMap<String, Integer>();
		} else {
			packageIndex.clear();
		}

		StoreItem defaultTheme = new StoreItem();
		defaultTheme.name = context.getString(R.string.android_l_theme);
		defaultTheme.packageName = "com.zenlelix.launcher.androidL";
		// currentPackage must be set before loading, or no entry is marked selected.
		defaultTheme.selected = isCurrentPackage(defaultTheme.packageName);
		defaultTheme.index = 0;
		themes.add(defaultTheme);
		// packageIndex maps a package to its index, which applyTheme reads back as a list
		// position.
		packageIndex.put(defaultTheme.packageName, defaultTheme.index);
		// Queries come in a fixed order: go launcher action, adw action, this launcher's action,
		// then the two MAIN categories; a package found by an earlier query keeps its place. Any
		// exception stops loading and keeps the entries found so far.
		try {
			PackageManager pm = context.getPackageManager();
			Intent themeIntent;
			List<ResolveInfo> themeList;

			themeIntent = new Intent("com.gau.go.launcherex.theme");
			themeList = pm.queryIntentActivities(themeIntent, 0);
			addResolvedThemes(pm, themeList);

			themeIntent = new Intent("org.adw.launcher.THEMES");
			themeList = pm.queryIntentActivities(themeIntent, 0);
			addResolvedThemes(pm, themeList);

			themeIntent = new Intent("com.zenlelix.launcher.themes");
			themeList = pm.queryIntentActivities(themeIntent, 0);
			addResolvedThemes(pm, themeList);

			themeIntent = new Intent(Intent.ACTION_MAIN);
			themeIntent.addCategory("com.fede.launcher.THEME_ICONPACK");
			themeList = pm.queryIntentActivities(themeIntent, 0);
			addResolvedThemes(pm, themeList);

			themeIntent = new Intent(Intent.ACTION_MAIN);
			themeIntent.addCategory("com.anddoes.launcher.THEME");
			themeList = pm.queryIntentActivities(themeIntent, 0);
			addResolvedThemes(pm, themeList);
		} catch (Exception e) {

		} catch (OutOfMemoryError e) {
			// We can't do much about this.
		}
	}

	/**
	 * Each candidate gets themes.size() as its index before the duplicate check, so an entry that
	 * is added always has its own list position as its index; e.g. with 3 entries listed, a new
	 * package gets index 3.
	 */
	private void addResolvedThemes(PackageManager pm, List<ResolveInfo> ril) {
		for (int i = 0; i < ril.size(); i++) {
			ResolveInfo ri = ril.get(i);
			StoreItem theme = new StoreItem();
			theme.packageName = ri.activityInfo.packageName;
			theme.name = ri.activityInfo.loadLabel(pm).toString();
			theme.selected = isCurrentPackage(theme.packageName);
			theme.index = themes.size();

			boolean duplicate = false;
			for (StoreItem item : themes) {
				// Duplicates are matched by package name alone, so a package that answers several
				// intents is listed only once.
				if (TextUtils.equals(item.packageName, theme.packageName)) {
					duplicate = true;
					break;
				}
			}

			if (!duplicate) {
				themes.add(theme);
				packageIndex.put(theme.packageName, theme.index);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Built on every tap; the options offered depend on the tapped position.
		final ChoiceDialog dialog = new ChoiceDialog(context);
		final String packageName = themes.get(position).packageName;
		final String title = themes.get(position).name;
		ListView listview = new ListView(context);
		List<String> list = new ArrayList<String>();

		list.add(context.getString(R.string.theme_apply));
		list.add(context.getString(R.string.theme_share));
		list.add(context.getString(R.string.theme_rate));
		// The built-in theme, entry 0, is never offered for uninstall.
		if (position != 0) {
			list.add(context.getString(R.string.theme_uninstall));
		}

		ListAdapter lisAdapter = new StringListAdapter(context, list);
		listview.setAdapter(lisAdapter);

		dialog.setListView(listview);

		listview.getLayoutParams().width = (int) getResources().getDimension(
				R.dimen.theme_install_choose_list_wigth);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {

				// The chosen option is found by comparing the row's tag text with the option
				// strings, so the list adapter must tag each row with its string.
				String choice = view.getTag().toString();
				if (choice.equalsIgnoreCase(context
						.getString(R.string.theme_apply))) {
					applyTheme(position);
				}
				if (choice.equalsIgnoreCase(context
						.getString(R.string.theme_share))) {
					AppUtils.shareApp(context, title, packageName);
				}
				if (choice.equalsIgnoreCase(context
						.getString(R.string.theme_rate))) {
					AppUtils.openPlayStore(context, packageName);
				}
				if (choice.equalsIgnoreCase(context
						.getString(R.string.theme_uninstall))) {
					// Uninstalling the active theme first switches back to the built-in entry at
					// position 0.
					if (TextUtils.equals(currentPackage, packageName)) {
						applyTheme(0);
					}
					AppActions.uninstall(context, packageName);
				}
				dialog.dismiss();
			}
		});

		dialog.show();

		String stoString = "installedTab_clickPosition: " + position;
	}

	/**
	 * Does nothing when the target is already selected; otherwise the work runs on the Handler
	 * after 100 ms behind a progress dialog.
	 */
	public final void applyTheme(final int position) {
		if (!themes.get(position).selected) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(context.getString(R.string.applying_theme));
			progressDialog.show();
			handler.postDelayed(new Runnable() {

				@Override
				public final void run() {
					StoreItem theme = themes.get(position);

					// Retry after the wallpaper has been applied
					if (applyThemeResources(theme.packageName)) {
						applyPending = true;
						handler.postDelayed(this, 500);
					} else {
						applyPending = false;
						try {
							boolean packageChanged = true;
							// With no current package, no broadcast is sent and no selected flags
							// change, though the icon cache is still cleared.
							if (currentPackage != null) {
								packageChanged = !currentPackage.equals(theme.packageName);
								if (packageChanged) {
									Intent themeIntent = new Intent(
											"com.zenlelix.launcher.ACTION_APPLY_THEME");
									themeIntent.putExtra("EXTRA_THEME_PKG",
											theme.packageName);
									themeIntent.putExtra("EXTRA_THEME_NAME",
											theme.name);
									context.sendBroadcast(themeIntent);
								}

								// Falls back to entry 0, the built-in default, when the current
								// package has no recorded position.
								Integer index = 0;
								Integer indexValue = packageIndex
										.get(currentPackage);
								if (indexValue != null) {
									index = indexValue;
								}
								// Example: the current package at position 2 and a target at 5
								// clear entry 2's flag and set entry 5's, so only one entry stays
								// marked.
								themes.get(index).selected = false;

								currentPackage = theme.packageName;
								theme.selected = true;

							}
							File iconDir = new File(StoragePaths.getIconDir(context));
							IconUtils.clear(iconDir);
						} catch (Exception e) {
						}
						if (null != progressDialog) {
							progressDialog.dismiss();
						}

						refreshAdapter();
					}
				}
			}, 100);
		}
	}

	/**
	 * Returns true only when the wallpaper was set now: the package's string "theme_wallpaper"
	 * must name a drawable in that package and no apply may be pending. A missing resource, a
	 * pending apply or any exception gives false.
	 */
	protected final boolean applyThemeResources(String pkg) {
		try {
			Context appContext = context.createPackageContext(pkg,
					Context.CONTEXT_IGNORE_SECURITY);
			Resources tRes = appContext.getResources();
			int resId = tRes.getIdentifier("theme_wallpaper",
					"string", pkg);
			if (resId > 0) {
				String wallpaperName = tRes.getString(resId);
				resId = tRes.getIdentifier(wallpaperName, "drawable", pkg);
				if (resId > 0) {
					if (!applyPending) {
						AppUtils.setWallpaper(
								LauncherApplication.getInstance(), tRes,
								resId);
						return true;
					} else {
						return false;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private void refreshAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private boolean isCurrentPackage(String pkg) {
		return TextUtils.equals(pkg, currentPackage);
	}

	@Override
	public final void refresh() {
		loadThemes();
		refreshAdapter();
	}

	@Override
	protected final void onTabDestroyed() {
		super.onTabDestroyed();
		needsLoad = false;

		// Expects onTabShown to have run, since adapter and themes are created there.
		adapter.release();

		themes.clear();
		packageIndex.clear();
	}
}

/*
 * Shows a paged grid of installed apps that the user ticks to select. reloadAppsForMode clones the
 * model's app list, then filters it and drops workspace components. It sorts the list, puts
 * selected apps first, sets pageCount from the grid size and posts a page rebuild. createPageViews
 * adds one SimpleCellLayout per page, and populatePage has each page read the shared apps list and
 * selectedComponents set to draw its slice. selectComponents seeds the selection and must run
 * before reloadAppsForMode for those apps to be moved to the front; icon clicks toggle the set and
 * refresh the count label held by AppsSelectActivity.
 */
package com.zenlelix.launcher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.View;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

class SimpleAllAppsView extends PagedView implements View.OnClickListener {

	public SimpleAllAppsView(Context context) {
		this(context, null);
	}

	AppsDataHolder dataHolder;
	/**
	 * Read by createPageViews to decide how many pages to add.
	 */
	int pageCount;
	PackageManager packageManager;
	/**
	 * Read by index from SimpleCellLayout.fillPage and replaced on every reload.
	 */
	List<AllAppsEntry> apps;
	HashMap<Object, CharSequence> labelCache;
	/**
	 * Insertion-ordered, so getSelectedComponents returns apps in the order they were first
	 * selected; pages also read it to set each icon's checked state.
	 */
	LinkedHashSet<ComponentName> selectedComponents;
	GridSize gridSize;
	LauncherModel model;

	public SimpleAllAppsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SimpleAllAppsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, 0);
		LauncherAppState lasInstance = LauncherAppState.getInstance();
		LauncherSettings settings = lasInstance.getSettings();

		// Without settings the host activity is finished and the remaining fields are left unset.
		if (settings == null) {
			((Activity) context).finish();
			return;
		}
		gridSize = settings.getGridSize();
		model = lasInstance.getModel();

		setAlwaysDrawnWithCacheEnabled(false);

		dataHolder = lasInstance.getAppsData();

		packageManager = context.getPackageManager();
		labelCache = new HashMap<Object, CharSequence>();
		selectedComponents = new LinkedHashSet<ComponentName>();
	}

	/**
	 * Rebuilds the app list, then derives the page count from the grid size. Modes -100 and -101
	 * load apps from the model; every other mode leaves an empty list.
	 */
	public final void reloadAppsForMode(int mode) {
		Resources resources = getContext().getResources();

		switch (mode) {
		case -101:
		case -100:
			// The filtering and sorting below act on this clone rather than on the model's list.
			apps = (ArrayList<AllAppsEntry>) model.allAppsList.data.clone();

			// Selected apps are placed in front of the sorted list
			ArrayList<AllAppsEntry> favApps = new ArrayList<AllAppsEntry>();

			// favApps is gathered before filtering, so addAll below puts every selected app at the
			// front even if filterApps or excludeComponents removed it from apps.
			for (int i = 0; i < apps.size(); i++) {
				AllAppsEntry app = apps.get(i);

				if (selectedComponents.contains(app.componentName)) {
					favApps.add(app);
				}

			}
			Launcher.filterApps(getContext(), apps);
			Launcher.excludeComponents(apps, getWorkspaceComponents());
			Collections.sort(apps, LauncherModel.getAppComparator());
			Collections.sort(favApps, LauncherModel.getAppComparator());
			// Selected apps that survived filtering move to the front rather than show twice.
			apps.removeAll(favApps);
			apps.addAll(0, favApps);
			break;
		default:
			apps = new ArrayList<AllAppsEntry>();
			break;
		}

		int totalCells = 0;
		int col = 0;
		int row = 0;

		Configuration c = resources.getConfiguration();
		boolean isLandscape = c.orientation == Configuration.ORIENTATION_LANDSCAPE;
		// These counts must match SimpleCellLayout's constructor, since each page fills exactly
		// col * row entries from apps.
		int defRows = isLandscape ? 3 : 4;

		if (resources.getBoolean(R.bool.is_tablet)) {
			col = 7;
			row = 4;

		} else {
			col = 4;
			row = defRows;

		}

		totalCells = col * row;

		// Example: a portrait phone gives 4 x 4 = 16 cells, so 37 apps need ceil(37 / 16) = 3
		// pages; landscape gives 12 cells and 4 pages; an empty list gives 0 pages.
		pageCount = (int) FloatMath.ceil((float) apps.size() / totalCells);

		int padding = getResources().getDimensionPixelSize(
				R.dimen.apps_select_view_padding);
		setPadding(padding, padding, padding, padding);

		setPageSpacing(padding);

		// Posted so the rebuild runs on a later UI pass, after padding and the new pageCount are
		// in place.
		post(new Runnable() {
			@Override
			public void run() {

				invalidatePages();
				SimpleAllAppsView.this.loadCurrentPages();
			}
		});

	}

	/**
	 * Returns a new list in selection order, so callers can change it without touching the
	 * selection.
	 */
	public final ArrayList<ComponentName> getSelectedComponents() {
		ArrayList<ComponentName> result = new ArrayList<ComponentName>();

		Iterator<ComponentName> iter = selectedComponents.iterator();

		while (iter.hasNext()) {
			ComponentName name = iter.next();
			result.add(name);
		}
		return result;
	}

	/**
	 * Collects the intent component of each favorites row whose container is not -100 and whose
	 * itemType is 0; reloadAppsForMode removes these from the app list.
	 */
	private ArrayList<ComponentName> getWorkspaceComponents() {
		ArrayList<ComponentName> components = new ArrayList<ComponentName>();

		Cursor c = getContext().getContentResolver().query(
				LauncherSettings.Favorites.CONTENT_URI,
				new String[] { "_id", "title", "intent", "container",
						"screen", "cellX", "cellY", "spanX", "spanY",
						"itemType" },
				"container != ? and itemType = ?",
				new String[] { "-100", "0" }, null

		);

		while (c != null && c.moveToNext()) {
			String intentURI = c.getString(2);
			Intent intent = null;

			try {
				intent = Intent.parseUri(intentURI, 0);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}

			intent.getComponent();
			components.add(intent.getComponent());
		}
		c.close();

		return components;
	}

	/**
	 * Set semantics ignore duplicates, and an already-selected component keeps its original
	 * position.
	 */
	public final void selectComponents(List<ComponentName> components) {
		for (int i = 0; i < components.size(); i++) {
			final ComponentName componentName = components.get(i);

			selectedComponents.add(componentName);
		}
	}

	@Override
	public final void createPageViews() {
		// Old pages go first so the child count equals pageCount and populatePage's index lines up
		// with the page.
		removeAllViews();

		PageLayoutParams lp = new PageLayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		Context context = getContext();
		for (int i = 0; i < pageCount; ++i) {
			SimpleCellLayout page = new SimpleCellLayout(context, this);
			addView(page, lp);
		}
	}

	@Override
	public final void populatePage(int index) {
		// The child at index is a SimpleCellLayout added by createPageViews.
		SimpleCellLayout page = (SimpleCellLayout) getChildAt(index);

		page.fillPage(index);
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		// Only views tagged with an AllAppsEntry are handled. Membership is toggled and the label
		// shows the new count after the addapps string; for example, three selected apps give that
		// text followed by (3).
		if (tag instanceof AllAppsEntry) {
			AllAppsEntry info = (AllAppsEntry) tag;
			ComponentName name = info.componentName;
			if (selectedComponents.contains(name)) {
				selectedComponents.remove(name);
				AppsSelectActivity.addAppsLabel.setText(getResources().getString(
						R.string.addapps)
						+ "("
						+ selectedComponents.size()
						+ ")");
			} else {
				selectedComponents.add(name);
				AppsSelectActivity.addAppsLabel.setText(getResources().getString(
						R.string.addapps)
						+ "("
						+ selectedComponents.size()
						+ ")");
			}

		}
	}

}

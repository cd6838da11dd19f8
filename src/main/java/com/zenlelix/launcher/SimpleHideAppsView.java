/*
 * Shows a paged grid of apps that launch when tapped, with press and release animations. The owner
 * first fills apps with filterByPackages or filterByComponents, each of which picks entries from a
 * clone of the model's app list and sorts them. It then calls computePages to set pageCount and
 * post a rebuild. createPageViews adds one SimpleHideCellLayout per page and populatePage asks
 * each to show its slice. onClick opens the tapped app, and onTouch uses clickEnabled to gate the
 * press animation.
 */
package com.zenlelix.launcher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.Collections;

import com.zenlelix.launcher.util.AppUtils;

class SimpleHideAppsView extends PagedView implements View.OnClickListener,
		View.OnTouchListener {

	int pageCount;
	ArrayList<AllAppsEntry> apps = new ArrayList<AllAppsEntry>();
	/**
	 * Must be an Activity for computePages to read the display; otherwise the default size is
	 * used.
	 */
	public Context activityContext;
	/**
	 * False from a press until 100 ms after its release, so a new press in that window plays no
	 * press animation.
	 */
	private boolean clickEnabled = true;

	public SimpleHideAppsView(Context context) {
		this(context, null);
	}

	public SimpleHideAppsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SimpleHideAppsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, 0);
		activityContext = context;
		setAlwaysDrawnWithCacheEnabled(false);
	}

	public final void computePages() {
		
		int totalCells = 0;
		int col = 0;
		int row = 0;

		Configuration c = getResources().getConfiguration();
		boolean isLandscape = c.orientation == Configuration.ORIENTATION_LANDSCAPE;
		// Screen diagonal in inches; stays 4.1 if the display can't be read
		float size = 4.1f;
		try {
			Display display = ((Activity) activityContext).getWindowManager()
					.getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			int densityDpi = metrics.densityDpi;
			int width = display.getWidth();
			int height = display.getHeight();
			// Example: 1080x1920 px at 480 dpi gives sqrt(1080² + 1920²) ≈ 2203 / 480 ≈ 4.59
			// inches, so the larger grid is chosen.
			size = (float) Math.sqrt(height * height + width * width)
					/ densityDpi;
		} catch (Exception e) {
		}
		// Below 4.1 inches: 3x3 in portrait, 4x2 in landscape; otherwise 4x4 in portrait, 3x4 in
		// landscape. Example: 20 apps on a large portrait screen need ceil(20 / 16) = 2 pages.
		if (size < 4.1f) {
			col = isLandscape ? 4 : 3;
			row = isLandscape ? 2 : 3;
		} else {
			col = isLandscape ? 3 : 4;
			row = isLandscape ? 4 : 4;

		}

		totalCells = col * row;

		pageCount = (int) FloatMath.ceil((float) apps.size() / totalCells);

		int padding = getResources().getDimensionPixelSize(
				R.dimen.apps_select_view_padding);
		setPadding(padding, padding, padding, padding);

		setPageSpacing(padding);

		post(new Runnable() {
			@Override
			public void run() {

				invalidatePages();
				SimpleHideAppsView.this.loadCurrentPages();
			}
		});

	}

	@SuppressWarnings("unchecked")
	public final void filterByPackages(ArrayList<String> packages) {
		ArrayList<AllAppsEntry> all_apps = (ArrayList<AllAppsEntry>) LauncherAppState
				.getInstance().getModel().allAppsList.data.clone();

		if (apps == null) {
			apps = new ArrayList<AllAppsEntry>();
		} else {
			apps.clear();
		}

		for (int i = 0; i < all_apps.size(); i++) {
			for (int n = 0; n < packages.size(); n++) {
				if (all_apps.get(i).componentName.getPackageName().equals(packages.get(n))) {
					apps.add(all_apps.get(i));
					break;
				}
			}
		}

		all_apps.clear();

		if (apps == null || apps.size() == 0 || apps.isEmpty()) {
			return;
		}
		Collections.sort(apps, LauncherModel.getAppComparator());
	}

	@SuppressWarnings("unchecked")
	public final void filterByComponents(ArrayList<ComponentName> components) {
		ArrayList<AllAppsEntry> all_apps = (ArrayList<AllAppsEntry>) LauncherAppState
				.getInstance().getModel().allAppsList.data.clone();
		
		
		if (apps == null) {
			apps = new ArrayList<AllAppsEntry>();
		} else {
			apps.clear();
		}

		for (int i = 0; i < all_apps.size(); i++) {
			if (components.contains(all_apps.get(i).componentName)) {
				apps.add(all_apps.get(i));
			}
		}

		all_apps.clear();

		if (apps == null || apps.size() == 0 || apps.isEmpty()) {
			return;
		}
		Collections.sort(apps, LauncherModel.getAppComparator());
	}

	@Override
	public final void createPageViews() {

		removeAllViews();

		PageLayoutParams lp = new PageLayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		
		Context context = getContext();
	
		for (int i = 0; i < pageCount; ++i) {
			SimpleHideCellLayout page = new SimpleHideCellLayout(context, this);
			addView(page, lp);
		}
	}

	@Override
	public final void populatePage(int index) {
		SimpleHideCellLayout page = (SimpleHideCellLayout) getChildAt(index);

		page.showPage(index);
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		// Only views tagged with an AllAppsEntry launch anything; the component is passed on in
		// flattened package/class form.
		if (tag instanceof AllAppsEntry) {
			AllAppsEntry info = (AllAppsEntry) tag;
			ComponentName name = info.componentName;

			AppUtils.open(getContext(), name.flattenToString());
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Object tag = v.getTag();
		if (tag instanceof AllAppsEntry) {
			// Down plays the press animation only while clickEnabled is true; up or cancel always
			// plays the release animation.
			if (event.getAction() == MotionEvent.ACTION_DOWN && clickEnabled) {

				Animation animation = AnimationUtils.loadAnimation(
						getContext(), R.anim.menu_customize_icon_down);
				animation.setFillAfter(true);
				v.startAnimation(animation);
				clickEnabled = false;
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {

				Animation animation = AnimationUtils.loadAnimation(
						getContext(), R.anim.menu_customize_icon_up);
				animation.setFillAfter(true);
				// clickEnabled is restored 100 ms after release through the window's handler. If
				// that handler can't be reached the exception is swallowed and clickEnabled stays
				// false.
				final Runnable r = new Runnable() {
					@Override
					public void run() {
						clickEnabled = true;
					}
				};
				v.startAnimation(animation);
				try {
					((Activity) getContext()).getWindow().getDecorView()
							.getHandler().removeCallbacks(r);
					((Activity) getContext()).getWindow().getDecorView()
							.getHandler().postDelayed(r, 100);
				} catch (Exception e) {

				}

			}
		}
		// Returning false lets the view's own touch handling run, so onClick still fires.
		return false;
	}

}

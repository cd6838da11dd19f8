/*
 * Lists themes from a JSON configuration that the app supports and that are not installed yet, and
 * opens a theme's store page when it is tapped. The configuration comes from ThemeConfigService,
 * and the bundled raw resource is read when that call throws. The list is built on the first
 * onTabShown and rebuilt by refresh, each time filling the same list object in place before the
 * adapter is told of the change.
 */
package com.zenlelix.launcher.theme.store;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zenlelix.launcher.R;
import com.zenlelix.launcher.theme.store.config.ThemeConfigService;
import com.zenlelix.launcher.theme.store.model.StoreItem;
import com.zenlelix.launcher.util.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A {@link TabView} that lists the themes from the theme configuration which
 * are not installed yet.
 */
public class ThemeOnlineView extends TabView implements AdapterView.OnItemClickListener {

	/**
	 * True until the first onTabShown; set false afterwards so later showings keep the existing
	 * list.
	 */
	private boolean needsLoad;
	private GridView gridView;
	private ThemeAdapter adapter;
	private List<StoreItem> themes;
	/**
	 * Never reset, so indexes keep rising across refreshes, e.g. 5 themes get 0 to 4, then 5 to 9
	 * after a refresh.
	 */
	private int nextPosition;

	public ThemeOnlineView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		nextPosition = 0;
		this.context = context;
		needsLoad = true;
		initView();
	}

	public ThemeOnlineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		nextPosition = 0;
		this.context = context;
		needsLoad = true;
		initView();
	}

	public ThemeOnlineView(Context context) {
		super(context);
		nextPosition = 0;
		this.context = context;
		needsLoad = true;
		initView();
	}

	private Context context;

	/**
	 * Inflates the shared grid layout into this view; the grid is found in onTabCreate.
	 */
	private void initView() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.theme_list_view, this, true);
	}

	@Override
	protected final void onTabCreate(android.os.Bundle arguments) {
		super.onTabCreate(arguments);
		gridView = (GridView) findViewById(R.id.grid_view);
		gridView.setOnItemClickListener(this);
	}

	@Override
	protected final void onTabShown() {
		super.onTabShown();
		if (needsLoad) {
			resetList();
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

	private void resetList() {
		if (themes != null) {
			themes.clear();
		} else {
			themes = new ArrayList<StoreItem>();
		}

		// Filled in place, so an adapter holding this list sees the new content.
		parseThemeConfig();
	}

	private void parseThemeConfig() {
		String configString = null;
		try {
			// Only an exception triggers the bundled fallback; a null result from the service
			// leaves the list empty.
			configString = ThemeConfigService.loadConfig();
		} catch (Exception e) {
			configString = readConfigFile();
		}

		if (configString != null) {
			try {
				JSONObject configObj = new JSONObject(configString);
				JSONArray themesArray = configObj.getJSONArray("themes");
				for (int i = 0; i < themesArray.length(); i++) {
					JSONObject obj = themesArray.getJSONObject(i);
					// optInt gives 0 when "min_version" is missing, so such entries pass for any
					// version code.
					int minVersion = obj.optInt("min_version");
					int versionCode = AppUtils.getVersionCode(context);
					if (minVersion <= versionCode) {
						StoreItem theme = new StoreItem();
						theme.packageName = obj.optString("package_name");
						theme.name = AppUtils.isChineseLocale() ? obj
								.optString("theme_name_cn") : obj
								.optString("theme_name_en");
						theme.previewPath = ThemeConfigService.getPreviewPath(theme.packageName);
						theme.previewUrl = obj.optString("theme_preview");
						theme.newHotTag = obj.optInt("new_hot_tag");
						// Installed packages are skipped, and they use up no index.
						if(!AppUtils.isAppInstalled(context, theme.packageName)) {
							theme.index = nextPosition++;
							themes.add(theme);
						}
					}
				}
			} catch (Exception e) {
				// A parse error stops at the failing entry, and the themes added before it stay in
				// the list.
				e.printStackTrace();
			}
		}
	}

	@Override
	protected final void onTabDestroyed() {
		super.onTabDestroyed();
		needsLoad = false;
		themes.clear();
		adapter.release();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// position indexes themes directly, so the adapter's order must match the list's.
		StoreItem theme = themes.get(position);
		AppUtils.openPlayStore(context, theme.packageName);
		String stoString = "onLineTab_position: "+position;
	}

	private String readConfigFile() {
		String res = null;

		InputStream inputStream = getResources().openRawResource(
				R.raw.theme_config);
		try {
			// The buffer is sized from available() and filled by one read; the result is trimmed,
			// and null is returned when nothing was read or reading failed.
			byte[] buffer = new byte[inputStream.available()];
			int count = inputStream.read(buffer);
			if (count > 0) {
				res = new String(buffer, 0, count).trim();
			}
		} catch (IOException e) {
			// Exception, do nothing.
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
			}
		}

		return res;
	}

	@Override
	public final void refresh() {
		resetList();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}

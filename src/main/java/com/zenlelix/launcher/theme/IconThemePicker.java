/*
 * Builds and shows a dialog listing the icon themes available on the device and reports the chosen
 * one to a listener. showThemePicker starts with two built-in defaults, unless hideDefaultThemes
 * was called first. It then adds entries from five package-manager queries for theme activities,
 * and the later queries skip packages already listed. The list is shown through IconThemeAdapter,
 * which uses the inflater set up in showThemePicker. A tap either dismisses the dialog and passes
 * the IconThemeItem on, or, past itemLimit without a premium key, opens a premium dialog instead.
 */
package com.zenlelix.launcher.theme;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlelix.launcher.LauncherApplication;
import com.zenlelix.launcher.R;
import com.zenlelix.launcher.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public final class IconThemePicker {
	public static int requestFlags = 196609;
	/**
	 * Positions at or above this count need the premium key. At Integer.MAX_VALUE the check only
	 * trips for position MAX_VALUE itself, so every row in a smaller list is selectable.
	 */
	private final int itemLimit = Integer.MAX_VALUE;
	private Context context;
	private LayoutInflater inflater;

	/**
	 * Nonzero leaves the two built-in default entries out of the next list.
	 */
	private int hideDefaults = 0;

	public IconThemePicker() {
	}

	public final void hideDefaultThemes() {
		hideDefaults = 1;
	}

	public final void showThemePicker(final Context ctx, final OnThemeSelectedListener listener) {
		// The application context supplies the package manager and the inflater used by the
		// adapter; ctx is used only for the dialogs and the premium check.
		context = LauncherApplication.getInstance();
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		PackageManager pm = context.getPackageManager();

		// get available icon theme packs
		List<ResolveInfo> rpacks = pm.queryIntentActivities(new Intent("com.gau.go.launcherex.theme"), 0);
		// Initial capacity covers the first query's results plus the default entries.
		final ArrayList<IconThemeItem> themePacks = new ArrayList<IconThemeItem>(rpacks.size() + 3);

		Resources res = context.getResources();
		if (hideDefaults == 0) {
			// The two defaults go first, each with a fixed package-name value, so they sit at
			// positions 0 and 1.
			themePacks.add(new IconThemeItem(res.getDrawable(R.mipmap.ic_launcher_home), context.getString(R.string.default_theme), "com.zenlelix.launcher.androidL"));
			themePacks.add(new IconThemeItem(res.getDrawable(R.mipmap.ic_launcher_home), context.getString(R.string.native_theme), "native"));
		}

		// Entries from this first query are added without the duplicate check.
		for (ResolveInfo r : rpacks) 
			themePacks.add(new IconThemeItem(r.loadIcon(pm), r.loadLabel(pm).toString(), r.activityInfo.packageName));

		rpacks = pm.queryIntentActivities(new Intent("org.adw.launcher.THEMES"), 0);
		for (ResolveInfo r : rpacks) {
			IconThemeItem item = new IconThemeItem(r.loadIcon(pm), r.loadLabel(pm).toString(), r.activityInfo.packageName);
			// Only the first entry for a package is kept, so a pack matching several queries
			// appears once, at its earliest position.
			if (!containsPackage(themePacks, item))
				themePacks.add(item);
		}

		rpacks = pm.queryIntentActivities(new Intent("com.zenlelix.launcher.themes"), 0);
		for (ResolveInfo r : rpacks) {
			IconThemeItem item = new IconThemeItem(r.loadIcon(pm), r.loadLabel(pm).toString(), r.activityInfo.packageName);
			if (!containsPackage(themePacks, item))
				themePacks.add(item);
		}

		Intent filter = new Intent(Intent.ACTION_MAIN);
		filter.addCategory("com.fede.launcher.THEME_ICONPACK");
		rpacks = pm.queryIntentActivities(filter, 0);
		for (ResolveInfo r : rpacks) {
			IconThemeItem item = new IconThemeItem(r.loadIcon(pm), r.loadLabel(pm).toString(), r.activityInfo.packageName);
			if (!containsPackage(themePacks, item))
				themePacks.add(item);
		}

		filter = new Intent(Intent.ACTION_MAIN);
		filter.addCategory("com.anddoes.launcher.THEME");
		rpacks = pm.queryIntentActivities(filter, 0);
		for (ResolveInfo r : rpacks) {
			IconThemeItem item = new IconThemeItem(r.loadIcon(pm), r.loadLabel(pm).toString(), r.activityInfo.packageName);
			if (!containsPackage(themePacks, item))
				themePacks.add(item);
		}

		IconThemeAdapter adapter = new IconThemeAdapter(context, themePacks);

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.HoloLightAlertDialog);
		builder.setTitle(R.string.pref_icon_theme_title);
		// No click listener is given here; the listener set on the ListView below decides whether
		// the dialog is dismissed.
		builder.setAdapter(adapter, null);

		final AlertDialog dialog = builder.create();

		ListView dialogList = dialog.getListView();
		if (dialogList != null) {
			dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// items beyond the limit need the premium key
					if (position > itemLimit - 1 && !AppUtils.hasPremiumKey(ctx, "com.zenlelix.launcher.prokey", "com.zenlelix.launcher.PREMIUN_KEY")) {
						showPremiumDialog(ctx);
					} else {
						dialog.dismiss();
						// Positions match themePacks because the adapter wraps that same list.
						listener.onItemSelected(themePacks.get(position));
					}
				}
			});
		}

		dialog.show();
	}

	/**
	 * Explains the icon-pack limit and offers to open the store page for the premium key; cancel
	 * just closes it.
	 */
	protected final void showPremiumDialog(final Context ctx) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.HoloLightAlertDialog);
		builder.setTitle(R.string.afast_launcher_prime);

		builder.setMessage(new StringBuilder().append(ctx.getString(R.string.icon_pack_limit_msg)).append(ctx.getString(R.string.premium_dialog_msg)).toString());

		builder.setPositiveButton(R.string.premium_dialog_playstore, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AppUtils.openPlayStore(ctx, "com.zenlelix.launcher.prokey");
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}

	/**
	 * Linear scan by package name; TextUtils.equals treats two nulls as equal.
	 */
	private static boolean containsPackage(ArrayList<IconThemeItem> themePacks, IconThemeItem item) {
		for (IconThemeItem p : themePacks) {
			if (TextUtils.equals(p.packageName, item.packageName))
				return true;
		}

		return false;
	}

	private final class IconThemeAdapter extends ArrayAdapter<IconThemeItem> {
		private int itemLayout = R.layout.icon_text_item;

		public IconThemeAdapter(Context context, List<IconThemeItem> items) {
			super(context, R.layout.icon_text_item, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused as the list scrolls, so the old icon is cleared below before the new
			// one is set.
			if (convertView == null)
				convertView = inflater.inflate(itemLayout, null, false);

			IconThemeItem item = getItem(position);

			((TextView)convertView.findViewById(R.id.text)).setText(item.getLabel());
			ImageView image = (ImageView)convertView.findViewById(R.id.icon);

			/* erase last icon */
			image.setImageDrawable(null);
			/* set the new icon */
			try {
				// An icon whose bitmap has been recycled is dropped from the item instead of
				// shown. An icon that is not a BitmapDrawable, or was cleared to null, throws
				// here, and the catch leaves the row without an image.
				if (!((BitmapDrawable)item.getIcon()).getBitmap().isRecycled()) {
					image.setImageDrawable(item.getIcon());
				} else {
					item.clearIcon();
				}
			} catch (Exception e) {
			}

			return convertView;
		}
	}

	/**
	 * Called with the chosen IconThemeItem, passed as an Object.
	 */
	public interface OnThemeSelectedListener {
		public void onItemSelected(final Object theme);
	}

	/**
	 * One theme row: its icon, display label and the package name used for de-duplication and
	 * returned on selection.
	 */
	public final class IconThemeItem {
		private Drawable icon;
		private String label;
		private String packageName;

		public IconThemeItem(Drawable icon, String label, String packageName) {
			super();
			this.icon = icon;
			this.label = label;
			this.packageName = packageName;
		}

		public Drawable getIcon() {
			return icon;
		}

		/**
		 * Called once the bitmap is found recycled, so later binds go straight to the catch and
		 * show no icon.
		 */
		public void clearIcon() {
			icon = null;
		}

		public String getLabel() {
			return label;
		}

		public String getPackageName() {
			return packageName;
		}
	}
}

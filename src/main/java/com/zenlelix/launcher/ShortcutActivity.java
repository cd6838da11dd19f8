/*
 * Lets another app pick one of ten fixed launcher actions and returns it as a legacy "create
 * shortcut" result. onCreate builds the list of ShortcutItem entries; each one prepares its result
 * intent up front, holding a target intent, a title and an icon resource. ShortcutAdapter shows
 * each entry's title and icon, and tapping a row either returns that entry's intent with RESULT_OK
 * and finishes, or shows a toast when the entry cannot be used.
 */
package com.zenlelix.launcher;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.session.SessionTracker;
import com.zenlelix.searchwidget.GoogleSearchWidgetProvider;

import java.util.ArrayList;
import java.util.List;

public class ShortcutActivity
        extends ListActivity {

    /**
     * List order is display order, because both the adapter and the click handler index this list
     * by row position.
     */
    private List<ShortcutItem> shortcuts;


    protected void onResume() {
        super.onResume();
        SessionTracker.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        SessionTracker.onPause(this);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        // ListActivity looks for a ListView with id android.R.id.list, so the id must be set
        // before setContentView.
        listView.setId(android.R.id.list);
        setContentView(listView);
        shortcuts = new ArrayList<ShortcutItem>();
        shortcuts.add(new ShortcutItem(this, R.drawable.kk_action_system_setting, "afast_launcher_system_settings", R.string.shortcut_system_settings));
        shortcuts.add(new ShortcutItem(this, R.drawable.kk_action_edit_mode, "afast_launcher_edit_mode", R.string.shortcut_edit_mode));
        shortcuts.add(new ShortcutItem(this, R.drawable.kk_action_toggle_notification_bar, "afast_launcher_toggle_notificationbar", R.string.shortcut_toggle_notificationbar));
        shortcuts.add(new ShortcutItem(this, R.drawable.kk_action_expand_notification_bar, "afast_launcher_expand_otificationbar", R.string.shortcut_expand_notificationbar));
        shortcuts.add(new ShortcutItem(this, R.drawable.kk_action_recent_apps, "afast_launcher_recent_apps", R.string.shortcut_recent_apps));
        shortcuts.add(new ShortcutItem(this, R.drawable.kk_action_default_screen, "afast_launcher_default_page", R.string.shortcut_default_page));
        shortcuts.add(new ShortcutItem(this, R.drawable.kk_action_search, "afast_launcher_search", R.string.shortcut_search));
        shortcuts.add(new ShortcutItem(this, R.drawable.kk_action_voice, "afast_launcher_voice", R.string.shortcut_voice));
        // The only entry that targets LauncherSetting; every other entry uses the constructor that
        // defaults to Launcher.
        shortcuts.add(new ShortcutItem(this, LauncherSetting.class, R.mipmap.afast_setting, "afast_setting", R.string.shortcut_settings));
        shortcuts.add(new ShortcutItem(this, R.drawable.kk_action_all_apps, "afast_launcher_all_apps", R.string.shortcut_allapps));
        setListAdapter(new ShortcutAdapter());
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ShortcutItem item = shortcuts.get(position);
                boolean canShortcut = true;
                // A null intent means buildIntent failed before the result intent was created, so
                // the entry is refused.
                if (item.intent == null) {
                    canShortcut = false;
                } else if (item.titleRes == R.string.shortcut_search) {

                } else if (item.titleRes == R.string.shortcut_voice && GoogleSearchWidgetProvider.findVoiceSearch(ShortcutActivity.this) == null) {
                    canShortcut = false;
                }
                if (canShortcut) {
                    // The calling app receives the shortcut intent.
                    setResult(RESULT_OK, item.intent);
                    finish();
                } else {
                    Toast.makeText(ShortcutActivity.this, R.string.afast_search_widget_no_search_and_voice, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private final class ShortcutAdapter
            extends BaseAdapter {

        private ShortcutAdapter() {

        }

        public final int getCount() {
            return shortcuts.size();
        }

        public final Object getItem(int position) {
            return shortcuts.get(position);
        }

        /**
         * Row ids are the positions, which match indexes into shortcuts.
         */
        public final long getItemId(int position) {
            return position;
        }

        public final View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // A recycled row is reused and only its text and icon are overwritten.
            if (convertView == null) {
                view = LayoutInflater.from(ShortcutActivity.this).inflate(R.layout.activity_shortcut_one, null);
            } else {
                view = convertView;
            }
            // Exceptions are swallowed, so a row whose views cannot be found or bound is returned
            // with whatever the inflated or recycled layout already shows.
            try {
                ShortcutItem item = shortcuts.get(position);
                ((TextView) view.findViewById(R.id.shortcutText)).setText(item.titleRes);
                ((ImageView) view.findViewById(R.id.shortcutIcon)).setImageResource(item.iconRes);
            } catch (Exception ignored) {
            }
            return view;
        }
    }

    private final class ShortcutItem {
        private Context context;
        private int iconRes;
        private Intent intent;
        private int titleRes;

        /**
         * Uses Launcher as the target activity, so the launcher tells shortcuts apart by the data
         * URI, not the class.
         */
        public ShortcutItem(Context context, int iconRes, String shortcutPath, int nameId) {
            this(context, Launcher.class, iconRes, shortcutPath, nameId);
        }

        public ShortcutItem(Context context, Class<?> targetClass, int iconRes, String shortcutPath, int nameId) {
            this.context = context;
            this.iconRes = iconRes;
            this.titleRes = nameId;
            this.intent = buildIntent(targetClass, iconRes, shortcutPath, nameId);
        }

        private Intent buildIntent(Class<?> targetClass, int iconId, String shortcutPath, int titleId) {
            Intent shortcutIntent = null;
            try {
                Intent targetIntent = new Intent(context, targetClass);
                // Stores the icon as a package-and-resource-name reference, which the receiving
                // app resolves itself.
                Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(context, iconId);
                shortcutIntent = new Intent();
                if (shortcutPath != null) {
                    targetIntent.setData(Uri.parse("com.zenlelix.launcher://" + shortcutPath));
                }
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, targetIntent);
                // The title is resolved to a string now, in the current locale, and not passed as
                // a resource id.
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, this.context.getString(titleId));
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
            } catch (Exception ignored) {
            }
            return shortcutIntent;
        }
    }

}

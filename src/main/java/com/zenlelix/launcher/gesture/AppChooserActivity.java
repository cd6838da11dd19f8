/*
 * Sets what one gesture does, by list position. A tap on position 6 first picks a drawer app in a
 * dialog. A tap on 7 first runs two activity results: pick a shortcut-creating activity, then
 * start it for its shortcut. Any other position is saved as it is. Every path ends in save, which
 * stores the position as the gesture's code and closes the activity.
 */
package com.zenlelix.launcher.gesture;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenlelix.launcher.AllAppsEntry;
import com.zenlelix.launcher.LauncherAppState;
import com.zenlelix.launcher.R;
import com.zenlelix.launcher.setting.preferences.SettingPrefs;

import java.util.ArrayList;

/**
 * Chooses the action of one gesture, the preference key it is started for: none, a launcher
 * action, an app (6) or a shortcut (7). The code goes under the key, the app as
 * "package;class;label" under key_string, the shortcut's intent under key_shortcut_intent.
 */
public class AppChooserActivity extends ListActivity {
    private static final String EXTRA_KEY = "pref_key";
    private static final int REQUEST_PICK_SHORTCUT = 1;
    private static final int REQUEST_CREATE_SHORTCUT = 2;

    private String key;

    public static void start(Context context, String key) {
        context.startActivity(new Intent(context, AppChooserActivity.class).putExtra(EXTRA_KEY, key));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the activity is opened without start, and then every value below is saved
        // under a key beginning "null".
        key = getIntent().getStringExtra(EXTRA_KEY);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.pref_guesture_action_entries)));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // List positions are the codes themselves; Workspace.performGesture reads 6 and 7 as app
        // and shortcut.
        if (position == 6) {
            chooseApp();
        } else if (position == 7) {
            // The chooser lists the activities that handle ACTION_CREATE_SHORTCUT and returns the
            // intent of the one picked.
            startActivityForResult(new Intent(Intent.ACTION_PICK_ACTIVITY)
                    .putExtra(Intent.EXTRA_INTENT, new Intent(Intent.ACTION_CREATE_SHORTCUT)), REQUEST_PICK_SHORTCUT);
        } else {
            save(position);
        }
    }

    /** The apps of the drawer, by title. */
    private void chooseApp() {
        // A copy, so the titles and the tapped index refer to the same snapshot even if the
        // model's list changes meanwhile.
        final ArrayList<AllAppsEntry> apps = new ArrayList<AllAppsEntry>(LauncherAppState.getInstance().getModel().allAppsList.data);
        CharSequence[] titles = new CharSequence[apps.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = apps.get(i).title;
        }
        new AlertDialog.Builder(this).setItems(titles, (dialog, which) -> {
            ComponentName app = apps.get(which).componentName;
            // Workspace.performGesture splits this string and uses its first two parts as the
            // component to start.
            SettingPrefs.setStringByKey(this, app.getPackageName() + ";" + app.getClassName() + ";" + titles[which], key + "_string");
            save(6);
        }).show();
    }

    /** The picked shortcut app is asked for its shortcut, which keeps its name in the intent. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel at either step keeps the earlier setting and leaves this list open.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_PICK_SHORTCUT) {
            // The returned intent is started as is, so the picked app builds its shortcut and
            // replies with REQUEST_CREATE_SHORTCUT.
            startActivityForResult(data, REQUEST_CREATE_SHORTCUT);
        } else if (requestCode == REQUEST_CREATE_SHORTCUT) {
            Intent shortcut = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            if (shortcut != null) {
                shortcut.putExtra("shortcut_extra_name", data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
                // Stored as a URI string, which Workspace.performGesture turns back into an intent
                // with Intent.parseUri.
                SettingPrefs.setShortcutIntent(this, key, shortcut.toUri(0));
                save(7);
            }
        }
    }

    private void save(int action) {
        // The code is saved as a string and finish closes the chooser, so each path ends here.
        SettingPrefs.setPrefString(this, key, String.valueOf(action));
        finish();
    }
}

/*
 * Shows a list of six widget choices and, when one is tapped, returns its numeric id under
 * AppWidgetManager's widget id extra with RESULT_OK, then closes. The list is filled once in
 * onCreate into items, which PickAdapter reads for its count and rows. Each click maps the row
 * position back into that same list. Session tracking starts and stops with the activity's resume
 * and pause.
 */
package com.zenlelix.afastwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.analytics.session.SessionTracker;
import com.zenlelix.launcher.R;

import java.util.ArrayList;

public class AfastWidgetPickActivity extends Activity {
    private ArrayList<PickItem> items = new ArrayList<PickItem>();
    private PickAdapter adapter = new PickAdapter();
    private ListView listView;

    @Override
    protected void onResume() {
        super.onResume();
        SessionTracker.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SessionTracker.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listView = new ListView(this);
        setContentView(listView);

        // Insertion order is the on-screen order, since click positions index this list directly;
        // the third value is what the caller receives as the widget id.
        items.add(new PickItem(R.string.afast_boost, R.drawable.clearing_launcher, 8087));

        items.add(new PickItem(R.string.battery_saver, R.drawable.battery_saver, 8086));

        items.add(new PickItem(R.string.switch_widget_settings, R.drawable.switcher_preview, 8089));

        items.add(new PickItem(R.string.accessibility_search_button, R.drawable.widget_preview_search, 8081));

        items.add(new PickItem(R.string.widget_analog, R.drawable.appwidget_analog_clock_preview, 8090));

        items.add(new PickItem(R.string.widget_clock, R.drawable.appwidget_digital_clock_preview, 8088));

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                // No header views are added to the ListView, so the clicked position lines up with
                // the index in items.
                result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, items
                        .get(position).widgetId);
                setResult(RESULT_OK, result);
                finish();
            }
        });

    }

    final class PickItem {
        private int titleRes;
        private int iconRes;
        private int widgetId;

        public PickItem(int titleRes, int iconRes, int widgetId) {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
            this.widgetId = widgetId;
        }
    }

    final class PickAdapter extends BaseAdapter {
        public final int getCount() {
            return items.size();
        }

        public final Object getItem(int position) {
            return items.get(position);
        }

        public final long getItemId(int position) {
            // Position serves as the id; the click handler reads position, not id.
            return position;
        }

        public final View getView(int position, View convertView,
                                  ViewGroup parent) {
            View view = convertView;
            // Recycled rows already hold the inflated layout, so only new rows are inflated,
            // without a parent.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater
                        .from(AfastWidgetPickActivity.this);
                view = inflater
                        .inflate(R.layout.activity_shortcut_one, null);
            }
            // Any exception while binding is caught, so a row whose layout lacks either view is
            // returned unfilled instead of failing.
            try {
                PickItem item = items.get(position);
                TextView textView = (TextView) view.findViewById(R.id.shortcutText);
                textView.setText(item.titleRes);

                ImageView imageView = (ImageView) view.findViewById(R.id.shortcutIcon);
                imageView.setImageResource(item.iconRes);
            } catch (Exception e) {

            }

            return view;

        }
    }

}

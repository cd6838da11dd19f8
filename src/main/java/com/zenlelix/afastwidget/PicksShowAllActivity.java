/*
 * Lists every pick that PicksWidget.parseConfig puts into a list, each row with an icon, title and
 * summary looked up from resources by name. onCreate converts each parsed item into a PickRow
 * once, resolving its strings and drawable at that point, and PickListAdapter only binds those
 * rows to recycled views. Tapping a row passes AppUtils.open the string StringLookup returns for
 * the row's package name, or the market URL when that is null, and logs a click event with the
 * title.
 */
package com.zenlelix.afastwidget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.analytics.session.SessionTracker;
import com.zenlelix.launcher.LauncherSetting;
import com.zenlelix.launcher.R;
import com.zenlelix.launcher.StringLookup;
import com.zenlelix.launcher.util.AppUtils;

import java.util.ArrayList;

public class PicksShowAllActivity extends Activity {

    private ArrayList<PickRow> rows;
    protected LayoutInflater inflater;
    private ArrayList<PicksWidget.PicksItem> pickInfos;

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
        LayoutInflater mLayoutInflater = LayoutInflater.from(this);

        // The system inflater kept in this field is the one the adapter uses for rows.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.activity_picks_showall, null);
        ListView lv = (ListView) view.findViewById(R.id.picks_list);

        pickInfos = new ArrayList<>();
        // parseConfig fills the passed list, and its order becomes the row order.
        PicksWidget.parseConfig(this, pickInfos);

        rows = new ArrayList<>();
        for (int i = 0; i < pickInfos.size(); ++i) {
            PicksWidget.PicksItem pickInfo = pickInfos.get(i);
            // Argument order differs from the item's fields: icon name comes second, then summary,
            // with the package name as key and the market URL as fallback.
            PickRow pickRow = new PickRow(pickInfo.title, pickInfo.iconName, pickInfo.summaryName, pickInfo.pkgName, pickInfo.marketUrl);
            rows.add(pickRow);
        }

        PickListAdapter mAdapter = new PickListAdapter();
        lv.setAdapter(mAdapter);
        setContentView(view);
    }

    /**
     * The context should be an Activity, since starting an activity from another context without
     * FLAG_ACTIVITY_NEW_TASK fails.
     */
    public static final void launch(Context context) {
        context.startActivity(new Intent(context, PicksShowAllActivity.class));
    }

    private final class PickListAdapter extends BaseAdapter {
        public final int getCount() {
            return rows.size();
        }

        public final Object getItem(int position) {
            return rows.get(position);
        }

        public final long getItemId(int position) {
            return position;
        }

        public final View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated against the parent without attaching, so the row takes its layout
                // params from the ListView.
                convertView = inflater.inflate(R.layout.pick_listview_row, parent, false);
            }
            final PickRow row = rows.get(position);
            ((ImageView) convertView.findViewById(R.id.iconId)).setImageDrawable(row.icon);
            ((TextView) convertView.findViewById(R.id.titleId)).setText(row.title);
            ((TextView) convertView.findViewById(R.id.summaryId)).setText(row.summary);
            // A fresh listener replaces the last one on every bind, so a recycled view always
            // opens the row it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    // The key is the configured package name; when the lookup gives null, the
                    // market URL is opened instead.
                    String componentName = StringLookup.lookup(row.key);
                    if (componentName != null)
                        AppUtils.open(PicksShowAllActivity.this, componentName);
                    else {
                        AppUtils.open(PicksShowAllActivity.this, row.fallback);
                    }

                    // Logged after opening in either case, with the resolved title rather than the
                    // resource name.
                    LauncherSetting.trackEvent("clickInsideItem", row.title);
                }
            });
            return convertView;
        }

    }

    private final class PickRow {
        private String title;
        private String summary;
        private BitmapDrawable icon;
        private String key;
        private String fallback;

        /**
         * Names are resolved by getIdentifier in this package; an unknown name gives id 0, and
         * getString or getDrawable then throw Resources.NotFoundException, ending onCreate. The
         * drawable must be a bitmap, as it is cast to BitmapDrawable.
         */
        public PickRow(String title, String icon, String summary, String key, String fallback) {
            Resources res = PicksShowAllActivity.this.getResources();
            this.title = res.getString(
                    res.getIdentifier(title, "string", getPackageName()));
            this.summary = res.getString(
                    res.getIdentifier(summary, "string", getPackageName()));
            this.icon = (BitmapDrawable) res.getDrawable(
                    res.getIdentifier(icon, "drawable", getPackageName()));
            this.key = key;
            this.fallback = fallback;
        }
    }
}

package com.zenlelix.launcher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The app picker: pages of the apps, a tap ticks one; the button below returns the ticked apps in
 * the order they were ticked.
 */
public class AppsSelectActivity extends Activity implements View.OnClickListener {
    static final int REQUEST_CHOOSE_APPS = 17;
    static final String EXTRA_COMPONENTS = "components";
    /** The button that counts the ticked apps and returns them. */
    static TextView addAppsLabel;
    private SimpleAllAppsView appsView;

    /** Opens the picker under the title with the components ticked; an activity gets the choice back. */
    public static void launch(Context context, List<ComponentName> ticked, String title) {
        Intent intent = new Intent(context, AppsSelectActivity.class)
                .putParcelableArrayListExtra(EXTRA_COMPONENTS, new ArrayList<ComponentName>(ticked))
                .putExtra(Intent.EXTRA_TITLE, title);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CHOOSE_APPS);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apps_select);
        String title = getIntent().getStringExtra(Intent.EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }
        appsView = (SimpleAllAppsView) findViewById(R.id.apps_select_view);
        addAppsLabel = (TextView) findViewById(R.id.add_apps);
        ArrayList<ComponentName> ticked = getIntent().getParcelableArrayListExtra(EXTRA_COMPONENTS);
        if (ticked != null) {
            appsView.selectComponents(ticked);
        }
        appsView.reloadAppsForMode(-100);
        addAppsLabel.setText(getString(R.string.addapps) + "(" + appsView.getSelectedComponents().size() + ")");
        addAppsLabel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_COMPONENTS, appsView.getSelectedComponents()));
        finish();
    }
}

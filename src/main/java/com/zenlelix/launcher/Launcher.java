package com.zenlelix.launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenlelix.launcher.apps.AppUsageTracker;
import com.zenlelix.launcher.setting.preferences.SettingPrefs;
import com.zenlelix.launcher.util.DesktopUtils;
import com.zenlelix.launcher.util.StoragePaths;

import java.util.ArrayList;

/**
 * The home screen: the desktop pages, the dock and what opens over them.
 */
public class Launcher extends Activity implements LauncherModel.Callbacks, View.OnClickListener {
    static Workspace sWorkspace;
    /** The launcher's folder on external storage. */
    public static String storagePath;
    /** Set by the provider when it creates the database of a new install. */
    public static boolean isFirstInstall;
    public static boolean isRandomMode;
    /** Whether a folder-cover key is set, as SettingPrefs keeps it. */
    public static boolean hasFolderCoverKey;
    /** The running launcher, while there is one. */
    static Launcher instance;

    DragLayer dragLayer;
    Workspace workspace;
    CellLayout dock;
    private LinearLayout pageIndicator;
    private LauncherLoadingView loadingView;
    private LauncherModel model;
    ArrayList<AppInfo2> apps = new ArrayList<AppInfo2>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        storagePath = StoragePaths.getLauncherDir();
        model = LauncherAppState.getInstance().getModel();

        setContentView(R.layout.launcher);
        dragLayer = (DragLayer) findViewById(R.id.drag_layer);
        workspace = (Workspace) findViewById(R.id.workspace);
        sWorkspace = workspace;
        Workspace.launcher = this;
        dock = (CellLayout) findViewById(R.id.dock);
        pageIndicator = (LinearLayout) findViewById(R.id.page_indicator);
        pageIndicator.setOnClickListener(new PreviousPageListener(workspace));
        loadingView = (LauncherLoadingView) findViewById(R.id.loading_view);
        if (SettingPrefs.isFirstRunWelcome(this)) {
            LauncherLoadingTermsView termsView = (LauncherLoadingTermsView) findViewById(R.id.terms_view);
            termsView.setVisibility(View.VISIBLE);
            termsView.setNextView(findViewById(R.id.desktop));
        }
        model.startLoader(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (Intent.ACTION_MAIN.equals(intent.getAction()) && workspace.getChildCount() > 0) {
            workspace.snapToPage(getDefaultPage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        model.stopLoader();
        if (instance == this) {
            instance = null;
            sWorkspace = null;
            Workspace.launcher = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The home screen stays; back closes only what is open over it.
    }

    public void bindScreens(ArrayList<Long> screenIds) {
        GridSize grid = LauncherAppState.getInstance().getSettings().getGridSize();
        workspace.bindScreens(screenIds, grid.numColumns, grid.numRows);
        dock.removeAllViews();
        dock.setGridSize(SettingPrefs.getDockIconNum(this), 1);
    }

    public void bindItems(ArrayList<ItemInfo> items) {
        for (ItemInfo item : items) {
            View view = createItemView(item);
            if (view == null) {
                continue;
            }
            if (item.container == -101) {
                dock.addViewToCell(view, item.cellX, 0, 1, 1);
            } else if (item.container == -100) {
                workspace.addInScreen(view, item.screen, item.cellX, item.cellY, item.spanX, item.spanY);
            }
        }
    }

    private View createItemView(ItemInfo item) {
        if (item instanceof AppInfo) {
            return createShortcut((AppInfo) item);
        } else if (item instanceof FolderInfo) {
            FolderIcon icon = FolderIcon.fromXml(this, workspace, (FolderInfo) item);
            icon.setOnClickListener(this);
            return icon;
        }
        return null;
    }

    /** Loads the desktop again from the provider, on the grid and in the mode that the settings give now. */
    void reloadDesktop() {
        model.startLoader(this);
    }

    /**
     * Performs a launcher action, the com.zenlelix.launcher://<host> of ShortcutActivity's
     * shortcuts and of the gesture settings; false for one not performed here.
     */
    boolean performLauncherAction(Intent intent) {
        switch (String.valueOf(intent.getData().getHost())) {
            case "afast_launcher_default_page":
                workspace.snapToPage(getDefaultPage());
                break;
            case "afast_setting":
                DesktopUtils.showDesktopSettings(this);
                break;
            case "afast_launcher_system_settings":
                DesktopUtils.openSystemSettings(this);
                break;
            default:
                return false;
        }
        return true;
    }

    public void bindAllApps(ArrayList<AppInfo2> apps) {
        this.apps = apps;
    }

    public void finishBindingItems() {
        workspace.setCurrentPage(getDefaultPage());
        updatePageIndicator();
        loadingView.hide();
    }

    private int getDefaultPage() {
        return Math.max(0, Math.min(SettingPrefs.getDefaultHomeScreenPage(this), workspace.getChildCount() - 1));
    }

    /** An icon for a desktop, dock or folder item. */
    View createShortcut(AppInfo info) {
        BubbleTextView view = new BubbleTextView(this);
        view.applyFromAppInfo(info);
        view.setOnClickListener(this);
        return view;
    }

    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof AppInfo) {
            startActivitySafely(((AppInfo) tag).intent);
        }
    }

    /** Starts the app an icon names and logs the launch; a missing app only shows a toast. */
    boolean startActivitySafely(Intent intent) {
        try {
            startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            return false;
        }
        ComponentName component = intent.getComponent();
        if (component != null) {
            AppUsageTracker.getInstance(this).logLaunch(component);
        }
        return true;
    }

    /** One dot a page, the current one lit. */
    void updatePageIndicator() {
        int count = workspace.getChildCount();
        while (pageIndicator.getChildCount() < count) {
            ImageView dot = new ImageView(this);
            int pad = (int) (3 * getResources().getDisplayMetrics().density);
            dot.setPadding(pad, 0, pad, 0);
            pageIndicator.addView(dot);
        }
        while (pageIndicator.getChildCount() > count) {
            pageIndicator.removeViewAt(pageIndicator.getChildCount() - 1);
        }
        for (int i = 0; i < count; i++) {
            ((ImageView) pageIndicator.getChildAt(i)).setImageResource(i == workspace.getCurrentPage()
                    ? R.drawable.ic_pageindicator_current : R.drawable.ic_pageindicator_default);
        }
    }
}

package com.zenlelix.launcher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.analytics.session.SessionTracker;
import com.zenlelix.launcher.setting.preferences.SettingPrefs;
import com.zenlelix.launcher.util.AppUtils;
import com.zenlelix.launcher.util.DesktopUtils;
import com.zenlelix.launcher.widget.QuickMenu;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The desktop: one cell layout per page, in the order of the saved screen ids.
 */
public class Workspace extends SmoothPagedView implements DropTarget {
    /** Normal, or spring-loaded while an item is dragged over it. */
    enum State {
        NORMAL, SPRING_LOADED
    }

    static Launcher launcher;
    /** The cell an item dropped from outside goes to. */
    int[] targetCell = new int[2];
    DragController dragController;
    /** The desktop's and the dock's items as they were bound. */
    final ArrayList<ItemInfo> appsList = new ArrayList<ItemInfo>();
    private final ArrayList<Long> screenOrder = new ArrayList<Long>();
    /**
     * The launcher actions by the codes of the gesture settings (R.array.pref_guesture_action_entries):
     * 0 is none, 6 an app and 7 a shortcut, saved with each gesture.
     */
    static final String[] GESTURE_ACTION_PATHS = {null, "afast_launcher_expand_otificationbar",
            "afast_launcher_toggle_notificationbar", "afast_launcher_recent_apps", "afast_launcher_default_page",
            "afast_launcher_search", null, null, "afast_launcher_voice", "afast_launcher_system_settings",
            "afast_setting", "afast_launcher_all_apps", "afast_launcher_edit_mode"};

    /** A vertical swipe performs the action chosen for it; the horizontal ones page. */
    private final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (launcher == null || e1 == null || Math.abs(e2.getY() - e1.getY()) <= Math.abs(e2.getX() - e1.getX())) {
                return false;
            }
            if (velocityY < 0) {
                performGesture("pref_guesture_swipe_up", SettingPrefs.getSwipeUpGesture(getContext()));
            } else {
                performGesture("pref_guesture_swipe_down", SettingPrefs.getSwipeDownGesture(getContext()));
            }
            return true;
        }

        /** A double tap turns the screen off where that is chosen, else performs its action. */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (launcher == null) {
                return false;
            }
            if (SettingPrefs.isDoubleTapTurnOffScreen(getContext())) {
                launcher.lockScreen();
            } else {
                performGesture("pref_guesture_desktop_double_tap", SettingPrefs.getDesktopDoubleTapGesture(getContext()));
            }
            return true;
        }
    });
    /** Where two fingers started: their distance, their angle and the height of their middle. */
    private float twoFingerDistance;
    private double twoFingerAngle;
    private float twoFingerY;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void bindScreens(List<Long> screenIds, int countX, int countY) {
        removeAllViews();
        screenOrder.clear();
        for (long id : screenIds) {
            addScreen(id, countX, countY);
        }
    }

    CellLayout addScreen(long screenId, int countX, int countY) {
        CellLayout page = new CellLayout(getContext());
        page.setGridSize(countX, countY);
        page.setOnLongClickListener(v -> {
            // A long press on the page's free space is the add-widget entry.
            launcher.pickAfastWidget();
            return true;
        });
        screenOrder.add(screenId);
        addView(page);
        return page;
    }

    CellLayout getScreenWithId(long screenId) {
        int index = screenOrder.indexOf(screenId);
        return index < 0 ? null : (CellLayout) getChildAt(index);
    }

    long getScreenIdForPage(int page) {
        return screenOrder.get(page);
    }

    CellLayout getCurrentCellLayout() {
        return (CellLayout) getChildAt(currentPage);
    }

    /** The cell layout (a desktop page or the dock) that holds a view, or null. */
    CellLayout getParentLayout(View view) {
        return view.getParent() instanceof CellLayout ? (CellLayout) view.getParent() : null;
    }

    /** Places a view on the page of the given screen id, at its cells. */
    void addInScreen(View child, long screenId, int x, int y, int spanX, int spanY) {
        CellLayout page = getScreenWithId(screenId);
        if (page != null) {
            page.addViewToCell(child, x, y, spanX, spanY);
        }
    }

    /**
     * Places a dropped app on the current page at the cell under the finger, or the first free
     * one; a built-in widget goes the same way through WorkspaceWidgetTask.
     */
    public boolean onDrop(DragObject d, int x, int y) {
        CellLayout page = getCurrentCellLayout();
        if (page == null) {
            return false;
        }
        // While spring-loaded the desktop is drawn scaled about its centre.
        x = (int) (getWidth() / 2f + (x - getWidth() / 2f) / getScaleX());
        y = (int) (getHeight() / 2f + (y - getHeight() / 2f) / getScaleY());
        int[] cell = page.pointToCell(x - page.getLeft() + getScrollX(), y - page.getTop());
        ItemInfo info = (ItemInfo) d.dragInfo;
        if (!page.findVacantCell(cell, info.spanX, info.spanY)) {
            return false;
        }
        targetCell = cell;
        long screenId = getScreenIdForPage(currentPage);
        if (info instanceof AllAppsEntry) {
            launcher.addItem(new AppInfo((AllAppsEntry) info), -100, screenId, cell);
        } else if (info.itemType == 5) {
            post(new WorkspaceWidgetTask(this, (LauncherItemInfo) info, info, -100, screenId));
        } else if (info instanceof LauncherShortcutItem) {
            post(new WorkspaceItemTask(this, (LauncherShortcutItem) info, info, -100, screenId));
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        if (ev.getPointerCount() == 2 && ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            twoFingerDistance = distance(ev);
            twoFingerAngle = angle(ev);
            twoFingerY = (ev.getY(0) + ev.getY(1)) / 2;
        } else if (ev.getPointerCount() == 2 && ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP && launcher != null) {
            performTwoFingerGesture(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private static float distance(MotionEvent ev) {
        return (float) Math.hypot(ev.getX(1) - ev.getX(0), ev.getY(1) - ev.getY(0));
    }

    private static double angle(MotionEvent ev) {
        return Math.toDegrees(Math.atan2(ev.getY(1) - ev.getY(0), ev.getX(1) - ev.getX(0)));
    }

    /**
     * When the second finger lifts: a turn of more than 45 degrees rotates, a distance shrunk to
     * 70% or grown to 140% pinches, a move of the middle by 100dp swipes two fingers up or down.
     */
    private void performTwoFingerGesture(MotionEvent ev) {
        double turn = (angle(ev) - twoFingerAngle + 540) % 360 - 180;
        float scale = distance(ev) / Math.max(1f, twoFingerDistance);
        float moved = (ev.getY(0) + ev.getY(1)) / 2 - twoFingerY;
        Context context = getContext();
        if (turn > 45) {
            performGesture("pref_guesture_two_fingers_rotate_cw", SettingPrefs.getTwoFingersRotateCwGesture(context));
        } else if (turn < -45) {
            performGesture("pref_guesture_two_fingers_rotate_ccw", SettingPrefs.getTwoFingersRotateCcwGesture(context));
        } else if (scale < 0.7f) {
            performGesture("pref_guesture_pinch_in", SettingPrefs.getPinchInGesture(context));
        } else if (scale > 1.4f) {
            performGesture("pref_guesture_pinch_out", SettingPrefs.getPinchOutGesture(context));
        } else if (Math.abs(moved) > 100 * getResources().getDisplayMetrics().density) {
            performGesture(moved < 0 ? "pref_guesture_two_fingers_up" : "pref_guesture_two_fingers_down",
                    moved < 0 ? SettingPrefs.getTwoFingersUpGesture(context) : SettingPrefs.getTwoFingersDownGesture(context));
        }
    }

    /** Performs the action that the gesture settings give the gesture of this key. */
    void performGesture(String key, int action) {
        if (action == 6) {
            String[] app = DesktopUtils.split(SettingPrefs.getStringByKey(getContext(), key + "_string"));
            if (app != null && app.length > 1) {
                launcher.startActivitySafely(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setComponent(new ComponentName(app[0], app[1])));
            }
        } else if (action == 7) {
            try {
                launcher.startActivitySafely(Intent.parseUri(SettingPrefs.getShortcutIntent(getContext(), key), 0));
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else if (action > 0 && action < GESTURE_ACTION_PATHS.length) {
            launcher.performLauncherAction(new Intent(getContext(), Launcher.class)
                    .setData(Uri.parse("com.zenlelix.launcher://" + GESTURE_ACTION_PATHS[action])));
        }
    }

    /**
     * The quick menu of a desktop or dock item, by its kind; WorkspaceQuickMenuListener performs
     * what is chosen.
     */
    boolean showQuickMenu(View v) {
        ItemInfo item = (ItemInfo) v.getTag();
        DropTarget.DragObject d = new DropTarget.DragObject();
        d.dragInfo = item;
        Rect rect = new Rect();
        v.getGlobalVisibleRect(rect);
        QuickMenu menu = new QuickMenu(getContext(), d, rect, v, new WorkspaceQuickMenuListener(this, item, v, d));
        menu.addItem(102, R.drawable.ic_qm_remove, R.string.quickmenu_remove);
        if (item instanceof LauncherItemInfo) {
            menu.addItem(104, R.drawable.ic_qm_resize, R.string.quickmenu_resize);
        } else if (item instanceof FolderInfo) {
            menu.addItem(105, R.drawable.ic_qm_edit, R.string.quickmenu_edit);
            menu.addItem(110, R.drawable.ic_qm_dismiss, R.string.quickmenu_dismiss_folder);
        } else if (item.itemType == 0) {
            menu.addItem(101, R.drawable.ic_qm_info, R.string.quickmenu_info);
            try {
                String pkg = ((AppInfo) item).getPackageName();
                if (AppUtils.canUninstall(getContext().getPackageManager().getApplicationInfo(pkg, 0))) {
                    menu.addItem(103, R.drawable.ic_qm_uninstall, R.string.quickmenu_uninstall);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // An app that is gone offers no uninstall.
            }
            menu.addItem(105, R.drawable.ic_qm_edit, R.string.quickmenu_edit);
            menu.addItem(106, R.drawable.ic_qm_share, R.string.quickmenu_share);
            menu.addItem(107, R.drawable.ic_qm_gesture, R.string.quickmenu_gesture);
            menu.addItem(111, R.drawable.ic_qm_hide, R.string.quickmenu_hide);
        } else {
            menu.addItem(105, R.drawable.ic_qm_edit, R.string.quickmenu_edit);
            menu.addItem(107, R.drawable.ic_qm_gesture, R.string.quickmenu_gesture);
        }
        menu.show();
        return true;
    }

    /** The desktop's views of apps that start the intent's component. */
    List<View> findViewsForIntent(Intent intent) {
        ArrayList<View> views = new ArrayList<View>();
        for (int page = 0; page < getChildCount(); page++) {
            CellLayout layout = (CellLayout) getChildAt(page);
            for (int i = 0; i < layout.getChildCount(); i++) {
                Object tag = layout.getChildAt(i).getTag();
                if (tag instanceof AppInfo && ((AppInfo) tag).intent != null && intent.getComponent() != null
                        && intent.getComponent().equals(((AppInfo) tag).intent.getComponent())) {
                    views.add(layout.getChildAt(i));
                }
            }
        }
        return views;
    }

    /** Reports a long-press menu action to the analytics. */
    void handleLongPressAction(String action) {
        SessionTracker.trackEvent(getContext(), action);
    }

    /**
     * Moves the folder's apps onto free cells of the desktop, from the folder's page on, and
     * removes the folder once it is empty.
     */
    void dismissFolder(FolderIcon icon) {
        FolderInfo folder = (FolderInfo) icon.getTag();
        ViewGroup parent = (ViewGroup) icon.getParent();
        int start = Math.max(0, indexOfChild(parent));
        for (AppInfo app : new ArrayList<AppInfo>(folder.contents)) {
            boolean placed = false;
            for (int i = 0; i < getChildCount() && !placed; i++) {
                int page = (start + i) % getChildCount();
                int[] cell = {0, 0};
                if (((CellLayout) getChildAt(page)).findVacantCell(cell, 1, 1)) {
                    app.container = -100;
                    app.screen = getScreenIdForPage(page);
                    app.cellX = cell[0];
                    app.cellY = cell[1];
                    ContentValues values = new ContentValues();
                    app.onAddToDatabase(values);
                    LauncherModel.updateItemInDatabase(getContext(), values, app);
                    folder.contents.remove(app);
                    launcher.bindItems(new ArrayList<ItemInfo>(Collections.singletonList(app)));
                    placed = true;
                }
            }
            if (!placed) {
                break;
            }
        }
        if (folder.contents.isEmpty()) {
            parent.removeView(icon);
            LauncherModel.deleteItemFromDatabase(getContext(), folder);
        } else {
            icon.updatePreview();
        }
    }

    @Override
    protected void onPageSwitched() {
        if (launcher != null) {
            launcher.updatePageIndicator();
        }
    }
}

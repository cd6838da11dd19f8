/*
 * Shows the installed apps in a launcher's all-apps panel, either as a flat list of names or as a
 * grid of five-slot rows grouped by index letter, with a search field that filters them and a side
 * ruler that jumps to a letter. setApps fills the static allApps under lock and sorts it; text
 * changes, resetFilter and app broadcasts then run the current adapter's Filter, whose
 * worker-thread performFiltering copies allApps under the same lock and whose UI-thread
 * publishResults swaps in filteredApps (list) or sections (grid). The ruler, scroll listener,
 * recents row and long-press menus all read those swapped-in lists, so they follow the latest
 * published filter result. Long presses open a quick menu or start a drag into the launcher, for
 * which this view is the drag source. onFinishInflate must run before setApps, and setApps before
 * updateRecents, because each later call uses the views, adapter and allApps that the earlier one
 * sets up.
 */
package com.zenlelix.launcher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AnalyticsEvents;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.analytics.session.SessionTracker;
import com.zenlelix.launcher.apps.AppUsageTracker;
import com.zenlelix.launcher.setting.preferences.SettingPrefs;
import com.zenlelix.launcher.util.AppUtils;
import com.zenlelix.launcher.util.ErrorNotifier;
import com.zenlelix.launcher.util.PinyinHelper;
import com.zenlelix.launcher.widget.QuickMenu;
import com.zenlelix.vote.VoteActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("InflateParams")
public class AppsSearchView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener,
        View.OnTouchListener, TextView.OnEditorActionListener, DragSource {

    /**
     * Web search prefixes chosen by engineIndex; the raw search text is appended to the chosen
     * prefix to build the URL opened by the search button and the IME search action.
     */
    private static final String[] searchUrls = {
            "http://m.v9.com/web?from=AFastLauncher&q=",
            "http://wap.baidu.com"};

    /**
     * Static and shared by every instance: true makes the next setApps rebuild allApps from its
     * argument, and isAppsNotReady reports not-ready while it is set.
     */
    public static boolean needsReload = false;
    /**
     * 整个Apps列表
     */
    static ArrayList<AllAppsEntry> allApps;
    /**
     * 正在被过滤出来的应用内容
     */
    private ArrayList<AllAppsEntry> filteredApps = new ArrayList<AllAppsEntry>();
    /** 按索引字母分组的应用行，每行最多5项 */
    private ArrayList<ArrayList<AllAppsEntry>> sections = new ArrayList<ArrayList<AllAppsEntry>>();
    private Context context;
    private LayoutInflater inflater;
    private RulerView ruler;
    private SectionScroller letterScroller;
    EditText searchEdit;
    ListView appList;
    private ImageView styleSwitch;
    PopupWindow menuWindow;
    private LinearLayout menuLayout;
    private ImageView searchButton;
    /**
     * Guards the copies of allApps and sections taken by the ruler and by the filters, which run
     * performFiltering on a worker thread while the UI thread may be rebuilding allApps in
     * setApps.
     */
    private final Object lock = new Object();
    /**
     * Placeholder bound into the empty slots of a short grid row; click and long-click handlers
     * compare against it by identity to ignore those slots.
     */
    private AllAppsEntry blankItem = new AllAppsEntry();
    BaseAdapter adapter;
    private QuickMenu quickMenu;
    private Rect visibleRect = new Rect();
    /**
     * Index into searchUrls; it is only read in this class and starts at 0, the first prefix.
     */
    private int engineIndex = 0;
    private ProgressBar loadingProgress;
    private TextView loadingText;
    /**
     * Cleared by hideMarks; when false, list rows hide their location mark and divider, and the
     * grid quick menu leaves out its location and add-to-desk items.
     */
    private boolean showMarks = true;
    private View longPressView;
    /**
     * True selects the flat AppListAdapter, false the grid SectionAdapter; it is read from
     * settings at construction and rewritten by the style dialog.
     */
    boolean listStyle = false;
    /**
     * Press-animation latch: set false on ACTION_DOWN and back to true 100 ms after the finger
     * lifts, so only one pressed-state animation starts per touch.
     */
    private boolean iconClickable = true;
    /**
     * Static last touch position inside this view, written by onTouchEvent and read by
     * onDropCompleted to place the end of the drop animation; -1 means no touch recorded yet.
     */
    public static int[] lastTouchXY = {-1, -1};
    /**
     * Static count of search text changes across all instances, used so the search analytics event
     * fires only once.
     */
    public static int searchCount = 0;

    public AppsSearchView(Context context) {
        this(context, null);
    }

    public AppsSearchView(Context ctx, AttributeSet attrSet) {
        super(ctx, attrSet);
        this.context = ctx;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The style must be known before onFinishInflate, which picks the adapter and divider
        // height from it.
        listStyle = SettingPrefs.isAllAppsStyle(ctx);
    }

    /**
     * Binds the child views, picks the adapter for the current style, and wires the text watcher,
     * ruler, scroll listener, style menu and search actions; setApps relies on searchEdit, appList
     * and adapter being set here.
     */
    @Override
    protected void onFinishInflate() {
        searchEdit = (EditText) this.findViewById(R.id.apps_search_view_edit);
        appList = (ListView) this.findViewById(R.id.apps_search_view_list);
        loadingProgress = (ProgressBar) findViewById(R.id.allapps_searchview_progress_bar);
        loadingText = (TextView) findViewById(R.id.loading_allapps);

        // Grid rows draw no divider between them; the list style keeps the layout's default
        // divider.
        if (!listStyle) {
            appList.setDividerHeight(0);
        }

        ruler = (RulerView) findViewById(R.id.apps_search_ruler);
        letterScroller = new SectionScroller(context, this);

        styleSwitch = (ImageView) findViewById(R.id.allapps_style_switch);

        // Both adapters implement Filterable, which every later ((Filterable) adapter) cast relies
        // on.
        adapter = listStyle ? new AppListAdapter() : new SectionAdapter();
        appList.setAdapter(adapter);

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence c, int start, int before, int count) {
                String logString;

                // Fires on the second text change only: the first change sees 0 and bumps it to 1,
                // the second sees 1 and tracks, and later values never equal 1 again. Programmatic
                // setText("") calls count as changes too.
                if (searchCount == 1) {
                    logString = "统计CLICK_ALLAPP_SEARCH次数  " + searchCount;
                    SessionTracker.trackEvent(getContext(), AnalyticsEvents.clickAllappsSearchNew);
                }
                searchCount++;

                // Every edit re-runs the adapter's filter with the trimmed text; an empty result
                // is the full list or the full letter-grouped grid.
                if (adapter != null) {
                    ((Filterable) adapter).getFilter().filter(String.valueOf(c).trim());
                } else {
                    new RuntimeException("must be call method setApps(...)");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence c, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable e) {
            }
        });

        // Jumps the list to the first entry for the letter picked on the ruler, using a copy of
        // the backing data so the scan does not race a filter publishing a new list.
        ruler.setListener(new RulerView.RulerListener() {

            @Override
            public void onLetterSelected(String letter) {
                if (adapter != null) {
                    // List mode scans allApps rather than filteredApps, so the index found is a
                    // position in the full sorted list; it lines up with the visible rows when no
                    // search text is applied.
                    if (listStyle) {
                        ArrayList<AllAppsEntry> cpy;
                        synchronized (lock) {
                            cpy = new ArrayList<AllAppsEntry>(allApps);
                        }

                        int index = -1;
                        String str = letter.toString().toLowerCase();

                        // "#" starts at the top; the loop below still runs and may move the index
                        // to the first app whose index letter starts with "#".
                        if (str.equals("#")) {
                            // 跳到顶部
                            index = 0;
                        }

                        // Matches on the pinyin index letter of each title, so a title starting
                        // with a Chinese character is found under the letter of its pinyin.
                        for (int i = 0; i < cpy.size(); i++) {
                            AllAppsEntry app = cpy.get(i);
                            if (PinyinHelper.getInstance().toIndexLetter(app.title.toString().toLowerCase()).toLowerCase()
                                    .startsWith(str)) {

                                index = i;
                                break;
                            }
                        }
                        if (index >= 0) {
                            appList.setSelection(index);
                        }
                    } else {
                        // Grid mode compares the first entry of each row; in the unfiltered grid
                        // that is the row's header, whose title is the index letter set by
                        // SectionFilter, so the first row of that letter is selected.
                        ArrayList<ArrayList<AllAppsEntry>> cpy;
                        synchronized (lock) {
                            cpy = new ArrayList<ArrayList<AllAppsEntry>>(sections);
                        }

                        int index = -1;
                        String str = letter.toString().toLowerCase();
                        for (int i = 0; i < cpy.size(); i++) {
                            ArrayList<AllAppsEntry> section = cpy.get(i);
                            if (section.get(0).title.toString().toLowerCase().startsWith(str)) {
                                index = i;

                                break;
                            }
                        }

                        if (index >= 0) {
                            appList.setSelection(index);
                        }
                    }
                    // The scroller animation runs only in list style; the grid jumps by
                    // setSelection alone.
                    if (listStyle) {
                        letterScroller.scrollToLetter(new int[]{500, 500}, letter);
                    }

                } else {
                    new RuntimeException("must be call method setApps(...)");
                }
            }
        });

        // Keeps the ruler's highlighted range in step with the rows on screen.
        appList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // In grid mode the range comes from the first entry of the first and last visible
                // rows, which is the header letter in the unfiltered grid. For example first row 3
                // and 4 visible rows gives rows 3 and 6.
                if (!listStyle) {
                    if ((sections.size() > 0) && (firstVisibleItem < sections.size())) {
                        // Clamped at 0 so a zero visibleItemCount on the first row still reads row
                        // 0.
                        int lastVisibleItem = Math.max(firstVisibleItem + visibleItemCount - 1, 0);
                        String start = (String) sections.get(firstVisibleItem).get(0).title;
                        String last = (String) sections.get(lastVisibleItem).get(0).title;
                        ruler.setRange(start, last);
                    }
                } else {
                    // In list mode the range is the index letters of the first and last visible
                    // apps, the last index clamped at 0 as in the grid.
                    if (firstVisibleItem < filteredApps.size()) {
                        String start = PinyinHelper.getInstance().toIndexLetter(
                                (String) filteredApps.get(firstVisibleItem).title);
                        String last = PinyinHelper.getInstance().toIndexLetter(
                                (String) filteredApps.get(Math.max(firstVisibleItem + visibleItemCount - 1, 0)).title);
                        ruler.setRange(start, last);
                    }

                }

            }
        });

        // Opens a small popup menu whose single item lets the user switch between list and grid
        // style.
        styleSwitch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The menu layout is inflated once and reused; a new PopupWindow wraps it on every
                // click.
                if (menuLayout == null) {
                    menuLayout = (LinearLayout) LayoutInflater.from(context)
                            .inflate(R.layout.allapps_menu_layout, null);
                    menuLayout.setOnTouchListener(AppsSearchView.this);
                    menuLayout.setFocusableInTouchMode(true);
                    menuLayout.setFocusable(true);
                    // Lets the back key close the popup while the menu has focus; returning false
                    // leaves the key for other handlers as well.
                    menuLayout.setOnKeyListener(new OnKeyListener() {

                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (menuWindow != null) {
                                if (menuWindow.isShowing()) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        menuWindow.dismiss();
                                    }
                                }
                            }
                            return false;
                        }
                    });
                }

                // The width is in pixels; the popup is focusable so the back key reaches
                // menuLayout's key listener.
                menuWindow = new PopupWindow(menuLayout);
                menuWindow.setWidth(280);
                menuWindow.setFocusable(true);
                menuWindow.setTouchable(true);
                menuWindow.setHeight(LayoutParams.WRAP_CONTENT);

                if (menuLayout != null) {
                    TextView tv = (TextView) menuLayout.findViewById(R.id.reset_style);
                    tv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            menuWindow.dismiss();
                            AlertDialog.Builder builder = new AlertDialog.Builder(context,
                                    R.style.HoloLightAlertDialog);
                            String[] items = new String[]{
                                    getResources().getString(R.string.allapps_list_style),
                                    getResources().getString(R.string.allapps_grid_style)};
                            builder.setTitle(getResources().getString(R.string.allapps_reset_style))
                                    .setSingleChoiceItems(items,
                                            (listStyle) ? 0 : 1, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    // Item 0 is the list style and item 1 the grid, in
                                                    // the same order as the items array and the checked
                                                    // index passed above.
                                                    if (which == 0) {
                                                        listStyle = true;
                                                    } else {
                                                        listStyle = false;
                                                    }

                                                    // Persisting first means a view constructed later
                                                    // reads the new style.
                                                    SettingPrefs.setAllAppsStyle(context, listStyle);

                                                    // A new adapter of the chosen kind replaces the old
                                                    // one, and clearing the text plus filtering "" fills
                                                    // it with the full unfiltered data.
                                                    if (appList != null) {
                                                        if (listStyle) {
                                                            adapter = new AppListAdapter();
                                                            appList.setDividerHeight(1);
                                                        } else {
                                                            adapter = new SectionAdapter();
                                                            appList.setDividerHeight(0);
                                                        }
                                                        appList.setAdapter(adapter);

                                                        searchEdit.setText("");
                                                        ((Filterable) adapter).getFilter().filter("");
                                                    }
                                                    dialog.dismiss();
                                                }
                                            })
                                    .setNegativeButton(
                                            getResources().getString(android.R.string.cancel),
                                            null).create().show();

                        }

                    });
                }

                menuWindow.setAnimationStyle(R.style.QuickActionAboveAnimation);
                // Shown relative to the switch icon, offset 20 px left and up from its left and
                // bottom edges.
                menuWindow.showAtLocation(v, Gravity.NO_GRAVITY, v.getLeft() - 20, v.getBottom() - 20);
            }
        });

        searchButton = (ImageView) this.findViewById(R.id.apps_search_view_find);
        searchEdit.setOnEditorActionListener(this);
        searchEdit.setOnClickListener(this);

        searchButton.setOnClickListener(this);
        // Runs after all wiring so the base class finishes inflation with listeners in place.
        super.onFinishInflate();
    }

    /**
     * Pushes the window insets into child margins instead of padding this view, then claims them
     * so they are not passed on.
     */
    @Override
    protected boolean fitSystemWindows(Rect insets) {

        // The InsetAware children apply insets themselves. Of the others, the search field takes
        // the top inset as extra top margin and the rest take the bottom inset as bottom margin.
        // Returning true consumes the insets.
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // The cast holds because RelativeLayout's LayoutParams extend MarginLayoutParams;
            // margins grow by the inset on every call, so repeated calls add up.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            if (child instanceof InsetAware) {
                ((InsetAware) child).applyInsets(insets);
            } else {
                if (child.getId() == R.id.apps_search_view_edit) {
                    lp.topMargin += insets.top;
                } else {
                    lp.bottomMargin += insets.bottom;
                }
            }
            child.setLayoutParams(lp);
        }
        insets.set(insets);
        return true;
    }

    /**
     * Handles taps on the search field and the search button, which onFinishInflate registered
     * with this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apps_search_view_edit:
                SessionTracker.trackEvent(getContext(), AnalyticsEvents.clickAllappsSearchNew);

                break;

            case R.id.apps_search_view_find:

                // 统计用户搜索量
                SessionTracker.trackEvent(getContext(), AnalyticsEvents.clickSearchWeb);

                // Opens the chosen web search with the current text through an ACTION_VIEW intent,
                // leaving the choice of browser to the system.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(searchUrls[engineIndex]
                        + searchEdit.getText().toString()));
                getContext().startActivity(intent);
            default:
                break;
        }

    }

    /**
     * The IME search key does the same web search as the button; returning false lets the editor's
     * default handling run too.
     */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            SessionTracker.trackEvent(getContext(), AnalyticsEvents.clickSearchWeb);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(searchUrls[engineIndex]
                    + searchEdit.getText().toString()));
            getContext().startActivity(intent);
        }
        return false;
    }

    /**
     * Records the touch position before normal handling so a later drop animation knows where the
     * user last touched.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        lastTouchXY[0] = (int) event.getX();
        lastTouchXY[1] = (int) event.getY();
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);

    }

    /**
     * Must be called before rows are first created, because list rows read showMarks only when
     * they are inflated.
     */
    public final void hideMarks() {
        showMarks = false;
    }

    /**
     * Loads the app list on the first call, or again whenever needsReload is set, then resets the
     * search so the adapter shows everything.
     */
    public final void setApps(List<AllAppsEntry> apps) {
        // First call: allocate the shared list and force a rebuild below.
        if (allApps == null) {
            allApps = new ArrayList<AllAppsEntry>();
            needsReload = true;
        }
        if (AppsSearchView.needsReload) {
            // Under the lock, as the filter's worker thread copies allApps.
            synchronized (lock) {
                allApps.clear();
                // The copy is adjusted by Launcher.filterApps before being added, so the caller's
                // list is left as it was.
                ArrayList<AllAppsEntry> appTemp = new ArrayList<AllAppsEntry>(apps);
                Launcher.filterApps(context, appTemp);

                allApps.addAll(appTemp);
                // Sorted once here; both filters keep this order, which the grid's letter grouping
                // depends on.
                Collections.sort(allApps, LauncherModel.getAppComparator());
            }

            AppsSearchView.needsReload = false;
        }
        // The adapter is normally created in onFinishInflate; this covers the case where it is
        // still null.
        if (appList != null) {
            if (adapter == null) {

                if (listStyle) {
                    adapter = new AppListAdapter();
                } else {
                    adapter = new SectionAdapter();
                }
                appList.setAdapter(adapter);
            }
            // Clears the text and filters "", so the adapter publishes the full list or full grid.
            resetFilter(false);
        }
    }

    /**
     * Clears the search and re-filters; true filters null, which the grid adapter turns into an
     * empty grid and the list adapter treats like "", the full list.
     */
    public final void resetFilter(boolean isReloadData) {
        // setText also fires the TextWatcher, which queues a filter of ""; the request below is
        // queued after it.
        searchEdit.setText("");
        if (isReloadData) {
            if (adapter != null) {
                ((Filterable) adapter).getFilter().filter(null);
            }
        } else {
            if (adapter != null) {
                ((Filterable) adapter).getFilter().filter("");
            }
        }
    }

    /**
     * Only acts when hosted in a Launcher. It clears the list results, tells the adapter, hides
     * the keyboard and closes all-apps if it is open.
     */
    final void exitSearch() {
        if (context instanceof Launcher) {
            // Only the list-mode data is cleared; grid sections stay until the next filter result.
            // The adapter must already exist.
            filteredApps.clear();
            adapter.notifyDataSetChanged();
            hideKeyboard();
            Launcher launcher = (Launcher) (context);
            if (launcher.isAllAppsOpen()) {
                launcher.closeAllApps();
            }
        }
    }

    /**
     * Focus is taken first because the input method shows the keyboard only for a focused editor.
     */
    public final void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        searchEdit.requestFocus();
        imm.showSoftInput(searchEdit, 0);
    }

    final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Requests focus before hiding, so the call targets the search field's window token.
        searchEdit.requestFocus();
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    /**
     * Three cases: a recent-row cell opens a menu that clears recents; launcher mode "0" opens the
     * app quick menu; any other mode, hosted in a Launcher, starts a drag of the app to the
     * desktop.
     */
    @Override
    public boolean onLongClick(View v) {
        // Assumes every long-clickable view here is a BubbleTextView, as the grid cells registered
        // in SectionAdapter are.
        if (((BubbleTextView) v).isRecent()) {
            v.getGlobalVisibleRect(visibleRect);
            quickMenu = new QuickMenu(context, null, visibleRect, v, new QuickMenu.QuickMenuListener() {

                @Override
                public void onItemClick(int id, View source, Object quickMenu) {
                    switch (id) {
                        // Item 112 saves launch data through the usage tracker and then empties
                        // the recents row.
                        case 112:
                            AppUsageTracker.getInstance(context).saveLaunches();
                            clearRecents();

                            break;
                        default:
                            break;
                    }
                }
            });
            quickMenu.addItem(112, R.drawable.ic_qm_info,
                    R.string.quickmenu_clean_recent);
            quickMenu.show();
            return true;
        }
        // Mode "0" only shows a menu and never starts a drag from the drawer.
        if (SettingPrefs.getLauncherMode(context).equals("0")) {
            if (v instanceof BubbleTextView) {
                final AllAppsEntry tag = (AllAppsEntry) v.getTag();
                // Blank filler slots get no menu but the long click is still consumed.
                if (tag != blankItem) {
                    final String pkgName = tag.componentName.getPackageName();
                    v.getGlobalVisibleRect(visibleRect);
                    quickMenu = new QuickMenu(context, null, visibleRect, v, new QuickMenu.QuickMenuListener() {

                        @Override
                        public void onItemClick(int id, View source, Object quickMenu) {
                            switch (id) {
                                case 109:
                                    String msg = "location app -- " + tag.toString();
                                    if (getContext() instanceof Launcher) {
                                        ((Launcher) getContext()).showAppLocation(tag.componentName);

                                        hideKeyboard();
                                        exitSearch();
                                        break;
                                    }
                                case 108:
                                    SessionTracker.trackEvent(getContext(), AnalyticsEvents.addToDesktopFromDrawer);
                                    String msg2 = "location and add to desk app -- " + tag.toString();
                                    if (getContext() instanceof Launcher) {
                                        ((Launcher) getContext()).addToDesktop(tag.componentName);

                                        hideKeyboard();
                                        exitSearch();
                                    }
                                    break;
                                case 101:
                                    if (pkgName != null) {
                                        AppActions.showAppInfo(context, pkgName);
                                    }
                                    break;
                                case 103:
                                    if (pkgName != null) {
                                        AppActions.uninstall(context, pkgName);
                                        if ("com.zenlelix.launcher".equals(pkgName)) {
                                            VoteActivity.launch(context);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }

                    });
                    // A package that cannot be found leaves appInfo null, which drops the
                    // uninstall item.
                    ApplicationInfo appInfo = null;
                    try {
                        appInfo = context.getPackageManager().getApplicationInfo(tag.componentName.getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Item ids: 101 opens app info, 103 uninstalls (and opens the vote screen when
                    // the launcher's own package is removed), 109 shows the app's place on the
                    // desktop, 108 adds it to the desktop.
                    quickMenu.addItem(101, R.drawable.ic_qm_info, R.string.quickmenu_info);
                    // Uninstall is offered only when AppUtils.canUninstall allows it for this
                    // ApplicationInfo.
                    if (appInfo != null && AppUtils.canUninstall(appInfo)) {
                        quickMenu.addItem(103, R.drawable.ic_qm_uninstall,
                                R.string.quickmenu_uninstall);
                    }

                    // Within this branch the mode is already "0", so only showMarks decides
                    // whether the location item appears.
                    if (SettingPrefs.getLauncherMode(context).equals("0")
                            && showMarks) {
                        quickMenu.addItem(109, R.drawable.ic_qm_location,
                                R.string.quickmenu_location);
                    }

                    if (SettingPrefs.getLauncherMode(context).equals("1")
                            && showMarks) {
                        quickMenu.addItem(108, R.drawable.ic_qm_add_to_desk,
                                R.string.addapp_to_desk);
                    }

                    quickMenu.show();
                }

                return true;
            }

        } else if (context instanceof Launcher) {
            // Kept as the view that started the last long press in drag mode.
            longPressView = v;

            final Object tag = v.getTag();
            // Blank slots and long clicks not made by touch are refused so no drag starts.
            if ((tag == blankItem) || !v.isInTouchMode()) {
                return false;
            }
            // 清除搜索记录

            searchEdit.setText("");
            final Launcher launcher = (Launcher) context;
            // Returns true so the long press is consumed without starting a drag while the
            // launcher disallows it.
            if (!launcher.isDragAllowed()) {
                return true;
            }

            // A locked desktop that has not been unlocked shows the launcher's error message and
            // refuses the drag.
            if (SettingPrefs.isDesktopLocked(getContext()) && !SettingPrefs.isDesktopUnlocked(launcher)) {
                ErrorNotifier.show(launcher, launcher.errorMessage);
                return false;
            }

            // The drag needs the spring-loaded workspace state animation and CellLayout's global
            // drag switch; without either the long press is not consumed.
            if (Launcher.stateManager.getStateAnimation(Workspace.State.SPRING_LOADED) == null) {
                return false;
            }
            if (!CellLayout.dragEnabled) {
                return false;
            }

            // Grid cells are dragged directly. Any other view is replaced by a shortcut built from
            // its AllAppsEntry, which is dragged with this view as source.
            if (v instanceof BubbleTextView) {
                // Grid cells are BubbleTextViews and are dragged themselves, with this view as the
                // DragSource that gets onDropCompleted.
                Launcher.getDragController().prepareDrag(v);
                Launcher.getDragController().startDrag(v, this);
            } else {
                BubbleTextView dragItem = (BubbleTextView) launcher.createShortcut(new AppInfo(
                        (AllAppsEntry) tag));
                dragItem.setTag(tag);
                Launcher.getDragController().prepareDrag(dragItem);
                Launcher.getDragController().startDrag(dragItem, this);
            }

            // Dragging closes the search and the all-apps panel so the desktop underneath can take
            // the drop.
            exitSearch();

            return true;
        }
        return true;
    }

    /**
     * Animates a pressed state on app cells and dismisses open menus; returning false leaves click
     * and long-click handling to the views.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getTag() instanceof AllAppsEntry) {

            // The down animation keeps its end state (fill-after) until the up animation replaces
            // it.
            if ((event.getAction() == MotionEvent.ACTION_DOWN) && iconClickable) {
                Animation anim = AnimationUtils.loadAnimation(getContext(),
                        R.anim.menu_customize_icon_down);
                anim.setFillAfter(true);

                v.startAnimation(anim);
                // Blocks a new down animation until the delayed reset below sets it true again.
                iconClickable = false;

            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                Animation anim = AnimationUtils.loadAnimation(getContext(),
                        R.anim.menu_customize_icon_up);
                anim.setFillAfter(true);

                // Posted on the decor view's handler 100 ms after release to set iconClickable
                // back to true.
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        iconClickable = true;
                    }
                };

                v.startAnimation(anim);
                // A context that is not an Activity, or a missing handler, throws here; the
                // exception is ignored and iconClickable stays false.
                try {
                    ((Activity) getContext()).getWindow().getDecorView().getHandler()
                            .removeCallbacks(run);
                    ((Activity) getContext()).getWindow().getDecorView().getHandler()
                            .postDelayed(run, 100);
                } catch (Exception e) {

                }

            }

        } else if (quickMenu != null) {
            // Touches on views that are not app entries close the quick menu.
            quickMenu.dismiss();
            quickMenu = null;
        }

        // Lifting a finger on the style menu while it is visible closes the popup window.
        if (event.getAction() == MotionEvent.ACTION_UP
                && (menuLayout != null && menuLayout.getVisibility() == View.VISIBLE)) {
            menuWindow.dismiss();

        }

        return false;
    }

    /**
     * Reporting no overlapping rendering lets the framework apply alpha to this view without
     * drawing it to an offscreen layer first.
     */
    @Override
    @ViewDebug.ExportedProperty(category = "drawing")
    public boolean hasOverlappingRendering() {
        return false;
    }

    /**
     * Not ready until the first setApps call has loaded a non-empty list and no reload is
     * pending.
     */
    public static boolean isAppsNotReady() {
        // Reads static fields only, so it can be called before any instance is inflated.
        return (allApps == null) || needsReload || allApps.size() == 0;
    }

    /**
     * Flat list mode: one row per entry of filteredApps, with a location mark and a name that
     * opens the app.
     */
    final class AppListAdapter extends BaseAdapter implements Filterable {

        /**
         * Built once and reused, so consecutive filter requests go through the same Filter.
         */
        private Filter cachedFilter;

        @Override
        public final Object getItem(int position) {
            return filteredApps.get(position);
        }

        @Override
        public final int getCount() {
            return filteredApps.size();
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        /**
         * Shows where the app sits on the desktop and then leaves search mode.
         */
        protected final void locateApp(AllAppsEntry app) {
            String msg = "location app -- " + app.toString();
            if (getContext() instanceof Launcher) {
                ((Launcher) getContext()).showAppLocation(app.componentName);
                hideKeyboard();
            }
            exitSearch();
        }

        /**
         * Rows are recycled through an AppItemHolder, so listeners are rebound on every call to
         * point at the current app.
         */
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            AppItemHolder h;
            // The mark and divider are hidden only when a row is first inflated, using showMarks
            // at that time.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.apps_search_item, null);

                h = new AppItemHolder();
                h.markIcon = (ImageView) convertView.findViewById(R.id.mark);
                h.nameText = (TextView) convertView.findViewById(R.id.appName);
                if (!showMarks) {
                    h.markIcon.setVisibility(View.GONE);
                    convertView.findViewById(R.id.divider_line).setVisibility(View.GONE);
                }

                convertView.setTag(h);
            }
            h = (AppItemHolder) convertView.getTag();
            final AllAppsEntry app = filteredApps.get(position);

            h.nameText.setCompoundDrawablePadding(20);
            h.nameText.setText(app.title);

            // Tapping the mark locates the app on the desktop.
            h.markIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    locateApp(app);
                }
            });

            // Tapping the name opens the app by package name and logs the launch for the recents
            // row.
            h.nameText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    AppUtils.open(context, app.componentName.getPackageName());

                    if (app.componentName != null) {
                        AppUsageTracker.getInstance(context).logLaunch(app.componentName);
                    }
                }
            });

            return convertView;
        }

        /**
         * The same AppFilter instance is returned on every call once created.
         */
        @Override
        public final Filter getFilter() {
            if (cachedFilter == null) {
                cachedFilter = new AppFilter();
            }
            return cachedFilter;
        }

        /**
         * Runs performFiltering on the Filter worker thread and publishResults on the UI thread;
         * the result list is always a fresh list, never allApps itself.
         */
        private final class AppFilter extends Filter {

            private AppFilter() {
            }

            @Override
            protected final FilterResults performFiltering(CharSequence prefix) {
                final FilterResults r = new FilterResults();

                // Null and "" both yield a copy of the whole sorted list.
                if ((prefix == null) || (prefix.length() == 0)) {
                    ArrayList<AllAppsEntry> cpy;
                    synchronized (lock) {
                        cpy = new ArrayList<AllAppsEntry>(allApps);
                    }
                    r.values = cpy;
                    r.count = cpy.size();
                } else {
                    // Matching is case-insensitive: both the query and each title are lowercased.
                    String filterString = prefix.toString().toLowerCase();

                    ArrayList<AllAppsEntry> cpy;
                    synchronized (lock) {
                        cpy = new ArrayList<AllAppsEntry>(allApps);
                    }

                    final int count = cpy.size();
                    ArrayList<AllAppsEntry> match = new ArrayList<AllAppsEntry>();

                    for (int i = 0; i < count; i++) {
                        AllAppsEntry app = cpy.get(i);
                        String title = app.title.toString().toLowerCase();
                        String pinyin = PinyinHelper.getInstance().toPinyin(title).toLowerCase();

                        // A match is a prefix of the whole title or of its pinyin, or a prefix of
                        // any space-separated word of either. Example: title "google maps" and
                        // query "ma" fail the first test, then "maps" matches.
                        if (title.startsWith(filterString) || pinyin.startsWith(filterString)) {
                            match.add(app);

                        } else {
                            String[] s = title.split(" ");
                            String[] p = pinyin.split(" ");
                            // One loop walks both arrays: indexes below s.length read title words,
                            // the rest read pinyin words at ii - s.length.
                            for (int ii = 0, len = s.length + p.length; ii < len; ii++) {
                                if (ii < s.length) {
                                    if (s[ii].startsWith(filterString)) {
                                        match.add(app);

                                        break;
                                    }
                                } else {
                                    if (p[ii - s.length].startsWith(filterString)) {
                                        match.add(app);

                                        break;
                                    }
                                }
                            }
                        }
                    }

                    r.values = match;
                    r.count = match.size();
                }
                return r;
            }

            /**
             * Swaps in the new list on the UI thread; an empty result invalidates the list instead
             * of just refreshing it.
             */
            @Override
            protected final void publishResults(CharSequence c, FilterResults results) {
                filteredApps = (ArrayList<AllAppsEntry>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }

    /**
     * Grid mode: each list row shows up to five cells taken from one entry of sections; it also
     * handles cell clicks.
     */
    final class SectionAdapter extends BaseAdapter implements OnClickListener, Filterable {

        private Filter cachedFilter;

        /**
         * Returns a row's first entry, which is the header placeholder in the unfiltered grid.
         */
        @Override
        public final Object getItem(int position) {
            return sections.get(position).get(0);
        }

        @Override
        public final int getCount() {
            return sections.size();
        }

        @Override
        public final long getItemId(int pos) {
            return pos;
        }

        /**
         * Binds one row of five cells; slot 0 is either a letter header or an app, and empty slots
         * get blankItem.
         */
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            SectionRowHolder h;
            // Listeners are attached once per inflated row; each cell's tag, bound by
            // applyFromEntry, tells the handlers which app it is.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.allapps_item, null);

                h = new SectionRowHolder();
                h.tagTitle = (TextView) convertView.findViewById(R.id.tag);
                h.app0 = ((BubbleTextView) convertView.findViewById(R.id.app_0));
                h.app1 = ((BubbleTextView) convertView.findViewById(R.id.app_1));
                h.app2 = ((BubbleTextView) convertView.findViewById(R.id.app_2));
                h.app3 = ((BubbleTextView) convertView.findViewById(R.id.app_3));
                h.app4 = ((BubbleTextView) convertView.findViewById(R.id.app_4));

                h.app0.setOnClickListener(this);
                h.app1.setOnClickListener(this);
                h.app2.setOnClickListener(this);
                h.app3.setOnClickListener(this);
                h.app4.setOnClickListener(this);
                // 设置触摸监听,用于改变图标
                h.app0.setOnTouchListener(AppsSearchView.this);
                h.app1.setOnTouchListener(AppsSearchView.this);
                h.app2.setOnTouchListener(AppsSearchView.this);
                h.app3.setOnTouchListener(AppsSearchView.this);
                h.app4.setOnTouchListener(AppsSearchView.this);
                
                h.app0.setOnLongClickListener(AppsSearchView.this);
                h.app1.setOnLongClickListener(AppsSearchView.this);
                h.app2.setOnLongClickListener(AppsSearchView.this);
                h.app3.setOnLongClickListener(AppsSearchView.this);
                h.app4.setOnLongClickListener(AppsSearchView.this);

                convertView.setTag(h);
            }
            h = (SectionRowHolder) convertView.getTag();

            ArrayList<AllAppsEntry> row = sections.get(position);

            // Identity check for the recents row put at the top by updateRecents; its slots 1–4
            // are flagged as recent so a long press offers clearing recents. Recycled rows have
            // the flag reset.
            if (row == recentList) {
                h.tagTitle.setBackgroundResource(R.drawable.allapps_index_history);

                h.app1.setRecent(true);
                h.app2.setRecent(true);
                h.app3.setRecent(true);
                h.app4.setRecent(true);
            } else {
                h.tagTitle.setBackgroundResource(R.drawable.allapps_index_circle_style);

                h.app1.setRecent(false);
                h.app2.setRecent(false);
                h.app3.setRecent(false);
                h.app4.setRecent(false);
            }

            // Fills exactly five slots whatever the row size; rows never hold more than five
            // entries.
            for (int j = 0; j < 5; j++) {
                AllAppsEntry app;
                if (j < row.size()) {
                    app = row.get(j);
                    switch (j) {
                        // An entry with no icon in slot 0 is the row's header placeholder, so the
                        // letter tag shows in place of an app icon.
                        case 0:
                            // 如果头部为空,将第一个元素作为头部
                            if (app.iconBitmap == null) {
                                h.app0.setVisibility(View.GONE);

                                // The tag shows on the first row and on any row whose header title
                                // differs from the previous row's; a row that continues the same
                                // letter keeps the space but hides the text. Example: seven apps
                                // under "A" give rows [A + 4 apps] and [A + 3 apps], and the
                                // second row's tag is invisible.
                                if (position == 0) {
                                    h.tagTitle.setText(app.title.toString().toUpperCase());
                                    h.tagTitle.setVisibility(View.VISIBLE);
                                } else {
                                    if (!sections.get((position - 1)).get(0).title
                                            .equals(row.get(0).title)) {
                                        h.tagTitle.setText(app.title.toString().toUpperCase());
                                        h.tagTitle.setVisibility(View.VISIBLE);
                                    } else {
                                        h.tagTitle.setVisibility(View.INVISIBLE);
                                    }
                                }
                            } else {
                                // Slot 0 holds a real app, as in filtered results, so the tag is
                                // removed and the app shown.
                                h.tagTitle.setVisibility(View.GONE);

                                h.app0.applyFromEntry(app);
                                h.app0.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 1:
                            h.app1.applyFromEntry(app);
                            break;
                        case 2:
                            h.app2.applyFromEntry(app);
                            break;
                        case 3:
                            h.app3.applyFromEntry(app);
                            break;
                        case 4:
                            h.app4.applyFromEntry(app);
                            break;
                        default:
                            break;
                    }
                } else {
                    // Missing entries: an empty slot 0 hides both tag and cell, and slots 1–4 show
                    // the blank placeholder.
                    switch (j) {
                        case 0:
                            h.tagTitle.setVisibility(View.INVISIBLE);

                            h.app0.setVisibility(View.GONE);
                            break;
                        case 1:
                            h.app1.applyFromEntry(blankItem);
                            break;
                        case 2:
                            h.app2.applyFromEntry(blankItem);
                            break;
                        case 3:
                            h.app3.applyFromEntry(blankItem);
                            break;
                        case 4:
                            h.app4.applyFromEntry(blankItem);
                            break;
                    }
                }
            }

            return convertView;
        }

        /**
         * The same SectionFilter instance is returned on every call once created.
         */
        @Override
        public final Filter getFilter() {
            if (cachedFilter == null) {
                cachedFilter = new SectionFilter();
            }
            return cachedFilter;
        }

        /**
         * Opens the tapped cell's app unless it is a blank slot, and logs the launch for the
         * recents row; the analytics event fires for every tap, blank ones included.
         */
        @Override
        public final void onClick(View v) {
            SessionTracker.trackEvent(getContext(), AnalyticsEvents.openAppFromAllapp);

            if (v instanceof BubbleTextView) {
                AllAppsEntry app = (AllAppsEntry) v.getTag();
                // Identity comparison with blankItem, which filler slots carry as their tag.
                if (app != blankItem) {
                    AppUtils.open(context, app.componentName.getPackageName());

                    if (app.componentName != null) {
                        AppUsageTracker.getInstance(context).logLaunch(app.componentName);
                    }
                }
            }
        }

        /**
         * Builds the grid rows: null gives no rows, "" groups all apps by index letter with a
         * header in front of each row, and other text chunks the matches into rows of five apps
         * without headers.
         */
        private final class SectionFilter extends Filter {

            private SectionFilter() {
            }

            @Override
            protected final FilterResults performFiltering(CharSequence prefix) {
                FilterResults r = new FilterResults();

                // The null request from resetFilter(true) publishes an empty grid.
                if (prefix == null) {
                    ArrayList<ArrayList<AllAppsEntry>> newSections = new ArrayList<ArrayList<AllAppsEntry>>(
                            1);
                    r.values = newSections;
                    r.count = 0;
                } else if (prefix.length() == 0) {
                    // Grouping relies on allApps already being sorted, so apps with the same index
                    // letter arrive next to each other.
                    ArrayList<ArrayList<AllAppsEntry>> newSections = new ArrayList<ArrayList<AllAppsEntry>>();

                    synchronized (lock) {
                        ArrayList<AllAppsEntry> cpy = new ArrayList<AllAppsEntry>(allApps);
                        ArrayList<AllAppsEntry> section = null;

                        for (int i = 0; i < cpy.size(); i++) {
                            AllAppsEntry app = cpy.get(i);
                            // The first app opens a row: a new header entry, then the app, with
                            // the header titled by the app's index letter, or "#" when that is not
                            // all letters.
                            if (section == null) {
                                section = new ArrayList<AllAppsEntry>();

                                section.add(new AllAppsEntry());
                                section.add(app);

                                String str = PinyinHelper.getInstance().toIndexLetter((String) app.title);
                                if (str.matches("[a-zA-Z]+")) {
                                    section.get(0).title = str;
                                } else {
                                    section.get(0).title = "#";
                                }
                            } else if ((section != null) && (section.size() < 5)) {
                                // While the row has room (header plus at most three apps so far),
                                // an app with the same index letter joins it; a different letter
                                // closes the row and opens a new one.
                                String str = PinyinHelper.getInstance().toIndexLetter((String) app.title);

                                if (!str.matches("[a-zA-Z]+")) {
                                    str = "#";
                                }

                                // Header titles are compared exactly as produced by toIndexLetter,
                                // so letter case must agree for apps to share a row.
                                if (section.get(0).title.equals(str)) {
                                    section.add(app);
                                } else {
                                    newSections.add(section);

                                    section = new ArrayList<AllAppsEntry>();
                                    section.add(new AllAppsEntry());
                                    section.add(app);
                                    section.get(0).title = str;
                                }
                            } else {
                                // A full row of five closes and the next row starts with a fresh
                                // header carrying that app's letter, which may be the same letter
                                // as before.
                                newSections.add(section);

                                section = new ArrayList<AllAppsEntry>();
                                section.add(new AllAppsEntry());
                                section.add(app);

                                String str = PinyinHelper.getInstance().toIndexLetter((String) app.title);
                                if (str.matches("[a-zA-Z]+")) {
                                    section.get(0).title = str;
                                } else {
                                    section.get(0).title = "#";
                                }
                            }
                        }

                        // The last open row is added after the loop; an empty allApps yields no
                        // rows.
                        if (section != null) {
                            newSections.add(section);
                        }
                    }
                    r.values = newSections;
                    r.count = newSections.size();
                } else {
                    // Uses the same prefix and word matching as the list filter.
                    String filterString = prefix.toString().toLowerCase();

                    ArrayList<AllAppsEntry> cpy;
                    synchronized (lock) {
                        cpy = new ArrayList<AllAppsEntry>(allApps);
                    }

                    final int count = cpy.size();
                    ArrayList<ArrayList<AllAppsEntry>> newSections = new ArrayList<ArrayList<AllAppsEntry>>();
                    ArrayList<AllAppsEntry> match = new ArrayList<AllAppsEntry>();

                    for (int i = 0; i < count; i++) {
                        AllAppsEntry app = cpy.get(i);
                        String title = app.title.toString().toLowerCase();
                        String pinyin = PinyinHelper.getInstance().toPinyin(title).toLowerCase();

                        if (title.startsWith(filterString) || pinyin.startsWith(filterString)) {
                            match.add(app);
                        } else {
                            String[] s = title.split(" ");
                            String[] p = pinyin.split(" ");
                            for (int ii = 0, len = s.length + p.length; ii < len; ii++) {
                                if (ii < s.length) {
                                    if (s[ii].startsWith(filterString)) {
                                        match.add(app);
                                        break;
                                    }
                                } else {
                                    if (p[ii - s.length].startsWith(filterString)) {
                                        match.add(app);
                                        break;
                                    }
                                }
                            }
                        }

                        // Every five matches form one row, so rows keep the sorted order: twelve
                        // matches give rows of 5, 5 and 2.
                        if (match.size() >= 5) {
                            newSections.add(match);

                            match = new ArrayList<AllAppsEntry>();
                        }
                    }

                    // The remainder becomes a final short row, which getView pads with blank
                    // slots.
                    if (match.size() > 0) {
                        newSections.add(match);
                    }

                    r.values = newSections;
                    r.count = newSections.size();
                }
                return r;
            }

            /**
             * Runs on the UI thread and replaces sections, which also drops any recents row
             * inserted by updateRecents until it is called again.
             */
            @Override
            protected final void publishResults(CharSequence c, FilterResults results) {
                // A null result becomes an empty list so getCount and the scroll listener always
                // see a list.
                sections = (ArrayList<ArrayList<AllAppsEntry>>) results.values;
                if (sections == null) {
                    sections = new ArrayList<ArrayList<AllAppsEntry>>();
                }
                if (results.count > 0) {
                    notifyDataSetChanged();
                }
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Views of one grid row: the letter tag and the five cell views, looked up once per inflated
     * row.
     */
    static final class SectionRowHolder {
        TextView tagTitle;
        BubbleTextView app0, app1, app2, app3, app4;
    }

    /**
     * Views of one list row: the location mark and the app name.
     */
    static final class AppItemHolder {
        ImageView markIcon;
        TextView nameText;
    }

    /**
     * Keeps allApps in step with app add and remove broadcasts sent to the actions below, then
     * re-runs the current filter so the visible rows update.
     */
    private BroadcastReceiver appReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {

            // Each action reads its own extra; the other one is null for that broadcast.
            String removePackageName = intent.getStringExtra("extra_data_remove_app_icon");
            String addPackageName = intent.getStringExtra("extra_data_add_app_icon");

            if (intent.getAction().equals("action_remove_app_icon")) {
                if (allApps != null) {
                    // Removes only the first entry whose package matches, then stops.
                    for (int i = 0, size = allApps.size(); i < size; i++) {
                        if (removePackageName.equals(allApps.get(i).componentName.getPackageName())) {
                            allApps.remove(i);

                            break;
                        }
                    }

                    // allApps is already current here, so a later setApps call will not rebuild
                    // it from its argument.
                    AppsSearchView.needsReload = false;

                    // Re-filters with the current search text so the removed app also leaves the
                    // visible rows.
                    if (AppsSearchView.this.adapter != null) {
                        if (!AppsSearchView.this.searchEdit.getText().equals("")) {
                            ((Filterable) AppsSearchView.this.adapter).getFilter()
                                    .filter(String.valueOf(AppsSearchView.this.searchEdit.getText())
                                            .trim());
                        } else {
                            ((Filterable) AppsSearchView.this.adapter).getFilter().filter("");
                        }
                    }
                }
            }

            // Adds every launcher activity of the added package, so one package can add several
            // entries.
            if (intent.getAction().equals("action_add_app_icon")) {
                // 获取被添加的Package中的所有Activity
                List<ResolveInfo> resovleList = PackageQuery.queryLauncherActivities(context,
                        addPackageName);

                ActivityManager activityManager = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
                int iconDpi = activityManager.getLauncherLargeIconDensity();
                for (ResolveInfo resolveInfo : resovleList) {
                    allApps.add(new AllAppsEntry(context.getPackageManager(), resolveInfo,
                            LauncherAppState.getInstance().getAppsData(), null));
                }
                // Re-sorting keeps the order that the grid grouping and ruler lookup depend on.
                Collections.sort(allApps, LauncherModel.getAppComparator());

                // Redraws with the current lists before the filter below publishes updated ones.
                AppsSearchView.this.adapter.notifyDataSetChanged();

                if (AppsSearchView.this.adapter != null) {
                    if (!AppsSearchView.this.searchEdit.getText().equals("")) {
                        ((Filterable) AppsSearchView.this.adapter).getFilter().filter(
                                String.valueOf(AppsSearchView.this.searchEdit.getText().toString())
                                        .trim());
                    } else {
                        ((Filterable) AppsSearchView.this.adapter).getFilter().filter("");
                    }
                }
            }
        }

    };

    /**
     * Guards against registering or unregistering the receiver twice.
     */
    private Boolean receiverRegistered = false;

    /**
     * Registers appReceiver for the add and remove actions; calling it again while registered does
     * nothing.
     */
    public final void registerAppReceiver() {
        IntentFilter intFilter = new IntentFilter();

        intFilter.addAction("action_remove_app_icon");
        intFilter.addAction("action_add_app_icon");
        if (!receiverRegistered) {
            receiverRegistered = true;
            // From Android 13 the export flag is passed; not exported limits delivery to
            // broadcasts from this app's own user ID.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getContext().registerReceiver(appReceiver, intFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getContext().registerReceiver(appReceiver, intFilter);
            }
        }

    }

    /**
     * Only unregisters when registered, since the platform throws for an unknown receiver.
     */
    public final void unregisterAppReceiver() {
        if ((appReceiver != null) && receiverRegistered) {
            receiverRegistered = false;
            getContext().unregisterReceiver(appReceiver);
        }
    }

    /**
     * The drawer only starts drags and never takes drops.
     */
    @Override
    public final boolean acceptsDrop() {
        return false;
    }

    /**
     * After a drag from the drawer ends, a drop on the workspace resets the app state for app
     * drags and animates the dragged item; the launcher state is refreshed in every case.
     */
    @Override
    public final void onDropCompleted(View target, DropTarget.DragObject d, boolean success, boolean isFlingToDelete) {
        if ((target instanceof Workspace) && !isFlingToDelete) {
            // Only drags carrying AppInfo, like the shortcut built in onLongClick, reset the
            // shared app state.
            if (d.dragInfo instanceof AppInfo) {
                LauncherAppState.reset();
            }

            DragItem dragItem = d.dragItem;
            Runnable runnable = d.postDropAction;
            if (dragItem != null) {
                DragLayer dragLayer = ((Launcher) context).getDragLayer();
                Rect from = new Rect();
                // The animation starts at the dragged item's current bounds in the drag layer.
                dragLayer.getViewBounds(dragItem, from);
                Rect to = new Rect();
                // The target rectangle keeps the item's width and height, with its corner derived
                // from lastTouchXY.
                int w = from.width();
                int h = from.height();
                to.left = lastTouchXY[0] + 2160;
                to.top = lastTouchXY[1];
                to.right = to.left + w;
                to.bottom = to.top + h;
                // A 400 ms move that decelerates and accelerates, then runs the drop's post-drop
                // action.
                dragLayer.animateToPosition(dragItem, from, to, 0.5f, 0.5f, 0.5f, 400,
                        new DecelerateInterpolator(2f), new AccelerateInterpolator(
                                2f), runnable, 0, null);
            }
        }

        // A null state manager skips the refresh.
        if (Launcher.stateManager != null) {
            Launcher.stateManager.refreshState(true);
        }
    }

    /**
     * The recents row currently at sections[0], compared by identity to find and replace it.
     */
    private ArrayList<AllAppsEntry> recentList = null;
    /**
     * Shared header for the recents row; its blank title makes getView show an empty tag on the
     * first row.
     */
    private AllAppsEntry recentHeader;

    /**
     * Rebuilds the recents row at the top of the grid from up to four recently used apps. Requires
     * setApps to have filled allApps and the adapter to exist.
     */
    @SuppressWarnings("deprecation")
    public final void updateRecents() {
        if (recentHeader == null) {
            recentHeader = new AllAppsEntry();
            recentHeader.title = " ";
        }
        // Removes the previous recents row first so repeated calls never stack two of them.
        if (sections.size() > 0 && sections.get(0) == recentList) {
            sections.remove(0);
            recentList = null;
            adapter.notifyDataSetChanged();
        }
        ArrayList<AllAppsEntry> apps = allApps;
        Context context = this.context;
        ArrayList<AllAppsEntry> newRecentList = new ArrayList<AllAppsEntry>(4);
        // Package names in allApps order, so an index found here is also the index of that app in
        // allApps; duplicate packages resolve to their first entry.
        ArrayList<String> nameList = new ArrayList<String>(4);
        for (AllAppsEntry a : apps) {
            nameList.add(a.componentName.getPackageName());
        }
        // Recent components come from the usage tracker, limited by the clear-recents time from
        // settings.
        if (Build.VERSION.SDK_INT > 0) {
            AppUsageTracker tracker = AppUsageTracker.getInstance(context);
            ArrayList<String> components = (ArrayList<String>) tracker
                    .getRecentComponents(SettingPrefs.getClearRecentTime(context));
            for (String c : components) {
                // Component strings are "package/class"; only the package part is matched.
                String p = c.split("/")[0];
                int i = nameList.indexOf(p);
                if (i >= 0) {
                    newRecentList.add(apps.get(i));
                }
                // Stops at four apps so header plus apps fill the five grid slots.
                if (newRecentList.size() == 4)
                    break;
            }
        } else {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RecentTaskInfo> recentTasks = activityManager
                    .getRecentTasks(5, 0);
            // The first recent task is dropped before matching.
            recentTasks.remove(0);
            for (ActivityManager.RecentTaskInfo r : recentTasks) {
                String p = r.baseIntent.getComponent().getPackageName();
                int i = nameList.indexOf(p);
                if (i >= 0) {
                    newRecentList.add(apps.get(i));
                }
                if (newRecentList.size() == 4)
                    break;
            }
        }

        recentList = newRecentList;
        // The header goes in slot 0, making the row look like a letter row to getView.
        recentList.add(0, recentHeader);
        // Inserted into the published sections, so the next filter result replaces it.
        sections.add(0, recentList);
        adapter.notifyDataSetChanged();
        // Scrolls to the top so the recents row is visible.
        appList.setSelection(0);
    }

    /**
     * Empties the recents row but keeps it with its header, so its four cells show blank slots
     * until updateRecents rebuilds it.
     */
    public final void clearRecents() {
        if (sections.size() > 0 && sections.get(0) == recentList) {
            recentList.clear();
            recentList.add(recentHeader);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides the loading spinner and text once the list is ready to show.
     */
    public final void hideLoading() {
        loadingProgress.setVisibility(View.GONE);
        loadingText.setVisibility(View.GONE);
    }
}

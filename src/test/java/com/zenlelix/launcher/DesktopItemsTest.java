/*
 * Robolectric tests that drive the desktop items' long-press quick menu, the item editor dialog,
 * the resize frame, third-party widgets and the uninstall survey screen. Each test starts the
 * launcher through start(), which passes the terms screen and keeps the first workspace page in
 * page1. menu() long-presses a view and clicks an entry in the latest popup window. The tests then
 * check both the view grid and the favorites rows through rows() and column(). The widget test
 * uses the RecordingAppWidgetHost shadow, registered in @Config, to see which widget ids are
 * freed.
 */
package com.zenlelix.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlelix.launcher.setting.preferences.SettingPrefs;
import com.zenlelix.vote.VoteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetHost;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** J4-J6, J43: the desktop items' quick menu, the item editor, other apps' widgets, the uninstall survey. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DesktopItemsTest.RecordingAppWidgetHost.class)
public class DesktopItemsTest {
    /**
     * The widget provider that the widget test installs. It is also the provider expected on the
     * widget that the default desktop places on the third page.
     */
    private static final ComponentName CLOCK = new ComponentName("com.android.alarmclock", "com.android.alarmclock.AnalogAppWidgetProvider");
    private Launcher launcher;
    private CellLayout page1;

    /** Records the widget ids that the launcher frees. */
    @Implements(AppWidgetHost.class)
    public static class RecordingAppWidgetHost extends ShadowAppWidgetHost {
        /**
         * Static, so it outlives each launcher instance. The widget test clears it before use.
         * CopyOnWriteArrayList lets one thread add ids while the test thread reads them.
         */
        static final List<Integer> deleted = new CopyOnWriteArrayList<Integer>();

        /**
         * Records the id without calling the superclass, so the shadow's default deletion does not
         * run.
         */
        @Implementation
        protected void deleteAppWidgetId(int appWidgetId) {
            deleted.add(appWidgetId);
        }
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void start() throws Exception {
        launcher = TestLauncher.start();
        // The terms screen comes first; clicking its go button and idling lets the workspace fill
        // before the first page is read.
        launcher.findViewById(R.id.terms_go).performClick();
        idle(50);
        page1 = (CellLayout) launcher.workspace.getChildAt(0);
    }

    /** Long-presses the view and taps the quick menu's item. */
    private static void menu(View view, int item) {
        assertTrue(view.performLongClick());
        // The quick menu shows in a popup window, so the item is looked up in the latest popup
        // window's content view rather than in the launcher's layout.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    private int rows(String selection, String... args) {
        // Counts favorites rows that match a raw SQL selection; args fill any '?' placeholders.
        Cursor c = launcher.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null, selection, args, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private String column(ItemInfo item, String column) {
        Cursor c = launcher.getContentResolver().query(LauncherSettings.Favorites.getContentUri(item.id), new String[] {column}, null, null, null);
        c.moveToFirst();
        // Null reads as null, a blob reads as the word "blob" and anything else reads as its
        // string form. This lets one assertion cover icon blobs and text or number columns alike.
        String value = c.isNull(0) ? null : c.getType(0) == Cursor.FIELD_TYPE_BLOB ? "blob" : c.getString(0);
        c.close();
        return value;
    }

    @Test
    public void quickMenuOpensInfoSharesAndBindsAGestureOnlyWithThePremiumKey() throws Exception {
        start();
        // The calendar app sits at cell (0, 2) of the first page of the default desktop.
        View calendar = page1.getChildAt(0, 2);
        menu(calendar, 101);
        Intent info = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        // The details screen gets a package: URI built from the app's package name.
        assertEquals("package:com.android.calendar", info.getDataString());

        menu(calendar, 106);
        // The started intent carries the real send intent in EXTRA_INTENT, so the test unwraps it
        // before checking the action and text.
        Intent share = shadowOf(launcher).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Calendar: market://details?id=com.android.calendar"));

        menu(calendar, 107);
        // Without the key package installed, item 107 opens TrialEndActivity instead of the
        // gesture dialog.
        assertEquals(TrialEndActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        PackageInfo key = new PackageInfo();
        key.packageName = "com.zenlelix.launcher.prokey";
        key.requestedPermissions = new String[] {"com.zenlelix.launcher.PREMIUN_KEY"};
        // The key counts only when the requested permission is flagged as granted. Installing it
        // makes the second tap on item 107 start nothing and show a dialog.
        key.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(launcher.getPackageManager()).installPackage(key);
        menu(calendar, 107);
        assertNull(shadowOf(launcher).getNextStartedActivity());
        // Choosing list item 1 of that dialog sets swipe-up gesture 6 and stores package, activity
        // and title joined by ';'.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(6, SettingPrefs.getSwipeUpGesture(launcher));
        assertEquals("com.android.calendar;com.android.calendar.AllInOneActivity;Calendar;",
                SettingPrefs.getStringByKey(launcher, "pref_guesture_swipe_up_string") + ";");
    }

    @Test
    public void removeTakesTheViewAndTheRowsOfAnAppAFolderWithItsAppsAndAWidget() throws Exception {
        start();
        AppInfo calendar = (AppInfo) page1.getChildAt(0, 2).getTag();
        menu(page1.getChildAt(0, 2), 102);
        assertNull(page1.getChildAt(0, 2));
        assertEquals(0, rows("_id = " + calendar.id));

        FolderInfo tools = (FolderInfo) page1.getChildAt(2, 2).getTag();
        // The Tools folder at (2, 2) owns three app rows, found through their container column.
        assertEquals(3, rows("container = " + tools.id));
        menu(page1.getChildAt(2, 2), 102);
        // Folder removal needs main-looper time before the view and rows are gone.
        idle(500);
        assertNull(page1.getChildAt(2, 2));
        // Both the folder's own row and the rows of its three apps must be deleted.
        assertEquals(0, rows("_id = " + tools.id + " or container = " + tools.id));

        LauncherItemInfo clock = (LauncherItemInfo) page1.getChildAt(0, 0).getTag();
        menu(page1.getChildAt(0, 0), 102);
        assertNull(page1.getChildAt(0, 0));
        // Removing a widget also deletes its favorites row.
        assertEquals(0, rows("_id = " + clock.id));
    }

    @Test
    public void hideTakesAnAppOffTheDesktopIntoTheSettingAndDismissSpillsAFolder() throws Exception {
        start();
        AppInfo gallery = (AppInfo) page1.getChildAt(1, 2).getTag();
        menu(page1.getChildAt(1, 2), 111);
        assertNull(page1.getChildAt(1, 2));
        assertEquals(0, rows("_id = " + gallery.id));
        // Hiding stores the flattened component name followed by ';' in the hidden-apps setting.
        assertEquals("com.android.gallery3d/com.android.gallery3d.app.GalleryActivity;", SettingPrefs.getHideApps(launcher));
        // The static needsReload flag of AppsSearchView must be set when an app is hidden.
        assertTrue(AppsSearchView.needsReload);

        FolderInfo tools = (FolderInfo) page1.getChildAt(2, 2).getTag();
        menu(page1.getChildAt(2, 2), 110);
        assertEquals(0, rows("_id = " + tools.id));
        // Dismissing the folder deletes its row and moves its three apps onto the desktop
        // container (-100) of the first page's screen.
        assertEquals(3, rows("container = -100 and screen = " + launcher.workspace.getScreenIdForPage(0)
                + " and (intent like '%calculator2%' or intent like '%deskclock%' or intent like '%notes%')"));
        // Calculator lands in cell (1, 2), which became free when Gallery was hidden earlier in
        // this test.
        assertEquals("Calculator", ((TextView) page1.getChildAt(1, 2)).getText().toString());
    }

    /** Opens the item editor of the view and returns its dialog. */
    private static AlertDialog edit(View view) {
        // Item 105 opens the editor, which is an AlertDialog, so the latest AlertDialog is taken
        // as its handle.
        menu(view, 105);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void rename(AlertDialog dialog, String title) {
        ((EditText) dialog.findViewById(R.id.info_edit_text)).setText(title);
        // The positive button saves; the short idle lets the icon and database update run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
    }

    @Test
    public void editorRenamesAnAppAndAFolderOnTheIconAndInTheDatabase() throws Exception {
        start();
        AppInfo calendar = (AppInfo) page1.getChildAt(0, 2).getTag();
        rename(edit(page1.getChildAt(0, 2)), "Agenda");
        // The label on the icon and the title column both change.
        assertEquals("Agenda", ((TextView) page1.getChildAt(0, 2)).getText().toString());
        assertEquals("Agenda", column(calendar, "title"));

        FolderInfo tools = (FolderInfo) page1.getChildAt(2, 2).getTag();
        rename(edit(page1.getChildAt(2, 2)), "Kit");
        // A folder icon keeps its label in a child view, so the name is read from
        // folder_icon_name.
        assertEquals("Kit", ((TextView) page1.getChildAt(2, 2).findViewById(R.id.folder_icon_name)).getText().toString());
        assertEquals("Kit", column(tools, "title"));
    }

    /** Taps the editor's icon and chooses an icon option. */
    private static void iconOption(AlertDialog editor, int option) {
        editor.findViewById(R.id.info_icon).performClick();
        // Tapping the editor's icon opens a second dialog whose list holds the icon options; the
        // option is clicked by its position.
        ListView options = ShadowAlertDialog.getLatestAlertDialog().getListView();
        options.performItemClick(null, option, option);
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 60 x 60 ARGB_8888 bitmap compressed to PNG, used as picture data in several
        // places.
        Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a picture that is no file does not decode
    public void editorTakesAnIconFromAPictureAndFromAnIconPackAndResetsIt() throws Exception {
        ShadowPackageManagerHelper.installIconPack();
        start();
        View gallery = page1.getChildAt(1, 2);
        AppInfo info = (AppInfo) gallery.getTag();
        AlertDialog editor = edit(gallery);
        ((EditText) editor.findViewById(R.id.info_edit_text)).setText("Photos");
        // Option 2 asks another activity for a picture, with request code 15.
        iconOption(editor, 2);
        ShadowActivity.IntentForResult pick = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(15, pick.requestCode);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(png());
        }
        // The result is a file: URI pointing at a real PNG in the cache directory.
        shadowOf(launcher).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The dialog comes back with the typed title, which is saved with the icon.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        // After saving, iconType reads 1 and the icon column holds a blob.
        assertEquals("1", column(info, "iconType"));
        assertEquals("blob", column(info, "icon"));
        assertEquals("Photos", column(info, "title"));

        // A picker that answers with a content link gives its picture too.
        Uri content = Uri.parse("content://media/external/images/media/7");
        // The shadow resolver serves the PNG bytes for this content URI.
        shadowOf(launcher.getContentResolver()).registerInputStream(content, new ByteArrayInputStream(png()));
        iconOption(edit(gallery), 1);
        shadowOf(launcher).receiveResult(shadowOf(launcher).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(content));
        // No invalid-file toast means the bytes read from the content URI decoded.
        assertFalse(ShadowToast.showedToast(launcher.getString(R.string.invalid_file)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        iconOption(edit(gallery), 3);
        // Option 3 lists icon packs; position 0 is the pack that installIconPack registered.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pack = shadowOf(launcher).getNextStartedActivityForResult();
        // The pack activity is started with request code 16 and the pack's package name in the
        // package_name extra.
        assertEquals(16, pack.requestCode);
        assertEquals("com.example.iconpack", pack.intent.getStringExtra("package_name"));
        byte[] icon = png();
        // The pack answers with raw PNG bytes in the icon extra rather than a URI.
        shadowOf(launcher).receiveResult(pack.intent, Activity.RESULT_OK, new Intent().putExtra("icon", icon));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals("1", column(info, "iconType"));

        iconOption(edit(gallery), 0);
        // Option 0 resets iconType to 0 at once, with no save button.
        assertEquals("0", column(info, "iconType"));
        idle(300);
        // After the reset and 300 ms of main-looper time, the launcher's own process is recorded
        // as killed.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // The killed-process record is cleared so a later test does not see it.
        ShadowProcess.clearKilledProcesses();
    }

    /** Test data: an icon pack that the icon pack list finds. */
    static final class ShadowPackageManagerHelper {
        static void installIconPack() {
            ComponentName pack = new ComponentName("com.example.iconpack", "com.example.iconpack.Pack");
            // The activity gets a plain label, "Pack", so the list has text to show.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(pack).nonLocalizedLabel = "Pack";
            // The icon pack list finds the activity through this intent filter action.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(pack, new IntentFilter("org.adw.launcher.THEMES"));
        }
    }

    @Test
    public void resizeShowsAFrameWhoseDragStoresTheWidgetsNewSpan() throws Exception {
        start();
        View clock = page1.getChildAt(0, 0);
        LauncherItemInfo info = (LauncherItemInfo) clock.getTag();
        menu(clock, 104);
        // Item 104 sets the drag layer's resizeFrame field.
        ResizeFrame frame = launcher.dragLayer.resizeFrame;
        assertNotNull(frame);
        idle(50);
        Rect r = new Rect();
        launcher.dragLayer.getViewBounds(clock, r);
        // Once laid out, the frame is exactly as wide as the widget's bounds in drag-layer
        // coordinates.
        assertEquals(r.width(), frame.getWidth());
        // For example, a page 480 px wide with 4 columns gives cell = 120, so the drag below moves
        // from x = 300 to x = 60.
        int cell = page1.getWidth() / page1.getCountX();
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 10, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300 - 2 * cell, 10, 0));
        // The touch goes down at x = 300, moves two cell widths left and lifts at that point.
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 300 - 2 * cell, 10, 0));
        idle(50);
        assertNull(launcher.dragLayer.resizeFrame);
        assertNull(page1.getChildAt(2, 0));
        // After the drag ends the frame is cleared, column 2 of row 0 is empty and spanX is stored
        // as 2.
        assertEquals("2", column(info, "spanX"));
    }

    @Test
    public void otherAppsWidgetsComeFromTheDefaultDesktopAndADropAndRemovingOneFreesItsId() throws Exception {
        AppWidgetManager widgets = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
        provider.provider = CLOCK;
        provider.providerInfo = new android.content.pm.ActivityInfo();
        provider.providerInfo.packageName = CLOCK.getPackageName();
        provider.providerInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        // The provider needs an ActivityInfo with a package name and an ApplicationInfo to be
        // listed as installed.
        shadowOf(widgets).addInstalledProvider(provider);
        // Binding is allowed, so the launcher can bind widget ids without asking the user.
        shadowOf(widgets).setAllowedToBindAppWidgets(true);
        start();
        CellLayout page3 = (CellLayout) launcher.workspace.getChildAt(2);
        View clock = page3.getChildAt(2, 0);
        // The default desktop puts a live host view at cell (2, 0) of the third page, bound to the
        // CLOCK provider.
        assertTrue(clock instanceof AppWidgetHostView);
        assertEquals(CLOCK, ((LauncherItemInfo) clock.getTag()).providerName);

        launcher.workspace.snapToPage(2);
        // Snapping to page 2 and idling 600 ms makes the third page current, so the drop lands
        // there.
        idle(600);
        // The next id the host allocates will be 77, so the dropped widget's id is known in
        // advance.
        shadowOf(launcher.getAppWidgetHost()).setAppWidgetIdToAllocate(77);
        WidgetItemInfo pending = new WidgetItemInfo();
        pending.componentName = CLOCK;
        pending.spanX = 2;
        pending.spanY = 1;
        DropTarget.DragObject d = new DropTarget.DragObject();
        d.dragInfo = pending;
        int cell = page3.getHeight() / page3.getCountY();
        // y = 2 * cell + 1 falls just inside the third row. The widget spans columns 0 and 1, so
        // the lookup at (1, 2) finds it and the stored cellX is 0.
        assertTrue(launcher.workspace.onDrop(d, 1, 2 * cell + 1));
        idle(50);
        View dropped = page3.getChildAt(1, 2);
        assertEquals(77, ((LauncherItemInfo) dropped.getTag()).appWidgetId);
        assertEquals(1, rows("itemType = 4 and appWidgetId = 77 and cellX = 0 and cellY = 2 and spanX = 2"));

        RecordingAppWidgetHost.deleted.clear();
        menu(dropped, 102);
        assertNull(page3.getChildAt(1, 2));
        assertEquals(0, rows("appWidgetId = 77"));
        // Polls up to 50 times at 20 ms (about one second), since the id may be freed after the
        // removal call has returned.
        for (int i = 0; i < 50 && RecordingAppWidgetHost.deleted.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(List.of(77), RecordingAppWidgetHost.deleted);
    }

    @Test
    public void surveyOkSendsTheChosenReasonAndClosingSendsTheDeviceFacts() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4096 MB total and 1536 MB free; 1536 / 1024 gives the "1.5 GB" expected in the
        // free-memory event.
        memory.totalMem = 4096L << 20;
        memory.availMem = 1536L << 20;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // setup() runs the activity through create, start and resume.
        ActivityController<VoteActivity> controller = Robolectric.buildActivity(VoteActivity.class).setup();
        VoteActivity vote = controller.get();
        idle(50);
        ListView list = (ListView) vote.findViewById(R.id.list);
        // The adapter holds seven rows; the test expects six besides one further row.
        assertEquals(6, list.getAdapter().getCount() - 1);
        // Builds the row at position 2 straight from the adapter and reads its reason text before
        // checking its box.
        View row = list.getAdapter().getView(2, null, list);
        String reason = ((TextView) row.findViewById(R.id.text)).getText().toString();
        row.findViewById(R.id.check).performClick();
        vote.findViewById(R.id.ok).performClick();
        assertTrue(vote.isFinishing());
        boolean sent = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SessionTracker")) {
            // The event message must match exactly, including the ".And," that follows the reason.
            sent |= item.msg.equals("event uninstall_survey_param {type=" + reason + ".And,}");
        }
        assertTrue(sent);

        // Destroying the activity is what logs the device facts checked below.
        controller.destroy();
        DisplayMetrics screen = vote.getResources().getDisplayMetrics();
        List<String> events = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SessionTracker")) {
            events.add(item.msg);
        }
        assertTrue(events.contains("event uninstall_phone_display_p {type=" + screen.widthPixels + " * " + screen.heightPixels + "}"));
        assertTrue(events.contains("event uninstall_phone_free_memory_p {type=1.5 GB}"));
        // No memory event with an empty type may be logged.
        assertFalse(events.contains("event uninstall_phone_memory_p {type=}"));
        assertTrue(events.contains("event uninstall_phone_android_version_p {type=" + Build.VERSION.SDK_INT + "}"));
    }
}

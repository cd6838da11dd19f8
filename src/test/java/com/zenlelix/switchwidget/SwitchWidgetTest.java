/*
 * Drives the switch widget inside a test launcher, its settings screen, and each switch item on
 * its own. The first two tests find the widget by view id 8089, click its slots, and check the
 * system state and the slot's icon. They then change the saved order, either by dragging in the
 * settings screen's edit mode or by writing the order preference and sending the update broadcast.
 * The third test loads the orders for widgets 0 and 1 and builds each item from the factory. It
 * binds each item to a fresh image view and title view, activates it, checks the setting or intent
 * it changed, and releases it.
 */
package com.zenlelix.switchwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlelix.launcher.Launcher;
import com.zenlelix.launcher.R;
import com.zenlelix.launcher.TestLauncher;
import com.zenlelix.switchwidget.util.DraggableGridView;
import com.zenlelix.switchwidget.util.MediaSeekBar;
import com.zenlelix.switchwidget.util.SwitchItemFactory;
import com.zenlelix.switchwidget.util.SwitchOrder;
import com.zenlelix.tools.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.util.Arrays;

/** J29: the switch widget and its settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SwitchWidgetTest {

    /**
     * Returns the resource id the slot's drawable was created from, which tells the on and off
     * icons apart.
     */
    private static int iconOf(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /**
     * A grid child's left and top are relative to the grid, so a child at left 100 and width 80 is
     * touched at x 140, its centre in the grid's coordinates.
     */
    private static void touch(View view, int action, View at) {
        float x = at.getLeft() + at.getWidth() / 2f;
        float y = at.getTop() + at.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void widgetTogglesSwitchesAndItsScreenSetsVolumeAndReordersIt() throws Exception {
        Launcher launcher = TestLauncher.start();
        WifiManager wifi = (WifiManager) launcher.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off so that clicking the first slot must turn it on.
        wifi.setWifiEnabled(false);
        View widget = launcher.findViewById(8089);
        // The default order starts with Wi-Fi, data, Bluetooth and the torch.
        View first = widget.findViewById(R.id.position_1);
        first.performClick();
        assertTrue(wifi.isWifiEnabled());
        assertEquals(R.drawable.switch_wifi_on, iconOf(first));

        // The more button opens the settings screen with the widget's id in the WidgetId extra.
        widget.findViewById(R.id.more).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(8089, intent.getIntExtra("WidgetId", 0));
        SettingSwitchActivity screen = Robolectric.buildActivity(SettingSwitchActivity.class, intent).setup().visible().get();
        // Idling lets the grid fill in before its children are counted; the ten children match the
        // ten names of the default order.
        shadowOf(Looper.getMainLooper()).idle();
        DraggableGridView grid = (DraggableGridView) screen.findViewById(R.id.switch_draggable);
        assertEquals(10, grid.getChildCount());

        MediaSeekBar media = (MediaSeekBar) screen.findViewById(R.id.media);
        // Calls the seek bar's change handler directly, as a user change to level 3, which is
        // expected to set the music stream volume.
        media.onProgressChanged(media, 3, true);
        assertEquals(3, ((AudioManager) screen.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));

        // In edit mode a drag swaps Wi-Fi and Bluetooth; leaving it saves the order and the widget follows.
        CheckBox edit = (CheckBox) screen.findViewById(R.id.switch_set);
        edit.setChecked(true);
        // Down on child 0 (Wi-Fi), a move over child 2 (Bluetooth) and up there swap those two
        // slots and leave data in place.
        touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(0));
        touch(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(2));
        touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(2));
        // Unchecking edit mode saves the order, and the idle lets the widget rebuild from it.
        edit.setChecked(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("bluetooth", "data", "wifi", "torch"), SwitchOrder.load(launcher, 8089).subList(0, 4));
        View newFirst = launcher.findViewById(8089).findViewById(R.id.position_1);
        // Bluetooth is now first and off, and clicking it turns the default adapter on.
        assertEquals(R.drawable.switch_bluetooth_off, iconOf(newFirst));
        newFirst.performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        screen.finish();

        // Without a WidgetId the screen opens and closes.
        Robolectric.buildActivity(SettingSwitchActivity.class).setup().destroy();
    }

    /**
     * Counts the registered receivers whose filter has the action, so a receiver registered again
     * by a re-added widget would push the count above one.
     */
    private static int listening(String action) {
        int receivers = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            receivers += wrapper.getIntentFilter().hasAction(action) ? 1 : 0;
        }
        return receivers;
    }

    @Test
    public void widgetTakenOffItsPageAndPutBackTogglesFollowsItsOrderAndListensOnce() throws Exception {
        Launcher launcher = TestLauncher.start();
        WifiManager wifi = (WifiManager) launcher.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        View widget = (View) launcher.findViewById(8089).getParent();
        ViewGroup page = (ViewGroup) widget.getParent();
        // Removing and adding the widget's container detaches it and reattaches it on the same
        // page.
        page.removeView(widget);
        page.addView(widget);
        launcher.findViewById(8089).findViewById(R.id.position_1).performClick();
        assertTrue(wifi.isWifiEnabled());

        // The order saved for it comes through the update broadcast; the replaced icons stop listening.
        launcher.getSharedPreferences("switch_order", 0).edit().putString("8089", "data,wifi,bluetooth,torch,").commit();
        launcher.sendBroadcast(new Intent("com.kk.switchwidget.ACTION_SWITCH_WIDGET_UPDATE").putExtra("WidgetId", 8089));
        shadowOf(Looper.getMainLooper()).idle();
        // Wi-Fi was turned on above, so its new slot shows the on icon.
        assertEquals(R.drawable.switch_wifi_on, iconOf(launcher.findViewById(8089).findViewById(R.id.position_2)));
        // Exactly one Wi-Fi state receiver remains after the icons were rebuilt.
        assertEquals(1, listening(WifiManager.WIFI_STATE_CHANGED_ACTION));
    }

    @Test
    public void eachSwitchChangesItsSettingAndTheTitleFollows() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Context app = RuntimeEnvironment.getApplication();
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Adding a camera gives the torch item one to switch, and a normal ringer means that
        // activating the ringer item must make it silent.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        // With no saved order, widget 1 gets ten names; once a string is saved, its entries come
        // back in that order and the trailing comma adds no empty entry.
        assertEquals(10, SwitchOrder.load(app, 1).size());
        app.getSharedPreferences("switch_order", 0).edit().putString("1", "torch,ringer,").commit();
        assertEquals(Arrays.asList("torch", "ringer"), SwitchOrder.load(app, 1));

        shadowOf(activity).clearStartedServices();
        // Widget 0 has no saved order in this test, so the loop walks the default names.
        for (String name : SwitchOrder.load(app, 0)) {
            SwitchItem item = SwitchItemFactory.create(activity, name);
            item.titleView = new TextView(activity);
            ImageView view = new ImageView(activity);
            item.bindTo(view);
            // The data state is read before activation, so the data case can check that it flipped
            // in either direction.
            boolean dataBefore = phone.isDataEnabled();
            item.activate();
            switch (name) {
                case "torch":
                    assertTrue(shadowOf(cameras).getTorchMode("0"));
                    break;
                case "ringer":
                    assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
                    // Going silent also dims the title to half alpha, while turning rotation on
                    // leaves it fully opaque.
                    assertEquals(0.5f, item.titleView.getAlpha(), 0);
                    break;
                case "data":
                    assertFalse(dataBefore == phone.isDataEnabled());
                    break;
                case "rotation":
                    assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
                    assertEquals(1f, item.titleView.getAlpha(), 0);
                    break;
                case "brightness":
                    assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                            Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
                    break;
                case "boost":
                    Intent clean = shadowOf(activity).getNextStartedService();
                    assertEquals(NotificationService.class.getName(), clean.getComponent().getClassName());
                    // The boost item starts the notification service with operation 0 in its
                    // extra.
                    assertEquals(0, clean.getIntExtra("extra_tools_notify_operation", -1));
                    break;
                case "settings":
                    assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
                    break;
                case "allapps":
                    java.util.List<Intent> sent = shadowOf(activity).getBroadcastIntents();
                    // Only the last broadcast is checked, since earlier items may have sent
                    // others.
                    assertEquals("com.zenlelix.launcher.ACTION_ALL_APPS", sent.get(sent.size() - 1).getAction());
                    break;
            }
            // Each item is released before the next one is built.
            item.release();
        }
    }
}

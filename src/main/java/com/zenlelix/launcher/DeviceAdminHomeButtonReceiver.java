package com.zenlelix.launcher;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device administrator that lets the screen-off gestures turn the screen off (policy
 * res/xml/device_admin.xml); the gesture settings ask for it.
 */
public class DeviceAdminHomeButtonReceiver extends DeviceAdminReceiver {
}

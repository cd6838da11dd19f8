package com.zenlelix.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.zenlelix.launcher.R;
import com.zenlelix.tools.HibernateActivity;

import java.util.List;

/**
 * The automatic mode of hibernation: while HibernateActivity hibernates apps, it presses "Force
 * stop" on each app-details screen that opens, confirms the dialog, and goes back.
 */
public class NotificationAccessibilityService extends AccessibilityService {
    /** Whether the user has turned the service on and it is connected. */
    public static boolean isRunning;

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        isRunning = true;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        super.onDestroy();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (!HibernateActivity.hibernating || root == null) {
            return;
        }
        if (click(root, getString(R.string.force_stop))) {
            return;
        }
        if (click(root, getString(android.R.string.ok))) {
            performGlobalAction(GLOBAL_ACTION_BACK);
        }
    }

    /** Clicks the first enabled node showing the text; false when there is none. */
    private static boolean click(AccessibilityNodeInfo root, String text) {
        List<AccessibilityNodeInfo> nodes = root.findAccessibilityNodeInfosByText(text);
        for (AccessibilityNodeInfo node : nodes) {
            if (node.isEnabled() && text.equalsIgnoreCase(String.valueOf(node.getText()))) {
                return node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
            }
        }
        return false;
    }

    @Override
    public void onInterrupt() {
    }
}

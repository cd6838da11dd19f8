package com.zenlelix.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.zenlelix.launcher.R;
import com.zenlelix.tools.HibernateActivity;

/**
 * The automatic mode of hibernation: while HibernateActivity hibernates apps, it presses "Force
 * stop" on each app-details screen that opens, confirms the dialog, and goes back.
 */
public class NotificationAccessibilityService extends AccessibilityService {
    /** Whether the user has turned the service on and it is connected. */
    public static boolean isRunning;
    /** The connected service, for the global actions the launcher asks of it (recent apps); null when off. */
    public static NotificationAccessibilityService instance;

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        isRunning = true;
        instance = this;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        instance = null;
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

    /** Clicks the first enabled node, the given one or one below it, that shows the text. */
    private static boolean click(AccessibilityNodeInfo node, String text) {
        if (node == null) {
            return false;
        } else if (node.isEnabled() && text.equalsIgnoreCase(String.valueOf(node.getText()))) {
            return node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            if (click(node.getChild(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onInterrupt() {
    }
}

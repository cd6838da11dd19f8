/*
 * An Activity with no members of its own, running only inherited Activity behavior.
 */
package com.zenlelix.launcher;

import android.app.Activity;

public class ToggleWeightWatcher extends Activity {
}

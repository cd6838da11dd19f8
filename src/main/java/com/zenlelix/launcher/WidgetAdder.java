/*
 * Activity subclass that declares no members and only inherits Activity behaviour.
 */
package com.zenlelix.launcher;

import android.app.Activity;

public class WidgetAdder extends Activity {
}

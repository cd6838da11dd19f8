package com.zenlelix.launcher.theme.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Super class for all the tabs within bars.
 */

/**
 * A view that represents a tab content. Each implementation will inflate the
 * needed layout. Additionally it will have to get a reference from the layout
 * needed and perform required initializations in the deriving from
 * {@link #onTabCreate(Bundle)}.
 * 
 * The Activity will be propagated by calling the different "on" methods
 * described in here. This will give the opportunity to detect the shown,
 * hidden, created and destroyed events.
 * 
 * @see #onTabCreate(Bundle)
 * @see #onTabDestroyed()
 * @see #onTabActivityResult(int, int, Intent)
 */
public class TabView extends FrameLayout {

	public TabView(Context context) {
		super(context);
	}

	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Called when the Activity is getting created and all the views are getting
	 * inflated.
	 * 
	 * @param arguments
	 *            optional arguments that could be provided.
	 */
	protected void onTabCreate(android.os.Bundle arguments) {
	};

	/**
	 * Called when the Tab is getting shown.
	 */
	protected void onTabShown() {
	};

	/**
	 * Called when the Tab is getting destroyed.
	 */
	protected void onTabDestroyed() {
	}

	/**
	 * Called when the Tab is getting hidden.
	 */
	protected void onTabHidden() {
	}

	/**
	 * Notification of an activity result.
	 */
	protected void onTabActivityResult(int requestCode, int resultCode,
			Intent data) {
	}

	/**
	 * Does nothing by default; subclasses override it to rebuild their content.
	 */
	public void refresh() {
	}

	/**
	 * Ignores the package by default; subclasses that mark the active theme override it.
	 */
	public void setCurrentPackage(String pkg) {
	}
}

package com.zenlelix.launcher.theme.store;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zenlelix.launcher.R;

/**
 * Horizontal bar of ThemeTabItem views, each a fixed indicator width, with one marked selected at
 * a time.
 */
public class ThemeTab extends LinearLayout {

	private Context context;

	public ThemeTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOrientation(LinearLayout.HORIZONTAL);
	}

	public ThemeTab(Context context) {
		super(context);
		this.context = context;
		setOrientation(LinearLayout.HORIZONTAL);
	}

	/**
	 * Tabs are appended left to right; their order gives the positions used by setSelectedTab.
	 */
	public final void addTab(int indicatorId, String name,
			OnClickListener listener) {
		ThemeTabItem themeBarItem = new ThemeTabItem(context, indicatorId, name);
		themeBarItem.setOnClickListener(listener);
		addView(themeBarItem,
				new LayoutParams(getResources().getDimensionPixelOffset(
						R.dimen.theme_indicator_width), LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Selects the child at position and clears all others; an out-of-range position leaves every
	 * tab unselected.
	 */
	public final void setSelectedTab(int position) {
		for (int index = 0; index < getChildCount(); index++) {
			View view = this.getChildAt(index);
			if (index == position) {
				view.setSelected(true);
			} else {
				view.setSelected(false);
			}
		}
	}
}

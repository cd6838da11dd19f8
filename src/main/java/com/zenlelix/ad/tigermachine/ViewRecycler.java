/*
 * Keeps item views removed from a wheel's LinearLayout so they can be reused. Views for indices
 * the adapter covers, or for any index when the wheel is cyclic, go into the first list; the rest
 * go into the second. Callers poll each list front first.
 */
package com.zenlelix.ad.tigermachine;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

public final class ViewRecycler {
	private WheelView wheel;
	private List<View> firstRecycled; // 用这个List装recycled中的元素~~~
	private List<View> secondRecycled;

	public ViewRecycler(WheelView wheel) {
		this.wheel = wheel;
	}

	/**
	 * 移除不在指定范围内的子view，并返回新的第一个位置
	 */
	public final int recycleOutOfRange(LinearLayout cont, int firstIndex, ItemRange range) {
		// firstIndex is the item index of child 0 and advances once per child visited. i advances
		// only for kept children, because removing a child shifts the next one into slot i.
		int i = 0;
		
		int base = firstIndex; 
		while (i < cont.getChildCount()) {
			if (!range.contains(firstIndex)) { // 如果当前的位置不满足要求就移除它
				View view = cont.getChildAt(i);
				int itemCount = wheel.getAdapter().getCount();

				// && binds tighter than ||, so a cyclic wheel files every view in the first list.
				if (firstIndex >= 0 && firstIndex < itemCount || wheel.isCyclic()) {
					firstRecycled = addToList(view, firstRecycled);
				} else {
					secondRecycled = addToList(view, secondRecycled);
				}
				cont.removeViewAt(i);

				// base moves past each removal at the front, e.g. children for indices 2..6 with
				// range 4..6: indices 2 and 3 are removed at slot 0 and 4 is returned.
				if (i == 0) {
					base++;
				}
			} else {
				++i;
			}
			++firstIndex; // 这里是指数顺序加1
		} // while结束

		return base;
	}

	public final View getFirstRecycled() {
		return pollFirst(firstRecycled);
	}

	public final View getSecondRecycled() {
		return pollFirst(secondRecycled);
	}

	public final void clearRecycled() {
		if (firstRecycled != null) {
			firstRecycled.clear();
		}
		if (secondRecycled != null) {
			secondRecycled.clear();
		}
	}

	private static List<View> addToList(View view, List<View> list) {
		if (list == null) {
			list = new LinkedList<View>();
		}
		list.add(view);
		return list;
	}

	/**
	 * Returns null when the list was never created or is empty.
	 */
	private static View pollFirst(List<View> list) {
		View view = null;
		if (list != null && list.size() > 0) {
			view = list.get(0);
			list.remove(0);
		}
		return view;
	}
}

package com.zenlelix.ad.tigermachine;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * One wheel of the slot machine: a column of the adapter's item views, three in sight, the
 * current item in the middle. scroll turns it by a number of items; the turn runs through a
 * FlingController and ends aligned on an item.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 3;

	private ItemAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private int scrollingOffset;
	private LinearLayout itemsLayout;
	private int firstItem;
	private final ViewRecycler recycler = new ViewRecycler(this);
	private final FlingController scroller;
	private WheelListener wheelListener;
	private SpinCallback spinCallback;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new FlingController(context, new FlingController.ScrollCallback() {
			@Override
			public void onStarted() {
				if (spinCallback != null) {
					spinCallback.onStart();
				}
			}

			@Override
			public void onScroll(int distance) {
				doScroll(distance);
			}

			@Override
			public void onFinished() {
				if (spinCallback != null) {
					spinCallback.onStop();
				}
			}

			@Override
			public void onJustify() {
				// Turns on to the nearest item, so the wheel stops on one.
				int itemHeight = getItemHeight();
				int target = Math.round((float) scrollingOffset / itemHeight) * itemHeight;
				if (target != scrollingOffset) {
					scroller.startScroll(target - scrollingOffset, 0);
				}
			}
		});
	}

	public void setAdapter(ItemAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public ItemAdapter getAdapter() {
		return adapter;
	}

	/** Starts the wheel on a random item. */
	public void setupItems() {
		currentItem = adapter.getCount() > 0 ? (int) (Math.random() * adapter.getCount()) : 0;
	}

	public void finishSetup() {
		cyclic = true;
		invalidate();
	}

	public boolean isCyclic() {
		return cyclic;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setWheelListener(WheelListener listener) {
		wheelListener = listener;
	}

	public void setSpinCallback(SpinCallback callback) {
		spinCallback = callback;
	}

	/** Turns the wheel by itemCount items (down, to lower indexes) in duration ms. */
	public void scroll(int itemCount, int duration) {
		scroller.startScroll(itemCount * getItemHeight() - scrollingOffset, duration);
	}

	private int getItemHeight() {
		return Math.max(1, getHeight() / VISIBLE_ITEMS);
	}

	private void doScroll(int delta) {
		scrollingOffset += delta;
		int itemHeight = getItemHeight();
		int count = scrollingOffset / itemHeight;
		int itemCount = adapter.getCount();
		if (count != 0 && itemCount > 0) {
			currentItem = ((currentItem - count) % itemCount + itemCount) % itemCount;
			scrollingOffset -= count * itemHeight;
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		buildItems();
		int itemHeight = getItemHeight();
		canvas.save();
		canvas.clipRect(0, 0, getWidth(), getHeight());
		canvas.translate(0, (firstItem - currentItem) * itemHeight + (getHeight() - itemHeight) / 2 + scrollingOffset);
		itemsLayout.draw(canvas);
		canvas.restore();
	}

	/** Keeps the item views from two above to two below the current item, reusing those out of range. */
	private void buildItems() {
		if (itemsLayout == null) {
			itemsLayout = new LinearLayout(getContext());
			itemsLayout.setOrientation(LinearLayout.VERTICAL);
		}
		ItemRange range = new ItemRange(currentItem - 2, 5);
		firstItem = recycler.recycleOutOfRange(itemsLayout, firstItem, range);
		if (itemsLayout.getChildCount() == 0) {
			firstItem = range.getStart();
		}
		while (firstItem > range.getStart()) {
			firstItem--;
			itemsLayout.addView(itemView(firstItem), 0);
		}
		for (int i = firstItem + itemsLayout.getChildCount(); i <= range.getEnd(); i++) {
			itemsLayout.addView(itemView(i));
		}
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemsLayout.layout(0, 0, getWidth(), itemsLayout.getMeasuredHeight());
	}

	private View itemView(int index) {
		int count = adapter.getCount();
		return adapter.getView((index % count + count) % count, recycler.getFirstRecycled());
	}
}

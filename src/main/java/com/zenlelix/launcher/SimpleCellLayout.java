/*
 * Lays out one page of the app picker as a fixed grid of equal cells. fillPage takes the page's
 * slice of the parent SimpleAllAppsView's apps list. It builds a checkable icon per app, with the
 * checked state taken from the parent's selection set and a LayoutParams holding its column and
 * row. onMeasure turns each column and row into a pixel size and offset through
 * LayoutParams.computeLayout. onLayout places the children at those offsets, shifted to center the
 * grid horizontally, and icon clicks go to the parent view.
 */
package com.zenlelix.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Set;

final class SimpleCellLayout extends ViewGroup implements CellContainer {
	private SimpleAllAppsView parentView;

	private int cellWidth;
	private int cellHeight;

	private int horizontalGap;
	private int iconGap;

	private int columns;
	private int rows;

	public SimpleCellLayout(Context context, SimpleAllAppsView parent) {
		super(context);

		parentView = parent;

		Resources resources = context.getResources();

		cellWidth = resources.getDimensionPixelSize(R.dimen.apps_select_cell_width);
		cellHeight = resources.getDimensionPixelSize(R.dimen.apps_select_cell_height);

		iconGap = resources.getDimensionPixelSize(R.dimen.apps_select_icon_gap);
		// Columns are spaced by the same gap used between rows.
		horizontalGap = iconGap;

		// 4 columns by 4 rows (3 in landscape) on phones and 7 by 4 on tablets, matching the page
		// size SimpleAllAppsView uses to count pages.
		columns = 4;
		Configuration c = getResources().getConfiguration();
        boolean isLandscape = c.orientation == Configuration.ORIENTATION_LANDSCAPE;
		rows = isLandscape? 3 : 4;
		
		if (getResources().getBoolean(R.bool.is_tablet)) {
			columns = 7;
			rows = 4;

		} 
		
	}

	@Override
	public final void clearCells() {
		removeAllViewsInLayout();
	}

	@Override
	public final int getCellCount() {
		return super.getChildCount();

	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		// Either dimension UNSPECIFIED throws. With an EXACTLY width both spec sizes are kept as
		// given.
		if (widthSpecMode == MeasureSpec.UNSPECIFIED
				|| heightSpecMode == MeasureSpec.UNSPECIFIED) {
			throw new RuntimeException(
					"SimpleCellLayout cannot have UNSPECIFIED dimensions");
		}

		final int cellWidth = this.cellWidth;
		final int cellHeight = this.cellHeight;
		final int iconGap = this.iconGap;
		final int horizontalGap = this.horizontalGap;

		final int count = getChildCount();

		int maxWidth;
		int maxHeight;

		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();

		int newWidth = widthSpecSize;
		int newHeight = heightSpecSize;

		// Both dimensions are computed from the grid only when the width is AT_MOST
		if (widthSpecMode == MeasureSpec.AT_MOST) {
			// With an AT_MOST width, both width and height come from the grid whatever the height
			// mode. Example: 4 columns of 80 px with 10 px gaps and 8 px padding per side give 16
			// + 320 + 30 = 366 px.
			maxWidth = paddingLeft + paddingRight + (columns * cellWidth)
					+ ((columns - 1) * horizontalGap);

			newWidth = maxWidth;

			maxHeight = paddingTop + paddingBottom + (rows * cellHeight)
					+ ((rows - 1) * iconGap);
			newHeight = maxHeight;
		}

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);

			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			// computeLayout must run before measure: it sets lp.width and lp.height for the
			// EXACTLY specs and the pixelX and pixelY that onLayout reads.
			lp.computeLayout(cellWidth, cellHeight, horizontalGap, iconGap, paddingLeft, paddingTop);

			child.measure(
					MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
		}

		setMeasuredDimension(newWidth, newHeight);
	}

	@Override
	protected final void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Same value as the AT_MOST width. offsetX splits any extra measured width evenly, so
		// measured 400 and grid 366 give 17. pixelX already includes paddingLeft; there is no
		// vertical centering.
		int width = getPaddingLeft() + getPaddingRight()
				+ (columns * (cellWidth + horizontalGap) - horizontalGap);
		int offsetX = (getMeasuredWidth() - width) / 2;
		int count = getChildCount();
		

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);

			if (child.getVisibility() != GONE) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();

				int childLeft = offsetX + lp.pixelX;
				int childTop = lp.pixelY;
				child.layout(childLeft, childTop, childLeft + lp.width,
						childTop + lp.height);
			}
		}
	}

	@Override
	public final void requestChildFocus(View child, View focused) {
		super.requestChildFocus(child, focused);
		// Asks ancestors to scroll so the focused child's drawing rectangle is visible.
		if (child != null) {
			final Rect r = new Rect();
			child.getDrawingRect(r);
			requestRectangleOnScreen(r);
		}
	}

	@Override
	public final ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected final boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	/**
	 * Other params are converted through the base copy constructor, so row and column stay 0.
	 */
	@Override
	protected final ViewGroup.LayoutParams generateLayoutParams(
			ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	/**
	 * A child's grid cell plus the pixel offset computed from it; width and height are overwritten
	 * by computeLayout.
	 */
	public static class LayoutParams extends ViewGroup.MarginLayoutParams {
		public int row;
		public int column;
		int pixelX;
		int pixelY;
		
		public LayoutParams() {
			super(MATCH_PARENT, MATCH_PARENT);
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}

		public LayoutParams(int column, int row) {
			super(MATCH_PARENT, MATCH_PARENT);
			this.column = column;
			this.row = row;
		}

		

		public final void computeLayout(int cellWidth, int cellHeight, int horizontalGap, int iconGap, int paddingLeft, int paddingTop) {
			int column = this.column;
			int row = this.row;
			
			// Margins shrink the child inside its cell and shift it by leftMargin and topMargin.
			// Example: an 80x100 cell, gaps 10 and 12, padding 8, column 2, row 1, no margins give
			// pixelX = 2 * 90 + 8 = 188 and pixelY = 1 * 112 + 8 = 120.
			width = cellWidth - leftMargin - rightMargin;
			height = cellHeight - topMargin - bottomMargin;
			
			pixelX = column * (cellWidth + horizontalGap) + paddingLeft + leftMargin;
			pixelY = row * (cellHeight + iconGap) + paddingTop + topMargin;
		}
		
		@Override
		public String toString() {
			return "(" + this.column + ", " + this.row + ")";
		}
	}

	public final void fillPage(int pageIndex) {
		
		// Unlike removeAllViews this requests no layout; the addView calls below request one.
		removeAllViewsInLayout();
		
		
		final int cellsPerPage = columns * rows;
		final int offset = pageIndex * cellsPerPage;
		final List<AllAppsEntry> apps = parentView.apps;
		Set<ComponentName> selectedComponents = parentView.selectedComponents;

		// Example: with 16 cells per page, page 2 shows apps 32 to 47, and end is clamped to the
		// list size so the last page may be partly filled.
		int end = Math.min(offset + cellsPerPage, apps.size());
		
		for (int i = offset; i < end; i++) {
			final AllAppsEntry app = apps.get(i);
			final CheckableAppIcon icon = new CheckableAppIcon(getContext());

			Drawable drawable = new AppIconDrawable(app.iconBitmap);
			
			icon.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

			icon.setText(app.title);

			// Clicks toggle the selection in the parent; the checked state set here reflects the
			// selection at fill time.
			icon.setOnClickListener(parentView);
			icon.setChecked(selectedComponents.contains(app.componentName));
			icon.setTag(app);

			// Cells fill row by row: index 5 with 4 columns goes to column 1, row 1.
			final int index = i - offset;
			final int x = index % columns;
			final int y = index / columns;

			LayoutParams params = new LayoutParams(x, y);

			// Icons whose cell falls outside the grid are not added.
			if ((params.column >= 0 && params.column <= columns - 1)
					&& (params.row >= 0 && params.row <= rows - 1)) {
				addView(icon, params);
			}
		}

	}
}

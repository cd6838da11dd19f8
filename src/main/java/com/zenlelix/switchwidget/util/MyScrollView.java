package com.zenlelix.switchwidget.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/** A scroll view that holds still in edit mode, so that a drag moves a tile instead. */
public class MyScrollView extends ScrollView {
    private boolean editMode;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !editMode && super.onInterceptTouchEvent(ev);
    }
}

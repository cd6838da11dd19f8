package com.zenlelix.switchwidget.util;

import android.view.View;

/** The tiles of a DraggableGridView; a drag that moves one tile onto another swaps the two. */
public interface DraggableGridAdapter {
    int getCount();

    Object getItem(int index);

    View getView(int index);

    void swap(int from, int to);
}

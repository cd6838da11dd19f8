package com.zenlelix.launcher;

import android.view.View;

/**
 * A view that items are dragged out of: it hears how the drop went.
 */
public interface DragSource {
    boolean acceptsDrop();

    void onDropCompleted(View target, DropTarget.DragObject d, boolean success, boolean isFlingToDelete);
}

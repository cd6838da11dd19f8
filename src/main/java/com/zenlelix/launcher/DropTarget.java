package com.zenlelix.launcher;

/**
 * A view that takes dropped items.
 */
public interface DropTarget {

    /** What is being dragged: the item, its picture on the drag layer, and what to run once it has landed. */
    class DragObject {
        public Object dragInfo;
        public DragItem dragItem;
        public Runnable postDropAction;
    }

    /** Takes the item dropped at (x, y) of this view; false when it has no room for it. */
    boolean onDrop(DragObject d, int x, int y);
}

package com.zenlelix.launcher;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Drags an item: lifts its picture onto the drag layer, moves it with the finger, and on release
 * hands the item to the drop target under the finger and tells the source how it went.
 */
public class DragController {
    private final Launcher launcher;
    private final ArrayList<DropTarget> dropTargets = new ArrayList<DropTarget>();
    private final Rect startBounds = new Rect();
    private DragSource source;
    private DropTarget.DragObject dragObject;

    DragController(Launcher launcher) {
        this.launcher = launcher;
    }

    void addDropTarget(DropTarget target) {
        dropTargets.add(target);
    }

    void removeDropTarget(DropTarget target) {
        dropTargets.remove(target);
    }

    boolean isDragging() {
        return dragObject != null;
    }

    /** Notes where the view that is about to be dragged sits. */
    void prepareDrag(View v) {
        if (v.getParent() != null) {
            launcher.getDragLayer().getViewBounds(v, startBounds);
        } else {
            startBounds.setEmpty();
        }
    }

    /** Lifts a picture of the view onto the drag layer, where prepareDrag found it; the desktop turns spring-loaded. */
    void startDrag(View v, DragSource source) {
        int w = Math.max(1, v.getWidth());
        int h = Math.max(1, v.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        DragItem item = new DragItem(launcher, bitmap);
        DragLayer.LayoutParams lp = new DragLayer.LayoutParams(w, h);
        lp.customPosition = true;
        lp.x = startBounds.left;
        lp.y = startBounds.top;
        launcher.getDragLayer().addView(item, lp);
        this.source = source;
        dragObject = new DropTarget.DragObject();
        dragObject.dragInfo = v.getTag();
        dragObject.dragItem = item;
        Animator springLoaded = Launcher.stateManager.getStateAnimation(Workspace.State.SPRING_LOADED);
        if (springLoaded != null) {
            springLoaded.start();
        }
    }

    /** A touch on the drag layer, in its coordinates, while a drag is on. */
    boolean onTouchEvent(MotionEvent ev) {
        DragItem item = dragObject.dragItem;
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                DragLayer.LayoutParams lp = (DragLayer.LayoutParams) item.getLayoutParams();
                lp.x = x - item.getWidth() / 2;
                lp.y = y - item.getHeight() / 2;
                item.requestLayout();
                break;
            case MotionEvent.ACTION_UP:
                drop(x, y);
                break;
            case MotionEvent.ACTION_CANCEL:
                end(null, false);
                break;
        }
        return true;
    }

    private void drop(int x, int y) {
        Rect bounds = new Rect();
        for (DropTarget target : dropTargets) {
            View view = (View) target;
            launcher.getDragLayer().getViewBounds(view, bounds);
            if (view.isShown() && bounds.contains(x, y)) {
                end(target, target.onDrop(dragObject, x - bounds.left, y - bounds.top));
                return;
            }
        }
        end(null, false);
    }

    private void end(DropTarget target, boolean success) {
        DropTarget.DragObject d = dragObject;
        dragObject = null;
        source.onDropCompleted((View) target, d, success, false);
        DragLayer dragLayer = launcher.getDragLayer();
        if (dragLayer.dropView != d.dragItem) {
            dragLayer.removeView(d.dragItem);
        }
    }
}

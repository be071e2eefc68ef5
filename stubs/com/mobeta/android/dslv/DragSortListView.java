// Stand-in for DragSortListView (com.mobeta.android.dslv, not served by Maven Central): a ListView
// whose rows are dragged to a new place. A FloatViewManager makes the dragged row's float view,
// which is drawn at its location over the list, and the DropListener gets the move on release.
package com.mobeta.android.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface FloatViewManager {
        View onCreateFloatView(int position);

        void onDragFloatView(View floatView, Point location, Point touch);

        void onDestroyFloatView(View floatView);
    }

    private DropListener dropListener;
    private FloatViewManager floatViewManager;
    private boolean dragEnabled = true;
    private View floatView;
    private final Point floatLocation = new Point();
    private int dragFrom = -1;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setFloatViewManager(FloatViewManager manager) {
        floatViewManager = manager;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    /** Starts dragging the row at the position; false when the manager gives no float view. */
    boolean startDrag(int position, int touchX, int touchY) {
        if (!dragEnabled || floatViewManager == null || position == INVALID_POSITION) {
            return false;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        floatView = floatViewManager.onCreateFloatView(position);
        if (floatView == null) {
            return false;
        }
        dragFrom = position;
        floatView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(row != null ? row.getHeight() : 0, MeasureSpec.EXACTLY));
        floatView.layout(0, 0, floatView.getMeasuredWidth(), floatView.getMeasuredHeight());
        floatLocation.set(0, row != null ? row.getTop() : touchY);
        invalidate();
        return true;
    }

    boolean isDragging() {
        return floatView != null;
    }

    /** Moves the float view with the touch; the manager may change its location. */
    void dragTo(int touchX, int touchY) {
        floatLocation.set(0, touchY - floatView.getHeight() / 2);
        floatViewManager.onDragFloatView(floatView, floatLocation, new Point(touchX, touchY));
        invalidate();
    }

    /** Ends the drag: the row goes to the position under the float view's middle. */
    void stopDrag() {
        int to = pointToPosition(1, floatLocation.y + floatView.getHeight() / 2);
        if (to == INVALID_POSITION) {
            to = floatLocation.y < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
        }
        View done = floatView;
        floatView = null;
        floatViewManager.onDestroyFloatView(done);
        invalidate();
        if (dropListener != null && to != INVALID_POSITION) {
            dropListener.drop(dragFrom, to);
        }
        dragFrom = -1;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (floatView != null) {
            canvas.save();
            canvas.translate(floatLocation.x, floatLocation.y);
            floatView.draw(canvas);
            canvas.restore();
        }
    }
}

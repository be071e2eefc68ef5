// Stand-in for DragSortController (com.mobeta.android.dslv, not served by Maven Central): starts a
// drag on a DragSortListView from a touch on a row's drag handle (on touch down, on a move, or on a
// long press), moves it with the touch and drops it on release. Its float view is a plain view of
// the row's size in the background colour.
package com.mobeta.android.dslv;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

/**
 * Starts, moves and drops drags from touches as the library's controller does. Its float view,
 * though, is a plain View filled with the background colour, not an image of the dragged row. It
 * also lacks the library's removal of rows by fling or click.
 */
public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {
    public static final int ON_DOWN = 0;
    public static final int ON_DRAG = 1;
    public static final int ON_LONG_PRESS = 2;

    private final DragSortListView listView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int dragHandleId;
    private boolean sortEnabled = true;
    private int backgroundColor = 0xFF000000;
    private int dragInitMode = ON_DOWN;
    private int downPosition = AdapterView.INVALID_POSITION;
    private int downX;
    private int downY;
    private Runnable longPress;

    public DragSortController(DragSortListView listView) {
        this.listView = listView;
    }

    public void setDragHandleId(int id) {
        dragHandleId = id;
    }

    public void setSortEnabled(boolean enabled) {
        sortEnabled = enabled;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setDragInitMode(int mode) {
        dragInitMode = mode;
    }

    @Override
    public View onCreateFloatView(int position) {
        // The library copies the row's drawing into a bitmap and shows it in an ImageView over
        // that background; this stub shows no row content while dragging.
        View floatView = new View(listView.getContext());
        floatView.setBackgroundColor(backgroundColor);
        return floatView;
    }

    @Override
    public void onDragFloatView(View floatView, Point location, Point touch) {
    }

    /**
     * The library recycles the float view's bitmap here; this stub has none to free.
     */
    @Override
    public void onDestroyFloatView(View floatView) {
    }

    /** The position of the row whose drag may start from this touch, or -1. */
    public int startDragPosition(MotionEvent ev) {
        return dragHandleHitPosition(ev);
    }

    /** The position of the row whose drag handle (the whole row when none is set) holds the touch, or -1. */
    public int dragHandleHitPosition(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        int position = listView.pointToPosition(x, y);
        if (position == AdapterView.INVALID_POSITION) {
            return AdapterView.INVALID_POSITION;
        }
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        View handle = dragHandleId == 0 || row == null ? row : row.findViewById(dragHandleId);
        if (handle == null) {
            return AdapterView.INVALID_POSITION;
        }
        int[] listAt = new int[2];
        int[] handleAt = new int[2];
        listView.getLocationInWindow(listAt);
        handle.getLocationInWindow(handleAt);
        int left = handleAt[0] - listAt[0];
        int top = handleAt[1] - listAt[1];
        boolean hit = x >= left && x < left + handle.getWidth() && y >= top && y < top + handle.getHeight();
        return hit ? position : AdapterView.INVALID_POSITION;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (!listView.isDragEnabled() || !sortEnabled) {
            return false;
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                downPosition = startDragPosition(ev);
                if (downPosition == AdapterView.INVALID_POSITION) {
                    return false;
                }
                if (dragInitMode == ON_DOWN) {
                    return listView.startDrag(downPosition, x, y);
                }
                if (dragInitMode == ON_LONG_PRESS) {
                    final int position = downPosition;
                    longPress = new Runnable() {
                        @Override
                        public void run() {
                            listView.startDrag(position, downX, downY);
                        }
                    };
                    handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (listView.isDragging()) {
                    listView.dragTo(x, y);
                    return true;
                }
                int slop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
                if (Math.abs(y - downY) > slop || Math.abs(x - downX) > slop) {
                    cancelLongPress();
                    if (dragInitMode == ON_DRAG && downPosition != AdapterView.INVALID_POSITION) {
                        return listView.startDrag(downPosition, x, y);
                    }
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancelLongPress();
                downPosition = AdapterView.INVALID_POSITION;
                if (listView.isDragging()) {
                    listView.stopDrag();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private void cancelLongPress() {
        if (longPress != null) {
            handler.removeCallbacks(longPress);
            longPress = null;
        }
    }
}

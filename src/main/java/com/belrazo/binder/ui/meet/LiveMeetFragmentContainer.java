package com.belrazo.binder.ui.meet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Holds the shared page of a live meet and tells its listener of each touch that starts on it,
 * while the page itself still receives the touch.
 */
public class LiveMeetFragmentContainer extends FrameLayout {
    public interface MotionEventListener {
        void onMotionEvent();
    }

    private MotionEventListener motionEventListener;

    public LiveMeetFragmentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMotionEventListener(MotionEventListener listener) {
        motionEventListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && motionEventListener != null) {
            motionEventListener.onMotionEvent();
        }
        return super.onInterceptTouchEvent(ev);
    }
}

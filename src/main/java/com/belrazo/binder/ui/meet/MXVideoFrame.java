/*
 * A frame layout that reports clicks on itself to a single OnFrameEventListener, passing itself as
 * the frame. The click handler is installed in the constructor and can be removed with
 * removeClickListener, after which no clicks reach the listener even when one is set. setFloatMode
 * has no effect.
 */
package com.belrazo.binder.ui.meet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MXVideoFrame extends FrameLayout {
    OnFrameEventListener eventListener;

    public interface OnFrameEventListener {
        void onFrameClicked(MXVideoFrame frame);
    }


    public MXVideoFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupClickListener();
    }

    private void setupClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (eventListener != null) {
                    eventListener.onFrameClicked((MXVideoFrame) view);
                }
            }
        });
    }

    public void removeClickListener() {
        setOnClickListener(null);
    }

    public void setOnEventListener(OnFrameEventListener listener) {
        eventListener = listener;
    }

    public void setFloatMode(boolean isFullScreen) {
    }
}

package com.belrazo.mxds;

import android.os.Handler;
import android.os.Looper;

/**
 * A repeating timer that calls its listener on the main (UI) thread every interval until stopped.
 * Starting it again replaces the previous listener and interval.
 */
public class MXUITimer {

    public interface OnTimerListener {
        void onTimer();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnTimerListener listener;
    private long intervalMillis;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            OnTimerListener current = listener;
            if (current == null) {
                return;
            }
            current.onTimer();
            // The listener may have stopped the timer from onTimer.
            if (listener != null) {
                handler.postDelayed(this, intervalMillis);
            }
        }
    };

    public void startTimer(OnTimerListener listener, long intervalMillis) {
        handler.removeCallbacks(tick);
        this.listener = listener;
        this.intervalMillis = intervalMillis;
        handler.postDelayed(tick, intervalMillis);
    }

    public void stopTimer() {
        handler.removeCallbacks(tick);
        listener = null;
    }
}

package com.belrazo.mepsdk.util;

import android.os.Handler;
import android.os.Looper;

import com.belrazo.util.Log;

/**
 * A piece of work run once on the main thread after the current message, so that a screen's
 * state set just before stays in place; an exception it throws is logged, not raised.
 */
public abstract class SafeTask implements Runnable {
    private static final String TAG = "SafeTask";

    protected abstract void execute();

    public void start() {
        new Handler(Looper.getMainLooper()).post(this);
    }

    @Override
    public final void run() {
        try {
            execute();
        } catch (RuntimeException e) {
            Log.e(TAG, "run: {}", e.getMessage());
        }
    }
}

package com.belrazo.mepsdk.util;

import android.os.Handler;
import android.os.Looper;

import com.belrazo.core.BelrazoCore;

/**
 * Waits on the main thread, checking every 100 ms, until the SDK's core is initialized, then
 * calls onReady once.
 */
public abstract class LoginWaiter {
    private final Handler handler = new Handler(Looper.getMainLooper());

    protected abstract void onReady();

    public void start() {
        if (BelrazoCore.getInstance().isInitialized()) {
            onReady();
        } else {
            handler.postDelayed(this::start, 100);
        }
    }
}

package com.belrazo.mepsdk.usecase;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belrazo.mepsdk.SdkSession;

/**
 * Runs a UseCase once the SDK is connected to a portal (its base domain set). The listener hears
 * each run start and finish, and a lost connection (no portal); until release, a run that finds
 * no portal is tried again every retryDelayMs, up to three times.
 */
public class UseCaseHandler {

    public interface Listener {
        default void onConnectionChanged(boolean connected) {
        }

        default void onStarted() {
        }

        default void onFinished(boolean success) {
        }

        default void onStopped() {
        }
    }

    private static final int TRIES = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int retryDelayMs;
    private Listener listener;

    public UseCaseHandler(Listener listener, int retryDelayMs) {
        this.listener = listener;
        this.retryDelayMs = retryDelayMs;
    }

    public <I> void submit(UseCase<I, ?> task, I input) {
        if (listener != null) {
            listener.onStarted();
        }
        run(task, input, TRIES);
    }

    private <I> void run(UseCase<I, ?> task, I input, int triesLeft) {
        if (listener == null) {
            return;
        }
        if (!TextUtils.isEmpty(SdkSession.getBaseDomain())) {
            task.execute(input);
            listener.onFinished(true);
        } else if (triesLeft > 1) {
            handler.postDelayed(() -> run(task, input, triesLeft - 1), retryDelayMs);
        } else {
            listener.onConnectionChanged(false);
            listener.onFinished(false);
        }
    }

    /** Drops the runs still waiting; the listener hears no more. */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        if (listener != null) {
            listener.onStopped();
            listener = null;
        }
    }
}

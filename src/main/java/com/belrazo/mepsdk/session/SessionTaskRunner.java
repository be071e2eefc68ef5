package com.belrazo.mepsdk.session;

import android.os.Handler;
import android.os.Looper;

import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.domain.DomainTask;

/**
 * Runs tasks on the main thread once the SDK's session is ready, checking every 100 ms up to
 * maxTries times; the listener hears the start and end of each run and whether the session was
 * had (false when it never became ready, and the task did not run).
 */
public class SessionTaskRunner {
    public interface Listener {
        void onSessionStart();

        void onSessionStop();

        void onSessionResult(boolean result);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Listener listener;
    private final int maxTries;

    public SessionTaskRunner(Listener listener, int maxTries) {
        this.listener = listener;
        this.maxTries = maxTries;
    }

    public <P> void execute(final DomainTask<P, ?> task, final P param) {
        handler.post(() -> run(task, param, 1));
    }

    private <P> void run(final DomainTask<P, ?> task, final P param, final int attempt) {
        if (!BelrazoCore.getInstance().isInitialized()) {
            if (attempt < maxTries) {
                handler.postDelayed(() -> run(task, param, attempt + 1), 100);
            } else {
                listener.onSessionResult(false);
            }
            return;
        }
        listener.onSessionStart();
        task.onExecute(param);
        listener.onSessionResult(true);
        listener.onSessionStop();
    }

    /** Drops the tasks still waiting. */
    public void shutdown() {
        handler.removeCallbacksAndMessages(null);
    }
}

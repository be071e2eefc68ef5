package com.belrazo.mepsdk.startup;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belrazo.mepsdk.SdkSession;

/**
 * Runs work once the SDK has started up, that is once its client is set to a portal's domain.
 */
public class StartupHelper {

    public interface StartupListener {
        void onStartupBegin();

        /** success false: the SDK has no portal to talk to, and the work is not run. */
        void onStartupResult(boolean success);

        void onStartupEnd();
    }

    /** Checks the start-up after delayMs on the main thread, then runs the work if it is done. */
    public static void runAfterStartup(Runnable work, StartupListener listener, int delayMs) {
        listener.onStartupBegin();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            SdkSession.ensureInitialized();
            boolean ready = !TextUtils.isEmpty(SdkSession.getBaseDomain());
            listener.onStartupResult(ready);
            if (ready) {
                work.run();
            }
            listener.onStartupEnd();
        }, delayMs);
    }
}

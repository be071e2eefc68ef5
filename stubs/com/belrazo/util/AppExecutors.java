// Stand-in for the maker's threading helper com.belrazo.util.AppExecutors (not obtainable): the
// handler of the main thread.
package com.belrazo.util;

import android.os.Handler;
import android.os.Looper;

public final class AppExecutors {
    private static Handler mainHandler;

    private AppExecutors() {
    }

    public static synchronized Handler mainHandler() {
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        return mainHandler;
    }
}

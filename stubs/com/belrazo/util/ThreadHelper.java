// Stand-in for the maker's threading helper com.belrazo.util.ThreadHelper (not obtainable): a task
// runs its background part on a pool thread after a delay, then its onSuccess or onFail on the
// main thread; a cancelled task runs no further and hears onCancel.
package com.belrazo.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class ThreadHelper {
    private static final ScheduledExecutorService CPU = Executors.newScheduledThreadPool(2);

    private ThreadHelper() {
    }

    public abstract static class Task<T> {
        private volatile boolean done;
        private ScheduledFuture<?> future;

        public abstract T doInBackground() throws Throwable;

        public abstract void onSuccess(T result);

        public abstract void onFail(Throwable error);

        public abstract void onCancel();

        /** True once it ran to its end or was cancelled. */
        public boolean isDone() {
            return done;
        }

        void run() {
            if (done) return;
            try {
                final T result = doInBackground();
                AppExecutors.mainHandler().post(() -> {
                    if (done) return;
                    done = true;
                    onSuccess(result);
                });
            } catch (final Throwable e) {
                AppExecutors.mainHandler().post(() -> {
                    done = true;
                    onFail(e);
                });
            }
        }
    }

    public static <T> void executeByCpuWithDelay(final Task<T> task, long delay, TimeUnit unit) {
        task.done = false;
        task.future = CPU.schedule(task::run, delay, unit);
    }

    public static void cancel(Task<?> task) {
        if (task == null || task.future == null || task.done) return;
        task.done = true;
        task.future.cancel(false);
        AppExecutors.mainHandler().post(task::onCancel);
    }
}

package com.belrazo.binder.ui.util;

import android.app.Activity;

/**
 * Work queued with ActivityTaskQueue: it runs once, on the first activity that comes to the front
 * after it was queued and that it matches.
 */
public abstract class ActivityTask {

    /** Whether the task runs on this activity; any activity by default. */
    public boolean matches(Activity activity) {
        return true;
    }

    public abstract void run(Activity activity);
}

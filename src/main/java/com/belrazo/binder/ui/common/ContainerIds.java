package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.util.SparseArray;

/**
 * The activities that host the app's screens, each under a container id that the app registers
 * when it starts.
 */
public class ContainerIds {
    private static final SparseArray<Class<? extends Activity>> activities = new SparseArray<>();

    public static void register(int id, Class<? extends Activity> activityClass) {
        activities.put(id, activityClass);
    }

    /**
     * The activity registered under id, or null when none is.
     */
    public static Class<? extends Activity> getActivityClass(int id) {
        return activities.get(id);
    }
}

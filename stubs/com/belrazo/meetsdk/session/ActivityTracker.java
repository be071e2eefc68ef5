// Stand-in for the meeting media engine (com.belrazo.meetsdk): a plain in-memory engine that keeps
// each session's state and calls back, so that the project's code runs.
package com.belrazo.meetsdk.session;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Follows the app's activities and tells whether the app is in the background. */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    public interface Listener {
        void onActivityChanged(boolean isBackground, Activity act);

        void onActivityRemoved(boolean isBackground, Activity act);
    }

    private static final ActivityTracker INSTANCE = new ActivityTracker();

    private Application application;
    private Listener listener;
    private int started;

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        if (application == app) {
            return;
        }
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
        }
        application = app;
        started = 0;
        if (app != null) {
            app.registerActivityLifecycleCallbacks(this);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isBackground() {
        return started == 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
        if (listener != null) {
            listener.onActivityChanged(false, activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (started > 0) {
            started--;
        }
        if (listener != null && isBackground()) { // the app went to the background; a start tells the next screen
            listener.onActivityChanged(isBackground(), activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (listener != null) {
            listener.onActivityRemoved(isBackground(), activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}

package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.belrazo.binder.ui.app.AppContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells whether the app shows an activity, from the application's activity lifecycle, and calls
 * back when the app moves between background and foreground.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    public interface ForegroundCallback {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static Foreground instance;

    private final List<ForegroundCallback> callbacks = new CopyOnWriteArrayList<>();
    private int started;
    private Activity currentActivity;
    private final List<Activity> liveActivities = new CopyOnWriteArrayList<>();

    private static Application application;

    /** Follows the process's application; a host that creates a new one gets a fresh record. */
    public static synchronized Foreground getInstance() {
        if (instance == null || application != AppContext.getApplication()) {
            instance = new Foreground();
            application = AppContext.getApplication();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public boolean isForeground() {
        return started > 0;
    }

    public boolean isBackground() {
        return !isForeground();
    }

    /**
     * The activity that the user sees (the last one resumed and not yet paused), or null.
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /** The activities created and not yet destroyed, oldest first. */
    public List<Activity> getLiveActivities() {
        return liveActivities;
    }

    public void addCallback(ForegroundCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(ForegroundCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (started++ == 0) {
            for (ForegroundCallback callback : callbacks) {
                callback.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (started > 0 && --started == 0) {
            for (ForegroundCallback callback : callbacks) {
                callback.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        liveActivities.add(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        liveActivities.remove(activity);
    }
}

/*
 * Holds ActivityTasks in a list until an activity resumes, then pulls out every task that matches
 * that activity and runs them on it in queue order. getInstance creates the single queue lazily
 * and registers it for the application's lifecycle callbacks, so tasks run only once getInstance
 * has been called. Every other callback does nothing.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.belrazo.binder.ui.app.AppContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Runs queued ActivityTasks on the next activity that resumes and that they match, in the order
 * they were queued.
 */
public class ActivityTaskQueue implements Application.ActivityLifecycleCallbacks {
    private static ActivityTaskQueue instance;

    private final List<ActivityTask> tasks = new ArrayList<>();

    /**
     * Synchronized so that two first calls cannot create and register two queues.
     */
    public static synchronized ActivityTaskQueue getInstance() {
        if (instance == null) {
            instance = new ActivityTaskQueue();
            AppContext.getApplication().registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public void enqueue(ActivityTask task) {
        tasks.add(task);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Matching tasks are removed before any runs, so a task that enqueues more work during run
        // does not disturb the iteration, and that new work waits for the next resume.
        List<ActivityTask> due = new ArrayList<>();
        for (Iterator<ActivityTask> it = tasks.iterator(); it.hasNext(); ) {
            ActivityTask task = it.next();
            if (task.matches(activity)) {
                it.remove();
                due.add(task);
            }
        }
        for (ActivityTask task : due) {
            task.run(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

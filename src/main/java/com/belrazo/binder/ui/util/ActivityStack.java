package com.belrazo.binder.ui.util;

import android.app.Activity;

import com.belrazo.binder.ui.common.Foreground;

import java.util.List;

/**
 * The app's live activities (created and not destroyed), as Foreground records them from the
 * start of the app.
 */
public class ActivityStack {
    private static final ActivityStack INSTANCE = new ActivityStack();

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    /** The newest live activity that is not finishing, or null. */
    public Activity getTopActivity() {
        List<Activity> live = Foreground.getInstance().getLiveActivities();
        for (int i = live.size() - 1; i >= 0; i--) {
            if (!live.get(i).isFinishing()) {
                return live.get(i);
            }
        }
        return null;
    }

    public Activity getCurrentActivity() {
        return getTopActivity();
    }

    /** The newest live activity of the class, or null. */
    public Activity findActivity(Class<? extends Activity> activityClass) {
        List<Activity> live = Foreground.getInstance().getLiveActivities();
        for (int i = live.size() - 1; i >= 0; i--) {
            if (activityClass.isInstance(live.get(i))) {
                return live.get(i);
            }
        }
        return null;
    }

    public void finish(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /** Finishes every live activity that is not of the class. */
    public void finishOthers(Class<? extends Activity> activityClass) {
        for (Activity activity : new java.util.ArrayList<>(Foreground.getInstance().getLiveActivities())) {
            if (!activityClass.isInstance(activity)) {
                finish(activity);
            }
        }
    }
    /** Finishes every live activity of the class. */
    public void finishActivity(Class<? extends Activity> activityClass) {
        for (Activity activity : new java.util.ArrayList<>(Foreground.getInstance().getLiveActivities())) {
            if (activityClass.isInstance(activity)) {
                activity.finish();
            }
        }
    }

    /** Finishes the activities above the newest one of the class, which comes to the front. */
    public void resetTo(Class<? extends Activity> activityClass) {
        List<Activity> live = new java.util.ArrayList<>(Foreground.getInstance().getLiveActivities());
        for (int i = live.size() - 1; i >= 0 && !activityClass.isInstance(live.get(i)); i--) {
            live.get(i).finish();
        }
    }
}

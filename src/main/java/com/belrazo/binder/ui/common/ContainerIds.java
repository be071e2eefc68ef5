package com.belrazo.binder.ui.common;

import android.os.Bundle;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

    /** The id under which the app registers its file viewer. */
    public static final int FILE_VIEWER = 30;

    public static void openFile(Context context, com.belrazo.binder.model.entity.BinderInfo binder,
                                com.belrazo.binder.model.entity.Entity file, boolean isNew) {
        openFile(context, binder, file, isNew, 0);
    }

    /**
     * Opens a file of a binder in the registered file viewer (at a feed sequence or time when
     * given); does nothing when no viewer is registered.
     */
    public static void openFile(Context context, com.belrazo.binder.model.entity.BinderInfo binder,
                                com.belrazo.binder.model.entity.Entity file, boolean isNew, long sequence) {
        Class<? extends Activity> viewer = getActivityClass(FILE_VIEWER);
        if (viewer == null || context == null) return;
        Intent intent = new Intent(context, viewer)
                .putExtra("binder_id", binder.getObjectId())
                .putExtra("file_id", file.getId())
                .putExtra("is_new", isNew)
                .putExtra("feed_sequence", sequence);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The id under which the app registers its call screen. */
    public static final int CALL = 31;

    /**
     * Opens the registered call screen for the meet's call, with the args as extras; does nothing
     * when no call screen is registered.
     */
    public static void launchCall(Context context, com.belrazo.sdk.meet.model.Meet meet, android.os.Bundle args) {
        Class<? extends Activity> screen = getActivityClass(CALL);
        if (screen == null || context == null) return;
        Intent intent = new Intent(context, screen).putExtra("meet_id", meet.getMeetId());
        if (args != null) intent.putExtras(args);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens a screen with its arguments. */
    public interface Launcher {
        void launch(Context context, Bundle bundle);
    }

    /** The id under which the host activity of the container is registered. */
    public static int getContainerId(int container) {
        return container;
    }

    /** The id under which the app registers its meet screen. */
    public static final int MEET = 4;

    /** Opens the registered meet screen with the args as extras; does nothing when none is registered. */
    public static void startMeetActivity(Context context, Bundle args) {
        startActivity(context, getActivityClass(MEET), args);
    }

    /** Opens the registered call screen with the args as extras; does nothing when none is registered. */
    public static void startCallActivity(Context context, com.belrazo.sdk.meet.model.Meet meet, Bundle args) {
        startActivity(context, getActivityClass(CALL), args);
    }

    private static void startActivity(Context context, Class<? extends Activity> screen, Bundle args) {
        if (screen == null || context == null) return;
        Intent intent = new Intent(context, screen);
        if (args != null) intent.putExtras(args);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

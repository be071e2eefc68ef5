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
        if (meet != null) {
            launchCall(context, meet, args);
            return;
        }
        startActivity(context, getActivityClass(CALL), args);
    }

    private static void startActivity(Context context, Class<? extends Activity> screen, Bundle args) {
        if (screen == null || context == null) return;
        Intent intent = new Intent(context, screen);
        if (args != null) intent.putExtras(args);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The ids under which the app registers its binder clip recorder, binder info and flow detail screens. */
    public static final int BINDER_CLIP = 32;
    public static final int BINDER_INFO = 33;
    public static final int FLOW_DETAIL = 34;

    /** Opens the file of a binder in the registered file viewer. */
    public static void openFile(Context context, com.belrazo.binder.model.entity.BinderInfo binder,
                                com.belrazo.binder.model.entity.Entity file) {
        openFile(context, binder, file, false);
    }

    /** Opens the file to sign in the registered file viewer. */
    public static void openSignature(Context context, com.belrazo.binder.model.entity.BinderInfo binder,
                                     com.belrazo.binder.model.entity.SignatureFile file, boolean isNew) {
        openFile(context, binder, file, isNew);
    }

    /** Opens the registered clip recorder for the binder (its folder, when given). */
    public static void openBinderClip(Context context, com.belrazo.binder.model.entity.UserBinder binder,
                                      com.belrazo.binder.model.entity.Folder folder) {
        Bundle args = new Bundle();
        args.putString("binder_id", binder.getBoardId());
        if (folder != null) args.putString("folder_id", folder.getId());
        startActivity(context, getActivityClass(BINDER_CLIP), args);
    }

    public static void openBinderInfo(Context context, Bundle args) {
        startActivity(context, getActivityClass(BINDER_INFO), args);
    }

    /** Opens the registered call screen for an audio call (the peer in the args). */
    public static void startAudioCall(Context context, com.belrazo.sdk.meet.model.Meet meet, Bundle args) {
        startCallActivity(context, meet, args);
    }

    public static void openFlowEntity(Context context, com.belrazo.binder.model.entity.Binder2 flow, boolean isNew) {
        openFlowDetailWithFlag(context, flow, isNew, false);
    }

    /** Opens the registered flow detail screen; switchTab asks it to show the flow's own tab. */
    public static void openFlowDetailWithFlag(Context context, com.belrazo.binder.model.entity.Binder2 flow,
                                              boolean isNew, boolean switchTab) {
        Bundle args = new Bundle();
        args.putString("binder_id", flow.getObjectId());
        args.putString("flow_id", flow.getId());
        args.putBoolean("is_new", isNew);
        args.putBoolean("switch_tab", switchTab);
        startActivity(context, getActivityClass(FLOW_DETAIL), args);
    }
}

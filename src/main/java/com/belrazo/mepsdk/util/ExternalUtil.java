package com.belrazo.mepsdk.util;

import android.support.v4.content.LocalBroadcastManager;
import com.belrazo.binder.ui.app.AppContext;
import android.content.Intent;
import android.content.Context;
import com.belrazo.binder.model.entity.Assignee;

/**
 * Tells the org's clients (external users) apart from its own staff, and reads their contact
 * details.
 */
public class ExternalUtil {

    /** Whether the user is a client of the org rather than one of its staff. */
    public static boolean isExternal(Assignee user) {
        return !user.isInternalUser();
    }

    public static String getEmail(Assignee user) {
        return user.getString("email");
    }

    public static String getPhoneNumber(Assignee user) {
        return user.getString("phone_number");
    }

    /** The line under a user's name: a client's org, else the user's title. */
    public static String getSubtitle(Assignee user) {
        return isExternal(user) ? user.getOrgName() : user.getTitle();
    }

    /** The intent handed to the app's start by launchWithIntent, until it is taken or reset. */
    private static Intent pendingIntent;

    /**
     * Starts the app from its launcher with the intent (a share, say) to carry on with as its next
     * task once an account is logged in.
     */
    public static void launchWithIntent(Intent intent) {
        Context context = AppContext.getContext();
        pendingIntent = intent;
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launch.putExtra("next_task_intent", intent);
            context.startActivity(launch);
        }
    }

    /** Drops what launchWithIntent left, so that another link's login doesn't carry it on. */
    public static void resetState() {
        pendingIntent = null;
    }

    /**
     * The session of the notification's account expired: asks the app's session-timeout check to
     * run now (a local broadcast), which shows the expired notice and carries the notification on.
     */
    public static void showExpiredNotice(Intent notificationIntent) {
        Intent check = new Intent("com.belrazo.ACTION_FORCE_CHECKING_SESSION_TIMEOUT");
        check.putExtra("next_task_intent", notificationIntent);
        LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(check);
    }
}

package com.belrazo.mepsdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.belrazo.binder.model.entity.SsoOption;
import com.belrazo.binder.ui.common.ContainerIds;

/**
 * Opens the login of a portal: the add-account page that the app registers under container id
 * 23, or the app's own start screen when it registers none.
 */
public class MeetLauncher {
    public static final int ADD_ACCOUNT = 23;

    public static void launchLogin(Activity activity, String domain, Intent nextIntent, boolean clearTop) {
        launchAddAccount(activity, domain, nextIntent, clearTop);
    }

    public static void launch(Context context, String domain, boolean clearTop) {
        launchAddAccount(context, domain, null, clearTop);
    }

    /** The login page for the domain; after login it goes on to nextIntent (if any). */
    public static void launchAddAccount(Context context, String domain, Intent nextIntent, boolean clearTop) {
        Bundle extras = new Bundle();
        if (nextIntent != null) {
            extras.putParcelable("next_task_intent", nextIntent);
        }
        start(context, domain, extras, clearTop);
    }

    /**
     * The add-account page for a portal reached from a meeting link while signed in elsewhere: the
     * meeting's arguments ride along under "meeting_link_bundle", with the portal's SSO option and
     * org for its login page.
     */
    public static void launch(Context context, String domain, Bundle launchArgs, SsoOption ssoOption, String orgId) {
        Bundle extras = new Bundle();
        extras.putParcelable("sso_option", ssoOption);
        extras.putString("org_id", orgId);
        if (launchArgs != null) {
            extras.putBundle("meeting_link_bundle", launchArgs);
        }
        start(context, domain, extras, false);
    }

    private static void start(Context context, String domain, Bundle extras, boolean clearTop) {
        Intent intent = loginIntent(context, domain);
        if (intent == null) {
            return;
        }
        intent.putExtras(extras);
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }

    /**
     * A moxo://<domain>?action=login link (the return of an SSO login): the login page of its
     * portal, with the link as its data.
     */
    public static void launch(Context context, Uri uri) {
        Intent intent = loginIntent(context, uri.getHost());
        if (intent != null) {
            context.startActivity(intent.setData(uri));
        }
    }

    /**
     * The login page of a link's portal, prefilled with the email and phone (either may be null);
     * after login it opens the link (the app-link parameters, if any).
     */
    public static void launchWithHost(Context context, String domain, String email, String phone, Bundle appLink,
                                      boolean clearTop) {
        Intent intent = loginIntent(context, domain);
        if (intent == null) {
            return;
        }
        intent.putExtra("email", email).putExtra("phone", phone);
        if (appLink != null) {
            intent.putExtra("app_link", appLink);
        }
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }

    private static Intent loginIntent(Context context, String domain) {
        Class<? extends Activity> page = ContainerIds.getActivityClass(ADD_ACCOUNT);
        Intent intent = page != null ? new Intent(context, page)
                : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.putExtra("domain", domain);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        return intent;
    }
}

package com.belrazo.mepsdk.util;

import com.belrazo.binder.ui.util.FragmentLauncher;
import android.widget.ImageView;
import android.net.Uri;
import android.content.Intent;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.mepsdk.R;

/**
 * Dialogs about meets.
 */
public class MeetDialogs {
    /** Asks whether to leave the running meet, to switch accounts or to join another meet; both buttons report to the listener. */
    public static void showLeaveMeetConfirmation(Context context, boolean switching, DialogInterface.OnClickListener listener) {
        new AlertDialogBuilder(context)
                .setTitle(R.string.Leave_Meet)
                .setMessage(switching ? R.string.Leave_meet_to_switch_account : R.string.Leave_meet_to_join_another)
                .setPositiveButton(R.string.Leave, listener)
                .setNegativeButton(R.string.Cancel, listener)
                .show();
    }

    /** What the "powered by" logo under the login and pre-join forms tells, closed with OK. */
    public static void showPoweredBy(Context context, boolean cancelable) {
        new AlertDialogBuilder(context)
                .setTitle(R.string.Powered_by_Belrazo)
                .setMessage(R.string.Powered_by_Belrazo_message)
                .setPositiveButton(R.string.OK, null)
                .setCancelable(cancelable)
                .show();
    }

    /** The "powered by" watermark under a portal's page. */
    public static void setupWatermark(ImageView watermark, Activity activity, String domain) {
        watermark.setImageResource(R.drawable.powered_by_belrazo_white);
        watermark.setContentDescription(domain);
    }

    /** A tap on the watermark opens the platform's site in a browser when openSite is set. */
    public static void handleWatermarkClick(Activity activity, boolean openSite) {
        if (activity == null || !openSite) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + activity.getString(R.string.moxo_base_domain)));
        if (FragmentLauncher.canHandleIntent(activity, intent)) {
            activity.startActivity(intent);
        }
    }
}

package com.belrazo.mepsdk.util;

import android.content.Context;
import android.content.DialogInterface;

import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.mepsdk.R;

/**
 * Dialogs about meets.
 */
public class MeetDialogs {
    /** Asks whether to leave the running meet; both buttons report to the listener. */
    public static void showLeaveMeetConfirmation(Context context, DialogInterface.OnClickListener listener) {
        new AlertDialogBuilder(context)
                .setTitle(R.string.Leave_Meet)
                .setMessage(R.string.Leave_meet_to_switch_account)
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
}

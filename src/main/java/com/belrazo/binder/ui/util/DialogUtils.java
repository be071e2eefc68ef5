package com.belrazo.binder.ui.util;

import android.content.Context;
import android.content.DialogInterface;

import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.mepsdk.R;

/**
 * Dialogs that several screens show alike.
 */
public class DialogUtils {

    /** The generic "something went wrong" alert; listener (may be null) hears its OK button. */
    public static void showErrorDialog(Context context, DialogInterface.OnClickListener listener) {
        if (context == null) return;
        new AlertDialogBuilder(context)
                .setTitle(R.string.Something_went_wrong)
                .setMessage(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }
}

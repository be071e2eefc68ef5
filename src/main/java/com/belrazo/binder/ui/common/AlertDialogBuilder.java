package com.belrazo.binder.ui.common;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * The builder of the app's alert dialogs.
 */
public class AlertDialogBuilder extends AlertDialog.Builder {

    public AlertDialogBuilder(Context context) {
        super(context);
    }
}

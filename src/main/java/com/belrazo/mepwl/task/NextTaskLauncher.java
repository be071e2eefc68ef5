package com.belrazo.mepwl.task;

import android.content.Context;
import android.content.Intent;

import com.belrazo.mepsdk.MepClientHelper;

/**
 * Opens the main window after a login and then the next task, when the intent names one; tasks
 * queued for the main window run when it comes to the front.
 */
public class NextTaskLauncher {

    public static void launch(Context context, Intent next) {
        MepClientHelper.showMepWindow(context);
        if (next != null && next.getComponent() != null) {
            context.startActivity(next);
        }
    }
}

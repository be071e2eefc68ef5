package com.belrazo.mepwl.launch;

import android.app.Activity;
import android.os.Bundle;

import com.belrazo.mepsdk.MepClientHelper;

/**
 * What follows a login from the login page: the main window, over which the tasks queued for it
 * (a link, a shared file) run. The page's launch options are those it was opened with.
 */
public class PostLoginHelper {

    public static void start(Activity activity, Bundle launchOptions) {
        MepClientHelper.showMepWindow(activity);
    }
}

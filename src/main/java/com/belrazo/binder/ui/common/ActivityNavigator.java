package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Opens screens.
 */
public class ActivityNavigator {

    /** Opens the fragment, with its arguments, as a screen of its own (in MXStackActivity). */
    public static void launchFragment(Activity activity, Class<? extends Fragment> fragmentClass, Bundle args) {
        if (activity == null) return;
        Intent intent = new Intent(activity, MXStackActivity.class);
        intent.putExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS, fragmentClass.getName());
        intent.putExtra(MXStackActivity.EXTRA_FRAGMENT_ARGS, args);
        activity.startActivity(intent);
    }
}

package com.belrazo.binder.ui.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Pushes a screen (fragment) over the activity's content.
 */
public class NavigationUtil {

    /** Shows the fragment, with these arguments, over the content; back returns when kept. */
    public static void pushFragment(FragmentActivity activity, Fragment fragment, Bundle args, boolean addToBackStack, String tag) {
        if (activity == null) {
            return;
        }
        fragment.setArguments(args);
        android.support.v4.app.FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }
}

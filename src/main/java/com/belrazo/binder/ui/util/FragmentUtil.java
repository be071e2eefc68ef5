package com.belrazo.binder.ui.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Finding and adding the fragment of a container.
 */
public class FragmentUtil {

    /** The fragment in the container, or null. */
    public static Fragment findFragment(FragmentManager fm, int containerId) {
        return fm.findFragmentById(containerId);
    }

    /** Adds the fragment, with these arguments and tag, to the container. */
    public static void addFragment(FragmentManager fm, Fragment fragment, Bundle args, String tag, int containerId) {
        fragment.setArguments(args);
        fm.beginTransaction().add(containerId, fragment, tag).commit();
    }

    /** The fragment added under the tag, or null. */
    public static Fragment findFragment(FragmentManager fm, String tag) {
        return fm.findFragmentByTag(tag);
    }

    /** Hides the fragment with the exit animation. */
    public static void hideFragment(FragmentManager fm, Fragment fragment, int exitAnim) {
        fm.beginTransaction().setCustomAnimations(0, exitAnim).hide(fragment).commitAllowingStateLoss();
    }
}

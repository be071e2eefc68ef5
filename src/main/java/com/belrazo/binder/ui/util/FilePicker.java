package com.belrazo.binder.ui.util;

import android.support.v4.app.Fragment;

/**
 * Picks files of any type from the device; the result comes back to the fragment under the
 * request code (PickResultUtil reads it).
 */
public class FilePicker {

    public static void pickFiles(Fragment fragment, int requestCode, boolean multiple) {
        MediaPicker.pick(fragment, requestCode, "*/*", multiple);
    }
}

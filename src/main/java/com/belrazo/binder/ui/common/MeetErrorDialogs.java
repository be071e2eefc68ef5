package com.belrazo.binder.ui.common;

import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.mepsdk.R;

/**
 * Tells the user why a meet could not be joined.
 */
public class MeetErrorDialogs {

    public static void showSessionError() {
        FragmentLauncher.showMessageRes(AppContext.getContext(), R.string.Meet_has_ended_or_does_not_exist);
    }
}

package com.belrazo.binder.ui.util;

import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.mepsdk.R;

/**
 * Shows an error that has no screen of its own to show it.
 */
public class ErrorHelper {

    public static void showErrorCode(int code) {
        FragmentLauncher.showToast(AppContext.getContext(),
                AppContext.getString(R.string.Meet_error_code, code));
    }
}

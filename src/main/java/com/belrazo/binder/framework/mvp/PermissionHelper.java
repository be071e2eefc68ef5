package com.belrazo.binder.framework.mvp;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permissions of a fragment: runs the action when all are granted, else asks for the
 * missing ones under the request code.
 */
public class PermissionHelper {
    private final Fragment fragment;

    public PermissionHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    public boolean hasPermissions(String... permissions) {
        if (fragment.getContext() == null) return false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(fragment.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void runWithPermissions(int requestCode, Runnable action, String... permissions) {
        if (hasPermissions(permissions)) {
            action.run();
        } else {
            fragment.requestPermissions(permissions, requestCode);
        }
    }
}

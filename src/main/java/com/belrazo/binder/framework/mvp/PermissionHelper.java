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

    /** Hears that the permissions of the request were granted. */
    public interface Callback {
        void onGranted(int requestCode);
    }

    /**
     * The permissions each action of the binder screen needs, by its request code: the camera to
     * scan (20290) or take a photo (20170), with the microphone for a clip (20140) or a video
     * (20171); the location (20180); the contacts (20130); the device's files to pick photos (20151),
     * videos (20152) or files (20150).
     */
    private static String[] permissionsFor(int requestCode) {
        switch (requestCode) {
            case 20290:
            case 20170:
                return new String[]{android.Manifest.permission.CAMERA};
            case 20140:
            case 20171:
                return new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO};
            case 20180:
                return new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION};
            case 20130:
                return new String[]{android.Manifest.permission.READ_CONTACTS};
            default:
                return new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE};
        }
    }

    private final android.util.SparseArray<Callback> pending = new android.util.SparseArray<>();

    /** Runs the callback when the request's permissions are granted, else asks for them (see onRequestPermissionsResult). */
    public void requestPermission(android.content.Context context, final int requestCode, final Callback callback) {
        pending.put(requestCode, callback);
        runWithPermissions(requestCode, () -> onRequestPermissionsResult(requestCode, new int[]{PackageManager.PERMISSION_GRANTED}), permissionsFor(requestCode));
    }

    /** The user answered a request: its callback runs when each permission was granted. */
    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        Callback callback = pending.get(requestCode);
        pending.remove(requestCode);
        if (grantResults.length == 0) return; // the request was cancelled
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return;
        }
        if (callback != null) callback.onGranted(requestCode);
    }
}

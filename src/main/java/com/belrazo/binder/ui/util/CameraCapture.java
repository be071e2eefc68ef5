package com.belrazo.binder.ui.util;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Takes a photo or a video with the device's camera app into a new file of the app's cache; the
 * result comes back to the fragment under the request code, and getOutputPath names the file.
 */
public class CameraCapture {
    private static String outputPath;

    public static void takePhoto(Fragment fragment, int requestCode) {
        capture(fragment, requestCode, MediaStore.ACTION_IMAGE_CAPTURE, ".jpg");
    }

    public static void takeVideo(Fragment fragment, int requestCode) {
        capture(fragment, requestCode, MediaStore.ACTION_VIDEO_CAPTURE, ".mp4");
    }

    private static void capture(Fragment fragment, int requestCode, String action, String suffix) {
        if (fragment.getContext() == null) return;
        File file = new File(fragment.getContext().getCacheDir(), "capture_" + System.currentTimeMillis() + suffix);
        outputPath = file.getPath();
        Intent intent = captureIntent(fragment.getContext(), action, file);
        if (UiUtils.canHandleIntent(fragment.getContext(), intent)) {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /** The camera app's intent for this action: it writes the file through the app's FileProvider, with leave to write. */
    public static Intent captureIntent(Context context, String action, File file) {
        return new Intent(action)
                .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    /** The file of the last capture started. */
    public static String getOutputPath() {
        return outputPath;
    }
}

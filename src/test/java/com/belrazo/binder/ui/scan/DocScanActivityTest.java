package com.belrazo.binder.ui.scan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.belrazo.binder.ui.util.CameraCapture;
import com.belrazo.mepwl.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * A scan as BinderFragment starts it, and a photo as CameraCapture takes it: the camera app is
 * given a uri of the app's provider for the file, with leave to write it.
 */
@RunWith(RobolectricTestRunner.class)
public class DocScanActivityTest {
    @Test
    public void aScanAndAPhotoGoToTheCameraAppThroughTheProvider() {
        installCamera();
        Activity scan = Robolectric.buildActivity(DocScanActivity.class, new Intent(AppLauncher.app(), DocScanActivity.class)).setup().get();
        Intent capture = shadowOf(scan).getNextStartedActivity();
        shadowOf(scan).receiveResult(capture, Activity.RESULT_OK, null);
        assertWritableThroughTheProvider(capture, shadowOf(scan).getResultIntent().getStringExtra("file_name"));

        // one test: FileProvider keeps its roots in a static cache, which outlives a test's app here
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment tabHost = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(tabHost, "tab_host").commitNow();
        CameraCapture.takePhoto(tabHost, 3);
        assertWritableThroughTheProvider(shadowOf(host).getNextStartedActivity(), CameraCapture.getOutputPath());
    }

    private static void installCamera() {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(AppLauncher.app().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(AppLauncher.app().getPackageManager()).addIntentFilterForActivity(camera, filter);
    }

    /** Another app can neither be given a file:// of the private cache nor write there. */
    private static void assertWritableThroughTheProvider(Intent capture, String path) {
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals(Intent.FLAG_GRANT_WRITE_URI_PERMISSION, capture.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try (Cursor cursor = AppLauncher.app().getContentResolver().query(output, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            cursor.moveToFirst();
            assertEquals(new File(path).getName(), cursor.getString(0));
        }
    }
}

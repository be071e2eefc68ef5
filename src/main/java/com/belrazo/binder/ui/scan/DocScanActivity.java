package com.belrazo.binder.ui.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import com.belrazo.binder.ui.util.CameraCapture;

import java.io.File;

/**
 * Scans a document with the device's camera app into a new file; the result gives its path
 * ("file_name"). It ends cancelled when no camera app is there or the capture is cancelled.
 */
public class DocScanActivity extends Activity {
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            file = new File(savedInstanceState.getString("file"));
            return;
        }
        file = new File(getCacheDir(), "scan_" + System.currentTimeMillis() + ".jpg");
        Intent capture = CameraCapture.captureIntent(this, MediaStore.ACTION_IMAGE_CAPTURE, file);
        if (capture.resolveActivity(getPackageManager()) == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        startActivityForResult(capture, 1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("file", file.getPath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent().putExtra("file_name", file.getPath()));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}

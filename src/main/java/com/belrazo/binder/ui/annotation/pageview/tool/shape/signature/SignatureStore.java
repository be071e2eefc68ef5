package com.belrazo.binder.ui.annotation.pageview.tool.shape.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.belrazo.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The signer's signature (or initials) image on this device: one PNG file in the app's files
 * folder, written from the drawing pad or from a typed name.
 */
public class SignatureStore {
    private static final String TAG = "SignatureStore";
    private static final float TEXT_SIZE = 96f;

    private final File file;

    public SignatureStore(Context context, boolean isInitials) {
        this.file = new File(context.getFilesDir(), isInitials ? "initials.png" : "signature.png");
    }

    /** Writes the image as the stored signature; on failure the old file is gone and the path names nothing. */
    public void saveBitmap(Bitmap bitmap) {
        if (file.exists() && !file.delete()) Log.w(TAG, "saveBitmap: cannot replace {}", file);
        if (bitmap == null) return;
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "saveBitmap: {}", e.getMessage());
            file.delete();
        }
    }

    public String getFilePath() {
        return file.getAbsolutePath();
    }

    /** The text drawn in black in the typeface on a transparent image just big enough for it. */
    public static Bitmap createTextBitmap(String text, Typeface typeface) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(TEXT_SIZE);
        paint.setTypeface(typeface);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        int width = Math.max(1, bounds.width() + 8);
        int height = Math.max(1, bounds.height() + 8);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 4 - bounds.left, 4 - bounds.top, paint);
        return bitmap;
    }
}

/*
 * Draws a bitmap as a ringed circle for Glide. transform hands the bitmap to the static ring,
 * which CircleBorderTransform also calls to build placeholder drawables. The four drawing settings
 * are the only state, and the cache key, equals and hashCode are all built from them, so Glide
 * treats transforms with equal settings as one.
 */
package com.belrazo.binder.common.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Crops an image to a circle on a background disc, inside a ring: {@code gap} pixels of
 * background between the picture and a ring {@code strokeWidth} wide in {@code ringColor}.
 */
public class CircleCropTransform extends BitmapTransformation {
    private final int gap;
    private final int ringColor;
    private final int strokeWidth;
    private final int backgroundColor;

    public CircleCropTransform(int gap, int ringColor, int strokeWidth, int backgroundColor) {
        this.gap = gap;
        this.ringColor = ringColor;
        this.strokeWidth = strokeWidth;
        this.backgroundColor = backgroundColor;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The pool and the requested outWidth and outHeight go unused; the result's size comes
        // from the source alone.
        return ring(toTransform, gap, ringColor, strokeWidth, backgroundColor);
    }

    /** The picture as a ringed circle, the size of the picture's shorter side. */
    static Bitmap ring(Bitmap source, int gap, int ringColor, int strokeWidth, int backgroundColor) {
        // The output is a square on the shorter side. For example, a 100x60 source gives size 60
        // and center 30, and the translation below shifts the picture by (60-100)/2 = -20 on x,
        // trimming the longer side evenly.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        float center = size / 2f;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(backgroundColor);
        canvas.drawCircle(center, center, center, paint);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix centered = new Matrix();
        centered.setTranslate((size - source.getWidth()) / 2f, (size - source.getHeight()) / 2f);
        shader.setLocalMatrix(centered);
        Paint picture = new Paint(Paint.ANTI_ALIAS_FLAG);
        picture.setShader(shader);
        // With strokeWidth 4 and gap 2 on size 60, the picture's radius is 30-4-2 = 24. Math.max
        // keeps the radius from going negative when the stroke and the gap together exceed half
        // the size.
        canvas.drawCircle(center, center, Math.max(0, center - strokeWidth - gap), picture);
        Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(strokeWidth);
        ring.setColor(ringColor);
        // A stroke is centred on its path, so a radius of center minus half the stroke keeps the
        // ring inside the bitmap: 30-2 = 28 covers 26 to 30.
        canvas.drawCircle(center, center, center - strokeWidth / 2f, ring);
        return out;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key holds every field that equals compares, so transforms with different settings
        // never share a cached result.
        messageDigest.update(("CircleCropTransform" + gap + "/" + ringColor + "/" + strokeWidth + "/" + backgroundColor).getBytes());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CircleCropTransform)) return false;
        CircleCropTransform t = (CircleCropTransform) o;
        return gap == t.gap && ringColor == t.ringColor && strokeWidth == t.strokeWidth && backgroundColor == t.backgroundColor;
    }

    @Override
    public int hashCode() {
        return ((gap * 31 + ringColor) * 31 + strokeWidth) * 31 + backgroundColor;
    }
}

/*
 * Draws a bar whose width follows a progress value clamped to 0..1, in the branding colour read
 * once when the view is built.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belrazo.binder.common.settings.AppSettings;

/**
 * A thin line filled from the start by the given fraction (0 to 1) in the branding colour.
 */
public class ProgressLineView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;

    public ProgressLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(AppSettings.getInstance().getBrandingColor());
    }

    public void setProgress(float progress) {
        // Clamping keeps the bar inside the view, so 1.7 becomes 1 and -0.2 becomes 0; invalidate
        // then asks for a redraw with the new value.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The filled width is the view width times progress, so on a 300-pixel view a progress of
        // 0.25 fills pixels 0 to 75 and leaves the rest as background.
        canvas.drawRect(0, 0, getWidth() * progress, getHeight(), paint);
    }
}

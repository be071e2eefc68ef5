package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

import java.util.Observable;
import java.util.Observer;

/**
 * A round color swatch of the annotation toolbar. It fills with its color and shows the stroke
 * size as a dot in the middle; it follows the size that the toolbar notifies.
 */
public class ColorButton extends RadioButton implements Observer {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int filledColor;
    private int strokeSize = 1;

    public ColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setButtonDrawable(null);
    }

    public int getFilledColor() {
        return filledColor;
    }

    public void setFilledColor(int color) {
        filledColor = color;
        invalidate();
    }

    public int getStrokeSize() {
        return strokeSize;
    }

    public void setStrokeSize(int size) {
        strokeSize = size;
        invalidate();
    }

    @Override
    public void update(Observable observable, Object size) {
        if (size instanceof Integer) {
            setStrokeSize((Integer) size);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setColor(filledColor);
        canvas.drawCircle(cx, cy, Math.min(cx, cy), paint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(cx, cy, Math.min(strokeSize, Math.min(cx, cy)) / 2f, paint);
    }
}

package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal bar filled from the left by a fraction of its width, in a color set at run time.
 */
public class ColorableProgressBarView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double progress = 0.0;

    public ColorableProgressBarView(Context context) {
        super(context);
        init();
    }

    public ColorableProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setColor(Color.DKGRAY);
    }

    /**
     * Takes a fraction from 0 to 1. Values outside that range are clamped; NaN, as from 0 of 0,
     * shows an empty bar.
     */
    public void setProgress(double progress) {
        this.progress = Double.isNaN(progress) ? 0.0 : Math.max(0.0, Math.min(1.0, progress));
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), trackPaint);
        canvas.drawRect(0, 0, (float) (getWidth() * progress), getHeight(), progressPaint);
    }
}

/*
 * Draws a grey ring with a blue arc from the top that covers the progress as a percentage of a
 * turn, with the percentage in its middle; values above 100 show as 100.
 */
package com.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Replacement for the scanner library's progress ring: a grey circle whose arc fills with the
 * progress, 0 to 100, with the percentage in its middle.
 */
public class TasksCompletedView extends View {
    private final Paint mRing = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mProgress;

    public TasksCompletedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRing.setStyle(Paint.Style.STROKE);
        mRing.setStrokeWidth(12);
        mText.setColor(Color.BLACK);
        mText.setTextSize(32);
        mText.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(160, widthMeasureSpec), resolveSize(160, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f - 8;
        RectF oval = new RectF(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
        mRing.setColor(Color.LTGRAY);
        canvas.drawOval(oval, mRing);
        mRing.setColor(Color.rgb(0x15, 0x65, 0xC0));
        canvas.drawArc(oval, -90, 360f * Math.min(mProgress, 100) / 100f, false, mRing);
        canvas.drawText(Math.min(mProgress, 100) + "%", getWidth() / 2f, getHeight() / 2f + 12, mText);
    }
}

/*
 * Draws a speech bubble: a filled rounded rectangle with a small triangular tail at the bottom
 * centre and one line of centred text, all painted by hand in onDraw from mText rather than by the
 * TextView's own text drawing. When the size is not exact, onMeasure sizes the view around mText.
 * onSizeChanged computes the text baseline for the resulting height, and setMText sends new text
 * back through both. The rectangle always ends tailHeight pixels above the bottom so the tail fits
 * below it.
 */
package com.evvarel.photo.repair.main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.evvarel.photo.repair.R;

import org.jetbrains.annotations.NotNull;

public final class BubbleTextView extends AppCompatTextView {

    public Paint bubblePaint = new Paint();
    public Paint textPaint = new Paint();
    public Path bubblePath = new Path();

    /**
     * Pixel values used directly, with no density scaling; the tail's base is 2 * tailHalfWidth =
     * 40 wide and it hangs tailHeight below the rectangle.
     */
    public float cornerRadius = 30f;
    public float tailHalfWidth = 20f;
    public float tailHeight = 20f;
    /**
     * Set only in onSizeChanged from textPaint's metrics at that moment, so a later change to
     * textPaint does not move it until the size changes again.
     */
    public float baseline;
    public String mText = "";

    /**
     * Each constructor repeats the same paint setup: white, centred, 40px anti-aliased text on a
     * default_gray bubble.
     */
    public BubbleTextView(Context context) {
        super(context);
        textPaint.setColor(getContext().getResources().getColor(R.color.white));
        textPaint.setTextSize(40f);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        bubblePaint.setColor(getContext().getResources().getColor(R.color.default_gray));
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(getContext().getResources().getColor(R.color.white));
        textPaint.setTextSize(40f);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        bubblePaint.setColor(getContext().getResources().getColor(R.color.default_gray));
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setColor(getContext().getResources().getColor(R.color.white));
        textPaint.setTextSize(40f);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        bubblePaint.setColor(getContext().getResources().getColor(R.color.default_gray));
    }

    @Override
    public void onDraw(Canvas canvas) {
        float rectHeight = getHeight() - tailHeight;
        float width = getWidth();
        if (canvas != null) {
            canvas.drawRoundRect(0f, 0f, width, rectHeight, cornerRadius, cornerRadius,
                    bubblePaint);
        }

        bubblePath.reset();
        // The tail's base lies centred on the rectangle's bottom edge and its tip is at the view's
        // bottom edge; filling the open path closes the triangle.
        bubblePath.moveTo(width / 2 - tailHalfWidth, rectHeight);
        bubblePath.lineTo(width / 2, getHeight());

        bubblePath.lineTo(width / 2 + tailHalfWidth, rectHeight);
        if (canvas != null) {
            canvas.drawPath(bubblePath, bubblePaint);
        }

        if (canvas != null) {
            canvas.drawText(mText, width / 2, baseline, textPaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int fitWidth;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                fitWidth = widthSize;
                break;
            default: {
                // In AT_MOST or UNSPECIFIED mode the width is the text's advance width plus
                // padding, whatever limit the parent gives.
                fitWidth = (int) textPaint.measureText(mText) + getPaddingStart() + getPaddingEnd();
            }
        }

        int fitHeight;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                fitHeight = heightSize;
                break;
            default: {
                // The wrapped height is the font's full top-to-bottom extent plus vertical
                // padding, with the tail below it.
                fitHeight = (int) (getRectHeight() + tailHeight) + getPaddingTop() + getPaddingBottom();
                break;
            }
        }

        setMeasuredDimension(fitWidth, fitHeight);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float rectHeight = getHeight() - tailHeight;
        // Centres the font's top-to-bottom box in the rectangle: with a rectangle 100 high, top
        // -40 and bottom 10, baseline = 50 + 25 - 10 = 65, so the box runs from 25 to 75.
        baseline = rectHeight / 2 + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
    }

    private float getFontHeight() {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        return fontMetrics.descent - fontMetrics.ascent;
    }

    /**
     * top and bottom span the font's largest extents, so the wrapped bubble is tall enough for any
     * glyph.
     */
    private float getRectHeight() {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        return fontMetrics.bottom - fontMetrics.top;
    }

    public final String getMText() {
        return mText;
    }

    /**
     * Measures the view again for the new text, then redraws.
     */
    public final void setMText(@NotNull String value) {
        mText = value;
        requestLayout();
        invalidate();
    }

}

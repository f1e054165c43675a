/*
 * Draws two bold black labels, from the before and after string resources, on either side of a
 * movable horizontal position offsetX: the before label ends and the after label starts spacing
 * pixels from it. onMeasure takes the offered size and recentres offsetX at half the width on
 * every pass. setOffsetX moves the position and redraws.
 */
package com.evvarel.photo.repair.main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.evvarel.photo.repair.R;

import org.jetbrains.annotations.NotNull;

import com.blankj.utilcode.util.SizeUtils;

public final class CompareTextView extends View {

    /**
     * The field initializers, including textPaint, run before this body, so the paint can be
     * configured and used here.
     */
    public CompareTextView(@NotNull Context context, @NotNull AttributeSet attributeSet) {
        super(context, attributeSet);
        String string = context.getString(R.string.before);
        beforeLabel = string;

        string = context.getString(R.string.after);
        afterLabel = string;

        textPaint.setTextSize(SizeUtils.sp2px(12f));
        textPaint.setColor(Color.BLACK);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        // Measured once here because beforeLabel and the paint are not changed elsewhere in this
        // class; onDraw subtracts it so the before label ends just left of offsetX.
        beforeWidth = textPaint.measureText(beforeLabel);
    }

    public final void setOffsetX(float value) {
        this.offsetX = value;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas != null)
            canvas.drawText(beforeLabel, this.offsetX - this.beforeWidth - (float) spacing, textY, textPaint);

        if (canvas != null)
            canvas.drawText(afterLabel, this.offsetX + (float) this.spacing, textY, textPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, height);
        // Any position set through setOffsetX is replaced here on the next measure pass.
        this.offsetX = (float) getMeasuredWidth() / 2.0F;
    }

    public String beforeLabel;
    public String afterLabel;

    public float offsetX;

    public Paint textPaint = new Paint();

    /**
     * 文字基线的 Y 坐标
     */
    public final float textY = SizeUtils.dp2px(15f);

    /**
     * 两文字的间距
     */
    public final int spacing = SizeUtils.dp2px(5f);

    public float beforeWidth;
}

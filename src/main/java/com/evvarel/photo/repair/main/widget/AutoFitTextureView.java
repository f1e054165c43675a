/*
 * A TextureView whose measured size follows a width-to-height ratio set through setAspectRatio;
 * until a nonzero ratio is set, it takes the size its parent offers. setAspectRatio stores the
 * ratio and requests a new layout. onMeasure then keeps one offered side and scales the other from
 * the ratio, so the result covers the offered area in both directions.
 */
package com.evvarel.photo.repair.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import org.jetbrains.annotations.NotNull;

import kotlin.math.MathKt;

public final class AutoFitTextureView extends TextureView {

    public AutoFitTextureView(@NotNull Context context) {
        this(context, null);
    }

    public AutoFitTextureView(@NotNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    // w / h
    public float aspectRatio;

    public AutoFitTextureView(@NotNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A zero width with a positive height gives a ratio of 0, which onMeasure treats as no ratio.
     */
    public final void setAspectRatio(int width, int height) {
        boolean notNegative = width >= 0 && height >= 0;
        if (!notNegative) {
            String message = "Size cannot be negative.";
            throw new IllegalArgumentException(message.toString());
        } else {
            this.aspectRatio = (float) width / (float) height;
            this.requestLayout();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (this.aspectRatio == 0.0F) {
            this.setMeasuredDimension(width, height);
        } else {
            int final_width;
            int final_height;

            // With 1080 by 1920 offered and a ratio of 0.75, 1080/1920 = 0.5625 is below the
            // ratio, so the height stays 1920 and the width becomes 1440. With 1080 by 1000
            // offered, the width stays 1080 and the height becomes 1440.
            if ((float) width / (float) height < this.aspectRatio) {
                // height -> width
                final_height = height;
                final_width = MathKt.roundToInt(final_height * this.aspectRatio);
            } else {
                final_width = width;
                final_height = MathKt.roundToInt(final_width / this.aspectRatio);
            }

            setMeasuredDimension(
                    final_width,
                    final_height
            );
        }

    }
}

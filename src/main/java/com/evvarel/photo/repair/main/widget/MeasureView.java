package com.evvarel.photo.repair.main.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvarel.photo.repair.R;

/**
 * A FrameLayout that displays a measure value
 */
public final class MeasureView extends FrameLayout {
    /** The TextView to display the measure value*/
    public TextView valueView;

    public MeasureView(Context context) {
        this(context, null, 0);
    }

    public MeasureView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MeasureView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MeasureView);
        // The first styleable attribute chooses which layout to inflate
        int type = typedArray.getInt(R.styleable.MeasureView_orientation, 0);
        View view;
        // A value of 0 or an unset attribute gives the horizontal layout, and any other value
        // gives the vertical one.
        if(type == 0) {
            // Inflating with this view as root attaches the layout and returns this FrameLayout,
            // so the lookup below searches the inflated children.
            view = View.inflate(context, R.layout.view_measure_horizontal, this);
        }
        else {
            view = View.inflate(context, R.layout.view_measure_vertical, this);
        }

        // The attribute is read before the TypedArray is recycled, so it cannot be used
        // afterwards.
        typedArray.recycle();

        valueView = view.findViewById(R.id.tv_measure_value);
    }

    /**
     * Set the text for value view
     *
     * @param text the text to set
     */
    public final void setText(@NonNull String text) {
        valueView.setText(text);
    }
}

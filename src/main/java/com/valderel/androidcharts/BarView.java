package com.valderel.androidcharts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * A bar chart: each bar is drawn at its current height, a share of the view's height (0 to 1),
 * which BarViewAnimator moves toward the target.
 */
public class BarView extends View {
    /**
     * Shares of the view's height, 0 to 1: 0 draws no bar and 1 draws a bar the full height.
     */
    final ArrayList<Float> currentValues = new ArrayList<Float>();
    final ArrayList<Float> targetValues = new ArrayList<Float>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarView(Context context) {
        this(context, null);
    }

    public BarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF4FC3F7);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = currentValues.size();
        // Nothing is drawn with no values, which also keeps the slot width from dividing by zero.
        if (count == 0) {
            return;
        }
        float slot = (float) getWidth() / count;
        for (int i = 0; i < count; i++) {
            // For example, a height of 200 and a value of 0.25 put the top at 150.
            float top = getHeight() * (1 - currentValues.get(i));
            // Each bar fills the middle half of its slot, leaving a quarter slot clear on each
            // side.
            canvas.drawRect(i * slot + slot / 4, top, (i + 1) * slot - slot / 4, getHeight(), paint);
        }
    }
}

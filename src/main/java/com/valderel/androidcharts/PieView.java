package com.valderel.androidcharts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * A pie chart: each slice is drawn from its current start angle over its current sweep, which
 * PieViewAnimator moves toward the target.
 */
public class PieView extends View {
    private static final int[] COLORS = { 0xFF4FC3F7, 0xFFFFB74D, 0xFF81C784, 0xFFE57373 };
    final ArrayList<PieAngle> pieAngles = new ArrayList<PieAngle>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieView(Context context) {
        this(context, null);
    }

    public PieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A square of the shorter side, anchored at the top left, so the pie never overflows.
        float size = Math.min(getWidth(), getHeight());
        RectF oval = new RectF(0, 0, size, size);
        for (int i = 0; i < pieAngles.size(); i++) {
            // Colours cycle by slice index, so the fifth slice repeats the first slice's colour.
            paint.setColor(COLORS[i % COLORS.length]);
            // useCenter true draws each slice as a wedge to the centre.
            canvas.drawArc(oval, pieAngles.get(i).getStart(), pieAngles.get(i).getSweep(), true, paint);
        }
    }
}

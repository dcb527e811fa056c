package com.valderel.androidcharts;

import android.content.Context;

/**
 * Unit helpers of the chart views.
 */
public final class ChartUtils {
    private ChartUtils() {
    }

    public static int dipToPx(Context context, float dip) {
        // Adding 0.5 before the cast rounds to nearest, so 3 dip at density 1.5 gives 5, not 4.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

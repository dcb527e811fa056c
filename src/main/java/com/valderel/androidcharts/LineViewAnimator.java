/*
 * Animation frame for a LineView: advances every point in each list of drawPointLists, reposts
 * itself after 25 ms while any point is off target, and redraws each run.
 */
package com.valderel.androidcharts;

import java.util.ArrayList;
import java.util.Iterator;

final class LineViewAnimator implements Runnable {
    final LineView lineView;

    LineViewAnimator(LineView lineView) {
        this.lineView = lineView;
    }

    @Override
    public final void run() {
        boolean changed = false;

        Iterator iterator = this.lineView.drawPointLists.iterator();
        while (iterator.hasNext()) {
            for (LinePoint point : (ArrayList<LinePoint>) iterator.next()) {
                point.animate();
                // Checked after animate, so the run that lands the last point stops the loop.
                if (!(point.currentX == point.targetX & point.currentY == point.targetY)) {
                    changed = true;
                }
            }
        }

        if (changed) {
            this.lineView.postDelayed(this, 25L);
        }

        this.lineView.invalidate();
    }
}

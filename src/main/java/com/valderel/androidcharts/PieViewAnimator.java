/*
 * Animation frame for a PieView: steps every angle in pieAngles, reposts itself after 10 ms while
 * any is unsettled, and redraws each run.
 */
package com.valderel.androidcharts;

import java.util.Iterator;

final class PieViewAnimator implements Runnable {
    final PieView pieView;

    PieViewAnimator(PieView pieView) {
        this.pieView = pieView;
    }

    @Override
    public final void run() {
        boolean changed = false;
        Iterator iterator = this.pieView.pieAngles.iterator();

        while(iterator.hasNext()) {
            PieAngle angle = (PieAngle)iterator.next();
            angle.animate();
            // Tested after animate, so the loop ends in the run where the last angle settles.
            if (!angle.isSettled()) {
                changed = true;
            }
        }

        if (changed) {
            this.pieView.postDelayed(this, 10L);
        }

        this.pieView.invalidate();
    }
}

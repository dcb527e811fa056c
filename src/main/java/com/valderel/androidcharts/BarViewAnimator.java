/*
 * Animation frame for a BarView: moves each current value 0.02 toward its target, reposts itself
 * after 20 ms while any value moved, and redraws on every run.
 */
package com.valderel.androidcharts;

final class BarViewAnimator implements Runnable {
    final BarView barView;

    BarViewAnimator(BarView barView) {
        this.barView = barView;
    }

    @Override
    public final void run() {
        boolean changed = false;

        // currentValues must hold at least as many entries as targetValues.
        for(int index = 0; index < this.barView.targetValues.size(); ++index) {
            if (((Float)this.barView.currentValues.get(index)).floatValue() < ((Float)this.barView.targetValues.get(index)).floatValue()) {
                this.barView.currentValues.set(index, (Float)this.barView.currentValues.get(index) + 0.02F);
                changed = true;
            } else if (((Float)this.barView.currentValues.get(index)).floatValue() > ((Float)this.barView.targetValues.get(index)).floatValue()) {
                this.barView.currentValues.set(index, (Float)this.barView.currentValues.get(index) - 0.02F);
                changed = true;
            }

            // Snaps when within a step, e.g. current 0.49, target 0.5: stepped to 0.51, then set
            // to 0.5.
            if (Math.abs((Float)this.barView.targetValues.get(index) - (Float)this.barView.currentValues.get(index)) < 0.02F) {
                this.barView.currentValues.set(index, this.barView.targetValues.get(index));
            }
        }

        // A snapping frame still counts as changed, so one extra run follows; it finds nothing to
        // move and stops.
        if (changed) {
            this.barView.postDelayed(this, 20L);
        }

        this.barView.invalidate();
    }
}

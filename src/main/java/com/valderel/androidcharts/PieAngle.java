/*
 * Start and end angles that step by 5 toward targets copied from another PieAngle's current
 * values; PieViewAnimator calls animate until isSettled holds.
 */
package com.valderel.androidcharts;

public final class PieAngle {
    int step = 5;
    private float currentStart = 0.0F;
    private float currentEnd = 0.0F;
    private float targetStart;
    private float targetEnd;

    /**
     * Current angles start at 0, so a new angle grows out from 0 toward the copied values.
     */
    public PieAngle(PieAngle target) {
        this.targetStart = target.currentStart;
        this.targetEnd = target.currentEnd;
    }

    /**
     * Takes a snapshot: later changes to the other angle are not followed.
     */
    final PieAngle setTargetFrom(PieAngle target) {
        this.targetStart = target.currentStart;
        this.targetEnd = target.currentEnd;
        return this;
    }

    final boolean isSettled() {
        return this.currentStart == this.targetStart && this.currentEnd == this.targetEnd;
    }

    final void animate() {
        this.currentStart = approachAngle(this.currentStart, this.targetStart, this.step);
        this.currentEnd = approachAngle(this.currentEnd, this.targetEnd, this.step);
    }

    /**
     * With start going from 0 to 90 and end from 0 to 180, both move together, so the sweep stays
     * 0 for 18 steps, then grows.
     */
    public final float getSweep() {
        return this.currentEnd - this.currentStart;
    }

    public final float getStart() {
        return this.currentStart;
    }

    // Moves value one step towards target, snapping to it when closer than a step
    private static float approachAngle(float value, float target, int step) {
        if (value < target) {
            value += (float)step;
        } else if (value > target) {
            value -= (float)step;
        }

        if (Math.abs(target - value) < (float)step) {
            value = target;
        }

        return value;
    }
}

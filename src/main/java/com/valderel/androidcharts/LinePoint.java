/*
 * One animated point of a LineView line, keeping a current and a target position plus colour and
 * line index. Each animate call moves both coordinates one step of 18 dp, converted to pixels,
 * toward the target. LineViewAnimator compares current with target to decide when to stop.
 */
package com.valderel.androidcharts;

import android.graphics.Point;

final class LinePoint {
    int color;
    int currentX;
    int currentY;
    int lineIndex;
    int step;
    int targetX;
    int targetY;

    final LineView lineView;

    LinePoint(LineView lineView, int startX, int targetX, int targetY, Integer color, int lineIndex) {
        this.lineView = lineView;
        this.currentX = startX;
        this.lineIndex = lineIndex;
        this.step = ChartUtils.dipToPx(lineView.getContext(), 18.0F);
        // Y always starts at 0, whatever the target.
        this.currentY = 0;
        this.setTarget(targetX, targetY, color, lineIndex);
    }

    final Point getPoint() {
        return new Point(this.currentX, this.currentY);
    }

    final LinePoint setTarget(int targetX, int targetY, Integer color, int lineIndex) {
        this.targetX = targetX;
        this.targetY = targetY;
        // Unboxing makes a null color throw NullPointerException.
        this.color = color;
        this.lineIndex = lineIndex;
        return this;
    }

    final void animate() {
        this.currentX = approach(this.currentX, this.targetX, this.step);
        this.currentY = approach(this.currentY, this.targetY, this.step);
    }

    // Moves value one step towards target, snapping to it when closer than a step
    private static int approach(int value, int target, int step) {
        if (value < target) {
            value += step;
        } else if (value > target) {
            value -= step;
        }

        // With step 18, value 30 and target 40: 30 becomes 48, then snaps to 40.
        if (Math.abs(target - value) < step) {
            value = target;
        }

        return value;
    }
}

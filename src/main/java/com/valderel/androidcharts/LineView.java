package com.valderel.androidcharts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * A line chart: one line per data list, over a row of bottom labels. The points move from the
 * bottom to their values (LineViewAnimator); each line has its colour, and values can be shown
 * in popups: 1 over every point, 2 over each line's highest and lowest, 3 none.
 */
public class LineView extends View {
    /**
     * Popup backgrounds are picked by line index and cycle, so a fourth line reuses the first
     * one's.
     */
    private static final int[] POPUPS = { ChartsResourceIds.popup_blue, ChartsResourceIds.popup_green, ChartsResourceIds.popup_red };
    final ArrayList<ArrayList<LinePoint>> drawPointLists = new ArrayList<ArrayList<LinePoint>>();
    private final LineViewAnimator animator = new LineViewAnimator(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DashPathEffect dash = new DashPathEffect(new float[] { 4, 4 }, 0);
    private final int margin;
    private final int textSize;
    private final int lineWidth;
    private ArrayList<String> bottomTextList = new ArrayList<String>();
    private ArrayList<ArrayList<Integer>> dataList = new ArrayList<ArrayList<Integer>>();
    private ArrayList<Integer> colorList = new ArrayList<Integer>();
    private boolean drawDotLine;
    private int showPopup = 1;

    public LineView(Context context) {
        this(context, null);
    }

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        margin = ChartUtils.dipToPx(context, 16);
        textSize = ChartUtils.dipToPx(context, 12);
        lineWidth = ChartUtils.dipToPx(context, 2);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Read only at the next draw; this does not redraw by itself.
     */
    public void setDrawDotLine(boolean drawDotLine) {
        this.drawDotLine = drawDotLine;
    }

    /**
     * 1 shows every value, 3 none, and any other value acts as 2 (highest and lowest only).
     */
    public void setShowPopup(int mode) {
        showPopup = mode;
    }

    /**
     * Colours are read only in placePoints, so they take effect at the next data or size change.
     */
    public void setColorList(ArrayList<Integer> colors) {
        colorList = colors;
    }

    public void setBottomTextList(ArrayList<String> texts) {
        // The label count is one input of columns(), so the layout is asked to run again.
        bottomTextList = texts;
        requestLayout();
    }

    public void setDataList(ArrayList<ArrayList<Integer>> data) {
        dataList = data;
        placePoints();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Width is taken as given; height defaults to four margins plus eight text sizes unless
        // the spec fixes it.
        setMeasuredDimension(MeasureSpec.getSize(widthSpec), resolveSize(margin * 4 + textSize * 8, heightSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        placePoints();
    }

    /**
     * The number of x positions: the larger of the label count and the longest data line.
     */
    private int columns() {
        int columns = bottomTextList.size();
        for (ArrayList<Integer> line : dataList) {
            columns = Math.max(columns, line.size());
        }
        return columns;
    }

    private int xOf(int column) {
        int columns = columns();
        // Fewer than 2 columns put the point mid-view and avoid dividing by zero. Otherwise
        // columns are spread between the margins: width 400, margin 20 and 5 columns give 20, 110,
        // 200, 290, 380.
        return columns < 2 ? getWidth() / 2 : margin + column * (getWidth() - 2 * margin) / (columns - 1);
    }

    /** Sets each point's target from the data and starts moving the points there. */
    private void placePoints() {
        // The band above leaves room for popups, and the band below leaves room for the label row.
        int top = margin + textSize * 2;
        int bottom = getHeight() - margin - textSize;
        // Starting at 1 keeps all-zero or negative data from dividing by zero. The largest value
        // maps to the top.
        int max = 1;
        for (ArrayList<Integer> line : dataList) {
            for (Integer value : line) {
                max = Math.max(max, value);
            }
        }
        for (int l = 0; l < dataList.size(); l++) {
            // Point lists are reused by index, so existing points move on from where they are
            // instead of starting over.
            if (drawPointLists.size() <= l) {
                drawPointLists.add(new ArrayList<LinePoint>());
            }
            ArrayList<LinePoint> points = drawPointLists.get(l);
            ArrayList<Integer> line = dataList.get(l);
            // Colours cycle through colorList by line index; an empty list gives every line the
            // default colour.
            Integer color = colorList.isEmpty() ? Integer.valueOf(0xFF4FC3F7) : colorList.get(l % colorList.size());
            for (int i = 0; i < line.size(); i++) {
                // For example, top 50, bottom 250, max 100 and value 25 give y = 250 - 200 * 25 /
                // 100 = 200.
                int y = bottom - (bottom - top) * line.get(i) / max;
                if (points.size() <= i) {
                    points.add(new LinePoint(this, xOf(i), xOf(i), y, color, l));
                } else {
                    points.get(i).setTarget(xOf(i), y, color, l);
                }
            }
            // Points and lists beyond the new data are dropped from the end, so sizes match
            // dataList afterwards.
            while (points.size() > line.size()) {
                points.remove(points.size() - 1);
            }
        }
        while (drawPointLists.size() > dataList.size()) {
            drawPointLists.remove(drawPointLists.size() - 1);
        }
        // Removing first leaves at most one pending animator run, however often points are placed.
        removeCallbacks(animator);
        post(animator);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(0xFFDDDDDD);
        // Grid lines, one per bottom label, are dashed only when drawDotLine is set.
        paint.setPathEffect(drawDotLine ? dash : null);
        for (int i = 0; i < bottomTextList.size(); i++) {
            canvas.drawLine(xOf(i), margin, xOf(i), getHeight() - margin - textSize, paint);
        }
        // Cleared so the data lines and dots below are drawn solid.
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF666666);
        for (int i = 0; i < bottomTextList.size(); i++) {
            canvas.drawText(bottomTextList.get(i), xOf(i), getHeight() - margin / 2, paint);
        }
        paint.setStrokeWidth(lineWidth);
        for (int l = 0; l < drawPointLists.size(); l++) {
            ArrayList<LinePoint> points = drawPointLists.get(l);
            for (int i = 0; i < points.size(); i++) {
                Point p = points.get(i).getPoint();
                paint.setColor(points.get(i).color);
                if (i > 0) {
                    Point q = points.get(i - 1).getPoint();
                    canvas.drawLine(q.x, q.y, p.x, p.y, paint);
                }
                // The dot radius is twice the line width.
                canvas.drawCircle(p.x, p.y, paint.getStrokeWidth() * 2, paint);
            }
            // Each line's popups are drawn right after that line, so later lines can cover earlier
            // popups.
            drawPopups(canvas, l);
        }
    }

    private void drawPopups(Canvas canvas, int l) {
        // A line without a data list gets no popups.
        if (showPopup == 3 || l >= dataList.size()) {
            return;
        }
        ArrayList<Integer> line = dataList.get(l);
        ArrayList<LinePoint> points = drawPointLists.get(l);
        int high = 0;
        int low = 0;
        for (int i = 0; i < line.size(); i++) {
            // The strict comparisons keep the first index of the highest and of the lowest value.
            // An empty line leaves both at 0, unused.
            high = line.get(i) > line.get(high) ? i : high;
            low = line.get(i) < line.get(low) ? i : low;
        }
        Drawable popup = getResources().getDrawable(POPUPS[l % POPUPS.length]);
        // Only indexes present in both the data and the points are drawn.
        for (int i = 0; i < Math.min(line.size(), points.size()); i++) {
            if (showPopup == 1 || i == high || i == low) {
                Point p = points.get(i).getPoint();
                String text = String.valueOf(line.get(i));
                // The popup's half width is half the text width plus half a text size of padding.
                int half = (int) paint.measureText(text) / 2 + textSize / 2;
                // The popup sits above the point: two text sizes tall, ending half a margin above
                // it.
                popup.setBounds(p.x - half, p.y - textSize * 2 - margin / 2, p.x + half, p.y - margin / 2);
                popup.draw(canvas);
                // The popup text is white; the next point sets its own colour again before
                // drawing.
                paint.setColor(0xFFFFFFFF);
                canvas.drawText(text, p.x, p.y - margin / 2 - textSize / 2, paint);
            }
        }
    }
}

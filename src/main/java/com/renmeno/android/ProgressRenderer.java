package com.renmeno.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Draws a horizontal bar of a value out of a maximum into an image view, and writes its label.
 */
public final class ProgressRenderer {
	private ProgressRenderer() {
	}

	/**
	 * @param statusColors the filled part's colour by level, the lowest level first (used when no bar colours are given)
	 * @param textColors the label's colour first; without bar colours the last one is the empty part's colour
	 * @param barColors when given, the filled part's colour first and the empty part's last
	 * @param labels with showLabels, the names of the value and of the rest (MODE_TEXT)
	 */
	public static void show(ImageView bar, TextView label, int[] statusColors, int[] textColors, int[] barColors,
			long value, long max, DisplayMode mode, String unit, boolean showLabels, String[] labels) {
		// Clamped to 0..1; a max of 0 or less gives an empty bar. For example, value 30 and max
		// 120 give 0.25.
		float share = max > 0 ? Math.max(0f, Math.min(1f, (float) value / max)) : 0f;
		int fill = barColors != null ? barColors[0]
				: statusColors[Math.min(statusColors.length - 1, (int) (share * statusColors.length))];
		int empty = barColors != null ? barColors[barColors.length - 1] : textColors[textColors.length - 1];

		// At least 1 px, because createBitmap rejects a size of 0. A view not yet laid out gets a
		// 1x1 bitmap.
		int width = Math.max(bar.getWidth(), 1);
		int height = Math.max(bar.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setColor(empty);
		canvas.drawRect(0, 0, width, height, paint);
		paint.setColor(fill);
		// With share 0.25 and width 200, the fill ends at x 50.
		canvas.drawRect(0, 0, width * share, height, paint);
		bar.setImageBitmap(bitmap);

		if (mode == DisplayMode.MODE_PERCENT) {
			// The unit follows the number directly: 25 and "%" give "25%".
			label.setText(Math.round(share * 100) + unit);
		} else if (showLabels && labels != null) {
			// The rest is max - value without clamping, so it goes negative when value exceeds
			// max.
			label.setText(labels[0] + ": " + value + " " + unit + "   " + labels[1] + ": " + (max - value) + " " + unit);
		} else {
			label.setText(value + " / " + max + " " + unit);
		}
		label.setTextColor(textColors[0]);
	}
}

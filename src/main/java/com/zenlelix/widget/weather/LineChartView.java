/*
 * Draws a chart of daily highs and lows. setTemperatures stores the two arrays and setUnit the
 * label suffix, and each asks for a redraw. onDraw scales every value between the overall minimum
 * and maximum into the height left after the text margins. It puts one point per day at the centre
 * of equal columns and joins each day to the one before.
 */
package com.zenlelix.widget.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The coming days' highs and lows as two lines, one point a day, each point with its
 * temperature.
 */
public class LineChartView extends View {

	private final Paint highPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint lowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	String unit = "";
	int[] lows = new int[0];
	int[] highs = new int[0];

	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		highPaint.setColor(Color.rgb(0xFF, 0xA7, 0x26));
		highPaint.setStrokeWidth(2 * density);
		lowPaint.setColor(Color.rgb(0x4F, 0xC3, 0xF7));
		lowPaint.setStrokeWidth(2 * density);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(12 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setUnit(String unit) {
		this.unit = unit;
		invalidate();
	}

	public void setTemperatures(int[] lows, int[] highs) {
		this.lows = lows;
		this.highs = highs;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Arrays of different lengths are cut to the shorter; an empty pair draws nothing.
		int days = Math.min(lows.length, highs.length);
		if (days == 0) {
			return;
		}
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		for (int i = 0; i < days; i++) {
			min = Math.min(min, Math.min(lows[i], highs[i]));
			max = Math.max(max, Math.max(lows[i], highs[i]));
		}
		float text = textPaint.getTextSize();
		// Two text heights of room are kept above and below the chart for the labels.
		float top = text * 2, bottom = getHeight() - text * 2;
		// Example: values from 10 to 20 with 200 pixels between top and bottom give 20 pixels per
		// degree. When all values are equal, the divisor 1 keeps the step finite and every point
		// sits on bottom.
		float step = (bottom - top) / Math.max(1, max - min);
		float column = getWidth() / (float) days;
		for (int i = 0; i < days; i++) {
			// Example: width 500 and 5 days give 100-pixel columns with points at x = 50, 150, 250
			// and so on.
			float x = column * i + column / 2;
			float high = bottom - (highs[i] - min) * step, low = bottom - (lows[i] - min) * step;
			if (i > 0) {
				// The previous day's point lies one column to the left, so each line is drawn back
				// to it.
				float px = x - column;
				canvas.drawLine(px, bottom - (highs[i - 1] - min) * step, x, high, highPaint);
				canvas.drawLine(px, bottom - (lows[i - 1] - min) * step, x, low, lowPaint);
			}
			canvas.drawCircle(x, high, highPaint.getStrokeWidth() * 2, highPaint);
			canvas.drawCircle(x, low, lowPaint.getStrokeWidth() * 2, lowPaint);
			// High labels sit above their point and low labels below it.
			canvas.drawText(highs[i] + unit, x, high - text / 2, textPaint);
			canvas.drawText(lows[i] + unit, x, low + text * 3 / 2, textPaint);
		}
	}
}

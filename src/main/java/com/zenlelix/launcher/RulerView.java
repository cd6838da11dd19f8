/*
 * Draws '#' and A to Z in 27 equal slots down its height, lighting the range set by setRange, and
 * reports the letter under the finger to its RulerListener on each down or move.
 */
package com.zenlelix.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A-Z index beside the drawer's list: a touch on a letter selects it; the letters of the rows
 * in view are lit.
 */
public class RulerView extends View {
    static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public interface RulerListener {
        void onLetterSelected(String letter);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RulerListener listener;
    private int rangeStart = -1;
    private int rangeEnd = -1;

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setListener(RulerListener listener) {
        this.listener = listener;
    }

    /** Lights the letters from the one that start begins with to the one that end begins with. */
    public void setRange(String start, String end) {
        rangeStart = indexOf(start);
        rangeEnd = indexOf(end);
        invalidate();
    }

    private static int indexOf(String text) {
        String t = text == null ? "" : text.trim().toUpperCase();
        // Null or blank text gives -1 and lights nothing; a first character not among the letters,
        // such as a digit, maps to '#'. Example: " apple" gives 'A', index 1.
        return t.isEmpty() ? -1 : Math.max(0, LETTERS.indexOf(t.charAt(0)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float slot = (float) getHeight() / LETTERS.length();
        for (int i = 0; i < LETTERS.length(); i++) {
            // When end is unset or before start, only the start letter is lit.
            boolean lit = rangeStart >= 0 && i >= rangeStart && i <= Math.max(rangeStart, rangeEnd);
            paint.setColor(lit ? Color.WHITE : 0x99FFFFFF);
            paint.setFakeBoldText(lit);
            // The baseline sits at 0.8 of each slot so the glyph stays within it.
            canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, slot * (i + 0.8f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && listener != null && getHeight() > 0) {
            // Example: height 540 and y 100 give 100 * 27 / 540 = 5, the letter E; clamping maps
            // moves above or below the view to '#' or Z.
            int i = (int) (event.getY() * LETTERS.length() / getHeight());
            i = Math.max(0, Math.min(i, LETTERS.length() - 1));
            listener.onLetterSelected(LETTERS.substring(i, i + 1));
        }
        // Consumes even when no listener is set, so later moves keep arriving.
        return true;
    }
}

/*
 * Draws an app icon with white text that flips a checked flag on each click and, while checked,
 * paints a green check mark near its top-right corner. The flag lives only in this view and is
 * read through isChecked.
 */
package com.zenlelix.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.Checkable;

/**
 * An icon of the add-apps picker that a tap ticks and unticks; a ticked one shows a check mark.
 */
public class CheckableAppIcon extends AppIconView implements Checkable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;

    public CheckableAppIcon(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        // The stroke is 3 dp, so the mark has the same physical thickness at any screen density.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public boolean performClick() {
        // The flag flips before super.performClick, so click listeners already see the new state.
        toggle();
        return super.performClick();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // This forces a redraw, so the mark appears or disappears at once.
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (checked) {
            float s = getResources().getDisplayMetrics().density;
            // With density 2 and width 100: x=60, y=8; the strokes run (60,24)→(70,34)→(90,8).
            float x = getWidth() - 20 * s;
            float y = 4 * s;
            paint.setColor(Color.rgb(0x4C, 0xAF, 0x50));
            canvas.drawLine(x, y + 8 * s, x + 5 * s, y + 13 * s, paint);
            canvas.drawLine(x + 5 * s, y + 13 * s, x + 15 * s, y, paint);
        }
    }
}

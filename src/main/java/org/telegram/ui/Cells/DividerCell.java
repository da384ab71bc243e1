/*
 * Draws a single 1px horizontal line in the theme's divider colour. The view's height is fixed to
 * the top and bottom padding plus that one pixel.
 */
package org.telegram.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;

/**
 * A 1px divider line inside the view's padding (8dp above and below by default).
 */
public class DividerCell extends View {
    private final Paint paint = new Paint();

    public DividerCell(Context context) {
        super(context);
        paint.setColor(Theme.getColor("divider"));
        setPadding(0, AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height ignores heightMeasureSpec: with the default padding it is 16dp + 1px, which
        // is 33px at density 2. The width is whatever the parent offers.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), getPaddingTop() + getPaddingBottom() + 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The line sits on the first row below the top padding and stays inside the left and right
        // padding, so a caller can indent it with setPadding.
        canvas.drawRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getPaddingTop() + 1, paint);
    }
}

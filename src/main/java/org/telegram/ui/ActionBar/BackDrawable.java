/*
 * Draws a back arrow as three 2dp round-capped strokes that meet at one tip. The colour is the
 * theme's action bar icon colour unless setColor or a colour filter changes it. draw uses only the
 * centre of the bounds, so the arrow keeps its size in larger bounds and reaches past bounds
 * smaller than 14dp.
 */
package org.telegram.ui.ActionBar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import org.telegram.messenger.AndroidUtilities;

/**
 * A back arrow drawn with three lines, centred in its bounds (24dp square by default).
 */
public class BackDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** @param close every caller passes false: the arrow is drawn */
    public BackDrawable(boolean close) {
        paint.setColor(Theme.getColor("actionBarDefaultIcon"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(AndroidUtilities.dp(2));
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        float cx = getBounds().exactCenterX();
        float cy = getBounds().exactCenterY();
        // d is the 7dp half-length. The shaft runs from (cx-7dp, cy) to (cx+7dp, cy), and the two
        // head strokes go from that left tip to 7dp right and 7dp up or down, which gives
        // 45-degree arms.
        float d = AndroidUtilities.dp(7);
        canvas.drawLine(cx - d, cy, cx + d, cy, paint);
        canvas.drawLine(cx - d, cy, cx, cy - d, paint);
        canvas.drawLine(cx - d, cy, cx, cy + d, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return AndroidUtilities.dp(24);
    }

    @Override
    public int getIntrinsicHeight() {
        return AndroidUtilities.dp(24);
    }
}

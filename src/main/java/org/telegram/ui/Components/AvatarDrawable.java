/*
 * Draws a fallback avatar: a filled rectangle in one of seven colours with up to two upper-case
 * initials centred on it. Both public setInfo overloads reduce their object to an id and two name
 * parts. The private setInfo then derives the colour and initials and requests a redraw. The
 * drawable fills its bounds as a rectangle, so a round avatar depends on the caller clipping, as
 * BackupImageView does.
 */
package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.tgnet.TLRPC;

/**
 * A user's or chat's initials in white on a colour chosen from its id, filling the bounds.
 */
public class AvatarDrawable extends Drawable {
    /**
     * Indexed by id modulo the array length, so the same id always gets the same entry.
     */
    private static final int[] COLORS = {0xffe56555, 0xfff28c48, 0xff8e85ee, 0xff76c84d, 0xff5fbed5, 0xff549cdd, 0xfff2749a};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String initials = "";
    private int textSize = AndroidUtilities.dp(18);
    private boolean smallSize;

    public AvatarDrawable() {
        paint.setColor(COLORS[0]);
        textPaint.setColor(Color.WHITE);
    }

    /** First letters of the first and last name. */
    public void setInfo(TLRPC.User user) {
        if (user != null) {
            setInfo(user.id, user.first_name, user.last_name);
        }
    }

    /** First letters of the title's first two words. */
    public void setInfo(TLRPC.Chat chat) {
        if (chat != null) {
            String title = chat.title != null ? chat.title.trim() : "";
            int space = title.indexOf(' ');
            // Example: the title "Book Club" splits at index 4 into "Book" and " Club", and
            // firstLetter trims the second part, giving "BC". A title without a space gives one
            // letter.
            setInfo(chat.id, space > 0 ? title.substring(0, space) : title, space > 0 ? title.substring(space) : null);
        }
    }

    private void setInfo(int id, String first, String last) {
        // Taking abs after the modulo keeps negative ids in range: id -9 gives -9 % 7 = -2, so
        // index 2; id 10 gives index 3.
        paint.setColor(COLORS[Math.abs(id % COLORS.length)]);
        initials = (firstLetter(first) + firstLetter(last)).toUpperCase();
        invalidateSelf();
    }

    private static String firstLetter(String text) {
        // A null or blank part adds nothing, so the initials can be one letter or empty.
        if (text == null || (text = text.trim()).isEmpty()) {
            return "";
        }
        // Takes a whole code point, so a character outside the basic plane is never split into
        // half a surrogate pair.
        return text.substring(0, Character.charCount(text.codePointAt(0)));
    }

    /** Text size in px. */
    public void setTextSize(int size) {
        textSize = size;
        invalidateSelf();
    }

    /** A small avatar draws its initials at three quarters of the text size. */
    public void setSmallSize(boolean value) {
        smallSize = value;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.drawRect(bounds, paint);
        textPaint.setTextSize(smallSize ? textSize * 0.75f : textSize);
        // x is the centre minus half the measured width; y is the baseline that puts the midpoint
        // of ascent (negative) and descent on the vertical centre.
        float x = bounds.exactCenterX() - textPaint.measureText(initials) / 2;
        float y = bounds.exactCenterY() - (textPaint.ascent() + textPaint.descent()) / 2;
        canvas.drawText(initials, x, y, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the background takes the filter; the initials keep their colour.
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

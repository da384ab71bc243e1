/*
 * Builds a fixed-height settings row from two single-line TextViews sharing one frame: the text at
 * the start and a value at the end, hidden until setTextAndValue passes one. setTextAndValue is
 * the only setter that sets both content and divider. It turns drawing on or off and requests
 * layout, so the divider's extra pixel appears in both the measured height and onDraw.
 */
package org.telegram.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

/**
 * A 50dp row: text at the start, an optional value at the end, and an optional divider at the
 * bottom.
 */
public class TextCell extends FrameLayout {
    private final TextView textView;
    private final TextView valueTextView;
    private final Paint dividerPaint = new Paint();
    private boolean needDivider;

    public TextCell(Context context) {
        super(context);
        textView = createText(context, Gravity.START | Gravity.CENTER_VERTICAL);
        valueTextView = createText(context, Gravity.END | Gravity.CENTER_VERTICAL);
        valueTextView.setVisibility(GONE);
        dividerPaint.setColor(Theme.getColor("divider"));
        setColors(Theme.key_windowBackgroundWhiteGrayIcon, Theme.key_windowBackgroundWhiteBlackText);
    }

    private TextView createText(Context context, int gravity) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        view.setMaxLines(1);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setGravity(gravity);
        // Both views get 21dp margins on each side and fill the height, so their centred gravity
        // places the text in the middle vertically.
        addView(view, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, gravity, 21, 0, 21, 0));
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to exactly 50dp, plus 1px when a divider is shown, so the divider
        // gets its own pixel below the content. The parent's height spec is discarded.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(50) + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    /** @param iconKey colour of the value text; textKey colour of the text */
    public void setColors(String iconKey, String textKey) {
        valueTextView.setTextColor(Theme.getColor(iconKey));
        textView.setTextColor(Theme.getColor(textKey));
    }

    public void setText(String text, boolean divider) {
        setTextAndValue(text, null, divider);
    }

    public void setTextAndValue(String text, String value, boolean divider) {
        textView.setText(text);
        valueTextView.setText(value);
        valueTextView.setVisibility(value == null ? GONE : VISIBLE);
        needDivider = divider;
        // A FrameLayout skips onDraw while willNotDraw is true, so drawing is turned on only when
        // a divider is needed. requestLayout then applies the 1px change in height.
        setWillNotDraw(!divider);
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // The divider fills the last pixel row, the one onMeasure added, from 20dp in to the
            // right edge.
            canvas.drawRect(AndroidUtilities.dp(20), getHeight() - 1, getWidth(), getHeight(), dividerPaint);
        }
    }
}

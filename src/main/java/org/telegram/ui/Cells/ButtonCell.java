/*
 * A full-width button row: a frame layout holding one centred, medium-weight white TextView on a
 * rounded, accent-coloured selector background, inset by a side padding and an optional top
 * margin. The height field holds the target cell height in dp. The constructor and setHeight turn
 * it into the text view's minimum height, and onMeasure forces the full width while letting the
 * height follow the content. The row also reports itself to accessibility as a heading.
 */
package org.telegram.ui.Cells;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

public class ButtonCell extends FrameLayout {

    private TextView textView;
    /**
     * Target cell height in dp, top margin included; 42 unless the constructor or setHeight
     * changes it.
     */
    private int height = 42;

    public ButtonCell(Context context) {
        this(context, Theme.key_windowBackgroundWhiteBlueHeader, 21, 0);
    }

    public ButtonCell(Context context, String key, int padding, int topMargin) {
        super(context);

        // Example: topMargin 8 makes height 50, while the min height below gets 50 - 8 = 42 dp, so
        // the margin sits above a 42 dp button.
        height += topMargin;
        textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        textView.setGravity(Gravity.CENTER);
        textView.setMinHeight(AndroidUtilities.dp(height - topMargin));
        textView.setTextColor(Color.WHITE);
        // The key is only stored as the view's tag; the text colour is fixed white and is not read
        // from it.
        textView.setTag(key);

        textView.setBackgroundDrawable(Theme.createSimpleSelectorRoundRectDrawable(AndroidUtilities.dp(4), Theme.getActiveTheme().getAccent(false).accentColor, Theme.getColor(Theme.key_windowBackgroundWhiteGreenText)));

        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER, padding, topMargin, padding, 0));
        setBackgroundColor(Color.TRANSPARENT);
        ViewCompat.setAccessibilityHeading(this, true);
    }

    public void setHeight(int value) {
        height = value;
        // value is converted to pixels first, then the top margin stored in the text view's frame
        // layout params is subtracted from it.
        textView.setMinHeight(AndroidUtilities.dp(value) - ((LayoutParams) textView.getLayoutParams()).topMargin);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is forced to exactly the offered size, and height is measured unspecified, so the
        // cell takes the text view's min height plus its margin whatever height the parent offers.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public TextView getTextView() {
        return textView;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Collection item info with a heading flag needs KitKat; the row and column position a
        // list already supplied is copied into a new info with heading set to true, and nothing is
        // added when there is none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AccessibilityNodeInfo.CollectionItemInfo collection = info.getCollectionItemInfo();
            if (collection != null) {
                info.setCollectionItemInfo(AccessibilityNodeInfo.CollectionItemInfo.obtain(collection.getRowIndex(), collection.getRowSpan(), collection.getColumnIndex(), collection.getColumnSpan(), true));
            }
        }
    }
}

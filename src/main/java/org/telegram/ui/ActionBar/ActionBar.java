/*
 * A fixed-height toolbar with a back button at the start, a single-line title after it, and a menu
 * at the end that is made on demand. Back clicks and menu item clicks go through onItemClick to
 * one listener, with -1 reserved for back, so menu items must not use -1 as an id. The title's
 * left margin follows the back button's visibility, so the two never overlap.
 */
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.Components.LayoutHelper;

/**
 * A 56dp bar with a back button (shown only while it has a drawable), a title and an optional
 * menu at the end. Clicks go to the ActionBarMenuOnItemClick: -1 for the back button, else the
 * menu item's id.
 */
public class ActionBar extends FrameLayout {
    private final ImageView backButtonImageView;
    private final TextView titleTextView;
    private ActionBarMenu menu;
    private ActionBarMenuOnItemClick actionBarMenuOnItemClick;

    public ActionBar(Context context) {
        super(context);
        // The background and title colors are read from Theme once, here. Only setTitleColor
        // changes the title color later.
        setBackgroundColor(Theme.getColor(Theme.key_actionBarDefault));

        backButtonImageView = new ImageView(context);
        backButtonImageView.setScaleType(ImageView.ScaleType.CENTER);
        backButtonImageView.setVisibility(GONE);
        // Reported as id -1 to the listener.
        backButtonImageView.setOnClickListener(v -> onItemClick(-1));
        // 54dp wide and 56dp high. The 64dp title margin used with a back button leaves a 10dp gap
        // after it.
        addView(backButtonImageView, LayoutHelper.createFrame(54, 56, Gravity.START | Gravity.TOP));

        titleTextView = new TextView(context);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
        titleTextView.setTextColor(Theme.getColor("actionBarDefaultTitle"));
        titleTextView.setSingleLine(true);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setGravity(Gravity.CENTER_VERTICAL);
        // 16dp on each side while there is no back button. A long title is cut with an ellipsis at
        // the end.
        addView(titleTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 56, Gravity.START | Gravity.TOP, 16, 0, 16, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always forced to exactly 56dp, whatever the parent offers. The width is
        // measured as given.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(56), MeasureSpec.EXACTLY));
    }

    /** Shows the back button with this drawable, or hides it for null. */
    public void setBackButtonDrawable(Drawable drawable) {
        backButtonImageView.setImageDrawable(drawable);
        backButtonImageView.setVisibility(drawable == null ? GONE : VISIBLE);
        ((LayoutParams) titleTextView.getLayoutParams()).leftMargin = AndroidUtilities.dp(drawable == null ? 16 : 64);
        // A layout param changed in place only takes effect after a new layout.
        titleTextView.requestLayout();
    }

    public void setTitle(CharSequence title) {
        titleTextView.setText(title);
    }

    public void setTitleColor(int color) {
        titleTextView.setTextColor(color);
    }

    /** A bar that casts shadows is raised 2dp above the content. */
    public void setCastShadows(boolean value) {
        // An elevation of 0 removes the raise.
        setElevation(value ? AndroidUtilities.dp(2) : 0);
    }

    public void setActionBarMenuOnItemClick(ActionBarMenuOnItemClick listener) {
        actionBarMenuOnItemClick = listener;
    }

    /** The bar's menu at its end, created on the first call. */
    public ActionBarMenu createMenu() {
        // Later calls return the same menu, so items added earlier are kept.
        if (menu == null) {
            menu = new ActionBarMenu(getContext(), this);
            // Added after the title, so FrameLayout draws it on top where the two overlap.
            addView(menu, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.END | Gravity.TOP));
        }
        return menu;
    }

    /**
     * Package-private: the back button calls it with -1, and ActionBarMenu, which is handed this
     * bar, is in the same package.
     */
    void onItemClick(int id) {
        // Clicks that come before a listener is set are dropped.
        if (actionBarMenuOnItemClick != null) {
            actionBarMenuOnItemClick.onItemClick(id);
        }
    }

    /** Receives the clicks of the back button (id -1) and of the menu items (their ids). */
    public static class ActionBarMenuOnItemClick {
        /**
         * Does nothing by default. Subclass it and override this method.
         */
        public void onItemClick(int id) {
        }
    }
}

/*
 * Holds a fixed map from colour keys to ARGB values, filled once in a static block, plus factories
 * for drawables built from those colours or from colours the caller passes. Everything else reads
 * colours through getColor, so an unknown or misspelt key gives the fallback instead of failing.
 * The accent comes from one shared ThemeAccent reached through getActiveTheme. The edit-text line
 * reads it when the drawable is created, so a later change to accentColor affects only drawables
 * made afterwards. Every factory returns a new drawable.
 */
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.Gravity;

import java.util.HashMap;

import org.telegram.messenger.AndroidUtilities;

/**
 * The app's one light theme: a colour for each key (key_X equals "X") and the shared drawables.
 */
public class Theme {
    public static final String key_actionBarDefault = "actionBarDefault";
    public static final String key_avatar_backgroundActionBarBlue = "avatar_backgroundActionBarBlue";
    public static final String key_dialogGrayLine = "dialogGrayLine";
    public static final String key_dialogTextBlue2 = "dialogTextBlue2";
    public static final String key_dialogTextGray2 = "dialogTextGray2";
    public static final String key_windowBackgroundGray = "windowBackgroundGray";
    public static final String key_windowBackgroundWhite = "windowBackgroundWhite";
    public static final String key_windowBackgroundWhiteBlackText = "windowBackgroundWhiteBlackText";
    public static final String key_windowBackgroundWhiteBlueHeader = "windowBackgroundWhiteBlueHeader";
    public static final String key_windowBackgroundWhiteGrayIcon = "windowBackgroundWhiteGrayIcon";
    public static final String key_windowBackgroundWhiteGrayLine = "windowBackgroundWhiteGrayLine";
    public static final String key_windowBackgroundWhiteGrayText = "windowBackgroundWhiteGrayText";
    public static final String key_windowBackgroundWhiteGreenText = "windowBackgroundWhiteGreenText";
    public static final String key_windowBackgroundWhiteHintText = "windowBackgroundWhiteHintText";

    /**
     * Only the static block writes to this map. Keys it does not add are absent, and getColor
     * turns them into opaque black.
     */
    private static final HashMap<String, Integer> colors = new HashMap<>();
    /**
     * One shared instance for the whole process; AlertDialog's buttons and the focused edit line
     * both read its accent.
     */
    private static final ThemeInfo activeTheme = new ThemeInfo();

    static {
        colors.put(key_actionBarDefault, 0xff527da3);
        colors.put("actionBarDefaultTitle", 0xffffffff);
        colors.put("actionBarDefaultIcon", 0xffffffff);
        colors.put(key_avatar_backgroundActionBarBlue, 0xff598fba);
        colors.put(key_dialogGrayLine, 0xffd2d2d2);
        colors.put(key_dialogTextBlue2, 0xff3a8ccf);
        colors.put(key_dialogTextGray2, 0xff757575);
        colors.put(key_windowBackgroundGray, 0xfff0f0f0);
        colors.put(key_windowBackgroundWhite, 0xffffffff);
        colors.put(key_windowBackgroundWhiteBlackText, 0xff222222);
        colors.put(key_windowBackgroundWhiteBlueHeader, 0xff3e88f7);
        colors.put(key_windowBackgroundWhiteGrayIcon, 0xff8a8a8a);
        colors.put(key_windowBackgroundWhiteGrayLine, 0xffdbdbdb);
        colors.put(key_windowBackgroundWhiteGrayText, 0xff8a8a8a);
        colors.put(key_windowBackgroundWhiteGreenText, 0xff26972c);
        colors.put(key_windowBackgroundWhiteHintText, 0xffa8a8a8);
        colors.put("divider", 0xffd9d9d9);
    }

    /** The key's colour; opaque black for a key the theme does not know. */
    public static int getColor(String key) {
        Integer color = colors.get(key);
        return color != null ? color : 0xff000000;
    }

    public static ThemeInfo getActiveTheme() {
        return activeTheme;
    }

    /** A line along the bottom edge: grey, and the accent colour while focused. */
    public static Drawable createEditTextDrawable(Context context, boolean alert) {
        StateListDrawable drawable = new StateListDrawable();
        // A StateListDrawable uses the first entry that matches, and the wildcard matches every
        // state, so focused must be added first or the wildcard would hide it. Focused gives a 2dp
        // accent line; any other state gives a 1dp grey line, using the dialog grey when alert is
        // true.
        drawable.addState(new int[]{android.R.attr.state_focused}, bottomLine(activeTheme.accent.accentColor, AndroidUtilities.dp(2)));
        drawable.addState(StateSet.WILD_CARD, bottomLine(getColor(alert ? key_dialogGrayLine : key_windowBackgroundWhiteGrayLine), AndroidUtilities.dp(1)));
        return drawable;
    }

    /**
     * Wraps a solid fill in a LayerDrawable so that the fill is pinned to the bottom edge, spans
     * the full width and is exactly height px tall, whatever the view's height.
     */
    private static Drawable bottomLine(int color, int height) {
        GradientDrawable line = new GradientDrawable();
        line.setColor(color);
        LayerDrawable layer = new LayerDrawable(new Drawable[]{line});
        layer.setLayerGravity(0, Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        layer.setLayerHeight(0, height);
        return layer;
    }

    /** A filled round rect in defaultColor, in pressedColor while pressed or selected. */
    public static Drawable createSimpleSelectorRoundRectDrawable(int rad, int defaultColor, int pressedColor) {
        return selector(roundRect(rad, pressedColor, false), roundRect(rad, defaultColor, false));
    }

    /** A 1dp round-rect outline in defaultColor, in pressedColor while pressed or focused. */
    public static Drawable createSimpleSelectorRoundRectStrokeDrawable(int rad, int defaultColor, int pressedColor) {
        return selector(roundRect(rad, pressedColor, true), roundRect(rad, defaultColor, true));
    }

    private static Drawable selector(Drawable pressed, Drawable normal) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        // Pressed, selected and focused all map to the same pressed drawable in both selector
        // factories. The wildcard entry, added last, catches every other state.
        drawable.addState(new int[]{android.R.attr.state_selected}, pressed);
        drawable.addState(new int[]{android.R.attr.state_focused}, pressed);
        drawable.addState(StateSet.WILD_CARD, normal);
        return drawable;
    }

    private static GradientDrawable roundRect(int rad, int color, boolean stroke) {
        GradientDrawable drawable = new GradientDrawable();
        // rad is taken as pixels, so callers pass an already converted value such as
        // AndroidUtilities.dp(4). With stroke the shape is hollow with a 1dp outline; otherwise it
        // is filled.
        drawable.setCornerRadius(rad);
        if (stroke) {
            drawable.setStroke(AndroidUtilities.dp(1), color);
        } else {
            drawable.setColor(color);
        }
        return drawable;
    }

    /** @param radii x/y pairs for the top-left, top-right, bottom-right and bottom-left corners, in px */
    public static Drawable createRoundRectDrawable(float[] radii, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadii(radii);
        drawable.setColor(color);
        return drawable;
    }

    public static Drawable createRoundRectDrawable(int rad, int color) {
        return roundRect(rad, color, false);
    }

    public static class ThemeInfo {
        private final ThemeAccent accent = new ThemeAccent();

        public ThemeAccent getAccent(boolean createNew) {
            return accent;
        }
    }

    public static class ThemeAccent {
        /**
         * Public and mutable. The default equals the value mapped to
         * windowBackgroundWhiteBlueHeader.
         */
        public int accentColor = 0xff3e88f7;
    }
}

/*
 * Builds two TextCell rows, one per language code, and marks the current language with a check
 * mark. A tap calls LocaleController.setLanguage, rebuilds every fragment view in the parent
 * layout so open screens pick up the new strings, and then closes this screen.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import chat.zhifeiji.R;

import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.TextCell;
import org.telegram.ui.Components.LayoutHelper;

/**
 * English or Simplified Chinese; a tap applies and saves the choice and closes the screen.
 */
public class LanguageSelectActivity extends BaseFragment {

    @Override
    public View createView(Context context) {
        actionBar.setTitle(LocaleController.getString("Language", R.string.Language));
        actionBar.setBackButtonDrawable(new BackDrawable(false));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
        fragmentView = layout;
        // Only the first row gets a divider, so no line is drawn under the last row.
        addRow(layout, LocaleController.getString("English", R.string.English), "en", true);
        addRow(layout, LocaleController.getString("SimplifiedChinese", R.string.SimplifiedChinese), "zh", false);
        return fragmentView;
    }

    private void addRow(LinearLayout layout, String name, String code, boolean divider) {
        TextCell cell = new TextCell(layout.getContext());
        cell.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        cell.setColors(Theme.key_windowBackgroundWhiteGrayIcon, Theme.key_windowBackgroundWhiteBlackText);
        // The code is compared exactly with getCurrentLanguage; when that returns "zh", only the
        // second row shows the mark, and any other value marks neither row.
        cell.setTextAndValue(name, code.equals(LocaleController.getCurrentLanguage()) ? "✓" : "", divider);
        cell.setOnClickListener(v -> {
            LocaleController.setLanguage(code);
            // setLanguage runs first so the rebuilt views read strings in the new language; the
            // rebuild comes before finishFragment so the screens beneath are already redrawn when
            // this one closes.
            parentLayout.rebuildAllFragmentViews();
            finishFragment();
        });
        layout.addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
    }
}

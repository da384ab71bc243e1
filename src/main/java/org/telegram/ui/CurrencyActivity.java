/*
 * Builds a fixed settings menu in which every row opens another screen when tapped. The layout is
 * a vertical column of six TextCells inside a scroll view. A 14dp top margin on the language and
 * FAQ rows splits the column into three pairs: notifications and privacy, language and cache, FAQ
 * and about. The fragment holds no state of its own: createView builds everything each time it
 * runs.
 */
package org.telegram.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import chat.zhifeiji.R;

import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.TextCell;
import org.telegram.ui.Components.LayoutHelper;

public class CurrencyActivity extends  BaseFragment {

    @Override
    public View createView(Context context) {
        actionBar.setTitle(LocaleController.getString("CurrencySetting", R.string.CurrencySetting));
        actionBar.setBackButtonDrawable(new BackDrawable(false));
        // The back arrow (menu id -1) closes the fragment. No other menu items are set up.
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        ScrollView scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(Color.parseColor("#fff1f1f1"));
        scrollView.setBackgroundColor(Theme.getColor("windowBackgroundGray"));
        fragmentView = scrollView;
        // A ScrollView can host only one direct child, so all rows go into this vertical
        // LinearLayout.
        LinearLayout contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(contentView);
        // Every row gets the same white background, icon and text color keys, and tag before it is
        // added and given its text.
        TextCell notificationItem = new TextCell(context);
        notificationItem.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        notificationItem.setColors("windowBackgroundWhiteGrayIcon", "windowBackgroundWhiteBlackText");
        notificationItem.setTag("windowBackgroundWhiteBlackText");
        contentView.addView(notificationItem);
        notificationItem.setText(LocaleController.getString("NotificationsAndSounds", R.string.NotificationsAndSounds), true);
        // Opens the notification and sound settings.
        notificationItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentFragment(new NotificationsSettingsActivity());
            }
        });

        TextCell privateSecureItem = new TextCell(context);
        privateSecureItem.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        privateSecureItem.setColors("windowBackgroundWhiteGrayIcon", "windowBackgroundWhiteBlackText");
        privateSecureItem.setTag("windowBackgroundWhiteBlackText");
        contentView.addView(privateSecureItem);
        // Last row of the first pair, so its text is set with false where the first row in each
        // pair uses true.
        privateSecureItem.setText(LocaleController.getString("PrivacySettings", R.string.PrivacySettings), false);
        privateSecureItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the privacy settings.
                presentFragment(new PrivacySettingsActivity());
            }
        });

        TextCell languageItem = new TextCell(context);
        languageItem.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        languageItem.setColors("windowBackgroundWhiteGrayIcon", "windowBackgroundWhiteBlackText");
        languageItem.setTag("windowBackgroundWhiteBlackText");
        // Adds a 14dp top margin, which starts the second pair.
        contentView.addView(languageItem, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.START, 0, 14, 0, 0));
        // Shows the current language's localized name as the row's value next to its label.
        languageItem.setTextAndValue(LocaleController.getString("Language", R.string.Language), LocaleController.getString("LanguageName", R.string.LanguageName), true);
        languageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the language picker.
                presentFragment(new LanguageSelectActivity());
            }
        });

        TextCell cacheItem = new TextCell(context);
        cacheItem.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        cacheItem.setColors("windowBackgroundWhiteGrayIcon", "windowBackgroundWhiteBlackText");
        cacheItem.setTag("windowBackgroundWhiteBlackText");
        contentView.addView(cacheItem);
        cacheItem.setText(LocaleController.getString("ClearCache", R.string.ClearCache), false);
        cacheItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the cache controls.
                presentFragment(new CacheControlActivity());
            }
        });
        TextCell faqItem = new TextCell(context);
        faqItem.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        faqItem.setColors("windowBackgroundWhiteGrayIcon", "windowBackgroundWhiteBlackText");
        faqItem.setTag("windowBackgroundWhiteBlackText");
        // Uses the float overload of createLinear for the same 14dp top gap, which starts the
        // third pair.
        contentView.addView(faqItem, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0.0F, 14.0F, 0.0F, 0.0F));
        faqItem.setText(LocaleController.getString("Faq", R.string.Faq), true);
        faqItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a web view titled with the localized "Faq" string and pointed at a fixed
                // help page address.
                presentFragment(new WebviewActivity(LocaleController.getString("Faq", R.string.Faq), "http://www.help.example/question.html"));
            }
        });

        TextCell aboutItem = new TextCell(context);
        aboutItem.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        aboutItem.setColors("windowBackgroundWhiteGrayIcon", "windowBackgroundWhiteBlackText");
        aboutItem.setTag("windowBackgroundWhiteBlackText");
        contentView.addView(aboutItem);
        aboutItem.setText(LocaleController.getString("About", R.string.About), false);
        aboutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the about screen.
                presentFragment(new AboutActivity());
            }
        });
        // Returns the scroll view, which is also kept in fragmentView.
        return fragmentView;
    }
}

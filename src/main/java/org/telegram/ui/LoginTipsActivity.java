/*
 * Static help screen listing reasons a login can fail. A bold title with a question mark appended
 * is followed by four localized tips stacked vertically on a gray background. The back arrow is
 * the only action, and it closes the screen. Nothing is loaded or stored, and every string comes
 * from the locale resources.
 */
package org.telegram.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import chat.zhifeiji.R;

import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.SimpleTextView;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

public class LoginTipsActivity extends BaseFragment {

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonDrawable(new BackDrawable(false));
        actionBar.setCastShadows(false);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the id the back-arrow drawable reports, so only the back arrow closes the
                // screen.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // The vertical list is the fragment's whole view; each tip is added in display order with
        // fixed left and right margins of 16 dp.
        fragmentView = linearLayout;

        SimpleTextView tipsTitle = new SimpleTextView(context);
        tipsTitle.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        tipsTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tipsTitle.setTextSize(24);
        // The question mark is appended in code, so the localized title string is expected to end
        // without one.
        tipsTitle.setText(LocaleController.getString("LoginFailedTips", R.string.LoginFailedTips) + "?");
        linearLayout.addView(tipsTitle, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.START, 16, 32, 16, 0));

        SimpleTextView tip1 = new SimpleTextView(context);
        tip1.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        tip1.setTextSize(16);
        tip1.setText(LocaleController.getString("ConfirmUserId", R.string.ConfirmUserId));
        // The wider 52 dp top margin separates the title from the first tip; every later tip uses
        // 32 dp.
        linearLayout.addView(tip1, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.START, 16, 52, 16, 0));

        SimpleTextView tip2 = new SimpleTextView(context);
        tip2.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        tip2.setTextSize(16);
        tip2.setText(LocaleController.getString("ConfirmPasswordCorrect", R.string.ConfirmPasswordCorrect));
        linearLayout.addView(tip2, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.START, 16, 32, 16, 0));

        TextView tip3 = new TextView(context);
        tip3.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        tip3.setTextSize(16);
        tip3.setText(LocaleController.getString("ResetPasswordByPhone", R.string.ResetPasswordByPhone));
        linearLayout.addView(tip3, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.START, 16, 32, 16, 0));

        TextView tip4 = new TextView(context);
        tip4.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        tip4.setTextSize(16);
        tip4.setText(LocaleController.getString("LossAccount", R.string.LossAccount));
        linearLayout.addView(tip4, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.START, 16, 32, 16, 0));

        return fragmentView;
    }
}

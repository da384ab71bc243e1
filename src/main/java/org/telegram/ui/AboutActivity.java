/*
 * Builds a fixed About screen as one vertical column: the launcher icon, the localized app name,
 * the build version, a faint divider, two tappable rows that each open a web page, a spacer and a
 * gray footer text view. All of it is created in createView, which also makes the action bar close
 * this fragment on item id -1. The column is stored in fragmentView before its children are added
 * and is returned as the screen's root view.
 */
package org.telegram.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import chat.zhifeiji.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.BuildVars;
import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.TextCell;
import org.telegram.ui.Components.LayoutHelper;

public class AboutActivity extends BaseFragment {

    @Override
    public View createView(Context context) {
        actionBar.setTitle(LocaleController.getString("About", R.string.About));
        actionBar.setBackButtonDrawable(new BackDrawable(false));
        actionBar.setCastShadows(false);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only item id -1 is handled; any other menu id is ignored.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(Theme.getColor("windowBackgroundGray"));
        // The column becomes the fragment's root here, and the same reference is returned at the
        // end, so children added below land in the shown view.
        fragmentView = linearLayout;

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.mipmap.ic_launcher);
        // The icon is 72 by 72, centred horizontally, with a top margin of 50 and no other
        // margins.
        linearLayout.addView(imageView, LayoutHelper.createLinear(72,72, Gravity.CENTER_HORIZONTAL, 0,50,0,0));

        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        // The name uses the medium font file and 20 dip text so it stands out above the smaller
        // version line.
        tv.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        tv.setText(LocaleController.getString("AppName", R.string.AppName));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        linearLayout.addView(tv, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 20, 0, 0));

        tv = new TextView(context);
        tv.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        // The build version gets a "V " prefix, so a version string of 1.2 shows as "V 1.2".
        tv.setText(String.format("V %s", BuildVars.BUILD_VERSION_STRING));
        linearLayout.addView(tv, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 6,0,0));


        View view = new View(context);
        view.setBackgroundColor(Theme.getColor("divider"));
        // The alpha applies to the ColorDrawable made by setBackgroundColor; 127 of 255 draws the
        // divider colour at about half opacity.
        view.getBackground().setAlpha(127);
        // The divider is one unit tall and spans the width, with a left margin of 20 and a top
        // margin of 55.
        linearLayout.addView(view, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 1, 20f,55f,0f,0f));

        TextCell cell = new TextCell(context);
        cell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        cell.setColors("windowBackgroundWhiteGrayIcon","windowBackgroundWhiteBlackText");
        cell.setTag("windowBackgroundWhiteBlackText");
        cell.setText(LocaleController.getString("UserProtocol", R.string.UserProtocol), true);
        linearLayout.addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0f,0f,0f,0f));
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page opens as a new fragment with the localized row label as its title, so
                // going back returns to this screen.
                presentFragment(new WebviewActivity(LocaleController.getString("UserProtocol", R.string.UserProtocol), "http://www.app-site.example/user.html"));
            }
        });

        cell = new TextCell(context);
        cell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        cell.setColors("windowBackgroundWhiteGrayIcon","windowBackgroundWhiteBlackText");
        cell.setTag("windowBackgroundWhiteBlackText");
        cell.setText(LocaleController.getString("PrivacyPolicy", R.string.PrivacyPolicy), true);
        // This row has no margins, so it sits directly below the first row.
        linearLayout.addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentFragment(new WebviewActivity(LocaleController.getString("PrivacyPolicy", R.string.PrivacyPolicy), "http://www.app-site.example/privacy.html"));
            }
        });

        View empty = new View(context);
        // The empty 50-high view only adds vertical space between the rows and the footer.
        linearLayout.addView(empty, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, 50));

        tv = new TextView(context);
        tv.setTextColor(Color.GRAY);
        // The one-argument setTextSize uses scaled pixels, unlike the explicit dip unit used for
        // the app name.
        tv.setTextSize(14);
        tv.setGravity(Gravity.CENTER);


        linearLayout.addView(tv, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));

        return fragmentView;
    }

}

/*
 * A horizontal row of four equal-width menu entries, each a vertical column holding an icon, a
 * small red count badge pinned to the icon's top corner, and a label beneath. The columns are
 * added as direct children in the order of the ids array, which lets setOnClickListener reach them
 * by position and setValue reach badges by the same index. The entry at index 2 is built but
 * hidden. refresh re-reads the theme colours for icons and labels after a theme change.
 */
package org.telegram.ui.Cells;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chat.zhifeiji.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.SimpleTextView;
import org.telegram.ui.ActionBar.Theme;

public class MenuCell extends LinearLayout {
    /**
     * Parallel arrays indexed like ids; their fixed size 4 must match ids.length, or the loops run
     * past their end.
     */
    private SimpleTextView[] textViews= new SimpleTextView[4];
    private TextView[] valueTextViews= new TextView[4];
    private ImageView[] imageViews= new ImageView[4];

    /**
     * One icon per entry; its length drives every loop in the class, including the listener array
     * that setOnClickListener expects.
     */
    private static final int[] ids= {
            R.mipmap.ic_add_contact,R.mipmap.ic_group_chat,
            R.mipmap.ic_document,R.mipmap.ic_invite_contact
    };

    public MenuCell(Context context) {
        super(context);
        int padding = AndroidUtilities.dp(10);
        setPadding(padding,0,padding,0);
        for (int i = 0; i < ids.length; i++) {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setGravity(Gravity.CENTER);
            // Clipping is turned off here and on the RelativeLayout so the badge's negative
            // margins can draw outside the icon's bounds.
            linearLayout.setClipChildren(false);
            // Width 0 with weight 1 splits the row evenly among the visible columns; each column
            // is 100 dp tall.
            addView(linearLayout,new LinearLayout.LayoutParams(0,AndroidUtilities.dp(100),1.0f));

            RelativeLayout relativeLayout= new RelativeLayout(context);
            relativeLayout.setClipChildren(false);
            linearLayout.addView(relativeLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            // A generated id is needed because the badge's RelativeLayout rules align to this icon
            // by id.
            int imgId = View.generateViewId();
            imageViews[i] = new ImageView(context);
            imageViews[i].setId(imgId);
            imageViews[i].setScaleType(ImageView.ScaleType.CENTER);
            // MULTIPLY tints the icon with the theme's gray icon colour; refresh applies it again
            // with the current theme.
            imageViews[i].setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_windowBackgroundWhiteGrayIcon), PorterDuff.Mode.MULTIPLY));
            imageViews[i].setImageResource(ids[i]);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            relativeLayout.addView(imageViews[i],layoutParams);

            int size = AndroidUtilities.dp(16);
            valueTextViews[i] = new TextView(context);
            valueTextViews[i].setTextColor(Color.WHITE);
            valueTextViews[i].setTextSize(12);
            valueTextViews[i].setGravity(Gravity.CENTER);
            valueTextViews[i].setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            // Placeholder text only; the badge stays invisible until setValue receives a positive
            // count.
            valueTextViews[i].setText(String.valueOf(i));
            valueTextViews[i].setVisibility(View.INVISIBLE);
            valueTextViews[i].setBackgroundResource(R.drawable.shape_red_point);
            RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(size, size);
            badgeParams.addRule(RelativeLayout.ALIGN_END, imgId);
            badgeParams.addRule(RelativeLayout.ALIGN_TOP, imgId);
            // Negative margins of half the 16 dp size move the badge up and outward by 8 dp, so it
            // straddles the icon's top corner.
            badgeParams.topMargin = badgeParams.rightMargin = -size/2;
            relativeLayout.addView(valueTextViews[i],badgeParams);

            textViews[i] = new SimpleTextView(context);
            textViews[i].setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
            textViews[i].setTextSize(16);
            textViews[i].setGravity(Gravity.CENTER);
            textViews[i].setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            // Placeholder label; all four labels get localized text after the loop.
            textViews[i].setText(""+i+i);
            linearLayout.addView(textViews[i]);

            // GONE takes the group column out of layout, so the other three share the width; its
            // views still exist and can still take a listener or badge value.
            if(i==2)
                linearLayout.setVisibility(View.GONE);
        }
        textViews[0].setText(LocaleController.getString("NewContacts",R.string.NewContacts));
        textViews[1].setText(LocaleController.getString("GroupChat",R.string.GroupChat));
        textViews[2].setText(LocaleController.getString("Group",R.string.Group));
        textViews[2].setVisibility(View.GONE);
        textViews[3].setText(LocaleController.getString("InviteContacts",R.string.InviteContacts));

        setFocusable(true);
    }

    /**
     * An overload taking an array, not an override of the single-listener View method; the array
     * needs at least ids.length entries, and entry i goes to column i, the hidden one included.
     */
    public void setOnClickListener(OnClickListener[] onClickListeners) {
        for (int i = 0; i < ids.length; i++) {
            getChildAt(i).setOnClickListener(onClickListeners[i]);
        }
    }

    /**
     * index must be 0 to 3. A count of zero or less hides the badge; for example value 3 shows
     * "3".
     */
    public void setValue(int index,int value){
        if(value<=0)
            valueTextViews[index].setVisibility(View.INVISIBLE);
        else {
            valueTextViews[index].setVisibility(View.VISIBLE);
            valueTextViews[index].setText(String.valueOf(value));
        }
    }

    /**
     * Only the icon tint and label colours follow the theme here; the badge keeps its white text
     * and drawable background.
     */
    public void refresh(){
        for (int i = 0; i < ids.length; i++) {
            imageViews[i].setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_windowBackgroundWhiteGrayIcon), PorterDuff.Mode.MULTIPLY));
            textViews[i].setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        }
    }
}

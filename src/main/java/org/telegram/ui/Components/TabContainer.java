/*
 * Drives a bottom tab bar of three tabs (messages, contacts, mine) inflated elsewhere into the
 * given container, whose first three children each hold text, image, point, count and clickable
 * views with fixed ids. A tap updates the selected look of every tab. Only when the index changes
 * does it notify an optional page listener and present that tab's fragment on the activity's
 * ActionBarLayout, reusing a fragment already on the stack or creating one and caching it. The bar
 * appears after a delay with a slide-up animation and hides at once, cancelling any pending show.
 */
package org.telegram.ui.Components;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import chat.zhifeiji.R;

import java.util.ArrayList;

import org.telegram.messenger.SharedConfig;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.ActionBarLayout;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ContactsFragment;
import org.telegram.ui.DialogsFragment;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.MeFragment;

/**
 * 底部栏容器
 */
public class TabContainer implements View.OnClickListener {
    /**
     * Public so callers can reach the container view directly.
     */
    public ViewGroup tabContainer;
    private TextView[] tabText;
    private TextView[] tabCount;
    private ImageView[] tabImage;
    private ImageView[] tabPoint;
    private View[] tabView;

    private int selectedIndex = 0;
    private ViewPager.OnPageChangeListener mListener;
    private LaunchActivity activity;
    /**
     * Though declared after this line, textArray is static and is set before any instance field,
     * so this array has 3 slots.
     */
    private BaseFragment[] fragmentArray = new BaseFragment[textArray.length];
    private static final String[] textArray = new String[]{"消息","联系人","我的"};
    private static final int[] idArray = new int[]{R.drawable.tab_message,R.drawable.tab_contact,R.drawable.tab_mine};

    private View lineView;
    private Runnable showTask;

    public TabContainer(ViewGroup tabContainer, View lineView, LaunchActivity activity) {
        // Show task: refresh colours, make the bar visible, then slide it up into place over 200
        // ms.
        showTask=new Runnable() {
            @Override
            public void run() {
                refresh();
                TabContainer.this.tabContainer.setVisibility(View.VISIBLE);
                // The Y start of 1.0 relative to self puts the bar one full bar height below its
                // place, and it ends at offset 0.
                TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0, TranslateAnimation.RELATIVE_TO_PARENT, 0, TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0);
                translateAnimation.setDuration(200);
                translateAnimation.setRepeatCount(0);
                translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                TabContainer.this.tabContainer.startAnimation(translateAnimation);
            }
        };
        this.tabContainer = tabContainer;
        this.lineView=lineView;
        this.activity = activity;
        tabText = new TextView[textArray.length];
        tabCount = new TextView[textArray.length];
        tabImage = new ImageView[textArray.length];
        tabPoint= new ImageView[textArray.length];
        tabView = new View[textArray.length];
        // Child i of the container must be the tab for textArray[i]; a missing child or id gives
        // null here and the next call throws.
        for (int i=0;i<textArray.length;i++) {
            View view= tabContainer.getChildAt(i);
            tabText[i] = view.findViewById(R.id.tab_text);
            tabText[i].setText(textArray[i]);
            tabImage[i] = view.findViewById(R.id.tab_image);
            tabImage[i].setImageResource(idArray[i]);
            tabPoint[i] = view.findViewById(R.id.tab_point);
            tabPoint[i].setVisibility(View.INVISIBLE);
            tabCount[i] = view.findViewById(R.id.tab_count);
            tabCount[i].setVisibility(View.INVISIBLE);
            tabView[i] = view.findViewById(R.id.tab_view);
            tabView[i].setOnClickListener(this);
            // Only index 0 starts selected, matching the initial selectedIndex.
            setSelectedState(i,selectedIndex == i);
            // Badges start from the counts in SharedConfig: unread messages on the first tab and
            // pending contacts on the second.
            if(i==0)
                setValue(i, SharedConfig.unReadCount);
            if(i==1)
                setValue(i, SharedConfig.unHandleCount);
        }

        refresh();
    }

    /**
     * Without an ActionBarLayout it returns without presenting, even though onClick has already
     * moved selectedIndex.
     */
    private void onPageSelected(int position) {
        ActionBarLayout actionBarLayout = activity.getActionBarLayout();
        if(actionBarLayout==null)
            return;
        // Lookup order: cached fragment, then a fragment of the matching type already on the
        // stack, then a new one; all three paths present it with the same flags.
        if(fragmentArray[position]==null){
            if(reuseFragment(actionBarLayout.fragmentsStack,position))
                // 遍历 actionBarLayout.fragmentsStack 找到已创建的fragment
                actionBarLayout.presentFragment(fragmentArray[position], false, true, false, false);
            else if(position==0) {//消息
                Bundle args = new Bundle();
                fragmentArray[position] = new DialogsFragment(args);
                actionBarLayout.presentFragment(fragmentArray[position], false, true, false, false);
            }else if(position==1){//联系人
                Bundle args = new Bundle();
                fragmentArray[position] = new ContactsFragment(args);
                actionBarLayout.presentFragment(fragmentArray[position], false, true, false, false);
            }else if(position==2){//我的
                Bundle args = new Bundle();
                // The mine screen is opened for the current account's own user id.
                args.putInt("user_id", UserConfig.getInstance(UserConfig.selectedAccount).clientUserId);
                fragmentArray[position] = new MeFragment(args);
                actionBarLayout.presentFragment(fragmentArray[position], false, true, false, false);
            }
        }else {
            actionBarLayout.presentFragment(fragmentArray[position],false,true,false,false);
        }
    }

    /**
     * Takes the first fragment on the stack of the type for this position, caches it and returns
     * true. Example: a stack holding a DialogsFragment with position 0 caches that fragment.
     */
    private boolean reuseFragment(ArrayList<BaseFragment> fragmentsStack, int position) {
        for(BaseFragment fragment:fragmentsStack){
            if((position==0 && fragment instanceof DialogsFragment)||
                    (position==1 && fragment instanceof ContactsFragment)||
                    (position==2 && fragment instanceof MeFragment)){
                fragmentArray[position]=fragment;
                return true;
            }
        }
        return false;
    }

    private void setSelectedState(int index, boolean selected){
        tabText[index].setSelected(selected);
        // The selected tab uses the action bar theme colour and the others a fixed gray.
        tabText[index].setTextColor(selected ? Theme.getColor(Theme.key_actionBarDefault): Color.parseColor("#999999"));
        tabImage[index].setSelected(selected);
    }

    @Override
    public void onClick(View view) {
        // The previous index is kept so that tapping the current tab again does not present its
        // fragment again.
        int origin=selectedIndex;
        // Compares against the clickable tab_view children; a view matching none of them leaves
        // every tab unselected while selectedIndex stays the same, so no page change follows.
        for (int i = 0; i < tabView.length; i++) {
            boolean selected = tabView[i]==view;
            setSelectedState(i, selected);
            if(selected)
                selectedIndex=i;
        }
        // 防止重复滑动
        if(origin!=selectedIndex) {
            //改变viewpager的位置
            if (mListener != null)
                mListener.onPageSelected(selectedIndex);
            onPageSelected(selectedIndex);
        }
    }

    /**
     * A show is posted with a 200 ms delay, and only while the bar is not yet visible; a hide
     * removes any pending show first, so a quick hide after a show wins.
     */
    public void setVisibility(int visibility){
        if(visibility==View.VISIBLE){
            if(tabContainer.getVisibility()!=visibility)
                tabContainer.postDelayed(showTask, 200);
        } else {
            tabContainer.removeCallbacks(showTask);
            tabContainer.setVisibility(visibility);
        }
    }

    /**
     * View.isShown is also false when any ancestor is hidden, not only this container.
     */
    public boolean isShown() {
        return tabContainer.isShown();
    }

    /**
     * Index 0 shows the number and index 1 only a dot; any other index is ignored. For both, a
     * value of zero or less hides the badge.
     */
    public void setValue(int index,int value){
        if(index==0) {
            if(value>0){
                tabCount[index].setVisibility(View.VISIBLE);
                tabCount[index].setText(String.valueOf(value));
            }else {
                tabCount[index].setVisibility(View.INVISIBLE);
            }
        } else if(index==1) {
            tabPoint[index].setVisibility(value>0?View.VISIBLE:View.INVISIBLE);
        }
    }

    /**
     * Only the divider line and bar background follow the theme here; tab text colours change in
     * setSelectedState.
     */
    public void refresh(){
        lineView.setBackgroundColor(Theme.getColor(Theme.key_dialogGrayLine));
        tabContainer.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
    }
}

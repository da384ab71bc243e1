/*
 * Reuses the profile screen as a root tab. It drops the back arrow and search item, shows the tab
 * bar on each resume and turns off swipe-back, since there is no previous screen to return to.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

public class MeFragment extends ProfileActivity {
    public MeFragment(Bundle args) {
        super(args);
    }

    @Override
    public View createView(Context context) {
        View fragmentView = super.createView(context);
        actionBar.setBackButtonDrawable(null);
        if (searchItem != null) {
            searchItem.setVisibility(View.GONE);
        }
        return fragmentView;
    }


    @Override
    public void onResume() {
        super.onResume();
        showTabContainer(true,true);
    }

    @Override
    public boolean isSwipeBackEnabled(MotionEvent event) {
        // Returning false for every touch means swipe gestures never close this screen.
        return false;
    }
}

/*
 * Shows one Switch bound to the "pushService" key in the global notification preferences, which is
 * on when the key is unset. Toggling writes the new value synchronously and then starts or stops
 * NotificationsService with an explicit intent.
 */
package org.telegram.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import chat.zhifeiji.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationsService;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

/**
 * One switch for the "pushService" setting; it starts or stops NotificationsService.
 */
public class NotificationsSettingsActivity extends BaseFragment {

    @Override
    public View createView(Context context) {
        actionBar.setTitle(LocaleController.getString("NotificationsAndSounds", R.string.NotificationsAndSounds));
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

        // The same preferences object is captured by the listener below and written on each
        // toggle.
        SharedPreferences preferences = MessagesController.getGlobalNotificationsSettings();
        Switch pushSwitch = new Switch(context);
        pushSwitch.setText(LocaleController.getString("PushService", R.string.PushService));
        pushSwitch.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        pushSwitch.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        pushSwitch.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        pushSwitch.setPadding(AndroidUtilities.dp(21), AndroidUtilities.dp(14), AndroidUtilities.dp(21), AndroidUtilities.dp(14));
        // With the key unset the switch starts checked.
        pushSwitch.setChecked(preferences.getBoolean("pushService", true));
        // Attached after setChecked, so showing the stored state neither writes the preference nor
        // starts the service.
        pushSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Saved before stopping, so the service's onDestroy does not ask for a restart.
            preferences.edit().putBoolean("pushService", isChecked).commit();
            Intent intent = new Intent(context, NotificationsService.class);
            // Checking starts the service each time; a running service only receives another start
            // command.
            if (isChecked) {
                context.startService(intent);
            } else {
                context.stopService(intent);
            }
        });
        layout.addView(pushSwitch, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        return fragmentView;
    }
}

/*
 * An Activity holding one ActionBarLayout that starts at UsernameLoginActivity and forwards
 * resume, pause and back presses to it. Back leaves the activity only when the layout does not
 * consume it.
 */
package org.telegram.ui;

import android.app.Activity;
import android.os.Bundle;

import org.telegram.ui.ActionBar.ActionBarLayout;

/**
 * Hosts the login screens when another app asks for a login; it closes with RESULT_OK once the
 * login is done.
 */
public class ExternalActionActivity extends Activity {
    private ActionBarLayout actionBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBarLayout = new ActionBarLayout(this);
        setContentView(actionBarLayout);
        actionBarLayout.presentFragment(new UsernameLoginActivity());
    }

    /**
     * The only path that sets RESULT_OK; leaving by back keeps the Activity default,
     * RESULT_CANCELED.
     */
    public void onFinishLogin() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        actionBarLayout.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        actionBarLayout.onPause();
    }

    @Override
    public void onBackPressed() {
        if (!actionBarLayout.onBackPressed()) {
            finish();
        }
    }
}

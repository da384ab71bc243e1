/*
 * Checks that the splash screen hides the status and navigation bars in sticky immersive mode and
 * lays out without limits. It also checks that the screen clears its system UI flags on pause and
 * sets them again on resume.
 */
package org.telegram.ui;

import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.telegram.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SplashActivityTest extends AppTestCase {

    @Test
    public void full_screen_while_shown_and_the_system_flags_restored_on_pause() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        View decor = splash.get().getWindow().getDecorView();
        int fullScreen = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Masked so that other bits the window may add do not fail the check; all three flags must
        // be set.
        assertEquals(fullScreen, decor.getSystemUiVisibility() & fullScreen);
        assertTrue((splash.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0);

        splash.pause();
        // On pause the value must be exactly 0, not just free of the three flags.
        assertEquals(0, decor.getSystemUiVisibility());
        splash.resume();
        assertEquals(fullScreen, decor.getSystemUiVisibility() & fullScreen);
    }
}

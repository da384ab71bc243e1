/*
 * Starts ExternalActionActivity directly and logs in through its own window, not through
 * LaunchActivity. For that reason, text lookups pass the external activity's decor view as the
 * root. The test passes once the activity finishes with RESULT_OK and account slot 0 holds the
 * logged-in account's id.
 */
package org.telegram.ui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.telegram.AppTestCase;
import org.telegram.messenger.UserConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExternalActionActivityTest extends AppTestCase {

    @Test
    public void another_apps_request_logs_in_and_returns_ok() {
        int alice = server.addAccount("alice01", "secret123", "Alice", "8613800000000");
        ExternalActionActivity external = Robolectric.buildActivity(ExternalActionActivity.class).setup().get();
        idle();
        View root = external.getWindow().getDecorView();
        assertNotNull(findText(root, "Log in"));
        ((TextView) findText(root, "Enter the username")).setText("alice01");
        ((TextView) findText(root, "Enter the password")).setText("secret123");
        findText(root, "Confirm").performClick();
        // waitFor polls until the activity is finishing, and only then is the result code read,
        // since it is set before finishing.
        waitFor(external::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(external).getResultCode());
        assertEquals(alice, UserConfig.getInstance(0).getClientUserId());
    }
}

/*
 * Shows the toast for each listed error code and for one unlisted code. It checks that every
 * listed message is non-empty and differs from all the others and from the unlisted one.
 */
package org.telegram.common;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.telegram.AppTestCase;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertTrue;

public class ErrorHandlerTest extends AppTestCase {

    private static final int[] CODES = {0, 1000, 1001, 1002, 1003, 1004, 1005, 1006, 1007, 1008, 1009, 1010,
            1011, 1012, 1013, 1014, 1015, 1016, 4001, 4002, 4003, 301, 305};

    private static String show(int code) {
        // Clearing first makes a null result mean this call showed no toast, rather than an old
        // toast lingering.
        ShadowToast.reset();
        ErrorHandler.handleError(code);
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void every_listed_code_shows_its_own_message() {
        // each message differs from the unknown code's and from every other one
        Set<String> seen = new HashSet<>(Collections.singleton(show(999)));
        for (int code : CODES) {
            String message = show(code);
            // add returns false for a message already seen. A repeat, or the same text that 999
            // showed, therefore fails, and the failure names the code.
            assertTrue(code + " shows " + message, message != null && !message.isEmpty() && seen.add(message));
        }
    }
}

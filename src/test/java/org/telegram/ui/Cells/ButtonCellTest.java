package org.telegram.ui.Cells;

import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.telegram.AppTestCase;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;

import static org.junit.Assert.assertEquals;

public class ButtonCellTest extends AppTestCase {

    private static int measuredHeight(ButtonCell cell) {
        cell.measure(View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(300), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(10), View.MeasureSpec.AT_MOST));
        return cell.getMeasuredHeight();
    }

    @Test
    public void shows_its_text_and_is_as_high_as_the_button_and_its_gap() {
        ButtonCell cell = new ButtonCell(RuntimeEnvironment.getApplication());
        cell.setText("Send message");
        assertEquals("Send message", cell.getTextView().getText().toString());
        assertEquals(AndroidUtilities.dp(42), measuredHeight(cell));

        cell = new ButtonCell(RuntimeEnvironment.getApplication(), Theme.key_windowBackgroundWhiteBlueHeader, 21, 10);
        assertEquals(AndroidUtilities.dp(52), measuredHeight(cell));
        // setHeight takes the whole cell's height, gap included
        cell.setHeight(60);
        assertEquals(AndroidUtilities.dp(60), measuredHeight(cell));
    }
}

/*
 * Drives PopupMessageActivity over a queue of pushed messages, stored in shared preferences as a
 * JSON string array. The test checks which message is shown first, what is left in the store, how
 * the left and right arrows move through the messages and stop at either end, and that OK finishes
 * the screen. A second test checks that with nothing stored, the arrows neither fail nor close it.
 */
package uk.garralix.visionflix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import uk.garralix.visionflix.util.SharedPreferencesUtil;

public class PopupMessageActivityTest extends AppTest {

    @Test
    public void showsTheFirstMessageWalksThemWithTheArrowsAndClosesOnOk() throws Exception {
        String queue = string(R.string.shared_preferences_received_push_messsage);
        // The queue is stored before the activity is built, because the activity reads it during
        // setup.
        SharedPreferencesUtil.saveString(queue, "[\"First\",\"Second\",\"Third\"]");
        PopupMessageActivity popup = Robolectric.buildActivity(PopupMessageActivity.class).setup().get();
        assertTrue(shows(popup, "First"));
        // The dialog window wraps its content, yet the message and OK get room.
        assertTrue(popup.findViewById(R.id.lbl_message).getWidth() > popup.findViewById(R.id.img_left_arrow).getWidth());
        assertTrue(popup.findViewById(R.id.btn_ok).getHeight() > 0);
        // The shown message leaves the queue; the others wait for a later launch.
        assertEquals("[\"Second\",\"Third\"]", SharedPreferencesUtil.loadString(queue, null));

        popup.findViewById(R.id.img_right_arrow).performClick();
        assertTrue(shows(popup, "Second"));
        popup.findViewById(R.id.img_right_arrow).performClick();
        // From Second one tap reaches Third and the next stays there, so the arrows stop at the
        // end instead of wrapping.
        popup.findViewById(R.id.img_right_arrow).performClick();
        assertTrue(shows(popup, "Third"));
        popup.findViewById(R.id.img_left_arrow).performClick();
        // Three left taps from Third go Second, First, First.
        popup.findViewById(R.id.img_left_arrow).performClick();
        popup.findViewById(R.id.img_left_arrow).performClick();
        assertTrue(shows(popup, "First"));

        popup.findViewById(R.id.btn_ok).performClick();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void withNoStoredMessageTheArrowsDoNothing() {
        PopupMessageActivity popup = Robolectric.buildActivity(PopupMessageActivity.class).setup().get();
        // With no stored queue, the arrows must not throw or close the screen.
        popup.findViewById(R.id.img_right_arrow).performClick();
        popup.findViewById(R.id.img_left_arrow).performClick();
        assertFalse(popup.isFinishing());
    }
}

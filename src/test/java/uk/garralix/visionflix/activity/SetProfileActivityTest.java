/*
 * Checks SetProfileActivity's form. Submitting with empty fields shows the must-be-filled message
 * and keeps the screen open. A filled form closes the screen once the server holds the names, and
 * the node code the app then holds must equal the one stored for the signed-in email.
 */
package uk.garralix.visionflix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import uk.garralix.visionflix.AppTest;
import uk.garralix.visionflix.Main;
import uk.garralix.visionflix.R;

public class SetProfileActivityTest extends AppTest {

    @Test
    public void completedProfileStoresTheNodeCodeAndCloses() throws Exception {
        final String email = signedIn();
        final SetProfileActivity screen = Robolectric.buildActivity(SetProfileActivity.class).setup().get();
        screen.findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The empty submit only shows the message and leaves the screen open.
        assertTrue(shows(screen, string(R.string.all_of_field_must_be_filled)));
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.first_name)).setText("Mina");
        ((EditText) screen.findViewById(R.id.last_name)).setText("Ahmadi");
        ((EditText) screen.findViewById(R.id.email)).setText(email);
        screen.findViewById(R.id.submit).performClick();
        // The screen closes only some time after the click, so the test waits for it rather than
        // asserting at once.
        waitUntil("the screen to close", screen::isFinishing);
        assertEquals(server.account(email).get("nodeCode"), Main.getOwnNodeCode());
        assertEquals("Mina Ahmadi", server.account(email).get("firstName") + " " + server.account(email).get("lastName"));
    }
}

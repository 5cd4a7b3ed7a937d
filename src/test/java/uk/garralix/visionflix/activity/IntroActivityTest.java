/*
 * Walks IntroActivity first as a guest and then as a signed-in member. Removing the session id and
 * the intro flag and then rebuilding the self user makes the first run a guest, whose skip stores
 * the flag and opens LoginActivity. After signedIn the flag is cleared again so the intro shows,
 * and stepping through three titled slides before pressing done stores the flag and opens
 * HomeActivity. Each click is followed by idling the main looper so that the work it posts runs
 * before the checks.
 */
package uk.garralix.visionflix.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import uk.garralix.visionflix.AppTest;
import uk.garralix.visionflix.Main;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.util.SharedPreferencesUtil;

public class IntroActivityTest extends AppTest {

    @Test
    public void skipOrDoneStoresTheIntroAndOpensLoginForAGuestOrHomeForAMember() throws Exception {
        String showIntro = string(R.string.shared_preferences_show_intro);
        SharedPreferencesUtil.remove(string(R.string.shared_preferences_session_id));
        SharedPreferencesUtil.remove(showIntro);
        // Rebuilding makes Main's user pick up the cleared session, so the screen treats the user
        // as a guest.
        Main.reBuildSelfUser();

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(intro, "Films, series and clips in one place."));
        assertTrue(shows(intro, string(R.string.skip_intro)));
        intro.findViewById(com.github.paolorotolo.appintro.R.id.skip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SharedPreferencesUtil.loadBoolean(showIntro, false));
        next(intro, LoginActivity.class);
        assertTrue(intro.isFinishing());

        signedIn();
        SharedPreferencesUtil.remove(showIntro);
        intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        for (String title : new String[]{"Discover", "Watch", "Share"}) {
            // The done button stays hidden on each step until next has reached the last of the
            // three titles.
            assertFalse(visible(intro, com.github.paolorotolo.appintro.R.id.done));
            intro.findViewById(com.github.paolorotolo.appintro.R.id.next).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(title, shows(intro, title));
        }
        intro.findViewById(com.github.paolorotolo.appintro.R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SharedPreferencesUtil.loadBoolean(showIntro, false));
        next(intro, HomeActivity.class);
        assertTrue(intro.isFinishing());
    }
}

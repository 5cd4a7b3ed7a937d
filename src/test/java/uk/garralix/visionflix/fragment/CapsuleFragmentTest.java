/*
 * Exercises the capsule screen on the home activity's showcase tab. It checks the details and
 * sub-items, the buy button starting the subscription screen both signed out and signed in, an
 * empty sub-item list, and behaviour when the server is slow, fails or refuses the session. Items
 * come from the test server through ItemScreenTest helpers. The screen on show is read from the
 * top of HomeActivity's static fragment stack for the tab.
 */
package uk.garralix.visionflix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

import org.junit.Test;

import uk.garralix.common.enums.ContentFragment;
import uk.garralix.common.network.response.ItemModel;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.activity.HomeActivity;
import uk.garralix.visionflix.activity.SubscriptionActivity;

public class CapsuleFragmentTest extends ItemScreenTest {

    /**
     * HomeActivity keeps a static stack of fragments per tab, and the top of the VITRIN stack is
     * the screen shown there.
     */
    private static Fragment top() {
        return HomeActivity.fragmentStack.get(ContentFragment.VITRIN).peek();
    }

    @Test
    public void capsuleShowsItsSubItemsAndOpensOneInTheTeaserScreen() throws Exception {
        HomeActivity home = home();
        open(home, new CapsuleFragment(), item("ITM-106"));
        await("details and sub-items", () -> shows(home, "Ocean Capsule")
                && shows(home, "A capsule holding a documentary clip and a song.")
                && shows(home, "Deep Sea") && shows(home, "Wave Song"));
        assertTrue(visible(home, R.id.layout_image_preview_file));
        assertTrue(visible(home, R.id.layout_buy_subscription));

        // Signed out, the tap's started activity is read at once, with no wait.
        home.findViewById(R.id.btn_buy).performClick();
        assertEquals(SubscriptionActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Tapping the first sub-item pushes a teaser screen whose ITEM_MODEL argument is JSON
        // carrying the sub-item's id, ITM-107.
        row(home.findViewById(R.id.recycler_view), 0).performClick();
        await("teaser screen", () -> top() instanceof TeaserFragment);
        assertTrue(top().getArguments().getString(TeaserFragment.ITEM_MODEL).contains("\"id\":\"ITM-107\""));
        await("sub-item details", () -> shows(home, "A short documentary clip."));
    }

    @Test
    public void signedInBuyAsksTheAccountAndAnEmptyCapsuleSaysSo() throws Exception {
        signedIn();
        HomeActivity home = home();
        // The same capsule with an empty sub-item list shows the empty text and hides the list.
        ItemModel empty = item("ITM-106").setSubItems(new ArrayList<ItemModel>());
        open(home, new CapsuleFragment(), empty);
        await("empty text", () -> shows(home, string(R.string.no_sub_items_found)));
        assertFalse(visible(home, R.id.recycler_view));

        home.findViewById(R.id.btn_buy).performClick();
        // Signed in, the subscription screen is awaited rather than read at once.
        await("subscription screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(SubscriptionActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- a comment sent offline, a retry, the item still loading, a screen left before its answers

    @Test
    public void aCommentThatFailedToSendCanBeSentAgain() throws Exception {
        HomeActivity home = home();
        open(home, new CapsuleFragment(), item("ITM-106"));
        await("details", () -> shows(home, "Ocean Capsule"));
        commentFailsAndCanBeSentAgain(home);
    }

    @Test
    public void retryAfterAFailedAccountCheckShowsTheCapsule() throws Exception {
        signedIn();
        HomeActivity home = home();
        // The next account/my-information request answers 500, so the capsule lands on the
        // connection-problem layout. Retry must then load it fully.
        server.failNext("account/my-information", 500);
        open(home, new CapsuleFragment(), item("ITM-106"));
        await("the connection problem", () -> visible(home, R.id.layout_connection_problem));
        home.findViewById(R.id.retry).performClick();
        await("details", () -> visible(home, R.id.layout_all) && shows(home, "Ocean Capsule"));
    }

    @Test
    public void theCommentsTabOpensOnceTheItemHasLoaded() throws Exception {
        HomeActivity home = home();
        // While the server holds its answers, the comments tab stays closed because the item has
        // not loaded. After loading, the same tap opens the list.
        whileTheServerWaits(() -> {
            openById(home, new CapsuleFragment(), "ITM-106");
            step();
            home.findViewById(R.id.navigation_comments).performClick();
            assertFalse(visible(home, R.id.layout_comments_list));
        });
        await("details", () -> shows(home, "Ocean Capsule"));
        home.findViewById(R.id.navigation_comments).performClick();
        assertTrue(visible(home, R.id.layout_comments_list));
    }

    @Test
    public void aRefusedSessionAfterTheUserLeftIsDropped() throws Exception {
        HomeActivity home = home();
        // A 401 for the item, answered only after the user has left, must not close the home
        // activity.
        server.failNext("item/getItem/ITM-106", 401);
        whileTheServerWaits(() -> {
            CapsuleFragment capsule = openById(home, new CapsuleFragment(), "ITM-106");
            step();
            leave(home, capsule);
        });
        assertFalse(home.isFinishing());
    }
}

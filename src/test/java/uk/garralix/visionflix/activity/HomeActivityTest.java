/*
 * Checks HomeActivity's bottom-tab navigation and how it opens items passed by id in intents. The
 * first test switches tabs, drills into a category and the profile, then presses back through a
 * tab's stack until the activity finishes. The other tests pass an item id at launch or through
 * onNewIntent. They expect a TeaserFragment or CapsuleFragment chosen by the item's type, no
 * change for an intent with no item, and the expiry toast for ITM-999. The last test shows that an
 * item answered while the activity was stopped is shown once the user returns.
 */
package uk.garralix.visionflix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import uk.garralix.visionflix.BrowseTest;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.fragment.CapsuleFragment;
import uk.garralix.visionflix.fragment.CategoryFragment;
import uk.garralix.visionflix.fragment.ProfileFragment;
import uk.garralix.visionflix.fragment.TeaserFragment;
import uk.garralix.visionflix.fragment.VitrinFragment;

public class HomeActivityTest extends BrowseTest {

    @Test
    public void tabsKeepTheirOwnStacksAndBackPopsThem() throws Exception {
        HomeActivity home = home();
        BottomNavigationViewEx tabs = home.findViewById(R.id.bottom_navigation_view_ex);
        // The vitrin tab is the root at launch, so the back button stays hidden.
        assertTrue(shown(home) instanceof VitrinFragment);
        assertFalse(visible(home, R.id.back));

        tabs.setSelectedItemId(R.id.navigation_category);
        assertTrue(shown(home) instanceof CategoryFragment);
        await("the categories", () -> shows(home, "Movies"));
        tap(home, "Movies");
        // Tapping "Movies" pushes a category screen whose parent id is CAT-1 onto the category
        // tab's stack.
        assertEquals("CAT-1", parentId(shown(home)));
        home.findViewById(R.id.layout_profile).performClick();
        assertTrue(shown(home) instanceof ProfileFragment);
        assertTrue(visible(home, R.id.back));

        // Back from the profile returns to the CAT-1 screen rather than the category root, so each
        // tab keeps its own stack.
        home.findViewById(R.id.back).performClick();
        assertEquals("CAT-1", parentId(shown(home)));
        tabs.setSelectedItemId(R.id.navigation_vitrin);
        assertTrue(shown(home) instanceof VitrinFragment);
        // The vitrin root fragment is created without arguments.
        assertEquals(null, shown(home).getArguments());
        assertFalse(visible(home, R.id.back));

        // Coming back to a tab starts it again at its root.
        tabs.setSelectedItemId(R.id.navigation_category);
        assertTrue(shown(home) instanceof CategoryFragment);
        // At a tab's root, back finishes the activity instead of switching tabs.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void anItemIdOpensItsScreenByType() throws Exception {
        signedIn();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra(HomeActivity.ITEM_ID, "ITM-101"));
        HomeActivity home = controller.setup().get();
        await("the teaser", () -> shown(home) instanceof TeaserFragment);
        assertEquals("ITM-101", itemId(shown(home)));
        assertTrue(visible(home, R.id.back));

        // newIntent reaches the running activity through onNewIntent, so the same home instance
        // must switch to the capsule.
        controller.newIntent(new Intent().putExtra(HomeActivity.ITEM_ID, "ITM-106"));
        await("the capsule", () -> shown(home) instanceof CapsuleFragment);
        assertEquals("ITM-106", itemId(shown(home)));

        // A new intent without an item, as a pushed message sends, opens none.
        Fragment capsule = shown(home);
        controller.newIntent(new Intent().putExtra(HomeActivity.POPUP, "POPUP"));
        // Nothing is awaited here, so settle lets any pending work run before checking that the
        // very same fragment instance is still shown.
        settle();
        assertSame(capsule, shown(home));

        // For ITM-999 the activity only shows the item_expire toast and leaves the capsule in
        // place.
        controller.newIntent(new Intent().putExtra(HomeActivity.ITEM_ID, "ITM-999"));
        await("the expiry toast", () -> string(R.string.item_expire).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(home) instanceof CapsuleFragment);
    }

    @Test
    public void anItemAnsweredAfterTheUserLeftShowsWhenTheyComeBack() throws Exception {
        signedIn();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra(HomeActivity.ITEM_ID, "ITM-101"));
        HomeActivity home = controller.create().start().resume().get();
        // The user leaves before the item's answer.
        controller.pause().stop();
        // The fragment manager is read directly while the activity is stopped, and the teaser must
        // already be committed there.
        await("the teaser", () -> home.getSupportFragmentManager().findFragmentById(R.id.content) instanceof TeaserFragment);

        controller.restart().start().resume().visible();
        // After returning, the ITM-101 teaser is shown with the back button visible.
        assertEquals("ITM-101", itemId(shown(home)));
        assertTrue(visible(home, R.id.back));
    }
}

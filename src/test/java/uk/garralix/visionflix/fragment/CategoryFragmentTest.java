/*
 * Opens the category tab from the bottom navigation and checks that exactly three categories are
 * listed, with Cartoons not among them. Tapping Apps must push a showcase screen for CAT-3 that
 * then loads its apps.
 */
package uk.garralix.visionflix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import org.junit.Test;

import uk.garralix.visionflix.BrowseTest;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.activity.HomeActivity;

public class CategoryFragmentTest extends BrowseTest {

    @Test
    public void topLevelCategoriesOpenTheirShowcase() throws Exception {
        HomeActivity home = home();
        ((BottomNavigationViewEx) home.findViewById(R.id.bottom_navigation_view_ex)).setSelectedItemId(R.id.navigation_category);
        rows(home, 3);
        assertTrue(shows(home, "Movies") && shows(home, "Music and Posters") && shows(home, "Apps"));
        assertFalse(shows(home, "Cartoons"));

        tap(home, "Apps");
        assertTrue(shown(home) instanceof VitrinFragment);
        assertEquals("CAT-3", parentId(shown(home)));
        await("the apps", () -> shows(home, "Counting Game"));
    }
}

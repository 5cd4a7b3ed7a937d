/*
 * Tests the showcase screen. The home showcase shows banner and slider rows and titled rows of
 * tiles. Tapping a tile, banner or slide opens a category list or the item screen that fits the
 * item type. An empty category shows the empty text. Links starting with http or https open the
 * browser. After each drill-down, shown() returns the fragment now on screen, and parentId and
 * itemId read which category or item it holds.
 */
package uk.garralix.visionflix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;

import uk.garralix.common.network.response.BannerModel;
import uk.garralix.common.network.response.SliderItemModel;
import uk.garralix.visionflix.BrowseTest;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.activity.HomeActivity;
import uk.garralix.visionflix.view.BannerImageView;
import uk.garralix.visionflix.view.SliderImageView;

public class VitrinFragmentTest extends BrowseTest {

    @Test
    public void showcaseRowsDrillDownToAnItemsGrid() throws Exception {
        HomeActivity home = home();
        RecyclerView rows = rows(home, 4);
        // The first rows hold a banner and a slider, and the slider's page indicator is visible.
        assertTrue(first(rows, BannerImageView.class) != null);
        assertTrue(first(rows, SliderImageView.class) != null);
        assertTrue(visible(home, R.id.circleIndicator));
        // Later rows are built only when scrolled into view, so the test scrolls before checking
        // their titles.
        scrollTo(rows, 2);
        assertTrue(shows(home, "Newest") && shows(home, "Little Boat"));
        scrollTo(rows, 3);
        assertTrue(shows(home, "Music and Posters") && shows(home, "Apps"));

        tap(home, "Movies");
        // Tapping the Movies tile opens a list for category CAT-1.
        assertEquals("CAT-1", parentId(shown(home)));
        rows = rows(home, 3);
        // A banner link of the form "cat:" plus an id opens that category, here CAT-11.
        assertEquals("cat:CAT-11", first(rows, BannerImageView.class).getBannerModel().getLink());
        first(rows, BannerImageView.class).performClick();
        assertEquals("CAT-11", parentId(shown(home)));
        rows(home, 3);
        assertTrue(shows(home, "Star Garden") && shows(home, "Ocean Capsule") && shows(home, "Little Boat"));

        tap(home, "Ocean Capsule");
        // The Ocean Capsule tile opens CapsuleFragment for ITM-106.
        assertTrue(shown(home) instanceof CapsuleFragment);
        assertEquals("ITM-106", itemId(shown(home)));
    }

    @Test
    public void linksAndTilesOpenTheScreenOfTheirType() throws Exception {
        HomeActivity home = home();
        RecyclerView rows = rows(home, 4);
        // The home banner opens the teaser screen of ITM-102.
        first(rows, BannerImageView.class).performClick();
        assertTrue(shown(home) instanceof TeaserFragment);
        assertEquals("ITM-102", itemId(shown(home)));

        // Going back returns to the showcase, and its rows are read again before the next tap.
        home.onBackPressed();
        rows = rows(home, 4);
        // The first slide opens the poster screen of ITM-104.
        first(rows, SliderImageView.class).performClick();
        assertTrue(shown(home) instanceof PosterFragment);
        assertEquals("ITM-104", itemId(shown(home)));

        home.onBackPressed();
        rows = rows(home, 4);
        // The second row on screen is the slider, which holds its own RecyclerView of slides.
        RecyclerView slides = rows.getChildAt(1).findViewById(R.id.recycler_view);
        scrollTo(slides, 2);
        first(slides, SliderImageView.class).performClick();
        // The third slide links to category CAT-11.
        assertEquals("CAT-11", parentId(shown(home)));

        home.onBackPressed();
        scrollTo(rows(home, 4), 2);
        tap(home, "Rain Song");
        assertTrue(shown(home) instanceof TeaserFragment);
        // The Rain Song tile opens the teaser screen of ITM-103.
        assertEquals("ITM-103", itemId(shown(home)));
    }

    @Test
    public void anEmptyCategoryShowsTheEmptyText() throws Exception {
        HomeActivity home = home();
        scrollTo(rows(home, 4), 3);
        tap(home, "Music and Posters");
        rows(home, 1);
        tap(home, "Lullabies");
        assertEquals("CAT-23", parentId(shown(home)));
        // Category CAT-23 has no items, so its list shows the empty string.
        await("the empty text", () -> shows(home, string(R.string.empty)));
    }

    @Test
    public void webLinksOfBannersAndSlidesOpenTheBrowser() throws Exception {
        HomeActivity home = home();
        // A banner and a slide are built directly with web links, outside any list.
        BannerImageView banner = new BannerImageView(home);
        banner.setBannerModel(new BannerModel().setLink("https://example.org/offer").setImage("IMG-BANNER"));
        banner.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // A banner whose link starts with https opens an ACTION_VIEW intent carrying the link as
        // its data.
        assertEquals(Uri.parse("https://example.org/offer"), intent.getData());

        SliderImageView slide = new SliderImageView(home);
        slide.setSliderItemModel(new SliderItemModel().setLink("http://example.org/news").setImage("IMG-RED"));
        slide.performClick();
        // A slide link starting with http also goes out as ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
    }
}

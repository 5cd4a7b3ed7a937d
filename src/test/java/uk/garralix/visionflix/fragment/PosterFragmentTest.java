/*
 * Drives the poster item screen under Robolectric. A free pack (ITM-104) is downloaded, unpacked
 * into a cache folder named after the item, and shown as a picture grid. A broken unpack and a
 * failed download both bring the download button back, and a paid pack (ITM-105) only offers its
 * buy row. Each test opens the screen and waits for the details before acting. The later tests act
 * inside whileTheServerWaits blocks, so they can click or leave before the item's details are
 * shown.
 */
package uk.garralix.visionflix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import uk.garralix.visionflix.R;
import uk.garralix.visionflix.activity.HomeActivity;
import uk.garralix.visionflix.activity.PosterImagesActivity;
import uk.garralix.visionflix.activity.SubscriptionActivity;
import uk.garralix.visionflix.util.PathUtil;

public class PosterFragmentTest extends ItemScreenTest {

    @Test
    public void freePosterDownloadsUnzipsAndShowsItsPictures() throws Exception {
        HomeActivity home = home();
        open(home, new PosterFragment(), item("ITM-104"));
        await("details", () -> shows(home, "A free pack of three posters."));
        // The details list three pictures, the same three pngs later found in the cache. The buy
        // row stays hidden because this item is free.
        assertEquals(3, ((RecyclerView) home.findViewById(R.id.recycler_pictures)).getAdapter().getItemCount());
        assertFalse(visible(home, R.id.layout_buy));

        home.findViewById(R.id.btn_download).performClick();
        // The finished download starts the picture screen, so a queued start marks the end of the
        // download and unpack. Peeking leaves that intent in place for next() below.
        await("poster pictures", () -> shadowOf(home).peekNextStartedActivity() != null);
        File folder = new File(PathUtil.getCacheDir(home), "ITM-104");
        // The item's cache folder keeps the downloaded doc.zip beside its three extracted
        // pictures. File.list returns names in no fixed order, hence the sort before comparing.
        assertEquals(Arrays.asList("doc.zip", "poster1.png", "poster2.png", "poster3.png"), Arrays.asList(sorted(folder.list())));
        // After a success the download button is shown again.
        assertTrue(visible(home, R.id.btn_download));

        PosterImagesActivity pictures = next(home, PosterImagesActivity.class);
        RecyclerView grid = pictures.findViewById(R.id.recycler_images);
        assertEquals(3, grid.getAdapter().getItemCount());
        // The first cell's image arrives later, so the test waits for a drawable before clicking
        // the cell.
        await("the first picture", () -> ((ImageView) row(grid, 0).findViewById(R.id.img_picture)).getDrawable() != null);
        row(grid, 0).findViewById(R.id.img_picture).performClick();
        // Tapping a picture opens a dialog that shows that picture on its own.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.img_picture).isShown());
    }

    @Test
    public void failedExtractionStopsTheWheelAndSaysSo() throws Exception {
        HomeActivity home = home();
        open(home, new PosterFragment(), item("ITM-104"));
        await("details", () -> shows(home, "A free pack of three posters."));
        // A folder where a picture is to be written makes the extraction fail.
        assertTrue(new File(PathUtil.getCacheDir(home), "ITM-104/poster2.png").mkdirs());

        home.findViewById(R.id.btn_download).performClick();
        // The error text appears once the unpack reaches the directory standing where poster2.png
        // has to be written.
        await("the failure", () -> shows(home, string(R.string.error)));
        assertTrue(visible(home, R.id.btn_download));
        assertFalse(visible(home, R.id.download_progress_wheel));
        // A failed unpack starts no picture screen.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void paidPosterShowsItsBuyRowAndDownloadsNothing() throws Exception {
        HomeActivity home = home();
        open(home, new PosterFragment(), item("ITM-105"));
        // For a paid item the buy row is what appears once the details arrive.
        await("buy row", () -> visible(home, R.id.layout_buy));

        home.findViewById(R.id.btn_download).performClick();
        // The download tap does nothing here: no progress wheel, and no cache folder is made for
        // ITM-105.
        assertFalse(visible(home, R.id.download_progress_wheel));
        assertFalse(new File(PathUtil.getCacheDir(home), "ITM-105").exists());

        home.findViewById(R.id.btn_buy).performClick();
        // The buy button starts the subscription screen.
        assertEquals(SubscriptionActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Sorts in place and returns the same array. If the folder is missing, File.list returns null
     * and Arrays.sort throws NullPointerException, so the test fails at that call.
     */
    private static String[] sorted(String[] names) {
        Arrays.sort(names);
        return names;
    }

    // ---- a comment sent offline, a failed download, the item still loading, a screen left early

    @Test
    public void aCommentThatFailedToSendCanBeSentAgain() throws Exception {
        HomeActivity home = home();
        open(home, new PosterFragment(), item("ITM-104"));
        await("details", () -> shows(home, "A free pack of three posters."));
        commentFailsAndCanBeSentAgain(home);
    }

    @Test
    public void aFailedDownloadSaysSoAndOffersTheButtonAgain() throws Exception {
        HomeActivity home = home();
        // setFile points the item at a file id the server has no file for. The download itself
        // fails, before any unpack starts.
        open(home, new PosterFragment(), item("ITM-104").setFile("NO-SUCH-FILE"));
        await("details", () -> shows(home, "A free pack of three posters."));
        home.findViewById(R.id.btn_download).performClick();
        await("the download error", () -> shows(home, string(R.string.download_failed)));
        assertTrue(visible(home, R.id.btn_download));
        assertFalse(visible(home, R.id.download_progress_wheel));
    }

    @Test
    public void downloadAndTheCommentsTabWaitForTheItem() throws Exception {
        HomeActivity home = home();
        // Inside this block the item's details are not yet shown. Both the download tap and the
        // comments tap reach a screen with no item, and the comments list must stay hidden.
        whileTheServerWaits(() -> {
            openById(home, new PosterFragment(), "ITM-104");
            step();
            home.findViewById(R.id.btn_download).performClick();
            home.findViewById(R.id.navigation_comments).performClick();
            assertFalse(visible(home, R.id.layout_comments_list));
        });
        await("details", () -> shows(home, "A free pack of three posters."));
        home.findViewById(R.id.navigation_comments).performClick();
        // Once the details are shown, the same tab opens the comments list.
        assertTrue(visible(home, R.id.layout_comments_list));
    }

    @Test
    public void answersAndDownloadsEndingAfterTheUserLeftOpenNothing() throws Exception {
        HomeActivity home = home();
        // Only the next item request fails, with 401, and the screen is left before it is handled.
        // HomeActivity must still be running afterwards, as checked below.
        server.failNext("item/getItem/ITM-104", 401);
        whileTheServerWaits(() -> {
            PosterFragment poster = openById(home, new PosterFragment(), "ITM-104");
            step();
            leave(home, poster);
        });
        assertFalse(home.isFinishing());

        PosterFragment poster = open(home, new PosterFragment(), item("ITM-104"));
        await("details", () -> shows(home, "A free pack of three posters."));
        File folder = new File(PathUtil.getCacheDir(home), "ITM-104");
        // The screen is left while the download is in flight. The download and unpack still finish
        // in the background, but no picture screen is started for the screen that is gone.
        whileTheServerWaits(() -> {
            home.findViewById(R.id.btn_download).performClick();
            leave(home, poster);
        });
        // poster3.png existing is taken as the unpack being done, before the test checks that
        // nothing was started.
        await("the pictures unpacked", () -> new File(folder, "poster3.png").exists());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}

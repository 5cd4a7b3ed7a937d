/*
 * Tests the teaser screen for video items. A free item (ITM-101) shows its details, related items
 * and previews, and plays its file from the test server. A paid item (ITM-102) shows buy rows
 * until a subscription result arrives, then plays through the Vimeo web screen. A guest with a
 * video preview can watch the preview but is sent to subscribe when pressing play. The last tests
 * tap or leave the screen while the item's answers are still pending.
 */
package uk.garralix.visionflix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import uk.garralix.common.network.response.ItemModel;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.activity.HomeActivity;
import uk.garralix.visionflix.activity.SubscriptionActivity;
import uk.garralix.visionflix.activity.VideoPlayerActivity;
import uk.garralix.visionflix.activity.VimeoWebViewActivity;
import uk.garralix.visionflix.view.dialog.FullscreenPicturesDialog;

public class TeaserFragmentTest extends ItemScreenTest {

    @Test
    public void freeItemShowsDetailsRelatedAndPreviewsAndPlaysItsLocalFile() throws Exception {
        HomeActivity home = home();
        open(home, new TeaserFragment(), item("ITM-101"));
        await("details", () -> shows(home, "A short free cartoon about a little boat."));
        // Related items load separately from the details, so they get their own wait.
        await("related items", () -> shows(home, "Star Garden") && shows(home, "Ocean Capsule"));
        assertTrue(visible(home, R.id.img_play));
        assertFalse(visible(home, R.id.layout_buy));
        assertFalse(visible(home, R.id.layout_buy_subscription));

        // Tapping the first preview row opens the fullscreen pictures dialog.
        row(home.findViewById(R.id.recycler_preview_files), 0).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FullscreenPicturesDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        home.findViewById(R.id.layout_play_preview).performClick();
        await("player", () -> shadowOf(home).peekNextStartedActivity() != null);
        VideoPlayerActivity player = next(home, VideoPlayerActivity.class);
        // A free item's video plays in VideoPlayerActivity, from the server host plus
        // "static/public/" plus the file id, here VID-1.
        assertEquals(server.host() + "static/public/VID-1", player.getIntent().getStringExtra(VideoPlayerActivity.URL));
    }

    @Test
    public void paidItemAsksForASubscriptionAndPlaysFromVimeoOnceSubscribed() throws Exception {
        String email = signedIn();
        HomeActivity home = home();
        open(home, new TeaserFragment(), item("ITM-102"));
        // A signed-in account with no subscription gets the image preview together with both buy
        // rows, and no play control.
        await("image preview with the buy prompt", () -> visible(home, R.id.layout_image_preview_file)
                && visible(home, R.id.layout_buy_subscription) && visible(home, R.id.layout_buy));
        assertFalse(visible(home, R.id.img_play));

        home.findViewById(R.id.btn_buy).performClick();
        // Buying starts the subscription screen for a result, so its intent is peeked from the
        // for-result queue.
        await("subscription screen", () -> shadowOf(home).peekNextStartedActivityForResult() != null);
        Intent subscription = shadowOf(home).peekNextStartedActivityForResult().intent;
        assertEquals(SubscriptionActivity.class.getName(), subscription.getComponent().getClassName());

        // Days are granted on the server before RESULT_OK is delivered. The play control is
        // checked right after the result arrives, with no wait.
        server.grantDays(email, 30);
        shadowOf(home).receiveResult(subscription, Activity.RESULT_OK, null);
        assertTrue(visible(home, R.id.img_play));
        assertFalse(visible(home, R.id.layout_buy));
        assertFalse(visible(home, R.id.layout_buy_subscription));

        // This takes out the subscription intent still queued from the buy tap, so the peek below
        // matches only the new start.
        shadowOf(home).getNextStartedActivity();
        home.findViewById(R.id.layout_play_preview).performClick();
        await("vimeo screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        VimeoWebViewActivity vimeo = next(home, VimeoWebViewActivity.class);
        // Once subscribed, the paid video opens in the Vimeo screen. Its iframe src points at host
        // plus static/public/VID-2.
        assertTrue(vimeo.getIntent().getStringExtra(VimeoWebViewActivity.VIMEO_IFRAME)
                .contains("src=\"" + server.host() + "static/public/VID-2\""));
    }

    @Test
    public void guestGetsAPlayingVideoPreviewAndIsSentToSubscribe() throws Exception {
        HomeActivity home = home();
        // Overriding the preview to VID-1 with type video/mp4 makes the guest see the video
        // preview layout instead of the image one.
        open(home, new TeaserFragment(), item("ITM-102").setMainPreviewFile("VID-1").setMainPreviewFileType("video/mp4"));
        await("video preview", () -> visible(home, R.id.layout_preview) && visible(home, R.id.layout_video_preview_file));
        assertFalse(visible(home, R.id.layout_image_preview_file));

        home.findViewById(R.id.layout_preview).performClick();
        await("preview player", () -> shadowOf(home).peekNextStartedActivity() != null);
        // The preview plays in the plain video player even for a guest.
        assertEquals(server.host() + "static/public/VID-1",
                next(home, VideoPlayerActivity.class).getIntent().getStringExtra(VideoPlayerActivity.URL));

        home.findViewById(R.id.layout_play_preview).performClick();
        // For a guest, pressing play starts the subscription screen for a result instead of a
        // player.
        assertEquals(SubscriptionActivity.class.getName(),
                shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    // ---- a comment sent offline, the item still loading, a screen left before its answers

    @Test
    public void aCommentThatFailedToSendCanBeSentAgain() throws Exception {
        HomeActivity home = home();
        open(home, new TeaserFragment(), item("ITM-101"));
        await("details", () -> shows(home, "A short free cartoon about a little boat."));
        commentFailsAndCanBeSentAgain(home);
    }

    @Test
    public void playAndTheCommentsTabWaitForTheItem() throws Exception {
        HomeActivity home = home();
        // The play and comments taps come before the item's details are shown, and the comments
        // list stays hidden until the details arrive.
        whileTheServerWaits(() -> {
            openById(home, new TeaserFragment(), "ITM-101");
            step();
            home.findViewById(R.id.layout_play_preview).performClick();
            home.findViewById(R.id.navigation_comments).performClick();
            assertFalse(visible(home, R.id.layout_comments_list));
        });
        await("details", () -> shows(home, "A short free cartoon about a little boat."));
        home.findViewById(R.id.navigation_comments).performClick();
        assertTrue(visible(home, R.id.layout_comments_list));
    }

    @Test
    public void refusedSessionsAfterTheUserLeftAreDropped() throws Exception {
        HomeActivity home = home();
        // The item request fails with 401 after the screen has been left, and HomeActivity must
        // not finish because of it.
        server.failNext("item/getItem/ITM-101", 401);
        whileTheServerWaits(() -> {
            TeaserFragment teaser = openById(home, new TeaserFragment(), "ITM-101");
            step();
            leave(home, teaser);
        });
        assertFalse(home.isFinishing());

        ItemModel item = item("ITM-101");
        // Here the item is passed in whole, so the first request the screen makes is for related
        // items, and only that request gets the 401.
        server.failNext("item/related-items/ITM-101", 401);
        whileTheServerWaits(() -> {
            TeaserFragment teaser = open(home, new TeaserFragment(), item);
            step();
            leave(home, teaser);
        });
        assertFalse(home.isFinishing());
    }
}

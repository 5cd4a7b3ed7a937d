/*
 * Tests the comments tab. Each test opens an item by id, switches to comments, and compares the
 * rows on screen with the server's stored comments. Comments are seeded by posting to the API with
 * the current session cookie, and one account is registered without a first name to check the
 * unnamed label. A comment posted through the screen is checked for its stored text, feeling and
 * username, and a two-character comment is refused with a toast.
 */
package uk.garralix.visionflix.fragment;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import uk.garralix.common.enums.Feeling;
import uk.garralix.common.network.ServiceGenerator;
import uk.garralix.common.network.request.CommentDTO;
import uk.garralix.common.network.request.RegisterDTO;
import uk.garralix.common.network.service.ServiceAPI;
import uk.garralix.visionflix.AppTest;
import uk.garralix.visionflix.Main;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.activity.HomeActivity;

/** The comments tab of the teaser, capsule and poster screens: the list, and posting a comment. */
@Config(qualifiers = "w360dp-h740dp") // a phone's screen: the default one leaves the list a row or none
public class CommentsTest extends AppTest {

    @Before
    public void framesOnlyWhenTimeMoves() {
        // A shown ProgressWheel asks for a new frame on every frame, so idling the looper never
        // ends; with the choreographer paused a frame comes only when the clock moves (step).
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void teaserListsTheItemsComments() throws Exception {
        signedIn();
        HomeActivity home = openComments(new TeaserFragment(), "ITM-101");
        // held is built from the server, so the wait passes only once every stored comment shows
        // in the server's order.
        await("the comments", () -> rows(home).equals(held("ITM-101")));
        assertEquals("Sara: My son watched it twice.", rows(home).get(0));
    }

    @Test
    public void capsuleListsTheItemsComments() throws Exception {
        // The first comment comes from a fresh account with no first name and the second from the
        // signed-in user. The newer one heads the list and the older one shows the unnamed label.
        signIn(unnamed(), "secret1");
        post("ITM-106", "Which episode comes first?", Feeling.UNKNOWN);
        signedIn();
        post("ITM-106", "All three, in a row.", Feeling.HAPPY);
        HomeActivity home = openComments(new CapsuleFragment(), "ITM-106");
        // The wait is on the row count, then the whole lists are compared, so a partly loaded list
        // is not judged on its order.
        await("the comments", () -> rows(home).size() == held("ITM-106").size());
        assertEquals(held("ITM-106"), rows(home));
        assertEquals("Sara: All three, in a row.", rows(home).get(0));
        assertEquals(string(R.string.unnamed) + ": Which episode comes first?", rows(home).get(1));
    }

    @Test
    public void posterListsTheItemsComments() throws Exception {
        signedIn();
        post("ITM-104", "Three fine prints.", Feeling.EXCITED);
        HomeActivity home = openComments(new PosterFragment(), "ITM-104");
        await("the comments", () -> rows(home).size() == held("ITM-104").size());
        assertEquals(held("ITM-104"), rows(home));
        assertEquals("Sara: Three fine prints.", rows(home).get(0));
    }

    @Test
    public void aPostedCommentReachesTheServerWithItsFeelingAndShowsOnTheNextFetch() throws Exception {
        String email = signedIn();
        HomeActivity home = openComments(new TeaserFragment(), "ITM-103");
        // Opens the feelings panel and picks sad, which the server then stores as SAD.
        home.findViewById(R.id.img_emotions).performClick();
        home.findViewById(R.id.img_sad).performClick();
        ((EditText) home.findViewById(R.id.txt_comment)).setText("Too short a tune.");
        home.findViewById(R.id.img_send_comment).performClick();
        await("the comment sent", () -> shows(home, string(R.string.comment_sent)));
        // A sent comment clears the input box.
        assertEquals("", ((EditText) home.findViewById(R.id.txt_comment)).getText().toString());
        Map<String, String> stored = server.comments("ITM-103").get(0);
        assertEquals("Too short a tune.", stored.get("comment"));
        assertEquals("SAD", stored.get("feeling"));
        assertEquals(email, stored.get("username"));

        // Switching to details and back lets the list load again, now led by the new comment.
        home.findViewById(R.id.navigation_detail).performClick();
        home.findViewById(R.id.navigation_comments).performClick();
        await("the new comment", () -> !rows(home).isEmpty() && rows(home).get(0).equals("Sara: Too short a tune."));
    }

    @Test
    public void aShortCommentIsRefused() throws Exception {
        signedIn();
        // The count taken first shows afterwards that the short comment never reached the server.
        int before = server.comments("ITM-104").size();
        HomeActivity home = openComments(new PosterFragment(), "ITM-104");
        ((EditText) home.findViewById(R.id.txt_comment)).setText("ab");
        home.findViewById(R.id.img_send_comment).performClick();
        // One step lets the toast appear. The text stays in the box so the user can edit it.
        step();
        assertEquals(string(R.string.comment_length_error), ShadowToast.getTextOfLatestToast());
        assertEquals("ab", ((EditText) home.findViewById(R.id.txt_comment)).getText().toString());
        assertEquals(before, server.comments("ITM-104").size());
    }

    /** Opens the item screen on the home tab as a banner link does (ITEM_ID), then its comments tab. */
    private static HomeActivity openComments(Fragment screen, String itemId) throws Exception {
        // Only ITEM_ID is set, so the screen loads the item itself. The description fetched here
        // from the same API marks when that load is done.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("ITEM_ID", itemId);
        screen.setArguments(args);
        home.pushFragments(home.getCurrentTab(), screen, true, true);
        String description = ServiceGenerator.createService(ServiceAPI.class).item(itemId).execute().body()
                .getData().getDescription();
        await("the item's details", () -> shows(home, description));
        // Frames come only with step while the choreographer is paused, so the step lets the
        // opened tab draw.
        home.findViewById(R.id.navigation_comments).performClick();
        step();
        return home;
    }

    /** The comment rows on screen, each "first name: comment". */
    private static List<String> rows(HomeActivity home) {
        RecyclerView list = home.findViewById(R.id.recycler_comments);
        List<String> out = new ArrayList<>();
        // A list that is not shown yields no rows, so conditions on rows fail until the tab is
        // open. Each row's first two texts are the name and the comment.
        if (list.isShown()) {
            for (int i = 0; i < list.getChildCount(); i++) {
                List<String> row = texts(list.getChildAt(i));
                out.add(row.get(0) + ": " + row.get(1));
            }
        }
        return out;
    }

    /** The item's comments the server holds, newest first, as the rows should read. */
    private static List<String> held(String itemId) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> c : server.comments(itemId)) {
            // A missing first name reads as the unnamed string, as the row shows it. For example,
            // "Hi" from the nameless account becomes the unnamed label, ": ", then "Hi".
            out.add((c.get("firstName") == null ? string(R.string.unnamed) : c.get("firstName")) + ": " + c.get("comment"));
        }
        return out;
    }

    private static String unnamed() throws Exception {
        // nanoTime keeps each registered email unique against a shared server.
        String email = "nameless." + System.nanoTime() + "@mail.example";
        ServiceGenerator.createService(ServiceAPI.class)
                .registerWithEmail(new RegisterDTO().setEmail(email).setPassword("secret1")).execute();
        return email;
    }

    private static void post(String itemId, String text, Feeling feeling) throws Exception {
        CommentDTO comment = new CommentDTO();
        comment.setItem(itemId);
        comment.setComment(text);
        comment.setFeeling(feeling);
        // Uses the session cookie Main holds, so the comment is credited to whoever signed in
        // last.
        ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie()).saveComment(comment).execute();
    }
}

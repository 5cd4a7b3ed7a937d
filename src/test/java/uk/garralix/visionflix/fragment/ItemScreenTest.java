package uk.garralix.visionflix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import uk.garralix.common.network.ServiceGenerator;
import uk.garralix.common.network.response.ItemModel;
import uk.garralix.common.network.service.ServiceAPI;
import uk.garralix.visionflix.AppTest;
import uk.garralix.visionflix.Main;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.activity.HomeActivity;

/**
 * Helpers for the item screens. Their AnimatedProgress pulses forever, and with frames that
 * advance the clock on their own a plain idle() never ends; so frames here run only as the clock
 * is moved on, a frame at a time, while waiting.
 */
public abstract class ItemScreenTest extends AppTest {

    /** Each test starts as a guest: the app's preferences outlive a test, a session with them. */
    @Before
    public void guestAndFramesFollowingTheClock() {
        Main.logout();
        ShadowChoreographer.setPaused(true);
    }

    /** The item as the server gives it. */
    protected static ItemModel item(String id) throws Exception {
        return ServiceGenerator.createService(ServiceAPI.class).getItem(id).execute().body().getData();
    }

    protected static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Pushes the screen onto the home screen's current tab as the tiles do, with the item as JSON under ITEM_MODEL. */
    protected static <F extends Fragment> F open(HomeActivity home, F fragment, ItemModel item) {
        Bundle arguments = new Bundle();
        arguments.putString("ITEM_MODEL", new Gson().toJson(item));
        fragment.setArguments(arguments);
        home.pushFragments(home.getCurrentTab(), fragment, true, true);
        return fragment;
    }

    /** The row at the position once the list has laid it out. */
    protected static View row(RecyclerView recycler, int position) throws Exception {
        await("row " + position, () -> recycler.findViewHolderForAdapterPosition(position) != null);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    // ---- an item still loading, a screen left before its answers, a server out of reach

    /** Pushes the screen with the item's id under ITEM_ID, as a link or a push message opens it. */
    protected static <F extends Fragment> F openById(HomeActivity home, F fragment, String id) {
        Bundle arguments = new Bundle();
        arguments.putString("ITEM_ID", id);
        fragment.setArguments(arguments);
        home.pushFragments(home.getCurrentTab(), fragment, true, true);
        return fragment;
    }

    protected interface Steps {
        void run() throws Exception;
    }

    /**
     * Runs the steps while the server holds back its answers (its handler locks on the server),
     * then lets them in and settles.
     */
    protected static void whileTheServerWaits(Steps steps) throws Exception {
        synchronized (server) {
            steps.run();
        }
        settle();
    }

    /** Goes back from the screen and waits until it has left the activity, its exit animation over. */
    protected static void leave(HomeActivity home, Fragment screen) throws Exception {
        home.onBackPressed();
        await("the screen gone", () -> screen.getActivity() == null);
    }

    /**
     * On the item's comments tab, a comment sent with the server out of reach fails and stays in
     * the box, with the send icon back to send it again. Nothing reaches the server, whose comments
     * other tests count.
     */
    protected static void commentFailsAndCanBeSentAgain(HomeActivity home) throws Exception {
        home.findViewById(R.id.navigation_comments).performClick();
        settle();
        ((EditText) home.findViewById(R.id.txt_comment)).setText("Worth a second look.");
        offline(true);
        home.findViewById(R.id.img_send_comment).performClick();
        await("the send error", () -> shows(home, string(R.string.comment_send_error)));
        offline(false);
        assertEquals("Worth a second look.", ((EditText) home.findViewById(R.id.txt_comment)).getText().toString());
        assertTrue(visible(home, R.id.img_send_comment));
        assertFalse(visible(home, R.id.progress_wheel));
    }
}

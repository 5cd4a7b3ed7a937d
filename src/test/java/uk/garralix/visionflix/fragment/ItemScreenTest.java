package uk.garralix.visionflix.fragment;


import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;


import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import uk.garralix.common.network.ServiceGenerator;
import uk.garralix.common.network.response.ItemModel;
import uk.garralix.common.network.service.ServiceAPI;
import uk.garralix.visionflix.AppTest;
import uk.garralix.visionflix.Main;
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
}

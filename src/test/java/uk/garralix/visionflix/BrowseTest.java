package uk.garralix.visionflix;

import static org.junit.Assert.assertNotNull;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonParser;


import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import uk.garralix.visionflix.activity.HomeActivity;

/**
 * Helpers for the browsing tests: the home screen of a signed-in user, its shown fragment, taps.
 * The teaser and capsule screens pulse an AnimatedProgress forever, so frames are drawn only as
 * the clock is moved on, in bounded steps.
 */
public abstract class BrowseTest extends AppTest {

    @Before
    public void drawFramesInSteps() {
        ShadowChoreographer.setPaused(true);
    }

    /** SharedPreferencesUtil keeps one store for the whole run: the session would outlive the test. */
    @After
    public void signOut() {
        Main.logout();
    }

    protected static HomeActivity home() throws Exception {
        signedIn();
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The fragment on show in the home screen's content. */
    protected static Fragment shown(HomeActivity home) {
        step();
        return home.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** The item id a screen was opened with: ITEM_ID, or the id in ITEM_MODEL. */
    protected static String itemId(Fragment fragment) {
        String id = fragment.getArguments().getString("ITEM_ID");
        return id != null ? id : JsonParser.parseString(fragment.getArguments().getString("ITEM_MODEL"))
                .getAsJsonObject().get("id").getAsString();
    }

    protected static String parentId(Fragment fragment) {
        return fragment.getArguments().getString("PARENT_ID");
    }

    /** The shown list of the shown fragment once it holds count rows. */
    protected static RecyclerView rows(HomeActivity home, int count) throws Exception {
        await(count + " rows", () -> shown(home).getView() != null
                && ((RecyclerView) shown(home).getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount() == count);
        return shown(home).getView().findViewById(R.id.recycler_view);
    }

    protected static void scrollTo(RecyclerView list, int position) {
        list.scrollToPosition(position);
        step();
    }

    /** Taps the shown text, as the user does: the click lands on the nearest clickable parent. */
    protected static void tap(HomeActivity home, String text) {
        View view = find(home.getWindow().getDecorView(), text);
        assertNotNull(text + " is not shown", view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        step();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first shown view of the type under the view. */
    protected static <T extends View> T first(View view, Class<T> type) {
        if (!view.isShown()) {
            return null;
        }
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

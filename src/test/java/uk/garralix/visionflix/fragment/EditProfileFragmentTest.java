/*
 * Drives the home screen's profile tab under Robolectric against the test server. A guest is sent
 * to sign in. A signed-in account sees its names, phone and subscription and can edit its names,
 * province and city. The subscribe checkbox, log-out and contribute buttons are checked for their
 * effects. Tests build HomeActivity through profileTab, wait for layout_all to become visible,
 * then click views by id, idling the main looper after each click so posted work runs before any
 * assertion. Results are read from the views, from the server's stored account and from the shared
 * preferences.
 */
package uk.garralix.visionflix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.AbsSpinner;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import com.google.firebase.messaging.FirebaseMessaging;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import uk.garralix.common.network.ServiceGenerator;
import uk.garralix.common.network.request.RegisterDTO;
import uk.garralix.common.network.service.ServiceAPI;
import uk.garralix.visionflix.AppTest;
import uk.garralix.visionflix.Main;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.activity.AuthenticationActivity;
import uk.garralix.visionflix.activity.HomeActivity;
import uk.garralix.visionflix.activity.WebViewActivity;
import uk.garralix.visionflix.util.SharedPreferencesUtil;

/**
 * Installs the shadow below for the whole class, so every AbsSpinner, Spinner included, gets this
 * one-argument setSelection in place of ShadowAbsSpinner's.
 */
@Config(shadows = EditProfileFragmentTest.LaidOutSelectionSpinner.class)
public class EditProfileFragmentTest extends AppTest {

    /**
     * Robolectric's spinner shadow calls the item-selected listener from inside setSelection;
     * Android calls it after the next layout, which the profile's province listener relies on
     * (it calls setSelection itself). This one leaves setSelection as Android has it.
     */
    @Implements(AbsSpinner.class)
    public static class LaidOutSelectionSpinner extends ShadowAbsSpinner {
        /**
         * Robolectric injects the real view being shadowed, so the reflector call below acts on
         * that same spinner.
         */
        @RealObject
        private AbsSpinner spinner;

        /**
         * Replaces the parent shadow's version, so the selection listener is reached through the
         * framework's own code instead of at once; that is why the test idles the looper after
         * each selection.
         */
        @Implementation
        public void setSelection(int position) {
            // The @Direct method in Selection runs AbsSpinner's real body and skips every shadow;
            // calling spinner.setSelection here would come back into this method and recurse
            // without end.
            reflector(Selection.class, spinner).setSelection(position);
        }
    }

    /**
     * Reflector accessor bound to AbsSpinner; it is reached only through
     * reflector(Selection.class, spinner) above.
     */
    @ForType(AbsSpinner.class)
    interface Selection {
        @Direct
        void setSelection(int position);
    }

    /** HomeActivity with the profile tab tapped. */
    private static HomeActivity profileTab() throws Exception {
        // setup() takes the activity through create, start and resume; the first idle lets its
        // posted start-up work finish before the tab is tapped, and the second lets the tab switch
        // and its first work run.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.navigation_profile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * Clicks the view with the given id, then drains the tasks already due on the main looper, so
     * the click's posted results are in place before the caller asserts.
     */
    private static void click(HomeActivity home, int id) {
        home.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the stored new-video topic flag, giving false when nothing has been saved.
     */
    private static boolean topicPreference() {
        return SharedPreferencesUtil.loadBoolean(string(R.string.shared_preferences_subscribe_new_video_topic), false);
    }

    @Test
    public void signedOutProfileTabOpensSignIn() throws Exception {
        // The app's preferences outlive a test (SharedPreferencesUtil holds them statically).
        SharedPreferencesUtil.remove(string(R.string.shared_preferences_session_id));
        // Both stored values are removed and Main's user rebuilt before the activity is built, so
        // the tab starts as a guest, hands over to AuthenticationActivity and keeps layout_all
        // hidden.
        SharedPreferencesUtil.remove("shoptoken");
        Main.reBuildSelfUser();
        HomeActivity home = profileTab();
        next(home, AuthenticationActivity.class);
        assertFalse(visible(home, R.id.layout_all));
    }

    @Test
    public void profileTabShowsAccountAndSavesEdits() throws Exception {
        // nanoTime keeps the email and phone distinct between runs against one server; the phone
        // is 0912 plus the last seven digits, zero-padded, e.g. nanoTime 123456789012 gives
        // 09126789012.
        String email = "edit." + System.nanoTime() + "@mail.example";
        String phone = String.format("0912%07d", System.nanoTime() % 10000000);
        // The account is registered through the API rather than the UI, signed in so Main holds a
        // session cookie, then given a subscription by redeeming the voucher added on the server
        // with that cookie.
        ServiceGenerator.createService(ServiceAPI.class).registerWithEmail(new RegisterDTO().setEmail(email)
                .setPassword("secret1").setFirstName("Sara").setLastName("Karimi").setCellPhone(phone)).execute();
        signIn(email, "secret1");
        // The voucher is created with 30; the profile is then expected to read 29 days.
        server.addVoucher("V-" + email, 30, "VALID");
        ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie()).voucherSubscribe("V-" + email, null).execute();

        final HomeActivity home = profileTab();
        // Polls because the profile fills in only after the server's answer reaches the tab.
        waitUntil("the profile", () -> visible(home, R.id.layout_all));
        // containsAll checks only that each string appears somewhere under layout_all, not its
        // order or which view holds it.
        assertTrue(texts(home.findViewById(R.id.layout_all)).containsAll(Arrays.asList("Sara", "Karimi", phone,
                string(R.string.has_subscription), "29 " + string(R.string.day), string(R.string.subscription_voucher))));

        // The same button starts editing here and saves on the second click further down.
        click(home, R.id.btn_edit_details);
        ((EditText) home.findViewById(R.id.txt_first_name)).setText("Mina");
        ((EditText) home.findViewById(R.id.txt_last_name)).setText("Ahmadi");
        ((Spinner) home.findViewById(R.id.spinner_provinces)).setSelection(2);
        // Idling runs the province's selection listener before a city is picked, so the city
        // spinner is set after the province has been handled; province position 2 and city
        // position 1 are expected to be Isfahan and Kashan.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) home.findViewById(R.id.spinner_cities)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The second click saves; data_saved confirms the save before the server is read.
        click(home, R.id.btn_edit_details);
        waitUntil("data_saved", () -> shows(home, string(R.string.data_saved)));
        // The server's stored account is checked as well as the views, so the save must really
        // have reached it.
        Map<String, String> account = server.account(email);
        assertEquals(Arrays.asList("Mina", "Ahmadi", "Isfahan", "Kashan"), Arrays.asList(account.get("firstName"),
                account.get("lastName"), account.get("province"), account.get("city")));
        // After saving, the profile loads again; the wait covers both layout_all reappearing and
        // the new values showing.
        waitUntil("the reload", () -> visible(home, R.id.layout_all) && texts(home.findViewById(R.id.layout_all))
                .containsAll(Arrays.asList("Mina", "Ahmadi", "Isfahan", "Kashan")));
    }

    @Test
    public void bothNamesAreRequired() throws Exception {
        // signedIn gives an account whose first name is Sara, which the last assertion relies on.
        String email = signedIn();
        final HomeActivity home = profileTab();
        waitUntil("the profile", () -> visible(home, R.id.layout_all));
        click(home, R.id.btn_edit_details);
        ((EditText) home.findViewById(R.id.txt_first_name)).setText("Mina");
        ((EditText) home.findViewById(R.id.txt_last_name)).setText("");
        click(home, R.id.btn_edit_details);
        // No wait is needed: the empty last name is rejected on the click itself, and the server
        // still holds the old first name.
        assertTrue(shows(home, string(R.string.firstname_and_lastname_must_full)));
        assertEquals("Sara", server.account(email).get("firstName"));
    }

    @Test
    public void aSaveThatCannotBeSentHidesTheWheel() throws Exception {
        String email = signedIn();
        final HomeActivity home = profileTab();
        waitUntil("the profile", () -> visible(home, R.id.layout_all));
        click(home, R.id.btn_edit_details);
        ((EditText) home.findViewById(R.id.txt_first_name)).setText("Mina");
        // The save is sent with the network off; the error must show, progress_wheel must end
        // hidden and the server keeps Sara.
        offline(true);
        click(home, R.id.btn_edit_details);
        waitUntil("error", () -> shows(home, string(R.string.error)));
        // The network comes back only after the error has shown, so the save had already failed by
        // then.
        offline(false);
        assertFalse(visible(home, R.id.progress_wheel));
        assertEquals("Sara", server.account(email).get("firstName"));
    }

    @Test
    public void newVideoNotificationsFollowTheCheckbox() throws Exception {
        signedIn();
        // Forces the stored flag off first, since preferences carry over from earlier tests, so
        // the checkbox starts unchecked.
        SharedPreferencesUtil.saveBoolean(string(R.string.shared_preferences_subscribe_new_video_topic), false);
        final HomeActivity home = profileTab();
        waitUntil("the profile", () -> visible(home, R.id.layout_all));
        assertFalse(((CheckBox) home.findViewById(R.id.chk_subscribe)).isChecked());

        // The first click must subscribe to NEW_VIDEO and store true while the checkbox stays
        // visible; the second click must undo both.
        click(home, R.id.chk_subscribe);
        assertTrue(visible(home, R.id.chk_subscribe));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("NEW_VIDEO"));
        assertTrue(topicPreference());

        click(home, R.id.chk_subscribe);
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("NEW_VIDEO"));
        assertFalse(topicPreference());
    }

    @Test
    public void logOutClearsTheSessionLeavesTheTopicAndOpensSignIn() throws Exception {
        signedIn();
        // Starts with the flag off, then subscribes through the checkbox so that log-out has a
        // topic to leave.
        SharedPreferencesUtil.saveBoolean(string(R.string.shared_preferences_subscribe_new_video_topic), false);
        final HomeActivity home = profileTab();
        waitUntil("the profile", () -> visible(home, R.id.layout_all));
        click(home, R.id.chk_subscribe);
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("NEW_VIDEO"));

        // Log-out is expected to open sign-in and finish HomeActivity, clear Main's self user and
        // session cookie, leave NEW_VIDEO and store false.
        click(home, R.id.btn_log_out);
        next(home, AuthenticationActivity.class);
        assertTrue(home.isFinishing());
        assertFalse(Main.userEntity.isSelfUser());
        assertNull(Main.getSessionCookie());
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("NEW_VIDEO"));
        assertFalse(topicPreference());
    }

    @Test
    public void contributeOpensItsPages() throws Exception {
        signedIn();
        final HomeActivity home = profileTab();
        waitUntil("the profile", () -> visible(home, R.id.layout_all));
        // The first click replaces the profile with the contribute page, which has its own
        // btn_contribute that is clicked next.
        click(home, R.id.btn_contribute);
        // The profile's view leaves with an animation; let it end so only the contribute page is left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        click(home, R.id.btn_contribute);
        // next returns the activity started from home; the URL its WebView loaded last is compared
        // with the expected page.
        WebViewActivity page = next(home, WebViewActivity.class);
        assertEquals("https://www.streamapp.example/sponsor",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Contact us starts another WebViewActivity, with its own address.
        click(home, R.id.btn_contact_us);
        page = next(home, WebViewActivity.class);
        assertEquals("https://streamapp.example/contact",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}

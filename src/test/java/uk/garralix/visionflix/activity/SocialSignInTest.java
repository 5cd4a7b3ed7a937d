/*
 * Signs in through Google and Facebook on AuthenticationActivity's login and register pages
 * without the providers' apps. Each answer helper takes the intent that the SDK started, builds
 * the result that app would send and delivers it through receiveResult. On the login page a new
 * email must open HomeActivity and become the session user. On the register page an email already
 * on the server must close the page without starting another screen. One test leaves the screen as
 * soon as sign-in completes and expects the session to survive.
 */
package uk.garralix.visionflix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static uk.garralix.visionflix.activity.AuthenticationActivityTest.assertOpensHome;
import static uk.garralix.visionflix.activity.AuthenticationActivityTest.leaveOnceSignedIn;
import static uk.garralix.visionflix.activity.AuthenticationActivityTest.open;
import static uk.garralix.visionflix.activity.AuthenticationActivityTest.sessionUser;
import static uk.garralix.visionflix.activity.AuthenticationActivityTest.tap;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import uk.garralix.visionflix.AppTest;
import uk.garralix.visionflix.R;

/**
 * The providers' own sign-in apps are not here: each test hands the fragment the answer the SDK
 * reads in onActivityResult, as that app would return it.
 */
public class SocialSignInTest extends AppTest {

    /** Google's answer: the signed-in account (with its ID token) under the extra GoogleSignIn reads. */
    private static void answerGoogle(Activity activity, String idToken) throws Exception {
        // Taking the started sign-in intent lets receiveResult match the answer to the request the
        // fragment made.
        Intent asked = shadowOf(activity).getNextStartedActivity();
        // The account is parsed from a JSON string that carries the given value as its ID token;
        // the tests pass an email here and later expect it back as the session user.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"tokenId\":\"" + idToken
                + "\",\"expirationTime\":\"0\",\"grantedScopes\":[],\"obfuscatedIdentifier\":\"g\"}");
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
    }

    /** FacebookActivity's answer: a LoginClient.Result for the SDK's own request, parcelled as it sends it. */
    private static void answerFacebook(Activity activity, String accessToken) {
        Intent asked = shadowOf(activity).getNextStartedActivity();
        // Confirms the SDK opened FacebookActivity before answering it.
        assertEquals(FacebookActivity.class.getName(), asked.getComponent().getClassName());
        Parcel parcel = Parcel.obtain();
        // The fields are written in the order that readParcelable below reads them back: the class
        // name that picks the type first, then the result's values and the original request.
        parcel.writeString("com.facebook.login.LoginClient$Result");
        parcel.writeString("SUCCESS");
        // The SDK treats a login that granted no permission as cancelled; public_profile is always granted.
        parcel.writeParcelable(new AccessToken(accessToken, FacebookSdk.getApplicationId(), "fb-user",
                Collections.singleton("public_profile"), null, null, null, null, null), 0);
        parcel.writeString(null);
        parcel.writeString(null);
        // The request is copied from the SDK's own intent so that the result belongs to the login
        // it started.
        parcel.writeParcelable(asked.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request"), 0);
        parcel.writeInt(-1);
        parcel.writeInt(-1);
        // Rewinding to the start lets readParcelable rebuild the Result object from what was just
        // written.
        parcel.setDataPosition(0);
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) parcel.readParcelable(AccessToken.class.getClassLoader())));
    }

    @Test
    public void googleSignsInOnBothScreens() throws Exception {
        // nanoTime makes the email new on each run, so the server cannot already know it.
        String newcomer = "g." + System.nanoTime() + "@gmail.example";
        AuthenticationActivity login = open();
        tap(login, R.id.layout_google_login);
        answerGoogle(login, newcomer);
        assertOpensHome(login);
        assertEquals(newcomer, sessionUser());

        // The email that register returns already has an account, so this Google answer signs in
        // an existing user.
        String known = register("secret1");
        AuthenticationActivity page = open();
        tap(page, R.id.lbl_create_an_account);
        tap(page, R.id.layout_google_login);
        answerGoogle(page, known);
        waitUntil("the register page to close", page::isFinishing);
        // On the register page a known user only closes the page; nothing else is started.
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals(known, sessionUser());
    }

    @Test
    public void leavingBeforeTheTopicAnswersKeepsTheSession() throws Exception {
        String newcomer = "g." + System.nanoTime() + "@gmail.example";
        ActivityController<AuthenticationActivity> screen = Robolectric.buildActivity(AuthenticationActivity.class).setup();
        tap(screen.get(), R.id.layout_google_login);
        answerGoogle(screen.get(), newcomer);
        // The screen is taken out of the foreground right after sign-in, before the topic step
        // answers; the session must still be kept.
        leaveOnceSignedIn(screen);
        assertEquals(newcomer, sessionUser());
    }

    @Test
    public void facebookSignsInOnBothScreens() throws Exception {
        // Clears the current token so that no token from an earlier login is left in place.
        AccessToken.setCurrentAccessToken(null);
        String newcomer = "f." + System.nanoTime() + "@facebook.example";
        AuthenticationActivity login = open();
        tap(login, R.id.layout_facebook_login);
        answerFacebook(login, newcomer);
        assertOpensHome(login);
        assertEquals(newcomer, sessionUser());

        // Cleared again because the first login in this test set a current token.
        AccessToken.setCurrentAccessToken(null);
        String known = register("secret1");
        AuthenticationActivity page = open();
        tap(page, R.id.lbl_create_an_account);
        tap(page, R.id.layout_facebook_login);
        answerFacebook(page, known);
        waitUntil("the register page to close", page::isFinishing);
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals(known, sessionUser());
    }
}

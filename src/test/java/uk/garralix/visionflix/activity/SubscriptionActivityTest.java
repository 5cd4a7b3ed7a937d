package uk.garralix.visionflix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.net.URLEncoder;
import java.util.Arrays;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import uk.garralix.common.common.Constant;
import uk.garralix.stubs.bazaar.BillingPurchaseActivity;
import uk.garralix.stubs.bazaar.BillingServiceStandIn;
import uk.garralix.visionflix.AppTest;
import uk.garralix.visionflix.Main;
import uk.garralix.visionflix.R;

public class SubscriptionActivityTest extends AppTest {

    /** The session lives in static preferences that outlast a test, so a signed-out step clears it. */
    private static void signOut() {
        Main.logout();
    }

    /**
     * Runs the tasks already due on the main looper without moving its clock, so that work posted
     * from callbacks lands before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the subscription screen through its whole lifecycle, then waits until the list holds
     * three cards: the two bank plans and the voucher card. Callers tap those cards, so they must
     * be laid out first.
     */
    private static SubscriptionActivity openPlans() throws Exception {
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitUntil("the plans", () -> list.getChildCount() == 3);
        return activity;
    }

    /** Taps the plan card that shows the title. */
    private static void tapPlan(SubscriptionActivity activity, String title) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Matches a card by any text under it. If two cards share a title, the first one in layout
        // order is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(title)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        // Failing here stops a renamed plan from letting a test pass with no click at all.
        throw new AssertionError("no plan " + title);
    }

    /**
     * The wait is for the submit button to be visible again. That only marks the server's answer
     * as handled if the screen hides the button while the request is out.
     */
    private static void submitVoucher(VoucherPaymentActivity voucher, String code) throws Exception {
        ((EditText) voucher.findViewById(R.id.voucher_code)).setText(code);
        voucher.findViewById(R.id.layout_submit).performClick();
        waitUntil("the voucher answer", () -> voucher.findViewById(R.id.layout_submit).getVisibility() == View.VISIBLE);
    }

    @Test
    public void listsThePlansWithIconTitleAndPrice() throws Exception {
        SubscriptionActivity activity = openPlans();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Texts are flattened in order. Each bank card gives its title then its price, and the
        // voucher card gives only its title, so three cards yield five strings.
        assertEquals(Arrays.asList("One month", "$5", "Three months", "$12", "Voucher code"), texts(list));
        // The icons may arrive after the texts, so this check repeats until every card's image
        // view holds a drawable.
        waitUntil("the plan icons", () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (((ImageView) list.getChildAt(i).findViewById(R.id.img_subscription_price)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void bankPlanOpensTheBankPageOrAsksToSignIn() throws Exception {
        // Signed out, tapping a bank plan starts sign-in for a result with request code 1004. The
        // bank URL for 30 days travels as the intent's data, with no email on the end.
        signOut();
        SubscriptionActivity signedOut = openPlans();
        tapPlan(signedOut, "One month");
        IntentForResult signIn = shadowOf(signedOut).getNextStartedActivityForResult();
        assertEquals(AuthenticationActivity.class.getName(), signIn.intent.getComponent().getClassName());
        assertEquals(1004, signIn.requestCode);
        assertEquals(Constant.getHttpsHost() + "subscription/bank/30/", signIn.intent.getDataString());

        // Signed in, the 90-day plan opens the bank page with the email URL-encoded as the last
        // path segment. For example, "@" becomes "%40". The test then fetches that page itself to
        // check that the server names the plan, its length, its price and the account.
        String email = signedIn();
        SubscriptionActivity activity = openPlans();
        tapPlan(activity, "Three months");
        // The browser is started after asynchronous work, so the wait only peeks at the queue and
        // the next line takes the intent.
        waitUntil("the bank page", () -> Intent.ACTION_VIEW.equals(shadowOf(activity).peekNextStartedActivity().getAction()));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Constant.getHttpsHost() + "subscription/bank/90/" + URLEncoder.encode(email, "UTF-8"),
                browser.getDataString());
        try (Response page = new OkHttpClient().newCall(new Request.Builder().url(browser.getDataString()).build()).execute()) {
            String html = page.body().string();
            assertEquals(200, page.code());
            assertTrue(html, html.contains("Three months (90 days, $12) for " + email));
        }
        // Opening the bank page by itself leaves the subscription off.
        assertEquals("false", server.account(email).get("subStatus"));
    }

    @Test
    public void validVoucherSubscribesAndClosesTheScreens() throws Exception {
        String email = signedIn();
        // A nanoTime suffix gives each run its own voucher code, so codes added by earlier tests
        // never clash with it.
        String code = "V" + System.nanoTime();
        server.addVoucher(code, 30, "VALID");
        SubscriptionActivity activity = openPlans();
        tapPlan(activity, "Voucher code");
        // Peeking leaves the started intent queued for next. Its request code is 1003, and the
        // same intent is fed back as the result at the end of the test.
        IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(1003, started.requestCode);
        VoucherPaymentActivity voucher = next(activity, VoucherPaymentActivity.class);

        ((EditText) voucher.findViewById(R.id.voucher_code)).setText(code);
        voucher.findViewById(R.id.layout_submit).performClick();
        // A valid voucher closes its screen with RESULT_OK, marks the voucher USED on the server,
        // and sets the account's subStatus to "true".
        waitUntil("the voucher screen to close", voucher::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(voucher).getResultCode());
        assertEquals("USED", server.voucherStatus(code));
        assertEquals("true", server.account(email).get("subStatus"));

        // Handing that result back to the subscription screen makes it finish with RESULT_OK as
        // well.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        // The screen that asked for the subscription unlocks on RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void otherVoucherAnswersAreShownAndASignedOutUserIsSentToSignIn() throws Exception {
        signOut();
        // Submitting while signed out sends the user to sign-in and closes the voucher screen.
        VoucherPaymentActivity signedOut = Robolectric.buildActivity(VoucherPaymentActivity.class).setup().get();
        signedOut.findViewById(R.id.layout_submit).performClick();
        assertNotNull(next(signedOut, AuthenticationActivity.class));
        assertTrue(signedOut.isFinishing());

        String email = signedIn();
        // One voucher is added per non-valid status, all sharing one nanoTime suffix so the codes
        // belong to this run alone.
        String stamp = String.valueOf(System.nanoTime());
        for (String status : Arrays.asList("USED", "EXPIRED", "BLOCKED")) {
            server.addVoucher(status + stamp, 30, status);
        }
        // One screen is reused for every code, so each answer must leave it open for the next
        // submission.
        VoucherPaymentActivity voucher = Robolectric.buildActivity(VoucherPaymentActivity.class).setup().get();
        submitVoucher(voucher, "USED" + stamp);
        assertTrue(shows(voucher, string(R.string.voucher_subscription_used)));
        submitVoucher(voucher, "EXPIRED" + stamp);
        assertTrue(shows(voucher, string(R.string.voucher_subscription_expired)));
        // A code the server never stored gets the invalid message.
        submitVoucher(voucher, "NO-SUCH-" + stamp);
        assertTrue(shows(voucher, string(R.string.voucher_subscription_invalid)));
        // For the blocked answer the test checks the error label's visibility as well as its text.
        submitVoucher(voucher, "BLOCKED" + stamp);
        assertTrue(visible(voucher, R.id.lbl_error));
        assertTrue(shows(voucher, string(R.string.voucher_subscription_blocked)));

        // No failed code finishes the screen or grants the subscription, and the EXPIRED voucher
        // keeps its stored status.
        assertFalse(voucher.isFinishing());
        assertEquals("false", server.account(email).get("subStatus"));
        assertEquals("EXPIRED", server.voucherStatus("EXPIRED" + stamp));
    }

    @Test
    public void bazaarPurchaseIsLaunchedComesBackCancelledAndGrantsNothing() throws Exception {
        signOut();
        SubscriptionActivity signedOut = openPlans();
        // Signed out, the Bazaar buy button also routes to sign-in, here with request code 1002.
        // That differs from the bank plan's 1004 and the voucher's 1003.
        signedOut.findViewById(R.id.btn_buy).performClick();
        IntentForResult signIn = shadowOf(signedOut).getNextStartedActivityForResult();
        assertEquals(AuthenticationActivity.class.getName(), signIn.intent.getComponent().getClassName());
        assertEquals(1002, signIn.requestCode);

        String email = signedIn();
        BazaarPaymentActivityTest.hostBindsBilling();
        SubscriptionActivity activity = openPlans();
        activity.findViewById(R.id.btn_buy).performClick();
        BillingPurchaseActivity screen = BazaarPaymentActivityTest.answerPurchase(activity);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        // Lets the cancellation reach the subscription screen. Afterwards the buy button is back,
        // no dialog has opened, and the account is still unsubscribed.
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_buy).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("false", server.account(email).get("subStatus"));
    }

    @Test
    public void paidBazaarPurchaseIsCheckedByTheServerWhichDoesNotActivateIt() throws Exception {
        String email = signedIn();
        BazaarPaymentActivityTest.hostBindsBilling();
        // The app logs each request line; that is where the purchase token it sends shows.
        BillingServiceStandIn.setPaidForTests(true);
        try {
            SubscriptionActivity activity = openPlans();
            activity.findViewById(R.id.btn_buy).performClick();
            BillingPurchaseActivity screen = BazaarPaymentActivityTest.answerPurchase(activity);
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            // The purchase token is read from the INAPP_PURCHASE_DATA JSON that the purchase
            // screen returns.
            String token = new JSONObject(shadowOf(screen).getResultIntent().getStringExtra("INAPP_PURCHASE_DATA"))
                    .getString("purchaseToken");

            // The server's answer comes as a dialog saying the subscription was not activated. The
            // have-subscription button stays gone, and the log shows a GET to subscription/bazar
            // with the token as its code.
            waitUntil("the server's answer", () -> ShadowDialog.getLatestDialog() != null);
            assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                    .contains(string(R.string.subscription_not_activated)));
            assertEquals(View.GONE, activity.findViewById(R.id.btn_have_subscription).getVisibility());
            assertTrue(httpLog.toString(), httpLog.contains("--> GET " + Constant.getHttpsHost() + "subscription/bazar?code=" + token));
            assertEquals("false", server.account(email).get("subStatus"));
        } finally {
            BillingServiceStandIn.setPaidForTests(false);
        }
    }
}

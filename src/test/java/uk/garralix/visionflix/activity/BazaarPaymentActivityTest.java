/*
 * Drives BazaarPaymentActivity's purchase flow under Robolectric, from billing setup to the
 * store's answer. hostBindsBilling maps the app's billing bind intent to a BillingServiceStandIn
 * binder, and it must run before the activity is built so that billing setup can connect.
 * answerPurchase takes the IntentSender request that the buy button raised, builds the
 * BillingPurchaseActivity that the request names, and feeds that screen's result back through
 * onActivityResult. The test expects the cancelled answer to reach the activity and the account's
 * subStatus to stay "false".
 */
package uk.garralix.visionflix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowToast;

import uk.garralix.stubs.bazaar.BillingPurchaseActivity;
import uk.garralix.stubs.bazaar.BillingServiceStandIn;
import uk.garralix.visionflix.AppTest;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.util.bazaar_purchase_util.IabHelper;

public class BazaarPaymentActivityTest extends AppTest {

    /** The host's part: binding the app's billing intent reaches the billing stand-in its manifest registers. */
    static void hostBindsBilling() {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits the implicit bind action to this app's package, so the intent matches
        // the one the shadow maps below.
        Intent bind = new Intent(IabHelper.BIND_ACTION).setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, BillingServiceStandIn.class),
                Robolectric.setupService(BillingServiceStandIn.class).onBind(bind));
    }

    /**
     * Runs the store's purchase screen that the activity's buy request opened and hands its answer
     * back to the activity, as the host does; returns that screen.
     */
    static BillingPurchaseActivity answerPurchase(Activity activity) throws Exception {
        // The purchase request is raised only some time after the click, so the test waits for it
        // before reading it.
        waitUntil("the purchase screen", () -> shadowOf(activity).getLastIntentSenderRequest() != null);
        IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        Intent buy = shadowOf(activity).getNextStartedActivity();
        assertEquals(BillingPurchaseActivity.class.getName(), buy.getComponent().getClassName());
        BillingPurchaseActivity screen = Robolectric.buildActivity(BillingPurchaseActivity.class, buy).create().get();
        // The request code from the sender request must be passed back, or the activity could not
        // match this result to its purchase.
        shadowOf(activity).callOnActivityResult(request.requestCode, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        return screen;
    }

    @Test
    public void purchaseRunsAgainstTheBillingStandInAndComesBackCancelled() throws Exception {
        String email = signedIn();
        hostBindsBilling();
        BazaarPaymentActivity activity = Robolectric.buildActivity(BazaarPaymentActivity.class).setup().get();
        // Buy is clicked only after the setup toast, so that the click finds billing already set
        // up.
        waitUntil("billing set up", () -> "init finished".equals(ShadowToast.getTextOfLatestToast()));

        activity.findViewById(R.id.btn_buy).performClick();
        BillingPurchaseActivity screen = answerPurchase(activity);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertEquals("Buy", ShadowToast.getTextOfLatestToast());
        assertEquals("false", server.account(email).get("subStatus"));
    }
}

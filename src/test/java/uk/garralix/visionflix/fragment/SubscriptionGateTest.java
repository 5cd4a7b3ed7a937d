package uk.garralix.visionflix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import uk.garralix.common.enums.VoucherSubscription;
import uk.garralix.common.network.ServiceGenerator;
import uk.garralix.common.network.service.ServiceAPI;
import uk.garralix.visionflix.AppTest;
import uk.garralix.visionflix.Main;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.activity.HomeActivity;

/** The subscription gate on the teaser screen of a paid video (ITM-102, price 50). */
public class SubscriptionGateTest extends AppTest {

    /**
     * The teaser's AnimatedProgress pulses forever; with frames that move the clock on by
     * themselves, idling would never end, so frames here run only as the clock is moved on.
     */
    @Before
    public void framesFollowTheClock() {
        ShadowChoreographer.setPaused(true);
    }

    /** The home screen opened on the item, as a link or a notification opens it. */
    private static HomeActivity openPaidVideo() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra(HomeActivity.ITEM_ID, "ITM-102");
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    @Test
    public void voucherDaysLetThePaidVideoPlayAndHideItsBuyRows() throws Exception {
        String email = signedIn();
        HomeActivity unsubscribed = openPaidVideo();
        await("the buy rows", () -> visible(unsubscribed, R.id.layout_buy));
        assertFalse(visible(unsubscribed, R.id.img_play));

        String code = "GATE" + System.nanoTime();
        server.addVoucher(code, 30, "VALID");
        assertEquals(VoucherSubscription.VALID, ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie())
                .voucherSubscribe(code, null).execute().body().getData());
        assertEquals("true", server.account(email).get("subStatus"));

        HomeActivity subscribed = openPaidVideo();
        await("the play control", () -> visible(subscribed, R.id.img_play));
        assertFalse(visible(subscribed, R.id.layout_buy));
        assertFalse(visible(subscribed, R.id.layout_preview));
        assertFalse(visible(subscribed, R.id.layout_buy_subscription));
    }
}

/*
 * Contract for a payment manager: setup with a completion callback, teardown, an owned check
 * reported as a flag or an integer error code, product details, starting a purchase and handling
 * its result, and a callback run for premium users.
 */
package uk.garralix.visionflix.util;

import android.content.Intent;

import java.util.ArrayList;

public interface BazaarPaymentManagerInterface {
    void initPayment(OnInitFinishedListener mInitListener);

    void destroyPayment();

    void checkIsOwned(OnIsOwnedReceivedListener dataReceivedListener);

    ArrayList getProductInfo();

    int buy();

    boolean BuyResult(int requestCode, int resultCode, Intent data);

    void setOnPremium(Runnable onPremium);

    interface OnIsOwnedReceivedListener {
        void OnReceived(boolean result);

        void OnError(int errorType);
    }

    interface OnInitFinishedListener {
        void OnFinished();
    }
}

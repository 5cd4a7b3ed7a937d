/*
 * Contract for the locally stored payment state and the asynchronous online purchase check, with
 * callback interfaces that deliver either a result or an error.
 */
package uk.garralix.visionflix.util;

public interface PaymentInterface {

    interface OnPurchasedReceivedListener {
        void OnReceived(boolean isPurchased);

        void OnError(int errorCode);
    }

    interface OnCheckOnlineOldUserReceivedListener {
        void OnReceived(boolean isPurchased);

        void OnError();
    }

    void setOldUser();

    void setNewUser();

    int getUserType();

    void offlineBuy();

    void destryBuy();

    boolean isOfflinePurchased();

    int getLastCheckStatus();

    void setLastCheckStatus(int value);

    /**
     * The result arrives later through the listener, not as a return value.
     */
    void checkOnlinePurchased(boolean forceCheck, final OnPurchasedReceivedListener dataReceivedListener);
}

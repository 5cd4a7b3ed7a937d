/*
 * Keeps payment state in the private "payment" SharedPreferences file: a user type under
 * "old_user" (1 after setOldUser, 2 after setNewUser, -1 when unset), an offline purchase flag
 * under "purchase" and an integer last check status. It also runs an online ownership check
 * through a BazaarPaymentManager held in a static field, so every Payment instance shares and
 * replaces the same manager. Each write uses commit, which saves synchronously before returning.
 */
package uk.garralix.visionflix.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

public class Payment implements PaymentInterface {

    public static BazaarPaymentManagerInterface bazaarPaymentManagerInterface;
    Context mContext;

    public static int oldUser = -1;
    public static int purchased = -1;

    public Payment(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public void setOldUser() {
        SharedPreferences preferences = mContext.getSharedPreferences("payment", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("old_user", 1);
        editor.commit();
    }

    @Override
    public void setNewUser() {
        SharedPreferences preferences = mContext.getSharedPreferences("payment", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("old_user", 2);
        editor.commit();
    }

    @Override
    public int getUserType() {
        SharedPreferences preferences = mContext.getSharedPreferences("payment", Context.MODE_PRIVATE);
        return preferences.getInt("old_user", -1);
    }

    @Override
    public void offlineBuy() {
        SharedPreferences preferences = mContext.getSharedPreferences("payment", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("purchase", true);
        editor.commit();
    }

    @Override
    public void destryBuy() {
        SharedPreferences preferences = mContext.getSharedPreferences("payment", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("purchase", false);
        editor.commit();
    }

    @Override
    public boolean isOfflinePurchased() {
        SharedPreferences preferences = mContext.getSharedPreferences("payment", Context.MODE_PRIVATE);
        return preferences.getBoolean("purchase", false);
    }

    @Override
    public int getLastCheckStatus() {
        SharedPreferences preferences = mContext.getSharedPreferences("payment", Context.MODE_PRIVATE);
        return preferences.getInt("last_check", -1);
    }

    @Override
    public void setLastCheckStatus(int value) {
        SharedPreferences preferences = mContext.getSharedPreferences("payment", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("last_check", value);
        editor.commit();
    }

    @Override
    public void checkOnlinePurchased(final boolean forceCheck, final OnPurchasedReceivedListener dataReceivedListener) {
        // On the first call the static field is null and the resulting exception is swallowed, as
        // is any error from tearing down the previous manager.
        try {
            bazaarPaymentManagerInterface.destroyPayment();
        } catch (Exception e) {
        }
        // The cast requires mContext to be an Activity; any other Context throws
        // ClassCastException.
        bazaarPaymentManagerInterface = new BazaarPaymentManager((Activity) mContext, true);
        // Handler() binds to the calling thread's Looper, so this must run on a Looper thread, and
        // the check runs 10000 ms later on that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reads the static field when the delay ends, so a newer call made in the meantime
                // makes this check use the newer manager.
                bazaarPaymentManagerInterface.checkIsOwned(new BazaarPaymentManagerInterface.OnIsOwnedReceivedListener() {
                    @Override
                    public void OnReceived(boolean isOwned) {
                        // The ownership result passes straight through, and errors forward their
                        // code unchanged.
                        if (isOwned) {
                            dataReceivedListener.OnReceived(true);
                        } else {
                            dataReceivedListener.OnReceived(false);
                        }
                    }

                    @Override
                    public void OnError(int errorCode) {
                        dataReceivedListener.OnError(errorCode);
                    }
                });

            }
        }, 10000);
    }
}

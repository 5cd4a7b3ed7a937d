/*
 * Every method here does nothing or returns a fixed value: -1 from Buy, false from the result and
 * ownership checks, and null product info; no method changes the static SetupFinished flag.
 */
package uk.garralix.visionflix.util;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class PaymentManager {
    public static boolean SetupFinished = false;

    public void initPayment(Activity context) {
    }

    public int Buy() {
        return -1;
    }

    public boolean BuyResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void destroyPayment() {

    }

    public ArrayList getProductInfo() {
        return null;
    }

    public boolean checkIsOwned() {
        return false;
    }

    public boolean checkIsOwned(String sku) {
        return false;
    }

    public void setOnPremium(Runnable onPremium) {
    }
}

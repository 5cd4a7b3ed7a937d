/*
 * Stand-in for the Bazaar store's purchase screen, which cannot be had here: opened by the buy
 * intent of BillingServiceStandIn, it finishes at once. Unpaid (always, outside tests) the purchase
 * comes back cancelled; switched to paid by test code, it comes back completed with the purchase
 * data, as the store returns it.
 */
package uk.garralix.stubs.bazaar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;

public class BillingPurchaseActivity extends Activity {

    static final String EXTRA_PACKAGE = "uk.garralix.stubs.bazaar.PACKAGE";
    static final String EXTRA_SKU = "uk.garralix.stubs.bazaar.SKU";
    static final String EXTRA_TYPE = "uk.garralix.stubs.bazaar.TYPE";
    static final String EXTRA_PAYLOAD = "uk.garralix.stubs.bazaar.PAYLOAD";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String sku = request.getStringExtra(EXTRA_SKU);
        Intent data = new Intent();
        if (BillingServiceStandIn.isPaid() && sku != null) {
            try {
                String purchase = BillingServiceStandIn.recordPurchase(request.getStringExtra(EXTRA_PACKAGE),
                        request.getStringExtra(EXTRA_TYPE), sku, request.getStringExtra(EXTRA_PAYLOAD));
                data.putExtra(BillingServiceStandIn.RESPONSE_CODE, BillingServiceStandIn.RESULT_OK)
                        .putExtra("INAPP_PURCHASE_DATA", purchase)
                        .putExtra("INAPP_DATA_SIGNATURE", "");
                setResult(RESULT_OK, data);
            } catch (JSONException e) {
                data.putExtra(BillingServiceStandIn.RESPONSE_CODE, BillingServiceStandIn.RESULT_DEVELOPER_ERROR);
                setResult(RESULT_OK, data);
            }
        } else {
            data.putExtra(BillingServiceStandIn.RESPONSE_CODE, BillingServiceStandIn.RESULT_USER_CANCELED);
            setResult(RESULT_CANCELED, data);
        }
        finish();
    }
}

/*
 * Stand-in for the Bazaar store's in-app billing service, which cannot be had here: a service in
 * the app's own process, bound with the action ir.cafebazaar.pardakht.InAppBillingService.BIND,
 * answering the in-app billing v3 calls. It answers unpaid: nothing is owned, and the purchase
 * screen its buy intent opens (BillingPurchaseActivity) comes back cancelled. Test code only may
 * switch it to paid with setPaidForTests(true); the purchase screen then completes the purchase,
 * and getPurchases lists it.
 */
package uk.garralix.stubs.bazaar;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class BillingServiceStandIn extends Service {

    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_DEVELOPER_ERROR = 5;
    static final int RESULT_ITEM_ALREADY_OWNED = 7;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    private static final List<Purchase> OWNED = new ArrayList<>();
    private static volatile boolean paid;

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return supported(apiVersion, packageName, type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            if (!supported(apiVersion, packageName, type)) {
                return response(RESULT_BILLING_UNAVAILABLE);
            }
            ArrayList<String> skus = skusBundle != null ? skusBundle.getStringArrayList("ITEM_ID_LIST") : null;
            if (skus == null) {
                return response(RESULT_DEVELOPER_ERROR);
            }
            ArrayList<String> details = new ArrayList<>();
            try {
                for (String sku : skus) {
                    // Each detail holds only productId, type, a title that is the SKU itself and
                    // an empty description; the store's own answer also carries the price fields,
                    // which this stub leaves out.
                    details.add(new JSONObject().put("productId", sku).put("type", type)
                            .put("title", sku).put("description", "").toString());
                }
            } catch (JSONException e) {
                return response(RESULT_DEVELOPER_ERROR);
            }
            Bundle bundle = response(RESULT_OK);
            bundle.putStringArrayList("DETAILS_LIST", details);
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                String developerPayload) {
            if (!supported(apiVersion, packageName, type)) {
                return response(RESULT_BILLING_UNAVAILABLE);
            }
            if (sku == null) {
                return response(RESULT_DEVELOPER_ERROR);
            }
            if (owned(packageName, type, sku)) {
                return response(RESULT_ITEM_ALREADY_OWNED);
            }
            Intent intent = new Intent(BillingServiceStandIn.this, BillingPurchaseActivity.class)
                    .putExtra(BillingPurchaseActivity.EXTRA_PACKAGE, packageName)
                    .putExtra(BillingPurchaseActivity.EXTRA_SKU, sku)
                    .putExtra(BillingPurchaseActivity.EXTRA_TYPE, type)
                    .putExtra(BillingPurchaseActivity.EXTRA_PAYLOAD, developerPayload);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= 23) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            Bundle bundle = response(RESULT_OK);
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingServiceStandIn.this, 0, intent, flags));
            return bundle;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            if (!supported(apiVersion, packageName, type)) {
                return response(RESULT_BILLING_UNAVAILABLE);
            }
            // The continuation token is ignored: every matching purchase comes back in one bundle,
            // with no INAPP_CONTINUATION_TOKEN, whereas the store splits long purchase lists into
            // pages.
            ArrayList<String> skus = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            synchronized (OWNED) {
                for (Purchase purchase : OWNED) {
                    if (purchase.packageName.equals(packageName) && purchase.type.equals(type)) {
                        skus.add(purchase.sku);
                        data.add(purchase.json);
                        // Each signature is an empty string here, where the store sends a
                        // signature of each purchase's data that the app can check against the
                        // developer's public key.
                        signatures.add("");
                    }
                }
            }
            Bundle bundle = response(RESULT_OK);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            if (!supported(apiVersion, packageName, "inapp")) {
                return RESULT_BILLING_UNAVAILABLE;
            }
            synchronized (OWNED) {
                for (Iterator<Purchase> it = OWNED.iterator(); it.hasNext(); ) {
                    Purchase purchase = it.next();
                    if (purchase.packageName.equals(packageName) && purchase.token.equals(purchaseToken)) {
                        it.remove();
                        return RESULT_OK;
                    }
                }
            }
            return RESULT_ITEM_NOT_OWNED;
        }
    };

    /**
     * TEST CODE ONLY. Paid, the purchase screen completes purchases; switching back to unpaid also
     * forgets the purchases made meanwhile.
     */
    public static void setPaidForTests(boolean paid) {
        BillingServiceStandIn.paid = paid;
        if (!paid) {
            synchronized (OWNED) {
                OWNED.clear();
            }
        }
    }

    static boolean isPaid() {
        return paid;
    }

    /** Records a completed purchase and returns its purchase data JSON. */
    static String recordPurchase(String packageName, String type, String sku, String developerPayload)
            throws JSONException {
        String token = UUID.randomUUID().toString();
        String json = new JSONObject()
                .put("orderId", UUID.randomUUID().toString())
                .put("packageName", packageName)
                .put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("developerPayload", developerPayload != null ? developerPayload : "")
                .put("purchaseToken", token)
                .toString();
        synchronized (OWNED) {
            OWNED.add(new Purchase(packageName, type, sku, token, json));
        }
        return json;
    }

    private static boolean owned(String packageName, String type, String sku) {
        synchronized (OWNED) {
            for (Purchase purchase : OWNED) {
                if (purchase.packageName.equals(packageName) && purchase.type.equals(type)
                        && purchase.sku.equals(sku)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Billing v3 and up, for this app's own package, for one-off items and subscriptions. */
    private boolean supported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && getPackageName().equals(packageName)
                && ("inapp".equals(type) || "subs".equals(type));
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt(RESPONSE_CODE, code);
        return bundle;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private static final class Purchase {
        final String packageName;
        final String type;
        final String sku;
        final String token;
        final String json;

        Purchase(String packageName, String type, String sku, String token, String json) {
            this.packageName = packageName;
            this.type = type;
            this.sku = sku;
            this.token = token;
            this.json = json;
        }
    }
}

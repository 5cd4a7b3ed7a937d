/*
 * Wraps the bound billing service in a small life cycle: a helper is built, startSetup runs once
 * and must report OK before queries or purchases can succeed, and dispose ends it, after which
 * startSetup, queryInventoryAsync and launchPurchaseFlow throw IllegalStateException. The service
 * connection callback writes mService, mSetupDone and mSubscriptionsSupported, and both the query
 * thread and launchPurchaseFlow read them. Every outcome is an IabResult holding either one of the
 * service's codes 0 to 8 or one of the helper's negative codes, and getResponseDesc turns any code
 * into text.
 */
package uk.garralix.visionflix.util.bazaar_purchase_util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * In-app billing (version 3) through Bazaar's billing service. startSetup binds the service and
 * checks billing support; queryInventoryAsync lists the owned items; launchPurchaseFlow starts the
 * service's buy screen, whose answer comes back to the activity's onActivityResult.
 * Every listener is called on the main thread.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    public static final String BIND_ACTION = "ir.cafebazaar.pardakht.InAppBillingService.BIND";
    public static final String BAZAAR_PACKAGE = "com.farsitel.bazaar";

    /**
     * Sent with every service call; setup fails unless the service supports this version for
     * in-app items.
     */
    public static final int API_VERSION = 3;

    // Billing service response codes
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    // Helper error codes
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;

    // Bundle keys of the billing service
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    // Item types
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /**
     * Set to the application context when one exists, so bindService and unbindService go through
     * the same context whichever activity built the helper.
     */
    private Context mContext;
    private String mPackageName;
    /**
     * Kept as given. Purchases are not verified against it here: the app's server decides whether a
     * purchase counts.
     */
    private String mSignatureBase64;
    /**
     * Null until onServiceConnected, and again after a disconnect or dispose; queryPurchases
     * copies it into a local before each page, so a disconnect partway through shows up as a null
     * check failing.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * True only after the in-app support check passed without a remote error; it refuses a second
     * startSetup and gates queries and purchases.
     */
    private boolean mSetupDone = false;
    private boolean mDisposed = false;
    /**
     * Taken from the second support check during setup; while false, inventory queries skip
     * subscriptions and a subscription purchase fails with -1009.
     */
    private boolean mSubscriptionsSupported = false;
    /**
     * Carries query results from the background thread to the main thread, and also delivers the
     * not-set-up failure of a query later rather than inside the call.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        // Falls back to ctx itself when it has no application context.
        mContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        mPackageName = ctx.getPackageName();
        mSignatureBase64 = base64PublicKey;
    }

    /**
     * Binds the billing service and reports whether in-app billing version 3 is supported. Bazaar's
     * own service is preferred; otherwise the first service that answers the bind action is used.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        // A second call would bind a second connection, so it is refused once setup has succeeded.
        if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");

        Intent serviceIntent = new Intent(BIND_ACTION);
        // Resolving a package first makes the intent explicit, which bindService requires on newer
        // Android versions.
        String servicePackage = findServicePackage(serviceIntent);
        if (servicePackage == null) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
            return;
        }
        serviceIntent.setPackage(servicePackage);

        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A connection that arrives after dispose is ignored and the listener is never
                // called.
                if (mDisposed) return;
                mService = service == null ? null : IInAppBillingService.Stub.asInterface(service);
                if (mService == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service did not answer."));
                    return;
                }
                try {
                    // In-app support is required: any code other than 0 ends setup with that code,
                    // for example 3 when billing is unavailable.
                    int response = mService.isBillingSupported(API_VERSION, mPackageName, ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response,
                                "Error checking for billing v3 support."));
                        return;
                    }
                    // Subscription support is optional: a non-OK answer only leaves
                    // mSubscriptionsSupported false, and setup still succeeds.
                    response = mService.isBillingSupported(API_VERSION, mPackageName, ITEM_TYPE_SUBS);
                    mSubscriptionsSupported = response == BILLING_RESPONSE_RESULT_OK;
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                    return;
                }
                mSetupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        };

        boolean bound;
        try {
            // The outcome arrives later in onServiceConnected, so a true return does not mean
            // setup is finished.
            bound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.w(TAG, "Binding the billing service failed", e);
            bound = false;
        }
        // After a failed bind no callback will come, so the listener is told here, synchronously,
        // and the connection is dropped so dispose does not try to unbind it.
        if (!bound) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Bazaar's package when it provides the service, otherwise the package of the first service
     * that answers the action, or null when none does.
     */
    private String findServicePackage(Intent serviceIntent) {
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (services == null || services.isEmpty()) {
            return null;
        }
        // Two passes: the first looks for the preferred package anywhere in the list, the second
        // takes the first entry that has service info; for a list of another service followed by
        // the preferred one, the first pass returns the preferred one.
        for (ResolveInfo info : services) {
            if (info.serviceInfo != null && BAZAAR_PACKAGE.equals(info.serviceInfo.packageName)) {
                return BAZAAR_PACKAGE;
            }
        }
        for (ResolveInfo info : services) {
            if (info.serviceInfo != null) {
                return info.serviceInfo.packageName;
            }
        }
        return null;
    }

    /**
     * Unbinds the service. The helper cannot be used afterwards.
     */
    public void dispose() {
        mSetupDone = false;
        if (mServiceConn != null) {
            try {
                mContext.unbindService(mServiceConn);
            } catch (Exception e) {
                // Already unbound.
            }
        }
        // From here on, a query thread still running drops its result at delivery, and a late
        // onServiceConnected returns at once.
        mDisposed = true;
        mServiceConn = null;
        mService = null;
    }

    /**
     * Lists the owned in-app items, and the owned subscriptions when the service supports them, on
     * a background thread. A helper that is not set up reports a failure.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        checkNotDisposed();
        // Posting keeps the listener call asynchronous in both outcomes, so callers see the same
        // order of events either way.
        if (!mSetupDone) {
            final IabResult result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "In-app billing is not set up.");
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onQueryInventoryFinished(result, null);
                }
            });
            return;
        }

        // The service calls block, so they run off the main thread; the thread takes no lock and
        // reads mService as the connection last left it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inventory = null;
                try {
                    inventory = queryInventory();
                } catch (IabException e) {
                    result = e.getResult();
                }

                final IabResult finalResult = result;
                final Inventory finalInventory = inventory;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the helper was disposed while the thread ran, the result is dropped
                        // and the listener is not called at all.
                        if (!mDisposed) {
                            listener.onQueryInventoryFinished(finalResult, finalInventory);
                        }
                    }
                });
            }
        }, "iab-query-inventory").start();
    }

    private Inventory queryInventory() throws IabException {
        // In-app items go in first and subscriptions second, into one inventory; any failure
        // throws, and the partial inventory is discarded.
        Inventory inventory = new Inventory();
        queryPurchases(inventory, ITEM_TYPE_INAPP);
        if (mSubscriptionsSupported) {
            queryPurchases(inventory, ITEM_TYPE_SUBS);
        }
        return inventory;
    }

    /**
     * Pages through getPurchases: each answer may carry a continuation token, which is passed back
     * on the next call until it comes back null or empty, so two pages of 3 and 2 items add 5
     * purchases.
     */
    private void queryPurchases(Inventory inventory, String itemType) throws IabException {
        String continueToken = null;
        do {
            IInAppBillingService service = mService;
            if (service == null) {
                throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Billing service disconnected.");
            }
            Bundle ownedItems;
            try {
                ownedItems = service.getPurchases(API_VERSION, mPackageName, itemType, continueToken);
            } catch (RemoteException e) {
                throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
            }
            if (ownedItems == null) {
                throw new IabException(IABHELPER_BAD_RESPONSE, "getPurchases returned no bundle.");
            }

            int response = getResponseCodeFromBundle(ownedItems);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            if (purchaseDataList == null) {
                throw new IabException(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases has no purchase data.");
            }
            ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);

            for (int i = 0; i < purchaseDataList.size(); ++i) {
                // Signatures are matched to purchases by index; a missing or shorter list gives a
                // null signature instead of an exception.
                String signature = signatureList != null && i < signatureList.size() ? signatureList.get(i) : null;
                try {
                    inventory.addPurchase(new Purchase(itemType, purchaseDataList.get(i), signature));
                } catch (JSONException e) {
                    // A single unparseable entry fails the whole query with -1002.
                    throw new IabException(IABHELPER_BAD_RESPONSE, "Unparseable purchase data.", e);
                }
            }

            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (continueToken != null && continueToken.length() > 0);
    }

    /**
     * Asks the service for the buy screen of sku and starts it for requestCode. The outcome comes
     * back to act's onActivityResult; listener hears only of a failure to start.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        checkNotDisposed();
        // mService is checked as well, because a disconnect after setup leaves mSetupDone true
        // while the service is gone.
        if (!mSetupDone || mService == null) {
            fail(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "In-app billing is not set up."));
            return;
        }
        if (ITEM_TYPE_SUBS.equals(itemType) && !mSubscriptionsSupported) {
            fail(listener, new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available."));
            return;
        }

        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mPackageName, sku, itemType, extraData);
            if (buyIntentBundle == null) {
                fail(listener, new IabResult(IABHELPER_BAD_RESPONSE, "getBuyIntent returned no bundle."));
                return;
            }
            int response = getResponseCodeFromBundle(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                fail(listener, new IabResult(response, "Unable to buy item"));
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            if (pendingIntent == null) {
                fail(listener, new IabResult(IABHELPER_BAD_RESPONSE, "No buy intent in the answer."));
                return;
            }
            // The three zeros leave the flags of the empty fill-in intent unchanged; the result
            // arrives in act's onActivityResult with requestCode, and the caller must route it
            // from there.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            fail(listener, new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."));
        } catch (RemoteException e) {
            fail(listener, new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"));
        }
    }

    /**
     * Every failure is logged, and a null listener is allowed, in which case only the log records
     * the failure.
     */
    private void fail(OnIabPurchaseFinishedListener listener, IabResult result) {
        Log.w(TAG, result.getMessage());
        if (listener != null) {
            listener.onIabPurchaseFinished(result, null);
        }
    }

    private void checkNotDisposed() {
        if (mDisposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }

    /**
     * The service may put the response code as an int or a long; a missing one means OK.
     */
    static int getResponseCodeFromBundle(Bundle b) {
        // For an Integer 7 the result is 7, for a Long 7L also 7, and any other type gives -1002.
        Object o = b.get(RESPONSE_CODE);
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        if (o instanceof Integer) {
            return (Integer) o;
        }
        if (o instanceof Long) {
            // The narrowing cast keeps the low 32 bits, which is enough for every code this class
            // defines.
            return (int) ((Long) o).longValue();
        }
        Log.w(TAG, "Unexpected type for bundle response code: " + o.getClass().getName());
        return IABHELPER_BAD_RESPONSE;
    }

    /**
     * A short description of a response code, e.g. "0:OK" or "-1001:Remote exception ...".
     */
    public static String getResponseDesc(int code) {
        switch (code) {
            case BILLING_RESPONSE_RESULT_OK:
                return "0:OK";
            case BILLING_RESPONSE_RESULT_USER_CANCELED:
                return "1:User Canceled";
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
                return "3:Billing Unavailable";
            case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE:
                return "4:Item unavailable";
            case BILLING_RESPONSE_RESULT_DEVELOPER_ERROR:
                return "5:Developer Error";
            case BILLING_RESPONSE_RESULT_ERROR:
                return "6:Error";
            case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
                return "7:Item Already Owned";
            case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED:
                return "8:Item not owned";
            case IABHELPER_REMOTE_EXCEPTION:
                return "-1001:Remote exception during initialization";
            case IABHELPER_BAD_RESPONSE:
                return "-1002:Bad response received";
            case IABHELPER_SEND_INTENT_FAILED:
                return "-1004:Send intent failed";
            case IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE:
                return "-1009:Subscriptions not available";
            // Codes not listed here end up at this branch; for example, 2 gives "2:Unknown".
            default:
                return code + ":Unknown";
        }
    }
}

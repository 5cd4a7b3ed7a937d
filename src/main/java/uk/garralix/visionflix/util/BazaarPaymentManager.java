/*
 * Handles in-app billing for one product through two channels. IabHelper handles setup, inventory
 * queries and the purchase flow; a raw IInAppBillingService binder serves the synchronous
 * owned-item and product-detail queries. The helper, binder, activity and premium flag are static,
 * so every instance shares them and the activity of the most recently built manager is used.
 * initPayment must run first: it rebuilds the helper, binds the service and prepares the query
 * bundle. mService stays null until onServiceConnected, and the synchronous methods swallow the
 * resulting exception and return false or null.
 */
package uk.garralix.visionflix.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONObject;

import uk.garralix.visionflix.util.bazaar_purchase_util.IabHelper;
import uk.garralix.visionflix.util.bazaar_purchase_util.IabResult;
import uk.garralix.visionflix.util.bazaar_purchase_util.Inventory;
import uk.garralix.visionflix.util.bazaar_purchase_util.Purchase;

public class BazaarPaymentManager extends PaymentManager implements BazaarPaymentManagerInterface {
    private static Bundle skuDetails;
    /**
     * Filled with the product list in initPayment and reused by getProductInfo.
     */
    private static Bundle querySkus;
    private static int response;
    /**
     * Set and cleared only by mServiceConn's callbacks.
     */
    private static IInAppBillingService mService;
    /**
     * Purchase-flow callback passed to launchPurchaseFlow by buy; it returns on failure, and any
     * exception, such as from a null purchase, is swallowed.
     */
    public static IabHelper.OnIabPurchaseFinishedListener
            mPurchaseFinishedListener =
                new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                        try {
                            if (result.isFailure()) {
                                return;
                            }
                            purchase.getSku().equals(SKU_PREMIUM);
                        } catch (Exception ex) {
                        }
                    }
                };
    /**
     * Holds the same id as SKU_PREMIUM; this one is used for the purchase, the query bundle and
     * both owned checks, SKU_PREMIUM by mGotInventoryListener.
     */
    private static String product = "SKU-NAZDOONAK-KIDS-SUB";
    private static boolean mIsPremium = false;
    /**
     * Passed to launchPurchaseFlow and matched in BuyResult to pick out this flow's result.
     */
    private static final int RC_REQUEST = 1001;
    private static final String SKU_PREMIUM = "SKU-NAZDOONAK-KIDS-SUB";
    private static String base64EncodedPublicKey = "YOUR_BAZAAR_PUBLIC_KEY";
    /**
     * initPayment appends product on every call, so after n calls the list holds n copies of the
     * same id.
     */
    private static ArrayList skuList = new ArrayList<String>();
    private static IabHelper mHelper = null;
    /**
     * Static, so the constructor's this.mContext assignment replaces the activity for every
     * instance.
     */
    private static Activity mContext = null;
    /**
     * Receives the binder from the bindService call in initPayment; mService is usable only
     * between onServiceConnected and onServiceDisconnected.
     */
    private static ServiceConnection mServiceConn =
            new ServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    mService = null;
                }


                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    mService = IInAppBillingService.Stub.asInterface(service);
                }
            };
    private boolean mSubscribe;
    String token = "";
    private String mType = "subs";
    /**
     * Run when an inventory query shows the premium product is owned.
     */
    private Runnable mOnPremium = null;
    /**
     * Queried once setup finishes; it refreshes mIsPremium and runs mOnPremium if the product is
     * owned.
     */
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener =
            new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    if (result.isFailure()) {
                        return;
                    }
                    // does the user have the premium upgrade?
                    if (inventory != null) {
                        mIsPremium = inventory.hasPurchase(SKU_PREMIUM);
                        if (mIsPremium && mOnPremium != null) {
                            mOnPremium.run();
                        }
                    }
                }
            };

    /**
     * subscribe true picks the "subs" type, false picks "inapp"; the type is sent with every query
     * and with the purchase.
     */
    public BazaarPaymentManager(Activity activity, boolean subscribe) {
        mSubscribe = subscribe;
        if (mSubscribe) {
            mType = "subs";
        } else {
            mType = "inapp";
        }
        this.mContext = activity;
    }

    @Override
    public void initPayment(final OnInitFinishedListener onInitFinishedListener) {
        try {
            SetupFinished = false;
            // Disposing the old helper and unbinding first keeps only one helper and one binding
            // at a time when init is repeated.
            destroyPayment();
            mHelper =
                    new IabHelper(
                            mContext,
                            base64EncodedPublicKey);
            mHelper.startSetup(
                    new IabHelper.OnIabSetupFinishedListener() {
                        public void onIabSetupFinished(IabResult result) {
                            result.isSuccess();

                            SetupFinished = true;
                            onInitFinishedListener.OnFinished();

                            // Query the items the user already owns
                            try {
                                mHelper.queryInventoryAsync(mGotInventoryListener);
                            } catch (Exception e) {
                            }
                        }
                    });

            try {
                // bindService connects asynchronously, so mService is not available when this
                // method returns.
                mContext.bindService(
                        new Intent("ir.cafebazaar.pardakht.InAppBillingService.BIND"),
                        mServiceConn,
                        Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
            }

            skuList.add(product);
            querySkus = new Bundle();
            // The product list goes under "ITEM_ID_LIST", the key getSkuDetails reads for which
            // products to describe.
            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    public void destroyPayment() {
        try {
            if (mHelper != null) {
                mHelper.dispose();
            }
            mHelper = null;
        } catch (Exception e) {
        }

        try {
            if (mServiceConn != null) mContext.unbindService(mServiceConn);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean checkIsOwned() {
        try {
            Bundle ownedItems =
                    mService.getPurchases(3, mContext.getPackageName(), this.mType, null);

            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE");
                String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                if (purchaseDataList.size() > 0 && purchaseDataList.size() > 0) {
                    // Only the first owned id is checked, and contains is a substring test on it.
                    return ownedSkus.get(0).contains(product);
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public void checkIsOwned(final OnIsOwnedReceivedListener dataReceivedListener) {
        // Checking is done asynchronously.
        try {
            mHelper.queryInventoryAsync(
                    new IabHelper.QueryInventoryFinishedListener() {
                        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                            try {
                                if (result.isFailure()) {
                                    dataReceivedListener.OnError(1);
                                } else {
                                    if (mSubscribe) {
                                        mIsPremium = inventory.hasPurchase(product);
                                    }

                                    if (mIsPremium) {
                                        dataReceivedListener.OnReceived(true);
                                    } else {
                                        dataReceivedListener.OnReceived(false);
                                    }

                                    return;
                                }
                            } catch (Exception e) {
                                dataReceivedListener.OnError(2);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            dataReceivedListener.OnError(3);
        }
    }

    @Override
    public ArrayList getProductInfo() {
        try {
            skuDetails = mService.getSkuDetails(3, mContext.getPackageName(), this.mType, querySkus);
            if (skuDetails.getInt("RESPONSE_CODE") == 0) {
                ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                return responseList;
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public int buy() {
        try {
            mHelper.launchPurchaseFlow(
                    mContext,
                    product,
                    this.mType,
                    RC_REQUEST,
                    mPurchaseFinishedListener,
                    "mypayload");
            return 0;
        } catch (Exception e) {
            return 6;
        }
    }

    @Override
    public boolean BuyResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_REQUEST) {
            try {
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        JSONObject jo = new JSONObject(purchaseData);
                        token = jo.getString("purchaseToken");
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    @Override
    public void setOnPremium(Runnable onPremium) {
        mOnPremium = onPremium;
        super.setOnPremium(onPremium);
    }
}

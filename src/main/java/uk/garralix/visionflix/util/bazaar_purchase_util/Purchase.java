package uk.garralix.visionflix.util.bazaar_purchase_util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One owned item, read from the purchase data JSON the billing service returns (orderId,
 * packageName, productId, purchaseTime, purchaseState, developerPayload, purchaseToken) with its
 * signature. Nothing is granted from it here: the app asks its server about a purchase.
 */
public class Purchase {
    String mItemType;
    String mOrderId;
    String mSku;
    String mDeveloperPayload;
    String mToken;
    String mOriginalJson;
    String mSignature;

    Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(mOriginalJson);
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
        mSignature = signature;
    }

    public String getSku() {
        return mSku;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }
}

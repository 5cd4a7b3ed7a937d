package uk.garralix.visionflix.util.bazaar_purchase_util;

import java.util.HashMap;
import java.util.Map;

/**
 * The items the user owns, by SKU, as IabHelper.queryInventoryAsync reports them.
 */
public class Inventory {
    Map<String, Purchase> mPurchaseMap = new HashMap<>();

    Inventory() {
    }

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}

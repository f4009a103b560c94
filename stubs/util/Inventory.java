/*
 * Stand-in for the in-app billing helper's Inventory (Google Play billing is not served here): the
 * purchases that the account owns.
 */
package util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    Inventory(Map<String, Purchase> owned) {
        mPurchaseMap.putAll(owned);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    /**
     * The stand-in has no store listing, so there are no details for any product.
     */
    public Object getSkuDetails(String sku) {
        return null;
    }
}

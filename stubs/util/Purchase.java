/*
 * Stand-in for the in-app billing helper's Purchase (Google Play billing is not served here): the
 * product bought and the developer payload sent with it.
 */
package util;

public class Purchase {
    String mSku;
    String mDeveloperPayload;

    Purchase(String sku, String developerPayload) {
        mSku = sku;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }
}

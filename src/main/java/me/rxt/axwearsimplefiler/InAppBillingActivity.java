package me.rxt.axwearsimplefiler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import util.IabHelper;
import util.IabResult;
import util.Inventory;
import util.Purchase;

/*
 * Processes in app purchases.
 */
public abstract class InAppBillingActivity extends Activity {
    // Debug tag
    private static final String TAG = InAppBillingActivity.class.getSimpleName();

    // Google play public key
    String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    // Purchase id
    static final String SKU_NO_THANKS_ADS = "no_thanks_ads";

    // Request purchase result id
    static final int RC_REQUEST = 31415;

    // Helper for billing
    IabHelper mHelper;

    // Developer payload sent with the purchase
    String mPayload;

    /*
     * Loads saved data
     */
    abstract void loadData();

    /*
     * Saves data
     */
    abstract void saveData();

    /*
     * The UI selection changes to reflect the current state of the data
     */
    abstract void updateUi();

    // User upgrade status
    boolean mIsNoThanksAds = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load saved data to get upgrade status
        loadData();

        // Create the helper, passing it your context and the public key to verify signatures with
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // Debug logging of the billing helper is off
        mHelper.enableDebugLogging(false);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.e(TAG, "Problem setting up in-app billing: " + result);
                    return;
                }

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                queryInventory();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (mHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /*
     * Get the current inventory for upgrade status
     */
    private void queryInventory() {
        if (mHelper == null) {
            Log.e(TAG, "queryInventory: mHelper is NULL");
            return;
        }

        mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // Is it a failure?
                if (result.isFailure()) {
                    Log.e(TAG, "Failed to query inventory: " + result);
                    return;
                }

                // Check for (dis)purchases
                Purchase premiumPurchase = inventory.getPurchase(SKU_NO_THANKS_ADS);
                mIsNoThanksAds = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));

                updateUi();
            }
        });
    }

    /*
     * Check for purchase security; currently every purchase is accepted
     */
    boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();

        return true;
    }

    /*
     * Initiate the purchase process
     */
    public void purchaceNoThanksAds() {
        if (mHelper == null) {
            Log.e(TAG, "purchaceNoThanksAds: mHelper is NULL");
            return;
        }

        mPayload = "";

        mHelper.launchPurchaseFlow(this, SKU_NO_THANKS_ADS, RC_REQUEST,
            new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase)
            {
                if (mHelper == null) return;

                if (result.isFailure()) {
                    Log.e(TAG, "Error purchasing: " + result);
                    return;
                }

                if (!verifyDeveloperPayload(purchase)) {
                    // Unauthorized
                    Log.e(TAG, "Error purchasing. Authenticity verification failed.");
                    return;
                }

                if (purchase.getSku().equals(SKU_NO_THANKS_ADS)) {
                    AlertDialog dialog = new AlertDialog.Builder(InAppBillingActivity.this).
                            setTitle(R.string.app_name).setMessage(R.string.thanks_for_purchase).
                            setIcon(R.mipmap.ic_watch_folder).create();
                    dialog.show();

                    // Give user upgrade
                    mIsNoThanksAds = true;

                    updateUi();
                }
            }
        }, mPayload);
    }

    /*
     * Initiate the consume process
     */
    public void consumeNoThanksAds() {
        if (mHelper == null) {
            Log.e(TAG, "consumeNoThanksAds: mHelper is NULL");
            return;
        }

        mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result,
                                       Inventory inventory) {
                if (mHelper == null) return;

                if (result.isFailure()) {
                    Log.e(TAG, "Failed to query inventory: " + result);
                    return;
                }

                Purchase purchase = inventory.getPurchase(SKU_NO_THANKS_ADS);
                inventory.getSkuDetails(SKU_NO_THANKS_ADS);

                if (purchase ==null) {
                    Log.e(TAG, "Failed to get purchase. ");
                    return;
                }

                mHelper.consumeAsync(inventory.getPurchase(SKU_NO_THANKS_ADS),
                        new IabHelper.OnConsumeFinishedListener() {
                            public void onConsumeFinished(Purchase purchase, IabResult result) {

                                // if we were disposed of in the meantime, quit.
                                if (mHelper == null) return;

                                if (result.isSuccess()) {
                                    // successfully consumed, so save the data
                                    saveData();
                                }
                                else {
                                    Log.e(TAG, "Error while consuming: " + result);
                                }

                                updateUi();
                            }
                        });

                updateUi();
            }
        });
    }

    /*
     * Return the upgrade status
     */
    public boolean checkNoThanksAds() {
        return mIsNoThanksAds;
    }

}

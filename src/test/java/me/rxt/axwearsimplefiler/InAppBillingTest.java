/*
 * Checks the no-thanks-ads purchase through MainActivity. Without a purchase recorded in
 * IabHelper, buying changes nothing and shows no dialog. Once a purchase is recorded, buying sets
 * the status, shows a thanks dialog and survives a fresh start until the purchase is consumed.
 */
package me.rxt.axwearsimplefiler;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import util.IabHelper;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingTest {

    /**
     * Idling lets the main-looper work posted during launch run before the status is read.
     */
    private static MainActivity start() throws Exception {
        MainActivity main = (MainActivity) Host.launch();
        Host.idle();
        return main;
    }

    @Test
    public void adsAreRemovedOnlyWhenPaid() throws Exception {
        MainActivity main = start();
        assertFalse(main.checkNoThanksAds());
        main.purchaceNoThanksAds();
        Host.idle();
        assertFalse(main.checkNoThanksAds());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        IabHelper.recordPurchase("no_thanks_ads");
        main.purchaceNoThanksAds();
        Host.idle();
        assertTrue(main.checkNoThanksAds());
        AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(thanks.isShowing());

        // a later start finds the purchase in the inventory
        assertTrue(start().checkNoThanksAds());

        main.consumeNoThanksAds();
        Host.idle();
        // Consuming leaves the saved preference true, yet the fresh start below reports false.
        assertTrue(main.getPreferences(MainActivity.MODE_PRIVATE).getBoolean("no_thanks_ads", false));
        // consumed: the saved status gives way to the inventory, which no longer holds it
        assertFalse(start().checkNoThanksAds());
    }
}

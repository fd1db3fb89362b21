/*
 * Robolectric tests of IabHelper on the application context against the static
 * InAppBillingServiceStandIn state, which is cleared before and after each test. setUp runs
 * startSetup and requires the listener to have reported success before it returns. The tests then
 * check a purchase flow with nothing owned, inventory listing of an owned purchase, and consume.
 */
package com.welsatra.common.android.billing.google.iab3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.vending.billing.InAppBillingServiceStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IabHelperStandInStoreTest {
    private IabHelper helper;

    @Before
    public void setUp() {
        InAppBillingServiceStandIn.clearForTest();
        helper = new IabHelper(RuntimeEnvironment.getApplication());
        final List<IabResult> setup = new ArrayList<IabResult>();
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                setup.add(result);
            }
        });
        // Read immediately, so startSetup must call its listener before returning.
        assertTrue(setup.get(0).isSuccess());
    }

    @After
    public void tearDown() {
        InAppBillingServiceStandIn.clearForTest();
    }

    @Test
    public void purchaseEndsUnpaidAndRestoreFindsNothing() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Object> outcome = new ArrayList<Object>();
        // The outcome is checked without waiting, so the listener runs before launchPurchaseFlow
        // returns. It gets BILLING_UNAVAILABLE and a null Purchase.
        helper.launchPurchaseFlow(activity, "sku.frame.1", 17001, new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                outcome.add(result);
                outcome.add(info);
            }
        }, "payload");
        assertEquals(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, ((IabResult) outcome.get(0)).getResponse());
        assertNull(outcome.get(1));

        GetPurchaseResult owned = helper.queryInventory();
        assertTrue(owned.isSuccessed());
        assertTrue(owned.getPurchaseList().isEmpty());
    }

    @Test
    public void ownedPurchaseIsListedAndConsumedOnce() throws Exception {
        InAppBillingServiceStandIn.addOwnedPurchaseForTest("sku.a", "tok1",
                "{\"orderId\":\"o1\",\"productId\":\"sku.a\",\"developerPayload\":\"p\",\"purchaseToken\":\"tok1\"}", "sig");
        // SKU and token come from the purchase JSON; the signature is the separate "sig" argument.
        Purchase purchase = helper.queryInventory().getPurchaseList().get(0);
        assertEquals("sku.a", purchase.getSku());
        assertEquals("tok1", purchase.getToken());
        assertEquals("sig", purchase.getSignature());

        // The first consume removes the purchase, so a second consume of the same token answers
        // ITEM_NOT_OWNED.
        assertEquals(IabHelper.BILLING_RESPONSE_RESULT_OK, helper.consume(new SimplePurchase("sku.a", "tok1")));
        assertEquals(IabHelper.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, helper.consume(new SimplePurchase("sku.a", "tok1")));
    }

    @Test(expected = IabException.class)
    public void consumeWithoutTokenFails() throws Exception {
        // An empty token throws IabException instead of returning a response code.
        helper.consume(new SimplePurchase("sku.a", ""));
    }
}

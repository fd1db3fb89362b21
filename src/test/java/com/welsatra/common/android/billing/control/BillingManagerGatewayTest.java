/*
 * Robolectric tests that drive InAppBilling purchase and restore through
 * BillingManagerGooglePlugin against a BillingGatewayStandIn HTTP server started for each test,
 * and that call DefaultShopHandler, ConfirmAPIImpl and RestoreConfirmAPIImpl directly against the
 * same server. setUp resets the InAppBillingServiceStandIn state, builds an activity, creates the
 * plugin and registers the shop server "gw". Its reserve and confirm URLs come from the gateway
 * base. Listener results are collected into lists, and await pumps the main looper until exactly
 * one arrives. Purchases the store owns are added only through addOwnedPurchaseForTest, and
 * tearDown undoes every static change a test makes.
 */
package com.welsatra.common.android.billing.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.vending.billing.InAppBillingServiceStandIn;
import com.welsatra.common.android.billing.BillingError;
import com.welsatra.common.android.billing.BillingListener;
import com.welsatra.common.android.billing.BillingResult;
import com.welsatra.common.android.billing.DefaultShopHandler;
import com.welsatra.common.android.billing.InAppBilling;
import com.welsatra.common.android.billing.PG;
import com.welsatra.common.android.billing.PurchaseInfo;
import com.welsatra.common.android.billing.ReservationResult;
import com.welsatra.common.android.billing.api.request.ConfirmAPIImpl;
import com.welsatra.common.android.billing.api.request.RestoreConfirmAPIImpl;
import com.welsatra.common.android.billing.api.result.RestoreConfirmResult;
import com.welsatra.common.android.billing.google.BillingManagerGooglePlugin;
import com.welsatra.common.android.billing.google.iab3.IabHelper;
import com.welsatra.common.android.billing.google.iab3.IabResult;
import com.welsatra.common.android.billing.google.model.ConfirmInfoGoogleV3;
import com.welsatra.common.android.billing.model.ConfirmResult;
import com.welsatra.common.android.billing.restore.model.RestoreListener;
import com.welsatra.common.android.billing.restore.model.RestoreReceipt;
import com.welsatra.common.android.billing.restore.model.RestoreRequest;
import com.welsatra.common.android.billing.restore.model.RestoreResult;
import com.welsatra.common.android.billing.test.BillingTestConfig;
import com.welsatra.standin.billing.BillingGatewayStandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Purchases and restores through BillingManager against the billing gateway stand-in and the
 * store stand-in, which owns nothing unless a test adds a purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerGatewayTest {
    private BillingGatewayStandIn gateway;
    /**
     * URL returned by gateway.start(); the reserve, confirm and restore paths are all built on it.
     */
    private String base;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The service state is static, so a purchase added by an earlier test would otherwise make
        // confirm or restore succeed here.
        InAppBillingServiceStandIn.clearForTest();
        gateway = new BillingGatewayStandIn();
        base = gateway.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingManagerGooglePlugin.create();
        InAppBilling.initBilling(activity);
        // The confirm URL keeps a %s slot, matching the base + "/confirm/" + order form that the
        // confirm helper builds by hand.
        InAppBilling.setShopServer("gw", new DefaultShopHandler(base + "/reserve", base + "/confirm/%s"));
    }

    @After
    public void tearDown() {
        // virtualPurchase is a static flag set to true in
        // confirmNeedsAStorePurchaseWhateverTheClientFlags; resetting it keeps it from reaching
        // later tests.
        BillingTestConfig.virtualPurchase = false;
        InAppBillingServiceStandIn.clearForTest();
        gateway.stop();
    }

    @Test
    public void purchaseIsReservedButEndsUnpaid() throws Exception {
        final List<BillingResult> results = new ArrayList<BillingResult>();
        InAppBilling.purchaseItem(activity, new BillingListener() {
            @Override
            public void onPurchaseResult(BillingResult result) {
                results.add(result);
            }
        }, "gw", purchase("u1", "frame.1"));
        await(results);

        assertFalse(results.get(0).result);
        assertEquals(BillingError.STEP_PURCHASE, results.get(0).error.getStep());
        // get(0) is the only order, because each test starts a fresh gateway.
        String order = gateway.getOrderIds().get(0);
        assertEquals(BillingGatewayStandIn.RESERVED, gateway.getOrderState(order));
    }

    @Test
    public void restoreFindsNothing() throws Exception {
        final List<RestoreResult> results = new ArrayList<RestoreResult>();
        RestoreRequest request = new RestoreRequest();
        request.pg = PG.GOOGLE;
        request.locale = Locale.US;
        request.progress = false;
        request.restoreConfirmUrl = base + "/restore";
        InAppBilling.restoreItem(activity, new RestoreListener() {
            @Override
            public void onRestoreResult(RestoreResult result) {
                results.add(result);
            }
        }, request);
        await(results);

        assertTrue(results.get(0).result);
        assertTrue(results.get(0).products.isEmpty());
    }

    @Test
    public void confirmNeedsAStorePurchaseWhateverTheClientFlags() throws Exception {
        // Reserves directly through the shop handler, so the order exists without any store
        // purchase behind it.
        String order = new DefaultShopHandler(base + "/reserve", base + "/confirm/%s").reservePurchase(purchase("u1", "frame.1")).nhnOrderId;
        String receipt = "{\"orderId\":\"G1\",\"productId\":\"frame.1\",\"purchaseToken\":\"tok1\"}";
        // Even with virtualPurchase on, the gateway answers 401 NOT_PAID and leaves the order
        // RESERVED until the store owns token tok1.
        BillingTestConfig.virtualPurchase = true;
        ConfirmResult unpaid = confirm(order, receipt);
        assertEquals(401, unpaid.status);
        assertEquals("NOT_PAID", unpaid.errorCode);
        assertEquals(BillingGatewayStandIn.RESERVED, gateway.getOrderState(order));

        // Same productId, token and receipt as the confirm request; after this the same confirm
        // call succeeds and moves the order to CONFIRMED.
        InAppBillingServiceStandIn.addOwnedPurchaseForTest("frame.1", "tok1", receipt, "sig");
        assertTrue(confirm(order, receipt).isSucceed());
        assertEquals(BillingGatewayStandIn.CONFIRMED, gateway.getOrderState(order));
        // A repeat confirm of a CONFIRMED order is refused, and an order id the gateway never
        // issued gives ORDER_NOT_FOUND.
        assertEquals("ALREADY_CONFIRMED", confirm(order, receipt).errorCode);
        assertEquals("ORDER_NOT_FOUND", confirm("ORD99", receipt).errorCode);
    }

    @Test
    public void restoreConfirmRestoresOnlyWhatTheStoreOwns() {
        String owned = "{\"orderId\":\"G1\",\"productId\":\"frame.1\",\"purchaseToken\":\"tok1\"}";
        InAppBillingServiceStandIn.addOwnedPurchaseForTest("frame.1", "tok1", owned, "sig");
        RestoreReceipt receipt = new RestoreReceipt("3");
        receipt.addReceiptInfo(owned, "sig");
        receipt.addReceiptInfo("{\"orderId\":\"G2\",\"productId\":\"frame.2\",\"purchaseToken\":\"tok2\"}", "sig");
        RestoreConfirmResult result = new RestoreConfirmAPIImpl().confirmRestore(base + "/restore", receipt);

        assertTrue(result.isSucceed());
        assertEquals(0, result.products.get(0).status);
        assertEquals("G1", result.products.get(0).originalStoreOrderNo);
        assertEquals(401, result.products.get(1).status);
    }

    @Test
    public void incompleteReservationIsRejectedAndAMissingGatewayIsANetworkError() {
        DefaultShopHandler shop = new DefaultShopHandler(base + "/reserve", base + "/confirm/%s");
        ReservationResult rejected = shop.reservePurchase(purchase("", "frame.1"));
        assertEquals(202, rejected.status);
        assertTrue(gateway.getOrderIds().isEmpty());

        gateway.stop();
        assertEquals(BillingError.STATUS_NETWORK, shop.reservePurchase(purchase("u1", "frame.1")).status);
    }

    @Test
    public void billingSetsUpAgainAfterItWasDisposed() {
        BillingManagerGooglePlugin plugin = (BillingManagerGooglePlugin) PG.GOOGLE.getPlugin();
        plugin.disposeIab();
        final List<IabResult> setup = new ArrayList<IabResult>();
        plugin.setupIAB(activity, new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                setup.add(result);
            }
        });
        assertTrue(setup.get(0).isSuccess());
    }

    /**
     * Builds the confirm URL directly from the order id, with user u1, product frame.1 and token
     * tok1 fixed; only a store purchase with token tok1 lets it pass.
     */
    private ConfirmResult confirm(String order, String receipt) {
        return new ConfirmAPIImpl().confirmPurchase(new ConfirmInfoGoogleV3(base + "/confirm/" + order, order, "u1",
                receipt, "sig", PG.GOOGLE, "3", "frame.1", "tok1", true));
    }

    private static PurchaseInfo purchase(String userHash, String productId) {
        PurchaseInfo info = new PurchaseInfo();
        info.pg = PG.GOOGLE;
        info.userHash = userHash;
        info.productId = productId;
        info.locale = Locale.US;
        return info;
    }

    /**
     * Polls at most 500 times with a 10 ms sleep, about 5 seconds, and idles the main looper each
     * round so callbacks posted there run. It then requires exactly one result, so a duplicate
     * callback fails as well.
     */
    private static void await(List<?> results) throws InterruptedException {
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, results.size());
    }
}

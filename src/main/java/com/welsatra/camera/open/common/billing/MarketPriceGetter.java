/*
 * Looks up store prices for product ids through the Google billing plugin and keeps them in a
 * shared cache keyed by product id. The constructor starts IAB setup twice: first with a listener
 * that only logs, then through connectIfNecessary with setupListener, which records the result in
 * isConnected and releases connectionLatch. The public fill methods first block in
 * waitUntilConnected on that latch, with a wait that shrinks after every call. fillMarketPrice
 * serves cached ids, asks the store for the rest in batches of at most 20 and writes a MarketPrice
 * into each item, while queryPrice asks the plugin directly, with no cache and no wait.
 */
package com.welsatra.camera.open.common.billing;

import android.content.Context;

import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.camera.open.resource.model.attribute.MarketPriceAware;
import com.welsatra.common.android.billing.PG;
import com.welsatra.common.android.billing.google.BillingManagerGooglePlugin;
import com.welsatra.common.android.billing.google.iab3.IabHelper;
import com.welsatra.common.android.billing.google.iab3.IabResult;
import com.welsatra.common.android.billing.google.iab3.SkuDetailResult;
import com.welsatra.common.android.billing.google.iab3.SkuDetails;
import com.welsatra.common.android.image.HandyProfiler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;
import jp.naver.android.commons.lang.StringUtils;

public class MarketPriceGetter {
    private static final LogObject LOG = BillingFacade.LOG;
    /**
     * Largest number of ids sent in one getSkuDetails call by getProductIdAndPriceDetailMap; for
     * example, 45 uncached ids go out as 20, 20 and 5.
     */
    private static final int GET_SKU_DETAILS_MAXIMUM = 20;
    /**
     * First wait in ms for setup to finish. updateTimeout halves it after every wait, so
     * successive waits are 5000, 2500, 1250, 625, 312 and 156 ms, then 100 ms from the seventh
     * wait on.
     */
    final static int INITIAL_TIMEOUT = 5 * 1000;
    final static int MIN_TIMEOUT = 100; //millis
    /**
     * Created by connectIfNecessary and used by setupListener, both only in debug builds.
     */
    HandyProfiler connectProfiler;
    /**
     * Prices by product id. Written by fillMarketTierPriceAsync and getProductIdAndPriceDetailMap
     * and read by getNonNullPriceFromCache; a ConcurrentHashMap, so these can run on different
     * threads without extra locking.
     */
    ConcurrentHashMap<String, PriceDetail> productIdAndPriceCacheMap = new ConcurrentHashMap<>();
    /**
     * Volatile so that a result written by the setup callback is visible to callers waiting on
     * other threads.
     */
    private volatile boolean isConnected = false;
    private final Context context;
    private final BillingManagerGooglePlugin plugin;
    private IabHelper.OnIabSetupFinishedListener setupListener = new IabHelper.OnIabSetupFinishedListener() {
        @Override
        public void onIabSetupFinished(IabResult result) {
            if (AppConfig.isDebug()) {
                connectProfiler.tockWithInfo("IAB v3 connection result !! " + result.isSuccess());
            }
            // isConnected is set before countDown, so a waiter released by the latch reads the
            // final result.
            isConnected = result.isSuccess();
            connectionLatch.countDown();
        }
    };
    /**
     * Counted down once by setupListener. disconnectIfNecessary replaces it with a fresh latch, so
     * later waits block again until the next setup finishes.
     */
    volatile CountDownLatch connectionLatch = new CountDownLatch(1);
    volatile int timeout = INITIAL_TIMEOUT;

    public MarketPriceGetter(Context context) {
        this.context = context;
        this.plugin = (BillingManagerGooglePlugin) PG.GOOGLE.getPlugin();
        // This listener only logs; the result that gates price queries comes from setupListener
        // via connectIfNecessary.
        plugin.setupIAB(context, new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    LOG.debug("setupIAB success");
                } else {
                    LOG.debug("setupIAB fail " + result.getResponse() + " " + result.getMessage());
                }
            }
        });
        connectIfNecessary();
    }

    /**
     * On a miss it returns a new empty PriceDetail with a null price and zero micros, so
     * isPriceDetailAvailable is false for it. The empty object is not put in the cache.
     */
    public PriceDetail getNonNullPriceFromCache(String productId) {
        PriceDetail priceDetail = productIdAndPriceCacheMap.get(productId);
        if (priceDetail == null) {
            priceDetail = new PriceDetail();
        }
        return priceDetail;
    }

    /**
     * Runs in the caller's thread and blocks for up to the current timeout. Once connected, it
     * queries the three fixed tier ids and caches only the ids the store returned.
     */
    public void fillMarketTierPriceAsync() {
        if (!waitUntilConnected()) {
            return;
        }
        String[] productIds = {"a_lc_st_tier1", "a_lc_st_tier2", "a_lc_st_tier3"};
        Map<String, PriceDetail> productIdAndPriceDetailMap = queryPrice(Arrays.asList(productIds));
        productIdAndPriceCacheMap.putAll(productIdAndPriceDetailMap);
    }

    /**
     * One plugin call for all ids, with no batching, no cache lookup and no connection wait. The
     * map holds only the skus the store answered and is empty when the call fails.
     */
    public Map<String, PriceDetail> queryPrice(List<String> productIds) {
        Map<String, PriceDetail> productIdAndPriceDetailMap = new HashMap<>();
        ArrayList<String> moreItemSkus = new ArrayList<>(productIds);

        SkuDetailResult skuDetailsResult = plugin.getSkuDetails(moreItemSkus);
        if (skuDetailsResult.isSuccess()) {
            List<SkuDetails> skuDetailList = skuDetailsResult.getSkuDetailList();
            for (SkuDetails detail : skuDetailList) {
                LOG.debug("IAB v3 get price " + detail.getSku() + " : " + detail.getPrice());
                productIdAndPriceDetailMap.put(detail.getSku(), new PriceDetail(detail));
            }
        }
        return productIdAndPriceDetailMap;
    }

    /**
     * The regular-price id is added only when non-empty, so a section without one costs a
     * single-id query.
     */
    public MarketPrice queryPrice(AbstractSectionDetail sectionDetail) {
        ArrayList<String> productIds = new ArrayList<>();
        productIds.add(sectionDetail.productId);
        if (StringUtils.isNotEmpty(sectionDetail.getRegularPriceProductId())) {
            productIds.add(sectionDetail.getRegularPriceProductId());
        }

        Map<String, PriceDetail> productIdAndPriceDetailMap = queryPrice(productIds);

        PriceDetail priceDetail = productIdAndPriceDetailMap.get(sectionDetail.getProductId());
        // When the section has no regular-price id, HashMap.get(null) finds nothing and
        // regularPrice stays null.
        PriceDetail regularPriceDetail = productIdAndPriceDetailMap.get(sectionDetail.getRegularPriceProductId());
        String price = priceDetail == null ? null : priceDetail.price;
        String regularPrice = regularPriceDetail == null ? null : regularPriceDetail.price;

        return new MarketPrice(price, regularPrice);
    }

    /**
     * Returns false without touching the list if setup has not succeeded within the timeout.
     * Otherwise every item gets a MarketPrice, with null fields for ids the store did not return,
     * and the method returns true.
     */
    public boolean fillMarketPrice(List<? extends MarketPriceAware> priceAwareList) {
        if (!waitUntilConnected()) {
            return false;
        }

        final HandyProfiler profiler = new HandyProfiler(LOG);

        // An item with a regular-price id adds two ids, so the list can outgrow its initial
        // capacity; duplicate ids are kept and fetched again.
        ArrayList<String> productIds = new ArrayList<>(priceAwareList.size());
        for (MarketPriceAware priceAware : priceAwareList) {
            productIds.add(priceAware.getProductId());
            if (StringUtils.isNotEmpty(priceAware.getRegularPriceProductId())) {
                productIds.add(priceAware.getRegularPriceProductId());
            }
        }

        Map<String, PriceDetail> productIdAndPriceDetailMap = getProductIdAndPriceDetailMap(productIds);

        for (MarketPriceAware priceAware : priceAwareList) {
            PriceDetail priceDetail = productIdAndPriceDetailMap.get(priceAware.getProductId());
            PriceDetail regularPriceDetail = productIdAndPriceDetailMap.get(priceAware.getRegularPriceProductId());
            String price = priceDetail == null ? null : priceDetail.price;
            String regularPrice = regularPriceDetail == null ? null : regularPriceDetail.price;

            MarketPrice marketPrice = new MarketPrice(price, regularPrice);
            priceAware.setMarketPrice(marketPrice);
        }

        profiler.tockWithDebug("fillPriceInfo " + priceAwareList.size());
        return true;
    }

    /**
     * Splits the ids into cache hits and misses, asks the store for the misses in slices of
     * GET_SKU_DETAILS_MAXIMUM, and caches everything gathered. A failed slice is skipped and the
     * loop goes on to the next one.
     */
    private Map<String, PriceDetail> getProductIdAndPriceDetailMap(List<String> productIds) {
        Map<String, PriceDetail> productIdAndPriceDetailMap = new HashMap<>();

        List<String> productIdsNotInCache = new ArrayList<>();
        for (String productId : productIds) {
            PriceDetail priceDetail = productIdAndPriceCacheMap.get(productId);
            if (priceDetail != null) {
                productIdAndPriceDetailMap.put(productId, priceDetail);
            } else {
                productIdsNotInCache.add(productId);
            }
        }
        
        LOG.debug("productIdsNotInCache.size() " + productIdsNotInCache.size());

        int startIndex = 0;
        int toIndex = 0;
        while (startIndex < productIdsNotInCache.size()) {
            // With 45 misses, the slices are [0,20), [20,40) and [40,45).
            toIndex = Math.min(startIndex + GET_SKU_DETAILS_MAXIMUM, productIdsNotInCache.size());

            // subList is only a view of the list, so the slice is copied into the ArrayList that
            // the plugin call takes.
            ArrayList<String> moreItemSkus = new ArrayList<>(productIdsNotInCache.subList(startIndex, toIndex));
            SkuDetailResult skuDetailsResult = plugin.getSkuDetails(moreItemSkus);
            LOG.debug("IAB v3 get price result(" + startIndex + "-" + toIndex + ")=" + skuDetailsResult.isSuccess() + ", " + moreItemSkus);
            if (skuDetailsResult.isSuccess()) {
                List<SkuDetails> skuDetailList = skuDetailsResult.getSkuDetailList();
                for (SkuDetails detail : skuDetailList) {
                    LOG.debug("IAB v3 get price " + detail.getSku() + " : " + detail.getPrice());
                    productIdAndPriceDetailMap.put(detail.getSku(), new PriceDetail(detail));
                }
            }

            startIndex = toIndex;
        }

        // Cache hits are written back unchanged along with the new store results.
        productIdAndPriceCacheMap.putAll(productIdAndPriceDetailMap);

        return productIdAndPriceDetailMap;
    }

    /**
     * Halves the wait and clamps it to MIN_TIMEOUT. For example, 156 halves to 78 and is raised to
     * 100, after which the early return keeps it at 100.
     */
    private void updateTimeout() {
        if (timeout == MIN_TIMEOUT) {
            return;
        }

        timeout /= 2;
        timeout = Math.max(MIN_TIMEOUT, timeout);
    }

    /**
     * Waits until setup finishes or the timeout elapses, then shortens the timeout. It returns
     * isConnected, so a wait that times out returns false even if setup succeeds later; the next
     * call sees that result.
     */
    private boolean waitUntilConnected() {
        try {
            connectionLatch.await(timeout, TimeUnit.MILLISECONDS);
            updateTimeout();

            return isConnected;
        } catch (InterruptedException e) {
            LOG.warn(e);
            return false;
        } finally {
            // Runs on every path, including interruption, and logs the timeout after it has
            // already been shortened.
            if (!isConnected) {
                LOG.error("IAB v3 waitUntilConnected fail " + timeout);
            } else {
                LOG.debug("IAB v3 waitUntilConnected succeed " + timeout);
            }
        }
    }

    private void connectIfNecessary() {
        if (isConnected) {
            return;
        }

        if (AppConfig.isDebug()) {
            connectProfiler = new HandyProfiler(LOG);
            LOG.debug("IAB v3 connect internal");
        }

        try {
            plugin.setupIAB(context, setupListener);
        } catch (Exception e) {
            // A failure thrown by setup is reported to the same listener as a result with code -1,
            // so the latch is still released and waiters return false at once instead of waiting
            // out the timeout.
            setupListener.onIabSetupFinished(new IabResult(-1));
            LOG.warn(e);
        }
    }

    private void disconnectIfNecessary() {
        if (!isConnected) {
            return;
        }

        LOG.debug("IAB v3 disconnect internal");
        plugin.disposeIab();
        // A new latch is created before isConnected is cleared, so a later waitUntilConnected
        // blocks until setupListener runs again.
        connectionLatch = new CountDownLatch(1);
        isConnected = false;
    }
}

/*
 * Periodically obtains the available product ids, lets PurchaseBo derive the abused ones from them
 * and deletes the stamp and frame items whose product id is among them. start gates a run through
 * IntervalChecker and then runs AbuseCheckAsyncCommand off the main thread. That command calls
 * checkInWork and updateLastTimeInWork, takes the given ids or fetches them by SNO, then deletes
 * the matching items. Its onResult reloads stamp and frame data on the DB executor and posts
 * AbuseCheckResult.EVENT on the global bus when items were deleted, and it calls endInMain for
 * every result. vaildDeviceTime separately compares the device clock with a server timestamp.
 */
package com.welsatra.camera.open.common.billing;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.common.push.SNOHelper;
import com.welsatra.camera.open.common.util.BusHolder;
import com.welsatra.camera.open.resource.helper.ServerTypeHelper;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.camera.open.resource.model.OverallContainer;
import com.welsatra.common.android.image.HandyProfiler;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

import org.json.JSONException;
import org.json.JSONObject;

public class AbuseCheckHelper {

    private static final LogObject LOG = BillingFacade.LOG;
    /**
     * 60 * 1000 * 60 = 3,600,000 ms, which is one hour.
     */
    public static final long DEFAULT_ABUSE_CHECK_INTERVAL = 60 * 1000 * 60;
    /**
     * 60 * 1000 * 30 = 1,800,000 ms. The device time must lie strictly within this distance on
     * either side of the server timestamp.
     */
    private static final int ALLOW_TIME_RANGE = 60 * 1000 * 30;
    private static long sAbuseCheckInterval = DEFAULT_ABUSE_CHECK_INTERVAL;
	@VisibleForTesting
	IntervalChecker intervalChecker;

	/**
	 * Fetches abuse/timestamp from the API server and reads the JSON field result as milliseconds.
	 * It returns true only when the device clock falls inside ALLOW_TIME_RANGE of that value, and
	 * false on any IOException or JSONException. The call does network I/O, so it cannot run on
	 * Android's main thread.
	 */
	public static boolean vaildDeviceTime() {
        InputStream inputStream = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(ServerTypeHelper.getApiServer() + "abuse/timestamp").openConnection();
            inputStream = conn.getInputStream();
            byte[] buffer = new byte[8192];
            inputStream.read(buffer);
            String jsonString = new String(buffer);
            JSONObject jsonObject = new JSONObject(jsonString);
            long timeStampMs = jsonObject.getLong("result");
            long deviceTime = new Date().getTime();
            // Example: a server value of 1,000,000,000 accepts device times above 998,200,000 and
            // below 1,001,800,000. Both bounds are exclusive.
            return (deviceTime > timeStampMs - ALLOW_TIME_RANGE && deviceTime < timeStampMs + ALLOW_TIME_RANGE);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Reads the static interval once, so a later setInterval call does not change this instance.
     */
    public AbuseCheckHelper(Context context) {
		intervalChecker = new IntervalChecker(context, "lastAbuseCheckTime", sAbuseCheckInterval);
	}

    /**
     * When givenAvailableProducts is null, the command fetches the list itself using the SNO.
     */
    public void start(Context context, boolean force, String[] givenAvailableProducts) {
        LOG.debug("Abuse Check interval=" + sAbuseCheckInterval + ", force=" + force + ", given=" + Arrays.toString(givenAvailableProducts));
        // The check short-circuits, so with force set startInMain is never called and the run
        // always proceeds.
        if (force == false && intervalChecker.startInMain() == false) {
            return;
        }
        AbuseCheckAsyncCommand abuseCheckAsyncCommand = new AbuseCheckAsyncCommand(givenAvailableProducts);
        new HandyAsyncTaskEx(abuseCheckAsyncCommand).executeOnMultiThreaded();
    }

    /**
     * Affects only helpers constructed after this call, because the constructor copies the value.
     */
    public static void setInterval(long interval) {
        sAbuseCheckInterval = interval;
    }

    public void clear() {
        intervalChecker.clear();
    }

    /**
     * Single-value enum posted on the global bus after stamp and frame data have been reloaded
     * following deletions.
     */
    public enum AbuseCheckResult{EVENT}

    /**
     * abusedCount accumulates across both resource types and is only logged, in onResult.
     */
    private class AbuseCheckAsyncCommand implements HandyAsyncCommandEx {

        private final String[] givenAvailableProducts;
        private int abusedCount;

        public AbuseCheckAsyncCommand(String[] givenAvailableProducts) {
            this.givenAvailableProducts = givenAvailableProducts;
        }

        @Override
        public boolean executeExceptionSafely() throws Exception {

            // Returning false here skips deletion and reload. onResult with false only calls
            // endInMain.
            if (intervalChecker.checkInWork() == false) {
                return false;
            }
            // The time is recorded before the product fetch, so it is updated even when the fetch
            // below fails.
            intervalChecker.updateLastTimeInWork();

            // The migration check runs before getSNO is read for the product request.
            SNOHelper.Migration.INSTANCE.checkMigration();
            HandyProfiler profiler = new HandyProfiler(LOG);

            String[] availableProductIds = givenAvailableProducts;

            // A null given list means the ids are fetched from the server. A null reply ends the
            // task with false.
            if (availableProductIds == null) {
                availableProductIds = new GetAvailableProductHttpTask().execute(SNOHelper.getSNO());
                if (availableProductIds == null) {
                    return false;
                }
            }

            String[] abusedProductIds = PurchaseBo.updateAndGetAbusedProducts(availableProductIds);
            if (AppConfig.isDebug()) {
                LOG.debug("AbuseCheck abused products : " + abusedProductIds.length + ", available products : " + availableProductIds.length);
            }
            // Sorting is needed because abusedItemDelete matches ids with Arrays.binarySearch. An
            // empty result skips deletion and returns false, so no reload or event follows.
            if (abusedProductIds.length > 0) {
                Arrays.sort(abusedProductIds);
                abusedItemDelete(ResourceType.STAMP, abusedProductIds);
                abusedItemDelete(ResourceType.FRAME, abusedProductIds);
            }
            profiler.tockWithDebug("AbuseCheck done");
            return abusedProductIds.length > 0;
        }

		/**
		 * Populates purchased categories first, then walks a copy of the full id list, so
		 * deletions do not change the sequence being iterated.
		 */
		private void abusedItemDelete(ResourceType resourceType, String[] abusedProductIds) {
			OverallContainer overallContainer = resourceType.getOverallContainer();

			overallContainer.populatePurchasedCategory();
			List<Long> idFullList = new ArrayList<>(overallContainer.getIdFullList());
			for (Long itemId : idFullList) {
				AbstractSectionDetail itemDetail = overallContainer.getDetail(itemId);
				int index = Arrays.binarySearch(abusedProductIds, itemDetail.productId);
				// A non-negative index means this item's productId is in the sorted abused list.
				// Each match is deleted completely and counted once.
				if (index >= 0) {
					if (AppConfig.isDebug()) {
						LOG.warn("AbuseCheck abused product : " + itemDetail.productId + " " + itemDetail.id);
					}

					resourceType.createSectionOverallBo().deleteCompletely(itemDetail.id);
					abusedCount ++;
				}
			}
		}

		/**
		 * On true, both loadDb calls finish on the DB executor before EVENT is posted, so
		 * subscribers hear of the change only after the reloads.
		 */
		@Override
        public void onResult(boolean result, Exception e) {
            if (result) {
                LOG.debug("AbuseCheck result : success. " + abusedCount);
                ThreadingPolicy.DB_IO_EXECUTOR.execute(() -> {
					ResourceType.STAMP.createSectionOverallBo().loadDb();
					ResourceType.FRAME.createSectionOverallBo().loadDb();
					BusHolder.gBus.post(AbuseCheckResult.EVENT);
				});

            }
            // Runs for both results, closing the interval cycle that start began.
            intervalChecker.endInMain();
        }
    }

}

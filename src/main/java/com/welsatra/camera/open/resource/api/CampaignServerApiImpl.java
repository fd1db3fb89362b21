/*
 * Fetches the campaign overview JSON through a caching JSON client and parses it with Gson into a
 * list of campaigns. The inner listener stores the list and its etag, then notifies the caller's
 * listener. A response without a result is turned into an exception before anything is stored.
 */
package com.welsatra.camera.open.resource.api;

import com.welsatra.camera.open.resource.bo.OnLoadListener;
import com.welsatra.camera.open.resource.helper.ServerTypeHelper;
import com.welsatra.camera.open.resource.model.Campaign;
import com.welsatra.camera.open.resource.model.CampaignListContainer;
import com.welsatra.camera.open.resource.model.ResultContainer;
import com.welsatra.camera.open.resource.net.HandyJsonClientWithCache;
import com.welsatra.camera.open.resource.net.HandyJsonClientWithCacheImpl;
import com.welsatra.camera.open.resource.net.JsonWithEtag;
import com.welsatra.camera.open.resource.net.SuffixedUrlBuilder;
import com.welsatra.common.android.image.HandyProfiler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import jp.naver.android.common.exception.AssertException;
import jp.naver.android.common.exception.InvalidResponseException;
import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class CampaignServerApiImpl implements CampaignServerApi {
    static final LogObject LOG = new LogObject("njappapi");

    HandyJsonClientWithCache handyJsonClientWithCache = new HandyJsonClientWithCacheImpl();
    /**
     * This path is appended straight after the API server string, with no separator inserted.
     */
    String baseUrl = "campaign/overview";

    /**
     * Starts empty and is replaced as a whole on each successful parse.
     */
    public List<Campaign> list = new ArrayList<Campaign>();


    /**
     * Volatile because it is written in the load callback and read through getEtag, possibly on
     * another thread.
     */
    private volatile String etag = null;

    /**
     * The URL is rebuilt on each load from the current API server, then passed through
     * SuffixedUrlBuilder.
     */
    String getUrl() {
        return SuffixedUrlBuilder.getSuffixedUrlFromUrl(
                new StringBuilder(128).append(ServerTypeHelper.getApiServer()).append(baseUrl).toString()
        );
    }

    @Override
    public void load(OnLoadListener listener) {
        AssertException.assertNotNull(listener);
        handyJsonClientWithCache.load(getUrl(), new CampaignLoadListener(listener));
    }

    @Override
    public String getEtag() {
        // Returns an empty string until a load has succeeded.
        return (etag == null) ? "" : etag;
    }

    @Override
    public List<Campaign> getList() {
        return this.list;
    }

    class CampaignLoadListener implements HandyJsonClientWithCache.OnLoadJsonListener {

        private final OnLoadListener listener;

        CampaignLoadListener(OnLoadListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReadyToParse(JsonWithEtag json) throws Exception {
            HandyProfiler profiler = new HandyProfiler(LOG);
            Gson gson = GsonHelper.buildDateParsableGson();
            Type type = new TypeToken<ResultContainer<CampaignListContainer>>(){}.getType();

            // The TypeToken keeps the generic type, so Gson builds the nested campaign list and
            // not raw maps.
            ResultContainer<CampaignListContainer> container = gson.fromJson(json.reader, type);

            profiler.tockWithDebug("CampaignApiImpl.onReadyToParse");

            // A missing result is reported as a server error that carries the container's error
            // field. The list and etag are then left unchanged.
            if (container.result == null)
                throw new InvalidResponseException("server error " + container.error);


            // The list and etag are stored before onDataLoaded, so the listener can read the new
            // values through getList and getEtag.
            list = container.result.campaigns;
            etag = json.etag;

            if (AppConfig.isDebug())
                LOG.info("=== campaign loaded " + list);

            listener.onDataLoaded();
        }

        @Override
        public void onException(Exception e) {
            listener.onException(e);
        }
    }
}

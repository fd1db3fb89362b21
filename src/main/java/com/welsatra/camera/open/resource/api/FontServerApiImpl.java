/*
 * Fetches the font overview JSON through a caching JSON client and parses it with Gson into a list
 * of fonts. The listener stores the list and then notifies the caller. Unlike the font detail
 * loader, this class posts nothing to a Handler. Callbacks therefore arrive on whatever thread the
 * JSON client calls them from.
 */
package com.welsatra.camera.open.resource.api;

import com.welsatra.camera.open.resource.bo.OnLoadListener;
import com.welsatra.camera.open.resource.helper.ServerTypeHelper;
import com.welsatra.camera.open.resource.model.ResultContainer;
import com.welsatra.camera.open.resource.model.font.Font;
import com.welsatra.camera.open.resource.model.font.FontListContainer;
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
import jp.naver.android.commons.lang.LogObject;

public class FontServerApiImpl implements FontServerApi {
    static final LogObject LOG = new LogObject("njappapi");

    HandyJsonClientWithCache handyJsonClientWithCache = new HandyJsonClientWithCacheImpl();
    String fontUrl = "/font/v2/overview";

    /**
     * Empty until a successful parse replaces it as a whole.
     */
    public List<Font> list = new ArrayList<Font>();

    boolean loadedFromLocalResource = false;

    String getUrl() {
        return SuffixedUrlBuilder.getSuffixedUrlFromUrl(
                new StringBuilder(128).append(ServerTypeHelper.getApiServer()).append(fontUrl).toString()
        );
    }

    @Override
    public void load(OnLoadListener listener) {
        AssertException.assertNotNull(listener);

        // No thread switch happens here, so the caller's listener runs on the JSON client's
        // callback thread.
        handyJsonClientWithCache.load(getUrl(), new FontLoadListener(listener));
    }

    @Override
    public List<Font> getList() {
        return this.list;
    }

    class FontLoadListener implements HandyJsonClientWithCache.OnLoadJsonListener {

        private final OnLoadListener listener;

        FontLoadListener(OnLoadListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReadyToParse(JsonWithEtag json) throws Exception {
            HandyProfiler profiler = new HandyProfiler(LOG);
            Gson gson = GsonHelper.buildDateParsableGson();
            Type type = new TypeToken<ResultContainer<FontListContainer>>(){}.getType();

            ResultContainer<FontListContainer> container = gson.fromJson(json.reader, type);

            profiler.tockWithDebug("FontServerDaoImpl.onReadyToParse");

            // Uses the container's isEmpty check, not a null-result check as in the campaign
            // loader.
            if (container.isEmpty())
                throw new InvalidResponseException("server data empty");

            // The list is replaced before onDataLoaded, so getList inside the callback returns the
            // new fonts.
            list = container.result.fonts;

            listener.onDataLoaded();
        }

        @Override
        public void onException(Exception e) {
            listener.onException(e);
        }
    }
}

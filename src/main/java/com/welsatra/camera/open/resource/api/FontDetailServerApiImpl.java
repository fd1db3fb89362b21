/*
 * Fetches the details of one font by ID as JSON on a network executor and parses them with Gson.
 * The listener is called back on the thread that called load. A Handler made in load carries both
 * success and failure back to that thread. The parsed font is stored before the callback is
 * posted, so getFont gives it from within onDataLoaded.
 */
package com.welsatra.camera.open.resource.api;

import android.os.Handler;

import com.welsatra.camera.open.resource.bo.OnLoadListener;
import com.welsatra.camera.open.resource.helper.ServerTypeHelper;
import com.welsatra.camera.open.resource.model.ResultContainer;
import com.welsatra.camera.open.resource.model.font.Font;
import com.welsatra.camera.open.resource.net.HandyJsonClientWithCache;
import com.welsatra.camera.open.resource.net.HandyJsonClientWithCacheImpl;
import com.welsatra.camera.open.resource.net.JsonWithEtag;
import com.welsatra.camera.open.resource.net.SuffixedUrlBuilder;
import com.welsatra.common.android.image.HandyProfiler;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import jp.naver.android.common.exception.AssertException;
import jp.naver.android.common.exception.InvalidResponseException;
import jp.naver.android.commons.lang.LogObject;

public class FontDetailServerApiImpl implements FontDetailServerApi {

    /*package*/ final static String fontUrl = "/font/v2/section";
    /**
     * Made in load, so it is bound to the Looper of the calling thread.
     */
    private Handler handler;

    static final LogObject LOG = new LogObject("njappapi");

    HandyJsonClientWithCache handyJsonClientWithCache = new HandyJsonClientWithCacheImpl();
    public Font font = null;
    private long fontId;

    public FontDetailServerApiImpl(long fontId) {
        this.fontId = fontId;
    }

    /**
     * For font ID 42 the path is the API server plus "/font/v2/section/42", passed through
     * SuffixedUrlBuilder.
     */
    String getUrl() {
        return SuffixedUrlBuilder.getSuffixedUrlFromUrl(
            new StringBuilder(128)
                    .append(ServerTypeHelper.getApiServer())
                    .append(fontUrl)
                    .append('/')
                    .append(fontId)
                    .toString()
        );
    }

    @Override
    public void load(final OnLoadListener listener) {
        AssertException.assertNotNull(listener);

        // new Handler() needs a Looper on the current thread, so load must be called from such a
        // thread, such as the main thread.
        handler = new Handler();
        // onResult is empty, so the outcome reaches the caller only through the posted listener
        // calls.
        new HandyAsyncTaskEx(new HandyAsyncCommandEx() {
            @Override
            public boolean executeExceptionSafely() throws Exception {
                handyJsonClientWithCache.load(getUrl(), new FontDetailLoadListener(listener));
                return true;
            }

            @Override
            public void onResult(boolean success, Exception exception) {
            }
        }).executeOnExecutor(ThreadingPolicy.SIMPLE_NETWORK_IO_EXECUTOR);
    }

    @Override
    public Font getFont() {
        return font;
    }

    class FontDetailLoadListener implements HandyJsonClientWithCache.OnLoadJsonListener {

        private final OnLoadListener listener;

        FontDetailLoadListener(OnLoadListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReadyToParse(JsonWithEtag json) throws Exception {
            HandyProfiler profiler = new HandyProfiler(LOG);
            Gson gson = GsonHelper.buildDateParsableGson();
            Type type = new TypeToken<ResultContainer<Font>>(){}.getType();

            ResultContainer<Font> container = gson.fromJson(json.reader, type);

            profiler.tockWithDebug("FontServerDaoImpl.onReadyToParse");

            // An empty container is treated as a failure and reaches the listener through
            // onException.
            if (container.isEmpty())
                throw new InvalidResponseException("server data empty");

            // The font is assigned on the worker thread before onDataLoaded is posted.
            font = container.result;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDataLoaded();
                }
            });
        }

        @Override
        public void onException(final Exception e) {
            // Failures are also posted, so the listener always hears back on the load caller's
            // thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onException(e);
                }
            });
        }
    }
}

/*
 * Wraps one Retrofit endpoint so it can be fetched either through an ETag-backed JSON cache or
 * plainly. A Builder collects the service interface, the response class, a function that turns a
 * service into a Call, an optional cacher and a subject, and build() copies them into final
 * fields. loadAsync first reads the cache, which may emit the cached object tagged CACHE and
 * returns its ETag. It then sends that ETag as If-None-Match, emits a fresh body tagged SERVER,
 * rewrites the cache when a cacher is set, and completes the subject, or errors it if the request
 * throws. beforeEtag and afterEtag record the ETags sent and kept, for isEtagChanged and getEtag
 * to read afterwards, while load fetches synchronously with no cache at all.
 */
package com.welsatra.camera.open.resource.net;

import android.support.annotation.Nullable;
import android.util.Pair;

import com.welsatra.camera.open.resource.helper.ServerTypeHelper;
import com.welsatra.camera.open.resource.model.EventType;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.StringReader;

import jp.naver.android.common.exception.NetworkException;
import jp.naver.android.common.http.HandyHttpClientImpl;
import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.functions.Func1;
import rx.subjects.PublishSubject;

/**
 * T is the Retrofit service interface and R the parsed response type; beforeEtag and afterEtag
 * persist across calls, so reusing an instance carries the previous load's ETags into
 * isEtagChanged when a later load fails.
 */
public class HttpFacade<T, R> {

    /**
     * Setters return the builder for chaining and nothing is validated: serviceClazz and action
     * are needed by every load, subject by loadAsync, responseClazz only when a cached entry is
     * parsed, and cache may stay null to skip caching.
     */
    public static final class Builder<T, R> {
        private JsonWithEtagCacher cache;

        /**
         * 서버로부터 데이터를 가져온다. With Cache 를 사용해도
         * 캐시로부터 데이터를 가져오지 않는다.
         */
        private boolean cacheOnlyWrite;

        /**
         * 타겟 서비스 클래스
         */
        private Class<T> serviceClazz;

        /**
         * 반환할 데이터의 클래스
         */
        private Class<R> responseClazz;

        /**
         * 실제로 실행할 액션
         */
        private Func1<T, Call<R>> action;

        /**
         * HttpClient 요청의 결과를 전달할 서브젝트
         */
        private PublishSubject<Pair<EventType.Source,R>> subject;

        /**
         * Private so builders are only obtained through HttpFacade.builder().
         */
        private Builder(){

        }

        public Builder<T, R> cache(final JsonWithEtagCacher cache) {
            this.cache = cache;
            return this;
        }

        public Builder<T, R> onlyFromServer(final boolean cacheOnlyWrite) {
            this.cacheOnlyWrite = cacheOnlyWrite;
            return this;
        }

        public Builder<T, R> serviceClazz(final Class<T> serviceClazz) {
            this.serviceClazz = serviceClazz;
            return this;
        }

        public Builder<T, R> responseClazz(final Class<R> clazz) {
            this.responseClazz = clazz;
            return this;
        }

        public Builder<T, R> action(final Func1<T, Call<R>> action) {
            this.action = action;
            return this;
        }

        public Builder<T, R> subject(final PublishSubject<Pair<EventType.Source,R>> subject) {
            this.subject = subject;
            return this;
        }

        public HttpFacade<T, R> build() {
            return new HttpFacade<>(this);
        }
    }

    /**
     * TAG is static and so already set when this instance field is initialized, even though it is
     * declared below.
     */
    private LogObject LOG = new LogObject(TAG);
    /**
     * Written inside the request interceptor, so it only changes once a server request is actually
     * made.
     */
    private String beforeEtag;
    /**
     * The response ETag header after a 2xx reply, or beforeEtag after a 304; it stays null until a
     * load gets either, and becomes null on a 2xx without an ETag header.
     */
    private String afterEtag;

    private static final String TAG = "SHOP::" + HttpFacade.class.getSimpleName();
    private final JsonWithEtagCacher cache;
    private final boolean onlyFromServer;
    private final Class<T> serviceClazz;
    private final Class<R> responseClazz;
    private final Func1<T, Call<R>> action;
    private final PublishSubject<Pair<EventType.Source, R>> subject;

    private HttpFacade(final Builder<T, R> builder) {
        this.cache = builder.cache;
        this.onlyFromServer = builder.cacheOnlyWrite;
        this.serviceClazz = builder.serviceClazz;
        this.responseClazz = builder.responseClazz;
        this.action = builder.action;
        this.subject = builder.subject;
    }

    /**
     * Builds a throwaway service only to learn the request URL, which serves as the cache key; the
     * call is never executed here. Returns the cached ETag, or "" when there is no cache, no
     * entry, the entry failed to parse, or onlyFromServer is set.
     */
    private String loadFromCache(final Gson gson) {
        final Retrofit.Builder builder = new Retrofit.Builder();
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.baseUrl(ServerTypeHelper.getApiServer());
        final T service = builder.build().create(serviceClazz);
        // loadFromServer applies action again, so action runs twice per loadAsync and should only
        // build the Call; the key is the full URL string, query included.
        final String cacheKey = action.call(service).request().url().toString();
        LOG.debug("loadFrom Cache with url: " + cacheKey);
        if (cache != null) {
            final JsonWithEtag jwe = cache.getCache(cacheKey);
            if (jwe != null) {
                try {
                    // With onlyFromServer the cached body is not emitted, and its ETag is not
                    // returned either, so the server sends the body instead of a 304.
                    if (!onlyFromServer) {
                        final R cachedResponse;
                        cachedResponse = gson.fromJson(jwe.reader, responseClazz);
                        subject.onNext(new Pair<>(EventType.Source.CACHE, cachedResponse));
                        return jwe.etag;
                    }
                } catch (final JsonSyntaxException | JsonIOException e) {
                    e.printStackTrace();
                    // Dropping an unreadable entry keeps the next load from failing on it again;
                    // execution then falls through to return "".
                    cache.removeCache(cacheKey);
                } finally {
                    // Runs on every path through the try, including the early return of the ETag.
                    jwe.cleanUp();
                }
            }
        }
        return "";
    }

    private void loadFromServer(final Gson gson, @Nullable final String etag) throws IOException {
        // A new OkHttpClient is built on each call; outside debug builds the logging interceptor
        // keeps its default NONE level.
        final OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        final HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        if (AppConfig.isDebug()) {
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        }
        httpClientBuilder.addInterceptor(interceptor);
        // Rewrites each request with the shared User-Agent; header() replaces any value the
        // service declared.
        httpClientBuilder.addInterceptor(chain -> {
            final Request req = chain.request();
            final Request.Builder builder1 = req.newBuilder();
            builder1.header("User-Agent", HandyHttpClientImpl.userAgent);
            builder1.method(req.method(), req.body());

            // From loadAsync the ETag is never null, only possibly "", so an empty If-None-Match
            // header is sent when no cached ETag is used.
            if (etag != null) {
                this.beforeEtag = etag;
                builder1.header("If-None-Match", etag);
            }
            return chain.proceed(builder1.build());
        });
        final Retrofit.Builder builder = new Retrofit.Builder();
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.baseUrl(ServerTypeHelper.getApiServer());
        builder.client(httpClientBuilder.build());
        final T service = builder.build().create(serviceClazz);
        final Call<R> call = action.call(service);
        // Same URL-based key as loadFromCache, so the entry written below is the one read on the
        // next load.
        final String cacheKey = call.request().url().toString();
        LOG.debug("loadFromServer Cache with url: " + cacheKey);
        try {
            // execute() is synchronous, so the whole request runs on the thread that called
            // loadAsync.
            final Response<R> res = call.execute();
            if (res.isSuccessful()) {
                final R response = res.body();
                // For one load, subscribers may receive a CACHE item first and then this SERVER
                // item.
                subject.onNext(new Pair<>(EventType.Source.SERVER, response));
                if (cache != null) {
                    final JsonWithEtag jwe = new JsonWithEtag();
                    // The stored JSON is the response re-serialised by gson, not the bytes the
                    // server sent, so it has to parse back into responseClazz on the next load.
                    jwe.reader = new StringReader(gson.toJson(response));
                    // Null when the server sends no ETag; isEtagChanged then returns true, because
                    // beforeEtag is non-null and differs from null.
                    jwe.etag = res.headers().get("ETag");
                    afterEtag = jwe.etag;
                    cache.putCache(cacheKey, jwe);
                    jwe.cleanUp();
                }
            } else {
                // A 304 answers the If-None-Match: no SERVER item is emitted and the ETag that was
                // sent is kept as current.
                if (res.code() == 304) {
                    LOG.debug("not modified url: " + cacheKey);
                    afterEtag = beforeEtag;
                } else {
                    subject.onError(new NetworkException());
                }
            }
        } catch (final IOException e) {
            e.printStackTrace();
            // Rethrown so loadAsync reports it through subject.onError.
            throw e;
        }
    }

    /**
     * Emission order on the calling thread: an optional CACHE item, then a SERVER item or nothing
     * on 304, then onCompleted, which an IOException replaces with onError.
     */
    public void loadAsync() {
        final Gson gson = Res2GsonBuilder.build();

        final String etag = loadFromCache(gson);
        try {
            loadFromServer(gson, etag);
            subject.onCompleted();
        } catch (final IOException e) {
            subject.onError(e);
        }
    }

    /**
     * Plain fetch with no cache, ETag or subject: returns the parsed body on 2xx, null on any
     * other status, and wraps transport failures in NetworkException.
     */
    @Nullable
    public R load() throws NetworkException {
        final HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        if (AppConfig.isDebug()) {
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        }

        final OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.addInterceptor(interceptor);
        httpClientBuilder.addInterceptor(chain ->
        {
            final Request req = chain.request();
            final Request.Builder builder1 = req.newBuilder();
            builder1.header("User-Agent", HandyHttpClientImpl.userAgent);
            builder1.method(req.method(), req.body());

            return chain.proceed(builder1.build());
        });

        final Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(ServerTypeHelper.getApiServer());
        builder.client(httpClientBuilder.build());
        builder.addConverterFactory(GsonConverterFactory.create());

        final T service = builder.build().create(serviceClazz);
        final Call<R> call = action.call(service);
        final String cacheKey = call.request().url().toString();
        LOG.debug("load url: " + cacheKey);
        try {
            final Response<R> res = call.execute();
            if (res.isSuccessful()) {
                return res.body();
            }
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            throw new NetworkException(e);
        }
    }

    public boolean isEtagChanged() {
        // Example: cached ETag "a" is sent and the server replies 200 with "b", giving true; a 304
        // copies "a" into afterEtag, giving false; with no cache entry beforeEtag is "", so any
        // 200 carrying an ETag gives true.
        return beforeEtag != null && !beforeEtag.equals(afterEtag);
    }

    public static <A, B> Builder<A, B> builder() {
        return new Builder<>();
    }

    /**
     * Null until a load gets a 2xx reply with an ETag header or a 304.
     */
    public String getEtag() {
        return afterEtag;
    }
}

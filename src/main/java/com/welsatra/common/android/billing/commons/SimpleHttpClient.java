/*
 * Convenience HTTP client over a DefaultHttpClient with GET and POST overloads. GET overloads
 * append escaped query parameters to the URL, and POST overloads send a UTF-8 form body or a
 * caller's entity. Every request goes through request(HttpUriRequest), which executes it and, when
 * gzip is on, passes the response through GzipHttpResponseHelper. getText and getBitmap read the
 * body and then consume the entity, and the AndConsume variants discard it, which releases the
 * connection. Each instance clones a shared default parameter set, applies its user agent and the
 * customizeInitialHttpParams hook, and owns a connection manager that close shuts down.
 */
package com.welsatra.common.android.billing.commons;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welsatra.common.android.billing.BillingConfig;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class SimpleHttpClient implements Closeable {

    /**
     * 20 seconds, in milliseconds.
     */
    public static final int DEFAULT_CONNECTION_TIMEOUT = 20000;
    public static final int DEFAULT_SOCKET_TIMEOUT = 20000;

    /**
     * Template only: clients never receive this object, only clones of it, so per-client changes
     * never leak into it.
     */
    private static volatile BasicHttpParams defaultParams;

    /**
     * The tag is the class's simple name, 16 characters, within BillingLog's 23-character limit.
     */
    private static final BillingLog log = new BillingLog(SimpleHttpClient.class.getSimpleName());

    /**
     * A typed null lets calls such as get(url, null, NULL_PARAM) pick the single-NameValuePair
     * overload instead of being ambiguous with the List overload.
     */
    public static final NameValuePair NULL_PARAM = null;

    protected final DefaultHttpClient client;

    protected final boolean useGzip;

    public SimpleHttpClient() {
        // The cast selects the String constructor, so the client gets no custom user agent.
        this((String)null);
    }

    public SimpleHttpClient(final String userAgent) {
        // Defaults to gzip on and the thread-safe multi-connection manager.
        this(userAgent, true, false);
    }

    public SimpleHttpClient(final String userAgent, final boolean useGzip, final boolean singleMode) {
        // Parameters are built first because the manager and the client both take the same object.
        final HttpParams params = initHttpParams(userAgent);

        final ClientConnectionManager manager = (singleMode)
                ? HttpClientHelper.newSingleClientConnectionManager(params)
                : HttpClientHelper.newMultiClientConnectionManager(params);

        client = new DefaultHttpClient(manager, params);

        this.useGzip = useGzip;
        // Request interceptor and response wrapping are tied to the same flag; request checks
        // useGzip before wrapping.
        if(useGzip) {
            client.addRequestInterceptor(GzipHttpRequestInterceptor.getInstance());
        }
    }

    public static void consumeContent(final HttpResponse response) {
        if(response != null) {
            consumeContent(response.getEntity());
        }
    }

    /**
     * Failures are only logged at verbose level and never rethrown, so this is safe to call from
     * finally blocks.
     */
    public static void consumeContent(final HttpEntity entity) {
        if(entity != null) {
            try {
                entity.consumeContent();
            } catch (final Exception e) {
                log.verbose(e);
            }
        }
    }

    /**
     * The response must be non-null. Returns whatever BitmapFactory.decodeStream gives, which is
     * null for data it cannot decode. The stream is closed and the entity consumed even when
     * decoding throws.
     */
    public static Bitmap extractEntityBitmap(final HttpResponse response) throws Exception {
        InputStream in = null;
        HttpEntity entity = null;
        try {
            entity = response.getEntity();
            in = new BufferedInputStream(entity.getContent());
            return BitmapFactory.decodeStream(in);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final Exception e) {
                    log.verbose(e);
                }
            }
            consumeContent(entity);
        }
    }

    /**
     * "UTF-8" is the charset EntityUtils falls back to when the entity declares none. The entity
     * is consumed even if reading fails.
     */
    public static String extractEntityText(final HttpResponse response) throws Exception {
        HttpEntity entity = null;
        try {
            entity = response.getEntity();
            return EntityUtils.toString(entity, "UTF-8");
        } finally {
            consumeContent(entity);
        }
    }

    protected static String makeUrl(final String url, final NameValuePair param) {
        // The test is "> 0", so a '?' at position 0 counts as no existing query.
        final boolean hasParam = (url.indexOf('?') > 0);

        return new StringBuilder(url.length() + 30)
            .append(url)
            .append((hasParam) ? '&' : '?')
            .append(param.getName())
            .append('=')
            .append(EscapeUtils.encodeUrl(param.getValue()))
            .toString();
    }

    protected static String makeUrl(final String url, final List<NameValuePair> params) {
        boolean hasParam = (url.indexOf('?') > 0);

        final StringBuilder buf = new StringBuilder(url.length() + params.size() * 30);
        buf.append(url);

        final int size = params.size();
        for(int i = 0; i < size; i++) {
            final NameValuePair param = params.get(i);

            if(hasParam) {
                buf.append('&');
            } else {
                buf.append('?');
                hasParam = true;
            }
            buf.append(param.getName())
                .append('=')
                .append(EscapeUtils.encodeUrl(param.getValue()));
        }

        return buf.toString();
    }

    private static BasicHttpParams getDefaultHttpParams() {
        if(defaultParams == null) {
            defaultParams = newDefaultHttpParams();
        }
        return defaultParams;
    }

    /**
     * Cloning keeps the user agent out of the shared template. If the clone fails, a fresh default
     * set is used, and that set carries no user agent.
     */
    private static BasicHttpParams getDefaultHttpParams(final String userAgent) {
        BasicHttpParams params;
        try {
            params = (BasicHttpParams)getDefaultHttpParams().clone();
            if(StringUtils.isNotEmpty(userAgent)) {
                HttpProtocolParams.setUserAgent(params, userAgent);
            }
        } catch(final Exception e) {
            log.verbose(e);
            params = newDefaultHttpParams();
        }
        return params;
    }

    private static BasicHttpParams newDefaultHttpParams() {
        final BasicHttpParams params = new BasicHttpParams();

        // Stale-connection checks are turned off. Reads and connects time out after 20 seconds,
        // socket buffers are 8192 bytes, and redirects are followed.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, DEFAULT_CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, DEFAULT_SOCKET_TIMEOUT);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpClientParams.setRedirecting(params, true);

        return params;
    }

    @Override
    public final void close() {
        client.getConnectionManager().shutdown();
    }

    public HttpResponse get(final String url) throws Exception {
        return get(url, null, NULL_PARAM);
    }

    public HttpResponse get(final String url, final NameValuePair param) throws Exception {
        return get(url, null, param);
    }

    public HttpResponse get(final String url, final List<NameValuePair> params) throws Exception {
        return get(url, null, params);
    }

    public HttpResponse get(final String url, final List<Header> headers, final NameValuePair param) throws Exception {
        // A null param leaves the URL unchanged.
        final String newUrl = (param != null) ? makeUrl(url, param) : url;
        return request(new HttpGet(newUrl), headers);
    }

    public HttpResponse get(final String url, final List<Header> headers, final List<NameValuePair> params) throws Exception {
        // A null or empty list leaves the URL unchanged.
        final String newUrl = (params == null || params.isEmpty())
                ? url
                : makeUrl(url, params);
        return request(new HttpGet(newUrl), headers);
    }

    /**
     * The response body is discarded so the connection is released.
     */
    public void getAndConsume(final String url) throws Exception {
        consumeContent(get(url));
    }

    public void getAndConsume(final String url, final NameValuePair param) throws Exception {
        consumeContent(get(url, param));
    }

    public void getAndConsume(final String url, final List<NameValuePair> params) throws Exception {
        consumeContent(get(url, params));
    }

    public void getAndConsume(final String url, final List<Header> headers, final NameValuePair param) throws Exception {
        consumeContent(get(url, headers, param));
    }

    public void getAndConsume(final String url, final List<Header> headers, final List<NameValuePair> params) throws Exception {
        consumeContent(get(url, headers, params));
    }

    public Bitmap getBitmap(final String url) throws Exception {
        return getBitmap(url, NULL_PARAM);
    }

    public Bitmap getBitmap(final String url, final NameValuePair param) throws Exception {
        return extractEntityBitmap(get(url, null, param));
    }

    public Bitmap getBitmap(final String url, final List<NameValuePair> args) throws Exception {
        return extractEntityBitmap(get(url, null, args));
    }

    public String getText(final String url) throws Exception {
        return getText(url, null, NULL_PARAM);
    }

    public String getText(final String url, final NameValuePair param) throws Exception {
        return getText(url, null, param);
    }

    public String getText(final String url, final List<NameValuePair> params) throws Exception {
        return getText(url, null, params);
    }

    public String getText(final String url, final List<Header> headers, final NameValuePair param) throws Exception {
        return extractEntityText(get(url, headers, param));
    }

    public String getText(final String url, final List<Header> headers, final List<NameValuePair> params) throws Exception {
        return extractEntityText(get(url, headers, params));
    }

    /**
     * Returns the client's live parameters, so changes affect later requests.
     */
    public HttpParams getHttpParams() {
        return client.getParams();
    }

    public HttpResponse request(final HttpUriRequest request) throws Exception {
        if(BillingConfig.isDebug()){
            // The request URI is logged only in debug builds.
            log.verbose(request.getURI());
        }
        HttpResponse httpResponse = client.execute(request);
        if(useGzip) {
            // May return a different response object, so callers must use the returned value.
            httpResponse = GzipHttpResponseHelper.checkAndSetGzipEntity(httpResponse);
        }

        return httpResponse;
    }

    /**
     * addHeader adds alongside any existing header of the same name rather than replacing it. A
     * null or empty list adds nothing.
     */
    public HttpResponse request(final HttpUriRequest request, final List<Header> headers) throws Exception {
        if(headers != null && !headers.isEmpty()) {
            for(int i = 0, size = headers.size(); i < size; i++) {
                request.addHeader(headers.get(i));
            }
        }
        return request(request);
    }

    public HttpResponse post(final String url) throws Exception {
        // The casts select the HttpEntity overload, so the POST goes out with no body.
        return post(url, (List<Header>)null, (HttpEntity)null);
    }

    public HttpResponse post(final String url, final NameValuePair param) throws Exception {
        return post(url, null, param);
    }

    public HttpResponse post(final String url, final List<NameValuePair> params) throws Exception {
        return post(url, null, params);
    }

    public HttpResponse post(final String url, final HttpEntity entity) throws Exception {
        return post(url, null, entity);
    }

    public HttpResponse post(final String url, final List<Header> headers,
            final NameValuePair param) throws Exception {
        // Wraps the single pair in a one-element list so it takes the same form-encoding path; a
        // null param sends no body.
        return post(url, headers, (param != null) ? new NameValuePairList(1).append(param) : null);
    }

    public HttpResponse post(final String url, final List<Header> headers,
            final List<NameValuePair> eparams) throws Exception {
        HttpEntity entity = null;
        // A null or empty list sends no body rather than an empty form.
        if (eparams != null && !eparams.isEmpty()) {
            // Form-encodes the pairs as application/x-www-form-urlencoded using UTF-8.
            entity = new UrlEncodedFormEntity(eparams, "UTF-8");
        }

        return post(url, headers, entity);
    }

    public HttpResponse post(final String url, final List<Header> headers,
            final HttpEntity entity) throws Exception {
        final HttpPost post = new HttpPost(url);
        // A null entity leaves the request without a body.
        post.setEntity(entity);

        return request(post, headers);
    }

    public void postAndConsume(final String url) throws Exception {
        // Sends an empty POST and discards the response body.
        consumeContent(post(url));
    }

    public void postAndConsume(final String url, final NameValuePair param) throws Exception {
        consumeContent(post(url, param));
    }

    public void postAndConsume(final String url, final List<NameValuePair> params) throws Exception {
        consumeContent(post(url, params));
    }

    public void postAndConsume(final String url, final HttpEntity entity) throws Exception {
        consumeContent(post(url, entity));
    }

    public void postAndConsume(final String url, final List<Header> headers, final NameValuePair param) throws Exception {
        consumeContent(post(url, headers, param));
    }

    public void postAndConsume(final String url, final List<Header> headers, final List<NameValuePair> params) throws Exception {
        consumeContent(post(url, headers, params));
    }

    public void postAndConsume(final String url, final List<Header> headers, final HttpEntity entity) throws Exception {
        consumeContent(post(url, headers, entity));
    }

    public String postText(final String url) throws Exception {
        // Sends an empty POST and returns the body decoded as text, with UTF-8 as the fallback
        // charset.
        return extractEntityText(post(url));
    }

    public String postText(final String url, final NameValuePair param) throws Exception {
        return extractEntityText(post(url, param));
    }

    public String postText(final String url, final List<NameValuePair> params) throws Exception {
        return extractEntityText(post(url, params));
    }

    public String postText(final String url, final HttpEntity entity) throws Exception {
        return extractEntityText(post(url, entity));
    }

    public String postText(final String url, final List<Header> headers, final NameValuePair param) throws Exception {
        return extractEntityText(post(url, headers, param));
    }

    public String postText(final String url, final List<Header> headers, final List<NameValuePair> params) throws Exception {
        return extractEntityText(post(url, headers, params));
    }

    public String postText(final String url, final List<Header> headers, final HttpEntity entity) throws Exception {
        return extractEntityText(post(url, headers, entity));
    }

    /**
     * Final, so subclasses adjust parameters only through customizeInitialHttpParams. It runs
     * inside the constructor, so an override runs before subclass fields are initialized.
     */
    protected final HttpParams initHttpParams(final String userAgent) {
        return customizeInitialHttpParams(getDefaultHttpParams(userAgent));
    }

    /**
     * The cookies are shared by every request this client makes.
     */
    public CookieStore getCookieStore() {
        return client.getCookieStore();
    }

    public void setCookieStore(final CookieStore cookieStore) {
        client.setCookieStore(cookieStore);
    }

    @Deprecated
    protected void initHttpParams() {
    }

    /**
     * The default returns params unchanged. An override may modify or replace them, and the result
     * becomes the parameters of both the manager and the client.
     */
    protected HttpParams customizeInitialHttpParams(final HttpParams params) {
        return params;
    }

}

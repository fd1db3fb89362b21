/*
 * Sends HTTP GET and POST requests through a DefaultHttpClient and returns the raw response, its
 * body as UTF-8 text or a decoded Bitmap, or reads and discards the body. Each instance clones a
 * lazily built static parameter template and optionally sets a user agent on the copy. All
 * instances share one static connection manager held in gCcm. GET overloads fold parameters into
 * the URL through makeUrl, while POST overloads wrap them in a UTF-8 form entity. Both kinds end
 * in request(request, headers), which adds headers and calls request(request); when gzip is on,
 * that method passes the response through the gzip helper.
 */
package com.welsatra.common.android.notice.commons;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welsatra.common.android.notice.LineNoticeConfig;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.ConnectionReuseStrategy;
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
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Implements Closeable, but close() only drops idle pooled connections and clears the shared
 * manager field, so the client object stays usable afterwards.
 */
@SuppressWarnings("deprecation")
public class SimpleHttpClient implements Closeable {
  private static final LogObject log = new LogObject(SimpleHttpClient.class.getSimpleName());
  /**
   * A typed null that lets callers pick the single-NameValuePair overloads without a cast; for
   * example, get(url) passes it down and the URL is left unchanged.
   */
  public static final NameValuePair NULL_PARAM = null;
  /**
   * Shared by every instance; volatile makes a manager created or cleared on one thread visible to
   * constructors on others.
   */
  public static volatile ClientConnectionManager gCcm = null;
  /**
   * Socket read timeout in milliseconds, given to setSoTimeout; the connect timeout comes from
   * LineNoticeConfig instead.
   */
  private static final int DEFAULT_SOCKET_TIMEOUT = 20000;
  /**
   * Idle time in milliseconds that the keep-alive strategy below returns for every response,
   * whatever the server asks for.
   */
  private static final long DEFAULT_KEEP_ALIVE_DURATION = 10000;
  /**
   * Template that each client clones, so a user agent set for one client never reaches this shared
   * copy.
   */
  private static volatile BasicHttpParams defaultParams;
  protected final DefaultHttpClient client;
  /**
   * Read by request() to decide whether responses go through the gzip helper.
   */
  protected final boolean useGzip;

  public SimpleHttpClient() {
    this(null);
  }

  public SimpleHttpClient(String userAgent) {
    this(userAgent, true);
  }

  public SimpleHttpClient(String userAgent, boolean useGzip) {
    // Per-client params, with the user agent applied; the shared manager below is built from a
    // fresh default set instead.
    HttpParams params = initHttpParams(userAgent);
    // Only a constructor that finds the field empty builds a manager, either the first one or the
    // first after close(); later constructors reuse it.
    if (gCcm == null) {
      gCcm = HttpClientHelper.newMultiClientConnectionManager(newDefaultHttpParams());
    }
    client = new DefaultHttpClient(gCcm, params);
    this.useGzip = useGzip;
    if (useGzip) {
      client.addRequestInterceptor(GzipHttpRequestInterceptor.getInstance());
    }
    client.setKeepAliveStrategy(new ConnectionKeepAliveStrategy() {
      public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
        return DEFAULT_KEEP_ALIVE_DURATION;
      }
    });
    // Connections are offered for reuse only when the response allows the connection to stay
    // open.
    client.setReuseStrategy(new ConnectionReuseStrategy() {
      public boolean keepAlive(HttpResponse response, HttpContext context) {
        return new DefaultConnectionReuseStrategy().keepAlive(response, context);
      }
    });
  }

  /**
   * Null-tolerant wrapper so callers can pass a response straight through, even a missing one.
   */
  public static void consumeContent(HttpResponse response) {
    if (response != null) {
      consumeContent(response.getEntity());
    }
  }

  /**
   * Reading the rest of the entity lets the pooled connection be reused. Failures are only logged,
   * so this call, made from finally blocks, never replaces the exception already in flight.
   */
  public static void consumeContent(HttpEntity entity) {
    if (entity != null) {
      try {
        entity.consumeContent();
      } catch (Exception e) {
        log.verbose(e);
      }
    }
  }

  /**
   * The stream is closed before the entity is consumed, and both happen in finally, so the
   * connection is released even when decoding throws. BitmapFactory returns null for data it
   * cannot decode.
   */
  public static Bitmap extractEntityBitmap(HttpResponse response) throws Exception {
    InputStream is = null;
    HttpEntity entity = null;
    try {
      entity = response.getEntity();
      is = new BufferedInputStream(entity.getContent());
      return BitmapFactory.decodeStream(is);
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (Exception e) {
          log.verbose(e);
        }
      }
      consumeContent(entity);
    }
  }

  /**
   * UTF-8 is used only when the entity's content type names no charset. The entity is consumed in
   * finally even if reading fails.
   */
  public static String extractEntityText(HttpResponse response) throws Exception {
    HttpEntity entity = null;
    try {
      entity = response.getEntity();
      return EntityUtils.toString(entity, HTTP.UTF_8);
    } finally {
      consumeContent(entity);
    }
  }

  protected static String makeUrl(String url, NameValuePair param) {
    // A '?' at index 0 is not counted as an existing query, so the parameter is then joined with
    // '?'; this method never checks for a null param, so callers test for null first.
    boolean hasQuery = url.indexOf('?') > 0;
    final StringBuilder sb = new StringBuilder(url.length() + 30);
    sb.append(url).append(hasQuery ? '&' : '?').append(param.getName()).append('=').append(EscapeUtils.encodeUrl(param.getValue()));
    return sb.toString();
  }

  protected static String makeUrl(String url, List<NameValuePair> params) {
    // hasQuery is true when the URL already has a query past index 0, so the first pair is joined
    // with '&' rather than '?'. Example: "a?x=1" plus [y=2, z=3] gives "a?x=1&y=2&z=3".
    boolean hasQuery = url.indexOf('?') > 0;
    // Reserves about 30 characters per pair; the builder grows if the encoded values are longer.
    final StringBuilder sb = new StringBuilder(url.length() + params.size() * 30);
    sb.append(url);
    for (int i = 0, m = params.size(); i < m; i++) {
      NameValuePair param = params.get(i);
      if (!hasQuery) {
        sb.append('?');
        hasQuery = true;
      } else {
        sb.append('&');
      }
      sb.append(param.getName()).append('=').append(EscapeUtils.encodeUrl(param.getValue()));
    }
    return sb.toString();
  }

  /**
   * Built on first use and then reused as the clone source.
   */
  private static BasicHttpParams getDefaultHttpParams() {
    if (defaultParams == null) {
      defaultParams = newDefaultHttpParams();
    }
    return defaultParams;
  }

  /**
   * If cloning fails, a fresh default set is used, and on that path the user agent is not applied.
   * An empty or null user agent leaves the default in place.
   */
  private static BasicHttpParams getDefaultHttpParams(String userAgent) {
    BasicHttpParams ret;
    try {
      ret = (BasicHttpParams) getDefaultHttpParams().clone();
      if (StringUtils.isNotEmpty(userAgent)) {
        HttpProtocolParams.setUserAgent(ret, userAgent);
      }
    } catch (Exception e) {
      log.verbose(e);
      ret = newDefaultHttpParams();
    }
    return ret;
  }

  /**
   * Stale checking is off, so pooled connections are reused without a test read. Redirects are
   * followed, and the socket buffer is 8192 bytes.
   */
  private static BasicHttpParams newDefaultHttpParams() {
    HttpParams ret = new BasicHttpParams();
    HttpConnectionParams.setStaleCheckingEnabled(ret, false);
    HttpConnectionParams.setConnectionTimeout(ret, LineNoticeConfig.getConnectionTimeout());
    HttpConnectionParams.setSoTimeout(ret, DEFAULT_SOCKET_TIMEOUT);
    HttpConnectionParams.setSocketBufferSize(ret, 8192);
    HttpClientParams.setRedirecting(ret, true);
    return (BasicHttpParams) ret;
  }

  /**
   * Empty and unused here; the constructor calls the one-argument form.
   */
  @SuppressWarnings("unused")
  @Deprecated
  protected void initHttpParams() {}

  public final void close() {
    // The manager is shared by every client built on it, so closing one client only closes the
    // idle pooled connections and leaves the manager running for the others. Clearing the field
    // makes the next constructor create a new manager; clients that already exist keep the old one.
    client.getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
    gCcm = null;
  }

  public HttpResponse get(String url) throws Exception {
    return get(url, (List<Header>) null, NULL_PARAM);
  }

  public HttpResponse get(String url, NameValuePair params) throws Exception {
    return get(url, (List<Header>) null, params);
  }

  public HttpResponse get(String url, List<NameValuePair> params) throws Exception {
    return get(url, (List<Header>) null, params);
  }

  public HttpResponse get(String url, List<Header> headers, NameValuePair params) throws Exception {
    // A null single parameter leaves the URL as given.
    String newUrl = params != null ? makeUrl(url, params) : url;
    return request(new HttpGet(newUrl), headers);
  }

  public HttpResponse get(String url, List<Header> headers, List<NameValuePair> params) throws Exception {
    // An empty list is treated like null, so no stray '?' is appended.
    String newUrl = params != null && !params.isEmpty() ? makeUrl(url, params) : url;
    return request(new HttpGet(newUrl), headers);
  }

  /**
   * Sends the GET and discards the body so the connection goes back to the pool.
   */
  public void getAndConsume(String url) throws Exception {
    consumeContent(get(url));
  }

  public void getAndConsume(String url, NameValuePair params) throws Exception {
    consumeContent(get(url, params));
  }

  public void getAndConsume(String url, List<NameValuePair> params) throws Exception {
    consumeContent(get(url, params));
  }

  public void getAndConsume(String url, List<Header> headers, NameValuePair params) throws Exception {
    consumeContent(get(url, headers, params));
  }

  public void getAndConsume(String url, List<Header> headers, List<NameValuePair> params) throws Exception {
    consumeContent(get(url, headers, params));
  }

  /**
   * Delegates with NULL_PARAM, so the URL is requested unchanged.
   */
  public Bitmap getBitmap(String url) throws Exception {
    return getBitmap(url, NULL_PARAM);
  }

  public Bitmap getBitmap(String url, NameValuePair params) throws Exception {
    return extractEntityBitmap(get(url, (List<Header>) null, params));
  }

  public Bitmap getBitmap(String url, List<NameValuePair> params) throws Exception {
    return extractEntityBitmap(get(url, (List<Header>) null, params));
  }

  /**
   * Passes a null header list and NULL_PARAM, so the request goes out bare and the body is read as
   * text.
   */
  public String getText(String url) throws Exception {
    return getText(url, (List<Header>) null, NULL_PARAM);
  }

  public String getText(String url, NameValuePair params) throws Exception {
    return getText(url, (List<Header>) null, params);
  }

  public String getText(String url, List<NameValuePair> params) throws Exception {
    return getText(url, (List<Header>) null, params);
  }

  public String getText(String url, List<Header> headers, NameValuePair params) throws Exception {
    return extractEntityText(get(url, headers, params));
  }

  public String getText(String url, List<Header> headers, List<NameValuePair> params) throws Exception {
    return extractEntityText(get(url, headers, params));
  }

  /**
   * Returns the client's own parameters; changes to them affect later requests from this client
   * only.
   */
  public HttpParams getHttpParams() {
    return client.getParams();
  }

  /**
   * 网络请求.
   * 
   * @param request
   *          请求基本信息
   */
  public HttpResponse request(HttpUriRequest request) throws Exception {
    // The URI is logged only in debug builds.
    if (LineNoticeConfig.isDebug()) {
      log.verbose(request.getURI());
    }
    HttpResponse ret = client.execute(request);
    if (useGzip) {
      // Lets the helper swap in a decompressing entity when the response says it is gzip-encoded.
      return GzipHttpResponseHelper.checkAndSetGzipEntity(ret);
    }
    return ret;
  }

  /**
   * 网络请求.
   * 
   * @param request
   *          请求基本信息
   * @param headers
   *          需使用http header.
   */
  public HttpResponse request(HttpUriRequest request, List<Header> headers) throws Exception {
    // Headers are added, not set, so a name already on the request gains a second value.
    if (headers != null && !headers.isEmpty()) {
      for (int i = 0, m = headers.size(); i < m; i++) {
        request.addHeader(headers.get(i));
      }
    }
    return request(request);
  }

  /**
   * Casts null to the list type so the form-list overload runs, which sends a POST with no body.
   */
  public HttpResponse post(String url) throws Exception {
    return post(url, (List<NameValuePair>) null);
  }

  public HttpResponse post(String url, NameValuePair params) throws Exception {
    return post(url, (List<Header>) null, params);
  }

  public HttpResponse post(String url, List<NameValuePair> params) throws Exception {
    return post(url, (List<Header>) null, params);
  }

  public HttpResponse post(String url, HttpEntity entity) throws Exception {
    return post(url, (List<Header>) null, entity);
  }

  /**
   * Wraps one pair in a one-element list so all form POSTs share the UTF-8 encoding path below.
   */
  public HttpResponse post(String url, List<Header> headers, NameValuePair params) throws Exception {
    ArrayList<NameValuePair> paramList;
    if (params != null) {
      paramList = new NameValuePairList(1);
      paramList.add(params);
    } else {
      paramList = null;
    }
    return post(url, headers, paramList);
  }

  /**
   * A null or empty list becomes a null entity, so the POST is sent with no body.
   */
  public HttpResponse post(String url, List<Header> headers, List<NameValuePair> params) throws Exception {
    return post(url, headers, params != null && !params.isEmpty() ? new UrlEncodedFormEntity(params, HTTP.UTF_8)
          : null);
  }

  public HttpResponse post(String url, List<Header> headers, HttpEntity entity) throws Exception {
    HttpPost post = new HttpPost(url);
    post.setEntity(entity);
    return request(post, headers);
  }

  /**
   * Sends the POST and discards the body so the connection can be reused.
   */
  public void postAndConsume(String url) throws Exception {
    consumeContent(post(url));
  }

  public void postAndConsume(String url, NameValuePair params) throws Exception {
    consumeContent(post(url, params));
  }

  public void postAndConsume(String url, List<NameValuePair> params) throws Exception {
    consumeContent(post(url, params));
  }

  public void postAndConsume(String url, HttpEntity entity) throws Exception {
    consumeContent(post(url, entity));
  }

  public void postAndConsume(String url, List<Header> headers, NameValuePair params) throws Exception {
    consumeContent(post(url, headers, params));
  }

  public void postAndConsume(String url, List<Header> headers, List<NameValuePair> params) throws Exception {
    consumeContent(post(url, headers, params));
  }

  public void postAndConsume(String url, List<Header> headers, HttpEntity entity) throws Exception {
    consumeContent(post(url, headers, entity));
  }

  /**
   * Consumes the response entity after reading it, even if reading throws.
   */
  public String postText(String url) throws Exception {
    return extractEntityText(post(url));
  }

  public String postText(String url, NameValuePair params) throws Exception {
    return extractEntityText(post(url, params));
  }

  public String postText(String url, List<NameValuePair> params) throws Exception {
    return extractEntityText(post(url, params));
  }

  public String postText(String url, HttpEntity entity) throws Exception {
    return extractEntityText(post(url, entity));
  }

  public String postText(String url, List<Header> headers, NameValuePair params) throws Exception {
    return extractEntityText(post(url, headers, params));
  }

  public String postText(String url, List<Header> headers, List<NameValuePair> params) throws Exception {
    return extractEntityText(post(url, headers, params));
  }

  public String postText(String url, List<Header> headers, HttpEntity entity) throws Exception {
    return extractEntityText(post(url, headers, entity));
  }

  /**
   * Final so subclasses cannot skip the clone and user agent step; they adjust the result through
   * the hook below.
   */
  protected final HttpParams initHttpParams(String userAgent) {
    return customizeInitialHttpParams(getDefaultHttpParams(userAgent));
  }

  /**
   * Runs inside the constructor, so an override executes before the subclass's own field
   * initializers have run.
   */
  protected HttpParams customizeInitialHttpParams(HttpParams initialParams) {
    return initialParams;
  }

  /**
   * The cookie store belongs to this client's DefaultHttpClient and is not shared through the
   * connection manager.
   */
  public CookieStore getCookieStore(){
    return this.client.getCookieStore();
  }
  
  /**
   * Replaces the store for later requests from this client; other instances keep their own.
   */
  public void setCookieStore(CookieStore cookieStore){
    this.client.setCookieStore(cookieStore);
  }
}

// Stand-in for the maker's shared library (not served): sends the strategy's request over HttpURLConnection.
package jp.naver.android.common.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import jp.naver.android.common.exception.InvalidResponseException;
import jp.naver.android.common.exception.InvalidStatusCodeException;
import jp.naver.android.common.exception.NetworkException;

public class HandyHttpClientImpl implements HandyHttpClient {
    private static final int TIMEOUT_MS = 20000;

    /** Set by init; every HTTP client of the app sends it. */
    public static String userAgent;

    private HttpRequestStrategy strategy = new HttpGetRequestStrategy();
    private HttpURLConnection connection;

    /** Builds the user agent from the app id, the app's version and the device. */
    public static void init(Context context, String appId) {
        String version = "0";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info.versionName != null) {
                version = info.versionName;
            }
        } catch (Exception e) {
            // the version stays unknown
        }
        userAgent = String.format("%s/%s (Android OS %s; %s)", appId, version,
                Build.VERSION.RELEASE, Build.MODEL);
    }

    @Override
    public void setHttpReqeustStategy(HttpRequestStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    public HttpResponse getHttpResponse(String url) {
        HttpUriRequest request = strategy.getHttpUriRequest(url);
        close();
        int code;
        BasicHttpResponse response;
        try {
            connection = (HttpURLConnection) request.getURI().toURL().openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestMethod(request.getMethod());
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            for (Header header : request.getAllHeaders()) {
                connection.addRequestProperty(header.getName(), header.getValue());
            }
            HttpEntity body = request instanceof HttpEntityEnclosingRequest
                    ? ((HttpEntityEnclosingRequest) request).getEntity() : null;
            if (body != null) {
                if (body.getContentType() != null && connection.getRequestProperty("Content-Type") == null) {
                    connection.setRequestProperty("Content-Type", body.getContentType().getValue());
                }
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    body.writeTo(out);
                }
            }

            code = connection.getResponseCode();
            if (code < 0) {
                throw new InvalidResponseException("no valid HTTP status line from " + url);
            }
            response = new BasicHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1, code,
                    connection.getResponseMessage()));
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                if (field.getKey() == null) {
                    continue; // the status line
                }
                for (String value : field.getValue()) {
                    response.addHeader(field.getKey(), value);
                }
            }
            if (code != HttpStatus.SC_OK) {
                close();
                throw new InvalidStatusCodeException("invalid status code from " + url, code);
            }
            InputStream content = connection.getInputStream();
            BasicHttpEntity entity = new BasicHttpEntity();
            entity.setContent(content);
            entity.setContentLength(connection.getContentLengthLong());
            Header type = response.getFirstHeader("Content-Type");
            if (type != null) {
                entity.setContentType(type);
            }
            Header encoding = response.getFirstHeader("Content-Encoding");
            if (encoding != null) {
                entity.setContentEncoding(encoding);
            }
            response.setEntity(entity);
        } catch (IOException e) {
            close();
            throw new NetworkException(e);
        }
        return response;
    }

    @Override
    public void close() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}

// Stand-in for the maker's shared library (not served): builds a plain GET request.
package jp.naver.android.common.http;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class HttpGetRequestStrategy implements HandyHttpClient.HttpRequestStrategy {
    @Override
    public HttpUriRequest getHttpUriRequest(String url) {
        return new HttpGet(url);
    }
}

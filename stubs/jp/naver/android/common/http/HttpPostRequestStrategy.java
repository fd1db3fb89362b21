// Stand-in for the maker's shared library (not served): builds a POST request with form parameters.
package jp.naver.android.common.http;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

import jp.naver.android.common.exception.AssertException;

public class HttpPostRequestStrategy implements HandyHttpClient.HttpRequestStrategy {
    private List<NameValuePair> params = new ArrayList<>();

    public void setParams(List<NameValuePair> params) {
        this.params = params;
    }

    /** The parameters go in a UTF-8 form-encoded body. */
    @Override
    public HttpUriRequest getHttpUriRequest(String url) {
        HttpPost post = new HttpPost(url);
        try {
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new AssertException(e);
        }
        return post;
    }
}

/*
 * Performs one conditional HTTP request and returns the response ETag with a reader over the body,
 * undoing gzip when the server says so. When a JSON body was given it sends a POST carrying that
 * body; otherwise it sends a GET with the access token. Both carry the caller's ETag. The stream
 * and entity stay in fields until cleanUp, which the caller must call after reading, so an
 * instance serves one request at a time.
 */
package com.welsatra.camera.open.resource.net;

import com.welsatra.common.android.image.HandyProfiler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import jp.naver.android.common.exception.InvalidResponseException;
import jp.naver.android.common.exception.InvalidStatusCodeException;
import jp.naver.android.common.http.HandyHttpClientImpl;
import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HTTP;

/**
 * 이 클라이언트의 용도 : Etag를 이용한 json 을 파싱하기 위함이다.
 * 
 */
public class HandyJsonClientWithEtagImpl implements HandyJsonClientWithEtag {
    private static final String ETAG = "ETag";
	static final LogObject LOG = new LogObject("HandyJsonClient");

	HandyHttpClientImpl httpClient = new HandyHttpClientImpl();
    InputStream inputStream = null;
	HttpEntity httpEntity;
	String jsonBodyForPostRequest = null;
	/**
	 * Only the GET strategy receives the token; POST requests are sent without it.
	 */
	private String accessToken;
	
	public HandyJsonClientWithEtagImpl() {
	}
	    
    public HandyJsonClientWithEtagImpl(String jsonBodyForPostRequest) {
      this.jsonBodyForPostRequest = jsonBodyForPostRequest;
    }

    public void setAccessToken(String token) {
      this.accessToken = token;
    }

	/*
	 * etag 값이 동일하면 304를 리턴받는다. 그래서 304 코드에 대해서 null 을 리턴한다. jsonwithetag가 정상적으로 올바른 값을
	 * 리턴하면 "정상적으로 오퍼레이션"을 수행했다는 이야기이기 때문에. 호출자 입장에서는 json값이 바뀌었다고 인식하고 etag값을 변경해야 한다.
	 * @see com.welsatra.camera.open.resource.net.HandyJsonClientWithEtag#getJsonWithEtag(java.lang.String, java.lang.String)
	 */
	@Override
	public JsonWithEtag getJsonWithEtag(String url, String etag) {
        HandyProfiler profiler = new HandyProfiler(LOG);

	    if (AppConfig.isDebug()) {
	        LOG.debug("getJsonWithEtag " + url);
	    }

        if (jsonBodyForPostRequest != null) {
          httpClient.setHttpReqeustStategy(new HttpPostRequestStrategyWithEtag(jsonBodyForPostRequest, etag));
        } else {
          httpClient.setHttpReqeustStategy(new HttpGetRequestStrategyWithEtag(etag, accessToken));
        }

    JsonWithEtag withEtag = new JsonWithEtag();
		try {
	        HttpResponse res = httpClient.getHttpResponse(url);
	
			httpEntity = res.getEntity();
			
			// Null when the response has no ETag header.
			withEtag.etag = getEtag(res);
			
			Header contentEncoding = res.getFirstHeader(HTTP.CONTENT_ENCODING);
			if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
			  inputStream = new GZIPInputStream(httpEntity.getContent());
			} else {
			  inputStream = httpEntity.getContent();
			}
			// The reader uses the platform default charset and pulls from the stream on demand, so
			// the body is consumed only as the caller parses it.
			withEtag.reader = new InputStreamReader(inputStream);
		} catch (IOException e) {
			LOG.warn(e);
			// The method declares no checked exceptions, so I/O failures reach callers wrapped as
			// InvalidResponseException.
			throw new InvalidResponseException(e);
		} catch (InvalidStatusCodeException e) {
			// 304 Etag 에 대한 리턴. 즉 Json 이 동일하다면 null을 리턴한다.
			if (e.actualCode == HttpConst.SC_NOT_MODIFIED ) {
				// A 304 yields null, which callers read as unchanged content. Any other bad status
				// is logged and rethrown.
				return null;
			}
			
			LOG.warn(e);
			throw e;

		} finally {
	        // Runs even when a 304 returns early, so every request is timed in debug builds.
	        if (AppConfig.isDebug()) {
	            profiler.tockWithDebug(String.format("getJsonWithEtag (%s) = %s", url, withEtag.etag));
	        }
	    }

		return withEtag;
	}	
	
	/**
	 * Each close step catches its own IOException, so a failure in one does not skip the later
	 * steps; the HTTP client is closed last.
	 */
	public void cleanUp() {
		if (inputStream != null) {
			try {
				inputStream.close();
			
			} catch (IOException e) {
				LOG.warn(e);
			}
		}

		if (httpEntity != null) {
			try {
				httpEntity.consumeContent();
			} catch (IOException e) {
				LOG.warn(e);
			}
		}
    
	    httpClient.close();
	}
	 
	private String getEtag(HttpResponse res) {
		Header header = res.getFirstHeader(ETAG); 
		return header == null ? null : header.getValue();
	}
	
}

/*
 * Loads JSON for a URL in two stages on the calling thread: first the cached copy, then the server
 * copy, fetched conditionally with the last known ETag. Each instance remembers the last URL, its
 * ETag and whether data was delivered. Repeated loads of the same URL therefore skip the cache and
 * get nothing from an unchanged server. A fresh server body is cached under a temporary key and
 * parsed by the listener from there. It is committed under the real URL only if parsing succeeds.
 */
package com.welsatra.camera.open.resource.net;

import android.os.SystemClock;

import jp.naver.android.common.container.BeanContainer;
import jp.naver.android.common.container.BeanContainerImpl;
import jp.naver.android.common.exception.AssertException;
import jp.naver.android.commons.lang.LogObject;

public class HandyJsonClientWithCacheImpl implements HandyJsonClientWithCache {
  
    static final int SLOW_NETWORK_EMULATION_TIME = 5000;
    static BeanContainer container = BeanContainerImpl.instance();

    static final LogObject LOG = new LogObject("njapp");
  
    /**
     * Static, so turning it on delays the network fetch of every instance by 5000 ms.
     */
    static boolean emulateSlowNetwork = false;
    String lastUrl;
    boolean needToLoadFromCache = true;
    boolean dataLoaded = false;
    public String etag = null;
    JsonWithEtagCacher cacher;
    String jsonBodyForPostRequest;
    
    public static void setEmulateSlowNetwork(boolean emulateSlowNetwork) {
      HandyJsonClientWithCacheImpl.emulateSlowNetwork = emulateSlowNetwork;
    }
    
    public HandyJsonClientWithCacheImpl() {
      
    }
    
    public HandyJsonClientWithCacheImpl(String jsonBody) {
      this.jsonBodyForPostRequest = jsonBody;
    }


    @Override
    public void load(String url, OnLoadJsonListener listener) {
      AssertException.assertNotNull(listener);
      
      // URL이 바뀌면 캐쉬부터 다시 읽는다.
      if (! url.equals(lastUrl)) {
        needToLoadFromCache = true;
        etag = null;
        dataLoaded = false;
      }
                          
      cacher = container.getBean(JsonWithEtagCacher.class);
      
      if (needToLoadFromCache) {
        JsonWithEtag withEtag = cacher.getCache(url); 
        if (withEtag != null) {
          try {
            // 데이터를 읽어들이고 안에서 preprocessing 한다. 
            listener.onReadyToParse(withEtag);
            
            // The cached ETag is sent with the request below, so an unchanged server answers 304
            // and the listener is not called a second time.
            etag = withEtag.etag;
            dataLoaded = true;
          } catch (Exception e) {
            // 캐쉬된 데이터가 올바르지 않으면 캐쉬를 날린다.
            cacher.removeCache(url);
            LOG.warn(e);
            
          } finally {
            withEtag.cleanUp();
          }
        } 
      } 
      
      lastUrl = url;
      needToLoadFromCache = false;
      
      
      HandyJsonClientWithEtagImpl client = new HandyJsonClientWithEtagImpl(jsonBodyForPostRequest);
      // A random suffix gives this load its own temporary cache entry, separate from the committed
      // entry for url.
      String key = url + "&tempKey=" + Math.random();

      try {
        
        if (emulateSlowNetwork) {
          SystemClock.sleep(SLOW_NETWORK_EMULATION_TIME);
        }

        JsonWithEtag withEtag = client.getJsonWithEtag(url, etag);
        
        // null이면 서버 데이터가 변경되지 않은 것(304)이다.
        if (withEtag != null) {
          // 파싱하기 전에 일단 임시 키로 Cache에 Put 해 놓는다. 
          cacher.putCache(key, withEtag);
          
          // 캐쉬에 저장된 것을 다시 읽어 리스너에 넘긴다.
          JsonWithEtag lazyWithEtag = cacher.getCache(key);
          
          try {
            listener.onReadyToParse(lazyWithEtag);
            
          } finally {
            // Cache 쪽에서 받은 객체는 file 리소스를 가지고 있기 때문에 cleanUp을 반드시 호출해 주어야 한다. 
            lazyWithEtag.cleanUp();
          }
          
          etag = lazyWithEtag.etag;
          dataLoaded = true;
          // Reached only after the listener parsed without throwing, so a body that fails to parse
          // never replaces the committed cache.
          cacher.commitCache(key, url, etag);
        }
        
      } catch (Exception e) {
        LOG.warn(e);
        // Once data has been delivered, network and parsing errors are only logged. The listener
        // gets onException only while it has no data.
        if (! dataLoaded)
          listener.onException(e);
      } finally {
        client.cleanUp();
        
        // rollback
        cacher.removeCache(key);
      }
    }
  

}
